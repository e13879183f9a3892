/*
 * Serializable slot listing for one practitioner at one clinic, holding per-date AvailabilityModel
 * entries; all fields are read-only.
 */
package app.model.appointment;

import java.io.Serializable;
import java.util.List;

public class DoctorSlots implements Serializable {

    private String clinicCode;
    private String practitionerId;
    /**
     * This is null, not an empty list, when nothing sets it.
     */
    private List<AvailabilityModel> availability;

    public String getPractitionerId() {
        return practitionerId;
    }

    public String getClinicCode() {
        return clinicCode;
    }

    public List<AvailabilityModel> getAvailability() {
        return availability;
    }
}
