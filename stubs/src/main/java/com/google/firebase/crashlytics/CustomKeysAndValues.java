/*
 * Plain stand-in for the Firebase Crashlytics SDK, whose served package can't be used here (its
 * dependencies aren't served by the registry): the custom keys the app passes to
 * FirebaseCrashlytics.setCustomKeys. The app only passes it along and never builds one, so it
 * has no members.
 */
package com.google.firebase.crashlytics;

public class CustomKeysAndValues {
}
