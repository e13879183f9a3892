/*
 * Serializable envelope whose data field wraps a single DoctorSlots object.
 */
package app.model.appointment;

import java.io.Serializable;

public class DoctorSlotsModel implements Serializable {

    private DoctorSlots data;

    public DoctorSlots getData() {
        return data;
    }
}
