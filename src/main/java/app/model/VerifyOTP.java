/*
 * Request pairing an email with the OTP entered for it.
 */
package app.model;

public class VerifyOTP {
    private String email;
    private String otp;

    public VerifyOTP(String email, String otp) {
        this.email = email;
        this.otp = otp;
    }
}
