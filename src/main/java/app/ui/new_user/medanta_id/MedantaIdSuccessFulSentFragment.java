/*
 * Confirmation screen shown once the id has been sent. It tells the user the phone number, and the
 * email when masking returns one, in masked form, and makes the shared header buttons visible. Its
 * button opens the login screen. The arguments must carry "email" and "contact".
 */
package app.ui.new_user.medanta_id;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.new_user.home.MainActivity;
import app.ui.new_user.login.LoginFragment;
import app.utils.Utils;

import com.mds.medanta.R;

public class MedantaIdSuccessFulSentFragment extends Fragment {

    private Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.medanta_id_successfuly_sent, null);
        TextView sentOtpLabel = view.findViewById(R.id.sent_otp_label);
        String email = getArguments().getString("email");
        String phone = getArguments().getString("contact");
        String mEmail = Utils.replaceForEmail(email, 3, '*');
        String mPhone = Utils.replaceForPhoneNumber(phone, 3, 5, '*');
        // A null masked email leaves only the phone in the message.
        if(mEmail != null){
            sentOtpLabel.setText(Html.fromHtml(mActivity.getString(R.string.we_have_medanta_id_to_user) + mPhone + " " + mActivity.getString(R.string.and) + " " + mEmail));
        }else{
            sentOtpLabel.setText(Html.fromHtml(mActivity.getString(R.string.we_have_medanta_id_to_user) + mPhone));
        }
        // Shown only when the login button reference is set and still holds a view.
        if(MainActivity.mLoginBtn != null && MainActivity.mLoginBtn.get() != null) {
            MainActivity.mLoginBtn.get().setVisibility(View.VISIBLE);
            MainActivity.mActivateMedanta.get().setVisibility(View.VISIBLE);
        }

        RelativeLayout mLoginToApp = view.findViewById(R.id.login_to_app);
        mLoginToApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // LoginFragment receives is_navigate_to_login set to false.
                bundle.putBoolean("is_navigate_to_login", false);
                Fragment fragment = new LoginFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // add, not replace, leaves this screen under the login fragment in the container,
                // and the back stack entry removes the login fragment on Back.
                fragmentTransaction.add(R.id.container, fragment);
                // Setting the arguments after add still works because the transaction has not been
                // committed and the fragment is not yet attached.
                fragment.setArguments(bundle);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commitAllowingStateLoss();
            }
        });

        return view;
    }
}
