/*
 * Doctor-side record of one consultation offer, with its type given as ConsultType from the
 * user-updates model.
 */
package app.model.doctor;

import app.model.user_updates.ConsultType;

public class DoctorConsultation {
    private boolean active;
    private String clinicCode;
    private ConsultType consultationType;
    private int doctorId;
    private String facilityId;
    /**
     * Fee is a String here, so it must be parsed before any arithmetic; Consultation and the
     * appointment items keep their fees as int.
     */
    private String fee;
    private int id;

    public int getId() {
        return id;
    }

    public String getFee() {
        return fee;
    }

    public int getDoctorId() {
        return doctorId;
    }

    public boolean isActive() {
        return active;
    }

    public ConsultType getConsultationType() {
        return consultationType;
    }

    public String getClinicCode() {
        return clinicCode;
    }

    public String getFacilityId() {
        return facilityId;
    }
}
