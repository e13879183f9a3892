/*
 * Request body that pairs a reason with an AppointmentRequest naming the appointment by id; the
 * constructor sets both.
 */
package app.model.my_appointment_detail;

public class RescheduleAndCancelPost {
    private String reason;

    private AppointmentRequest appointmentRequests;

    public RescheduleAndCancelPost(String reason, AppointmentRequest appointmentRequests) {
        this.reason = reason;
        this.appointmentRequests = appointmentRequests;
    }
}
