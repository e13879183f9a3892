/*
 * Shows the sign-in form and runs a chain of asynchronous calls that ends on the patient
 * dashboard. A tap on the sign-in area calls the login API. A 200 response stores the credentials
 * and token in Prefs, may wait on a terms dialog, and then updateAndNavigateToDashboard records
 * the user details and fetches the profile, for the patient role only. The profile callback saves
 * patient data, keeps the numeric id in mPatientId and registers the push token; only that
 * registration's 200 response opens MedantaDashboardActivity. Every callback uses mActivity,
 * captured in onAttach, and the other links swap this fragment for forgot-password, forgot-id or
 * activation screens.
 */
package app.ui.new_user.login;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.analytics.FireBaseAnalyticsHandler;
import app.api.APIHandler;
import app.listeners.APIListener;
import app.model.DeviceToken;
import app.model.Login;
import app.model.Profile;
import app.prefs.Prefs;
import app.ui.medanta_user.medanta_user_dashboard.MedantaDashboardActivity;
import app.ui.new_user.home.MainActivity;
import app.ui.new_user.medanta_id.ActivateMedantaIdFragment;
import app.ui.new_user.medanta_id.ForgotMedantaIdFragment;
import app.utils.SnackBarHandler;
import app.utils.TermsAndConditionDialog;
import app.utils.ValidationUtil;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mds.medanta.R;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Login Flow
 */

