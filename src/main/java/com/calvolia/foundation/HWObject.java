/*
 * Base model that gives its subclasses the running application, the logged-in user, the selected
 * object and the current date. It turns a TextView into trimmed text. It also builds, by
 * reflection, the name-to-value map that requests send. objectMap collects the fields and
 * annotated method results of the whole class chain. The objectMapForKeys overloads narrow that
 * map to the names a caller asks for, from a list or from one "~"-joined string.
 */
package com.calvolia.foundation;

import android.widget.TextView;

import com.android.foundation.FNApplication;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.FNClassPpt;
import com.android.foundation.FNDate;
import com.android.foundation.FNObject;
import com.android.foundation.FNTransient;
import com.android.foundation.util.FNDateUtil;
import com.calvolia.foundation.entity.EOCurrentUser;
import com.calvolia.foundation.entity.EOSelectedObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the company's models: reach to the application and the logged-in user, and the maps
 * that requests send.
 */
public class HWObject extends FNObject {

    /**
     * Being static, this constant is never put into objectMap.
     */
    public static final String MANAGER_NOTES = HWConstants.MANAGER_NOTES;

    public HWObject() {
    }

    public FNApplication application() {
        return FNApplicationHelper.application();
    }

    public HWApplication hwApplication() {
        return FNApplicationHelper.application(HWApplication.class);
    }

    public EOCurrentUser currentUser() {
        return hwApplication().getLoggedInUser();
    }

    public EOSelectedObject selectedObject() {
        return hwApplication().selectedObject();
    }

    public FNDate currentDate() {
        return FNDateUtil.currentDate();
    }

    /**
     * The trimmed text of a field; empty for a missing field.
     */
    public String getTextFromView(TextView view) {
        // A null view and a view with null text both give "", so isEmptyView treats a missing
        // field as empty.
        return view != null && view.getText() != null ? view.getText().toString().trim() : "";
    }

    public boolean isEmptyView(TextView view) {
        return getTextFromView(view).isEmpty();
    }

    /**
     * Every set field (not static, transient or @FNTransient) under its name, and the result of
     * every @FNClassPpt method under the method's name.
     */
    public Map<String, Object> objectMap() {
        Map<String, Object> map = new HashMap<>();
        // Walks from the runtime class up to Object, subclass first. Because names already in the
        // map are skipped, a subclass field hides a superclass field of the same name.
        for (Class<?> aClass = getClass(); aClass != Object.class; aClass = aClass.getSuperclass()) {
            for (Field field : aClass.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || field.getAnnotation(FNTransient.class) != null || map.containsKey(field.getName())) {
                    continue;
                }
                try {
                    // Needed to read private and protected fields of every class in the chain.
                    field.setAccessible(true);
                    Object value = field.get(this);
                    // Null values are left out, so the name is missing rather than mapped to null.
                    // objectMapForKeys then omits that name too.
                    if (value != null) {
                        map.put(field.getName(), value);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            // Methods run after the same class's fields. A method named like a field that is
            // already in the map is skipped, but it fills the name when that field was null.
            for (Method method : aClass.getDeclaredMethods()) {
                if (method.getAnnotation(FNClassPpt.class) != null && !map.containsKey(method.getName())) {
                    try {
                        method.setAccessible(true);
                        // Called with no arguments. An exception thrown inside the method arrives
                        // wrapped in a ReflectiveOperationException and is rethrown as
                        // IllegalStateException.
                        Object value = method.invoke(this);
                        if (value != null) {
                            map.put(method.getName(), value);
                        }
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return map;
    }

    /**
     * The entries of objectMap for the given names only; the key is left to HWEntityObject.
     */
    public Map<String, Object> objectMapForKeys(List<String> attributes) {
        // The full map is rebuilt on every call and then filtered.
        Map<String, Object> all = objectMap();
        Map<String, Object> map = new HashMap<>();
        for (String attribute : attributes) {
            // A name is copied only when the full map has it, and primaryKey never is. Example:
            // ["note", "primaryKey", "x"] with note set and no x gives just {note}.
            if (all.containsKey(attribute) && !attribute.equals("primaryKey")) {
                map.put(attribute, all.get(attribute));
            }
        }
        return map;
    }

    /**
     * The names joined by "~", e.g. "note~isCritical".
     */
    public Map<String, Object> objectMapForKeys(String attributes) {
        // An empty string splits into one empty name that matches nothing, so the result is an
        // empty map.
        return objectMapForKeys(Arrays.asList(attributes.split("~")));
    }
}
