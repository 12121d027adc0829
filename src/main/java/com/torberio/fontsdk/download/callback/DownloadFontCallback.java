/*
 * Turns download events into a single notification on a low-importance channel. Start and progress
 * keep it ongoing with a bar. Success or failure replaces it with a final message the user can
 * dismiss.
 */
package com.torberio.fontsdk.download.callback;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.torberio.fontsdk.callback.FontDownloadCallBack;

/**
 * The default download callback: a notification, whose id is the font id, shows the progress and
 * the end of the download.
 */
public class DownloadFontCallback implements FontDownloadCallBack {

    /**
     * All of the SDK's download notifications share this channel.
     */
    private static final String CHANNEL_ID = "fontsdk_download";

    protected final Context context;
    private final String fontName;
    private final int notificationId;
    private final NotificationManager manager;

    public DownloadFontCallback(Context context, String fontName, int fontId) {
        this.context = context;
        this.fontName = fontName;
        this.notificationId = fontId;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // NotificationChannel needs API 26, and creating an existing channel again leaves it in
        // place, so every callback may make this call. The channel's name means "download".
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
    }

    @Override
    public void onStart() {
        // The text means "downloading", and the bar starts at 0.
        notify("正在下载", 0, true);
    }

    @Override
    public void onUpgrade(long current, long total) {
        // The percent is computed in long arithmetic, so 3,145,728 of 10,485,760 bytes gives 30;
        // an unknown or zero total shows 0.
        notify("正在下载", total > 0 ? (int) (current * 100 / total) : 0, true);
    }

    @Override
    public void onSuccessed(String path) {
        // The text means "download complete".
        notify("下载完成", 100, false);
    }

    @Override
    public void onFailed(Throwable t, int errorNo, String strMsg) {
        // The text means "download failed"; errorNo and the message are not displayed.
        notify("下载失败", 0, false);
    }

    private void notify(String text, int percent, boolean ongoing) {
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(fontName)
                .setContentText(text)
                .setOngoing(ongoing);
        // Only ongoing notifications get a bar; the final ones have none and can be swiped away.
        if (ongoing) {
            builder.setProgress(100, percent, false);
        }
        // Every call uses the same id, so each one replaces this font's previous notification.
        manager.notify(notificationId, builder.build());
    }
}
