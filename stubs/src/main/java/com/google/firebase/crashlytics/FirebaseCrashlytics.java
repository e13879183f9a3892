/*
 * Plain stand-in for the Firebase Crashlytics SDK, whose served package can't be used here (its
 * dependencies aren't served by the registry): it records nothing; a recorded exception is only
 * written to the log. There is no network in this stand-in.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics sInstance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return sInstance;
    }

    public void setCustomKeys(CustomKeysAndValues keysAndValues) {
    }

    public void recordException(Throwable throwable) {
        Log.d("FirebaseCrashlytics", "non-fatal not sent (crash-report stand-in): " + throwable);
    }
}
