/*
 * Wraps android.util.LruCache, which by default counts each entry as size 1, so maxSize is an
 * entry count; a get also marks the entry as most recently used.
 */
package com.nostra13.universalimageloader.cache.memory.impl;

import android.util.LruCache;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

/**
 * Keeps at most maxSize entries; the least recently used one goes first.
 */
public class LruMemoryCache<T> implements MemoryCache<T> {

    private final LruCache<String, T> cache;

    public LruMemoryCache(int maxSize) {
        // LruCache rejects a maxSize of zero or less with IllegalArgumentException.
        cache = new LruCache<>(maxSize);
    }

    @Override
    public T get(String key) {
        return cache.get(key);
    }

    @Override
    public void put(String key, T value) {
        // LruCache throws NullPointerException for a null key or value.
        cache.put(key, value);
    }
}
