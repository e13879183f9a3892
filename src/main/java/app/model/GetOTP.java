/*
 * Reply to an OTP request; it carries only a message.
 */
package app.model;

public class GetOTP {
    private String message;

    public String getMessage() {
        return message;
    }
}
