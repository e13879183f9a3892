/*
 * Holds a message and an alternate message, both readable and settable, and neither is checked for
 * null.
 */
package app.model.payment_and_reciepts;

public class PreviousPaymentResponse {
    /**
     * Both strings are declared on one line and start null.
     */
    private String message, alternateMessage;

    public String getMessage() {
        return message;
    }

    public String getAlternateMessage() {
        return alternateMessage;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setAlternateMessage(String alternateMessage) {
        this.alternateMessage = alternateMessage;
    }
}
