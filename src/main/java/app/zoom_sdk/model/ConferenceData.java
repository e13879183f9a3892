package app.zoom_sdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to GET rest/api/conference/getmeetingid/{appointment id}: the meeting of a
 * video consult and the name the patient joins it under. On an error status only message is set,
 * from the error body.
 */
public class ConferenceData {

    @SerializedName("meetingId")
    @Expose
    private String meetingId;

    @SerializedName("password")
    @Expose
    private String password;

    @SerializedName("displayName")
    @Expose
    private String displayName;

    @SerializedName("message")
    @Expose
    private String message;

    public String getMeetingId() {
        return meetingId;
    }

    public String getPassword() {
        return password;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
