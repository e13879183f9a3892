/*
 * Runs the settings screen: a notification switch, change password, sign-out, and links to help
 * and the privacy policy. The switch starts checked when a Firebase token is stored; toggling it
 * registers or removes the device and then stores or clears that token. Sign-out calls the logout
 * API, then removes the device and finally clears the session and restarts at MainActivity. Both
 * flows end in callDeviceRegister, and mIsNotificationSwitchClicked tells its callback which flow
 * started the call.
 */
package app.ui.medanta_user.medanta_user_dashboard;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import app.analytics.FireBaseAnalyticsHandler;
import app.api.APIHandler;
import app.listeners.APIListener;
import app.model.DeviceToken;
import app.model.Logout;
import app.prefs.Prefs;
import app.ui.new_user.home.MainActivity;
import app.ui.new_user.login.ChangePasswordFragment;
import app.utils.SnackBarHandler;
import app.utils.Utils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mds.medanta.R;

import java.io.IOException;

import okhttp3.ResponseBody;

public class SettingsFragment extends Fragment {

    /**
     * Starts false and becomes true on the first toggle of the switch. A sign-out click sets it
     * back to false, so the device callback takes the sign-out path.
     */
    private boolean mIsNotificationSwitchClicked = false;
    private Activity mActivity;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        mActivity = activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.settings, null);

        FireBaseAnalyticsHandler.logCustomEvent("settings_clicked",
                "settings_clicked");

        final ImageView backArrow = (ImageView) view.findViewById(R.id.back_from_settings);

        final Switch aSwitch = (Switch) view.findViewById(R.id.notification_switch);

        if (Prefs.getFirebaseToken(mActivity) != null) {

            // The initial state is set before the change listener is attached below, so it does
            // not trigger a register or remove call.
            aSwitch.setChecked(true);

        } else aSwitch.setChecked(false);

        RelativeLayout changePasswordArrow = (RelativeLayout) view.findViewById(R.id.change_password_arrow);

        RelativeLayout signOutArrow = (RelativeLayout) view.findViewById(R.id.sign_out_arrow);

        changePasswordArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FireBaseAnalyticsHandler.logCustomEvent("change_password_clicked",
                        "change_password_clicked");

                navigateToChangePassword();
            }
        });

        signOutArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FireBaseAnalyticsHandler.logCustomEvent("logout_clicked",
                        "logout_clicked");

                // Resetting the flag before logout makes the later device-removal callback clear
                // the session instead of only updating the stored token.
                mIsNotificationSwitchClicked = false;

                callLogoutAPI();
            }
        });

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getFragmentManager().popBackStack();
            }
        });

        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                mIsNotificationSwitchClicked = true;

                if (isChecked) {

                    String deviceToken = FirebaseInstanceId.getInstance().getToken();
                    DeviceToken requestTokenObject = new DeviceToken(deviceToken, Prefs.getToken(mActivity), "ANDROID");
                    callDeviceRegister(requestTokenObject, true);

                } else {

                    // Removal sends the stored token, which is the one registered earlier, rather
                    // than asking Firebase for the current one.
                    String deviceToken = Prefs.getFirebaseToken(mActivity);
                    DeviceToken requestTokenObject = new DeviceToken(deviceToken, Prefs.getToken(mActivity), "ANDROID");
                    callDeviceRegister(requestTokenObject, false);
                }
            }
        });

        View helpSupportLayout = view.findViewById(R.id.help_support_layout);

        helpSupportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadHelpAndSupportUrl();
            }
        });

        View privacyPolicyLayout = view.findViewById(R.id.privacy_policy);

        privacyPolicyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.viewLink(mActivity, "https://portal.example/modules/shared/html/termsAndConditions.html?isShown=0");
            }
        });

        return view;
    }

    /**
     * On a 200 it chains into device removal, which completes the sign-out. A non-200 status shows
     * a server error; a failure other than an IOException shows nothing, and the user stays signed
     * in.
     */
    private void callLogoutAPI() {

        Logout logout = new Logout(Prefs.getToken(mActivity));

        APIHandler apiHandler = new APIHandler<>();

        apiHandler.callLogoutAPI(mActivity, logout, new APIListener<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody, int statusCode) {

                if (statusCode == 200) {

                    FireBaseAnalyticsHandler.logCustomEvent("logout_successfully",
                            "logout_successfully");

                    String deviceToken = Prefs.getFirebaseToken(mActivity);
                    // The session token is still in Prefs at this point; it is only cleared in
                    // clearSessionAndRestart.
                    DeviceToken requestTokenObject = new DeviceToken(deviceToken, Prefs.getToken(mActivity), "ANDROID");

                    // The removal call, and with it the session clearing, is skipped when the
                    // activity is already finishing.
                    if (!mActivity.isFinishing()) {

                        callDeviceRegister(requestTokenObject, false);
                    }

                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.server_error), mActivity.getString(R.string.ok));
                }


            }

            @Override
            public void onFailed(Throwable t) {

                if (t instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }

            }
        });
    }

    /**
     * Sends "register" when true and "remove" when false. On the sign-out path the session is
     * cleared on any status code and on failure, so the local sign-out completes whatever the
     * server returns. On the switch path only a 200 changes the stored token.
     */
    private void callDeviceRegister(final DeviceToken token, final boolean isRegisterOrUnregister) {

        final APIHandler apiHandler = new APIHandler<>();

        String action = isRegisterOrUnregister ? "register" : "remove";

        apiHandler.callDeviceRegisterAndUnregister(mActivity, action, token, new APIListener<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody, int statusCode) {

                if (statusCode == 200 || !mIsNotificationSwitchClicked) {

                    if (!mIsNotificationSwitchClicked) { //for signOut button

                        clearSessionAndRestart(apiHandler);

                    } else if (isRegisterOrUnregister) {

                        Prefs.setFirebaseToken(mActivity, token.getDeviceToken());
                    } else {

                        Prefs.setFirebaseToken(mActivity, null);
                    }

                }


            }

            @Override
            public void onFailed(Throwable t) {

                if (t instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }

                if (!mIsNotificationSwitchClicked) { //for signOut button
                    clearSessionAndRestart(apiHandler);
                }

            }
        });
    }

    private void clearSessionAndRestart(APIHandler apiHandler) {

        // Detaches the API interface and clears the token, birth date and gender before wiping all
        // prefs; the new MainActivity then starts without a session, and this activity is
        // finished.
        apiHandler.setApiInterface(null);
        Prefs.setToken(mActivity.getApplicationContext(), null);
        Prefs.setPatientDOB(mActivity, null);
        Prefs.setPatientGender(mActivity, null);
        Prefs.clearPrefs(mActivity);


        Intent intent = new Intent(mActivity, MainActivity.class);
        startActivity(intent);
        mActivity.finish();
    }

    private void navigateToChangePassword() {

        ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();

        FragmentManager childFragmentManager = getFragmentManager();

        // Popping the whole back stack first means back from change password returns to what the
        // container held beneath the stack, not to this screen. commitAllowingStateLoss lets the
        // transaction commit even after the state has been saved, at the cost of losing it on
        // restore.
        childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.user_dashboard_container, changePasswordFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();

    }

    private void loadHelpAndSupportUrl() {

        Utils.viewLink(mActivity, "http://www.helpdesk.example/help-desk/");
    }


}
