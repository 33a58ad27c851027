// Stand-in for the OneSignal push SDK: the init builder the app calls; no push ever arrives.
package com.onesignal;

import android.content.Context;

/**
 * Push notification setup. {@link #startInit(Context)} returns a builder whose {@link
 * Builder#init()} keeps the settings; no push service is served, so no notification ever arrives
 * and the opened handler is never called.
 */
public final class OneSignal {
    private static OSInFocusDisplayOption inFocusDisplay = OSInFocusDisplayOption.None;
    private static NotificationOpenedHandler openedHandler;

    private OneSignal() {
    }

    /** How a notification arriving while the app is in front is shown. */
    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    /** Called when the user opens a notification. */
    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /** Collects the settings; {@link #init()} applies those that were set. */
    public static class Builder {
        private OSInFocusDisplayOption displayOption;
        private NotificationOpenedHandler handler;

        Builder() {
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            this.displayOption = option;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            if (displayOption != null) {
                inFocusDisplay = displayOption;
            }
            if (handler != null) {
                openedHandler = handler;
            }
        }
    }
}
