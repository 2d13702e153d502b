package com.xiaomi.jr.common.utils;

/**
 * Predicate for one value.
 */
public interface Filter<T> {
    /**
     * Returns true when the value should be kept.
     */
    boolean accept(T value);
}
