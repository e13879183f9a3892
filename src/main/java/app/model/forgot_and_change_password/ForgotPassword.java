/*
 * Holds the email and the phone number with its ISD code for a forgot-password request; only the
 * constructor sets them.
 */
package app.model.forgot_and_change_password;

public class ForgotPassword {
    private String email;

    private String isdCode;

    private String phone;

    public ForgotPassword(String email, String isdCode, String phone) {
        this.email = email;
        this.isdCode = isdCode;
        this.phone = phone;
    }
}
