package app.utils;

import com.mds.medanta.R;

/**
 * Fixed values shared by several screens.
 */
public class Constants {

    /**
     * Characters typed before a doctor-name field offers its suggestions.
     */
    public static final int THRESHOULD = 1;

    /**
     * ID-proof codes sent to the server, indexed by the position picked in the spinner built from
     * R.array.select_id_type_array, so both keep the same order.
     */
    public static final String[] IDS_ARRAY = {"PAN_CARD", "AADHAR_CARD", "PASSPORT", "DRIVING_LICENSE", "VOTER_ID"};

    /**
     * Consultation types, indexed by the server's consultation type id minus one:
     * 1 In Person, 2 Phone Call, 3 Video Call, 4 Offline. consultImageArray is the icon on a light
     * row, consultImageIArrayForHeader the one on the coloured header.
     */
    public static final String[] consultTypeArray = {"In Person", "Phone Call", "Video Call", "Offline"};

    public static final int[] consultImageArray = {R.drawable.appointment_icon, R.drawable.call_black,
            R.drawable.call_black, R.drawable.info};

    public static final int[] consultImageIArrayForHeader = {R.drawable.appointment_icon, R.drawable.call_white,
            R.drawable.call_white, R.drawable.info};
}
