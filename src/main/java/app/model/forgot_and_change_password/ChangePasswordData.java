/*
 * Carries the current and new password; the constructor sets both, and the class has no getters or
 * setters.
 */
package app.model.forgot_and_change_password;

public class ChangePasswordData {
    private String currentPassword;
    private String newPassword;

    public ChangePasswordData(String currentPassword, String newPassword) {
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
    }
}
