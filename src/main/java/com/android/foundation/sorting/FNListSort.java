package com.android.foundation.sorting;

import com.android.foundation.util.FNObjectUtil;

import java.util.Collections;
import java.util.List;

public class FNListSort {

    /**
     * Sorts the list in place by each item's value under key (see FNObjectUtil.valueForKey); a
     * leading "-" sorts descending. Text compares ignoring case, and empty values go last.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void sort(List<?> list, String key) {
        if (list == null) {
            return;
        }
        final boolean descending = key.startsWith("-");
        final String path = descending ? key.substring(1) : key;
        Collections.sort(list, (first, second) -> {
            Object a = FNObjectUtil.valueForKey(first, path);
            Object b = FNObjectUtil.valueForKey(second, path);
            if (a == null || b == null) {
                return a == b ? 0 : a == null ? 1 : -1;
            }
            int order = a instanceof String && b instanceof String
                    ? ((String) a).compareToIgnoreCase((String) b)
                    : ((Comparable) a).compareTo(b);
            return descending ? -order : order;
        });
    }
}
