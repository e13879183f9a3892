/*
 * Runs the one-time-code step of booking an appointment as a new user. It shows the masked phone
 * and email the code went to, then on submit chains five calls: verify code, log in with email and
 * code, register the Firebase device token, fetch the profile, then open the consult-type screen.
 * Each call starts only from the previous call's 200 success callback. Non-200 replies after
 * verification end the chain with no message, and IOException failures show a no-connection
 * snackbar. mSelectedEmail holds the unmasked email and must be set by initializeViews before any
 * click; mSelectedPatientId is filled by the profile call and read during navigation.
 */
package app.ui.new_user.patient_appointment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.APIHandler;
import app.listeners.APIListener;
import app.model.DeviceToken;
import app.model.Login;
import app.model.Profile;
import app.model.VerifyOTP;
import app.prefs.Prefs;
import app.utils.SnackBarHandler;
import app.utils.Utils;
import app.utils.ValidationUtil;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mds.medanta.R;

import java.io.IOException;

import okhttp3.ResponseBody;

public class OtpFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onAttach and used for resources, prefs and snackbars in every callback, so callbacks
     * assume the fragment is still attached.
     */
    private Activity mActivity;
    private String mSelectedEmail;
    private String mSelectedPatientId;
    private LinearLayout mOtpLayout;
    private String mMedantaUserId;
    public static String TAG = "Otp Fragment";
    private EditText mOtpEditText;
    public static String FOR_WHOM_TO_APPOINT = "for_whom_to_appoint";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }


    /**
     * Arguments must carry "email", "phone", "is_ailment" and "is_appointment_for_myself"; the
     * last is read with getString(...).equals, so a missing value throws when navigating.
     */
    public static Fragment getInstance(Bundle bundle) {
        Fragment fragment = new OtpFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected int initializeLayoutId() {
        return R.layout.otp_recieve;
    }

    @Override
    protected Activity getFragmentActivity() {
        // Returns null; the fragment uses its own mActivity from onAttach instead.
        return null;
    }

    @Override
    protected void initializeViews(View mContentView) {

        // Hides any keyboard left open by the previous screen, using the new view's window token.
        if(mContentView !=null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mContentView.getWindowToken(), 0);
        }
        // ADJUST_PAN pans the window rather than resizing it when the keyboard opens, so the
        // layout keeps its size while the code box stays in view.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        View ailmentView = mContentView.findViewById(R.id.ailment_item);
        boolean isAilment = getArguments().getBoolean("is_ailment");
        if(isAilment){
            ailmentView.setVisibility(View.VISIBLE);
            initAilmentView(mContentView);
        }
        if(getArguments().getBoolean("is_ailment"))
            initAilmentView(mContentView);
        initDoctorView(mContentView);
        TextView proceedLabel = mContentView.findViewById(R.id.proceed_label);
        proceedLabel.setText(mActivity.getString(R.string.submit));
        initViewForOTPorPatientCondition(mContentView);
        TextView resendOtp = mContentView.findViewById(R.id.resend_otp);
        TextView otpSentTo = mContentView.findViewById(R.id.otp_sent_to_textview);
        mOtpEditText = mContentView.findViewById(R.id.otp_edit_box);
        mOtpLayout = mContentView.findViewById(R.id.otp_layout);
        RelativeLayout proceed = mContentView.findViewById(R.id.proceed);
        proceed.setOnClickListener(this);
        resendOtp.setOnClickListener(this);
        mSelectedEmail = getArguments().getString("email");
        // Masks the email for display only, with 3 and '*' as the masking arguments; the unmasked
        // value is read back after the label is built.
        mSelectedEmail = Utils.replaceForEmail(mSelectedEmail,3,'*');
        String phoneNumber = getArguments().getString("phone");
        phoneNumber = Utils.replaceForPhoneNumber(phoneNumber, 4, 5, '*');
        // Html.fromHtml lets the string resources carry markup around the masked phone and email;
        // SPANNABLE keeps the styled spans editable.
        otpSentTo.setText(Html.fromHtml(mActivity.getString(R.string.sent_otp_label)+phoneNumber+" "+mActivity.getString(R.string.and)+" "+mSelectedEmail+" "+mActivity.getString(R.string.for_verification)), TextView.BufferType.SPANNABLE);
        // restore the unmasked email for the API calls
        mSelectedEmail = getArguments().getString("email");
    }


    @Override
    protected View getFragmentView() {
        return super.getFragmentView();
    }


    @Override
    public void onStop() {
        super.onStop();
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.proceed:
                callVerifyOTPAPI();
                break;
            case R.id.resend_otp:
                callResendOTPAPI();
                break;
        }
    }


    private void callVerifyOTPAPI() {
        // Built from the unmasked email and the box text before the empty check, so an empty code
        // never reaches the API because of the else branch.
        VerifyOTP verifyOTP = new VerifyOTP(mSelectedEmail,mOtpEditText.getText().toString());
        // Only emptiness is checked here; any non-empty text is sent for verification.
        if(mOtpEditText.getText().toString().isEmpty()){
            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_fill_all_mendatory_fields), mActivity.getString(R.string.ok));
        }else {
            APIHandler<ResponseBody> verifyOTPAPIHandler = new APIHandler<ResponseBody>();
            verifyOTPAPIHandler.callVerifyOtpAPI(mActivity, verifyOTP, new APIListener<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody data, int statusCode) {
                    if (statusCode == 200) {
                        // Reads the code box again at callback time, so the value sent to login is
                        // whatever the box holds when verification returns, used as the login
                        // password.
                        callLoginAPI(mSelectedEmail,mOtpEditText.getText().toString());
                    } else {
                        // Gives the code box the error outline alongside the wrong-code message;
                        // nothing here clears it after a later success.
                        mOtpLayout.setBackgroundResource(R.drawable.rectangle_shape_for_error);
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.incorrect_temp_pass), mActivity.getString(R.string.ok));
                    }
                }

                @Override
                public void onFailed(Throwable error) {
                    // Only network-level failures produce a message; any other Throwable is
                    // dropped without feedback.
                    if (error instanceof IOException) {
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                    }
                }
            });
        }
    }

    /**
     * Asks the server to resend the code to the unmasked email; a non-200 reply is reported as an
     * invalid email.
     */
    private void callResendOTPAPI(){
        String email = mSelectedEmail;
        APIHandler<ResponseBody> verifyOTPAPIHandler = new APIHandler<ResponseBody>();
        verifyOTPAPIHandler.callResendOTPAPI(mActivity,email, new APIListener<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody data, int statusCode) {
                if (statusCode == 200) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.temp_pass_sent), mActivity.getString(R.string.ok));
                }else {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.invalid_email), mActivity.getString(R.string.ok));
                }

            }
            @Override
            public void onFailed(Throwable error) {
                if (error instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }


    private void callLoginAPI(final String selectedEmail, final String otpentered) {
        // The error shows only when the email is invalid AND the code is empty; for example, a
        // valid email with an empty code still goes on to the login call.
        if(!ValidationUtil.isValidEmail(selectedEmail)&&!ValidationUtil.checkForNonEmpty(otpentered)){
            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.invalid_email_or_password), mActivity.getString(R.string.ok));
        }else {
            // Sends the mSelectedEmail field, not the selectedEmail parameter; the one shown
            // caller passes the same value.
            new APIHandler<Login>().callLoginApi(mActivity, mSelectedEmail, otpentered, new APIListener<Login>() {
                @Override
                public void onSuccess(Login data, int statusCode) {
                    if (statusCode == 200) {
                        Log.d(TAG, data.toString());
                        // Stores the email and the entered code as the saved user name and
                        // password, followed by the session token and display name.
                        Prefs.setUserNameId(mActivity, mSelectedEmail);
                        Prefs.setUserPassword(mActivity, otpentered);
                        String token = data.getToken();
                        Prefs.setToken(mActivity, token);
                        String username = data.getUserName();
                        Prefs.setUserName(mActivity, username);
                        Prefs.setUserNameInfo(mActivity, data.getFirstName() + " " + data.getLastName());
                        // The Firebase instance-id token can be null if it has not been generated
                        // yet, and it is then stored and registered as null.
                        String fireBaseToken = FirebaseInstanceId.getInstance().getToken();
                        Prefs.setFirebaseToken(mActivity, fireBaseToken);
                        // Pairs the Firebase token with the session token and the platform string
                        // "ANDROID" for the register call.
                        DeviceToken deviceToken = new DeviceToken(fireBaseToken, token, "ANDROID");
                        callDeviceRegister(deviceToken, token);
                    }
                }
                @Override
                public void onFailed(Throwable error) {
                    if (error instanceof IOException) {
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                    }
                }
            });
        }
    }

    /**
     * Registers this device under the "register" action; the session token is passed through only
     * so the profile call can use it on success.
     */
    private void callDeviceRegister(DeviceToken deviceToken, String token) {
        new APIHandler<ResponseBody>().callDeviceRegisterAndUnregister(mActivity, "register", deviceToken, new APIListener<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody data, int statusCode) {
                if(statusCode == 200){
                    callGetProfileAPI(token);
                }
            }

            @Override
            public void onFailed(Throwable error) {
                if (error instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }

    /**
     * Fetches the logged-in profile with the session token, saves date of birth and gender, then
     * moves on.
     */
    private void callGetProfileAPI(String token){
        new APIHandler<Profile>().callGetProfileAPI(mActivity, token, new APIListener<Profile>() {
            @Override
            public void onSuccess(Profile data, int statusCode) {
                if(statusCode == 200){
                    Log.d(TAG, data.toString());
                    mSelectedPatientId = data.getId() ;
                    // Writes null when the profile lacks a value, so a value saved for an earlier
                    // account is replaced rather than kept.
                    if(data.getBirthDate()!=null)
                        Prefs.setPatientDOB(mActivity,data.getBirthDate());
                    else
                        Prefs.setPatientDOB(mActivity,null);
                    if(data.getGender()!=null)
                        Prefs.setPatientGender(mActivity,data.getGender());
                    else
                        Prefs.setPatientGender(mActivity,null);
                    // The code is read from the box once more and handed to the next screen in the
                    // bundle.
                    String otpEntered = mOtpEditText.getText().toString();
                    navigateToPatientCondition(otpEntered);
                }
            }
            @Override
            public void onFailed(Throwable error) {
                if (error instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }


    /**
     * Reuses this fragment's own arguments bundle, adding patient_id, otp and is_from_no_existing,
     * and hands it to TypeOfConsultToDoctorFragment.
     */
    private void navigateToPatientCondition(String otpEntered) {
        Fragment fragment;
        Bundle bundle = getArguments();
        // patient_id is added only when the flag is the exact string "true"; String.valueOf(null)
        // would put the text "null" if the profile had no id.
        if(getArguments().getString("is_appointment_for_myself").equals("true")) {
            bundle.putString("patient_id",String.valueOf(mSelectedPatientId));
        }
        bundle.putString("otp",otpEntered);
        bundle.putBoolean("is_from_no_existing", true);

        fragment = TypeOfConsultToDoctorFragment.getInstance(bundle);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Adds the next fragment on top in the same container as this view, without
        // addToBackStack, so Back does not reverse this transaction.
        fragmentTransaction.add(((ViewGroup) getView().getParent()).getId(), fragment);
        // Allows the commit after state is saved, because this runs from a network callback that
        // can arrive late; the transaction may then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }


}
