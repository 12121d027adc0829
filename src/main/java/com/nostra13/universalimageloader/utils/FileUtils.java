/*
 * Reads a whole file into memory for the cache layers.
 */
package com.nostra13.universalimageloader.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The file's bytes, or null for a missing or unreadable file.
     */
    public static byte[] toByteArray2(File file) {
        if (file == null) {
            return null;
        }
        try {
            // Only IOException, including that for a missing file, becomes null; the whole file is
            // held in one array.
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return null;
        }
    }
}
