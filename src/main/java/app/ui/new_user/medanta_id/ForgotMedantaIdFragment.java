/*
 * Collects a first name, a last name and either a birth date or a contact number, checks them
 * locally, and sends them to the retrieval API. The screen then moves to a success or not-found
 * screen depending on the reply. Two toggle buttons switch modes by flipping isDateOfBirthEnabled,
 * swapping button colours and showing one input layout while hiding the other. That flag also
 * decides which fields are validated and sent, and which layout is marked after a failed lookup. A
 * separate link opens the phone dialer on the enquiry number once the call permission check
 * passes.
 */
package app.ui.new_user.medanta_id;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.APIHandler;
import app.country_with_flag.BaseFlagFragment;
import app.helpers.RuntimePermissionCallback;
import app.listeners.APIListener;
import app.model.mphrx.RetrieveMedantaId;
import app.ui.new_user.home.MainActivity;
import app.utils.AndroidRuntimePermissionsHandler;
import app.utils.SnackBarHandler;
import app.utils.ValidationUtil;

import com.mds.medanta.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is responsible for retrieving medanta id
 */
public class ForgotMedantaIdFragment extends BaseFlagFragment implements View.OnClickListener {

    public ForgotMedantaIdFragment() {
    }

    /**
     * Containers whose backgrounds are swapped to the error shape when the server replies with a
     * status other than 200.
     */
    private LinearLayout mFirstNameLayout, mLastNameLayout, mContactNumberLayout;
    private EditText mFirsName, mLastName, mContactNumber, mMonthEditText, mDayEditText, mYearEditText;
    private Button mDateOfBirthBtn, mContactNumberBtn;
    private LinearLayout mDateOfBirthLayout;
    private String mIsdCode;
    private Activity mActivity;

