/*
 * Passes a loaded thumbnail's typeface back to the caller.
 */
package com.torberio.fontsdk.callback;

import android.graphics.Typeface;

/**
 * Gets the thumbnail's typeface on the main thread.
 */
public interface ThumbnailCallBack {

    void onSuccessed(Typeface typeface);
}
