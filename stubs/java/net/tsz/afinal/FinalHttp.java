// Stand-in for afinal's FinalHttp (not served by any registry): downloads over HttpURLConnection.
package net.tsz.afinal;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import java.io.File;

public class FinalHttp {

    /**
     * Downloads url to target on a new thread; with isResume and a partial target, only the rest
     * is asked for.
     */
    public HttpHandler<File> download(String url, String target, boolean isResume, AjaxCallBack<File> callback) {
        HttpHandler<File> handler = new HttpHandler<File>(url, new File(target), isResume, callback);
        // Each call gets its own unbounded thread, whereas afinal's FinalHttp runs downloads on a
        // shared, limited thread pool.
        new Thread(handler).start();
        return handler;
    }
}
