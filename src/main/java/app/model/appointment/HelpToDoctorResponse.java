/*
 * Reply holding one message, readable through its getter and replaceable through its setter.
 */
package app.model.appointment;

public class HelpToDoctorResponse {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
