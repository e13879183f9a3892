/*
 * Runs the OTP step of account activation. It shows where the code was sent, using masked contact
 * details, then checks the typed OTP and reuses that same OTP as the password for a login. A
 * successful run chains verify, login, an optional terms dialog, a profile fetch and device
 * registration. It ends by replacing the screen with the change-password fragment. Each step
 * starts only from the previous step's HTTP 200 callback and writes its results to Prefs as it
 * goes. The arguments must hold "email", "contact" and MEDANTA_ID, and mActivity from onAttach
 * supplies the strings and the context for every API call.
 */
package app.ui.new_user.medanta_id;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.APIHandler;
import app.listeners.APIListener;
import app.model.DeviceToken;
import app.model.Login;
import app.model.Profile;
import app.model.VerifyOTP;
import app.prefs.Prefs;
import app.ui.new_user.home.DashBoardFragmentNew;
import app.ui.new_user.home.MainActivity;
import app.ui.new_user.login.ChangeNewPasswordFragment;
import app.utils.SnackBarHandler;
import app.utils.TermsAndConditionDialog;
import app.utils.Utils;
import app.utils.ValidationUtil;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mds.medanta.R;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.ResponseBody;

public class MedantaIdOtpFragment extends Fragment {

    private Activity mActivity;
    private TextView mResendOtp;
    private EditText mOtpInput;
    private TextView mOtpSentToTextView;
    private TermsAndConditionDialog mTermsAndConditionDialog;
    /**
     * Stays empty until onCreateView reads the MEDANTA_ID argument; it is later passed unchanged
     * to the change-password screen.
     */
    private String mUserId = "";
    /**
     * OTP and MEDANTA_ID are the keys navigateToChangePasswordFragment writes into the next
     * fragment's arguments.
     */
    public static final String OTP = "otp";
    public static final String MEDANTA_ID = "medanta_id";
    public static final String MPHRX_TOKEN = "mphrx_token";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * The caller's bundle becomes the arguments that onCreateView, callVerifyOTPAPI and resendOtp
     * read back, so it must carry "email", "contact" and MEDANTA_ID.
     */
    public static Fragment getInstance(Bundle parameter) {
        Fragment medantaIdOtpFragment = new MedantaIdOtpFragment();
        medantaIdOtpFragment.setArguments(parameter);
        return medantaIdOtpFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.otp_for_medanta_id, null);
        // Both shared header buttons are shown only when the login button reference is set and
        // still holds a view; the activate button is shown in the same branch.
        if(MainActivity.mLoginBtn != null && MainActivity.mLoginBtn.get() != null) {
            MainActivity.mLoginBtn.get().setVisibility(View.VISIBLE);
            MainActivity.mActivateMedanta.get().setVisibility(View.VISIBLE);
        }
        mOtpInput = view.findViewById(R.id.otp_for_medanta_id);
        mUserId = getArguments().getString(MEDANTA_ID);

