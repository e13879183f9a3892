/*
 * Parses, re-zones and reformats date strings between fixed patterns, masks phone numbers and
 * email addresses, strips a leading "dr"/"dr." label from names, and builds sorted country and
 * nationality lists with India placed first. It also resolves MIME types from names or URIs,
 * copies URI content or files into local files, sizes a ListView to fit all its rows, and opens
 * links. Every method is static and builds its own SimpleDateFormat on each call, so no formatter
 * is shared between threads; the only class-level state is the constant nationality JSON text.
 * Parse failures are mostly swallowed and reported as null or "", while convertTimeZoneInUTC and
 * copyFile pass their exceptions to the caller.
 */
package app.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import app.ui.new_user.home.MedantaApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

public class Utils {

    /**
     * Opens the page in whatever app handles ACTION_VIEW, usually a browser. When no app can open
     * it, ActivityNotFoundException is caught and shown as a toast instead of crashing.
     */
    public static void viewLink(Activity activity, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No application can handle this request."
                    + " Please install a web browser or check your URL.", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * to set the static height to the listview so that we can set listview inside the scrollview.
     *
     * @param myListView
     */
    public static void setListViewHeightBasedOnChildren(ListView myListView) {
        // Without an adapter there are no rows to measure, so the list keeps whatever height it
        // already has.
        ListAdapter listAdapter = myListView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        View view = null;
        // Rows may be as wide as the list but no wider, so text that wraps is measured at its
        // wrapped height; getWidth() reflects the real width only after the list has been laid
        // out.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(myListView.getWidth(), View.MeasureSpec.AT_MOST);
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row is handed back as convertView, so an adapter that recycles it will
            // reuse one view for every measurement.
            view = listAdapter.getView(i, view, myListView);
            if (i == 0) {
                // Layout params are only assigned on the first pass; a row view reused on later
                // passes keeps these params.
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // An UNSPECIFIED height spec lets each row report its full natural height rather than
            // being clipped.
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        // Dividers sit only between rows, hence count - 1 of them; for example, three rows of
        // 100px with a 2px divider give 300 + 2 * 2 = 304px.
        params.height = totalHeight + (myListView.getDividerHeight() * (listAdapter.getCount() - 1));
        myListView.setLayoutParams(params);
        // Changing the params alone does not re-measure the list, so a new layout pass is
        // requested.
        myListView.requestLayout();
    }

    /**
     * Reads a "dd/MM/yyyy HH:mm:ss" string as wall-clock time in the IST zone and returns that
     * instant, or null when the text does not match the pattern.
     */
    public static Date setTimeZone(String date) {
        SimpleDateFormat sdf = null;
        try {
            sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("IST"));
            return sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads a "yyyy-MM-dd HH:mm" string as UTC wall-clock time; the result is null when parsing
     * fails.
     */
    public static Date setTimeZoneInUTC(String date) {
        SimpleDateFormat sdf = null;
        try {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Converts a "dd/MM/yyyy HH:mm:ss" IST string into a 12-hour "dd/MM/yyyy h:mm a" string, or
     * null on a parse failure.
     */
    public static String getDateInLocalFormat(String date) {
        SimpleDateFormat sdf = null;
        SimpleDateFormat output = null;
        try {
            // format of the input date
            sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            // format of the output date
            output = new SimpleDateFormat("dd/MM/yyyy h:mm a");
            sdf.setTimeZone(TimeZone.getTimeZone("IST"));
            // Only the input formatter is pinned to IST; the output formatter uses the device's
            // default zone, so 14:05:00 prints as 2:05 PM on a device set to IST but shifts by the
            // offset difference elsewhere.
            return output.format(sdf.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null unchanged for null input; otherwise masks characters from start onward, always
     * leaving the last three characters visible.
     */
    public static String replaceForPhoneNumber(String phoneNo, int start, int end, char replaceChar) {
        if (phoneNo == null) {
            return phoneNo;
        }
        // end is only used to check that start is in range; the masked span itself stops three
        // characters before the end.
        if (start >= 0 && start < phoneNo.length() - end) {
            char[] chars = phoneNo.toCharArray();
            // For "9876543210" with start 2 and end 4, the check passes because 2 < 6, indices 2
            // to 6 are replaced, and the result is "98*****210".
            for (int i = start; i < chars.length - 3; i++) {
                chars[i] = replaceChar;
            }

            phoneNo = String.valueOf(chars);
        }
        return phoneNo;
    }

    public static String skipDRLabel(String fileName) {
        // check in starting point if any space is comming before dr.
        if (fileName.length() != 0) {
            for (int i = 0; i < fileName.length(); i++) {
                Character c = fileName.charAt(i);
                if (c == ' ') {
                    // The regex strips every leading whitespace character in one step, so after it
                    // the next character checked is no longer a space and the loop breaks.
                    fileName = fileName.replaceFirst("^\\s+", "");
                    skipDRLabel(fileName);
                } else {
                    break;
                }
            }
        }


        // Names shorter than two characters cannot hold a "dr" label and are returned unchanged.
        if (fileName.length() >= 2) {
            for (int i = 0; i < fileName.length(); i++) {
                String names = "";
                names = fileName.substring(0, 2);
                String dr = "";
                // The three-character "dr." prefix is only looked for in names longer than four
                // characters; shorter ones can still match the bare "dr" case below.
                if (fileName.length() > 4) {
                    dr = fileName.substring(0, 3);
                }
                // A match lowercases the whole name before cutting the label, so "  Dr. Ravi
                // Kumar" becomes "Dr. Ravi Kumar" and then "ravi kumar".
                if (dr.toLowerCase().equals("dr.")) {
                    fileName = fileName.toLowerCase();
                    fileName = fileName.substring(3).trim();
                    break;
                } else if (names.toLowerCase().equals("dr") && (fileName.length() == 2 || fileName.charAt(2) == ' ')) {
                    fileName = fileName.toLowerCase();
                    fileName = fileName.substring(2).trim();
                    break;

                } else {
                    continue;
                }
            }
        }
        return fileName;
    }

    /**
     * Returns null unchanged; otherwise replaces every character from start up to, but not
     * including, the first '@'.
     */
    public static String replaceForEmail(String email, int start, char replaceChar) {
        if (email == null) {
            return email;
        }
        // start must point before the last character; for "abcd@host" with start 1 the result is
        // "a***@host", and a start at or past the '@' leaves the address unchanged.
        if (start >= 0 && start < email.length() - 1) {
            char[] chars = email.toCharArray();
            for (int i = start; i < chars.length; i++) {
                if (chars[i] == '@') {
                    break;
                }
                chars[i] = replaceChar;
            }

            email = String.valueOf(chars);
        }
        return email;
    }

    /**
     * Reports whether the list holds an entry exactly equal to fileName; the comparison is
     * case-sensitive and stops at the first hit.
     */
    public static boolean checkForSameNameFile(String fileName, ArrayList<String> list) {
        boolean isSameName = false;
        for (int i = 0; i < list.size(); i++) {
            if (fileName.equals(list.get(i))) {
                isSameName = true;
                break;
            }
        }
        return isSameName;
    }

    public static String getMimeType(String fileName) {
        String type = null;
        // The extension is whatever follows the last dot; a name with no dot is looked up in full,
        // so "report.pdf" uses "pdf" and "readme" uses "readme".
        String[] parts = fileName.split("\\.");
        String extension = parts[parts.length - 1];
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // MimeTypeMap returns null for extensions it does not know, and that null is what the
            // caller receives.
            type = mime.getMimeTypeFromExtension(extension);

        }
        return type;
    }

    /**
     * Same "yyyy-MM-dd HH:mm" pattern as setTimeZoneInUTC, but the text is read as IST wall-clock
     * time; null on failure.
     */
    public static Date setTimeZoneForCalender(String date) {
        SimpleDateFormat sdf = null;
        try {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            sdf.setTimeZone(TimeZone.getTimeZone("IST"));
            return sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The result is a different instant whose default-zone wall clock shows the UTC time of the
     * input; seconds and milliseconds are dropped by the pattern.
     */
    public static Date convertTimeZoneInUTC(Date date) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Formatting in UTC gives the input's UTC wall-clock text; on a device at +5:30, an
        // instant shown as 10:00 locally yields "04:30".
        String utc = sdf.format(date);
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // sdf2 has no zone set, so "04:30" is read back in the device's default zone, producing an
        // instant five and a half hours earlier than the input.
        Date utcinstance = sdf2.parse(utc);
        return utcinstance;
    }

    /**
     * Builds the distinct, non-empty country names of every available locale, named in the
     * device's current language.
     */
    public static ArrayList<String> getCountryList() {
        Locale[] locale = Locale.getAvailableLocales();
        ArrayList<String> datalist = new ArrayList<String>();
        String country;
        for (Locale loc : locale) {
            country = loc.getDisplayCountry();
            // contains() scans the whole list on each add, which keeps each name once even though
            // many locales share one country.
            if (country.length() > 0 && !datalist.contains(country)) {
                datalist.add(country);
            }
        }
        Collections.sort(datalist, String.CASE_INSENSITIVE_ORDER);
        // remove() does nothing when "India" is absent, for example when countries are named in
        // another language, yet add() still puts it first, so that list then holds both the
        // localized name and "India".
        datalist.remove("India");
        datalist.add(0, "India");

        return datalist;
    }

    /**
     * Only the text before the first space is parsed as dd/MM/yyyy, so any time part is ignored;
     * the result reads "dd MMM, yyyy" and is "" on a parse failure.
     */
    public static String getDateInSimpleFormat(String upldatedDate) {
        SimpleDateFormat simpledateformat = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        String[] result = upldatedDate.split(" ");
        try {
            date = (Date) simpledateformat.parse(result[0]);

        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        SimpleDateFormat sdf = new SimpleDateFormat("MMM");
        // The month abbreviation comes from the device's default locale, so its spelling follows
        // the device language.
        String month = sdf.format(cal.getTime());
        sdf = new SimpleDateFormat("dd");
        String day = sdf.format(cal.getTime());
        sdf = new SimpleDateFormat("yyyy");
        String year = sdf.format(cal.getTime());
        String finalDate = day + " " + month + ", " + year;
        return finalDate;
    }

    /**
     * Formats a dd/MM/yyyy date as "MMM dd, yyyy".
     */
    public static String getDateInSimpleFormatForUserUpdate(String upldatedDate) {
        SimpleDateFormat simpledateformat = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        // As in getDateInSimpleFormat, only the first space-separated token is parsed, so a
        // trailing time part is dropped.
        String[] result = upldatedDate.split(" ");
        try {
            date = (Date) simpledateformat.parse(result[0]);

        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        SimpleDateFormat sdf = new SimpleDateFormat("MMM");
        String month = sdf.format(cal.getTime());
        sdf = new SimpleDateFormat("dd");
        String day = sdf.format(cal.getTime());
        sdf = new SimpleDateFormat("yyyy");
        String year = sdf.format(cal.getTime());
        String finalDate = month + " " + day + ", " + year;
        return finalDate;
    }

    /**
     * Same output as getDateInSimpleFormatForUserUpdate, but the first token must follow the
     * yyyy-MM-dd pattern.
     */
    public static String getDateInSimpleFormatNew(String upldatedDate) {
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        String[] result = upldatedDate.split(" ");
        try {
            date = (Date) simpledateformat.parse(result[0]);

        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        SimpleDateFormat sdf = new SimpleDateFormat("MMM");
        String month = sdf.format(cal.getTime());
        sdf = new SimpleDateFormat("dd");
        String day = sdf.format(cal.getTime());
        sdf = new SimpleDateFormat("yyyy");
        String year = sdf.format(cal.getTime());
        String finalDate = month + " " + day + ", " + year;
        return finalDate;
    }

    /**
     * Null or empty input returns "" without parsing; otherwise the whole string is parsed as
     * dd/MM/yyyy, with no split on spaces, and printed as "MMM dd, yyyy".
     */
    public static String getDateInFormatUsingDateOnly(String upldatedDate) {
        if (upldatedDate == null || upldatedDate.equals("")) {
            return "";
        } else {
            SimpleDateFormat simpledateformat = new SimpleDateFormat("dd/MM/yyyy");
            Date date = null;
            try {
                date = (Date) simpledateformat.parse(upldatedDate);

            } catch (ParseException e) {
                e.printStackTrace();
                return "";
            }
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            SimpleDateFormat sdf = new SimpleDateFormat("MMM");
            String month = sdf.format(cal.getTime());
            sdf = new SimpleDateFormat("dd");
            String day = sdf.format(cal.getTime());
            sdf = new SimpleDateFormat("yyyy");
            String year = sdf.format(cal.getTime());
            String finalDate = month + " " + day + ", " + year;
            return finalDate;
        }
    }

    /**
     * Same as getDateInFormatUsingDateOnly, but the input must follow the yyyy-MM-dd pattern.
     */
    public static String getDateInFormatUsingDateWithAppFormat(String upldatedDate) {
        if (upldatedDate == null || upldatedDate.equals("")) {
            return "";
        } else {
            SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = (Date) simpledateformat.parse(upldatedDate);

            } catch (ParseException e) {
                e.printStackTrace();
                return "";
            }
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            SimpleDateFormat sdf = new SimpleDateFormat("MMM");
            String month = sdf.format(cal.getTime());
            sdf = new SimpleDateFormat("dd");
            String day = sdf.format(cal.getTime());
            sdf = new SimpleDateFormat("yyyy");
            String year = sdf.format(cal.getTime());
            String finalDate = month + " " + day + ", " + year;
            return finalDate;
        }
    }

    /**
     * Stored as JSON array text and parsed again into a new list on each getNationalityList call.
     */
    private static final String nationality = "[\n" +
            "   \"Afghan\",\n" +
            "   \"Albanian\",\n" +
            "   \"Algerian\",\n" +
            "   \"American\",\n" +
            "   \"Andorran\",\n" +
            "   \"Angolan\",\n" +
            "   \"Antiguans\",\n" +
            "   \"Argentinean\",\n" +
            "   \"Armenian\",\n" +
            "   \"Australian\",\n" +
            "   \"Austrian\",\n" +
            "   \"Azerbaijani\",\n" +
            "   \"Bahamian\",\n" +
            "   \"Bahraini\",\n" +
            "   \"Bangladeshi\",\n" +
            "   \"Barbadian\",\n" +
            "   \"Barbudans\",\n" +
            "   \"Batswana\",\n" +
            "   \"Belarusian\",\n" +
            "   \"Belgian\",\n" +
            "   \"Belizean\",\n" +
            "   \"Beninese\",\n" +
            "   \"Bhutanese\",\n" +
            "   \"Bolivian\",\n" +
            "   \"Bosnian\",\n" +
            "   \"Brazilian\",\n" +
            "   \"British\",\n" +
            "   \"Bruneian\",\n" +
            "   \"Bulgarian\",\n" +
            "   \"Burkinabe\",\n" +
            "   \"Burmese\",\n" +
            "   \"Burundian\",\n" +
            "   \"Cambodian\",\n" +
            "   \"Cameroonian\",\n" +
            "   \"Canadian\",\n" +
            "   \"Cape Verdean\",\n" +
            "   \"Central African\",\n" +
            "   \"Chadian\",\n" +
            "   \"Chilean\",\n" +
            "   \"Chinese\",\n" +
            "   \"Colombian\",\n" +
            "   \"Comoran\",\n" +
            "   \"Congolese\",\n" +
            "   \"Costa Rican\",\n" +
            "   \"Croatian\",\n" +
            "   \"Cuban\",\n" +
            "   \"Cypriot\",\n" +
            "   \"Czech\",\n" +
            "   \"Danish\",\n" +
            "   \"Djibouti\",\n" +
            "   \"Dominican\",\n" +
            "   \"Dutch\",\n" +
            "   \"East Timorese\",\n" +
            "   \"Ecuadorean\",\n" +
            "   \"Egyptian\",\n" +
            "   \"Emirian\",\n" +
            "   \"Equatorial Guinean\",\n" +
            "   \"Eritrean\",\n" +
            "   \"Estonian\",\n" +
            "   \"Ethiopian\",\n" +
            "   \"Fijian\",\n" +
            "   \"Filipino\",\n" +
            "   \"Finnish\",\n" +
            "   \"French\",\n" +
            "   \"Gabonese\",\n" +
            "   \"Gambian\",\n" +
            "   \"Georgian\",\n" +
            "   \"German\",\n" +
            "   \"Ghanaian\",\n" +
            "   \"Greek\",\n" +
            "   \"Grenadian\",\n" +
            "   \"Guatemalan\",\n" +
            "   \"Guinea-Bissauan\",\n" +
            "   \"Guinean\",\n" +
            "   \"Guyanese\",\n" +
            "   \"Haitian\",\n" +
            "   \"Herzegovinian\",\n" +
            "   \"Honduran\",\n" +
            "   \"Hungarian\",\n" +
            "   \"I-Kiribati\",\n" +
            "   \"Icelander\",\n" +
            "   \"Indian\",\n" +
            "   \"Indonesian\",\n" +
            "   \"Iranian\",\n" +
            "   \"Iraqi\",\n" +
            "   \"Irish\",\n" +
            "   \"Israeli\",\n" +
            "   \"Italian\",\n" +
            "   \"Ivorian\",\n" +
            "   \"Jamaican\",\n" +
            "   \"Japanese\",\n" +
            "   \"Jordanian\",\n" +
            "   \"Kazakhstani\",\n" +
            "   \"Kenyan\",\n" +
            "   \"Kittian and Nevisian\",\n" +
            "   \"Kuwaiti\",\n" +
            "   \"Kyrgyz\",\n" +
            "   \"Laotian\",\n" +
            "   \"Latvian\",\n" +
            "   \"Lebanese\",\n" +
            "   \"Liberian\",\n" +
            "   \"Libyan\",\n" +
            "   \"Liechtensteiner\",\n" +
            "   \"Lithuanian\",\n" +
            "   \"Luxembourger\",\n" +
            "   \"Macedonian\",\n" +
            "   \"Malagasy\",\n" +
            "   \"Malawian\",\n" +
            "   \"Malaysian\",\n" +
            "   \"Maldivan\",\n" +
            "   \"Malian\",\n" +
            "   \"Maltese\",\n" +
            "   \"Marshallese\",\n" +
            "   \"Mauritanian\",\n" +
            "   \"Mauritian\",\n" +
            "   \"Mexican\",\n" +
            "   \"Micronesian\",\n" +
            "   \"Moldovan\",\n" +
            "   \"Monacan\",\n" +
            "   \"Mongolian\",\n" +
            "   \"Moroccan\",\n" +
            "   \"Mosotho\",\n" +
            "   \"Motswana\",\n" +
            "   \"Mozambican\",\n" +
            "   \"Namibian\",\n" +
            "   \"Nauruan\",\n" +
            "   \"Nepalese\",\n" +
            "   \"New Zealander\",\n" +
            "   \"Nicaraguan\",\n" +
            "   \"Nigerian\",\n" +
            "   \"Nigerien\",\n" +
            "   \"North Korean\",\n" +
            "   \"Northern Irish\",\n" +
            "   \"Norwegian\",\n" +
            "   \"Omani\",\n" +
            "   \"Pakistani\",\n" +
            "   \"Palauan\",\n" +
            "   \"Panamanian\",\n" +
            "   \"Papua New Guinean\",\n" +
            "   \"Paraguayan\",\n" +
            "   \"Peruvian\",\n" +
            "   \"Polish\",\n" +
            "   \"Portuguese\",\n" +
            "   \"Qatari\",\n" +
            "   \"Romanian\",\n" +
            "   \"Russian\",\n" +
            "   \"Rwandan\",\n" +
            "   \"Saint Lucian\",\n" +
            "   \"Salvadoran\",\n" +
            "   \"Samoan\",\n" +
            "   \"San Marinese\",\n" +
            "   \"Sao Tomean\",\n" +
            "   \"Saudi\",\n" +
            "   \"Scottish\",\n" +
            "   \"Senegalese\",\n" +
            "   \"Serbian\",\n" +
            "   \"Seychellois\",\n" +
            "   \"Sierra Leonean\",\n" +
            "   \"Singaporean\",\n" +
            "   \"Slovakian\",\n" +
            "   \"Slovenian\",\n" +
            "   \"Solomon Islander\",\n" +
            "   \"Somali\",\n" +
            "   \"South African\",\n" +
            "   \"South Korean\",\n" +
            "   \"Spanish\",\n" +
            "   \"Sri Lankan\",\n" +
            "   \"Sudanese\",\n" +
            "   \"Surinamer\",\n" +
            "   \"Swazi\",\n" +
            "   \"Swedish\",\n" +
            "   \"Swiss\",\n" +
            "   \"Syrian\",\n" +
            "   \"Taiwanese\",\n" +
            "   \"Tajik\",\n" +
            "   \"Tanzanian\",\n" +
            "   \"Thai\",\n" +
            "   \"Togolese\",\n" +
            "   \"Tongan\",\n" +
            "   \"Trinidadian or Tobagonian\",\n" +
            "   \"Tunisian\",\n" +
            "   \"Turkish\",\n" +
            "   \"Tuvaluan\",\n" +
            "   \"Ugandan\",\n" +
            "   \"Ukrainian\",\n" +
            "   \"Uruguayan\",\n" +
            "   \"Uzbekistani\",\n" +
            "   \"Venezuelan\",\n" +
            "   \"Vietnamese\",\n" +
            "   \"Welsh\",\n" +
            "   \"Yemenite\",\n" +
            "   \"Zambian\",\n" +
            "   \"Zimbabwean\"\n" +
            "]";

    public static ArrayList<String> getNationalityList() {
        ArrayList<String> datalist = new ArrayList<String>();
        try {
            // A JSONException leaves the list holding whatever was read before the failure, and
            // the sorting below still runs.
            JSONArray jsonArray = new JSONArray(nationality);

            for (int i = 0; i < jsonArray.length(); i++) {
                String nationality = jsonArray.getString(i);
                datalist.add(nationality);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Collections.sort(datalist, String.CASE_INSENSITIVE_ORDER);
        // "Indian" is taken out of its sorted place and put first, so callers can rely on index 0
        // being that entry.
        datalist.remove("Indian");
        datalist.add(0, "Indian");

        return datalist;
    }

    /**
     * Copies the URI's content into the app's private files directory and returns the new file, or
     * null when any step throws.
     */
    public static File downloadFileFromUri(final Uri uri, Context context) {
        File newfile = null;
        try {
            // A null MIME type makes the split throw, and a type without a '/' makes parts[1]
            // throw; both are caught below and give null.
            final String type = getMimeType(uri);
            final String parts[] = type.split("/");
            // The extension is the MIME subtype, so "image/jpeg" yields a ".jpeg" file.
            final String extension = parts[1];
            // nextInt(98999) gives 0 to 98998, so names run from MyFile1000 to MyFile99998; a
            // repeated number overwrites the earlier copy.
            int rand = new Random().nextInt(98999) + 1000;
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            // copyInputStreamToFile closes the input stream, so this method does not close it
            // itself.
            newfile = copyInputStreamToFile(inputStream,
                    new File(context.getFilesDir(), "MyFile" + String.valueOf(rand) + "." + extension));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return newfile;
    }

    /**
     * Asks the provider which stream types match the filter and opens the content as the first of
     * them.
     */
    private static InputStream getInputStreamForVirtualFile(Activity activity, Uri uri, String mimeTypeFilter)
            throws IOException {

        ContentResolver resolver = activity.getContentResolver();

        String[] openableMimeTypes = resolver.getStreamTypes(uri, mimeTypeFilter);

        // A provider that offers no matching type cannot convert the content, which is reported as
        // FileNotFoundException.
        if (openableMimeTypes == null ||
                openableMimeTypes.length < 1) {
            throw new FileNotFoundException();
        }

        return resolver
                .openTypedAssetFileDescriptor(uri, openableMimeTypes[0], null)
                .createInputStream();
    }

    /**
     * The URI must have a scheme, since getScheme() is dereferenced directly.
     */
    public static String getMimeType(Uri selectedUri) {
        String mimeType;
        if (selectedUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = MedantaApp.getAppContext().getContentResolver();
            mimeType = cr.getType(selectedUri);
        } else {
            // Other schemes are typed by the extension at the end of the URI text; when there is
            // none, the lookup yields null.
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(selectedUri
                    .toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileExtension.toLowerCase());
        }
        return mimeType;
    }


    /**
     * Takes ownership of in and closes it; the file is returned even when copying fails, so it may
     * be partial or empty.
     */
    public static File copyInputStreamToFile(InputStream in, File file) {
        OutputStream out = null;

        try {
            out = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len;
            // read() returns -1 at end of stream, which ends the loop; each chunk writes only the
            // len bytes actually read.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Ensure that the streams are closed even if there's an exception.
            try {
                if (out != null) {
                    out.close();
                }

                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }


    public static File copyFile(final File src, final File dst) throws IOException {
        // dst must have a parent directory; missing parent directories are created first.
        if (!dst.getParentFile().exists()) {
            dst.getParentFile().mkdirs();
        }

        if (!dst.exists()) {
            dst.createNewFile();
        }

        FileChannel inChannel = null, outChannel = null;
        try {
            inChannel = new FileInputStream(src).getChannel();
            // Opening a FileOutputStream truncates any existing dst, so the copy replaces its
            // previous content.
            outChannel = new FileOutputStream(dst).getChannel();
            // The whole source length is requested in a single transfer starting at position 0 of
            // dst.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            // Both channels are closed even if the transfer throws, and the exception still
            // reaches the caller.
            if (inChannel != null)
                inChannel.close();

            if (outChannel != null)
                outChannel.close();
        }

        return dst;
    }
}
