/*
 * The same three-part request as ChangePassword, but keyed by medantaId instead of userId. Every
 * field is set once by the constructor.
 */
package app.model.forgot_and_change_password;

public class ChangePasswordForMedantaId {
    private String medantaId;
    private String otp;
    private String newPassword;

    public ChangePasswordForMedantaId(String medantaId, String otp, String newPassword) {
        this.medantaId = medantaId;
        this.otp = otp;
        this.newPassword = newPassword;
    }
}
