package com.calvolia.foundation;

import com.android.foundation.FNTransient;

import java.util.List;
import java.util.Map;

/**
 * Any Application Entity Object that needs to represents primary key can extend from this.
 */

public class HWEntityObject extends HWObject {
    //Primary key of the entity
    public long primaryKey;

    @FNTransient
    public transient boolean isDeleted = false;

    public Long getPrimaryKey() {
        return primaryKey;
    }

    /**
     * Drops the primary key from the map when it is not set.
     *
     * @return object map of this entity
     */
    @Override
    public Map<String, Object> objectMap() {
        Map<String, Object> objectMap = super.objectMap();
        // A zero key counts as unset and is dropped, so a new entity goes out without one.
        if (primaryKey == 0)
            objectMap.remove("primaryKey");
        return objectMap;
    }

    /**
     * Adds the primary key to the map when it is set.
     *
     * @return map for the given keys
     */
    @Override
    public Map<String, Object> objectMapForKeys(List<String> attributes) {
        Map<String, Object> objectMap = super.objectMapForKeys(attributes);
        // Only a positive key is added here, so a negative key is left out of this map but kept by
        // objectMap.
        if (primaryKey > 0)
            objectMap.put("primaryKey", primaryKey);
        return objectMap;
    }
}
