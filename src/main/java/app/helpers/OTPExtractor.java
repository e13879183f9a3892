/*
 * Checks every four-character window from left to right and returns the first one made of two
 * uppercase letters followed by two digits, so "Code AB12" gives "AB12". Returns "" when nothing
 * matches or the input is shorter than four characters.
 */
package app.helpers;

public class OTPExtractor {
    public static String extractOTP(String input) {
        for (int i = 0; i < input.length() - 3; i++) {
            String substring = input.substring(i, i + 4);
            if (isOTPFormat(substring)) {
                return substring;
            }
        }
        return "";
    }

    private static boolean isOTPFormat(String otp) {
        if (otp.length() != 4) {
            return false;
        }
        char c1 = otp.charAt(0);
        char c2 = otp.charAt(1);
        char c3 = otp.charAt(2);
        char c4 = otp.charAt(3);
        return Character.isUpperCase(c1) && Character.isUpperCase(c2)
                && Character.isDigit(c3) && Character.isDigit(c4);
    }
}
