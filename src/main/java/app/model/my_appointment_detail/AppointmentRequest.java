/*
 * Wraps an appointment id as a String, set only by the constructor.
 */
package app.model.my_appointment_detail;

public class AppointmentRequest {
    private String id;

    public AppointmentRequest(String id) {
        this.id = id;
    }
}
