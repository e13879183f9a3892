package app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mds.medanta.R;

import java.io.IOException;

import app.api.APIHandler;
import app.api.ApiConstants;
import app.listeners.APIListener;
import okhttp3.ResponseBody;

/**
 * Shows the terms of use (ApiConstants.TERM_CONDITIONS_URL) in a dialog that can't be dismissed
 * by Back or an outside tap. Accept records the acceptance for the signed-in user on the server
 * (PUT rest/api/user/accept/terms) and only after a 200 closes the dialog and calls
 * successFulLAccepted; a failed call leaves the dialog open with a toast. Cancel closes it and
 * calls cancelTermsAndCondition.
 */
public class TermsAndConditionDialog {

    private TermsAndConditionsAccepted mTermsAndConditionsAccepted;
    private AlertDialog mAlertDialog;

    public void raiseAlertDialog(final Activity activity, TermsAndConditionsAccepted termsAndConditionsAccepted) {
        mTermsAndConditionsAccepted = termsAndConditionsAccepted;

        WebView webView = new WebView(activity);
        // Links inside the terms page open in the same view instead of a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(ApiConstants.TERM_CONDITIONS_URL);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Terms and Conditions");
        builder.setView(webView);
        builder.setCancelable(false);
        // The Accept listener is set after show(), so a tap does not close the dialog before the
        // server has answered.
        builder.setPositiveButton("Accept", null);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (mTermsAndConditionsAccepted != null) {
                    mTermsAndConditionsAccepted.cancelTermsAndCondition();
                }
            }
        });
        mAlertDialog = builder.create();
        mAlertDialog.show();
        mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callTermsAndConditionsAPI(activity);
            }
        });
    }

    private void callTermsAndConditionsAPI(final Activity activity) {
        new APIHandler<ResponseBody>().callTermsAndConditionsAPI(activity, new APIListener<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody object, int statusCode) {
                if (statusCode == 200) {
                    if (mAlertDialog != null) {
                        mAlertDialog.dismiss();
                    }
                    if (mTermsAndConditionsAccepted != null) {
                        mTermsAndConditionsAccepted.successFulLAccepted();
                    }
                } else if (mTermsAndConditionsAccepted != null) {
                    Toast.makeText(activity, activity.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailed(Throwable t) {
                if (mTermsAndConditionsAccepted != null) {
                    int message = t instanceof IOException ? R.string.no_internet_connection : R.string.something_went_wrong;
                    Toast.makeText(activity, activity.getString(message), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Called from the host's onDestroy: closes the dialog and drops the callback, which holds the
     * host, so a late server answer does nothing.
     */
    public void removeCallBack() {
        mTermsAndConditionsAccepted = null;
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        mAlertDialog = null;
    }

    public interface TermsAndConditionsAccepted {
        void successFulLAccepted();

        void cancelTermsAndCondition();
    }
}
