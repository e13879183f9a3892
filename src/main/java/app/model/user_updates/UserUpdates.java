/*
 * Represents one entry in a user's update feed: an id, message text, creation time, severity, who
 * posted it and for whom. It also nests family-member details and appointment-request details.
 */
package app.model.user_updates;

public class UserUpdates {

    private int id;
    private String message;
    /**
     * Creation time and severity are plain strings, so sorting or filtering by them depends on
     * their text format.
     */
    private String createdTime;
    private PostedByResponse postedBy;
    private String severity;
    private PostedForResponse postedFor;
    private FamilyMemberDTO familyMemberDTO;
    /**
     * The field name has an extra s compared with its type, and its getter follows the field name.
     */
    private AppointmentRequestDTO appointmentRequestsDTO;

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }


    public String getCreatedTime() {
        return createdTime;
    }

    public PostedByResponse getPostedBy() {
        return postedBy;
    }

    public PostedForResponse getPostedFor() {
        return postedFor;
    }

    public String getSeverity() {
        return severity;
    }

    public AppointmentRequestDTO getAppointmentRequestsDTO() {
        return appointmentRequestsDTO;
    }

    public FamilyMemberDTO getFamilyMemberDTO() {
        return familyMemberDTO;
    }
}
