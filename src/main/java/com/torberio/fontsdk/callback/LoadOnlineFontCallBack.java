/*
 * Receives the online font list once loading succeeds.
 */
package com.torberio.fontsdk.callback;

import com.torberio.fontsdk.bean.Font;

import java.util.List;

public interface LoadOnlineFontCallBack {

    void onSuccess(List<Font> fonts);
}
