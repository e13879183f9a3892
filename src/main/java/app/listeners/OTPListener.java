/*
 * One-method callback that is handed an OTP string once one is received.
 */
package app.listeners;

public interface OTPListener {
    void onOTPReceived(String otp);

}
