/*
 * Stand-in for the Acoustic push SDK, which no registry serves: dispatch of a received broadcast to
 * the receiver's callbacks. Nothing in this stand-in sends push broadcasts, so whatever arrives did
 * not come from the SDK and goes to onNonMceBroadcast.
 */
package co.acoustic.mobile.push.sdk.api.broadcast;

import android.content.Context;
import android.content.Intent;

public class EventBroadcastUtil {

    public static void handleBroadcast(Context context, Intent intent, EventBroadcastHandler handler) {
        handler.onNonMceBroadcast(context, intent);
    }
}
