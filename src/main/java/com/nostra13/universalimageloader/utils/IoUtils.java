/*
 * Reads streams fully into memory while reporting progress, and closes resources without throwing.
 */
package com.nostra13.universalimageloader.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public final class IoUtils {

    /**
     * 32 KiB per read, though a single read may return fewer bytes.
     */
    private static final int BUFFER_SIZE = 32 * 1024;

    private IoUtils() {
    }

    /**
     * Reads the whole stream; null when the listener stops the copy. The total is the stream's
     * available() at the start.
     */
    public static byte[] copyStream(InputStream is, CopyListener listener) throws IOException {
        // Read only once. For BaseImageDownloader's http stream this is the content length or -1;
        // other streams may report only what is buffered.
        int total = is.available();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] bytes = new byte[BUFFER_SIZE];
        int current = 0;
        int count;
        while ((count = is.read(bytes)) != -1) {
            os.write(bytes, 0, count);
            current += count;
            // Called after every chunk with the running count. A 100,000-byte body read in full
            // buffers gives 32,768, 65,536, 98,304 and then 100,000. Returning false discards the
            // bytes read so far, and the stream is left open either way.
            if (!listener.onBytesCopied(current, total)) {
                return null;
            }
        }
        return os.toByteArray();
    }

    /**
     * Skips null and swallows any IOException from close.
     */
    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public interface CopyListener {
        /**
         * Returns false to stop the copy.
         */
        boolean onBytesCopied(int current, int total);
    }
}
