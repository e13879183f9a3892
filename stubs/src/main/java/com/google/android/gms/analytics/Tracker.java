/*
 * Plain stand-in for the Google Analytics SDK, whose served package can't be used here (its
 * dependencies aren't served by the registry): a tracker that writes each hit to the log and
 * sends nothing. The enable switches are ignored.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private String mTrackingId;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }

    public void send(Map<String, String> params) {
        Log.d("Tracker", "hit not sent (analytics stand-in) " + mTrackingId + ": " + params);
    }
}
