/*
 * Reuses the font download notification for an app download and opens the APK once it is saved.
 */
package com.torberio.fontsdk.download.callback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Shows an app's download like a font's, and opens the APK with the package installer when it is
 * there.
 */
public class downloadfileCallback extends DownloadFontCallback {

    public downloadfileCallback(Context context, String appName) {
        // The app name's hash is the notification id, so two downloads of the same app share one
        // notification.
        super(context, appName, appName.hashCode());
    }

    @Override
    public void onSuccessed(String path) {
        super.onSuccessed(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // NEW_TASK lets a context that is not an activity, such as the application, start the
        // installer.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
