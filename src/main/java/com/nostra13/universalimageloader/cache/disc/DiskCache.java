/*
 * Stores raw bytes per URI on disk and judges whether a found file is too old, so callers pair get
 * with isExpire.
 */
package com.nostra13.universalimageloader.cache.disc;

import java.io.File;
import java.io.IOException;

/**
 * Raw bytes per URI on disk.
 */
public interface DiskCache {

    /**
     * Returns the cached file for the URI, or null when there is none.
     */
    File get(String uri);

    /**
     * A null file counts as expired.
     */
    boolean isExpire(File file);

    void save(String uri, byte[] data) throws IOException;
}
