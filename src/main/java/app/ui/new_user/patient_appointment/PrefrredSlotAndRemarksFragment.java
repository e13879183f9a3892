/*
 * Collects a preferred date, a morning or evening slot and free-text remarks for an appointment
 * request. It then passes them, with all incoming arguments, to
 * AppointmentWithPrepaymentDetailFragment. Arguments decide which summary sections appear:
 * ailment, patient condition, consult view and the slot-picker link. Proceed requires both a date
 * from the picker and a tapped slot row, while remarks may be empty. The back, edit and
 * slot-picker controls all pop the back stack, and a call-us button dials a help number once the
 * phone permission check passes.
 */
package app.ui.new_user.patient_appointment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import app.analytics.FireBaseAnalyticsHandler;
import app.helpers.RuntimePermissionCallback;
import app.utils.AndroidRuntimePermissionsHandler;
import app.utils.SnackBarHandler;

import com.mds.medanta.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PrefrredSlotAndRemarksFragment extends BaseFragment {
    public static final String PREFERRED_SLOT_AND_REMARK = "preferred_slot_and_remark";

    private Activity mActivity;
    private EditText mDaysEditText;
    private EditText mMonthEditText;
    private EditText mYearEditText;
    private DatePickerDialog mDatePickerDialog;
    private Date mSelectedDate;
    private String mSelectedConsultTypeLabel;
    /**
     * Holds the date as dd/MM/yyyy after a successful parse; stays null until a date is picked.
     */
    private String preferredDate;
    private LinearLayout mPickASlotLayout;
    private Button mBack;
    /**
     * Holds the API string resource for the chosen slot, not the label shown; null until a slot
     * row is tapped.
     */
    private String mPreferredSlotType;
    private boolean mIsChooseDoctorForMeEnable;
    private RelativeLayout mProceedLayout;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    protected int initializeLayoutId() {
        return  R.layout.preferred_date_time;
    }

    @Override
    protected void initializeViews(View mContentView) {
        mProceedLayout = mContentView.findViewById(R.id.proceed);
        // Defaults to false when the argument is absent; when true the consult section is hidden
        // instead of initialised.
        mIsChooseDoctorForMeEnable = getArguments().getBoolean("choose_doctor_for_me",false);
        if(mActivity !=null)
            mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mBack = mContentView.findViewById(R.id.back);
        View ailmentView = mContentView.findViewById(R.id.ailment_item);
        boolean isAilment = getArguments().getBoolean("is_ailment");
        if(isAilment){
            ailmentView.setVisibility(View.VISIBLE);
            initAilmentView(mContentView);
        }
        initPatientConditionView(mContentView);
        LinearLayout doctorView = mContentView.findViewById(R.id.doctor_view);
        LinearLayout consultView = mContentView.findViewById(R.id.consult_view);
        initDoctorView(mContentView);
        if(mIsChooseDoctorForMeEnable)
            consultView.setVisibility(View.GONE);
        else
            initConsultView(mContentView);
        EditText remarksEditText = mContentView.findViewById(R.id.time_slot_edit_text);
        RadioButton radioButtonMorning = mContentView.findViewById(R.id.radio_button_morning);
        RadioButton radioButtonEvening = mContentView.findViewById(R.id.radio_button_evening);
        // Radio buttons ignore direct taps so that only the row layouts change the choice, which
        // keeps the two buttons exclusive and mPreferredSlotType matching them.
        radioButtonMorning.setClickable(false);
        radioButtonMorning.setFocusable(false);
        radioButtonEvening.setClickable(false);
        radioButtonEvening.setFocusable(false);
        mPickASlotLayout = mContentView.findViewById(R.id.select_preferred_slot_layout);
        mDaysEditText = mContentView.findViewById(R.id.day_edit_box);
        mMonthEditText = mContentView.findViewById(R.id.month_edit_box);
        mYearEditText = mContentView.findViewById(R.id.year_edit_box);
        View patientConditionLayout = mContentView.findViewById(R.id.patient_condition_tab);
        // Must be present: toLowerCase on a null label throws here.
        mSelectedConsultTypeLabel = getArguments().getString("selected_consult_mode");
        boolean isSlotNotAvailable = getArguments().getBoolean("slots_not_available",false);
        // Compared case-insensitively, so "In Person" also hides the patient-condition tab.
        if(mSelectedConsultTypeLabel.toLowerCase().equals("in person")) {
            patientConditionLayout.setVisibility(View.GONE);
        }

        mContentView.findViewById(R.id.select_date_type_consult).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initCalender();
            }
        });

        mContentView.findViewById(R.id.morning_time_slot_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checking one button and unchecking the other by hand is what makes the pair
                // exclusive, since they are not toggled by taps.
                radioButtonMorning.setChecked(true);
                radioButtonEvening.setChecked(false);
                mPreferredSlotType = mActivity.getString(R.string.morning_9_am_t0_2pm_api);
            }
        });

        mContentView.findViewById(R.id.evening_slot_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioButtonMorning.setChecked(false);
                radioButtonEvening.setChecked(true);
                mPreferredSlotType = mActivity.getString(R.string.evening_3_pm_to_7_pm_api);
            }
        });

        mContentView.findViewById(R.id.proceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String remarks = remarksEditText.getText().toString();
                // A date and a slot are both required; picking only one still shows the snackbar.
                if(mPreferredSlotType==null || mSelectedDate == null)
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_add_slot_date_and_slot_type),mActivity.getString(R.string.ok));
                else
                    navigateToAppointmentDetail(remarks);
            }
        });
        mContentView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        mContentView.findViewById(R.id.edit_patient_condition).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Editing the patient condition returns to the previous screen by popping the back
                // stack, the same as Back.
                getFragmentManager().popBackStack();
            }
        });

        // Hides the slot-picker link for offline consults or when the previous screen reported no
        // slots.
        if(mSelectedConsultTypeLabel.toLowerCase().equals("offline")||isSlotNotAvailable)
            mPickASlotLayout.setVisibility(View.GONE);
        // Tapping the slot summary returns to the previous screen to pick a slot again.
        mPickASlotLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        mContentView.findViewById(R.id.call_us_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialling starts only after the call-phone permission check grants; on denial a
                // snackbar offers a settings action.
                AndroidRuntimePermissionsHandler.isCallPhonePermissionEnabled(mActivity, new RuntimePermissionCallback() {
                    @Override
                    public void permissionGranted() {
                        dialNumber("+91 000 0000000");
                    }

                    @Override
                    public void denied() {
                        SnackBarHandler.getSnackBar().raiseSnackBarForRuntimePermissions(mActivity, getString(R.string.call_phone_permission_desc), mActivity.getString(R.string.settings));
                    }
                });
            }
        });
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
     */
    private void dialNumber(String callUsPhoneNumber) {
        // The analytics event is logged before checking for a dialer, so it is recorded even when
        // no app can handle the intent.
        FireBaseAnalyticsHandler.logCustomEvent("call_to_help_number_dialed", "call_to_help_number_dialed");

        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:"+callUsPhoneNumber));
        // resolveActivity guards startActivity, which would throw if no installed app handles the
        // dial intent.
        if(intent.resolveActivity(mActivity.getPackageManager())!=null) {
            mActivity.startActivity(intent);
        }else {
            SnackBarHandler.getSnackBar().raiseSnackBar("No Apps Found", "OK");
        }
    }

    /**
     * Writes remarks, date and slot into this fragment's own arguments bundle and passes the same
     * bundle on.
     */
    private void navigateToAppointmentDetail(String remarks) {
        Fragment fragment;
        fragment = new AppointmentWithPrepaymentDetailFragment();
        Bundle bundle = getArguments();
        bundle.putString("remarks",remarks);
        bundle.putString("preferred_date",preferredDate);
        bundle.putString("preferred_slot_time",mPreferredSlotType);
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(((ViewGroup) getView().getParent()).getId(), fragment);
        // Added to the back stack, so Back from the detail screen returns here with the choices
        // still in the fields.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Opens a date picker that starts on today and cannot go earlier, and fills the three date
     * boxes from the choice.
     */
    private void initCalender() {
        Calendar calendar = Calendar.getInstance();
        mDatePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, hence +1; for example day 5 and monthOfYear 2 give
                // "5/3/" plus the year, unpadded.
                preferredDate = String.valueOf(dayOfMonth)+"/"+String.valueOf(monthOfYear+1)+"/"+String.valueOf(year);
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                try {
                    // Parsing then formatting pads the string to dd/MM/yyyy, so "5/3/…" becomes
                    // "05/03/…"; if parsing fails, mSelectedDate keeps its old value.
                    mSelectedDate  = formatter.parse(preferredDate);
                    preferredDate = formatter.format(mSelectedDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The boxes show the raw unpadded numbers, not the formatted preferredDate.
                mDaysEditText.setText(String.valueOf(dayOfMonth));
                mMonthEditText.setText(String.valueOf(monthOfYear+1));
                mYearEditText.setText(String.valueOf(year));

            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The same Calendar is the minimum, so days before today cannot be chosen.
        mDatePickerDialog.setMinDate(calendar);
        mDatePickerDialog.show(getFragmentManager(),"Datepickerdialog");
    }

    @Override
    protected Activity getFragmentActivity() {
        return null;
    }
}
