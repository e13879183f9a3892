/*
 * Shows the pre-login dashboard and turns its four tappable areas into fragment navigation. Two
 * areas open the appointment search with a search-type argument, one opens login and one opens ID
 * activation. Each navigation replaces what the container view holds and pushes onto the back
 * stack, so Back returns to this dashboard. The hosting activity must implement
 * ToolbarChangeListener, which is told to switch its toolbar on when this screen resumes and off
 * when it stops.
 */
package app.ui.new_user.home;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.ui.new_user.login.LoginFragment;
import app.ui.new_user.medanta_id.ActivateMedantaIdFragment;

import com.mds.medanta.R;

public class DashBoardFragmentNew extends Fragment {

    /**
     * These two values are stored under SEARCHED_TYPE to tell the search screen whether a doctor
     * search or an ailment search was chosen.
     */
    public static final String DOCTOR_SEARCHED = "doctor_searched";
    public static final String AILMENT_SEARCHED = "ailment_seached";

    private Activity mActivity;

    private ToolbarChangeListener mToolbarChangeListener;

    //Bundle Key
    public static final String SEARCHED_TYPE = "searched_type";
    public static final String INSTANT_PHYSICIAN = "instant_physician";

    public static String FRAGMENT_STATE = "fragment_state";

    private static String TAG = "DashboardFragment";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
        // The cast throws ClassCastException if the host activity does not implement
        // ToolbarChangeListener, so any activity that shows this fragment must implement it.
        mToolbarChangeListener = (ToolbarChangeListener) mActivity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means layout params on the layout's root are ignored; the
        // fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.dashboard_pre_login, null);
        rootView.findViewById(R.id.find_a_doctor_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToSearchForAppointment(DOCTOR_SEARCHED);
            }
        });

        rootView.findViewById(R.id.need_help_when_no_doctor_found).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToSearchForAppointment(AILMENT_SEARCHED);
            }
        });

        rootView.findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToLoginFragment();
            }
        });

        rootView.findViewById(R.id.activate_using_patient_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToActivateMedantaIdFragment();
            }
        });
        return rootView;
    }

    /**
     * Wraps the search type in a Bundle under SEARCHED_TYPE and hands it to the search fragment's
     * factory; for example, tapping find-a-doctor passes DOCTOR_SEARCHED.
     */
    public void navigateToSearchForAppointment(String searchType) {
        Bundle searchForAppoinmentBundle = new Bundle();
        searchForAppoinmentBundle.putString(SEARCHED_TYPE, searchType);
        Fragment searchForAppointmentFragment = SearchForAppointmentFragment.getInstance(searchForAppoinmentBundle);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.container, searchForAppointmentFragment);
        ft.addToBackStack(null);
        // commitAllowingStateLoss lets the commit run even after the activity has saved its state,
        // but the transaction may then be dropped if the activity is later restored from that
        // state; the two navigation methods below commit the same way.
        ft.commitAllowingStateLoss();
    }

    private void navigateToActivateMedantaIdFragment() {
        ActivateMedantaIdFragment activateUsingPatientIdFragment = new ActivateMedantaIdFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.container, activateUsingPatientIdFragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    private void navigateToLoginFragment() {
        LoginFragment loginFragment = new LoginFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.container, loginFragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onStop: the toolbar is switched on at every resume and off at every stop, so
        // its state follows whether this screen is in the foreground.
        mToolbarChangeListener.changeToolbar(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        mToolbarChangeListener.changeToolbar(false);
    }

    public interface ToolbarChangeListener {
        public void changeToolbar(boolean isActive);
    }

}
