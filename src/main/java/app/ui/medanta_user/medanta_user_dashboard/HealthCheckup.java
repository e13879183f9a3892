/*
 * Shows a health checkup web page inside a fragment, loading a URL built from a fixed base plus
 * the stored login token. onCreateView configures the WebView, starts a poll that hides a loading
 * label once content appears, then installs the client and loads the page. The on-screen back
 * image pops the fragment, while the hardware back key first walks the WebView's own history. The
 * nested client shows a dialog on certificate errors, and onDestroy tears down the WebView and
 * stops the poll.
 */
package app.ui.medanta_user.medanta_user_dashboard;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Build;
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

import androidx.annotation.Nullable;

import app.api.ApiConstants;
import app.prefs.Prefs;

import com.mds.medanta.R;

public class HealthCheckup extends Fragment {
    private WebView mWebview;
    private TextView mDefaultLoadingText;
    /**
     * Created when the fragment is constructed, normally on the main thread, so the polling
     * callbacks run where view changes are allowed.
     */
    private Handler mHandler=new Handler();
    private Runnable mRunnable;
    public static Fragment newInstance(Bundle args) {
        Fragment fragment = new HealthCheckup();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_health_checkup, container, false);
        ImageView myReportsToDashboard = (ImageView) rootView.findViewById(R.id.back_from_my_reports_to_dashboard);
        myReportsToDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
        mWebview = rootView.findViewById(R.id.my_health_checkup_view);
        mDefaultLoadingText=rootView.findViewById(R.id.default_loading_text);
        mWebview.getSettings().setJavaScriptEnabled(true);
        // Exposes the interface object to the page's scripts under the name Android.
        mWebview.addJavascriptInterface(new HealthCheckUpWebAppInterface(this), "Android");
        mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Clearing the cache and history makes each opening fetch the page afresh and leaves no
        // earlier pages for the back key to return to.
        mWebview.clearCache(true);
        mWebview.clearHistory();
        mWebview.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Consumes the back key only while the WebView has history; at its first page,
                // returning false lets the event reach the host.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebview.canGoBack()) {
                    mWebview.goBack();
                    return true;
                }
                return false;
            }
        });

        mDefaultLoadingText.setVisibility(View.VISIBLE);
        // Polling starts before the load begins, so the label stays visible until the first check
        // sees content.
        checkForWebviewContentLoaded();
        gotToWebView();
        return rootView;
    }
    @SuppressLint("SetJavaScriptEnabled")
    public void gotToWebView() {

        mWebview.setWebViewClient(new SSLTolerentWebViewClient());

        // The token is appended with no separator, so the base URL must already end where the
        // token belongs.
        String token = Prefs.getToken(getActivity());
        String url = ApiConstants.HEALTH_CHECKUP_URL + token;
        mWebview.loadUrl(url);
    }



    class SSLTolerentWebViewClient extends WebViewClient{

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if(url.contains("documentReference/downloadUploadedDocument")){

            }
            return super.shouldInterceptRequest(view, url);
        }
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if(request.getUrl().getEncodedPath().contains("documentReference/downloadUploadedDocument")){
            }
            return super.shouldInterceptRequest(view, request);
        }
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

            String message = "Permission Required";
            AlertDialog alertDialog;
            alertDialog = new AlertDialog.Builder(getActivity()).create();
            // The default text is kept for any primary error other than the four listed, for
            // example an invalid date; the suffix is then appended in every case.
            switch (error.getPrimaryError()) {
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";

                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";

                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";

                    break;
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
            }
            message += " The page cannot be loaded securely.";
            alertDialog.setTitle("Permission Required");
            alertDialog.setMessage(message);
            // Both buttons call cancel, so whichever one is chosen the load stops at the
            // certificate error; neither calls proceed.
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Deny", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            alertDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        if (mWebview!=null)
            mWebview.destroy();
        super.onDestroy();
        // Removing the callback stops a poll that is still pending, for example when the page
        // never reached the height threshold.
        mHandler.removeCallbacks(mRunnable);
    }

    // Polls until the page has rendered some content, then hides the loading text.
    private void checkForWebviewContentLoaded() {
         mRunnable = new Runnable() {
            @Override
            public void run() {
                // Checks every 100 ms. A content height above 200 counts as rendered, at which
                // point the label is hidden and no further check is posted.
                if(mWebview.getContentHeight()>200){
                    Log.d("scrolling","true");
                    mDefaultLoadingText.setVisibility(View.GONE);
                    mHandler.removeCallbacks(this);
                }
                else {
                    mHandler.postDelayed(this,100);
                }
            }
        };
        mHandler.postDelayed(mRunnable, 100);
    }
}
