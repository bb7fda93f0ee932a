// Stand-in for the OneSignal 3 push SDK, OSNotificationOpenResult: the notification the user opened.
package com.onesignal;

public class OSNotificationOpenResult {

    public OSNotification notification;
}
