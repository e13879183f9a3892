/*
 * Shows the user's medical reports in a WebView and saves report files into the app's private
 * files directory. On creation it logs in again with the stored credentials and then requests a
 * report token. It builds the report URL from that token, for either the user or a dependent named
 * in the arguments, and loads it. While the page loads, a polling runnable hides the loading text
 * once enough content has rendered. The public download methods fetch bytes, ask for write
 * permission and hand the bytes to SaveFileTask. That task combines the shared fields mType and
 * mFileName with a timestamp to name the file. The body-based downloads send mMphrxToken, which is
 * only set once the token request has succeeded.
 */
package app.ui.medanta_user.medanta_user_dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import app.analytics.FireBaseAnalyticsHandler;
import app.api.APIHandler;
import app.api.ApiConstants;
import app.helpers.RuntimePermissionCallback;
import app.listeners.APIListener;
import app.model.Login;
import app.model.MPHRXToken;
import app.prefs.Prefs;
import app.utils.AndroidRuntimePermissionsHandler;
import app.utils.SnackBarHandler;

import com.mds.medanta.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.ResponseBody;

public class MyReportsFragment extends Fragment {

    private WebView mWebview;
    private Activity mActivity;
    private String  mRelation;
    private String  mMphrxPatientId;
    private boolean mIsProfileSwitched = false;
    /**
     * Created with the fragment, so it posts to the looper of the thread that built the fragment;
     * the polling runnable runs there and touches views.
     */
    private Handler mHandler = new Handler();
    /**
     * Kept in a field so onDestroy can remove the pending poll.
     */
    private Runnable mRunnable;
    private TextView mDefaultLoadingText;
    private Dialog mProgressDialog;
    /**
     * Stays null until retrieveTokenAPI gets a 200, so a body-based download started earlier sends
     * null as the token.
     */
    private String mMphrxToken;
    /**
     * Shared by the download callbacks so the permission callback, which may run later, can pass
     * the same bytes to SaveFileTask.
     */
    private byte[] bytes;
    private File mMedantaFolder = null;
    /**
     * Holds the subtype of the sniffed content type, for example "pdf" from "application/pdf"; it
     * keeps its previous value when sniffing finds nothing.
     */
    private String mTypeOfFile = "";
    private String mFileName;
    private File mSavedFile = null;
    public static final String LAB = "_Lab_";
    public static final String RADIO = "_Radio_";
    public static final String OPD = "_Opd_";
    public static final String ENCOUNTER_FILE = ".pdf";
    public static final String ENCOUNTER = "_All_Encounter";
    private String mType;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cached because every API call, Prefs lookup and snackbar in this class goes through it;
        // onAttach runs before onCreateView, so it is set by then.
        this.mActivity = activity;
    }

    /**
     * The bundle must not be null, because onCreateView dereferences getArguments() directly.
     */
    public static Fragment getInstance(Bundle bundle) {
        Fragment myReportsFragment = new MyReportsFragment();
        myReportsFragment.setArguments(bundle);
        return myReportsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.my_reports, null);

        FireBaseAnalyticsHandler.logCustomEvent("my_reports_clicked",
                "my_reports_clicked");

        mWebview = (WebView) view.findViewById(R.id.my_reports_view);


        mDefaultLoadingText = (TextView)view.findViewById(R.id.default_loading_text);

        // JavaScript is required both by the report page and by the interface below, which exposes
        // this fragment to page scripts under the name "Android".
        mWebview.getSettings().setJavaScriptEnabled(true);

        mWebview.addJavascriptInterface(new WebAppInterface(this), "Android");

        mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Clearing the cache and history makes each visit start with a fresh page and an empty
        // WebView back stack.
        mWebview.clearCache(true);
        mWebview.clearHistory();

        // A missing key reads as false, which loads the signed-in patient's own reports and leaves
        // mRelation and mMphrxPatientId null.
        mIsProfileSwitched = getArguments().getBoolean("is_profile_switched");
        if (mIsProfileSwitched) {
            mRelation = getArguments().getString("relation");
            mMphrxPatientId = getArguments().getString("mphrx_patient_id");
        }

        ImageView backArrow = (ImageView) view.findViewById(R.id.back_from_my_reports_to_dashboard);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        mWebview.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back first walks the page's own history; returning false once the history is
                // exhausted lets the back event reach the rest of the screen.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebview.canGoBack()) {
                    mWebview.goBack();
                    return true;
                }
                return false;
            }
        });

        // The saved credentials are replayed through a fresh login, so the report token below is
        // requested under a new session token.
        String user_id = Prefs.getUserNameID(mActivity);

        String user_pass = Prefs.getUserPassword(mActivity);

        callLoginAPI(user_id, user_pass);

        return view;
    }

    /**
     * On a 200 it stores the new session token in Prefs and only then starts the report-token
     * request, so reports are never requested without a successful login. Any other status shows a
     * server error, and the screen stays without content.
     */
    private void callLoginAPI(String user_id, String user_pass) {

        APIHandler apiHandler = new APIHandler<>();

        apiHandler.callLoginApi(mActivity, user_id, user_pass,
                new APIListener<Login>() {
                    @Override
                    public void onSuccess(Login login, int statusCode) {

                        if (statusCode == 200) {

                            Prefs.setToken(mActivity, login.getToken());

                            retrieveTokenAPI();
                            // Polling starts together with the token request; the loading text is
                            // shown afterwards and stays visible until the content height passes
                            // 200.
                            checkForWebviewContentLoaded();

                            mDefaultLoadingText.setVisibility(View.VISIBLE);

                        } else {

                            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.server_error), mActivity.getString(R.string.ok));
                        }
                    }

                    @Override
                    public void onFailed(Throwable t) {

                        // A failure with an IOException is reported as a lost connection; every
                        // other failure is reported as a server error.
                        if (t instanceof IOException) {

                            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                        } else {

                            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.server_error), mActivity.getString(R.string.ok));
                        }

                    }
                });
    }

    /**
     * This type-tagged variant stores type in mType, which SaveFileTask places between the
     * timestamp and the file name. For example, type "_Lab_" with filename "report.pdf" saves a
     * file named with the timestamp followed by "_Lab_report.pdf". Only a 200 response is
     * processed.
     */
    public void downloadFileWithBodyExist(String type, final String filename, String fileExistUrl, String bodyIdentifier) {
        System.out.print(fileExistUrl);
        mFileName = filename;
        mType = type;
        APIHandler apiHandler = new APIHandler<>();
        apiHandler.downloadMenervaFileWithBodyExist(mActivity, mMphrxToken, fileExistUrl, bodyIdentifier, new APIListener<ResponseBody>() {

            @Override
            public void onSuccess(ResponseBody responseBody, int serverResponseCode) {


                if (serverResponseCode == 200) {

                    try {

                        // Reads the whole body into memory and keeps it in the field so the
                        // permission callback can use it.
                        bytes = responseBody.bytes();

                        InputStream inputStream = new ByteArrayInputStream(bytes);

                        // The byte array stream supports mark and reset, which
                        // guessContentTypeFromStream needs in order to peek at the leading bytes;
                        // without that support it returns null.
                        String guessContentType = URLConnection.guessContentTypeFromStream(inputStream);

                        if (guessContentType != null && !guessContentType.equals("")) {

                            // The part after the slash is taken as the file type, for example
                            // "png" from "image/png".
                            String[] arr = guessContentType.split("/");
                            mTypeOfFile = arr[1];
                        }

                        // Permission is checked only after the download has finished. When it is
                        // granted, the bytes are written on a background thread; when it is
                        // denied, a snackbar points to the settings.
                        AndroidRuntimePermissionsHandler.isWriteExternalPermissionEnabled(mActivity, new RuntimePermissionCallback() {
                            @Override
                            public void permissionGranted() {
                                new MyReportsFragment.SaveFileTask().execute(bytes);
                            }

                            @Override
                            public void denied() {
                                SnackBarHandler.getSnackBar().raiseSnackBarForRuntimePermissions(mActivity, mActivity.getResources().getString(R.string.write_storage_permission_desc), mActivity.getString(R.string.settings));
                            }
                        });

                    } catch (IOException ex) {
                        // A failure to read the body falls back to asking the user to download
                        // again.
                        ex.printStackTrace();
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_try_to_download_again), mActivity.getString(R.string.ok));
                    }

                }
            }

            @Override
            public void onFailed(Throwable t) {
                SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_try_to_download_again), mActivity.getString(R.string.ok));
            }
        });
    }

    /**
     * Installed just before the report URL is loaded. It leaves every request to the default
     * handling and shows a dialog when the certificate check fails.
     */
    private class SSLTolerentWebViewClient extends WebViewClient {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            boolean urlco = url.contains("documentReference/downloadUploadedDocument");
            // Returning the super result leaves the WebView to fetch the resource itself.
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
                                                          WebResourceRequest request) {

            String path = request.getUrl().getEncodedPath();
            boolean urlco = path.contains("documentReference/downloadUploadedDocument");
            return super.shouldInterceptRequest(view, request);

        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {

            final AlertDialog dialog1 = new AlertDialog.Builder(mActivity).create();
            String message = "Permission Required";

            // Each listed error code gets its own message; any other code keeps "Permission
            // Required" as the lead text.
            switch (error.getPrimaryError()) {
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
            }

            message += " The page cannot be loaded securely.";


            dialog1.setTitle("Permission Required");
            dialog1.setMessage(message);
            dialog1.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Both buttons cancel the load, so the page is not shown over a connection
                    // whose certificate failed, whichever button is chosen.
                    handler.cancel();
                }
            });
            dialog1.setButton(DialogInterface.BUTTON_NEGATIVE, "Deny", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            dialog1.show();
        }
    }

    private void checkForWebviewContentLoaded() {

        // Polls until the web page has rendered enough content to hide the loading text
        mRunnable = new Runnable() {
            public void run() {

                // The threshold is 200, so a page whose content height stays at 200 or below keeps
                // the loading text visible; polling continues every 100 ms until onDestroy removes
                // it.
                if (mWebview.getContentHeight() > 200) {

                    Log.d("scrolling", "true");

                    mDefaultLoadingText.setVisibility(View.GONE);

                    mHandler.removeCallbacks(this);

                } else
                    mHandler.postDelayed(this, 100);
            }
        };

        mHandler.postDelayed(mRunnable, 100);

    }

    /**
     * On a 200 it saves the report token and builds the URL. For a switched profile the URL
     * appends "/%3fsubject=" plus the patient id and "&dependentPatientRelation=" plus the
     * relation, with the question mark percent-encoded as %3f. Otherwise it simply appends the
     * token to the patient base URL.
     */
    private void retrieveTokenAPI() {

        APIHandler apiHandler = new APIHandler<>();

        apiHandler.callGetRetrieveTokenAPI(mActivity, new APIListener<MPHRXToken>() {
            @Override
            public void onSuccess(MPHRXToken mphrxToken, int statusCode) {

                if (statusCode == 200) {

                    String newUrl;

                    if (mIsProfileSwitched) {
                        mMphrxToken = mphrxToken.getMphrxToken();
                        newUrl = ApiConstants.BASE_URL_REPORTS_SWITCH + mphrxToken.getMphrxToken() + "/%3fsubject=" + mMphrxPatientId + "&dependentPatientRelation=" + mRelation;
                    } else {
                        mMphrxToken = mphrxToken.getMphrxToken();
                        newUrl = ApiConstants.BASE_URL_REPORTS_PATIENT + mphrxToken.getMphrxToken();
                    }

                    // The client is installed before loadUrl so that its certificate-error
                    // handling covers this first load.
                    mWebview.setWebViewClient(new SSLTolerentWebViewClient());

                    mWebview.loadUrl(newUrl);

                } else {

                    // The loading text is replaced with the error text, and it stays visible
                    // because the page never gets enough content to end the poll.
                    mDefaultLoadingText.setText(R.string.unable_to_load_my_reports);
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.unable_to_load_my_reports), mActivity.getString(R.string.ok));
                }

            }

            @Override
            public void onFailed(Throwable t) {
                mDefaultLoadingText.setText(R.string.unable_to_load_my_reports);
                SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.unable_to_load_my_reports), mActivity.getString(R.string.ok));
            }
        });


    }

    public void showProgressDialog(Context context) {

        mProgressDialog = new Dialog(context, R.style.DialogTheme);
        mProgressDialog.setContentView(R.layout.progress_dialog);
        // The dialog cannot be cancelled by the user; only dismissDialog closes it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public void dismissDialog() {
        // Does nothing when no dialog has been created or it is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {

        if (mWebview != null) {
            mWebview.destroy();
        }
        super.onDestroy();
        // Removing the runnable stops a pending poll from reading the destroyed WebView.
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * Downloads by URL without the report token and clears mType, so the saved name is just the
     * timestamp followed by filename. Failures of the request or of reading the body show no
     * message.
     */
    public void downloadFile(String fileUrl, final String filename) {
        mFileName = filename;
        mType = "";

        APIHandler apiHandler = new APIHandler<>();

        apiHandler.downloadMenervaFile(mActivity, fileUrl, filename, new APIListener<ResponseBody>() {

            @Override
            public void onSuccess(ResponseBody responseBody, int serverResponseCode) {


                if (serverResponseCode == 200) {

                    try {

                        bytes = responseBody.bytes();

                        InputStream inputStream = new ByteArrayInputStream(bytes);

                        String guessContentType = URLConnection.guessContentTypeFromStream(inputStream);

                        if (guessContentType != null && !guessContentType.equals("")) {

                            String[] arr = guessContentType.split("/");
                            mTypeOfFile = arr[1];
                        }

                        AndroidRuntimePermissionsHandler.isWriteExternalPermissionEnabled(mActivity, new RuntimePermissionCallback() {
                            @Override
                            public void permissionGranted() {
                                new MyReportsFragment.SaveFileTask().execute(bytes);
                            }

                            @Override
                            public void denied() {
                                SnackBarHandler.getSnackBar().raiseSnackBarForRuntimePermissions(mActivity, mActivity.getResources().getString(R.string.write_storage_permission_desc), mActivity.getString(R.string.settings));
                            }
                        });

                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }

                }

            }

            @Override
            public void onFailed(Throwable t) {

            }
        });

    }

    /**
     * Same as the type-tagged variant, but the bytes live in a local final array captured by the
     * permission callback, and mType is cleared.
     */
    public void downloadFileWithBodyExist(String fileUrl, final String filename, String bodyIdentifier) {
        mFileName = filename;
        mType = "";

        APIHandler apiHandler = new APIHandler<>();

        apiHandler.downloadMenervaFileWithBodyExist(mActivity, mMphrxToken, fileUrl, bodyIdentifier, new APIListener<ResponseBody>() {

            @Override
            public void onSuccess(ResponseBody responseBody, int serverResponseCode) {


                if (serverResponseCode == 200) {

                    try {

                        final byte[] bytes = responseBody.bytes();

                        InputStream inputStream = new ByteArrayInputStream(bytes);

                        String guessContentType = URLConnection.guessContentTypeFromStream(inputStream);

                        if (guessContentType != null && !guessContentType.equals("")) {

                            String[] arr = guessContentType.split("/");
                            mTypeOfFile = arr[1];

                        }

                        AndroidRuntimePermissionsHandler.isWriteExternalPermissionEnabled(mActivity, new RuntimePermissionCallback() {
                            @Override
                            public void permissionGranted() {
                                new MyReportsFragment.SaveFileTask().execute(bytes);
                            }

                            @Override
                            public void denied() {
                                SnackBarHandler.getSnackBar().raiseSnackBarForRuntimePermissions(mActivity, mActivity.getResources().getString(R.string.write_storage_permission_desc), mActivity.getString(R.string.settings));
                            }
                        });

                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }

                }

            }

            @Override
            public void onFailed(Throwable t) {

            }
        });

    }

    /**
     * Runs the file write off the UI thread. It reads mType and mFileName when it runs, not when
     * it is created.
     */
    public class SaveFileTask extends AsyncTask <byte[], String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(byte[]... fileBytes) {

            // The second-resolution timestamp separates saves of the same name unless two happen
            // within the same second.
            String format = new SimpleDateFormat("dd-MM-yyyy-HH-mm-ss").format(new Date());

            String fileName= format + mType + mFileName ;

            File baseDir = mActivity.getFilesDir();

            final File file = new File(baseDir, fileName);

            try {
                String basePath = baseDir.getCanonicalPath() + File.separator;
                // Canonical paths resolve ".." segments, so a name like "../x" that leaves the
                // files directory is rejected. The trailing separator in basePath stops a sibling
                // directory whose name starts with the same text from passing the prefix test.
                if (!file.getCanonicalPath().startsWith(basePath)) {
                    throw new IOException("Invalid file name");
                }

                FileOutputStream fos = new FileOutputStream(file.getPath());
                try {
                    fos.write(fileBytes[0]);
                } finally {
                    // The finally block closes the stream even when the write throws; the
                    // IOException still reaches the catch below.
                    fos.close();
                }

                // doInBackground runs off the UI thread, so the snackbar has to be posted back to
                // it.
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        SnackBarHandler.getSnackBar().raiseSnackBarForFileView(mActivity.getString(R.string.file_downloaded_successfully), mActivity.getString(R.string.view_label), file.getPath(), mActivity,false);

                    }
                });

            } catch (IOException e) {

                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_try_to_download_again), mActivity.getString(R.string.ok));
                    }
                });


            }

            // The result is never used; the outcome reaches the user only through the snackbars
            // above.
            return null;
        }
    }
}
