/*
 * Final step of the Medanta ID reset flow, where the user sets a new password. getInstnace
 * attaches a bundle that must carry "medanta_id" and "otp", presumably from the OTP step. Tapping
 * update checks that both password fields are filled and identical, then sends the ID, OTP and new
 * password as a ChangePasswordForMedantaId request through APIHandler. A 200 reply opens
 * MedantaDashboardActivity, and a network failure shows the no-connection snackbar.
 */
package app.ui.new_user.medanta_id;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.APIHandler;
import app.listeners.APIListener;
import app.model.forgot_and_change_password.ChangePasswordForMedantaId;
import app.ui.medanta_user.medanta_user_dashboard.MedantaDashboardActivity;
import app.ui.new_user.home.DashBoardFragmentNew;
import app.ui.new_user.home.MainActivity;
import app.utils.SnackBarHandler;

import com.mds.medanta.R;

import java.io.IOException;

import okhttp3.ResponseBody;

public class ChangeNewPasswordFragment extends Fragment {

    /**
     * Saved in onAttach and used by the click handler and API callbacks for strings and for
     * starting the dashboard activity.
     */
    private Activity mActivity ;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity ;

    }

    /**
     * Callers must put "medanta_id" and "otp" in the bundle, because callResetPasswordAPI reads
     * both from the arguments.
     */
    public static Fragment getInstnace(Bundle bundle) {
        Fragment fragment = new ChangeNewPasswordFragment();
        fragment.setArguments(bundle);
        return fragment ;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_password , null);
        // Hides both header buttons while the password is being reset. Only the login reference is
        // checked for null.
        if(MainActivity.mLoginBtn!=null && MainActivity.mLoginBtn.get()!=null){
            MainActivity.mLoginBtn.get().setVisibility(View.GONE);
            MainActivity.mActivateMedanta.get().setVisibility(View.GONE);
        }
        RelativeLayout updateForMedantaLayout = (RelativeLayout)view.findViewById(R.id.update_password_for_medanta);
        final EditText newPassword = (EditText)view.findViewById(R.id.new_password);
        final EditText confirmPassword = (EditText)view.findViewById(R.id.confirm_password);

        updateForMedantaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPass = newPassword.getText().toString() ;
                String confirmPass = confirmPassword.getText().toString() ;
                // The empty check runs first, so blank fields show the fill-all-fields message
                // rather than the mismatch message.
                if(newPass.isEmpty() || confirmPass.isEmpty()) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_fill_all_fields), mActivity.getString(R.string.ok));
                } else {
                    // Comparison is exact and case-sensitive, so "abc1" against "Abc1" is rejected
                    // as a mismatch.
                    if(newPassword.getText().toString().equals(confirmPassword.getText().toString())) {
                        callResetPasswordAPI(newPassword.getText().toString());
                    }else {
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.new_password_and_confirm_password_should_be_same), mActivity.getString(R.string.ok));
                    }
                }
            }
        });


        TextView navigateToHome = (TextView)view.findViewById(R.id.navigate_to_home);
        navigateToHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToHome();
            }
        });

        return view ;
    }

    /**
     * Not added to the back stack, so Back from the dashboard does not return to the password
     * form.
     */
    private void navigateToHome() {
        DashBoardFragmentNew dbfn = new DashBoardFragmentNew();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container , dbfn);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void callResetPasswordAPI(String newPassword) {
        // Bundle.getString gives null for a missing key, and that null would go into the request
        // unchanged.
        String medantaId = getArguments().getString("medanta_id");
        String otp = getArguments().getString("otp");
        ChangePasswordForMedantaId changePasswordForMedantaIdRequest = new ChangePasswordForMedantaId(medantaId , otp , newPassword);
        APIHandler apiHandler = new APIHandler();
        apiHandler.callChangePasswordForMedantaId(mActivity, changePasswordForMedantaIdRequest, new APIListener<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody response, int statusCode) {
                // Only status 200 starts MedantaDashboardActivity. Other statuses leave the form
                // as it is and show no message.
                if(statusCode ==200) {
                    Intent intent = new Intent(mActivity , MedantaDashboardActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                // Only an IOException shows a snackbar. Any other failure leaves the screen
                // unchanged.
                if(throwable instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection),mActivity.getString(R.string.ok));
                }
            }
        });
    }
}
