/*
 * Lets a user activate an existing Medanta account by entering the Medanta ID, a contact number
 * and an email address. The Activate button checks the fields and then calls
 * APIHandler.callActivateMedantaIdWithEmail. The ISD code sent with the request is read from the
 * inherited mLastEnteredPhone at the moment of the call. A 200 reply moves to MedantaIdOtpFragment
 * with the ID, email and contact in a bundle. Any other reply shows the server's message inline,
 * and the other links swap in the forgot-ID, update-number or dashboard screens.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.analytics.FireBaseAnalyticsHandler;
import app.api.APIHandler;
import app.country_with_flag.BaseFlagFragment;
import app.listeners.APIListener;
import app.model.mphrx.ActivateMedanta;
import app.ui.new_user.home.DashBoardFragmentNew;
import app.ui.new_user.home.MainActivity;
import app.ui.new_user.login.UpdateNewNumberFragment;
import app.utils.SnackBarHandler;
import app.utils.ValidationUtil;

import com.mds.medanta.R;

import java.io.IOException;

/**
 * Extends BaseFlagFragment, from which the unqualified initCodes and mLastEnteredPhone used below
 * are inherited.
 */
public class ActivateMedantaIdFragment extends BaseFlagFragment {

    /**
     * Bundle keys that navigateToOtpFragment uses to pass the ID and the server's email to
     * MedantaIdOtpFragment.
     */
    public static final String MEDANTA_ID = "medanta_id";
    public static final String EMAIL = "email";

