/*
 * Holds email, contact and message strings; the class itself offers a setter only for message.
 */
package app.model.mphrx;

public class RetrieveMedantaId {
    private String email;
    private String contact;
    private String message;

    public String getEmail() {
        return email;
    }

    public String getContact() {
        return contact;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
