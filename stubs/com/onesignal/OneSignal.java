// Stand-in for the OneSignal 3 push SDK (com.onesignal:OneSignal), OneSignal: no push service here;
// it keeps the opened-notification handler and the tags, and a caller can hand it an opened
// notification (handleNotificationOpen), which reaches the handler.
package com.onesignal;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class OneSignal {

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static class Builder {
        private NotificationOpenedHandler notificationOpenedHandler;

        private Builder() {
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            notificationOpenedHandler = handler;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        public void init() {
            List<OSNotificationOpenResult> opened;
            synchronized (OneSignal.class) {
                handler = notificationOpenedHandler;
                if (handler == null) {
                    return;
                }
                opened = new ArrayList<>(pendingOpened);
                pendingOpened.clear();
            }
            // Notifications opened before init reach the handler now, as the SDK does.
            for (OSNotificationOpenResult result : opened) {
                notificationOpenedHandler.notificationOpened(result);
            }
        }
    }

    private static NotificationOpenedHandler handler;

    private static final List<OSNotificationOpenResult> pendingOpened = new ArrayList<>();

    private static final JSONObject tags = new JSONObject();

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void sendTag(String key, String value) {
        synchronized (tags) {
            try {
                tags.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    /**
     * The user opened a notification carrying this additional data. It reaches the handler given
     * to init, or waits for init.
     */
    public static void handleNotificationOpen(JSONObject additionalData) {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.additionalData = additionalData;
        NotificationOpenedHandler current;
        synchronized (OneSignal.class) {
            current = handler;
            if (current == null) {
                pendingOpened.add(result);
                return;
            }
        }
        current.notificationOpened(result);
    }
}
