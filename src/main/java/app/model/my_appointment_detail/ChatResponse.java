/*
 * Read-only chat entry: id, text, poster, appointment id, patient first and last names, a reply
 * flag, and a posting time kept as a String.
 */
package app.model.my_appointment_detail;

public class ChatResponse {
    private int id;

    private String queryOrReply;

    private String postedBy;

    /**
     * appointmentId is an int here, while ChatQuery sends it as a String.
     */
    private int appointmentId;

    private String patientFirstName;

    private String patientLastName;

    /**
     * A plain boolean, so an unset flag reads false rather than null.
     */
    private boolean replyFlag;

    public String getPostedQueryOn() {
        return postedQueryOn;
    }

    private String postedQueryOn;

    public int getId() {
        return id;
    }

    public String getQueryOrReply() {
        return queryOrReply;
    }

    public String getPostedBy() {
        return postedBy;
    }

    public int getAppointmentId() {
        return appointmentId;
    }

    public String getPatientFirstName() {
        return patientFirstName;
    }

    public String getPatientLastName() {
        return patientLastName;
    }

    public boolean isReplyFlag() {
        return replyFlag;
    }
}
