/*
 * Collects an email for the appointment flow, asks the server whether it belongs to an account,
 * then either logs in with a password or hands off to a sign-up screen. Login runs a chain of
 * async calls: login, storing the session in Prefs, device registration, profile fetch, family
 * fetch, and finally UserExistingFragment. When a session token is already stored, initializeViews
 * skips the email step and enters that chain at the profile fetch. The fields mIsUserExisting,
 * mInputEmail, mProfile and mListOfFamilyInString carry state between callbacks and clicks. Every
 * next screen is added on top of this fragment in the parent container and pushed on the back
 * stack.
 */
package app.ui.new_user.patient_appointment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import app.api.APIHandler;
import app.listeners.APIListener;
import app.model.DeviceToken;
import app.model.Login;
import app.model.Profile;
import app.model.family_members.Family;
import app.prefs.Prefs;
import app.ui.new_user.home.MainActivity;
import app.ui.new_user.login.ForgotPasswordFragment;
import app.utils.SnackBarHandler;
import app.utils.ValidationUtil;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.mds.medanta.R;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Handles taps on the proceed and forgot-password layouts itself, so onClick switches on the view
 * id.
 */
public class ContactDetailFragment extends BaseFragment implements View.OnClickListener {
    private static String TAG = ContactDetailFragment.class.getSimpleName();
    private EditText mEmailEditBox;
    private View mUserIsExistedLayout;
    private EditText mPasswordEditbox;
    private Profile mProfile;
    /**
     * Set to true only after check-email returns 200, so the next proceed tap tries a login
     * instead of checking the email again.
     */
    private boolean mIsUserExisting = false;
    /**
     * Gson JSON of the family list, filled by callGetFamilyMembersAPI and passed on in the
     * arguments bundle; it is null until that call succeeds.
     */
    private String mListOfFamilyInString;
    /**
     * Created once and reused by later calls to navigateToExistingUser.
     */
    private Fragment mUserExistingFragment;
    private Fragment mUserNonExistingFragment;
    private boolean mIsChooseDoctorForMeEnable = false;
    /**
     * Used as both the fragment tag and the back-stack name for every fragment this screen adds.
     */
    public final static String CONTACT_DETAIL_FRAGMENT = "contact_detail";
    /**
     * The email that passed the existence check, kept so a later edit to the email box can be
     * detected before logging in.
     */
    private String mInputEmail = "";
    /**
     * Captured in onAttach; all API calls, Prefs access and snackbar strings go through it, so
     * they need the fragment to be attached.
     */
    private Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * The bundle becomes the arguments; navigate methods later write "email", "profile" and
     * "list_of_family" into this same bundle object.
     */
    public static Fragment getInstance(Bundle bundle) {
        Fragment contactDetailFragment = new ContactDetailFragment();
        contactDetailFragment.setArguments(bundle);
        return contactDetailFragment;
    }


