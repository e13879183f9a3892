/*
 * Holds only a patient id, which is zero when built with the empty constructor.
 */
package app.model.patient_condition_post;

public class PatientResponse {
    private int id;

    public PatientResponse() {
    }

    public PatientResponse(int id) {
        this.id = id;
    }
}
