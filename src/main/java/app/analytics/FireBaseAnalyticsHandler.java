/*
 * Wraps one FirebaseAnalytics instance, created lazily from the application context and shared
 * through a static field. Each logging method calls getInstance first so the field is set before
 * use. logCustomEvent adds a device string, the app version name and a message to an event named
 * by its first argument.
 */
package app.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import app.ui.new_user.home.MedantaApp;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FireBaseAnalyticsHandler {
    private static FirebaseAnalytics mFireBaseAnalytics;

    public static FirebaseAnalytics getInstance() {
        final Context context = MedantaApp.getAppContext();
        // The instance is created on the first call only, and every later call returns the same
        // object.
        if (mFireBaseAnalytics == null) {
            mFireBaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        return mFireBaseAnalytics;
    }

    public static void setUserProperty(String name, String value) {
        // Called only so the field is non-null; its return value is not used.
        getInstance();
        mFireBaseAnalytics.setUserProperty(name, value);
    }

    public static void logEvent(String searchQuery) {
        getInstance();
        Bundle bundle = new Bundle();
        // The search text goes under ITEM_NAME of the standard SELECT_CONTENT event.
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, searchQuery);
        mFireBaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public static void logCustomEvent(String screenName, String message) {
        String manufacturer = Build.BRAND;
        // RELEASE is the Android version string, so device becomes the brand plus the OS release,
        // for example "acme 13".
        String model = android.os.Build.VERSION.RELEASE;
        String device = manufacturer + " " + model;
        String version = getVersionNumber();

        getInstance();
        Bundle bundle = new Bundle();
        bundle.putString("device", device);
        bundle.putString("version", version);
        bundle.putString("query", message);
        // screenName becomes the event name itself, not a parameter.
        mFireBaseAnalytics.logEvent(screenName, bundle);
    }

    private static String getVersionNumber() {
        String version = "";
        Context context = MedantaApp.getAppContext();
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the empty default set above is returned.
            e.printStackTrace();
        }
        return version;
    }
}
