/*
 * Routes every load through a CacheDispatcherTask, then sends each Task to the thread that its
 * runType names. It also holds the state that tasks share: per-URI locks, the pause flag with its
 * monitor, and the network-denied and slow-network switches. The flags are atomics, so UI code can
 * flip them while worker threads read them.
 */
package com.nostra13.universalimageloader.core;

import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.core.request.Request;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Starts loads and runs each task by its type: SYNC on the calling thread, ASYNC_UI on the main
 * looper, cache, network and store tasks on their own executors.
 */
public class LoaderEngine {

    final LoaderConfiguration configuration;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Two threads serve cache lookups and three serve downloads. Storing has a single thread, so
     * store tasks run one at a time in submission order.
     */
    private final Executor cacheExecutor = Executors.newFixedThreadPool(2);
    private final Executor networkExecutor = Executors.newFixedThreadPool(3);
    private final Executor storeExecutor = Executors.newSingleThreadExecutor();
    /**
     * Holds one lock per URI, shared by every task that asks for that URI; entries are never
     * removed.
     */
    private final Map<String, ReentrantLock> uriLocks = new ConcurrentHashMap<>();
    private final AtomicBoolean paused = new AtomicBoolean(false);
    private final Object pauseLock = new Object();
    private final AtomicBoolean networkDenied = new AtomicBoolean(false);
    private final AtomicBoolean slowNetwork = new AtomicBoolean(false);

    public LoaderEngine(LoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Loads on background threads; the listener hears on the main looper.
     */
    public <T> void load(Request<T> request, LoaderOptions options) {
        // Starts on the cache pool, so the caller never blocks.
        submit(new CacheDispatcherTask<>(request, options, this, Task.Type.ASYNC_CACHE));
    }

    /**
     * Loads on the calling thread; the complete event is delivered before this returns.
     */
    public <T> void loadSync(Request<T> request, LoaderOptions options) {
        // Builds new options from the caller's with syncLoading set and types the task SYNC, so
        // submit runs it on this thread.
        LoaderOptions syncOptions = new LoaderOptions.Builder().cloneFrom(options).syncLoading(true).build();
        submit(new CacheDispatcherTask<>(request, syncOptions, this, Task.Type.SYNC));
    }

    void submit(Task task) {
        // SYNC runs inline, and any exception reaches the caller. ASYNC_UI is queued on the main
        // looper even when submit is called from the main thread.
        switch (task.runType) {
            case SYNC:
                task.run();
                break;
            case ASYNC_UI:
                mainHandler.post(task);
                break;
            case ASYNC_CACHE:
                cacheExecutor.execute(task);
                break;
            case ASYNC_NETWORK:
                networkExecutor.execute(task);
                break;
            case ASYNC_STORE:
                storeExecutor.execute(task);
                break;
        }
    }

    ReentrantLock getLockForUri(String uri) {
        // computeIfAbsent is atomic, so two threads asking for the same URI always get the same
        // lock.
        return uriLocks.computeIfAbsent(uri, key -> new ReentrantLock());
    }

    AtomicBoolean getPause() {
        return paused;
    }

    Object getPauseLock() {
        return pauseLock;
    }

    /**
     * Tasks that start after this wait until resume.
     */
    public void pause() {
        // Only sets the flag; no thread is woken or interrupted.
        paused.set(true);
    }

    public void resume() {
        // The flag is cleared before notifyAll, so a woken waiter that rechecks it sees false.
        // notifyAll requires holding pauseLock, the monitor that getPauseLock hands out.
        paused.set(false);
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
    }

    /**
     * While denied, http and https loads fail with NETWORK_DENIED.
     */
    public void denyNetworkDownloads(boolean denyNetworkDownloads) {
        networkDenied.set(denyNetworkDownloads);
    }

    /**
     * On a slow network the downloader with longer timeouts is used.
     */
    public void handleSlowNetwork(boolean isSlowNetwork) {
        slowNetwork.set(isSlowNetwork);
    }

    boolean isNetworkDenied() {
        return networkDenied.get();
    }

    boolean isSlowNetwork() {
        return slowNetwork.get();
    }
}
