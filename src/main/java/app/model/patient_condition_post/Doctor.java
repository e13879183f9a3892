/*
 * Holds only a doctor id, which the no-arg constructor leaves at 0.
 */
package app.model.patient_condition_post;

public class Doctor {
    private int id;

    public Doctor() {
    }

    public Doctor(int id) {
        this.id = id;
    }
}
