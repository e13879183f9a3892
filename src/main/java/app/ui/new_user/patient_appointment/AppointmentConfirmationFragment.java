/*
 * Shows the confirmation after an appointment is booked or requested. It loads one of three
 * disclaimer pages into a WebView and hides that view if loading fails. It then builds the
 * headline and refund notice from the argument bundle in one of three modes:
 * choose-a-doctor-for-me, booked slot, or plain request. Two buttons lead on. Help-to-doctor
 * pushes HelpToDoctorFragment on the back stack with the same arguments. Do-it-later runs the
 * first-login terms flow or returns to the dashboard with the profile extras. The terms dialog is
 * kept so onDestroy can detach its callback.
 */
package app.ui.new_user.patient_appointment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.analytics.FireBaseAnalyticsHandler;
import app.model.search_doctor.DoctorDto;
import app.prefs.Prefs;
import app.ui.medanta_user.medanta_user_dashboard.MedantaDashboardActivity;
import app.ui.new_user.home.MainActivity;
import app.ui.new_user.login.ChangeNewPasswordFragment;
import app.utils.TermsAndConditionDialog;

import com.mds.medanta.R;

public class AppointmentConfirmationFragment extends Fragment {

    /**
     * Public so that callers who build the arguments bundle use the same key that onCreateView
     * reads.
     */
    public static final String IS_SLOT_BOOKED = "is_slot_booked";

    private Activity mActivity;
    private TermsAndConditionDialog mTermsAndConditionDialog;

    /**
     * Loaded only when neither the COVID vaccination flag nor the instant booking flag is set.
     */
    private static String GENERAL_DISCLIAMER_URL = "https://care-portal.example/modules/shared/html/disclaimer.html";

    private WebView mCovidNoteWebview;
    private TextView mWithoutCovidNoteDescTextView;
    /**
     * Visible only in booked-slot mode when refundApplicable is exactly "N"; hidden in request
     * mode and otherwise left as the layout defines it.
     */
    private TextView mRefundWontAllowedTextView;

    private static String INSTANT_DISCLIAMER_URL = "https://care-portal.example/modules/shared/html/instantapptdisclaimer.html";

    private static String COVID_VACCINATION_DISCLIAMER_URL = "https://care-portal.example/modules/shared/html/coviddisclaimer.html";
    /**
     * Argument key for the location string; the same text is also used as the analytics event
     * name.
     */
    public static final String APPOINTMENT_LOCATION = "appointment_location";

