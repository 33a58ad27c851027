// Stand-in for OneSignal's OSNotificationOpenResult: an opened notification.
package com.onesignal;

/** An opened notification. Never built here, since no push arrives. */
public class OSNotificationOpenResult {
}
