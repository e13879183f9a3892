/*
 * Wraps an AppointmentFollowUpData payload with a message. Only the message can be replaced,
 * through setMessage.
 */
package app.model.appointment;

public class AppointmentFollowUpModel {
    private AppointmentFollowUpData data;
    private String message;

    public AppointmentFollowUpData getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