        RelativeLayout verifyButton = view.findViewById(R.id.layout_for_verify_otp);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callVerifyOTPAPI();
            }
        });
        mOtpSentToTextView = view.findViewById(R.id.otp_sent_to_textview);
        mResendOtp = view.findViewById(R.id.resend_otp);
        String email = getArguments().getString("email");
        String phone = getArguments().getString("contact");
        // Masked copies of the email and phone number, with '*' as the mask character.
        String mEmail = Utils.replaceForEmail(email, 3, '*');
        String mPhone = Utils.replaceForPhoneNumber(phone, 3, 5, '*');
        // A null masked email makes the message name only the phone. Html.fromHtml lets the string
        // resources carry markup.
        if (mEmail != null) {
            mOtpSentToTextView.setText(Html.fromHtml(mActivity.getString(R.string.sent_otp_label) + mPhone + " " + mActivity.getString(R.string.and) + " " + mEmail + " " + mActivity.getString(R.string.for_verification)));
        } else {
            mOtpSentToTextView.setText(Html.fromHtml(mActivity.getString(R.string.sent_otp_label) + mPhone + " " + mActivity.getString(R.string.for_verification)));
        }
        TextView backtoHomeButtonTextView = view.findViewById(R.id.back_to_home_from_otp);
        backtoHomeButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToHome();
            }
        });
        mResendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendOtp();
            }
        });
        return view;
    }

    /**
     * Replaces the container without a back stack entry, so Back does not return to this OTP
     * screen. commitAllowingStateLoss lets it run even after the activity has saved its state.
     */
    public void navigateToHome() {
        DashBoardFragmentNew dbfn = new DashBoardFragmentNew();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, dbfn);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void callVerifyOTPAPI() {
        final String email = getArguments().getString("email");
        // The request object is built before the empty check. An empty field only raises the
        // mandatory-fields snackbar and sends nothing.
        VerifyOTP verifyOTP = new VerifyOTP(email, mOtpInput.getText().toString());
        if (mOtpInput.getText().toString().isEmpty()) {
            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_fill_all_mendatory_fields), mActivity.getString(R.string.ok));
        } else {
            APIHandler<ResponseBody> apiHandler = new APIHandler<>();
            apiHandler.callVerifyOtpForMedantaAPI(mActivity, verifyOTP, new APIListener<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody object, int responseCode) {
                    // Only a 200 moves on to login; any other code shows the verification-failed
                    // message.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // The OTP is read from the field again when the callback runs, so an edit
                        // made while the request was in flight changes the password used.
                        callLoginAPI(email, mOtpInput.getText().toString());
                    } else {
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.verification_failed), mActivity.getString(R.string.ok));
                    }
                }

                @Override
                public void onFailed(Throwable t) {
                    // Only network I/O failures are reported; any other throwable ends the flow
                    // with no message.
                    if (t instanceof IOException) {
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                    }
                }
            });
        }
    }

    /**
     * Asks the server to resend the OTP for the email argument. A 200 shows the resend
     * confirmation, and any other code shows a server error.
     */
    private void resendOtp() {
        final String email = getArguments().getString("email");
        APIHandler<ResponseBody> apiHandler = new APIHandler<>();
        apiHandler.callResendOTPAPI(mActivity, email, new APIListener<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody object, int responseCode) {
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.resend_otp_desc), mActivity.getString(R.string.ok));
                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.server_error), mActivity.getString(R.string.ok));
                }
            }

            @Override
            public void onFailed(Throwable t) {
                if (t instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }

    /**
     * Called with the email and the OTP, so the OTP acts as the password. The username must be a
     * valid email and the password non-empty; otherwise only the invalid-credentials snackbar
     * appears and no request is made.
     */
    public void callLoginAPI(final String username, final String password) {
        if (ValidationUtil.isValidEmail(username) && ValidationUtil.checkForNonEmpty(password)) {
            APIHandler<Login> loginAPIHandler = new APIHandler<>();
            loginAPIHandler.callLoginApi(mActivity, username, password, new APIListener<Login>() {
                @Override
                public void onSuccess(Login object, int responseCode) {
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // Credentials, token and role are saved before the terms check, so they
                        // stay in Prefs even if the user cancels the dialog.
                        Prefs.setUserNameId(mActivity, username);
                        Prefs.setUserPassword(mActivity, password);
                        final String token = object.getToken();
                        Prefs.setToken(mActivity, token);
                        // Only the first role is kept; an empty roles list would throw
                        // IndexOutOfBoundsException here.
                        String role = object.getRoles().get(0);
                        Prefs.setRole(mActivity, role);

                        // For users who have not accepted the terms, the profile fetch waits on
                        // the dialog. Accepting sets the first-login and terms flags and
                        // continues. Cancelling stops the flow with no message.
                        if (!object.isTermsAccepted()) {
                            mTermsAndConditionDialog = new TermsAndConditionDialog();
                            mTermsAndConditionDialog.raiseAlertDialog(mActivity, new TermsAndConditionDialog.TermsAndConditionsAccepted() {
                                @Override
                                public void successFulLAccepted() {
                                    Prefs.setIsUserFirstLogin(mActivity, true);
                                    Prefs.setIsTermsAccepted(mActivity, true);
                                    callGetProfileAPI(token);
                                }

                                @Override
                                public void cancelTermsAndCondition() {
                                    //no action
                                }
                            });
                        } else {
                            callGetProfileAPI(token);
                        }

                    } else {
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.server_error), mActivity.getString(R.string.ok));
                    }
                }

                @Override
                public void onFailed(Throwable t) {
                    if (t instanceof IOException) {
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                    }
                }
            });
        } else {
            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.invalid_email_or_password), mActivity.getString(R.string.ok));
        }
    }

    /**
     * On a 200 it stores birth date, gender and numeric user id, then obtains the Firebase token
     * and registers the device with it. A non-200 code ends the chain silently.
     */
    public void callGetProfileAPI(final String token) {
        APIHandler<Profile> profileAPIHandler = new APIHandler<>();
        profileAPIHandler.callGetProfileAPI(mActivity, token, new APIListener<Profile>() {
            @Override
            public void onSuccess(final Profile object, int responseCode) {
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String birthDate = object.getBirthDate();
                    // A missing birth date or gender is stored as null rather than skipped.
                    if(birthDate != null){
                        Prefs.setPatientDOB(mActivity, object.getBirthDate());
                    }else {
                        Prefs.setPatientDOB(mActivity, null);
                    }
                    String gender = object.getGender();
                    if(gender != null){
                        Prefs.setPatientGender(mActivity, object.getGender());
                    }else {
                        Prefs.setPatientGender(mActivity, null);
                    }
                    // The profile id arrives as a string; a non-numeric value makes
                    // Integer.parseInt throw NumberFormatException.
                    Prefs.setUserId(mActivity, Integer.parseInt(object.getId()));
                    // FirebaseInstanceId.getToken() can return null before Firebase has generated
                    // a token, in which case null is stored and sent.
                    String registeredToken = FirebaseInstanceId.getInstance().getToken();
                    Prefs.setFirebaseToken(mActivity, registeredToken);
                    // Pairs the push token with the login token and the fixed platform label
                    // "ANDROID".
                    DeviceToken deviceToken = new DeviceToken(registeredToken, token, "ANDROID");
                    callDeviceRegister(deviceToken);
                }
            }

            @Override
            public void onFailed(Throwable t) {
                if (t instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }

            }
        });
    }

    /**
     * Posts the device token with the "register" action. Only a 200 leads on to the
     * change-password screen.
     */
    private void callDeviceRegister(DeviceToken deviceToken) {
        APIHandler<ResponseBody> deviceRegAPIHandler = new APIHandler<>();
        deviceRegAPIHandler.callDeviceRegisterAndUnregister(mActivity, "register", deviceToken, new APIListener<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody object, int responseCode) {
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    navigateToChangePasswordFragment(mUserId, mOtpInput.getText().toString());
                }
            }

            @Override
            public void onFailed(Throwable t) {
                // Unlike the earlier steps, non-network failures here also show a message, the
                // server error.
                if (t instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.server_error), mActivity.getString(R.string.ok));
                }
            }
        });
    }

    /**
     * The new fragment receives the id, the OTP and is_first_login set to true. The addToBackStack
     * call lets Back return to this screen.
     */
    private void navigateToChangePasswordFragment(String userName, String otp) {
        Bundle parameter = new Bundle();
        parameter.putString(MEDANTA_ID, userName);
        parameter.putString(OTP, otp);
        parameter.putBoolean("is_first_login", true);
        Fragment changePasswordFragment = ChangeNewPasswordFragment.getInstnace(parameter);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, changePasswordFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();

    }
}
