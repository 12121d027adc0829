/*
 * Entries that were not fonts arrive as null elements of the list.
 */
package com.torberio.fontsdk.callback;

import com.torberio.fontsdk.bean.Font;

import java.util.List;

/**
 * The answer to a font list request, on the main thread.
 */
public interface IHttpCallback {

    void onSuccess(List<Font> fonts);

    void onFailure(Throwable t, String msg);
}
