package app.utils;

import android.util.Patterns;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Checks on form input, all static.
 */
public class ValidationUtil {

    private static final String INDIA_ISD_CODE = "+91";

    /**
     * True when the text holds something other than spaces.
     */
    public static boolean checkForNonEmpty(String text) {
        return text != null && !text.trim().isEmpty();
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * Returns null when the number is valid for the ISD code, otherwise the message to show,
     * naming the field by its label. Digits only: 10 for India (+91), 4 to 15 elsewhere.
     */
    public static String isValidPhoneNumber(String phone, String isdCode, String label) {
        if (!checkForNonEmpty(phone)) {
            return "Please enter " + label;
        }
        String number = phone.trim();
        boolean isValid;
        if (INDIA_ISD_CODE.equals(isdCode)) {
            isValid = number.matches("\\d{10}");
        } else {
            isValid = number.matches("\\d{4,15}");
        }
        return isValid ? null : "Please enter a valid " + label;
    }

    /**
     * True for a real calendar date written day/month/year, with or without leading zeros, e.g.
     * "5/3/1990" or "05/03/1990"; "31/2/1990" and "5//1990" are false. Text after the date, such
     * as " 00:00:00", is ignored.
     */
    public static boolean validateDate(String date) {
        if (date == null) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("d/M/yyyy", Locale.ENGLISH);
        format.setLenient(false);
        try {
            format.parse(date.trim());
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
