/*
 * Carries a failure's kind and its optional cause to onLoadingFailed.
 */
package com.nostra13.universalimageloader.core.assist;

/**
 * Why a load failed, with the cause when there is one.
 */
public class FailReason {

    private final FailType type;
    private final Throwable cause;

    public FailReason(FailType type, Throwable cause) {
        this.type = type;
        this.cause = cause;
    }

    public FailType getType() {
        return type;
    }

    public Throwable getCause() {
        return cause;
    }

    /**
     * NETWORK_DENIED marks http and https loads refused while the engine denies network downloads.
     */
    public enum FailType {
        IO_ERROR,
        NETWORK_DENIED
    }
}
