/*
 * Wraps another downloader for use while network downloads are denied.
 */
package com.nostra13.universalimageloader.core.download;

import java.io.IOException;
import java.io.InputStream;

/**
 * Answers null for http and https URIs and hands other schemes on to the wrapped downloader.
 */
public class NetworkDeniedImageDownloader implements ImageDownloader {

    private final ImageDownloader wrappedDownloader;

    public NetworkDeniedImageDownloader(ImageDownloader wrappedDownloader) {
        this.wrappedDownloader = wrappedDownloader;
    }

    @Override
    public InputStream getStream(String uri, Object extra) throws IOException {
        // This is a plain prefix test on the raw string. file and other schemes reach the wrapped
        // downloader unchanged, so local files still load.
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            return null;
        }
        return wrappedDownloader.getStream(uri, extra);
    }
}
