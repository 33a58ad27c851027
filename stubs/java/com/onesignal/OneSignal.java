// Stand-in for the OneSignal push SDK: the init builder the app calls; no push ever arrives.
package com.onesignal;

import android.content.Context;

/**
 * Push notification setup. No push service is served, so the settings are not kept, no
 * notification ever arrives and the opened handler is never called.
 */
public final class OneSignal {

    private OneSignal() {
    }

    /** How a notification arriving while the app is in front is shown. */
    public enum OSInFocusDisplayOption {
        None
    }

    /** Called when the user opens a notification. */
    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /** Takes the settings the app passes; with no push service there is nothing to apply. */
    public static class Builder {

        Builder() {
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            return this;
        }

        public void init() {
        }
    }
}
