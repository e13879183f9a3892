/*
 * Takes a new password twice and submits it together with the user id and one-time code passed in
 * as arguments. getInstance attaches that bundle, and callResetPasswordAPI reads "user_id" and
 * "otp" from it, so the fragment must be built with both keys. A 200 response swaps in the success
 * screen; any other response shows the server's message in a snackbar. The back link replaces the
 * container with the new-user dashboard.
 */
package app.ui.new_user.login;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.APIHandler;
import app.listeners.APIListener;
import app.model.forgot_and_change_password.ChangePassword;
import app.model.forgot_and_change_password.ChangePasswordData;
import app.model.forgot_and_change_password.ChangePasswordResponse;
import app.model.mphrx.ResetPasswordMedanta;
import app.ui.new_user.home.DashBoardFragmentNew;
import app.utils.SnackBarHandler;

import com.mds.medanta.R;

import java.io.IOException;

/**
 * Reset password Flow
 */

public class ResetPasswordFragment extends Fragment {
    private Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;

    }

    /**
     * Factory that attaches the caller's bundle, which is where callResetPasswordAPI later finds
     * the user id and code.
     */
    public static Fragment getInstance(Bundle bundle) {
        Fragment fragment = new ResetPasswordFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.reset_password, null);
        RelativeLayout updatePassword = rootview.findViewById(R.id.update_password);
        final EditText newPassword = rootview.findViewById(R.id.new_password);
        final EditText confirmPassword = rootview.findViewById(R.id.confirm_password);
        updatePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Emptiness is checked before equality; a field holding only spaces counts as
                // filled.
                if (newPassword.getText().toString().isEmpty() || confirmPassword.getText().toString().isEmpty()) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_fill_all_fields), mActivity.getString(R.string.ok));
                } else {
                    // The comparison is exact and case-sensitive, so "abc" and "abc " differ and
                    // produce the mismatch snackbar.
                    if (newPassword.getText().toString().equals(confirmPassword.getText().toString())) {
                        callResetPasswordAPI(newPassword.getText().toString());
                    } else {
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.new_password_and_confirm_password_should_be_same), mActivity.getString(R.string.ok));
                    }
                }
            }
        });

        TextView backToHome = rootview.findViewById(R.id.back_to_home_screen_from_reset_password);

        backToHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                navigateToHomeScreen();
            }
        });

        return rootview;

    }

    private void callChangePasswordApi(String oldPassword, String newPassword) {
        final ChangePasswordData changePassword = new ChangePasswordData(oldPassword, newPassword);
        final APIHandler<ChangePasswordResponse> apiHandler = new APIHandler<>();
        apiHandler.callChangePasswordAPi(mActivity, changePassword, new APIListener<ChangePasswordResponse>() {
            @Override
            public void onSuccess(ChangePasswordResponse responseObject, int statusCode) {
                if (statusCode == 200) {
                    String passwordResponse = responseObject.getMessage();
                    SnackBarHandler.getSnackBar().raiseSnackBar(passwordResponse, mActivity.getString(R.string.ok));
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            navigateToSuccessfullyUpdatedFragment();
                        }
                    }, 2000);
                } else if (statusCode == 400) {
                    String passwordResponseError = responseObject.getMessage();
                    SnackBarHandler.getSnackBar().raiseSnackBar(passwordResponseError, mActivity.getString(R.string.ok));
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

    private void navigateToHomeScreen() {
        DashBoardFragmentNew dashboardFragment = new DashBoardFragmentNew();
        FragmentTransaction callingFragment = getFragmentManager().beginTransaction();
        callingFragment.replace(R.id.container, dashboardFragment);
        // No back-stack entry is added, so Back from the dashboard does not return to this form.
        callingFragment.commitAllowingStateLoss();
    }

    public void callResetPasswordAPI(String password) {
        // getArguments() returns null when the fragment was created without a bundle, and this
        // line would then throw NullPointerException.
        String userId = getArguments().getString("user_id");
        String resetToken = getArguments().getString("otp");
        final ChangePassword changePassword = new ChangePassword(userId, resetToken, password);
        APIHandler<ResetPasswordMedanta> apiHandler = new APIHandler<>();
        apiHandler.callChangePassword(mActivity, changePassword, new APIListener<ResetPasswordMedanta>() {
            @Override
            public void onSuccess(ResetPasswordMedanta responseObject, int statusCode) {
                if (statusCode == 200) {
                    navigateToSuccessfullyUpdatedFragment();
                } else {
                    // Any non-200 status shows the message carried by the response object instead
                    // of navigating.
                    SnackBarHandler.getSnackBar().raiseSnackBar(responseObject.getMessage(), mActivity.getString(R.string.ok));
                }
            }

            @Override
            public void onFailed(Throwable error) {
                // Only IOException failures produce the no-connection snackbar; other errors are
                // ignored.
                if (error instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }

    public void navigateToSuccessfullyUpdatedFragment() {
        // getFragmentManager() returns null once the fragment is detached, so a callback that
        // arrives after the user has left exits here instead of throwing.
        if (getFragmentManager() == null) {
            return;
        }
        Fragment buildFragment = new SuccessfullyResetPasswordFragment();
        FragmentTransaction callingfragment = getFragmentManager().beginTransaction();
        callingfragment.replace(R.id.container, buildFragment);
        // The success screen also replaces the container without a back-stack entry, so Back does
        // not reopen the reset form.
        callingfragment.commitAllowingStateLoss();
    }
}
