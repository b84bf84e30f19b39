/*
 * Null-tolerant emptiness checks: a null collection or map counts as empty, so isNotEmpty(null)
 * returns false.
 */
package com.uc108.gamecenter.commonutils.utils;

import java.util.Collection;
import java.util.Map;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
