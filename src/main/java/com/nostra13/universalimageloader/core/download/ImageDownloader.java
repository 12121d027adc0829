/*
 * Turns a URI and an optional extra into an open stream, which the caller must close.
 */
package com.nostra13.universalimageloader.core.download;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the stream for a URI; a null stream means network access is denied.
 */
public interface ImageDownloader {

    InputStream getStream(String uri, Object extra) throws IOException;
}
