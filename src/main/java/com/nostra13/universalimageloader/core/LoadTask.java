/*
 * Base for the cache, network and store tasks. At construction it captures the request, options,
 * configuration, URI and a lock that the engine hands out for that URI. The fire helpers wrap
 * listener callbacks in new Tasks submitted to the engine, and each helper skips its callback when
 * the interrupted flag is set. Interruption is tested with Thread.interrupted, which clears the
 * flag, so only the first check after an interrupt sees it.
 */
package com.nostra13.universalimageloader.core;

import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.request.Request;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public abstract class LoadTask<T> extends Task implements Runnable {

    protected final LoaderEngine engine;
    protected final Handler handler;
    protected final LoaderOptions options;
    protected final LoaderConfiguration configuration;
    protected final Request<T> request;
    protected final String uri;
    protected final ReentrantLock lock;

    public LoadTask(Request<T> request, LoaderOptions options, LoaderEngine engine, Type runType) {
        super(runType);
        this.engine = engine;
        this.options = options;
        this.request = request;
        this.handler = defineHandler(options);
        this.configuration = engine.configuration;
        this.uri = request.getUri();
        // Tasks that get the same lock object from the engine for a URI run their locked sections
        // on that URI one at a time.
        this.lock = engine.getLockForUri(uri);
    }

    protected DiskCache getDiskCache() {
        String diskCacheName = options.getDiskCacheName();
        request.log("get-disk-cache >> " + diskCacheName);
        return configuration.getDiskCache(diskCacheName);
    }

    protected void checkTaskInterrupted() throws LoadAndDisplayImageTask.TaskCancelledException {
        if (isTaskInterrupted()) {
            throw new LoadAndDisplayImageTask.TaskCancelledException();
        }
    }

    protected boolean isTaskInterrupted() {
        return Thread.interrupted();
    }

    protected void fireCompleteEvent(final T bean) {
        if (isTaskInterrupted()) return;
        // Under sync loading the completion callback is submitted as SYNC; otherwise it is
        // submitted as ASYNC_UI.
        Type runType = options.isSyncLoading() ? Type.SYNC : Type.ASYNC_UI;
        Task task = new Task(runType) {
            @Override
            public void run() {
                request.getListener().onLoadingComplete(uri, bean);
            }
        };
        engine.submit(task);
    }

    protected void fireCancelEvent() {
        if (isTaskInterrupted()) return;
        Task task = new Task(Type.ASYNC_UI) {
            @Override
            public void run() {
                request.getListener().onLoadingCancelled(uri);
            }
        };
        engine.submit(task);
    }

    protected void fireFailEvent(final FailReason.FailType failType, final Throwable cause) {
        if (isTaskInterrupted()) return;
        Task task = new Task(Type.ASYNC_UI) {
            @Override
            public void run() {
                request.getListener().onLoadingFailed(uri, new FailReason(failType, cause));
            }
        };
        engine.submit(task);
    }

    /**
     * Sync loading always yields null. Without a handler in the options, a handler on the main
     * looper is made only when called on the main thread. Otherwise the options' handler is
     * returned, which may be null.
     */
    protected static Handler defineHandler(LoaderOptions options) {
        Handler handler = options.getHandler();
        if (options.isSyncLoading()) {
            handler = null;
        } else if (handler == null && Looper.myLooper() == Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * Checks the pause flag again inside the pause lock and waits once until notified. Returns
     * true only if interrupted while waiting.
     */
    protected boolean waitIfPaused() {
        AtomicBoolean pause = engine.getPause();
        if (pause.get()) {
            synchronized (engine.getPauseLock()) {
                if (pause.get()) {
                    try {
                        engine.getPauseLock().wait();
                    } catch (InterruptedException e) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
