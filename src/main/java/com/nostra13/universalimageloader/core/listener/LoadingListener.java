/*
 * Receives the events of a load per URI: start, parsed result, failure with reason, or
 * cancellation.
 */
package com.nostra13.universalimageloader.core.listener;

import com.nostra13.universalimageloader.core.assist.FailReason;

public interface LoadingListener<T> {

    void onLoadingStarted(String uri);

    void onLoadingComplete(String uri, T bean);

    void onLoadingFailed(String uri, FailReason failReason);

    void onLoadingCancelled(String uri);
}
