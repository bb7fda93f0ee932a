// Stand-in for the OneSignal 3 push SDK, OSNotificationPayload: the notification's data, here only
// the additional data the sender attached.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {

    public JSONObject additionalData;
}
