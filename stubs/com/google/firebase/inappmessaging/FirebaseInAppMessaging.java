/*
 * Stand-in for Firebase In-App Messaging (not served by the registry): there is no campaign server,
 * so a triggered event only logs; no message is ever shown.
 */
package com.google.firebase.inappmessaging;

import android.util.Log;

public class FirebaseInAppMessaging {
    private static final FirebaseInAppMessaging INSTANCE = new FirebaseInAppMessaging();

    public static FirebaseInAppMessaging getInstance() {
        return INSTANCE;
    }

    public void triggerEvent(String eventName) {
        Log.i("InAppMessaging", "event " + eventName);
    }
}
