/*
 * Plain stand-in for Firebase's instance ID service, whose real token comes from Google's
 * servers, which can't be reached from here. getToken() gives this app's push token: one random
 * token made on first use and kept for the process, as a device keeps its own. Nothing goes over
 * the network.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId sInstance;

    private final String mToken = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public String getToken() {
        return mToken;
    }
}
