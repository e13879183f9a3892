/*
 * Exposes methods to page script in a WebView, each taking a JSON string, pulling out the file
 * name and API path, and passing the request to the reports fragment's downloadFileWithBodyExist.
 * Each call also passes a type tag and the original JSON. The fragment given at construction is
 * cast once and used by every method, so it must be a MyReportsFragment.
 */
package app.ui.medanta_user.medanta_user_dashboard;

import android.app.Fragment;
import android.webkit.JavascriptInterface;

import app.api.ApiConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript bridge that forwards report download requests to the reports fragment.
 */
public class WebAppInterface {

    private MyReportsFragment mMyReportsFragment;
    private Fragment mContext;

    /**
     * Throws ClassCastException here if the fragment is not a MyReportsFragment; mContext holds
     * the same object under its base type.
     */
    WebAppInterface(Fragment c) {
        this.mContext = c;
        mMyReportsFragment = (MyReportsFragment) c;
    }

    @JavascriptInterface
    public void downloadRadiologyReport(String data) {
        String fileName = "";
        String url = "";
        // A malformed JSON string or a missing key is only logged, and the download is still
        // requested with whatever was set before the failure; for example, a missing apiUrl leaves
        // url empty, with no base URL added.
        try {
            JSONObject jsonObject = new JSONObject(data);
            fileName = jsonObject.getString("fileName");
            url = jsonObject.getString("apiUrl");
            url = ApiConstants.MINREVA_FILE_BASE_URL + url;
        } catch (JSONException e) {
            e.printStackTrace();
        }


        mMyReportsFragment.downloadFileWithBodyExist("_Radio_", fileName, url, data);
    }

    @JavascriptInterface
    public void downloadOPDDocument(String data) {
        String fileName = "";
        String url = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            fileName = jsonObject.getString("fileName");

            url = jsonObject.getString("apiUrl");
            url = ApiConstants.MINREVA_FILE_BASE_URL + url;
        } catch (JSONException e) {
            e.printStackTrace();
        }


        mMyReportsFragment.downloadFileWithBodyExist("_Opd_", fileName, url, data);
    }

    @JavascriptInterface
    public void downloadAllInEncounter(String data) {

        String url = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Unlike the other three methods, apiUrl is passed on without the file base URL, and
            // ".pdf" goes in the file-name argument.
            url = jsonObject.getString("apiUrl");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        mMyReportsFragment.downloadFileWithBodyExist("_All_Encounter", ".pdf", url, data.toString());
    }

    @JavascriptInterface
    public void downloadLabTestReport(String data) {
        String url = "";
        String fileName = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            fileName = jsonObject.getString("fileName");

            url = jsonObject.getString("apiUrl");
            url = ApiConstants.MINREVA_FILE_BASE_URL + url;
        } catch (JSONException e) {
            e.printStackTrace();
        }


        mMyReportsFragment.downloadFileWithBodyExist("_Lab_", fileName, url, data);
    }
}
