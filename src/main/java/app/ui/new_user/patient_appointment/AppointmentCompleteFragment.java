/*
 * Shows the screen that follows a submitted appointment request, hides any open soft keyboard and
 * logs an analytics label each time its view is built. Its one button leads down one of two paths.
 * On a first login it shows a terms dialog: accepting swaps in the change-password fragment in the
 * same container, and cancelling clears the stored token and reopens the main activity. Otherwise
 * it opens the dashboard activity and passes the profile extras through. The dialog is kept in a
 * field so onDestroy can detach its callback.
 */
package app.ui.new_user.patient_appointment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import app.analytics.GoogleAnalyticsHandler;
import app.prefs.Prefs;
import app.ui.medanta_user.medanta_user_dashboard.MedantaDashboardActivity;
import app.ui.new_user.home.MainActivity;
import app.ui.new_user.login.ChangeNewPasswordFragment;
import app.utils.TermsAndConditionDialog;

import com.mds.medanta.R;

public class AppointmentCompleteFragment extends Fragment {
    /**
     * Set in onAttach, which runs before onCreateView, and used for system services, preferences
     * and intents.
     */
    private Activity mActivity;
    /**
     * Stays null unless the first-login path has run, which is why onDestroy checks it.
     */
    private TermsAndConditionDialog mTermsAndConditionDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the fragment manager attaches the root view itself.
        final View view = inflater.inflate(R.layout.detail_submitted, null);
        if (view != null) {
            // Hides a keyboard left open by the previous input screen, using the decor view's
            // window token.
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
        }

        GoogleAnalyticsHandler.setLabel("Android", "Appointment Raised", "Appointment Raised");

        Button willDoLater = (Button) view.findViewById(R.id.do_it_later);

        willDoLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionOnWillDoLater();
            }
        });
        return view;
    }

    private void actionOnWillDoLater() {

        // The first-login flag is cleared before the dialog returns a result, so a later tap skips
        // the dialog even if the terms were cancelled.
        if (Prefs.getIsUserFirstLogin(mActivity)) {

            Prefs.setIsUserFirstLogin(mActivity, false);
            mTermsAndConditionDialog = new TermsAndConditionDialog();

            mTermsAndConditionDialog.raiseAlertDialog(mActivity, new TermsAndConditionDialog.TermsAndConditionsAccepted() {
                @Override
                public void successFulLAccepted() {

                    GoogleAnalyticsHandler.setLabel("Android", "Successful Registration", "Successful Registration");

                    Prefs.setIsTermsAccepted(mActivity, true);
                    navigateToChangePassword();

                }

                @Override
                public void cancelTermsAndCondition() {

                    // Cancelling drops the stored token, opens the main activity and finishes this
                    // one, so back does not return here.
                    Prefs.setToken(mActivity, null);
                    Intent mainPageActivity = new Intent(mActivity, MainActivity.class);
                    startActivity(mainPageActivity);
                    mActivity.finish();

                }
            });

        } else {
            Intent intent = new Intent(mActivity, MedantaDashboardActivity.class);
            // The user's own id goes in first. putExtras below merges the bundle and replaces the
            // same key, so with user id 101 and a switched profile 205 the dashboard gets 205 and
            // is_profile_switched true; without a switch it gets only 101.
            intent.putExtra("selected_profile", Prefs.getUserId(mActivity));

            // Needs a non-null arguments bundle; a missing is_profile_switched reads as false.
            Bundle extras = getArguments();
            boolean isProfileSwitched = extras.getBoolean("is_profile_switched");
            Bundle bundle = new Bundle();
            if (isProfileSwitched) {

                bundle.putInt("selected_profile", extras.getInt("selected_profile"));
                bundle.putBoolean("is_profile_switched", extras.getBoolean("is_profile_switched"));

            }
            intent.putExtras(bundle);

            startActivity(intent);
            mActivity.finish();
        }
    }

    private void navigateToChangePassword() {
        Fragment changePasswordFragment = new ChangeNewPasswordFragment();

        // The same arguments Bundle object is handed on, so is_first_login is also added to this
        // fragment's own arguments.
        Bundle bundle = getArguments();
        bundle.putBoolean("is_first_login", true);
        changePasswordFragment.setArguments(bundle);
        FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();
        // Replaces whatever container holds this fragment's view, found through the view's parent
        // id; getView must still be non-null. Nothing goes on the back stack, so back does not
        // return here.
        mFragmentTransaction.replace(((ViewGroup) getView().getParent()).getId(), changePasswordFragment);
        // The commit does not throw if the dialog callback arrives after the activity has saved
        // its state, but the change can then be lost on restore.
        mFragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTermsAndConditionDialog != null)
            mTermsAndConditionDialog.removeCallBack();
    }
}
