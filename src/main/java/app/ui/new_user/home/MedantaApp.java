/*
 * Application subclass that, at process start, keeps the application context and builds one Google
 * Analytics tracker with exception reporting, advertising ID collection and automatic activity
 * tracking, exposed through static getters.
 */
package app.ui.new_user.home;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MedantaApp extends MultiDexApplication {

    /**
     * One shared flag rather than a count, so the most recent resume or pause call from any
     * activity decides its value.
     */
    private static boolean activityVisible;

    private static GoogleAnalytics analytics;
    private static Tracker tracker;
    private static Context mContext;


    @Override
    public void onCreate() {
        super.onCreate();

        mContext = getApplicationContext();
        analytics = GoogleAnalytics.getInstance(this);
        tracker = analytics.newTracker("UA-XXXXXXXXX-X");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);

    }

    public static GoogleAnalytics analytics() {
        return analytics;
    }

    public static Tracker tracker() {
        return tracker;
    }


    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static Context getAppContext() {
        return mContext;
    }

}
