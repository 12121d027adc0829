/*
 * Downloads the request's URI through a downloader chosen from the engine's network state and
 * copies the stream into a byte array. It parses the bytes and reports the result. When caching is
 * enabled it then submits a StoreDispatcherTask with the raw bytes. Copy progress is forwarded to
 * the progress listener as UI tasks, except under sync loading.
 */
package com.nostra13.universalimageloader.core;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.LoadingProgressListener;
import com.nostra13.universalimageloader.core.request.Request;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.IOException;
import java.io.InputStream;

public class NetworkDispatcherTask<T> extends LoadTask<T> implements IoUtils.CopyListener {

    private final ImageDownloader downloader;
    private final ImageDownloader networkDeniedDownloader;
    private final ImageDownloader slowNetworkDownloader;
    private final boolean syncLoading;
    private final LoadingProgressListener progressListener;

    public NetworkDispatcherTask(Request<T> request, LoaderOptions options, LoaderEngine engine, Type runType) {
        super(request, options, engine, runType);
        this.downloader = configuration.downloader;
        this.networkDeniedDownloader = configuration.networkDeniedDownloader;
        this.slowNetworkDownloader = configuration.slowNetworkDownloader;
        this.progressListener = request.getProgressListener();
        this.syncLoading = options.isSyncLoading();
    }

    @Override
    public void run() {
        if (waitIfPaused()) return;

        // The cancel check runs before the lock is taken, so a cancelled request never waits on
        // the URI lock.
        if (request.isCanceled()) {
            request.log("network-task-cancel");
            fireCancelEvent();
            return;
        }

        // Acquired before the try block; the finally block releases it and closes the stream on
        // every path after this point.
        lock.lock();
        InputStream inputStream = null;
        try {
            //网络获取
            inputStream = getDownloader().getStream(uri, options.getExtraForDownloader());

            // A null stream is treated as the network being denied.
            if (inputStream == null) {
                request.log("network-task-net-denied");
                fireFailEvent(FailReason.FailType.NETWORK_DENIED, null);
                return;
            }

            //存储数据
            byte[] data = IoUtils.copyStream(inputStream, this);
            T bean = request.parse(data);
            // Bytes that do not parse are reported as IO_ERROR with a null cause.
            if (bean == null) {
                request.log("network-task-network-miss");
                fireFailEvent(FailReason.FailType.IO_ERROR, null);
                return;
            }
            request.log("network-task-network-hit");

            //更新
            fireCompleteEvent(bean);

            if (data != null && (options.isCacheInMemory() || options.isCacheOnDisk())) {
                StoreDispatcherTask<T> storeTask = new StoreDispatcherTask<>(request, options, engine, data, Type.ASYNC_STORE);
                engine.submit(storeTask);
            }

        } catch (IOException e) {
            fireFailEvent(FailReason.FailType.IO_ERROR, e);
        } finally {
            lock.unlock();
            IoUtils.closeSilently(inputStream);
        }
    }

    @Override
    public boolean onBytesCopied(int current, int total) {
        // Under sync loading no progress events are sent and copying continues. Otherwise the
        // result of fireProgressEvent is returned, which is false when the thread has been
        // interrupted.
        return syncLoading || fireProgressEvent(current, total);
    }


    /**
     * Returns true even with no progress listener set, and returns false only when
     * Thread.interrupted reports and clears an interrupt.
     */
    private boolean fireProgressEvent(final int current, final int total) {
        if (isTaskInterrupted()) return false;

        if (progressListener != null) {
            Task task = new Task(Type.ASYNC_UI) {
                @Override
                public void run() {
                    progressListener.onProgressUpdate(uri, current, total);
                }
            };
            engine.submit(task);
        }
        return true;

    }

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

}
