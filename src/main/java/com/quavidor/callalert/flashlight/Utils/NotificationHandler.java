/*
 * OneSignal calls notificationOpened when the user taps a push notification. It opens
 * StartupActivity from the application context kept in PreferenceManager, and does nothing when
 * that context has not been set yet.
 */
package com.quavidor.callalert.flashlight.Utils;

import android.content.Intent;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.quavidor.callalert.flashlight.Activity.StartupActivity;

/**
 * Opens the app (StartupActivity) when the user taps a push notification.
 */
public class NotificationHandler implements OneSignal.NotificationOpenedHandler {

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        if (PreferenceManager.appContext == null) {
            return;
        }
        Intent intent = new Intent(PreferenceManager.appContext, StartupActivity.class);
        // A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity. setFlags
        // replaces any flags already on the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PreferenceManager.appContext.startActivity(intent);
    }
}