public class LoginFragment extends Fragment {
    private EditText mUserName;
    private EditText mPassword;
    private TextView mForgotPassword;
    private TextView mActivateMedantaId;
    private RelativeLayout mRetrieveMedantaId;
    /**
     * Set from the profile response and read by the device-registration callback as the
     * "selected_profile" extra; the profile call always finishes before registration starts, so
     * the value is filled by then.
     */
    private int mPatientId;
    private Profile mProfile;
    private Activity mActivity;
    private static final String TAG = LoginFragment.class.getSimpleName();
    private RelativeLayout mUsernameLayout;
    private LinearLayout mPasswordLayout;
    private LinearLayout mInvalidCredentials;
    /**
     * Holds whether the info panel is shown so that the one icon can toggle it; it starts false,
     * so the first tap shows the panel.
     */
    private boolean mIsInfoVisible = false;
    /**
     * Set only when the server reports the terms as not yet accepted, so onDestroy can detach the
     * dialog's callback.
     */
    private TermsAndConditionDialog mTermsAndConditionDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Host activity kept for the fragment's lifetime; every API call, Prefs write and snackbar
        // below uses it as the context.
        mActivity = activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.login, null);
        // The host's login button sits behind a reference that may be null or already cleared, so
        // both levels are checked before it is hidden.
        if (MainActivity.mLoginBtn != null) {
            if (MainActivity.mLoginBtn.get() != null) {
                MainActivity.mLoginBtn.get().setVisibility(View.GONE);
            }
        }
        mUserName = rootView.findViewById(R.id.username_input);
        mPassword = rootView.findViewById(R.id.password_input);
        // When the fragment is opened with is_navigate_to_login set to true, both fields are
        // prefilled from the "username" and "password" arguments.
        if (getArguments() != null && getArguments().getBoolean("is_navigate_to_login")) {
            mUserName.setText(getArguments().getString("username"));
            mPassword.setText(getArguments().getString("password"));
        }
        mUsernameLayout = rootView.findViewById(R.id.user_name_layout);
        mPasswordLayout = rootView.findViewById(R.id.password_layout);
        final ImageView showInfo = rootView.findViewById(R.id.show_info);
        final LinearLayout infoLayout = rootView.findViewById(R.id.info_layout);
        mForgotPassword = rootView.findViewById(R.id.forgot_password_textview);
        mRetrieveMedantaId = rootView.findViewById(R.id.retrieve_medanta_id);
        mInvalidCredentials = rootView.findViewById(R.id.invalid_cred_layout);
        mActivateMedantaId = rootView.findViewById(R.id.activate_medanta_id_text);
        // The HTML markup colours only the "Click Here" part, and the SPANNABLE buffer type keeps
        // that span on the text.
        mActivateMedantaId.setText(Html.fromHtml("First time <font color='#DA5234'>Click Here</font>."),
                TextView.BufferType.SPANNABLE);
        RelativeLayout signInText = rootView.findViewById(R.id.login);
        signInText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The raw field text is passed untrimmed, so surrounding spaces reach validation
                // and the server.
                callLoginAPI(mUserName.getText().toString(), mPassword.getText().toString());

            }
        });

        mForgotPassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                navigateToForgotPassword();
            }
        });

        mRetrieveMedantaId.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Replaces the container and pushes a back-stack entry so that Back returns to
                // login; commitAllowingStateLoss does not throw if it runs after the state has
                // been saved.
                Fragment buildFragment = new ForgotMedantaIdFragment();
                FragmentTransaction callingfragment = getFragmentManager().beginTransaction();
                callingfragment.replace(R.id.container, buildFragment);
                callingfragment.addToBackStack(null);
                callingfragment.commitAllowingStateLoss();
            }
        });
        showInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the panel between VISIBLE and GONE and keeps the flag in step with it.
                if (!mIsInfoVisible) {
                    infoLayout.setVisibility(View.VISIBLE);
                    mIsInfoVisible = true;
                } else {
                    infoLayout.setVisibility(View.GONE);
                    mIsInfoVisible = false;
                }
            }
        });

        mActivateMedantaId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToActivateMedantaIdFragment();
            }
        });
        return rootView;
    }

    private void navigateToActivateMedantaIdFragment() {
        Fragment buildFragment = new ActivateMedantaIdFragment();
        FragmentTransaction callingfragment = getFragmentManager().beginTransaction();
        callingfragment.replace(R.id.container, buildFragment);
        callingfragment.addToBackStack(null);
        callingfragment.commitAllowingStateLoss();
    }

    /**
     * Builds a login handler and sends the request; the outcome arrives later in the listener,
     * which runs the rest of the sign-in chain.
     */
    public void callLoginAPI(final String username, final String password) {
        final APIHandler<Login> loginAPIHandler = new APIHandler<>();
        // The request goes out when either the username passes the email check or the password is
        // non-empty; the invalid-credentials snackbar appears only when both checks fail.
        if (ValidationUtil.isValidEmail(username) || ValidationUtil.checkForNonEmpty(password)) {

            loginAPIHandler.callLoginApi(mActivity, username, password, new APIListener<Login>() {
                @Override
                public void onSuccess(final Login responseObject, int statusCode) {
                    // Any other status delivered through onSuccess counts as bad credentials: it
                    // logs login_failed, outlines both fields with the error drawable and shows
                    // the invalid-credentials row.
                    if (statusCode == 200) {
                        FireBaseAnalyticsHandler.logCustomEvent("login_success", "login_success");
                        Log.d(TAG, responseObject.toString());
                        // Username, password and token are stored before the terms decision, so
                        // they stay in Prefs even if the user cancels the dialog.
                        Prefs.setUserNameId(mActivity, username);
                        Prefs.setUserPassword(mActivity, password);
                        Prefs.setToken(mActivity, responseObject.getToken());
                        // When terms are pending, navigation waits for the dialog; cancelling does
                        // nothing, so the user stays on this screen.
                        if (!responseObject.isTermsAccepted()) {
                            mTermsAndConditionDialog = new TermsAndConditionDialog();
                            mTermsAndConditionDialog.raiseAlertDialog(mActivity, new TermsAndConditionDialog.TermsAndConditionsAccepted() {
                                @Override
                                public void successFulLAccepted() {
                                    Prefs.setIsUserFirstLogin(mActivity, true);
                                    Prefs.setIsTermsAccepted(mActivity, true);
                                    updateAndNavigateToDashboard(responseObject);
                                }

                                @Override
                                public void cancelTermsAndCondition() {
                                }
                            });
                        } else {
                            Prefs.setIsUserFirstLogin(mActivity, true);
                            Prefs.setIsTermsAccepted(mActivity, true);
                            updateAndNavigateToDashboard(responseObject);
                        }
                    } else {
                        FireBaseAnalyticsHandler.logCustomEvent("login_failed", "login_failed");
                        mUsernameLayout.setBackgroundResource(R.drawable.rectangle_shape_for_error);
                        mPasswordLayout.setBackgroundResource(R.drawable.rectangle_shape_for_error);
                        mInvalidCredentials.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailed(Throwable error) {
                    // Only IOException failures produce a message, the no-connection snackbar;
                    // other errors end the flow silently.
                    if (error instanceof IOException) {
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                    }
                }
            });
        } else {
            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.invalid_email_or_password), mActivity.getString(R.string.ok));
        }
    }

    /**
     * Stores the user name, a display name built as first name, space, last name, and the first
     * role. Only "ROLE_PATIENT" continues to the profile fetch; any other role stops here with no
     * navigation.
     */
    public void updateAndNavigateToDashboard(Login responseObject) {
        String authToken = responseObject.getToken();
        // The response must carry at least one role, because get(0) on an empty list throws
        // IndexOutOfBoundsException.
        String role = responseObject.getRoles().get(0);
        String userName = responseObject.getUserName();
        Prefs.setUserName(mActivity, userName);
        Prefs.setUserNameInfo(mActivity, responseObject.getFirstName() + " " + responseObject.getLastName());
        Prefs.setRole(mActivity, role);
        if (role.equals("ROLE_PATIENT")) {
            Prefs.setToken(mActivity.getApplicationContext(), authToken);
            callGetProfileAPI(authToken);
        }
    }

    /**
     * Fetches the profile with the fresh auth token and, on a 200 response, saves patient data and
     * starts device registration; any other status does nothing.
     */
    public void callGetProfileAPI(final String authToken) {
        final APIHandler<Profile> getProfileAPIHandler = new APIHandler<>();
        getProfileAPIHandler.callGetProfileAPI(mActivity, authToken, new APIListener<Profile>() {
            @Override
            public void onSuccess(Profile responseObject, int statusCode) {
                if (statusCode == 200) {
                    Log.d(TAG, responseObject.toString());
                    mProfile = responseObject;
                    // The id arrives as a string and must be decimal digits: "1024" becomes 1024,
                    // while a non-numeric id throws NumberFormatException.
                    mPatientId = Integer.parseInt(mProfile.getId());
                    String dob;
                    // Both branches write to Prefs, so a missing birth date or gender is stored as
                    // null rather than left unwritten.
                    if (mProfile.getBirthDate() != null) {
                        dob = mProfile.getBirthDate();
                        Prefs.setPatientDOB(mActivity, dob);
                    } else {
                        Prefs.setPatientDOB(mActivity, null);
                    }
                    if (mProfile.getGender() != null) {
                        String gender = mProfile.getGender();
                        Prefs.setPatientGender(mActivity, gender);
                    } else {
                        Prefs.setPatientGender(mActivity, null);
                    }
                    Prefs.setUserId(mActivity, Integer.parseInt(mProfile.getId()));
                    String deviceToken = FirebaseInstanceId.getInstance().getToken();
                    Prefs.setFirebaseToken(mActivity, deviceToken);
                    // The registration payload pairs the push token with the auth token under the
                    // fixed platform tag "ANDROID".
                    DeviceToken token = new DeviceToken(deviceToken, authToken, "ANDROID");
                    // Registration is skipped when the host activity is already finishing, so no
                    // dashboard is started from a closing activity.
                    if (!mActivity.isFinishing()) {
                        callDeviceRegister(token);
                    }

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
     * Registers the push token; only a 200 response opens the dashboard for mPatientId and
     * finishes the host, so Back cannot return to login. Any other status leaves the user on this
     * screen with no message.
     */
    private void callDeviceRegister(DeviceToken deviceToken) {
        APIHandler<ResponseBody> apiHandler = new APIHandler<>();
        apiHandler.callDeviceRegisterAndUnregister(mActivity, "register", deviceToken, new APIListener<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseObject, int statusCode) {
                if (statusCode == 200) {
                    Intent intent = new Intent(mActivity, MedantaDashboardActivity.class);
                    intent.putExtra("selected_profile", mPatientId);
                    startActivity(intent);
                    mActivity.finish();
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
     * Opens the forgot-password screen with the same replace, back-stack and commit pattern as the
     * other links.
     */
    public void navigateToForgotPassword() {
        Fragment buildFragment = new ForgotPasswordFragment();
        FragmentTransaction callingfragment = getFragmentManager().beginTransaction();
        callingfragment.replace(R.id.container, buildFragment);
        callingfragment.addToBackStack(null);
        callingfragment.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs only if a terms dialog was created, and detaches its callback as the fragment is
        // destroyed.
        if (mTermsAndConditionDialog != null) {
            mTermsAndConditionDialog.removeCallBack();
        }
    }
}
