/*
 * Collects the code for a pending phone-number change and either approves the change or asks for a
 * new code. onCreateView reads the profile id and the number from the arguments, shows the number
 * masked, and wires the verify and resend controls to the two API calls. Each call runs through
 * APIHandler with a listener. Each onSuccess checks for status 200 itself, while onFailed reports
 * only IOExceptions. After approval the dashboard activity starts for the signed-in user and the
 * current activity finishes.
 */
package app.ui.medanta_user.family_members;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.APIHandler;
import app.listeners.APIListener;
import app.prefs.Prefs;
import app.ui.medanta_user.medanta_user_dashboard.MedantaDashboardActivity;
import app.utils.SnackBarHandler;
import app.utils.Utils;

import com.mds.medanta.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * Confirms a changed phone number with the OTP sent to it. The arguments carry the changed
 * profile's id, its email and the new number (EditProfileFragment's keys).
 */
public class ChangedPhoneOtpFragment extends Fragment {

    /**
     * Set in onAttach, which runs before onCreateView. It is used for every string lookup, both
     * API calls and the final navigation.
     */
    private Activity mActivity;
    private EditText mOtpInput;
    /**
     * The profile whose number is changing, kept as a string. It is compared with the signed-in
     * user's id to tell a family member's change apart.
     */
    private String mProfileId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.changed_phone_otp, null);
        // Arguments are required: with none set, getArguments() returns null and this line throws.
        mProfileId = getArguments().getString(EditProfileFragment.PROFILE_ID);
        mOtpInput = view.findViewById(R.id.otp_for_changed_phone);
        TextView otpSentToTextView = view.findViewById(R.id.otp_sent_to_textview);
        // Utils.replaceForPhoneNumber masks part of the number with '*', so the full number is
        // never shown.
        String phone = Utils.replaceForPhoneNumber(getArguments().getString(EditProfileFragment.PHONE_NUMBER), 3, 5, '*');
        // The text is the first label, the masked number, a space and the second label, parsed as
        // HTML so that markup in the string resources renders.
        otpSentToTextView.setText(Html.fromHtml(mActivity.getString(R.string.sent_otp_label) + phone + " " + mActivity.getString(R.string.for_verification)));

        RelativeLayout verifyButton = view.findViewById(R.id.verify_changed_phone_otp);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callApproveByOtpAPI();
            }
        });
        TextView resendOtp = view.findViewById(R.id.resend_otp);
        resendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callResendOtpAPI();
            }
        });
        return view;
    }

    /**
     * Approves the pending change of this profile's number: PUT changecontact/approveByOTP/{profile
     * id}?otp=. On 200 the dashboard is reopened, as after other contact changes.
     */
    private void callApproveByOtpAPI() {
        // Trimming means a code of only spaces counts as empty and is rejected before any request
        // is sent.
        String otp = mOtpInput.getText().toString().trim();
        if (otp.isEmpty()) {
            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_enter_OTP), mActivity.getString(R.string.ok));
            return;
        }
        // Only the otp key is sent as a parameter; the profile is named in the path by mProfileId.
        Map<String, String> params = new HashMap<>();
        params.put("otp", otp);
        new APIHandler<ResponseBody>().callChangeContactNumberByOTP(mActivity, mProfileId, params, new APIListener<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody object, int statusCode) {
                // Any other status, for example 400, is shown as an invalid code. The input is not
                // cleared, so the user can correct it and tap verify again.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.contact_detail_changed_label), mActivity.getString(R.string.ok));
                    // Posting defers the restart until the current callback has returned.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The dashboard always opens on the signed-in user's profile through
                            // selected_profile, even when the changed number belonged to a family
                            // member.
                            Intent intent = new Intent(mActivity, MedantaDashboardActivity.class);
                            intent.putExtra("selected_profile", Prefs.getUserId(mActivity));
                            startActivity(intent);
                            // Finishing the host activity takes it and this fragment off the back
                            // stack, so Back does not return to the code screen.
                            mActivity.finish();
                        }
                    });
                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.invalid_otp), mActivity.getString(R.string.ok));
                }
            }

            @Override
            public void onFailed(Throwable cause) {
                // Only network errors are reported; any other failure leaves no message.
                if (cause instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }

    /**
     * Asks for a new OTP for the pending change. A family member's change is named by switchedId,
     * as in the change request.
     */
    private void callResendOtpAPI() {
        Map<String, String> params = new HashMap<>();
        // The signed-in user's id is turned into a string for the comparison. For example, user 42
        // changing profile "42" sends no switchedId, while changing profile "57" sends
        // switchedId=57.
        if (!String.valueOf(Prefs.getUserId(mActivity)).equals(mProfileId)) {
            params.put("switchedId", mProfileId);
        }
        // Unlike approval, this call names no profile in the path; the profile goes only in
        // params, and only for a family member.
        new APIHandler<ResponseBody>().callResendRequestOTP(mActivity, params, new APIListener<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody object, int statusCode) {
                // A status of 200 confirms that a new code was sent. Any other status is shown as
                // a server error, not as an invalid code.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.resend_otp_desc), mActivity.getString(R.string.ok));
                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.server_error), mActivity.getString(R.string.ok));
                }
            }

            @Override
            public void onFailed(Throwable cause) {
                if (cause instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }
}
