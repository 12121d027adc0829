/*
 * Holds the SDK's two working folders under "/font/" on external storage, as public mutable
 * statics that are read each time they are used.
 */
package com.torberio.fontsdk;

import android.os.Environment;

/**
 * Folders of the SDK, each ending in "/"; FontCenter's setters change them.
 */
public class Constant {

    /**
     * Computed once when the class loads, so later setters change the folders but not this root.
     */
    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/font/";

    /** Downloaded font packages, their .ttf files and .meta files. */
    public static String FOLDER_FONT = ROOT + "fonts/";

    /** Thumbnails. */
    public static String FOLDER_CACHE = ROOT + "cache/";
}
