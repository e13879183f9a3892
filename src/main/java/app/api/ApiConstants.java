/*
 * Collects server base URLs and other shared request values in one place.
 */
package app.api;

/**
 * Defines a set of APIs params which are being used across the app.
 */
public class  ApiConstants {

    public static final String ZOOM_SDK_BASE_URL = "https://api.zoom.us/";

    /**
     * These fields are public static and not final, so any code can reassign them at runtime.
     * ZOOM_SDK_BASE_URL is the only fixed entry.
     */
    public static String BASEURL = "https://clinic-portal.example/";
    /**
     * Ends in a slash so that a path segment can be appended directly.
     */
    public static String BASE_URL_REPORTS_PATIENT = "https://reports-portal.example/webconnect/#/patientEncounters/";
    public static String BASE_URL_REPORTS_SWITCH = "https://reports-portal.example/webconnect/#/showAllRecords/";
    public static String CHECKSUM_GENERATE = "https://clinic-portal.example/rest/api/transaction/mobile/checksum/generate";
    public static String CHECKSUM_VALIDATE = "https://clinic-portal.example/rest/api/transaction/mobile/checksum/validate";
    public static String TERM_CONDITIONS_URL = "https://clinic-portal.example/modules/shared/html/termsAndConditions.html";

    public static String MINREVA_FILE_BASE_URL = "https://reports-portal.example/minerva";
    /**
     * Ends in "token=", so callers append the token value to complete the query.
     */
    public static String HEALTH_CHECKUP_URL = "https://clinic-portal.example/healthcheckup?token=";
    public static String ExternalKey = "AndroidPatient";

}
