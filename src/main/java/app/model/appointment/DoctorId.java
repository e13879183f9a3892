/*
 * Serializable holder of a doctor id that can be set but not read back.
 */
package app.model.appointment;

import java.io.Serializable;

public class DoctorId implements Serializable {
    private int id;

    public void setId(int id) {
        this.id = id;
    }
}
