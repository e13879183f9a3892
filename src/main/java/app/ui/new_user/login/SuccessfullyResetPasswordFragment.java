package app.ui.new_user.login;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.ui.new_user.home.MainActivity;

import com.mds.medanta.R;

/**
 * Shown after the password is reset. Its button opens sign-in, where the new password is used.
 */
public class SuccessfullyResetPasswordFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.successfully_reset_password, null);
        RelativeLayout loginToApp = view.findViewById(R.id.login_to_app);
        loginToApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToLogin();
            }
        });
        return view;
    }

    /**
     * Opens sign-in the way the drawer does: the back stack of the forgot-password flow is
     * cleared, so Back from sign-in does not return to it.
     */
    private void navigateToLogin() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(MainActivity.IS_NAVIGATE_TO_LOGIN, false);
        Fragment fragment = new LoginFragment();
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }
}
