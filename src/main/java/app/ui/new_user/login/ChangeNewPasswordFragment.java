/*
 * Lets the user set a new password after an OTP step and picks one of two server calls from the
 * "is_first_login" argument. In the first-login path the OTP and the new password go to the
 * change-password API. On 200 the password is stored in Prefs, the server message is shown, and
 * after two seconds MedantaDashboardActivity opens. In the other path "medanta_id", "otp" and the
 * password go to the reset API, and a 200 returns to MainActivity. The arguments bundle from
 * getInstnace supplies every input, and the activity captured in onAttach serves all view work and
 * every API callback.
 */
package app.ui.new_user.login;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.APIHandler;
import app.listeners.APIListener;
import app.model.forgot_and_change_password.ChangePasswordData;
import app.model.forgot_and_change_password.ChangePasswordForMedantaId;
import app.model.forgot_and_change_password.ChangePasswordResponse;
import app.model.mphrx.ResetPasswordMedanta;
import app.prefs.Prefs;
import app.ui.medanta_user.medanta_user_dashboard.MedantaDashboardActivity;
import app.ui.new_user.home.DashBoardFragmentNew;
import app.ui.new_user.home.MainActivity;
import app.utils.SnackBarHandler;

import com.mds.medanta.R;

import java.io.IOException;

public class ChangeNewPasswordFragment extends Fragment {

    /**
     * The host activity is kept from onAttach and used for the window, strings, snackbars and
     * starting activities, including inside the API callbacks.
     */
    private Activity mActivity;
    private boolean mIsFirstLoginTrue = false;
    /**
     * Overwritten in onCreateView from the arguments; Bundle.getString gives null when the "otp"
     * key is absent.
     */
    private String otp="";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    /**
     * The bundle should carry "is_first_login" and "otp", plus "medanta_id" for the reset path.
     * onCreateView dereferences getArguments(), so a missing bundle throws a NullPointerException
     * there.
     */
    public static Fragment getInstnace(Bundle data) {
        Fragment fragment = new ChangeNewPasswordFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_password, null);
        // Pan mode moves the window up so the focused password field stays visible above the
        // keyboard instead of the layout being resized.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // getBoolean returns false when the key is missing, which selects the reset path.
        mIsFirstLoginTrue = getArguments().getBoolean("is_first_login");
        otp= getArguments().getString("otp");
        RelativeLayout btnUpdatePassword = view.findViewById(R.id.update_password_for_medanta);
        TextView navigateToDashboard = view.findViewById(R.id.navigate_to_home);

        EditText newPassword = view.findViewById(R.id.new_password);
        EditText confirmPassword = view.findViewById(R.id.confirm_password);


        btnUpdatePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String mNewPassowrd=newPassword.getText().toString();
                final String mConfirmPassword=confirmPassword.getText().toString();
                // Both fields must be non-empty, and then they must be exactly equal, with no
                // trimming or case folding. For example, "abc " and "abc" give the mismatch
                // snackbar. Only after that is the API chosen by mIsFirstLoginTrue.
                if (!mNewPassowrd.isEmpty() && !mConfirmPassword.isEmpty()) {
                    if (newPassword.getText().toString().equals(confirmPassword.getText().toString())) {
                        if (mIsFirstLoginTrue) {
                            callChangePasswordApi(otp, mNewPassowrd);
                        } else {
                            callResetPasswordAPI(newPassword.getText().toString());
                        }
                    } else {
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.new_password_and_confirm_password_should_be_same), mActivity.getString(R.string.ok));
                    }
                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_fill_all_fields), mActivity.getString(R.string.ok));
                }
            }
        });

        navigateToDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On first login this link returns to MainActivity and finishes the host.
                // Otherwise the dashboard fragment is swapped in within the same activity.
                if (mIsFirstLoginTrue) {
                    Intent intent = new Intent(mActivity, MainActivity.class);
                    startActivity(intent);
                    mActivity.finish();
                } else {
                    navigateToHome();
                }
            }
        });

        return view;
    }

    public void navigateToHome() {
        DashBoardFragmentNew dashBoardFragment = new DashBoardFragmentNew();
        FragmentTransaction fTrans = getFragmentManager().beginTransaction();
        fTrans.replace(R.id.container, dashBoardFragment);
        // Allowing state loss lets the commit go through even after the activity has saved its
        // state. The swap is not added to the back stack.
        fTrans.commitAllowingStateLoss();
    }

    public void callResetPasswordAPI(String password){

        // The id and OTP are read again from the arguments rather than from the otp field.
        final String MedantaId= getArguments().getString("medanta_id");
        final String OTP= getArguments().getString("otp");
        ChangePasswordForMedantaId changePasswordData=new ChangePasswordForMedantaId(MedantaId,OTP,password);
        APIHandler<ResetPasswordMedanta> mChangePasswordHandler= new APIHandler<>();
        mChangePasswordHandler.callChangePasswordForMedantaId(mActivity, changePasswordData , new APIListener<ResetPasswordMedanta>() {
            @Override
            public void onSuccess(ResetPasswordMedanta data, int statusCode) {
                // A 200 reply returns to MainActivity and finishes the host. Any other status
                // shows the server's message.
                if (statusCode == 200) {
                    Intent intent = new Intent(mActivity, MainActivity.class);
                    startActivity(intent);
                    mActivity.finish();
                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar(data.getMessage(), mActivity.getString(R.string.ok));
                }
            }

            @Override
            public void onFailed(Throwable t) {
                // Only an IOException produces the no-internet message, and other failure types
                // show nothing.
                if (t instanceof IOException){
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });


    }
    private void callChangePasswordApi(String OTP, final String NEW_PASSWORD) {
        ChangePasswordData changePasswordData = new ChangePasswordData(OTP, NEW_PASSWORD);
        APIHandler<ChangePasswordResponse> mChangePasswordHandler = new APIHandler<>();
        mChangePasswordHandler.callChangePasswordAPi(mActivity, changePasswordData, new APIListener<ChangePasswordResponse>() {
            @Override
            public void onSuccess(ChangePasswordResponse data, int statusCode) {
                if (statusCode == 200) {
                    // The new password is stored locally only after the server accepts it.
                    Prefs.setUserPassword(mActivity, NEW_PASSWORD);
                    String message = data.getMessage();
                    SnackBarHandler.getSnackBar().raiseSnackBar(message, mActivity.getString(R.string.ok));

                    // The 2000 ms delay leaves the success snackbar on screen before the activity
                    // is replaced.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            navigateToDashboard();
                        }
                    }, 2000);


                } else if (statusCode == 400) {
                    // A 400 reply shows the server's message, and other statuses take no action.
                    String message = data.getMessage();
                    SnackBarHandler.getSnackBar().raiseSnackBar(message, mActivity.getString(R.string.ok));
                }
            }

            @Override
            public void onFailed(Throwable t) {
                if (t instanceof IOException){
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }
    private void navigateToDashboard() {
        Intent i = new Intent(mActivity, MedantaDashboardActivity.class);
        // Passes the stored user id as "selected_profile", the same extra the splash screen sends
        // to this dashboard.
        i.putExtra("selected_profile", Prefs.getUserId(mActivity));
        startActivity(i);
        mActivity.finish();

    }
}
