/*
 * Fetches the font list on a new thread with HttpURLConnection and parses the body as a JSON array
 * of fonts through JsonUtil. The list, or any exception, is posted to the main looper for the
 * callback.
 */
package com.torberio.fontsdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.torberio.fontsdk.bean.Font;
import com.torberio.fontsdk.callback.IHttpCallback;
import com.torberio.fontsdk.util.JsonUtil;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HttpManager {

    /**
     * 10 s for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 10000;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Requests the font list off the main thread and answers on the main thread with the fonts of
     * the JSON array, or with the failure.
     */
    public static void getFontsFromServer(final String url, final HttpRequest.HttpMethod method,
                                          final IHttpCallback callback, RequestParams params, Context ctx) {
        // Each call starts its own thread, and nothing limits how many requests run at once.
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // The name of the HttpMethod constant, such as GET or POST, becomes the
                    // request method; one that HttpURLConnection rejects throws ProtocolException
                    // and ends in onFailure.
                    conn.setRequestMethod(method.name());
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    // getInputStream throws for an error status such as 404, which also ends in
                    // onFailure.
                    try (InputStream is = conn.getInputStream()) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = is.read(buffer)) != -1; ) {
                            body.write(buffer, 0, n);
                        }
                    } finally {
                        // Runs whether or not the read succeeded.
                        conn.disconnect();
                    }
                    // The body must be a UTF-8 JSON array such as [{"fontId":1}]; anything else
                    // throws JSONException.
                    JSONArray array = new JSONArray(body.toString("UTF-8"));
                    final List<Font> fonts = new ArrayList<Font>();
                    for (int i = 0; i < array.length(); i++) {
                        // Each element is turned back into text and parsed by JsonUtil, so an
                        // element without an integer fontId adds null instead of failing the whole
                        // list.
                        fonts.add(JsonUtil.getFontByJsonStr(array.getString(i)));
                    }
                    // The list is complete before the post, and the callback runs on the main
                    // thread.
                    mainHandler.post(() -> callback.onSuccess(fonts));
                } catch (final Exception e) {
                    // Every exception, from the network or from parsing, reaches onFailure, and
                    // its message may be null.
                    mainHandler.post(() -> callback.onFailure(e, e.getMessage()));
                }
            }
        }.start();
    }
}
