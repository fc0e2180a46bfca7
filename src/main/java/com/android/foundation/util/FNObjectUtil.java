package com.android.foundation.util;

import android.util.LongSparseArray;
import android.util.SparseArray;

import com.android.foundation.FNObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FNObjectUtil {

    /**
     * The value an object holds under a key: its method of that name without arguments, in its
     * class or a parent, or else its field of that name. A dotted key such as "eoEmpMain.getTitle"
     * follows each part in turn. Null when nothing answers.
     */
    public static Object valueForKey(Object object, String key) {
        for (String part : key.split("\\.")) {
            object = ownValueForKey(object, part);
        }
        return object;
    }

    private static Object ownValueForKey(Object object, String key) {
        if (object == null) {
            return null;
        }
        for (Class<?> aClass = object.getClass(); aClass != null; aClass = aClass.getSuperclass()) {
            try {
                Method method = aClass.getDeclaredMethod(key);
                method.setAccessible(true);
                return method.invoke(object);
            } catch (NoSuchMethodException ignored) {
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        for (Class<?> aClass = object.getClass(); aClass != null; aClass = aClass.getSuperclass()) {
            try {
                Field field = aClass.getDeclaredField(key);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException ignored) {
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    /**
     * Items whose boolean under filterKey is not true are left out; a null filterKey keeps all.
     */
    private static boolean passes(Object item, String filterKey) {
        return filterKey == null || boolValue((Boolean) valueForKey(item, filterKey));
    }

    /**
     * Keys each item by the text of its value under key; a later item with the same key wins.
     */
    @SuppressWarnings("unchecked")
    public static <T> HashMap<String, T> arrayToKeyValue(List<T> list, String key) {
        HashMap<String, T> map = new HashMap<>();
        if (list != null) {
            for (T item : list) {
                map.put(String.valueOf(valueForKey(item, key)), item);
            }
        }
        return map;
    }

    /**
     * Groups the items by the text of their value under key, in list order.
     */
    public static <T> HashMap<String, ArrayList<T>> arrayToKeyValueList(List<T> list, String key) {
        HashMap<String, ArrayList<T>> map = new HashMap<>();
        if (list != null) {
            for (T item : list) {
                String itemKey = String.valueOf(valueForKey(item, key));
                ArrayList<T> group = map.get(itemKey);
                if (group == null) {
                    group = new ArrayList<>();
                    map.put(itemKey, group);
                }
                group.add(item);
            }
        }
        return map;
    }

    public static <T> LongSparseArray<T> arrayToLongSparseArray(List<T> list, String key) {
        return arrayToLongSparseArray(list, key, null);
    }

    public static <T> LongSparseArray<T> arrayToLongSparseArray(List<T> list, String key, String filterKey) {
        LongSparseArray<T> array = new LongSparseArray<>();
        if (list != null) {
            for (T item : list) {
                if (passes(item, filterKey)) {
                    array.put(longValue(valueForKey(item, key)), item);
                }
            }
        }
        return array;
    }

    public static <T> LongSparseArray<ArrayList<T>> arrayToLongSparseArrayList(List<T> list, String key) {
        return arrayToLongSparseArrayList(list, key, null);
    }

    public static <T> LongSparseArray<ArrayList<T>> arrayToLongSparseArrayList(List<T> list, String key, String filterKey) {
        LongSparseArray<ArrayList<T>> array = new LongSparseArray<>();
        if (list != null) {
            for (T item : list) {
                if (!passes(item, filterKey)) {
                    continue;
                }
                long itemKey = longValue(valueForKey(item, key));
                ArrayList<T> group = array.get(itemKey);
                if (group == null) {
                    group = new ArrayList<>();
                    array.put(itemKey, group);
                }
                group.add(item);
            }
        }
        return array;
    }

    public static <T> SparseArray<T> arrayToSparseArray(List<T> list, String key) {
        SparseArray<T> array = new SparseArray<>();
        if (list != null) {
            for (T item : list) {
                array.put(intValue(valueForKey(item, key)), item);
            }
        }
        return array;
    }

    public static boolean boolValue(Boolean value) {
        return value != null && value;
    }

    /**
     * A number, or text holding one, as an int; anything else is 0.
     */
    public static int intValue(Object value) {
        return (int) longValue(value);
    }

    public static long longValue(Long value) {
        return value != null ? value : 0;
    }

    /**
     * A number, or text holding one, as a long (a fraction is cut off); anything else is 0.
     */
    public static long longValue(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return (long) Double.parseDouble((String) value);
            } catch (NumberFormatException ignored) {
            }
        }
        return 0;
    }

    public static boolean isEmpty(Object value) {
        return FNObject.isEmptyObject(value);
    }

    public static boolean isEmptyStr(String value) {
        return FNObject.isEmptyObject(value);
    }

    public static boolean isNonEmptyStr(String value) {
        return !isEmptyStr(value);
    }

    /**
     * Joins the non-empty parts with the separator, e.g. ", " and {"Main St", null, "Unit 2"}
     * give "Main St, Unit 2".
     */
    public static String join(String separator, Object[] parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            if (part == null || isEmptyStr(part.toString())) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(part);
        }
        return builder.toString();
    }

    /**
     * A new instance of the named class, made by its constructor without arguments.
     */
    public static Object objectForClass(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + className, e);
        }
    }
}
