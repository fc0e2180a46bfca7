/*
 * Gives subclasses parceling with no code of their own. writeToParcel writes the runtime class
 * name and then the object's JSON. The shared CREATOR reads the two strings in that order, loads
 * the class and lets FNGson rebuild an instance of it.
 */
package com.android.foundation;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.LongSparseArray;
import android.util.SparseArray;

import java.util.Collection;
import java.util.Map;

/**
 * Base of every model object. It parcels itself as JSON through FNGson, so subclasses need no
 * parcel code of their own, and it holds the emptiness checks that the models share.
 */
public class FNObject implements Parcelable, Cloneable {

    public FNObject() {
    }

    public void init() {
    }

    public boolean isEmptyStr(String value) {
        // A string of only spaces, such as "  ", counts as empty.
        return value == null || value.trim().isEmpty();
    }

    public boolean isNonEmptyStr(String value) {
        return !isEmptyStr(value);
    }

    public boolean isEmpty(Object value) {
        return isEmptyObject(value);
    }

    public boolean isNonEmpty(Object value) {
        return !isEmptyObject(value);
    }

    /**
     * Null, a blank string, and an empty collection, map, array or sparse array are empty.
     */
    public static boolean isEmptyObject(Object value) {
        if (value == null) {
            return true;
        } else if (value instanceof CharSequence) {
            return value.toString().trim().isEmpty();
        } else if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        } else if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        } else if (value instanceof Object[]) {
            return ((Object[]) value).length == 0;
        } else if (value instanceof LongSparseArray) {
            return ((LongSparseArray<?>) value).size() == 0;
        } else if (value instanceof SparseArray) {
            return ((SparseArray<?>) value).size() == 0;
        }
        return false;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so collection and object fields are shared with the
        // original.
        return super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getClass().getName());
        // Fields marked @FNTransient are left out here, so after unparceling they hold their
        // construction values.
        dest.writeString(FNGson.store().toJson(this));
    }

    public static final Creator<FNObject> CREATOR = new Creator<FNObject>() {
        @Override
        public FNObject createFromParcel(Parcel source) {
            try {
                // Reads the class name first, matching the write order above; an unknown name ends
                // in IllegalStateException.
                Class<?> aClass = Class.forName(source.readString());
                return (FNObject) FNGson.store().fromJson(aClass, source.readString());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public FNObject[] newArray(int size) {
            return new FNObject[size];
        }
    };
}
