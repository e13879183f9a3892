/*
 * Read-mostly appointment record with id, patient query, assigned doctor, location and facility;
 * only the message can be changed after creation.
 */
package app.model.appointment;

public class Appointment {

    private int id;
    private String patientQuery;
    private Appointed_Doctors doctor;
    private String message;
    private String appointmentLocation ;
    private String   facilityId;
    public int getId() {
        return id;
    }

    public String getPatientQuery() {
        return patientQuery;
    }

    /**
     * The getter's name suggests a list, but it returns the single doctor field.
     */
    public Appointed_Doctors getAppointed_doctorsList() {
        return doctor;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAppointmentLocation() {
        return appointmentLocation;
    }

    public String getFacilityId() {
        return facilityId;
    }
}
