/*
 * Keeps each URI's bytes in one file of a single folder, named by the FileNameGenerator. save
 * writes that file and get finds it by the same name. isExpire judges age from the file's
 * last-modified time, so callers check age themselves after get.
 */
package com.nostra13.universalimageloader.cache.disc.impl;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Disk cache over one folder; a file older than maxAge is expired but still returned by get.
 */
public class LimitedAgeDiskCache implements DiskCache {

    private final File cacheDir;
    private final FileNameGenerator fileNameGenerator;
    private final long maxAge;

    public LimitedAgeDiskCache(File cacheDir, FileNameGenerator fileNameGenerator, long maxAgeMillis) {
        this.cacheDir = cacheDir;
        this.fileNameGenerator = fileNameGenerator;
        this.maxAge = maxAgeMillis;
    }

    @Override
    public File get(String uri) {
        File file = new File(cacheDir, fileNameGenerator.generate(uri));
        return file.exists() ? file : null;
    }

    @Override
    public boolean isExpire(File file) {
        // Age is now minus last-modified. A missing file reports 0, so it counts as expired. With
        // maxAge 604,800,000 (7 days), a file written 8 days ago is 691,200,000 ms old and
        // expired.
        return file == null || System.currentTimeMillis() - file.lastModified() > maxAge;
    }

    @Override
    public void save(String uri, byte[] data) throws IOException {
        // The folder is made on the first save; if mkdirs fails, nothing is written and the caller
        // gets IOException.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new IOException("Can't create " + cacheDir);
        }
        // This is the same name get builds, so a later get finds this file. An existing file is
        // overwritten, which also resets its last-modified time and so its age.
        OutputStream os = new FileOutputStream(new File(cacheDir, fileNameGenerator.generate(uri)));
        try {
            os.write(data);
        } finally {
            // Runs even when write throws, so the file handle is always released.
            os.close();
        }
    }
}
