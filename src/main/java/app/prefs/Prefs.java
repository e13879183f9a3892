/*
 * Stores the app's login and profile values in one private SharedPreferences file: tokens, user
 * names, user id, role, first-login and terms flags, password, birth date and gender. Each setter
 * writes one key and commits at once, and each getter reads that key with its own default. Every
 * method goes through getPrefs, which opens the file once and caches it in a static field, so
 * later calls reuse it whatever context they pass. clearPrefs wipes every key.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
    /**
     * Shared by all calls and null until the first getPrefs call.
     */
    private static SharedPreferences mSharedPreferences;
    /**
     * File name of the store; changing it points the app at a new, empty file, and previously
     * stored values are no longer read.
     */
    private static final String PREFS_KEY = "medanta_prefs";
    private static final String TOKEN = "token";
    private static final String FIREBASE_TOKEN = "firebase_token";
    private static final String USER_NAME = "username";
    private static final String USER_NAME_INFO = "user_name_info";
    private static final String USER_ID = "user_id";
    private static final String ROLE = "role";
    private static final String IS_FIRST_LOGIN = "is_first_login";
    private static final String USER_NAME_MEDANTA_ID = "user_name_and_medantaId";
    private static final String PASSWORD = "password";
    private static final String PATIENT_DOB = "is_patient_has_dob";
    private static final String GENDER = "gender";

    /**
     * Opens the file lazily on first use. Once the field is set, the context passed in later calls
     * is ignored. MODE_PRIVATE limits the file to this app.
     */
    public static SharedPreferences getPrefs(Context context) {
        if (mSharedPreferences == null) {
            mSharedPreferences = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        }
        return mSharedPreferences;
    }

    public static void setToken(Context context, String token) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(TOKEN, token);
        // commit writes to disk before returning, and its boolean result is not checked; every
        // setter below follows the same edit, put, commit pattern.
        editor.commit();
    }

    public static String getToken(Context context) {
        // Returns null when no token was ever stored or after clearPrefs.
        return getPrefs(context).getString(TOKEN, null);
    }

    public static void setUserName(Context context, String userName) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(USER_NAME, userName);
        editor.commit();
    }

    public static String getUserName(Context context) {
        return getPrefs(context).getString(USER_NAME, null);
    }

    public static void setUserNameInfo(Context context, String userNameInfo) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(USER_NAME_INFO, userNameInfo);
        editor.commit();
    }

    public static String getUserNameInfo(Context context) {
        return getPrefs(context).getString(USER_NAME_INFO, null);
    }


    public static void setFirebaseToken(Context context, String firebaseToken) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(FIREBASE_TOKEN, firebaseToken);
        editor.commit();
    }
    public static String getFirebaseToken(Context context) {
        return getPrefs(context).getString(FIREBASE_TOKEN, null);
    }


    public static void setUserId(Context context, int userId) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(USER_ID, userId);
        editor.commit();
    }

    /**
     * Returns 0 when no id is stored, so a stored id of 0 reads the same as no id.
     */
    public static int getUserId(Context context) {
        return getPrefs(context).getInt(USER_ID, 0);
    }

    public static void setRole(Context context, String role) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(ROLE, role);
        editor.commit();
    }

    /**
     * Role falls back to an empty string rather than null, so callers can compare it without a
     * null check.
     */
    public static String getRole(Context context) {
        return getPrefs(context).getString(ROLE, "");
    }

    public static void setIsUserFirstLogin(Context context, boolean isFirstLogin) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(IS_FIRST_LOGIN, isFirstLogin);
        editor.commit();
    }

    /**
     * Reads false on a fresh install or after clearPrefs.
     */
    public static boolean getIsUserFirstLogin(Context context) {
        return getPrefs(context).getBoolean(IS_FIRST_LOGIN, false);
    }

    /**
     * Declared apart from the other keys but used the same way by the setter and getter below.
     */
    private static final String IS_TERMS_ACCEPTED ="is_terms_accepted";
    public static void setIsTermsAccepted(Context context, boolean isTermsAccepted) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(IS_TERMS_ACCEPTED, isTermsAccepted);
        editor.commit();
    }

    public static boolean getIsTersmAccepted(Context context) {
        // Defaults to false, so a cleared store reads as terms not accepted.
        return getPrefs(context).getBoolean(IS_TERMS_ACCEPTED, false);
    }

    public static void setUserNameId(Context context, String userNameId) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(USER_NAME_MEDANTA_ID, userNameId);
        editor.commit();
    }

    public static String getUserNameID(Context context) {
        // Defaults to an empty string, like getRole and getUserPassword, whereas the token, user
        // names, birth date and gender default to null.
        return getPrefs(context).getString(USER_NAME_MEDANTA_ID, "");
    }

    public static void setUserPassword(Context context, String password) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(PASSWORD, password);
        editor.commit();
    }

    public static String getUserPassword(Context context) {
        return getPrefs(context).getString(PASSWORD, "");
    }


    /**
     * Stores the birth date string exactly as given; no date parsing or validation happens here.
     */
    public static void setPatientDOB(Context context, String patientDob) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(PATIENT_DOB, patientDob);
        editor.commit();
    }
    public static String getPatientDob(Context context) {
        // Returns null when nothing was stored, distinct from the empty-string defaults used
        // elsewhere in this class.
        return getPrefs(context).getString(PATIENT_DOB, null);
    }


    public static void setPatientGender(Context context, String gender) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(GENDER, gender);
        editor.commit();
    }
    public static String getPatientGender(Context context) {
        // Returns null when no gender was stored.
        return getPrefs(context).getString(GENDER, null);
    }


    /**
     * clear followed by commit removes every key in this file, including the terms flag and
     * password, so every getter returns its default afterwards. The cached SharedPreferences
     * object itself stays in place and keeps serving later calls.
     */
    public static void clearPrefs(Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.clear();
        editor.commit();
    }

}
