/*
 * Describes one appointment request as shown in a user's update feed. It holds the doctor's name
 * parts, prefix, gender and image; the scheduled date and time as text; the status and origin
 * status; the consultation type; the patient's query; and three boolean flags. Everything is read
 * through getters, and the booleans use is-prefixed ones.
 */
package app.model.user_updates;

import app.model.my_appointments.DoctorImage;

public class AppointmentRequestDTO {

    /**
     * The two payment flags are independent: one allows the patient to pay, the other controls
     * showing the pay-now button. Both default to false.
     */
    private boolean patientAllowedToPay;
    private boolean showPayNowButton;
    private String consultationTypeName;
    private DoctorImage doctorImage;
    private String scheduledTime;
    private String scheduledDate;
    private String doctorGender;
    private String doctorLastName;
    private String doctorMiddleName;
    private String doctorFirstName;
    private String status;
    /**
     * The test video call flag also defaults to false when unset.
     */
    private boolean joinTestVC;
    private String appointmentOriginStatus;
    private String patientQuery;
    private int id;
    private String doctorPrefix;

    public int getId() {
        return id;
    }

    public String getPatientQuery() {
        return patientQuery;
    }

    public String getStatus() {
        return status;
    }

    public String getAppointmentOriginStatus() {
        return appointmentOriginStatus;
    }

    public boolean isJoinTestVC() {
        return joinTestVC;
    }

    public String getDoctorFirstName() {
        return doctorFirstName;
    }

    public String getDoctorMiddleName() {
        return doctorMiddleName;
    }

    public String getDoctorLastName() {
        return doctorLastName;
    }

    public String getDoctorGender() {
        return doctorGender;
    }

    public String getScheduledDate() {
        return scheduledDate;
    }

    public String getScheduledTime() {
        return scheduledTime;
    }

    public DoctorImage getDoctorImage() {
        return doctorImage;
    }

    public String getConsultationTypeName() {
        return consultationTypeName;
    }

    public boolean isShowPayNowButton() {
        return showPayNowButton;
    }

    public boolean isPatientAllowedToPay() {
        return patientAllowedToPay;
    }

    /**
     * Named getPrefix, not getDoctorPrefix, yet it returns the doctor's prefix field.
     */
    public String getPrefix() {
        return doctorPrefix;
    }
}
