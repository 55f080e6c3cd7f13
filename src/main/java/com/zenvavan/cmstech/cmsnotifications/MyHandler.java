/*
 * Receives push messages and posts each one as a notification under a single fixed id. Because the
 * id never changes, a new message replaces the one already shown instead of stacking beside it.
 * When ScanBrowser's static isVisible flag is set, the same text also goes to the static
 * ScanBrowser.notificationActivity. The two statics are read without any other check, so
 * ScanBrowser must keep them in step.
 */
package com.zenvavan.cmstech.cmsnotifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.microsoft.windowsazure.notifications.NotificationsHandler;
import com.zenvavan.cmstech.R;
import com.zenvavan.cmstech.ScanBrowser;

/**
 * Shows each push message as notification 1, which opens ScanBrowser, and also as a toast while
 * ScanBrowser is on screen.
 */
public class MyHandler extends NotificationsHandler {
    /**
     * Every notify() with this id replaces whatever notification is already showing under it.
     */
    public static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "cms_request";

    @Override
    public void onReceive(Context context, Bundle bundle) {
        // When the bundle has no "message" key this is null, and that null is passed on to both
        // the notification and the toast as it is.
        String nhMessage = bundle.getString("message");
        sendNotification(context, nhMessage);
        if (ScanBrowser.isVisible) {
            ScanBrowser.notificationActivity.ToastNotify(nhMessage);
        }
    }

    private void sendNotification(Context context, String msg) {
        Intent intent = new Intent(context, ScanBrowser.class);
        // CLEAR_TOP closes any activities above an existing ScanBrowser in the task, so the tap
        // brings ScanBrowser forward instead of piling a new copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent fire only once. Apps targeting Android 12 or later
        // must state mutability, and FLAG_IMMUTABLE does that.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android 8.0 on. Creating a channel whose id already exists only
        // updates its name, so creating it for every message keeps working.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(context.getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
