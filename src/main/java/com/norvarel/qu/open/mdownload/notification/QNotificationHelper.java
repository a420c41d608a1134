/*
 * Shows one ongoing notification per notificationId, with a determinate bar out of 100. A later
 * call with the same id replaces it, and a progress of 100 or more removes it instead. On Android
 * 8 and later the low-importance channel is created on every call before the builder uses it; this
 * does nothing once the channel exists.
 */
package com.norvarel.qu.open.mdownload.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * The notification that shows a download's progress; it is removed at 100.
 */
public class QNotificationHelper {
    private static final String CHANNEL = "qdown";

    public static void updateNotificationProgress(Context context, String fileName, int progress, int notificationId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a notification service nothing is shown or cancelled.
        if (nm == null) {
            return;
        }
        if (progress >= 100) {
            nm.cancel(notificationId);
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        // setOngoing keeps the user from swiping the notification away while the download runs.
        builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(fileName)
                .setProgress(100, progress, false)
                .setOngoing(true);
        nm.notify(notificationId, builder.build());
    }
}
