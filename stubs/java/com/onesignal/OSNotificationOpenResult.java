// Stand-in for OneSignal's OSNotificationOpenResult: what an opened notification carries.
package com.onesignal;

import org.json.JSONObject;

/**
 * An opened notification: its title, body and extra data. Never built here, since no push
 * arrives.
 */
public class OSNotificationOpenResult {
    public String title;
    public String body;
    public JSONObject additionalData;
}
