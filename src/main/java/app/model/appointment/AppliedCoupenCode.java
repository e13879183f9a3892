/*
 * Carries a single integer appointment fee, read-only, which is zero when never set.
 */
package app.model.appointment;

public class AppliedCoupenCode {

    private int appointmentFees;

    public int getAppointmentFees() {
        return appointmentFees;
    }
}
