/*
 * Asks for a phone number, validates it and requests a one-time password for it, moving on to the
 * verify screen on success. Arguments given to this fragment are passed on: changeFragment hands
 * them to each replacement, and navigateToVerifyOtp adds the country code and number before
 * passing them to the verify screen. An instant-physician flag in those arguments decides which
 * login-with-user-id button is wired and where it leads. Country selection state comes from the
 * base class and is initialized in onActivityCreated.
 */
package app.ui.new_user.otp_login;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.api.APIHandler;
import app.api.ApiConstants;
import app.country_with_flag.BaseFlagFragment;
import app.listeners.APIListener;
import app.listeners.IOnBackPressed;
import app.model.GenerateOTP;
import app.model.GetOTP;
import app.ui.new_user.home.DashBoardFragmentNew;
import app.ui.new_user.login.LoginFragment;
import app.ui.new_user.medanta_id.ActivateMedantaIdFragment;
import app.utils.SnackBarHandler;
import app.utils.ValidationUtil;

import com.mds.medanta.R;

import java.io.IOException;

public class Generate_Otp extends BaseFlagFragment implements IOnBackPressed {
    private EditText phone;
    private RelativeLayout back, generateOTP;
    /**
     * Set in onAttach and used in place of getActivity by most calls here, including the API
     * callbacks that run after the view is built.
     */
    private Activity mActivity;
    private Button loginWithUserId;
    private TextView mActivateMedantaId;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }
    /**
     * Stays false when there are no arguments, because the read below then throws and the
     * exception is swallowed.
     */
    boolean isInstantPhysician = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout parameters of the XML root are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.activity_generate_otp, null);

        initUI(view);

        phone = (EditText) view.findViewById(R.id.contact_number);
        back = (RelativeLayout) view.findViewById(R.id.back);
        generateOTP = (RelativeLayout) view.findViewById(R.id.generateOTP);
        mActivateMedantaId=(TextView)view.findViewById(R.id.activate_medanta_id_text);
        mActivateMedantaId.setText(Html.fromHtml("First time <font color='#DA5234'>Click Here</font>."), TextView.BufferType.SPANNABLE);
        mActivateMedantaId.setOnClickListener(v -> navigateToActivateMedantaIdFragment());
        try {
            isInstantPhysician = getArguments().getBoolean(DashBoardFragmentNew.INSTANT_PHYSICIAN);

        } catch (Exception e) {
        }
        // In instant-physician mode the layout swaps which block is visible, and the second
        // user-id button is wired instead of the first.
        if (isInstantPhysician) {
            view.findViewById(R.id.userIdFirst).setVisibility(View.GONE);
            view.findViewById(R.id.otpFirst).setVisibility(View.VISIBLE);
            loginWithUserId = (Button) view.findViewById(R.id.loginWithUserId2);
        } else {
            loginWithUserId = (Button) view.findViewById(R.id.loginWithUserId);
        }


        back.setOnClickListener(v -> {
            changeFragment(new DashBoardFragmentNew());
        });

        generateOTP.setOnClickListener(v -> {
            hideKeyboard();
            callGenerateOTP();
        });

        loginWithUserId.setOnClickListener(v -> {
            // Pops the back stack when it has entries and the flag is off; otherwise, for example
            // with an empty stack or in instant-physician mode, it opens the login screen in place
            // of this one.
            if (getFragmentManager().getBackStackEntryCount() != 0 && !isInstantPhysician) {
                getFragmentManager().popBackStack();
            } else {
                changeFragment(new LoginFragment());
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets up the base class's country data using the activity captured in onAttach, once the
        // activity has been created.
        initCodes(mActivity);
    }

    private void hideKeyboard() {
        try {
            // Hide Keyboard
            InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // When no view has focus, getCurrentFocus returns null; the resulting exception is
            // ignored and the keyboard is left as it is.
            inputManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    private void navigateToActivateMedantaIdFragment() {
        ActivateMedantaIdFragment activateMedantaIdFragment = new ActivateMedantaIdFragment();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, activateMedantaIdFragment);
        // Unlike the other transitions here, this one is added to the back stack, so back returns
        // to the OTP form.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }
    public void callGenerateOTP() {
        final SnackBarHandler snackBar = SnackBarHandler.getSnackBar();
        // The validator returns an error message for a bad number and null for a good one; the
        // message becomes the snackbar text and no request is sent.
        if (ValidationUtil.isValidPhoneNumber(phone.getText().toString(),
                mLastEnteredPhone, getActivity().getString(R.string.contact_number)) != null) {
            snackBar.raiseSnackBar(ValidationUtil.isValidPhoneNumber(phone.getText().toString(),
                    mLastEnteredPhone, getActivity().getString(R.string.contact_number)),
                    mActivity.getString(R.string.ok));
            return;
        }

        // The request model pairs the typed number with a fixed key from ApiConstants.
        final GenerateOTP generateOTP = new GenerateOTP(phone.getText().toString(), ApiConstants.ExternalKey);

        new APIHandler<GetOTP>().callGenerateOTP(mActivity, generateOTP, new APIListener<GetOTP>() {
            @Override
            public void onSuccess(GetOTP result, int statusCode) {
                // Only status 200 moves on to verification; 400 is reported as an invalid number
                // and any other status as a generic error, each in a long toast.
                if (statusCode == 200) {
                    Toast.makeText(mActivity, result.getMessage(), Toast.LENGTH_LONG).show();
                    navigateToVerifyOtp();
                } else if (statusCode == 400) {
                    Toast.makeText(mActivity, getResources().getString(R.string.invalid_contact_number_message), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mActivity, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                // Only I/O failures are reported, as a lost connection; other throwables produce
                // no message.
                if (throwable instanceof IOException)
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection),
                            mActivity.getString(R.string.ok));
            }
        });
    }

    public void navigateToVerifyOtp()
    {
        Bundle bundle;
        // Reusing the existing arguments bundle, when there is one, carries flags such as
        // instant-physician mode on to the verify screen; the puts below also change this
        // fragment's own arguments object.
        if(getArguments()!=null)
            bundle = getArguments();
        else
            bundle = new Bundle();

        // mLastEnteredPhone is passed under the key countryCode, next to the typed number under
        // contactNumber.
        bundle.putString("countryCode",mLastEnteredPhone);
        bundle.putString("contactNumber",phone.getText().toString());
        Fragment newFragment = VerifyOtp.getInstance(bundle);
        FragmentTransaction fragmentTransaction = getActivity().getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, newFragment);
        // Not added to the back stack, so back from the verify screen does not return to this
        // form.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onBackPressed() {
        System.out.println("Back Pressed from GetOTP");
        changeFragment(new DashBoardFragmentNew());
        // The move to the dashboard happens here, before false is returned to the caller.
        return false;
    }

    public void changeFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // The replacement receives this fragment's own arguments object, so flags such as
        // instant-physician mode survive the switch.
        fragment.setArguments(getArguments());
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

}
