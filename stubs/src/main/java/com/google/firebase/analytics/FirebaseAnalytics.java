/*
 * Plain stand-in for the Firebase Analytics SDK, whose served package can't be used here (its
 * dependencies aren't served by the registry): events and user properties are only written to
 * the log. Nothing is sent anywhere; there is no network in this stand-in.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

    private static FirebaseAnalytics sInstance;

    public static FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void setUserProperty(String name, String value) {
        Log.d("FirebaseAnalytics", "user property not sent (analytics stand-in): " + name + "=" + value);
    }

    public void logEvent(String name, Bundle params) {
        Log.d("FirebaseAnalytics", "event not sent (analytics stand-in): " + name + " " + params);
    }

    public static class Param {
        public static final String ITEM_NAME = "item_name";
    }

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
    }
}
