/*
 * Opens a stream for a file, http or https URI and throws IOException for any other scheme.
 */
package com.nostra13.universalimageloader.core.download;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * Opens http, https and file URIs. An http stream reports the content length as available(), so
 * progress events get a total.
 */
public class BaseImageDownloader implements ImageDownloader {

    private final int connectTimeout;
    private final int readTimeout;

    public BaseImageDownloader(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    @Override
    public InputStream getStream(String uri, Object extra) throws IOException {
        // URI.create throws IllegalArgumentException on malformed input. A URI without a scheme
        // has a null scheme and ends in the IOException below.
        String scheme = URI.create(uri).getScheme();
        if ("file".equals(scheme)) {
            return new FileInputStream(URI.create(uri).getPath());
        }
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            throw new IOException("Unsupported URI: " + uri);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        // The timeouts must be set before getContentLength, because that call connects.
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        // This is -1 when the server sends no length, so the progress total is then -1 as well.
        final int length = conn.getContentLength();
        // getInputStream throws IOException for an error status, and the caller must close the
        // returned stream.
        return new FilterInputStream(new BufferedInputStream(conn.getInputStream())) {
            @Override
            public int available() {
                return length;
            }
        };
    }
}
