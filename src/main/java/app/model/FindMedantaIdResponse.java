/*
 * A reply carrying one message, which setMessage can also replace.
 */
package app.model;

public class FindMedantaIdResponse {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
