/*
 * One message in a consultation thread tied to an appointment. It records who posted it and when,
 * its text, the patient's names and id, and a reply flag.
 */
package app.model.doctor;

public class DoctorConsultionQueryItem {
    private int appointmentId;
    private int id;
    private String patientFirstName;
    private String patientLastName;
    private String patientMedantaId;
    private String postedBy;
    /**
     * The posting time is kept as a raw string, so the caller must parse it before sorting or
     * doing date arithmetic.
     */
    private String postedQueryOn;
    private String queryOrReply;
    /**
     * replyFlag and postedBy are separate fields, and nothing in the class keeps them consistent
     * with each other.
     */
    private boolean replyFlag;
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

    public String getPatientLastName() {
        return patientLastName;
    }

    public String getPatientFirstName() {
        return patientFirstName;
    }

    public boolean isReplyFlag() {
        return replyFlag;
    }

    public String getPatientMedantaId() {
        return patientMedantaId;
    }

    public String getPostedQueryOn() {
        return postedQueryOn;
    }
}
