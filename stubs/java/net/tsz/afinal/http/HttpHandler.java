// Stand-in for afinal's HttpHandler (not served by any registry): runs one download, reports to
// its AjaxCallBack on the main looper, and ends the transfer on stop() or cancel().
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String url;
    private final File target;
    private final boolean isResume;
    private final AjaxCallBack<T> callback;
    private volatile boolean stopped;

    public HttpHandler(String url, File target, boolean isResume, AjaxCallBack<T> callback) {
        this.url = url;
        this.target = target;
        this.isResume = isResume;
        this.callback = callback;
    }

    public synchronized void stop() {
        stopped = true;
    }

    /**
     * mayInterruptIfRunning is ignored in this stub: cancel only sets the flag. That ends the copy
     * loop before its next read and drops callbacks that have not run yet. AsyncTask.cancel(true),
     * by contrast, also interrupts the running thread.
     */
    public synchronized void cancel(boolean mayInterruptIfRunning) {
        stopped = true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        post(callback::onStart);
        int status = 0;
        HttpURLConnection conn = null;
        try {
            long current = isResume && target.exists() ? target.length() : 0;
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (current > 0) {
                conn.setRequestProperty("Range", "bytes=" + current + "-");
            }
            status = conn.getResponseCode();
            if (status == 416 && current > 0) {
                // The partial file is already whole.
                post(() -> callback.onSuccess((T) target));
                return;
            }
            if (status >= 300) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            if (status != HttpURLConnection.HTTP_PARTIAL) {
                current = 0;
            }
            final long total = current + conn.getContentLengthLong();
            InputStream in = conn.getInputStream();
            OutputStream out;
            synchronized (this) {
                // Once stop() has returned, the target is not created again.
                if (stopped) {
                    return;
                }
                out = new FileOutputStream(target, current > 0);
            }
            try (InputStream is = in; OutputStream os = out) {
                byte[] buffer = new byte[8192];
                for (int n; !stopped && (n = is.read(buffer)) != -1; ) {
                    os.write(buffer, 0, n);
                    current += n;
                    final long loaded = current;
                    post(() -> callback.onLoading(total, loaded));
                }
            }
            post(() -> callback.onSuccess((T) target));
        } catch (final IOException e) {
            final int errorNo = status;
            post(() -> callback.onFailure(e, errorNo, e.getMessage()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Nothing reaches the callback once the download is stopped or canceled.
     */
    private void post(final Runnable event) {
        mainHandler.post(() -> {
            if (!stopped) {
                event.run();
            }
        });
    }
}