    /**
     * Starts true to match the initial screen, where the birth-date inputs are visible and the
     * contact layout is hidden in onCreateView. True means the lookup uses the birth date; false
     * means it uses the contact number.
     */
    private boolean isDateOfBirthEnabled = true;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the permission and API callbacks, which run after the view is built and use it
        // for strings, resources and intents.
        this.mActivity = activity;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.forgot_medanta_id, null);
        //Init
        initUI(view);

        // When the main activity's login button holder is set and still refers to a view, the
        // login and activate buttons are shown while this screen is open.
        if (MainActivity.mLoginBtn != null && MainActivity.mLoginBtn.get() != null) {
            MainActivity.mLoginBtn.get().setVisibility(View.VISIBLE);
            MainActivity.mActivateMedanta.get().setVisibility(View.VISIBLE);
        }

        mContactNumberLayout = view.findViewById(R.id.contact_number_layout);
        // Hidden at start so the screen opens in birth-date mode, matching the default of
        // isDateOfBirthEnabled.
        mContactNumberLayout.setVisibility(View.GONE);

        mDateOfBirthLayout = view.findViewById(R.id.date_of_birth_layout);

        mDateOfBirthBtn = view.findViewById(R.id.date_of_birth_btn);
        mContactNumberBtn = view.findViewById(R.id.contact_number_btn);

        mFirsName = view.findViewById(R.id.first_name_for_medanta_id);
        mLastName = view.findViewById(R.id.last_name_for_medanta_id);
        mContactNumber = view.findViewById(R.id.contact_number_for_retrive_medanta_id);
        mMonthEditText = view.findViewById(R.id.month_edit_text);
        mDayEditText = view.findViewById(R.id.day_edit_text);
        mYearEditText = view.findViewById(R.id.year_edit_text);

        mFirstNameLayout = view.findViewById(R.id.first_name_layout);
        mLastNameLayout = view.findViewById(R.id.last_name_layout);
        mContactNumberLayout = view.findViewById(R.id.contact_number_layout);

        TextView callAssistanceText = view.findViewById(R.id.click_here_for_call_assistence);

        //On Click Listener
        LinearLayout retrieveButton = view.findViewById(R.id.retrieve_medanta_id_button);

        retrieveButton.setOnClickListener(this);
        mDateOfBirthBtn.setOnClickListener(this);
        mContactNumberBtn.setOnClickListener(this);
        mIsdCode = mLastEnterPhoneForNonExisting;
        callAssistanceText.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onAttach, so mActivity is already set when the base class's initCodes
        // receives it.
        initCodes(mActivity);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.click_here_for_call_assistence:

                // The dial intent is built only inside permissionGranted. On denial, a snackbar
                // explains the call permission and offers a settings action.
                AndroidRuntimePermissionsHandler.isCallPhonePermissionEnabled(mActivity,
                    new RuntimePermissionCallback() {
                        @Override
                        public void permissionGranted() {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" +
                                mActivity.getString(R.string.general_enquiry_number)));

                            // resolveActivity returns null when no installed app handles
                            // ACTION_DIAL. Checking it first avoids an ActivityNotFoundException
                            // from startActivity and shows a snackbar instead.
                            if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                                mActivity.startActivity(intent);
                            } else {
                                SnackBarHandler.getSnackBar().raiseSnackBar(
                                    "No Apps Found", "OK");
                            }
                        }

                        @Override
                        public void denied() {
                            SnackBarHandler.getSnackBar().
                                raiseSnackBarForRuntimePermissions(mActivity,
                                    mActivity.getString(R.string.call_phone_permission_desc),
                                    mActivity.getString(R.string.settings));
                        }
                    });


                break;

            case R.id.contact_number_btn:
                // Switches to contact-number mode. The pressed button takes the theme colour with
                // white text, the other goes white with black text, and only the contact layout
                // stays visible.
                isDateOfBirthEnabled = false;

                mContactNumberBtn.setBackgroundColor(
                    mActivity.getResources().getColor(R.color.theme_color));

                mContactNumberBtn.setTextColor(Color.WHITE);
                mDateOfBirthBtn.setBackgroundColor(Color.WHITE);
                mDateOfBirthBtn.setTextColor(Color.BLACK);

                mDateOfBirthLayout.setVisibility(View.GONE);
                mContactNumberLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.date_of_birth_btn:
                // Mirror of the contact-number case, restoring birth-date mode and its layout.
                isDateOfBirthEnabled = true;

                mDateOfBirthBtn.setBackgroundColor(
                    mActivity.getResources().getColor(R.color.theme_color));

                mDateOfBirthBtn.setTextColor(Color.WHITE);
                mContactNumberBtn.setBackgroundColor(Color.WHITE);
                mContactNumberBtn.setTextColor(Color.BLACK);
                mDateOfBirthLayout.setVisibility(View.VISIBLE);
                mContactNumberLayout.setVisibility(View.GONE);
                break;

            case R.id.retrieve_medanta_id_button:

                // Fields are read as typed, without trimming, so a value of only spaces passes the
                // empty checks below.
                String firstNameString = mFirsName.getText().toString();
                String lastNameString = mLastName.getText().toString();
                String contactNumberString = mContactNumber.getText().toString();
                Map<String, String> params = new HashMap<>();

                // Checks run in order and stop at the first failure with a snackbar: first name,
                // last name, then all three date parts together, then the combined date's
                // validity. Nothing is sent unless every check passes.
                if (isDateOfBirthEnabled) {
                    String year, month, day;
                    year = mYearEditText.getText().toString();
                    month = mMonthEditText.getText().toString();
                    day = mDayEditText.getText().toString();
                    if (firstNameString.equals("")) {
                        SnackBarHandler.getSnackBar().raiseSnackBar(
                            mActivity.getString(R.string.please_fill_all_fields), mActivity.getString(R.string.ok));
                        return;
                    } else if (lastNameString.equals("")) {
                        SnackBarHandler.getSnackBar().raiseSnackBar(
                            mActivity.getString(R.string.please_fill_all_fields),mActivity.getString(R.string.ok));
                        return;
                    } else if (day.equals("")|| month.equals("")||year.equals("")) {
                        SnackBarHandler.getSnackBar().raiseSnackBar(
                            mActivity.getString(R.string.please_fill_birth_date), mActivity.getString(R.string.ok));
                        return;
                    } else if (!ValidationUtil.validateDate(day+"/"+month+"/"+year)) {
                        SnackBarHandler.getSnackBar().raiseSnackBar(
                            mActivity.getString(R.string.invalid_date),mActivity.getString(R.string.ok));
                        return;
                    }

                    // The request uses year-month-day with the parts unpadded, so the same input
                    // is sent as "1990-03-5".
                    params.put("birthDate", year + "-" + month + "-" + day);
                } else {
                    // In contact mode the birth-date inputs are ignored. First name, last name and
                    // number must be non-empty, and all three failures show the same
                    // fill-all-fields message. The number's format is not checked here.
                    if (firstNameString.equals("")) {
                        SnackBarHandler.getSnackBar().raiseSnackBar(
                            mActivity.getString(R.string.please_fill_all_fields),mActivity.getString(R.string.ok));
                        return;
                    } else if (lastNameString.equals("")) {
                        SnackBarHandler.getSnackBar().raiseSnackBar(
                            mActivity.getString(R.string.please_fill_all_fields),mActivity.getString(R.string.ok));
                        return;
                    } else if (contactNumberString.equals("")) {
                        SnackBarHandler.getSnackBar().raiseSnackBar(
                            mActivity.getString(R.string.please_fill_all_fields),mActivity.getString(R.string.ok));
                        return;
                    }

                    // The ISD code sent here comes from the inherited mLastEnteredPhone field, not
                    // from mIsdCode.
                    params.put("isdcode", mLastEnteredPhone);
                    params.put("contact", contactNumberString);
                }

                // Both modes send one combined name joined by a single space, so "John" and "Doe"
                // become "John Doe", plus a fixed submit flag.
                params.put("name", firstNameString + " " + lastNameString);
                params.put("submit", "true");

                callRetrieveMedantaId(params);
                break;
        }
    }

    /**
     * This Method will responsible for retrieving medanta id if it is available
     */
    private void callRetrieveMedantaId(final Map<String, String> params) {
        // The listener receives the parsed reply with its HTTP status. The params map must already
        // hold the mode-specific keys built in onClick.
        new APIHandler<RetrieveMedantaId>().callRetriveMedantaId(mActivity,
            params, new APIListener<RetrieveMedantaId>() {
                @Override
                public void onSuccess(RetrieveMedantaId medantaIdData, int statusCode) {

                    // Only status 200 counts as found. The reply's contact and email are passed to
                    // the success screen as the "contact" and "email" arguments.
                    if (statusCode == 200) {

                        SnackBarHandler.getSnackBar().raiseSnackBar(
                            mActivity.getString(R.string.successful_sent_to_your_mobile),
                                mActivity.getString(R.string.ok));

                        Bundle bundle = new Bundle();
                        bundle.putString("contact", medantaIdData.getContact());
                        bundle.putString("email", medantaIdData.getEmail());

                        Fragment fragment = new MedantaIdSuccessFulSentFragment();
                        fragment.setArguments(bundle);

                        navigateToMedantaIdNotFoundFragment(fragment);

                    } else {
                        // Any other status reaching onSuccess marks the name layouts and whichever
                        // of the date or contact layout was in use. It then shows the server's
                        // message and still navigates to the not-found screen.
                        mFirstNameLayout.setBackgroundResource(R.drawable.rectangle_shape_for_error);
                        mLastNameLayout.setBackgroundResource(R.drawable.rectangle_shape_for_error);

                        if (isDateOfBirthEnabled) {
                            mDateOfBirthLayout.setBackgroundResource(R.drawable.rectangle_shape_for_error);
                        } else {
                            mContactNumberLayout.setBackgroundResource(R.drawable.rectangle_shape_for_error);
                        }

                        SnackBarHandler.getSnackBar().raiseSnackBar(
                            medantaIdData.getMessage(), mActivity.getString(R.string.ok));

                        Fragment fragment = new MedantaIdNotFoundFragment();
                        navigateToMedantaIdNotFoundFragment(fragment);
                    }
                }

                @Override
                public void onFailed(Throwable e) {

                    // Only IOException failures, such as network errors, produce a server-error
                    // snackbar. Other throwables end the request with no message shown.
                    if (e instanceof IOException) {
                        SnackBarHandler.getSnackBar().raiseSnackBar(
                            mActivity.getResources().getString(R.string.server_error),mActivity.getString(R.string.ok));
                    }
                }
            });
    }

    /**
     * Replaces the container with the given fragment and adds it to the back stack
     */
    private void navigateToMedantaIdNotFoundFragment(Fragment fragment) {
        // Used for both the success and the not-found screens. replace removes this fragment from
        // R.id.container, and addToBackStack(null) lets Back return to the form.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.addToBackStack(null);
        // The reply may arrive after the activity has saved its state. commitAllowingStateLoss
        // does not throw in that case, though the transaction can be lost if the activity is later
        // restored.
        transaction.commitAllowingStateLoss();
    }
}
