/*
 * Registers one notification channel with the system NotificationManager, using the fixed id, name
 * and description below at default importance. setup does nothing below Android O, which has no
 * channels, or when the manager service is unavailable, so it can be called on any device.
 */
package com.quavidor.callalert.flashlight.notification;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Creates the app's notification channel (Android 8.0 and later; creating it again is harmless).
 */
public class NotificationSetup {

    /**
     * Public because notifications must name a channel by this exact id, and the system matches on
     * the id alone.
     */
    public static final String CHANNEL_ID = "call_flash_alerts";
    private static final String CHANNEL_NAME = "Call flash alerts";
    private static final String CHANNEL_DESCRIPTION = "Notifications from Call Flash Alert";

    private final Activity activity;

    public NotificationSetup(Activity activity) {
        this.activity = activity;
    }

    public void setup() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(CHANNEL_DESCRIPTION);
        manager.createNotificationChannel(channel);
    }
}
