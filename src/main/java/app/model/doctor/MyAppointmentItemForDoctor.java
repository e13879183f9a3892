/*
 * One appointment as listed for a doctor: patient identity and contact, city and state,
 * consultation type, fee, schedule, status fields and the doctor image. Dates and times are plain
 * strings, and nothing in the class parses or validates them. Its fields match PendingDocumentItem
 * one for one, apart from followUpSuggested. A change to one of the two shapes may therefore have
 * to be repeated in the other.
 */
package app.model.doctor;

import app.model.my_appointments.DoctorImage;
import app.model.user_updates.ConsultType;

public class MyAppointmentItemForDoctor {
    /**
     * appointmentStatus and originStatus are two independent strings; the class holds no rule
     * linking them.
     */
    private String appointmentStatus;
    private String city;
    private ConsultType consultationType;
    /**
     * A plain int that defaults to 0; nothing here checks it against the schedule fields.
     */
    private int countSchedule;
    private String createdDateTime;
    private int doctorId;
    private DoctorImage doctorImage;
    private int fee;
    private int id;
    private boolean joinTestVC;
    private String originStatus;
    private String patientContact;
    private String patientFirstName;
    private String patientLastName;
    private String patientMedantaId;
    private String patientQuery;
    /**
     * Date and time are kept as two separate strings, so combining them into one moment is left to
     * the caller.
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

    public String getAppointmentStatus() {
        return appointmentStatus;
    }

    public String getPatientQuery() {
        return patientQuery;
    }
}
