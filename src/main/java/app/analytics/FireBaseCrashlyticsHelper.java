/*
 * Reports a non-fatal Crashlytics event. Custom keys are set first so the report carries them,
 * then a RuntimeException with the tag as its message is recorded.
 */
package app.analytics;

import com.google.firebase.crashlytics.CustomKeysAndValues;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FireBaseCrashlyticsHelper {

    public static void logNonFatelCrash(CustomKeysAndValues data, String crashTag) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCustomKeys(data);
        crashlytics.recordException(new RuntimeException(crashTag));
    }
}