    private TextView mCovidNoteDescTextView;
    private LinearLayout mCovidNoteLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.appointment_confirmation, null);
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
        }

        TextView descriptionTextView = (TextView) view.findViewById(R.id.description_textview);
        WebView webView = (WebView) view.findViewById(R.id.webview_discliamer);
        // Rendered as HTML into the description only in the choose-for-me and request modes. In
        // booked-slot mode the description keeps its layout text.
        String descText = mActivity.getString(R.string.request_label_updated);

        TextView confirmWithTextView = (TextView) view.findViewById(R.id.appointment_confirm_with_textview);

        mRefundWontAllowedTextView = (TextView) view.findViewById(R.id.refund_wont_allowed);

        // A non-null arguments bundle is needed here. Missing booleans read as false and missing
        // strings as null.
        Bundle extras = getArguments();

        String selectedDoctor = extras.getString("selected_doctor");

        // May be null. The booked-slot branch then falls back to the generic doctor string, but
        // the request branch calls getPrefix on it directly, so request mode needs doctor_dto
        // present.
        DoctorDto mDoctor = (DoctorDto) getArguments().getSerializable("doctor_dto");
        boolean isChooseDoctorForME = extras.getBoolean("choose_doctor_for_me");

        boolean isSlotBooked = extras.getBoolean(IS_SLOT_BOOKED, false);

        boolean isCovidVaccination = extras.getBoolean("is_covid_vaccination", false);
        boolean isInstantBooking = extras.getBoolean("is_instant_booking", false);

        // Precedence is COVID first, then instant, then general, so when both flags are set the
        // COVID page is shown.
        if (isCovidVaccination) {
            webView.loadUrl(COVID_VACCINATION_DISCLIAMER_URL);
        } else if (isInstantBooking) {
            webView.loadUrl(INSTANT_DISCLIAMER_URL);
        } else {
            webView.loadUrl(GENERAL_DISCLIAMER_URL);
        }

        // hide the disclaimer when it fails to load
        webView.setWebViewClient(new WebViewClient() {
            // Called for errors on the page or on any of its subresources (API 23 and up), and any
            // such error hides the whole disclaimer view.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                webView.setVisibility(View.GONE);

            }
        });

        // Choose-for-me is tested first, so it wins even when is_slot_booked is also true.
        if (isChooseDoctorForME) {
            confirmWithTextView.setText(mActivity.getString(R.string.appointment_confirmation_for_choose_doctor));
            descriptionTextView.setText(Html.fromHtml(descText), TextView.BufferType.SPANNABLE);
        } else if (isSlotBooked) {

            String location = getArguments().getString(APPOINTMENT_LOCATION);
            // Logged before the null check, so a missing location is logged as null.
            FireBaseAnalyticsHandler.logCustomEvent(APPOINTMENT_LOCATION, location);

            String refundApplicable = getArguments().getString("refundApplicable");
            // Only the exact string "N" shows the notice; null, "Y" or any other value hides it.
            if (refundApplicable != null && refundApplicable.equals("N")) {
                mRefundWontAllowedTextView.setVisibility(View.VISIBLE);
            } else {
                mRefundWontAllowedTextView.setVisibility(View.GONE);
            }

            // Joins parts with single spaces: booked text, then prefix (or the dr string when the
            // doctor or prefix is missing), then the doctor name, and, only when a location was
            // given, the at string and the location. For prefix "Dr" and location "Delhi" that
            // gives booked text, "Dr", the name, the at string, "Delhi".
            if (location != null) {
                if (mDoctor != null && mDoctor.getPrefix() != null) {
                    confirmWithTextView.setText(mActivity.getString(R.string.appointment_booked) + " " + mDoctor.getPrefix() + " " + selectedDoctor + " " + mActivity.getString(R.string.at) + " " + location);
                } else {
                    confirmWithTextView.setText(mActivity.getString(R.string.appointment_booked) + " " + mActivity.getString(R.string.dr) + " " + selectedDoctor + " " + mActivity.getString(R.string.at) + " " + location);
                }

            } else {
                if (mDoctor != null && mDoctor.getPrefix() != null) {
                    confirmWithTextView.setText(mActivity.getString(R.string.appointment_booked) + " " + mDoctor.getPrefix() + " " + selectedDoctor);
                } else {
                    confirmWithTextView.setText(mActivity.getString(R.string.appointment_booked) + " " + mActivity.getString(R.string.dr) + " " + selectedDoctor);
                }

            }

        } else {
            // Request mode. For a COVID vaccination both prefix branches show the "for" text with
            // the name and no prefix. Otherwise the prefix is shown, or the combined with_dr
            // string when it is missing.
            mRefundWontAllowedTextView.setVisibility(View.GONE);
            descriptionTextView.setText(Html.fromHtml(descText), TextView.BufferType.SPANNABLE);
            if (mDoctor.getPrefix() != null) {
                if (isCovidVaccination) {
                    confirmWithTextView.setText(mActivity.getString(R.string.appointment_confirmation_for) + " "  + selectedDoctor);
                } else {
                    confirmWithTextView.setText(mActivity.getString(R.string.appointment_confirmation) + " " + mActivity.getString(R.string.with) + " " + mDoctor.getPrefix() + " " + selectedDoctor);
                }

            } else {
                if (isCovidVaccination) {
                    confirmWithTextView.setText(mActivity.getString(R.string.appointment_confirmation_for) + " " + selectedDoctor);
                } else {
                    confirmWithTextView.setText(mActivity.getString(R.string.appointment_confirmation) + " " + mActivity.getString(R.string.with_dr) + " " + selectedDoctor);
                }
            }
        }

        LinearLayout mHelpToDoctorLayout = (LinearLayout) view.findViewById(R.id.help_to_doctor_layout);
        // Logs the click before navigating, so the event is recorded even if the fragment
        // transaction later fails.
        mHelpToDoctorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FireBaseAnalyticsHandler.logCustomEvent("help_to_doctor_clicked", "help_to_doctor_clicked");
                navigateToHelpDoctor();
            }
        });

        RelativeLayout willDoLater = (RelativeLayout) view.findViewById(R.id.do_it_later);

        willDoLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionOnWillDoLater();
            }
        });
        return view;
    }

    private void actionOnWillDoLater() {

        // As on the request screen, the flag is cleared before the dialog result, so a cancelled
        // first login does not show the terms again on a later tap.
        if (Prefs.getIsUserFirstLogin(mActivity)) {

            Prefs.setIsUserFirstLogin(mActivity, false);
            mTermsAndConditionDialog = new TermsAndConditionDialog();
            mTermsAndConditionDialog.raiseAlertDialog(mActivity, new TermsAndConditionDialog.TermsAndConditionsAccepted() {
                @Override
                public void successFulLAccepted() {
                    Prefs.setIsTermsAccepted(mActivity, true);
                    navigateToChangePassword();
                }

                @Override
                public void cancelTermsAndCondition() {
                    Prefs.setToken(mActivity, null);
                    Intent mainPageActivity = new Intent(mActivity, MainActivity.class);
                    startActivity(mainPageActivity);
                    mActivity.finish();
                }
            });

        } else {
            navigateToHome();
        }
    }

    private void navigateToHome() {

        // Stays empty unless the profile was switched. putExtras then merges it and overrides the
        // selected_profile set from preferences with the switched profile's int.
        Bundle bundle = new Bundle();

        Intent intent = new Intent(mActivity, MedantaDashboardActivity.class);
        intent.putExtra("selected_profile", Prefs.getUserId(mActivity));


        boolean isProfileSwitched = getArguments().getBoolean("is_profile_switched");

        if (isProfileSwitched) {

            bundle.putInt("selected_profile", getArguments().getInt("selected_profile"));
            bundle.putBoolean("is_profile_switched", isProfileSwitched);

        }
        intent.putExtras(bundle);
        startActivity(intent);
        mActivity.finish();
    }

    private void navigateToHelpDoctor() {
        Bundle extras = getArguments();
        // Passes on the same arguments Bundle object rather than a new one.
        Fragment mHelpDoctorFragment = new HelpToDoctorFragment();
        mHelpDoctorFragment.setArguments(extras);

        FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();
        mFragmentTransaction.replace(((ViewGroup) getView().getParent()).getId(), mHelpDoctorFragment);
        // Added to the back stack so back returns to this confirmation, unlike the change-password
        // swap below.
        mFragmentTransaction.addToBackStack(null);
        mFragmentTransaction.commitAllowingStateLoss();
    }

    private void navigateToChangePassword() {
        Bundle bundle = getArguments();
        Fragment changePasswordFragment = new ChangeNewPasswordFragment();

        // Writes the flag into this fragment's own arguments Bundle, which is also the one the new
        // fragment receives.
        bundle.putBoolean("is_first_login", true);
        changePasswordFragment.setArguments(bundle);

        FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();
        mFragmentTransaction.replace(((ViewGroup) getView().getParent()).getId(), changePasswordFragment);
        mFragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls removeCallBack only when the first-login path created a dialog.
        if (mTermsAndConditionDialog != null)
            mTermsAndConditionDialog.removeCallBack();
    }
}
