/*
 * Signals that a thumbnail finished loading, without any data.
 */
package com.torberio.fontsdk.callback;

public interface LoadThumbnailCallBack {

    void onSuccessed();
}
