/*
 * Read-only record of one appointment, covering the doctor's name, prefix and image, schedule
 * strings, and flags for payment and notes. No setter or constructor assigns the fields, so values
 * come only through reflection or stay at Java defaults (0, false, null).
 */
package app.model.my_appointments;

import app.model.AppointmentConsultationType;

public class MyAppointments {
    private int id;
    private AppointmentConsultationType consultationType;
    private DoctorImage doctorImage;
    private String doctorFirstName;
    private String doctorLastName;
    /**
     * The created, scheduled date and scheduled time values are raw strings, with no parsing or
     * format check here.
     */
    private String createdDateTime;
    private String scheduledDate;
    private String scheduledTime;
    private boolean recommendationUploaded;
    /**
     * Status is a free string, not an enum, so any received value is kept as is.
     */
    private String appointmentStatus;
    private boolean facilitatorGlobalLevelViewOpdNotes;
    private int doctorId;
    /**
     * Read through getPrefix, whose name does not match the field, so callers must use that
     * getter.
     */
    private String  doctorPrefix;
    /**
     * The two pay flags are separate values with separate getters, and nothing here ties one to
     * the other.
     */
    private boolean patientAllowedToPay;
    private  boolean showPayNowButton;

    public int getId() {
        return id;
    }

    public AppointmentConsultationType getConsultationType() {
        return consultationType;
    }

    public DoctorImage getDoctorImage() {
        return doctorImage;
    }

    public String getDoctorFirstName() {
        return doctorFirstName;
    }

    public String getDoctorLastName() {
        return doctorLastName;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public String getScheduledDate() {
        return scheduledDate;
    }

    public String getScheduledTime() {
        return scheduledTime;
    }

    public String getAppointmentStatus() {
        return appointmentStatus;
    }

    public boolean isRecommendationUploaded() {
        return recommendationUploaded;
    }

    public boolean isFacilitatorGlobalLevelViewOpdNotes() {
        return facilitatorGlobalLevelViewOpdNotes;
    }

    public int getDoctorId() {
        return doctorId;
    }

    public boolean isShowPayNowButton() {
        return showPayNowButton;
    }

    public boolean isPatientAllowedToPay() {
        return patientAllowedToPay;
    }

    public String getPrefix() {
        return doctorPrefix;
    }
}
