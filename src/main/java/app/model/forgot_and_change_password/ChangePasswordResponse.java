/*
 * Reply holding one message, readable through getMessage and replaceable through setMessage.
 */
package app.model.forgot_and_change_password;

public class ChangePasswordResponse {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
