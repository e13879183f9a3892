/*
 * A user reply whose text id and key are read-only, plus a message that setMessage can replace.
 */
package app.model.appointment;

public class MedantaUserResponse {
    private String id;
    private String key;
    private String message;

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
