/*
 * Describes one place where a doctor practises: a named facility with its id, a local address,
 * city, state and a separate map address string. All values are read through getters, and the
 * class is Serializable so it can travel inside DoctorDto.
 */
package app.model.search_doctor;

import java.io.Serializable;

public class DoctorLocations implements Serializable {

    private String name;
    private String facilityId;
    private String localAddress;
    private String city;
    private String state;
    private String mapAddress;

    public String getCity() {
        return city;
    }

    public String getFacilityId() {
        return facilityId;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public String getMapAddress() {
        return mapAddress;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }
}
