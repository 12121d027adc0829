/*
 * onUpgrade reports bytes so far and the total; onSuccessed gets the saved file's path.
 */
package com.torberio.fontsdk.callback;

/**
 * Events of one download, on the main thread.
 */
public interface FontDownloadCallBack {

    void onStart();

    void onUpgrade(long current, long total);

    void onSuccessed(String path);

    void onFailed(Throwable t, int errorNo, String strMsg);
}
