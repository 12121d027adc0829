/*
 * Resolves one request from the memory cache first, then from the disk cache, and otherwise hands
 * it to a NetworkDispatcherTask submitted to the engine. Results reach the listener through the
 * LoadTask fire helpers, which post callbacks as separate tasks. The per-URI lock from LoadTask is
 * held from the cancel check to the end of the lookups. When the request pre-uses cache and the
 * disk entry is expired, the stale data or the default URI's data is delivered first and loading
 * still falls through to the network, so the listener can get two results.
 */
package com.nostra13.universalimageloader.core;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.LoadingListener;
import com.nostra13.universalimageloader.core.request.Request;
import com.nostra13.universalimageloader.utils.FileUtils;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 缓存加载
 */
public class CacheDispatcherTask<T> extends LoadTask<T> implements IoUtils.CopyListener {

    private final MemoryCache<byte[]> memoryCache;
    private final DiskCache diskCache;
    private final LoadingListener<T> listener;
    /**
     * Three downloaders are kept, and getDownloader picks one on each call from the engine's
     * current network state.
     */
    private final ImageDownloader downloader;
    private final ImageDownloader networkDeniedDownloader;
    private final ImageDownloader slowNetworkDownloader;


    public CacheDispatcherTask(Request<T> request, LoaderOptions options, LoaderEngine engine, Type type) {
        super(request, options, engine, type);
        this.memoryCache = configuration.memoryCache;
        this.diskCache = getDiskCache();
        this.listener = request.getListener();
        this.downloader = configuration.downloader;
        this.networkDeniedDownloader = configuration.networkDeniedDownloader;
        this.slowNetworkDownloader = configuration.slowNetworkDownloader;
    }

    //线程运行
    @Override
    public void run() {
        // Both checks return true only when the thread is interrupted while waiting or sleeping.
        // The task then ends before the start event and before taking the lock.
        if (waitIfPaused()) return;
        if (delayIfNeed()) return;

        fireStartEvent();

        // The lock is taken outside the try block, so the cancel branch must unlock by hand before
        // it returns.
        lock.lock();

        if (request.isCanceled()) {
            request.log("cache-task-cancle");
            fireCancelEvent();
            lock.unlock();
            return;
        }

        try {

            byte[] data;

            // 内存缓存获取
            data = memoryCache.get(request.getMemoryCacheKey());
            // A null bean counts as a memory miss. The return below still releases the lock
            // through the finally block.
            T bean = request.parse(data);
            if (bean != null) {
                request.log("cache-task-memory-hit");
                fireCompleteEvent(bean);
                return;
            }
            request.log("cache-task-memory-miss");


            // 磁盘缓存获取
            checkTaskInterrupted();

            File file = diskCache.get(uri);

            // In this branch a successful parse fires complete but does not return, so control
            // reaches the disk-miss log and the network load below.
            if (request.isPreUseCache() && diskCache.isExpire(file)) {//过期优先返回缓存 并返回是否需要使用默认数据

                if (file == null) {
                    InputStream inputStream = getDownloader().getStream(request.getDefaultUri(), options.getExtraForDownloader());
                    // A null stream from the default URI reports NETWORK_DENIED, but the network
                    // load below is still submitted.
                    if (inputStream == null) {
                        request.log("cache-task-disk-pre-use-default-data");
                        fireFailEvent(FailReason.FailType.NETWORK_DENIED, null);
                    } else {
                        data = IoUtils.copyStream(inputStream, this);
                        bean = request.parse(data);
                    }

                } else {
                    data = FileUtils.toByteArray2(file);
                    bean = request.parse(data);
                }
                //更新回调
                if (bean != null) {
                    request.log("cache-task-disk-pre-use-expire-data");
                    fireCompleteEvent(bean);
                }

            } else {//未过期  优先使用磁盘缓存 磁盘缓存没有数据则网络加载
                data = FileUtils.toByteArray2(file);
                bean = request.parse(data);
                if (bean != null) {
                    request.log("cache-task-disk-hit");
                    fireCompleteEvent(bean);
                    return;
                }
            }

            request.log("cache-task-disk-miss");

            checkTaskInterrupted();

            //网络加载
            Type type = options.isSyncLoading() ? Type.SYNC : Type.ASYNC_NETWORK;
            NetworkDispatcherTask<T> task = new NetworkDispatcherTask<>(request, options, engine, type);
            engine.submit(task);

        } catch (LoadAndDisplayImageTask.TaskCancelledException e) {
            fireCancelEvent();
        } catch (IOException e) {
            fireFailEvent(FailReason.FailType.IO_ERROR, e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns true only when interrupted during the sleep. A delay of zero or less skips sleeping.
     */
    private boolean delayIfNeed() {
        boolean isError = false;
        if (options.shouldDelayBeforeLoading()) {
            try {
                Thread.sleep(options.getDelayBeforeLoading());
            } catch (InterruptedException e) {
                isError = true;
            }
        }
        return isError;
    }

    private void fireStartEvent() {
        engine.submit(new Task(Type.ASYNC_UI) {
            @Override
            public void run() {
                listener.onLoadingStarted(uri);
            }
        });
    }

    public String getLoadingUri() {
        return uri;
    }

    /**
     * A network-denied state takes priority over a slow-network state, and the default downloader
     * is used only when neither holds.
     */
    private ImageDownloader getDownloader() {
        ImageDownloader d;
        if (engine.isNetworkDenied()) {
            d = networkDeniedDownloader;
        } else if (engine.isSlowNetwork()) {
            d = slowNetworkDownloader;
        } else {
            d = downloader;
        }
        return d;
    }

    @Override
    public boolean onBytesCopied(int current, int total) {
        return true;
    }
}
