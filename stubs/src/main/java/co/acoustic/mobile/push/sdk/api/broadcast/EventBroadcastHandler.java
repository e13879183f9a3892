/*
 * Stand-in for the Acoustic push SDK, which no registry serves: the callbacks a push receiver gets,
 * with the signatures the app's receiver overrides, and the two location kinds they name.
 */
package co.acoustic.mobile.push.sdk.api.broadcast;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import co.acoustic.mobile.push.sdk.api.attribute.AttributesOperation;
import co.acoustic.mobile.push.sdk.api.event.Event;
import co.acoustic.mobile.push.sdk.api.notification.NotificationDetails;
import co.acoustic.mobile.push.sdk.location.MceLocation;

import java.util.Date;
import java.util.List;

public interface EventBroadcastHandler {

    /** No location events are produced by the stand-in, so it has no kinds to list. */
    enum LocationType {
    }

    enum LocationEventType {
    }

    void onSdkRegistered(Context context);

    void onMessagingServiceRegistered(Context context);

    void onSdkRegistrationChanged(Context context);

    void onSdkRegistrationUpdated(Context context);

    void onMessage(Context context, NotificationDetails details, Bundle notificationExtras);

    void onEventsSend(Context context, List<Event> scheduledEvents);

    void onSessionStart(Context context, Date date);

    void onSessionEnd(Context context, Date date, long duration);

    void onIllegalNotification(Context context, Intent intent);

    void onInboxCountUpdate(Context context);

    void onLocationUpdate(Context context, Location location);

    void onLocationEvent(Context context, MceLocation mceLoc, LocationType locType, LocationEventType locEventType);

    void onNotificationAction(Context context, Date date, String categoryId, String messageId, String action);

    void onAttributesOperation(Context context, AttributesOperation operation);

    void onNonMceBroadcast(Context context, Intent intent);

    void onActionNotRegistered(Context context, String action);

    void onActionNotYetRegistered(Context context, String action);

    void onC2dmError(Context context, String errorId);
}
