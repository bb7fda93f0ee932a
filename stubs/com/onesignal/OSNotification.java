// Stand-in for the OneSignal 3 push SDK, OSNotification: a received notification and its payload.
package com.onesignal;

public class OSNotification {

    public OSNotificationPayload payload;
}