    /**
     * Hides the keyboard, reads the flow flags from the arguments, hides the main screen's login
     * buttons, and either starts the logged-in path or wires up the email form.
     */
    @Override
    protected void initializeViews(View rootView) {
        if (rootView != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
        // ADJUST_PAN pans the window over the keyboard instead of resizing the layout.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mIsChooseDoctorForMeEnable = getArguments().getBoolean("choose_doctor_for_me");
        boolean isAilmentSelected = getArguments().getBoolean("is_ailment");
        // The buttons are held through references whose targets may already be gone, so both the
        // reference and its target are checked.
        if(MainActivity.mLoginBtn !=null && MainActivity.mLoginBtn.get() !=null) {
            MainActivity.mLoginBtn.get().setVisibility(View.GONE);
            MainActivity.mActivateMedanta.get().setVisibility(View.GONE);
        }
        String token = Prefs.getToken(mActivity);
        // A stored token means a session exists. With no profile yet, this starts the profile and
        // family fetch. Otherwise it navigates straight away with an empty email.
        if (token != null) {
            if (mProfile == null) {
                callGetProfileAPI(token);
            } else {
                navigateToExistingUser("");
            }
        }
        // The ailment item is made visible only when "is_ailment" is true in the arguments.
        View favProFragment = rootView.findViewById(R.id.ailment_item);
        if (isAilmentSelected) {
            favProFragment.setVisibility(View.VISIBLE);
           initAilmentView(rootView);

        }

        if (getArguments().getBoolean("is_ailment")) {
            initAilmentView(rootView);
        }

        mEmailEditBox = (EditText) rootView.findViewById(R.id.email_edit_box);
        mUserIsExistedLayout = rootView.findViewById(R.id.user_is_existed_layout);
        mPasswordEditbox = (EditText) rootView.findViewById(R.id.password_edit_box);
        initDoctorView(rootView);
        RelativeLayout forgotPasswordTextView = (RelativeLayout) rootView.findViewById(R.id.forgot_password);
        RelativeLayout procedLayout = (RelativeLayout) rootView.findViewById(R.id.proceed);
        procedLayout.setOnClickListener(this);
        forgotPasswordTextView.setOnClickListener(this);
    }

    @Override
    protected View getFragmentView() {
        return super.getFragmentView();
    }

    @Override
    protected int initializeLayoutId() {
        return R.layout.contact_detail;
    }

    @Override
    protected Activity getFragmentActivity() {
        return null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.proceed:
                // On a second tap the password is used only if the email is unchanged since the
                // check. An edited email resets the flag, hides the password area and runs the
                // check again.
                if (mIsUserExisting) {
                    if (mInputEmail.equals(mEmailEditBox.getText().toString())) {
                        callLoginAPI(mEmailEditBox.getText().toString(), mPasswordEditbox.getText().toString());
                    } else {
                        mIsUserExisting = false;
                        mUserIsExistedLayout.setVisibility(View.GONE);
                        checkEmailAPI();
                    }

                } else {
                    checkEmailAPI();
                }
                break;
            case R.id.forgot_password:
                navigateToForgotPassword();
                break;

        }

    }

