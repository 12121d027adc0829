/*
 * Reports whether external storage is currently mounted with read and write access.
 */
package com.torberio.fontsdk.util;

import android.os.Environment;

public class MemoryUtil {

    public static boolean externalMemoryAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
