/*
 * Stand-in for the Zoom video meeting SDK, which no registry serves: it takes the join request
 * and keeps it, so the join can be observed (getLastMeetingNumber, getLastPassword,
 * getLastDisplayName). It opens no meeting and makes no network call.
 */
package us.zoom.sdk;

import android.content.Context;

public class ZoomSDK {

    private static final ZoomSDK sInstance = new ZoomSDK();

    private String mLastMeetingNumber;
    private String mLastPassword;
    private String mLastDisplayName;

    public static ZoomSDK getInstance() {
        return sInstance;
    }

    public void joinMeeting(Context context, String meetingNumber, String password, String displayName) {
        mLastMeetingNumber = meetingNumber;
        mLastPassword = password;
        mLastDisplayName = displayName;
    }

    public String getLastMeetingNumber() {
        return mLastMeetingNumber;
    }

    public String getLastPassword() {
        return mLastPassword;
    }

    public String getLastDisplayName() {
        return mLastDisplayName;
    }
}