    /**
     * Rejects a badly formed email with a snackbar and makes no network call. A 200 reply means
     * the account exists: the email is remembered and the password area is shown. Any other status
     * goes to the sign-up path.
     */
    private void checkEmailAPI() {
        if (!ValidationUtil.isValidEmail(mEmailEditBox.getText().toString())) {
            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.invalid_email),
                    mActivity.getString(R.string.ok));
        } else {
            new APIHandler<ResponseBody>().checkEmailAPI(mActivity, mEmailEditBox.getText().toString(),
                    new APIListener<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody t, int statusCode) {
                            if (statusCode == 200) {
                                mInputEmail = mEmailEditBox.getText().toString();
                                mUserIsExistedLayout.setVisibility(View.VISIBLE);
                                mIsUserExisting = true;
                            } else {
                                navigateToNonExistingUser();
                            }
                        }

                        @Override
                        public void onFailed(Throwable e) {
                            // Only IOException is reported, as no connection. Other failures leave
                            // the screen unchanged.
                            if (e instanceof IOException) {
                                SnackBarHandler.getSnackBar().raiseSnackBar(
                                        mActivity.getResources().getString(R.string.no_internet_connection),
                                        mActivity.getString(R.string.ok));
                            }

                        }
                    });
        }

    }


    /**
     * Both the email format and a non-empty password are checked before any request is made.
     */
    private void callLoginAPI(final String username, final String password) {

        if (!ValidationUtil.isValidEmail(username) || !ValidationUtil.checkForNonEmpty(password)) {
            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.invalid_email_or_password),
                    mActivity.getString(R.string.ok));
        } else {
            new APIHandler<Login>().callLoginApi(mActivity, username, password, new APIListener<Login>() {
                @Override
                public void onSuccess(Login t, int statusCode) {
                    // On 200 it stores the credentials, token, user name, display name and first
                    // role in Prefs. For example, first name "A" and last name "B" are stored as
                    // "A B". Any other status is shown as a wrong password.
                    if (statusCode == 200) {
                        Prefs.setUserNameId(mActivity, username);
                        Prefs.setUserPassword(mActivity, password);
                        Log.d(TAG, t.toString());
                        String token = t.getToken();
                        Prefs.setToken(mActivity, token);
                        String loginUserName = t.getUserName();
                        Prefs.setUserName(mActivity, loginUserName);
                        Prefs.setUserNameInfo(mActivity, t.getFirstName() + " " + t.getLastName());
                        // Only the first role is kept, so this expects the login reply to carry at
                        // least one role.
                        String role = t.getRoles().get(0);
                        Prefs.setRole(mActivity, role);
                        boolean isTermsAccepted = t.isTermsAccepted();
                        Prefs.setIsTermsAccepted(mActivity, isTermsAccepted);

                        // Pairs the Firebase token with the new session token and the platform
                        // string "ANDROID" for registration.
                        final String firebaseToken = FirebaseInstanceId.getInstance().getToken();
                        final DeviceToken deviceToken = new DeviceToken(firebaseToken, token, "ANDROID");
                        callDeviceRegister(deviceToken);
                    } else {
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.wrong_password),
                                mActivity.getString(R.string.ok));
                    }
                }

                @Override
                public void onFailed(Throwable e) {
                    if (e instanceof IOException) {
                        SnackBarHandler.getSnackBar().raiseSnackBar(
                                mActivity.getResources().getString(R.string.no_internet_connection),
                                mActivity.getString(R.string.ok));
                    }

                }
            });
        }
    }

    /**
     * On 200 it keeps the profile and writes the date of birth and gender to Prefs. It writes null
     * when a value is absent, so values from an earlier user do not remain. Non-200 replies end
     * the chain silently.
     */
    private void callGetProfileAPI(String token) {
        new APIHandler<Profile>().callGetProfileAPI(mActivity, token, new APIListener<Profile>() {

            @Override
            public void onSuccess(Profile t, int statusCode) {
                if (statusCode == 200) {
                    Log.d(TAG, t.toString());
                    mProfile = t;
                    if (mProfile.getBirthDate() != null) {
                        Prefs.setPatientDOB(mActivity, mProfile.getBirthDate());
                    } else {
                        Prefs.setPatientDOB(mActivity, null);
                    }

                    if (mProfile.getGender() != null) {
                        Prefs.setPatientGender(mActivity, mProfile.getGender());
                    }else {
                        Prefs.setPatientGender(mActivity, null);
                    }
                    // Reads the token back from Prefs instead of using the parameter. On the login
                    // path, setToken has already stored the same value.
                    String token = Prefs.getToken(mActivity);
                    // Integer.parseInt throws NumberFormatException if the profile id is not
                    // numeric, and the family fetch is then never reached.
                    Prefs.setUserId(mActivity, Integer.parseInt(mProfile.getId()));
                    callGetFamilyMembersAPI(token);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                if (e instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection),
                            mActivity.getString(R.string.ok));
                }

            }
        });
    }


    /**
     * Sends the "register" action. Only on 200 is the Firebase token saved and the chain continued
     * with the profile fetch, so a failed registration stops the login flow at this point.
     */
    private void callDeviceRegister(final DeviceToken deviceToken) {

        new APIHandler<ResponseBody>().callDeviceRegisterAndUnregister(mActivity, "register",
                deviceToken, new APIListener<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody t, int statusCode) {
                        if (statusCode == 200) {
                            Prefs.setFirebaseToken(mActivity, deviceToken.getDeviceToken());
                            String token = Prefs.getToken(mActivity);
                            callGetProfileAPI(token);
                        } else {
                            SnackBarHandler.getSnackBar().raiseSnackBar(
                                    mActivity.getResources().getString(R.string.unable_to_register_device),
                                    mActivity.getResources().getString(R.string.ok));
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        if (e instanceof IOException) {
                            SnackBarHandler.getSnackBar().raiseSnackBar(
                                    mActivity.getResources().getString(R.string.no_internet_connection),
                                    mActivity.getString(R.string.ok));
                        }

                    }
                });
    }

    /**
     * Final step of the chain. The list is turned into a JSON string so it can travel in the
     * arguments bundle. Then the existing-user screen opens with the email box text, which can be
     * empty on the stored-token path.
     */
    private void callGetFamilyMembersAPI(String token) {
        new APIHandler<List<Family>>().callGetFamilyMembers(mActivity, token, new APIListener<List<Family>>() {
            @Override
            public void onSuccess(List<Family> t, int statusCode) {
                if (statusCode == 200) {
                    Log.d(TAG, t.toString());
                    Gson gson = new Gson();
                    String json = gson.toJson(t);
                    mListOfFamilyInString = json;
                    navigateToExistingUser(mEmailEditBox.getText().toString());
                }
            }

            @Override
            public void onFailed(Throwable e) {
                if (e instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(
                            mActivity.getResources().getString(R.string.no_internet_connection),
                            mActivity.getString(R.string.ok));
                }

            }
        });
    }

    private void navigateToNonExistingUser() {
        // The target container id comes from this view's parent, so the method does nothing if the
        // view is gone or detached.
        if (getView() == null || getView().getParent() == null) {
            return;
        }
        // getArguments returns this fragment's own bundle, so the added "email" key also stays
        // visible here.
        Bundle bundle = getArguments();
        bundle.putString("email", mEmailEditBox.getText().toString());
        mUserNonExistingFragment = NonExistingFragment.getInstance(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // add is used rather than replace, so this fragment stays underneath, and back returns to
        // it.
        fragmentTransaction.add(((ViewGroup) getView().getParent()).getId(), mUserNonExistingFragment, CONTACT_DETAIL_FRAGMENT);
        fragmentTransaction.addToBackStack(CONTACT_DETAIL_FRAGMENT);
        // commitAllowingStateLoss lets the commit run from an async callback even after the
        // activity saved its state. The transaction can then be lost if the state is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Writes email, profile and family JSON into the shared arguments bundle before the fragment
     * is first created, so the new fragment starts with those values.
     */
    private void navigateToExistingUser(String email) {
        Bundle bundle = getArguments();
        bundle.putString("email", email);
        bundle.putSerializable("profile", mProfile);
        bundle.putSerializable("list_of_family", mListOfFamilyInString);
        if (mUserExistingFragment == null) {
            mUserExistingFragment = UserExistingFragment.getInstance(bundle);
        }
        // Uses the activity's fragment manager rather than this fragment's, so it works from
        // callbacks that arrive after this fragment's manager changes.
        FragmentManager fragmentManager = mActivity.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // When the view is missing or detached, the transaction is built but never committed,
            // so no navigation happens.
            if(getView() != null && getView().getParent() != null) {
                fragmentTransaction.add(((ViewGroup) getView().getParent()).getId(), mUserExistingFragment, CONTACT_DETAIL_FRAGMENT);
                fragmentTransaction.addToBackStack(CONTACT_DETAIL_FRAGMENT);
                fragmentTransaction.commitAllowingStateLoss();
            }
    }


    /**
     * Opens the password reset screen in the same container, above this one, with a back-stack
     * entry so back returns to the email form.
     */
    private void navigateToForgotPassword() {
        Fragment fragment = new ForgotPasswordFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(((ViewGroup) getView().getParent()).getId(), fragment, CONTACT_DETAIL_FRAGMENT);
        fragmentTransaction.addToBackStack(CONTACT_DETAIL_FRAGMENT);
        fragmentTransaction.commitAllowingStateLoss();
    }
}
