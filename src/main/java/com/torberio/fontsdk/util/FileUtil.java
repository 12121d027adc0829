/*
 * Extracts .ttf fonts from downloaded zip packages into files on disk.
 */
package com.torberio.fontsdk.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtil {

    /**
     * Unpacks a font package: its zh.ttf and en.ttf entries go to folder + name + "-zh.ttf" and
     * "-en.ttf".
     */
    public static void unzipApk(String apkPath, String folder, String name) throws IOException {
        try (ZipFile zip = new ZipFile(apkPath)) {
            // zh comes first, then en. A missing entry is skipped without error, so a package may
            // yield two, one or no files.
            for (String lang : new String[]{"zh", "en"}) {
                ZipEntry entry = zip.getEntry(lang + ".ttf");
                if (entry != null) {
                    // Built by plain concatenation: folder "/x/fonts/" and name "12" give
                    // "/x/fonts/12-zh.ttf", so folder must end with a slash, as Constant's folders
                    // do.
                    copy(zip, entry, new File(folder + name + "-" + lang + ".ttf"));
                }
            }
        }
    }

    /**
     * Unpacks the one .ttf entry of a thumbnail package to targetPath.
     */
    public static void unzipTmpTTf(String zipPath, String targetPath) throws IOException {
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Takes the first entry in zip order whose name ends in ".ttf", at any depth, such
                // as "a/b.ttf". If there is none, nothing is written and no error is raised.
                if (entry.getName().endsWith(".ttf")) {
                    copy(zip, entry, new File(targetPath));
                    return;
                }
            }
        }
    }

    private static void copy(ZipFile zip, ZipEntry entry, File target) throws IOException {
        // An existing target is overwritten, and a missing parent folder makes FileOutputStream
        // throw FileNotFoundException. Both streams close even on failure.
        try (InputStream is = zip.getInputStream(entry); OutputStream os = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = is.read(buffer)) != -1; ) {
                os.write(buffer, 0, n);
            }
        }
    }
}