    /**
     * Host activity saved in onAttach. The API callbacks use it for strings, snackbars and toasts,
     * so they rely on the fragment having been attached.
     */
    private Activity mActivity;
    /**
     * Starts false to match the info panel starting hidden, and flips on each tap of the info
     * button.
     */
    private boolean mIsInfoVisible = false;
    private RelativeLayout mUserIdLayout;
    private LinearLayout mContactNumberLayout;
    private LinearLayout mUpdateNewNumberLayout;
    /**
     * Overwritten from mLastEnteredPhone on every API call, so it holds whatever code was selected
     * when Activate was tapped.
     */
    private String isdCode;
    private EditText mEmailEditText;
    private LinearLayout mEmailLayout;
    private TextView mEmailNotFoundOrDuplicateTextView;
    private RelativeLayout mInvalidDataLayout;
    private boolean isEmailEnabled = true;
    private LinearLayout mEmailErrorInfoLinearLayout;
    private LinearLayout mMedantaIdOrPhoneNumberLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root parameters are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.activate_medanta_id, null);
        initUI(view);
        // Runs each time the view is created, which includes coming back to this screen from the
        // back stack.
        FireBaseAnalyticsHandler.logCustomEvent("activate_account_clicked","activate_account_clicked");
        // The MainActivity header buttons are held as weak references. The login button is shown
        // and the activate button hidden only when the login reference is still live.
        if(MainActivity.mLoginBtn!=null && MainActivity.mLoginBtn.get()!=null){
            MainActivity.mLoginBtn.get().setVisibility(View.VISIBLE);
            MainActivity.mActivateMedanta.get().setVisibility(View.GONE);
        }
        ImageView infoButton = (ImageView) view.findViewById(R.id.show_info);
        mUserIdLayout = (RelativeLayout) view.findViewById(R.id.user_id_layout);
        mUpdateNewNumberLayout = (LinearLayout) view.findViewById(R.id.update_new_number_layout);
        mEmailErrorInfoLinearLayout=(LinearLayout)view.findViewById(R.id.email_info);

        mContactNumberLayout = (LinearLayout) view.findViewById(R.id.contact_number_layout);
        LinearLayout infoLayout = (LinearLayout) view.findViewById(R.id.info_layout);
        final EditText medantaId = (EditText) view.findViewById(R.id.medanta_input);
        mInvalidDataLayout = (RelativeLayout) view.findViewById(R.id.invalid_data_layout);
        final EditText contactNumber = (EditText) view.findViewById(R.id.contact_number);
        RelativeLayout retrieveMedantaIdLayout = (RelativeLayout) view.findViewById(R.id.retrieve_medantaid);
        RelativeLayout activateLayout = (RelativeLayout) view.findViewById(R.id.activate_medanta_id_layout);
        mEmailLayout = (LinearLayout) view.findViewById(R.id.email_id_layout);
        mMedantaIdOrPhoneNumberLayout = (LinearLayout) view.findViewById(R.id.medanta_id_and_mobile_number_input_layout);
        mEmailEditText = (EditText) view.findViewById(R.id.email_edittext);
        mEmailNotFoundOrDuplicateTextView = (TextView) view.findViewById(R.id.email_not_found_or_duplicate);

        activateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields must be filled before the email format is checked, so a form
                // with a blank field gets the fill-all-fields message even if the email is
                // malformed. Contact and ID go through ValidationUtil.checkForNonEmpty, while the
                // email uses a plain isEmpty check.
                if (ValidationUtil.checkForNonEmpty(contactNumber.getText().toString()) &&
                        ValidationUtil.checkForNonEmpty(medantaId.getText().toString()) && !mEmailEditText.getText().toString().isEmpty()) {
                    if(ValidationUtil.isValidEmail(mEmailEditText.getText().toString())) {
                        callActivateMedantaIdWithEmail(contactNumber.getText().toString(), medantaId.getText().toString(),mEmailEditText.getText().toString());
                    }else {
                        SnackBarHandler.getSnackBar().raiseSnackBar("Please provide valid email", mActivity.getString(R.string.ok));
                    }
                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_fill_all_fields), mActivity.getString(R.string.ok));
                }
            }
        });


        retrieveMedantaIdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Added to the back stack so Back returns to this form. commitAllowingStateLoss
                // lets the commit go through even after the activity has saved its state.
                ForgotMedantaIdFragment fmf = new ForgotMedantaIdFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.container, fmf);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commitAllowingStateLoss();
            }
        });


        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap inverts both the panel visibility and the flag, so the two stay in
                // step: show, hide, show.
                if (!mIsInfoVisible) {
                    infoLayout.setVisibility(View.VISIBLE);
                    mIsInfoVisible = true;
                } else {
                    infoLayout.setVisibility(View.GONE);
                    mIsInfoVisible = false;
                }
            }
        });


        mUpdateNewNumberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current ID text; navigateToUpdateNewNumber stores it under the key
                // "email".
                navigateToUpdateNewNumber(medantaId.getText().toString());
            }
        });

        TextView backToHomeView = (TextView) view.findViewById(R.id.back_to_home);
        // The string resource is parsed by Html.fromHtml, so markup in it is rendered as spans
        // rather than shown as text.
        backToHomeView.setText(Html.fromHtml(mActivity.getString(R.string.dont_have_medanta_id_bottom_text)), TextView.BufferType.SPANNABLE);
        backToHomeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToHome();
            }
        });

        return view;
    }

    /**
     * Replaces this screen without adding to the back stack, so Back from the update screen does
     * not return here.
     */
    private void navigateToUpdateNewNumber(String medantaId) {
        Bundle bundle = new Bundle();
        bundle.putString("email", medantaId);
        Fragment fragment = new UpdateNewNumberFragment();
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initCodes receives the activity saved in onAttach, which has always run before
        // onActivityCreated.
        initCodes(mActivity);
    }

    /**
     * Also skips the back stack, so leaving for the dashboard discards this form.
     */
    private void navigateToHome() {
        DashBoardFragmentNew dbfn = new DashBoardFragmentNew();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, dbfn);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset to true every time the fragment resumes.
        isEmailEnabled = true;
    }

    /**
     * Variant that sends no email. A 200 reply goes to the OTP screen. Otherwise the server's
     * message, lowercased, is matched against known texts to choose which layout to show.
     */
    private void callActivateMedantaId(final String contact, String medantaId) {
        isdCode = mLastEnteredPhone;
        APIHandler apiHandler = new APIHandler();
        apiHandler.callActivateMedantaId(mActivity, contact, isdCode, medantaId, new APIListener<ActivateMedanta>() {
            @Override
            public void onSuccess(ActivateMedanta response, int statusCode) {
                if (statusCode == 200) {
                    navigateToOtpFragment(response, medantaId);
                } else {
                    // An exact "no email found" hides the ID/phone inputs and reveals the email
                    // entry layout with a no-email explanation.
                    if (response != null && response.getMessage() != null && response.getMessage().toLowerCase().equals("no email found")) {
                        mMedantaIdOrPhoneNumberLayout.setVisibility(View.GONE);
                        mEmailLayout.setVisibility(View.VISIBLE);
                        mInvalidDataLayout.setVisibility(View.GONE);
                        mEmailNotFoundOrDuplicateTextView.setText(mActivity.getString(R.string.no_email_found));
                        isEmailEnabled = true;
                        SnackBarHandler.getSnackBar().raiseSnackBar(response.getMessage(), mActivity.getString(R.string.ok));
                    }
                    // An unknown user or an invalid ID keeps the ID/phone inputs and gives both
                    // their fields the error outline.
                    if (response != null && response.getMessage() != null && (response.getMessage()
                            .toLowerCase()
                            .equals("no user found") || response.getMessage()
                            .toLowerCase()
                            .equals("medanta id is not valid"))) {
                        mInvalidDataLayout.setVisibility(View.VISIBLE);
                        mUserIdLayout.setBackgroundResource(R.drawable.rectangle_shape_for_error);
                        mContactNumberLayout.setBackgroundResource(R.drawable.rectangle_shape_for_error);
                        SnackBarHandler.getSnackBar().raiseSnackBar(response.getMessage(), mActivity.getString(R.string.ok));
                    } else if (response != null && response.getMessage() != null && (response.getMessage()
                            .toLowerCase()
                            .contains("the email address") || response.getMessage()
                            .toLowerCase()
                            .contains("username already exists"))) {
                        // These two texts are matched with contains, not equals, so surrounding
                        // wording such as a quoted address still routes to the email layout with
                        // the server text shown.
                        mMedantaIdOrPhoneNumberLayout.setVisibility(View.GONE);
                        mInvalidDataLayout.setVisibility(View.GONE);
                        mEmailLayout.setVisibility(View.VISIBLE);
                        mEmailNotFoundOrDuplicateTextView.setText(response.getMessage());
                        isEmailEnabled = true;
                        Toast.makeText(mActivity, response.getMessage(), Toast.LENGTH_LONG)
                                .show();
                    } else {
                        // Any other message is shown in the email text view and as a long toast.
                        // The email layout is revealed only when that message is non-null.
                        if (response.getMessage() != null) {
                            mEmailLayout.setVisibility(View.VISIBLE);
                        }
                        mEmailNotFoundOrDuplicateTextView.setText(response.getMessage());
                        Toast.makeText(mActivity, response.getMessage(), Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }

            @Override
            public void onFailed(Throwable throwable) {

                // IOException shows the no-connection message. Any other failure shows a generic message.
                if (throwable instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection),mActivity.getString(R.string.ok));
                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar("Something went wrong. Please try again", mActivity.getString(R.string.ok));
                }
            }
        });

    }

    /**
     * The path the Activate button uses. It takes the same inputs as callActivateMedantaId plus
     * the email.
     */
    private void callActivateMedantaIdWithEmail(final String contact, String medantaId,final String email) {
        isdCode = mLastEnteredPhone;
        APIHandler apiHandler = new APIHandler();
        apiHandler.callActivateMedantaIdWithEmail(mActivity, contact, isdCode, medantaId,email, new APIListener<ActivateMedanta>() {
            @Override
            public void onSuccess(ActivateMedanta response, int statusCode) {
                if (statusCode == 200) {
                    // A success event is logged only on status 200. Any other status that carries
                    // a message logs that message as the error event's value.
                    FireBaseAnalyticsHandler.logCustomEvent("account_activated","account_activated");
                    navigateToOtpFragment(response, medantaId);
                } else if(response!=null && response.getMessage()!=null){
                    FireBaseAnalyticsHandler.logCustomEvent("error_in_activate_account",response.getMessage());
                    // Errors appear inline in the email info area, not as a snackbar. A non-200
                    // reply with no message changes nothing on screen.
                    mEmailErrorInfoLinearLayout.setVisibility(View.VISIBLE);
                    mEmailNotFoundOrDuplicateTextView.setText(response.getMessage());
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                // Same split as the email-less call: IOException gives the no-connection text, and
                // anything else gives the generic retry text.
                if (throwable instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection),mActivity.getString(R.string.ok));
                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar("Something went wrong. Please try again", mActivity.getString(R.string.ok));
                }
            }
        });

    }

    /**
     * Builds the bundle MedantaIdOtpFragment is created from: the ID as typed plus the email and
     * contact returned by the server. The transaction is added to the back stack so Back from the
     * OTP screen returns to this form.
     */
    private void navigateToOtpFragment(ActivateMedanta response, String medantaId) {
        Bundle bundle = new Bundle();
        bundle.putString(MEDANTA_ID, medantaId);
        bundle.putString(EMAIL, response.getEmail());
        bundle.putString("contact", response.getContact());
        Fragment fragment = MedantaIdOtpFragment.getInstance(bundle);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }
}
