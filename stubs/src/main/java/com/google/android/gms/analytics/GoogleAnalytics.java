/*
 * Plain stand-in for the Google Analytics SDK, whose served package can't be used here (its
 * dependencies aren't served by the registry): it only hands out trackers. Nothing is sent
 * anywhere; there is no network in this stand-in.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    public static GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
