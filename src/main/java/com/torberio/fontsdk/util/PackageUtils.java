/*
 * Reads an installed app's version code from the package manager. isPackageInstalled builds on
 * getPackageVersion, so a package the manager cannot find counts as absent.
 */
package com.torberio.fontsdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

    public static boolean isPackageInstalled(Context context, String packageName) {
        return getPackageVersion(context, packageName) != -1;
    }

    /**
     * The installed version code, or -1 when the package is not installed.
     */
    public static int getPackageVersion(Context context, String packageName) {
        try {
            // Flag 0 asks for no optional details, since only versionCode is read from the result.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
