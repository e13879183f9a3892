/*
 * Runs a password-recovery screen in two stages: the user enters a username or phone number to
 * request an OTP, then enters that OTP to continue to a password reset screen. A single submit
 * button serves both stages, and mSelectedAction decides which request it sends. That field starts
 * in the request stage and moves to the OTP stage only after the forgot-password call returns
 * status 200. After OTP verification succeeds, the username and OTP are handed to the reset
 * screen. Side links open the dialer, go to a number-update screen, resend the OTP or pop the back
 * stack.
 */
package app.ui.new_user.login;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.analytics.FireBaseAnalyticsHandler;
import app.api.APIHandler;
import app.country_with_flag.BaseFlagFragment;
import app.listeners.APIListener;
import app.model.VerifyOTP;
import app.model.forgot_and_change_password.ForgotPassword;
import app.model.forgot_and_change_password.ForgotPasswordResponse;
import app.utils.SnackBarHandler;
import app.utils.Utils;
import app.utils.ValidationUtil;

import com.mds.medanta.R;

import java.io.IOException;

import okhttp3.ResponseBody;

public class ForgotPasswordFragment extends BaseFlagFragment {
    public static final String FORGOT_PASSWORD_ACTION = "forgot_action";
    public static final String OTP_ACTION = "otp_action";
    public static final String NEW_PASSWORD_ACTION = "forgot_action";
    public static final String EMAIL = "email";
    /**
     * Set in onAttach and used for every string lookup and API call, so the callbacks below depend
     * on it being assigned before any request is made.
     */
    private Activity mActivity;
    private View mOtpView;
    private EditText mUsername, mOtpForForgotPassword;
    private LinearLayout mInvalidCredLayout, mDataNotFoundLayout, mForgotPasswordCredentialsLayout, mContactNumberLayout,
            mUserIdLayout, mUpdateNewNumberLayout, mCallToCallCenter;
    private RelativeLayout mSubmitLayout;
    private TextView mResponseMessageTextView, mCallCenterNumberTextView,mSentOtpLabel;
    private String mUserId, mOtp;
    private String mIsdCode;
    /**
     * Holds the current stage; compared by equals against the two action constants in the submit
     * handler, and changed only by a successful forgot-password response.
     */
    private String mSelectedAction = FORGOT_PASSWORD_ACTION;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forgot_password, null);
        // Inherited setup; it runs before the fields below are bound, so it must not rely on them.
        initUI(view);
        FireBaseAnalyticsHandler.logCustomEvent("forgot_password_clicked", "forgot_password_clicked");

        mUsername = (EditText) view.findViewById(R.id.username_input);
        final EditText phone = (EditText) view.findViewById(R.id.phone_input);
        mUserIdLayout = (LinearLayout) view.findViewById(R.id.user_id_layout);
        mContactNumberLayout = (LinearLayout) view.findViewById(R.id.contact_number_layout);
        mCallCenterNumberTextView = (TextView) view.findViewById(R.id.call_center_number);
        mCallToCallCenter = (LinearLayout) view.findViewById(R.id.call_to_call_center);
        TextView backToHomeScreen = (TextView) view.findViewById(R.id.back_to_home_screen);
        TextView resendOtp = (TextView) view.findViewById(R.id.resend_otp);
        mOtpForForgotPassword = (EditText) view.findViewById(R.id.otp_for_forgot_password);
        mUpdateNewNumberLayout = (LinearLayout) view.findViewById(R.id.update_new_number_layout);
        mOtpView = (View) view.findViewById(R.id.otp_layout);
        mSentOtpLabel = (TextView) view.findViewById(R.id.sent_otp_label);
        mSubmitLayout = (RelativeLayout) view.findViewById(R.id.submit);
        mDataNotFoundLayout = (LinearLayout) view.findViewById(R.id.data_not_found_layout);
        mForgotPasswordCredentialsLayout = (LinearLayout) view.findViewById(R.id.forgot_layout);
        mResponseMessageTextView = (TextView) view.findViewById(R.id.response_message);
        mInvalidCredLayout = (LinearLayout) view.findViewById(R.id.invalid_cred_layout);

        mSubmitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With OTP_ACTION set, the same button verifies the OTP instead of requesting a
                // new one; any other value does nothing.
                if (mSelectedAction.equals(FORGOT_PASSWORD_ACTION)) {
                    // The ISD code comes from the inherited mLastEnteredPhone field and is
                    // refreshed on each submit, so a changed selection is picked up on the next
                    // request.
                    mIsdCode = mLastEnteredPhone;
                    callForgotPasswordAPI(mUsername.getText().toString(), phone.getText().toString(), String.valueOf(mIsdCode));
                } else if (mSelectedAction.equals(OTP_ACTION)) {
                    callVerifyOTPAPI();
                }
            }
        });

        backToHomeScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        mCallToCallCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed here.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + mCallCenterNumberTextView.getText().toString()));
                startActivity(intent);
            }
        });

        mUpdateNewNumberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToUpdateNewNumber(mUsername.getText().toString());
            }
        });

        resendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callResendOTPAPI();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the inherited code setup happens once the views above exist.
        initCodes(mActivity);
    }

    public void navigateToUpdateNewNumber(String email) {
        // The username text is passed under the EMAIL key, whatever the user typed, even if it is
        // not an email address.
        Bundle bundle = new Bundle();
        bundle.putString(EMAIL, email);
        Fragment fragment = new UpdateNewNumberFragment();
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void callForgotPasswordAPI(final String username, final String phone, String isdCode) {
        final ForgotPassword forgotPassword = new ForgotPassword(username, isdCode, phone);
        // The request goes out if either check passes, so a valid email with an empty phone, or
        // any non-empty phone with a blank username, is enough.
        if (ValidationUtil.isValidEmail(username) || ValidationUtil.checkForNonEmpty(phone)) {
            new APIHandler<ForgotPasswordResponse>().callForgotPasswordAPI(mActivity, forgotPassword, new APIListener<ForgotPasswordResponse>() {
                @Override
                public void onSuccess(ForgotPasswordResponse responseObject, int statusCode) {
                    if (statusCode == 200) {
                        mInvalidCredLayout.setVisibility(View.GONE);
                        // After this, the next tap on submit calls callVerifyOTPAPI instead of
                        // requesting another OTP.
                        mSelectedAction = OTP_ACTION;
                        mOtpView.setVisibility(View.VISIBLE);
                        String email ="";
                        // Only a username containing "@" is masked and shown; otherwise email
                        // stays empty and the label falls back to the phone number alone.
                        if(username.contains("@")){
                             email = Utils.replaceForEmail(username,3,'*');
                        }
                        // Masking is applied only to a non-empty phone, so phoneNumber is either
                        // empty or a masked copy of the typed number.
                        String phoneNumber = phone.isEmpty() ? "" : Utils.replaceForPhoneNumber(phone,3,5,'*');
                            // Picks the label wording: empty email shows the phone only, empty
                            // phone shows the email only, and both present shows "phone and
                            // email". For example, username "abc" with phone "9876543210" leaves
                            // email empty and shows only the masked phone.
                            if (email!=null&& email.isEmpty()){
                                mSentOtpLabel.setText(Html.fromHtml(mActivity.getString(R.string.sent_password_label)+phoneNumber), TextView.BufferType.SPANNABLE);
                            } else if (phoneNumber.isEmpty()) {
                                mSentOtpLabel.setText(Html.fromHtml(mActivity.getString(R.string.sent_password_label)+email), TextView.BufferType.SPANNABLE);
                            } else {
                                mSentOtpLabel.setText(Html.fromHtml(mActivity.getString(R.string.sent_password_label)+phoneNumber+" and "+ email), TextView.BufferType.SPANNABLE);
                            }
                        // Hiding the input form leaves the OTP view as the only entry area.
                        mForgotPasswordCredentialsLayout.setVisibility(View.GONE);
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.temp_password_sent),mActivity.getString(R.string.ok));
                    } else {
                        String responseMessage = responseObject.getMessage();
                        // An exact match on this server message hides the form and the submit
                        // button, so the user cannot submit again from this screen.
                        if ("No User Found".equals(responseMessage)) {
                            mDataNotFoundLayout.setVisibility(View.VISIBLE);
                            mForgotPasswordCredentialsLayout.setVisibility(View.GONE);
                            mSubmitLayout.setVisibility(View.GONE);
                        } else {

                            // Other failures keep the form visible, show the server message if
                            // there is one, mark both inputs with error outlines and offer the
                            // number-update path.
                            if (responseMessage != null) {
                                mInvalidCredLayout.setVisibility(View.VISIBLE);
                                mResponseMessageTextView.setText(responseMessage);
                            }
                            mUserIdLayout.setBackgroundResource(R.drawable.rectangle_shape_for_error);
                            mContactNumberLayout.setBackgroundResource(R.drawable.rectangle_shape_for_error);
                            mUpdateNewNumberLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onFailed(Throwable error) {
                    // Only IOException produces a message; other throwable types are not reported
                    // to the user here.
                    if (error instanceof IOException) {
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                    }
                }
            });
        } else {
            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_fill_all_mendatory_fields), mActivity.getString(R.string.ok));
        }
    }

    public void callVerifyOTPAPI() {
        final VerifyOTP verifyOTP = new VerifyOTP(mUsername.getText().toString(), mOtpForForgotPassword.getText().toString());
        // The OTP field must be non-empty before the request is sent; the username is not checked
        // again at this point.
        if (!mOtpForForgotPassword.getText().toString().isEmpty()) {
            new APIHandler<ResponseBody>().callVerifyOtpForForgotPasswordAPI(mActivity, verifyOTP, new APIListener<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody responseObject, int statusCode) {
                    if (statusCode == 200) {
                        // Both values are read again from the inputs at the time of the response,
                        // so any edits made while the request was running are what gets passed on.
                        mUserId = mUsername.getText().toString();
                        mOtp = mOtpForForgotPassword.getText().toString();
                        navigateToResetPassword();
                    } else {
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.verification_failed), mActivity.getString(R.string.ok));
                    }
                }

                @Override
                public void onFailed(Throwable error) {
                    if (error instanceof IOException) {
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                    }
                }
            });
        } else {
            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_fill_all_fields), mActivity.getString(R.string.ok));
        }

    }

    /**
     * Sends the current username text with no local check, so an empty or edited username goes to
     * the server as it is.
     */
    private void callResendOTPAPI() {
        String emailID = mUsername.getText().toString();
        new APIHandler<ResponseBody>().callResendOTPAPI(mActivity, emailID, new APIListener<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseObject, int statusCode) {
                // Any status other than 200 is reported as an invalid email, whatever the actual
                // cause.
                if (statusCode == 200) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.temp_pass_sent), mActivity.getString(R.string.ok));
                } else {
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

    public void navigateToResetPassword() {
        Bundle bundle = new Bundle();
        // These keys carry the verified user id and OTP into ResetPasswordFragment.getInstance.
        bundle.putString("user_id", mUserId);
        bundle.putString("otp", mOtp);
        Fragment fragment = ResetPasswordFragment.getInstance(bundle);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // replace without addToBackStack takes this screen out of the back stack, so going back
        // from the reset screen does not return to the OTP stage.
        fragmentTransaction.replace(R.id.container, fragment);
        // commitAllowingStateLoss lets the transaction commit even if it runs after the activity
        // has saved its state, which can happen because this method is reached from an
        // asynchronous callback.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
