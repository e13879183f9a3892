/*
 * Holds one message string, with a getter and a setter.
 */
package app.model.user_updates;

public class UnlinkResponse {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
