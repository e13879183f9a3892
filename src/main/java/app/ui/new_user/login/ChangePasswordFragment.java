/*
 * Changes the password of a logged-in user from three fields. All three must be non-empty by
 * ValidationUtil, and the new value must equal the confirmation, before the old and new passwords
 * are sent to the change-password API. A 200 reply stores the new password in Prefs and shows the
 * server message, a 400 shows the server message, and any failure shows a generic server error.
 * The back icon pops the fragment back stack.
 */
package app.ui.new_user.login;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.api.APIHandler;
import app.listeners.APIListener;
import app.model.forgot_and_change_password.ChangePasswordData;
import app.model.forgot_and_change_password.ChangePasswordResponse;
import app.prefs.Prefs;
import app.utils.SnackBarHandler;
import app.utils.ValidationUtil;

import com.mds.medanta.R;

public class  ChangePasswordFragment extends Fragment {
    /**
     * The host activity is captured at attach time and used for strings and snackbars inside the
     * API callbacks.
     */
    private Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.change_password, null);

        RelativeLayout btnUpdatePassword = view.findViewById(R.id.update_password);
        final EditText currentPassword = view.findViewById(R.id.current_password);
        final EditText newPassword = view.findViewById(R.id.new_password);
        final EditText confirmPassword = view.findViewById(R.id.confirm_password);

        btnUpdatePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mOldPassword = currentPassword.getText().toString();
                String newPasswordStr = newPassword.getText().toString();
                String confirmPasswordStr = confirmPassword.getText().toString();
                // All three fields are checked for content first, then new and confirm must match
                // exactly. The current password is not compared with the new one.
                if (ValidationUtil.checkForNonEmpty(mOldPassword) && ValidationUtil.checkForNonEmpty(newPasswordStr) && ValidationUtil.checkForNonEmpty(confirmPasswordStr)) {
                    if (newPasswordStr.equals(confirmPasswordStr)) {
                        callChangePasswordApi(mOldPassword, newPasswordStr);
                    } else {
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.new_password_and_confirm_password_should_be_same), mActivity.getString(R.string.ok));
                    }
                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_fill_all_fields), mActivity.getString(R.string.ok));
                }
            }
        });


        ImageView navigateToDashboard = view.findViewById(R.id.back_from_change_password_to_dashboard);
        navigateToDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the back stack instead of starting an activity, so the previous fragment
                // shows again.
                ChangePasswordFragment.this.getFragmentManager().popBackStack();
            }
        });
        return view;
    }

    private void callChangePasswordApi(String OLD_PASSWORD, final String NEW_PASSWORD) {
        // The same request type is built from the OTP and new password in
        // ChangeNewPasswordFragment; here its first value is the current password.
        ChangePasswordData changePasswordData = new ChangePasswordData(OLD_PASSWORD, NEW_PASSWORD);
        APIHandler<ChangePasswordResponse> mChangePasswordHandler = new APIHandler<>();
        mChangePasswordHandler.callChangePasswordAPi(mActivity, changePasswordData, new APIListener<ChangePasswordResponse>() {
            @Override
            public void onSuccess(ChangePasswordResponse data, int statusCode) {
                if (statusCode == 200) {
                    // The new password is saved locally only on 200, so the stored value follows
                    // what the server accepted.
                    Prefs.setUserPassword(mActivity, NEW_PASSWORD);
                    String message = data.getMessage();
                    SnackBarHandler.getSnackBar().raiseSnackBar(message, mActivity.getString(R.string.ok));
                } else if (statusCode == 400) {
                    String message = data.getMessage();
                    SnackBarHandler.getSnackBar().raiseSnackBar(message, mActivity.getString(R.string.ok));
                }
            }

            @Override
            public void onFailed(Throwable t) {
                // Every failure, network errors included, shows the same server-error text, unlike
                // ChangeNewPasswordFragment, which gives IOException its own message.
                SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.server_error), mActivity.getString(R.string.ok));
            }
        });
    }
}
