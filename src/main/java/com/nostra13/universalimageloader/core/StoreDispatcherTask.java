/*
 * Writes bytes fetched from the network to the disk cache under the URI and to the memory cache
 * under the request's memory key, each only when its option is set, while holding the per-URI
 * lock. No callbacks are fired from this task.
 */
package com.nostra13.universalimageloader.core;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.request.Request;

import java.io.IOException;

/**
 * 数据存储
 */
public class StoreDispatcherTask<T> extends LoadTask<T> {

    private final byte[] data;
    private final MemoryCache<byte[]> memoryCache;
    private final DiskCache diskCache;

    public StoreDispatcherTask(Request<T> request, LoaderOptions options, LoaderEngine engine, byte[] data, Type runType) {
        super(request, options, engine, runType);
        this.data = data;
        this.memoryCache = configuration.memoryCache;
        // The disk cache is chosen from the options' disk cache name when the task is built.
        this.diskCache = getDiskCache();
    }

    @Override
    public void run() {
        if (waitIfPaused()) return;

        lock.lock();

        try {
            //磁盘缓存
            if (options.isCacheOnDisk()) {
                request.log("store-task-disk");
                diskCache.save(uri, data);
            }
            //内存缓存
            if (options.isCacheInMemory()) {
                request.log("store-task-memory");
                memoryCache.put(request.getMemoryCacheKey(), data);
            }

        } catch (IOException e) {
        } finally {
            lock.unlock();
        }
    }
}
