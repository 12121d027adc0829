/*
 * Holds values by string key in memory for quick reuse.
 */
package com.nostra13.universalimageloader.cache.memory;

/**
 * Values in memory by key.
 */
public interface MemoryCache<T> {

    T get(String key);

    void put(String key, T value);
}
