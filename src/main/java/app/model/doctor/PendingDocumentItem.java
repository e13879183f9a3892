/*
 * One entry of a doctor's pending-document list. It carries every appointment field of
 * MyAppointmentItemForDoctor plus followUpSuggested. Like that class, it exposes values only
 * through getters and never parses its date, time or status strings.
 */
package app.model.doctor;

import app.model.my_appointments.DoctorImage;
import app.model.user_updates.ConsultType;

public class PendingDocumentItem {
    private String appointmentStatus;
    private String city;
    private ConsultType consultationType;
    private int countSchedule;
    private String createdDateTime;
    private int doctorId;
    private DoctorImage doctorImage;
    /**
     * Fee is an int here, while DoctorConsultation keeps its fee as a String.
     */
    private int fee;
    /**
     * followUpSuggested is held as a String, not a boolean, so callers compare its text; it is
     * null when unset.
     */
    private String followUpSuggested;
    private int id;
    private boolean joinTestVC;
    private String originStatus;
    private String patientContact;
    private String patientFirstName;
    private String patientLastName;
    private String patientMedantaId;
    private String patientQuery;
    /**
     * Scheduled date and time are separate raw strings, and any parsing or combining happens
     * outside this class.
     */
    private String scheduledDate;
    private String scheduledTime;
    private String state;

    public int getId() {
        return id;
    }

    public ConsultType getConsultationType() {
        return consultationType;
    }

    public boolean isJoinTestVC() {
        return joinTestVC;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public int getFee() {
        return fee;
    }

    public int getDoctorId() {
        return doctorId;
    }

    public DoctorImage getDoctorImage() {
        return doctorImage;
    }

    public String getPatientLastName() {
        return patientLastName;
    }

    public String getPatientFirstName() {
        return patientFirstName;
    }

    public String getPatientMedantaId() {
        return patientMedantaId;
    }

    public String getPatientContact() {
        return patientContact;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public int getCountSchedule() {
        return countSchedule;
    }

    public String getOriginStatus() {
        return originStatus;
    }

    public String getScheduledDate() {
        return scheduledDate;
    }

    public String getScheduledTime() {
        return scheduledTime;
    }

    /**
     * Returns null when no status was set; the class applies no default status.
     */
    public String getAppointmentStatus() {
        return appointmentStatus;
    }

    public String getPatientQuery() {
        return patientQuery;
    }

    public String getFollowUpSuggested() {
        return followUpSuggested;
    }
}
