/*
 * Base runnable carrying a Type, which the tasks here set to mark sync, cache, network, store or
 * UI work.
 */
package com.nostra13.universalimageloader.core;

public abstract class Task implements Runnable {

    enum Type {
        SYNC,
        ASYNC_CACHE,
        ASYNC_NETWORK,
        ASYNC_STORE,
        ASYNC_UI
    }

    protected final Type runType;

    public Task(Type runType) {
        this.runType = runType;
    }
}
