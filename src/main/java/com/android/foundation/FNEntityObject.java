package com.android.foundation;

/**
 * An object the server identifies by a key.
 */
public abstract class FNEntityObject extends FNObject {

    public long primaryKey;

    public FNEntityObject() {
    }

    public Object primaryKey() {
        return primaryKey;
    }

    public long getPrimaryKey() {
        return primaryKey;
    }

    public String entityTextDescription() {
        return String.valueOf(primaryKey());
    }
}
