/*
 * Factory for empty maps and sets so callers need not pick implementations: maps are always
 * HashMap, while sets are ArraySet on API 23 (M) and above and HashSet below it, with any initial
 * capacity passed straight through.
 */
package com.tencent.gcloud.gpm.gem.base.utils;

import android.os.Build;
import android.util.ArraySet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class CollectionCompat {

    public static <K, V> Map<K, V> createMap() {
        return new HashMap<K, V>();
    }

    public static <K, V> Map<K, V> createMap(int initCapacity) {
        return new HashMap<K, V>(initCapacity);
    }

    public static <E> Set<E> createSet() {
        // android.util.ArraySet only exists from API 23, so older devices must fall back to
        // HashSet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new ArraySet<E>();
        } else {
            return new HashSet<E>();
        }
    }

    public static <E> Set<E> createSet(int initCapacity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new ArraySet<E>(initCapacity);
        } else {
            return new HashSet<E>(initCapacity);
        }
    }

}
