/*
 * The post-login dashboard screen: it hosts a drawer fragment and swaps content screens into one
 * container. onCreate reads the selected profile id and the switch flag from the Intent, adds the
 * PostLoginDrawerFragment, then shows the home screen. The drawer calls back through
 * DrawerEventListener (callFragment, profileSwitch and the medication tab toggles) to change the
 * screen or the profile. The current profile is held in mSwitchId, mIsProfileSwitch and the static
 * patientId, which initFragment reads to build each fragment's arguments. Family data for the
 * relation and id lookups comes as a JSON string held in static fields of PostLoginDrawerFragment.
 */
package app.ui.medanta_user.medanta_user_dashboard;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import app.model.family_members.Family;
import app.prefs.Prefs;
import app.services.RefreshTokenService;
import app.ui.medanta_user.family_members.MyFamilyMemberFragment;
import app.ui.medanta_user.my_appointments.MyAppointmentFragment;
import app.ui.medanta_user.payment_and_reciept.PaymentFragment;
import app.ui.new_user.patient_appointment.AppointmentWithPrepaymentDetailFragment;
import app.utils.SnackBarHandler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mds.medanta.R;

import java.lang.reflect.Type;
import java.util.List;

public class MedantaDashboardActivity extends AppCompatActivity implements PostLoginDrawerFragment.DrawerEventListener {
    private static final String TAG = MedantaDashboardActivity.class.getSimpleName();
    /**
     * Assigned in onCreate; the menu icon, callFragment, profileSwitch and onBackPressed all open
     * or close its left drawer, so none of them can run before onCreate.
     */
    public DrawerLayout mDrawerLayout;
    /**
     * Keys for Intent extras and Bundle arguments passed between this activity and its fragments.
     */
    public static final String SELECTED_PROFILE = "selected_profile";
    public static final String Profile = "profile";
    public static final String RELATION = "relation";
    public static final String IS_PROFILE_SWITCHED = "is_profile_switched";
    public static final String MY_FAMILY_MEMBERS = "my_family_members";
    public static final String APPOINTMENT_ID = "appointmentId";
    public static final String IS_PREPAYMENT_ENABLED = "isPrepaymentEnabled";
    private PostLoginDrawerFragment mPostLoginDrawerFragment;
    public static final String MPHRX_PATIENT_ID = "mphrx_patient_id";
    /**
     * True when a family member is shown instead of the logged-in user; this field, not
     * initFragment's isProfileSwitch argument, decides whether profile extras go into the
     * arguments.
     */
    private boolean mIsProfileSwitch = false;
    private UserDashboardFragment mUserDashboardFragment;
    public TextView mNotificationCountTextView;
    /**
     * Id of the profile being shown; it starts as the SELECTED_PROFILE extra (0 when that extra is
     * absent) and profileSwitch changes it here.
     */
    public int mSwitchId;
    /**
     * Static, so every instance shares it and it keeps its value after the activity is gone;
     * onCreate, initFragment and profileSwitch overwrite it.
     */
    public static int patientId = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.user_dashboard);
        Prefs.setIsUserFirstLogin(getApplicationContext(), false);
        Intent intent = getIntent();
        // mSwitchId copies this just below, so the switch state starts as the launch profile.
        patientId = intent.getIntExtra(SELECTED_PROFILE, 0);
        mIsProfileSwitch = intent.getBooleanExtra(IS_PROFILE_SWITCHED, false);
        mSwitchId = patientId;
        // The drawer's arguments are built from mIsProfileSwitch and patientId, so both must be
        // read from the Intent before this call.
        initDrawerFragment();
        CoordinatorLayout coordinatorLayout = findViewById(R.id.coordinatorLayout);
        // The snackbar helper is bound to this coordinator layout; the retry and no-reports
        // snackbars raised in initFragment appear there.
        SnackBarHandler.getSnackBar().snackBarSetUp(coordinatorLayout);
        mNotificationCountTextView = findViewById(R.id.notification_count);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        ImageView side_panel = findViewById(R.id.menu_panel);
        side_panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        ImageView mNotificationImage = findViewById(R.id.notification_for_updates);
        mNotificationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notification icon reloads the home screen for the current profile.
                initFragment("home", mSwitchId, mIsProfileSwitch);
            }
        });
        initFragment("home", mSwitchId, mIsProfileSwitch);
    }

    /**
     * The drawer fragment is created once; later calls reuse that instance with its first
     * arguments, so a later profile change does not reach the drawer through this method.
     */
    public void initDrawerFragment() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(MedantaDashboardActivity.IS_PROFILE_SWITCHED, mIsProfileSwitch);
        bundle.putInt(MedantaDashboardActivity.SELECTED_PROFILE, patientId);
        if (mPostLoginDrawerFragment == null) {
            mPostLoginDrawerFragment = new PostLoginDrawerFragment();
            mPostLoginDrawerFragment.setArguments(bundle);
        }
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.navigation_controller_container, mPostLoginDrawerFragment, "Drawer_Fragment");
        // Commits even after the state has been saved, where a plain commit would throw; the
        // change can then be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    private void startRefreshTokenService() {
        Intent refreshTokenIntent = new Intent(getApplicationContext(), RefreshTokenService.class);
        startService(refreshTokenIntent);
    }

    /**
     * Builds the argument Bundle for the named screen and shows that screen in
     * user_dashboard_container; an unknown name leaves fragment null and nothing changes.
     */
    public void initFragment(String fragmentName, int switchId, boolean isProfileSwitch) {
        Fragment fragment = null;
        Bundle bundle = new Bundle();
        // When a profile has been switched, the static patientId follows switchId; for example,
        // after switching to id 42 every screen gets SELECTED_PROFILE 42.
        if (mIsProfileSwitch) {
            patientId = switchId;
            bundle.putInt(MedantaDashboardActivity.SELECTED_PROFILE, switchId);
            bundle.putBoolean(MedantaDashboardActivity.IS_PROFILE_SWITCHED, mIsProfileSwitch);
        }
        if (fragmentName.equals("home")) {
            // Home always gets SELECTED_PROFILE, even for the logged-in user, when it carries the
            // launch id.
            bundle.putInt(MedantaDashboardActivity.SELECTED_PROFILE, switchId);
            mUserDashboardFragment = UserDashboardFragment.getInstance(bundle);
            fragment = mUserDashboardFragment;
        } else if (fragmentName.equals("my_appointments")) {
            if (mIsProfileSwitch) {
                bundle.putInt(MedantaDashboardActivity.SELECTED_PROFILE, switchId);
                bundle.putBoolean(MedantaDashboardActivity.IS_PROFILE_SWITCHED, mIsProfileSwitch);
            }
            fragment = MyAppointmentFragment.getInstance(bundle);
        } else if (fragmentName.equals("my_family_members")) {
            // The family JSON string stays null until the drawer has filled it; in that case a
            // retry snackbar replaces navigation, and its retry rebuilds the drawer.
            if (PostLoginDrawerFragment.listOfFamilyInString != null) {
                bundle.putString(MedantaDashboardActivity.MY_FAMILY_MEMBERS, PostLoginDrawerFragment.listOfFamilyInString);
                bundle.putSerializable(MedantaDashboardActivity.Profile, PostLoginDrawerFragment.profile);
                fragment = MyFamilyMemberFragment.getInstance(bundle);
            } else {
                SnackBarHandler.getSnackBar().raiseSnackBarForRetry(getString(R.string.server_timeout), getString(R.string.retry), new SnackBarHandler.RetryCallListener() {
                    @Override
                    public void retryClicked() {
                        initDrawerFragment();
                    }
                });
            }
        } else if (fragmentName.equals("my_payment_reciept")) {
            if (mIsProfileSwitch) {
                bundle.putInt(MedantaDashboardActivity.SELECTED_PROFILE, switchId);
                bundle.putBoolean(MedantaDashboardActivity.IS_PROFILE_SWITCHED, mIsProfileSwitch);
            }
            fragment = PaymentFragment.getInstance(bundle);
        } else if (fragmentName.equals("my_reports")) {
            // When the drawer has not flagged an id as available, a snackbar is shown and the
            // current screen stays.
            if (!PostLoginDrawerFragment.mIsMedantaIdAvailable) {
                SnackBarHandler.getSnackBar().raiseSnackBar(MedantaDashboardActivity.this.getResources().getString(R.string.no_reports_available), MedantaDashboardActivity.this.getResources().getString(R.string.ok));
                return;
            }
            String relation = "";
            // This local String shadows the static patientId, so nothing stored here changes the
            // static field.
            String patientId = "";
            // Only a switched profile gets a relation and an mphrx id; for the logged-in user the
            // reports screen gets no profile extras.
            if (mIsProfileSwitch) {
                relation = getRelationOfSelected(switchId);
                patientId = getMphrxPatientIdOfSelected(switchId);
                bundle.putString(MedantaDashboardActivity.RELATION, relation);
                bundle.putString(MedantaDashboardActivity.MPHRX_PATIENT_ID, patientId);
                bundle.putBoolean(MedantaDashboardActivity.IS_PROFILE_SWITCHED, mIsProfileSwitch);
            }
            fragment = MyReportsFragment.getInstance(bundle);
        } else if (fragmentName.equals("settings")) {
            fragment = new SettingsFragment();
        }

        if (fragment != null) {
            FragmentManager fragmentManager = getFragmentManager();
            // Clearing the whole back stack first keeps at most one drawer screen above the base,
            // so Back from any of them returns to the screen underneath, normally home.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.user_dashboard_container, fragment);
            // Home is never put on the back stack, so Back on home reaches super.onBackPressed and
            // leaves the activity.
            if (!(fragment instanceof UserDashboardFragment)) {
                transaction.addToBackStack(null);
            }

            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Parses the family JSON on every call and scans for the id; when no entry matches it returns
     * an empty string.
     */
    private String getRelationOfSelected(int selectedId) {
        String relation = "";
        Gson gson = new Gson();
        Type listOfFamily = new TypeToken<List<Family>>() {
        }.getType();
        List<Family> listOfFamilyObjects = gson.fromJson(PostLoginDrawerFragment.listOfFamilyInString, listOfFamily);
        for (int i = 0; i < listOfFamilyObjects.size(); i++) {
            Family familyObject = listOfFamilyObjects.get(i);
            if (familyObject.getId() == selectedId) {
                relation = familyObject.getRelation();
                break;
            }
        }
        return relation;
    }

    /**
     * The same lookup as getRelationOfSelected, but it returns the member's mphrx patient id as
     * text, so 1203 becomes "1203"; no match gives an empty string.
     */
    private String getMphrxPatientIdOfSelected(int selectedId) {
        String mphrxId = "";
        Gson gson = new Gson();
        Type listOfFamily = new TypeToken<List<Family>>() {
        }.getType();
        List<Family> listOfFamilyObjects = gson.fromJson(PostLoginDrawerFragment.listOfFamilyInString, listOfFamily);
        for (int i = 0; i < listOfFamilyObjects.size(); i++) {
            Family familyObject = listOfFamilyObjects.get(i);
            if (familyObject.getId() == selectedId) {
                mphrxId = String.valueOf(familyObject.getFamilyMember().getMphrxPatientId());
                break;
            }
        }
        return mphrxId;
    }

    @Override
    public void callFragment(String fragmentName) {
        // Drawer taps keep the current profile: mSwitchId is passed and the field flag still
        // decides the profile extras; the drawer closes after the commit.
        initFragment(fragmentName, mSwitchId, false);
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    @Override
    public void profileSwitch(int pId, boolean isProfileSwitch, int relativeId) {
        // Cleared so that the home fragment created by initFragment below becomes the one the
        // medication callbacks talk to.
        mUserDashboardFragment = null;
        mDrawerLayout.closeDrawer(Gravity.LEFT);
        // Both profile fields must be set before initFragment, which reads mIsProfileSwitch
        // instead of its own argument.
        mIsProfileSwitch = isProfileSwitch;
        mSwitchId = pId;
        // Back to Self too, so later calls (the updates count) are for the shown profile.
        patientId = pId;
        initFragment("home", mSwitchId, isProfileSwitch);
    }

    /**
     * handle show/hide of myMedication tab based on selected profile
     */
    @Override
    public void showMyMedicationTab() {
        // Uses the dashboard from the last home load; initFragment("home") assigns it, and
        // profileSwitch clears it only right before such a load.
        mUserDashboardFragment.showMyMedicationLayout();
    }

    @Override
    public void hideMedicationTab() {
        mUserDashboardFragment.hideMyMedicationTab();
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes Back first.
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            Fragment fragment = getFragmentManager().findFragmentById(R.id.user_dashboard_container);
            // That screen handles Back itself, so the fragment stack is not popped for it.
            if (fragment instanceof AppointmentWithPrepaymentDetailFragment) {
                ((AppointmentWithPrepaymentDetailFragment) fragment).onBackPressed();
            } else {
                super.onBackPressed();
            }
        }
    }
}
