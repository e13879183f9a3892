/*
 * Hosts the signed-out home screen: a portrait-only activity with a left drawer whose content
 * area, R.id.container, is swapped among the dashboard, login, help, FAQ and ID-activation
 * fragments. Before the layout is built, onCreate checks stored preferences and, when a token
 * exists, forwards to MedantaDashboardActivity or first asks for terms acceptance. Drawer picks
 * and the toolbar's login and activate buttons all go through drawerItemSelected or
 * navigateToActivateMedantaId. Resume and pause report visibility to MedantaApp, and back presses
 * close the drawer or defer to some fragments before the default behaviour.
 */
package app.ui.new_user.home;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import app.prefs.Prefs;
import app.ui.medanta_user.medanta_user_dashboard.MedantaDashboardActivity;
import app.ui.new_user.login.LoginFragment;
import app.ui.new_user.medanta_id.ActivateMedantaIdFragment;
import app.ui.new_user.patient_appointment.AppointmentWithPrepaymentDetailFragment;
import app.ui.new_user.patient_appointment.PatientConditionFragment;
import app.utils.SnackBarHandler;
import app.utils.TermsAndConditionDialog;

import com.mds.medanta.R;

import java.lang.ref.WeakReference;

public class MainActivity extends AppCompatActivity implements DrawerFragment.DrawerItemClickListener, DashBoardFragmentNew.ToolbarChangeListener {
    /**
     * Keys used both for reading this activity's launching intent and for the arguments bundle
     * handed to LoginFragment.
     */
    public static final String PASSWORD = "password";
    public static final String USERNAME = "username";
    public static final String IS_NAVIGATE_TO_LOGIN = "is_navigate_to_login";
    /**
     * Static weak references let other classes reach the two toolbar buttons without keeping this
     * activity alive; onCreate reassigns them each time the activity is created.
     */
    public static WeakReference<ImageView> mActivateMedanta;
    public static WeakReference<ImageView> mLoginBtn;
    private DrawerLayout mDrawerLayout;
    /**
     * Read once in onCreate; it also decides whether credential extras are forwarded to the login
     * fragment.
     */
    private boolean mIsNavigateToLogin;
    /**
     * Only assigned when a token exists but terms are not yet accepted; onDestroy uses non-null to
     * detach the dialog's callback.
     */
    private TermsAndConditionDialog mTermsAndConditionDialog;
    private ImageView mLogoMedantaImage;
    private ImageView mMenuPanel;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Runs before setContentView; finish() does not end onCreate, so the layout and listeners
        // below are still set up even when the user is forwarded.
        navigateToDashboard();
        setContentView(R.layout.activity_main);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        ImageView login_btn = findViewById(R.id.login_btn);
        ImageView activate = findViewById(R.id.activate);
        mLogoMedantaImage = findViewById(R.id.logo);
        mToolbar = findViewById(R.id.toolbar);
        mActivateMedanta = new WeakReference<>(activate);
        mLoginBtn = new WeakReference<>(login_btn);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        mIsNavigateToLogin = getIntent().getBooleanExtra(IS_NAVIGATE_TO_LOGIN, false);
        // Only on first creation; after recreation the fragment manager restores the container's
        // fragment, which a new replace would overwrite.
        if (savedInstanceState == null) {
            setUpHomeFragment(new DashBoardFragmentNew());
            if (mIsNavigateToLogin) {
                // Code 1 is the sign-in branch of drawerItemSelected.
                drawerItemSelected(1);
            }
        }
        final CoordinatorLayout coordinatorLayout = findViewById(R.id.coordinatorLayout);
        SnackBarHandler.getSnackBar().snackBarSetUp(coordinatorLayout);
        mMenuPanel = findViewById(R.id.menu_panel);
        mMenuPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        // get() is safe to dereference here because the local variable activate still holds the
        // view strongly.
        mActivateMedanta.get().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToActivateMedantaId();
            }
        });
        mLoginBtn.get().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerItemSelected(1);
            }
        });
    }

    /**
     * With no token nothing happens and the home screen stays. With a token and accepted terms,
     * the dashboard is started with the stored user id as selected_profile and this activity
     * finishes; otherwise the terms dialog decides between that same forward and simply finishing.
     */
    private void navigateToDashboard() {
        String token = Prefs.getToken(getApplicationContext());
        boolean isTermsAccepted = Prefs.getIsTersmAccepted(getApplicationContext());
        if (token != null) {
            if (isTermsAccepted) {
                Intent mIntent = new Intent(getApplicationContext(), MedantaDashboardActivity.class);
                mIntent.putExtra("selected_profile", Prefs.getUserId(getApplicationContext()));
                startActivity(mIntent);
                finish();
            } else {
                mTermsAndConditionDialog = new TermsAndConditionDialog();
                mTermsAndConditionDialog.raiseAlertDialog(MainActivity.this, new TermsAndConditionDialog.TermsAndConditionsAccepted() {
                    @Override
                    public void successFulLAccepted() {
                        // Stored before leaving so the next launch skips the dialog.
                        Prefs.setIsTermsAccepted(MainActivity.this, true);
                        Intent mIntent = new Intent(getApplicationContext(), MedantaDashboardActivity.class);
                        mIntent.putExtra("selected_profile", Prefs.getUserId(getApplicationContext()));
                        startActivity(mIntent);
                        finish();
                    }

                    @Override
                    public void cancelTermsAndCondition() {
                        finish();
                    }
                });
            }

        }
    }

    private void navigateToActivateMedantaId() {

        Fragment mActivateFragment = new ActivateMedantaIdFragment();
        FragmentManager fragmentManager = getFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every stacked entry, so after the one
        // entry added below, back returns to the base fragment set by setUpHomeFragment.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, mActivateFragment);
        fragmentTransaction.addToBackStack(null);
        // Allowing state loss lets the switch happen even after the activity's state was saved, at
        // the cost of the change being dropped if the activity is later restored.
        fragmentTransaction.commitAllowingStateLoss();
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * No back-stack entry is added, so this fragment becomes the base that popping the whole stack
     * returns to.
     */
    public void setUpHomeFragment(Fragment vHomeFragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, vHomeFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void drawerItemSelected(int defaultHome) {
        switch (defaultHome) {

            // Sign in
            case 1:
                Bundle mBundleForLogin = new Bundle();
                Fragment mSignInFragment = new LoginFragment();
                FragmentManager mSignInFragManager = getFragmentManager();
                // Like ID activation, sign-in clears the back stack so back goes straight to the
                // base fragment.
                mSignInFragManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction signInFrags = mSignInFragManager.beginTransaction();
                signInFrags.replace(R.id.container, mSignInFragment);

                // For example, a launch with is_navigate_to_login true and username and password
                // extras gives the fragment both strings and the flag true; absent extras arrive
                // as null strings. Otherwise only the flag false is passed.
                if (mIsNavigateToLogin) {
                    mBundleForLogin.putString(USERNAME, getIntent().getStringExtra(USERNAME));
                    mBundleForLogin.putString(PASSWORD, getIntent().getStringExtra(PASSWORD));
                    mBundleForLogin.putBoolean(IS_NAVIGATE_TO_LOGIN, true);
                    mSignInFragment.setArguments(mBundleForLogin);
                } else {
                    mBundleForLogin.putBoolean(IS_NAVIGATE_TO_LOGIN, false);
                    mSignInFragment.setArguments(mBundleForLogin);
                }

                signInFrags.addToBackStack(null);
                signInFrags.commitAllowingStateLoss();
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                break;

            // Help and support
            case 3:
                // Help and FAQ do not clear the stack; each pick stacks on whatever is showing.
                Fragment mHelpsFragment = new HelpAndSupportFragment();
                FragmentManager mManager = getFragmentManager();
                FragmentTransaction mTransaction = mManager.beginTransaction();
                mTransaction.replace(R.id.container, mHelpsFragment);
                mTransaction.addToBackStack(null);
                mTransaction.commitAllowingStateLoss();
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                break;

            // FAQ
            case 4:
                Fragment mFqaFragment = new FaqFragment();
                FragmentManager mFqaManager = getFragmentManager();
                FragmentTransaction mFQATransaction = mFqaManager.beginTransaction();
                mFQATransaction.replace(R.id.container, mFqaFragment);
                mFQATransaction.addToBackStack(null);
                mFQATransaction.commitAllowingStateLoss();
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                break;

            // Activate Medanta ID
            case 5:
                navigateToActivateMedantaId();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the app-wide visibility flag read through MedantaApp.isActivityVisible.
        MedantaApp.activityResumed();
        // The weak reference may already be cleared, hence the check before showing the button on
        // each resume.
        if (mLoginBtn.get() != null)
            mLoginBtn.get().setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MedantaApp.activityPaused();
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the first back press; only a closed drawer lets the current
        // fragment's rules apply.
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            Fragment mFragment = getFragmentManager().findFragmentById(R.id.container);
            if (mFragment instanceof PatientConditionFragment) {
                // When the fragment reports true from this getter, the back press is consumed and
                // nothing happens.
                if (!((PatientConditionFragment) mFragment).ismIsNavigatedFromNOnExisting()) {
                    super.onBackPressed();
                }
            } else if (mFragment instanceof AppointmentWithPrepaymentDetailFragment) {
                ((AppointmentWithPrepaymentDetailFragment) mFragment).onBackPressed();
            } else {
                super.onBackPressed();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTermsAndConditionDialog != null) {
            mTermsAndConditionDialog.removeCallBack();
        }
    }

    @Override
    public void changeToolbar(boolean home) {
        if (home) {
            mToolbar.setBackgroundColor(Color.WHITE);
            mMenuPanel.setBackgroundResource(R.drawable.red_menu);
            mLogoMedantaImage.setBackgroundResource(R.drawable.logo);
        } else {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.theme_color));
            mMenuPanel.setBackgroundResource(R.drawable.ic_menu_white);
            mLogoMedantaImage.setBackgroundResource(R.drawable.logo_white);
        }
    }
}
