/*
 * Builds the pieces shared by one engine: a byte memory cache, three downloaders and a registry of
 * disk caches by name, seeded with DEFAULT. Tasks read the package-private fields directly and
 * look up a disk cache by the name in their options. putDiskCache may be called after
 * construction, and the concurrent map makes the change visible to worker threads.
 */
package com.nostra13.universalimageloader.core;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodePrefixAndSuffixFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.download.NetworkDeniedImageDownloader;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the engine's tasks share: the memory cache, the disk caches by name ("DEFAULT" in the
 * app's cache folder) and the downloaders.
 */
public final class LoaderConfiguration {

    public static final String DEFAULT_DISK_CACHE = "DEFAULT";
    /**
     * 7 days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
     */
    private static final long DEFAULT_DISK_CACHE_MAX_AGE = 7L * 24 * 60 * 60 * 1000;
    /**
     * Counts entries, not bytes, because LruMemoryCache counts each entry as one.
     */
    private static final int MEMORY_CACHE_SIZE = 64;

    final MemoryCache<byte[]> memoryCache = new LruMemoryCache<>(MEMORY_CACHE_SIZE);
    /**
     * 5 s connect timeout and 20 s read timeout, in milliseconds.
     */
    final ImageDownloader downloader = new BaseImageDownloader(5 * 1000, 20 * 1000);
    /**
     * Answers null for http and https and hands every other scheme to the normal downloader.
     */
    final ImageDownloader networkDeniedDownloader = new NetworkDeniedImageDownloader(downloader);
    /**
     * Longer timeouts, 15 s connect and 60 s read, for slow networks.
     */
    final ImageDownloader slowNetworkDownloader = new BaseImageDownloader(15 * 1000, 60 * 1000);
    /**
     * ConcurrentHashMap throws NullPointerException for a null name or a null cache.
     */
    private final Map<String, DiskCache> diskCaches = new ConcurrentHashMap<>();

    public LoaderConfiguration(Context context) {
        // Files live in a "loader" folder under the app's cache directory; the folder is created
        // on the first save.
        putDiskCache(DEFAULT_DISK_CACHE, new LimitedAgeDiskCache(new File(context.getCacheDir(), "loader"),
                new HashCodePrefixAndSuffixFileNameGenerator(), DEFAULT_DISK_CACHE_MAX_AGE));
    }

    /**
     * Registers a disk cache under the name that LoaderOptions.Builder.diskCacheName gives.
     */
    public LoaderConfiguration putDiskCache(String name, DiskCache diskCache) {
        // A second cache under the same name replaces the first one, DEFAULT included.
        diskCaches.put(name, diskCache);
        return this;
    }

    DiskCache getDiskCache(String name) {
        // Returns null when no cache is registered under the name.
        return diskCaches.get(name);
    }
}
