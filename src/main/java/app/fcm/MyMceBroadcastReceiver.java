/*
 * Receives the push SDK's broadcasts and routes each incoming intent to the matching callback
 * method through EventBroadcastUtil. The four registration callbacks only print a line to standard
 * output and onC2dmError logs the error ID. Every other callback is empty, so messages, events,
 * sessions, locations and actions arrive but nothing is done with them.
 */
package app.fcm;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import co.acoustic.mobile.push.sdk.api.MceBroadcastReceiver;
import co.acoustic.mobile.push.sdk.api.attribute.AttributesOperation;
import co.acoustic.mobile.push.sdk.api.broadcast.EventBroadcastHandler;
import co.acoustic.mobile.push.sdk.api.broadcast.EventBroadcastUtil;
import co.acoustic.mobile.push.sdk.api.event.Event;
import co.acoustic.mobile.push.sdk.api.notification.NotificationDetails;
import co.acoustic.mobile.push.sdk.location.MceLocation;

import java.util.Date;
import java.util.List;

public class MyMceBroadcastReceiver extends MceBroadcastReceiver {

    /**
     * Like the next three registration callbacks, this prints the same text, so the output does
     * not show which of them fired.
     */
    @Override
    public void onSdkRegistered(Context context) {
        System.out.println("registered ");
    }


    @Override
    public void onMessagingServiceRegistered(Context context) {
        System.out.println("registered ");
    }

    @Override
    public void onSdkRegistrationChanged(Context context) {
        System.out.println("registered ");
    }

    @Override
    public void onSdkRegistrationUpdated(Context context) {
        System.out.println("registered ");
    }


    @Override
    public void onMessage(Context context, NotificationDetails details, Bundle notificationExtras) {
    }

    @Override
    public void onEventsSend(Context context, List<Event> scheduledEvents) {
    }

    @Override
    public void onSessionStart(Context context, Date date) {
    }

    @Override
    public void onSessionEnd(Context context, Date date, long duration) {
    }

    @Override
    public void onIllegalNotification(Context context, Intent intent) {
    }

    @Override
    public void onInboxCountUpdate(Context context) {
    }

    @Override
    public void onLocationUpdate(Context context, Location location) {
    }

    @Override
    public void onLocationEvent(Context context, MceLocation mceLoc, EventBroadcastHandler.LocationType locType, EventBroadcastHandler.LocationEventType locEventType) {
    }

    @Override
    public void onNotificationAction(Context context, Date date, String categoryId, String messageId, String action) {
    }

    @Override
    public void onAttributesOperation(Context context, AttributesOperation operation) {
    }

    @Override
    public void onNonMceBroadcast(Context context, Intent intent) {
    }

    @Override
    public void onActionNotRegistered(Context context, String action) {
    }

    @Override
    public void onActionNotYetRegistered(Context context, String action) {
    }

    /**
     * Entry point for every broadcast this receiver gets: it logs the full intent first, then
     * dispatches it.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(getClass().getSimpleName(), "Received intent: " + intent.toString());
        // Intents that have no action are logged but never dispatched.
        if (intent != null && intent.getAction() != null) {
            // Any Throwable from dispatch or from a callback is caught and logged, so it does not
            // propagate out of onReceive.
            try {
                // This is required to dispatch the event to the appropriate method
                EventBroadcastUtil.handleBroadcast(context, intent, this);
            } catch (Throwable t) {
                Log.e(getClass().getSimpleName(), "Unexpected error on receive: ", t);
            }
        }
    }

    /**
     * Only logs the error ID at info level; nothing here retries or recovers.
     */
    @Override
    public void onC2dmError(Context context, String errorId) {
        Log.i(getClass().getSimpleName(), "C2DM errorId: " + errorId);
    }
}
