/*
 * Stand-in for the Acoustic push SDK, which no registry serves: the receiver the app's push
 * receiver extends. Its callbacks are those of EventBroadcastHandler; onReceive is left to the
 * subclass.
 */
package co.acoustic.mobile.push.sdk.api;

import android.content.BroadcastReceiver;

import co.acoustic.mobile.push.sdk.api.broadcast.EventBroadcastHandler;

public abstract class MceBroadcastReceiver extends BroadcastReceiver implements EventBroadcastHandler {
}
