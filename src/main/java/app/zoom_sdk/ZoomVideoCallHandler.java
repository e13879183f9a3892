/*
 * Asks the server for the conference data of an appointment and, when the answer carries a meeting
 * id, passes its id, password and display name to the meeting SDK to join. Every other outcome
 * ends in an OK snackbar through the shared SnackBarHandler, and all of them except network
 * failures are also logged as an analytics error event.
 */
package app.zoom_sdk;

import android.app.Activity;

import app.analytics.AnalyticsKeyConstants;
import app.analytics.FireBaseAnalyticsHandler;
import app.api.APIHandler;
import app.listeners.APIListener;
import app.utils.SnackBarHandler;
import app.zoom_sdk.model.ConferenceData;

import com.mds.medanta.R;

import java.io.IOException;
import java.net.HttpURLConnection;

import us.zoom.sdk.ZoomSDK;

/**
 * Joins the video consult of an appointment: the server gives the meeting, and the meeting SDK
 * joins it.
 */
public class ZoomVideoCallHandler {

    /**
     * The constructor's activity, not the one passed to callConferenceData, is used for the join,
     * for the strings and so for the snackbar text.
     */
    private Activity mActivity;

    public ZoomVideoCallHandler(Activity activity) {
        mActivity = activity;
    }

    /**
     * Gets the meeting of the appointment, on behalf of the family member switchId when
     * isSwitched, and joins it. A server refusal is shown with the server's message.
     */
    public void callConferenceData(String appointmentId, Activity activity, int switchId, boolean isSwitched) {
        new APIHandler<ConferenceData>().callGetConferneceData(activity, appointmentId, switchId, isSwitched, new APIListener<ConferenceData>() {
            @Override
            public void onSuccess(ConferenceData conferenceData, int statusCode) {
                // A 200 without a body or without a meeting id is treated as an error, so the join
                // is never called with a null id.
                if (statusCode == HttpURLConnection.HTTP_OK && conferenceData != null && conferenceData.getMeetingId() != null) {
                    ZoomSDK.getInstance().joinMeeting(mActivity, conferenceData.getMeetingId(),
                            conferenceData.getPassword(), conferenceData.getDisplayName());
                } else {
                    // The server's own message is preferred; a body without one, or no body at
                    // all, falls back to the generic string.
                    String message = conferenceData != null && conferenceData.getMessage() != null
                            ? conferenceData.getMessage() : mActivity.getString(R.string.something_went_wrong);
                    FireBaseAnalyticsHandler.logCustomEvent(AnalyticsKeyConstants.ERROR_IN_MEETING_JOIN, message);
                    SnackBarHandler.getSnackBar().raiseSnackBar(message, mActivity.getString(R.string.ok));
                }
            }

            @Override
            public void onFailed(Throwable cause) {
                // Network failures get the no-connection message and are not logged to analytics.
                if (cause instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                } else {
                    String message = mActivity.getString(R.string.something_went_wrong);
                    FireBaseAnalyticsHandler.logCustomEvent(AnalyticsKeyConstants.ERROR_IN_MEETING_JOIN, message);
                    SnackBarHandler.getSnackBar().raiseSnackBar(message, mActivity.getString(R.string.ok));
                }
            }
        });
    }
}
