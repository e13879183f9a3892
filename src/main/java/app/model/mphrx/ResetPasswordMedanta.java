/*
 * Mutable holder of a single message string, with a getter and a setter.
 */
package app.model.mphrx;

public class ResetPasswordMedanta {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
