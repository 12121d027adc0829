/*
 * Describes one load and how its result is handled. The engine reads the URI and cache key from
 * it, reports to its listeners, checks isCanceled and passes the fetched bytes to parse.
 * Subclasses supply only parseData.
 */
package com.nostra13.universalimageloader.core.request;

import android.util.Log;

import com.nostra13.universalimageloader.core.listener.LoadingListener;
import com.nostra13.universalimageloader.core.listener.LoadingProgressListener;

/**
 * One load: the URI, where the result goes, and how bytes become a T. The memory cache key is the
 * URI unless set.
 */
public abstract class Request<T> {

    private final String uri;
    private final LoadingListener<T> listener;
    private LoadingProgressListener progressListener;
    private String defaultUri;
    private String memoryCacheKey;
    private boolean preUseCache;
    /**
     * volatile, so a cancel from the UI thread is seen by worker threads without locking.
     */
    private volatile boolean canceled;

    public Request(String uri, LoadingListener<T> listener) {
        this.uri = uri;
        this.listener = listener;
        // Defaults to the URI, so two requests for the same URI share a memory entry unless one
        // sets its own key.
        this.memoryCacheKey = uri;
    }

    public String getUri() {
        return uri;
    }

    public LoadingListener<T> getListener() {
        return listener;
    }

    public LoadingProgressListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(LoadingProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public String getDefaultUri() {
        return defaultUri;
    }

    public void setDefaultUri(String defaultUri) {
        this.defaultUri = defaultUri;
    }

    public String getMemoryCacheKey() {
        return memoryCacheKey;
    }

    public void setMemoryCacheKey(String memoryCacheKey) {
        this.memoryCacheKey = memoryCacheKey;
    }

    public boolean isPreUseCache() {
        return preUseCache;
    }

    public void setPreUseCache(boolean preUseCache) {
        this.preUseCache = preUseCache;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void cancel() {
        // Only sets the flag; a running task stops only where it checks isCanceled.
        canceled = true;
    }

    public void log(String message) {
        // Logs at debug level under the tag "Request", with the URI first.
        Log.d("Request", uri + " " + message);
    }

    /**
     * Null in, null out; otherwise whatever parseData makes of the bytes, null when they can't be
     * parsed.
     */
    public T parse(byte[] data) {
        return data == null ? null : parseData(data);
    }

    /**
     * parse never passes null here; return null for bytes that can't be parsed.
     */
    protected abstract T parseData(byte[] data);
}
