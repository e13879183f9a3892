/*
 * Request body with a user id, OTP and new password, all set by the constructor and never read
 * here.
 */
package app.model.forgot_and_change_password;

public class ChangePassword {
    private String userId;
    private String otp;
    private String newPassword;

    public ChangePassword(String userId, String otp, String newPassword) {
        this.userId = userId;
        this.otp = otp;
        this.newPassword = newPassword;
    }
}
