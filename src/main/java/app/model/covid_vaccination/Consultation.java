/*
 * Read-only record of one consultation offer: the doctor and facility it belongs to, its clinic
 * code, type, fee and whether it is active.
 */
package app.model.covid_vaccination;

public class Consultation {

    /**
     * There is no constructor or setter, so every field keeps its Java default (false, 0 or null)
     * unless it is filled from outside the class's own methods.
     */
    private boolean active;
    private String clinicCode;
    private ConsultationType consultationType;
    private int doctorId;
    private String facilityId;
    /**
     * Fee is a whole number here, while DoctorConsultation stores its fee as a String.
     */
    private int fee;
    private int id;

    public String getFacilityId() {
        return facilityId;
    }

    public int getDoctorId() {
        return doctorId;
    }

    public int getFee() {
        return fee;
    }

    public boolean isActive() {
        return active;
    }

    public int getId() {
        return id;
    }

    public String getClinicCode() {
        return clinicCode;
    }

    public ConsultationType getConsultationType() {
        return consultationType;
    }
}
