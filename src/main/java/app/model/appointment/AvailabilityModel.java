/*
 * Read-only, serializable availability for one date at a clinic and facility, with the slot
 * settings kept as strings.
 */
package app.model.appointment;

import java.io.Serializable;

public class AvailabilityModel implements Serializable {

    private String date ;

    private String clinicCode;

    /**
     * The forced-slot values and the slot flag are strings, so any numeric or boolean meaning must
     * be parsed by whoever reads them.
     */
    private String forcedSlotsAvail;
    private String forcedSlots;
    private String slotsFlag;

    private String facilityId;

    public String getFacilityId() {
        return facilityId;
    }

    public String getDate() {
        return date;
    }

    public String getClinicCode() {
        return clinicCode;
    }

    public String getForcedSlotsAvail() {
        return forcedSlotsAvail;
    }

    public String getForcedSlots() {
        return forcedSlots;
    }

    public String getSlotsFlag() {
        return slotsFlag;
    }
}
