/*
 * Lets the user pick how to consult a chosen doctor, and optionally a preferred date and time
 * slot, before the booking moves on to a later screen. initializeViews reads the fragment
 * arguments and starts two requests: the doctor's consultation types, which fill the list, and the
 * preferred-time-slot reasons, which fill the spinner. Picking a list row records the clinic code,
 * fee and consult type, and resets the date and slot choices. Proceed either queries slot
 * availability and opens a slot or preferred-time screen (row 0), or runs an access check and
 * opens the patient condition screen. A slot chosen on the calendar comes back through
 * slotClicked. Every navigation writes into the same arguments Bundle and hands it to the next
 * fragment.
 */
package app.ui.new_user.patient_appointment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.adapters.ConsultListViewAdapter;
import app.analytics.FireBaseAnalyticsHandler;
import app.api.APIHandler;
import app.listeners.APIListener;
import app.listeners.SlotClickEventListener;
import app.model.appointment.Appointment;
import app.model.appointment.AppointmentAccess;
import app.model.appointment.AppointmentScheduleModel;
import app.model.appointment.AvailabilityModel;
import app.model.appointment.DoctorId;
import app.model.appointment.DoctorSlots;
import app.model.appointment.DoctorSlotsModel;
import app.model.appointment.ScheduleForAppointment;
import app.model.doctor.DoctorConsultation;
import app.model.family_members.ReasonType;
import app.model.patient_condition_post.BookForFamilyMember;
import app.model.patient_condition_post.BookedForMedantaUserResponse;
import app.model.patient_condition_post.Doctor;
import app.model.patient_condition_post.PatientQueryPost;
import app.model.patient_condition_post.PatientResponse;
import app.model.search_doctor.DoctorDto;
import app.model.search_doctor.Specilazation;
import app.model.user_updates.ConsultType;
import app.utils.SnackBarHandler;
import app.utils.Utils;
import app.utils.ValidationUtil;

import com.alamkanak.weekview.WeekViewEvent;
import com.google.gson.JsonSyntaxException;
import com.mds.medanta.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * Implements SlotClickEventListener so that a calendar slot picked elsewhere can be reported back
 * through slotClicked, which stores it as the applied slot for this booking.
 */
public class TypeOfConsultToDoctorFragment extends BaseFragment implements View.OnClickListener, SlotClickEventListener {

    public static final String TAG = TypeOfConsultToDoctorFragment.class.getSimpleName();
    private Activity mActivity;
    private ListView mConsultListView;
    private ConsultListViewAdapter mConsultListViewAdapter;
    private EditText mDaysEditText, mMonthEditText, mYearEditText;
    private EditText mRemarksEditText;
    private DatePickerDialog mDatePickerDialog;
    private List<DoctorConsultation> mDoctorConsultationList;
    /**
     * Holds "" until a date is chosen, then a dd/MM/yyyy string; navigateToPatientCondition and
     * callAppointmentAPI append " 00:00:00" to it in place.
     */
    private String preferredDate = "";
    private String mDoctorId;
    /**
     * Index of the tapped consultation row, or -1 before any tap; row 0 takes the in-person branch
     * and row 3 supplies the facility id and the offline disclaimer.
     */
    private int mSelectedItem = -1;
    /**
     * Zero-based: the server's consultation type id minus one, and -1 while nothing is selected;
     * add one back before sending it to the server.
     */
    private int mSelectedConsultType = -1;
    private boolean mIsConsultTypeSelected = false;
    private String mSelectedDoctor, mSelectedConsultTypeLabel, mMedantaId;
    private boolean mIsINpersonSelected = false;
    /**
     * "" means no preferred slot; otherwise it is a reason name from the spinner or the
     * CONFIRMRD_SLOT label.
     */
    private String mPreferedTimeSlot = "";
    private Spinner mTimeSlotSpinner;
    /**
     * Spinner entries: index 0 is always the "--SELECT--" placeholder, CONFIRMRD_SLOT may sit at
     * index 1, and reason names follow.
     */
    private List<String> mTimeSlotArray = new ArrayList<>();
    private ArrayAdapter<String> mTimeSlotAdapter;
    private LinearLayout mInPersonInfoForGurgaonLabel;
    private DoctorSlots mDoctorSlots = null;
    /**
     * True only after slotClicked; tapping a list row, picking a date or choosing a named spinner
     * slot sets it back to false, which makes the booking fall back to a preferred date and slot.
     */
    private boolean mIsDoctorSlotsApplied = false;
    /**
     * Date that slot availability is queried for; it starts as today and changes with each date
     * picked.
     */
    private Date mSelectedDate = null;
    private LinearLayout mInPersonInfoForNoSlot;
    private Specilazation mSpecilazation;
    private boolean mIsChooseADoctorForMe;
    private String mEclinicCode;
    /**
     * Built in slotClicked from the chosen WeekViewEvent; it is only sent onward while
     * mIsDoctorSlotsApplied is true.
     */
    private AppointmentScheduleModel mAppointmentScheduleModel;
    private WeekViewEvent mWeekViewEvent;
    private int mSelectConsultId;
    private TextView mConsultPayeeInfoTextView;
    private int mAppointmentId;
    private String mPatientId;
    private List<ReasonType> mReasonArrayList = new ArrayList<>();
    /**
     * Spinner label that opens the slot calendar instead of naming a slot; it is dropped from the
     * outgoing data unless a calendar slot was applied.
     */
    private final String CONFIRMRD_SLOT = "Open Calendar";
    private String mSelectedClinicCode = null, mFacilityId;
    private String mSelectedConsultationFee = null;
    private String mAppointmentFees;

    /**
     * Used as both the transaction tag and the back stack name when the patient condition screen
     * is added.
     */
    public static String CONSULTATION_TYPE_FRAGMENT = "consult_type_fragment";

    /**
     * Bundle key for the DoctorSlots handed to BookSlotsFragment.
     */
    public static String DOCTOR_SLOTS_DATA = "doctor_slots_data";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept for strings, adapters, API calls and the window, so the code below
        // assumes the fragment is attached.
        mActivity = activity;
    }

    public static Fragment getInstance(Bundle arguments) {
        // Arguments must carry doctor_id as a number string, because initializeViews parses it;
        // other keys are optional.
        Fragment fragment = new TypeOfConsultToDoctorFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void initializeViews(View root) {

        // Read first because the choose-for-me path skips the whole screen, including every view
        // lookup below.
        mIsChooseADoctorForMe = getArguments().getBoolean("choose_doctor_for_me", false);

        // When a doctor is to be chosen for the user, go straight to the patient condition screen
        if (mIsChooseADoctorForMe) {
            // Runs with no consult type, date or slot chosen; the mIsChooseADoctorForMe guards in
            // navigateToPatientCondition keep it away from the remarks box, which is never looked
            // up on this path.
            navigateToPatientCondition();
            return;
        }

        View ailmentInfo = root.findViewById(R.id.ailment_item);

        if (getArguments().getBoolean("is_ailment")) {
            ailmentInfo.setVisibility(View.VISIBLE);
            initAilmentView(root);
        }

        if (getArguments().getBoolean("is_ailment")) {
            initAilmentView(root);
        }

        initDoctorView(root);
        initTypeOfConsultView(root);

        // Keeps the soft keyboard hidden when the screen opens, even though it has text fields.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Sent with the access check that gates the non-in-person path.
        mPatientId = getArguments().getString("patient_id");

        Button backButton = (Button) root.findViewById(R.id.back);
        TextView title = (TextView) root.findViewById(R.id.how_to_consult_textview);
        LinearLayout payAfterConsultationDescLayout = (LinearLayout) root.findViewById(R.id.pay_after_consultion_desc_layout);
        mTimeSlotSpinner = (Spinner) root.findViewById(R.id.time_slot_spinner);
        mInPersonInfoForGurgaonLabel = (LinearLayout) root.findViewById(R.id.in_person_info_for_gurgaon_hospital);
        mDaysEditText = (EditText) root.findViewById(R.id.day_edit_box);
        mMonthEditText = (EditText) root.findViewById(R.id.month_edit_box);
        mYearEditText = (EditText) root.findViewById(R.id.year_edit_box);
        ImageView selectDateBtn = (ImageView) root.findViewById(R.id.select_date_type_consult);
        RelativeLayout mPreferredDateLayout = (RelativeLayout) root.findViewById(R.id.preferred_date_layout);
        mRemarksEditText = (EditText) root.findViewById(R.id.time_slot_edit_text);
        mInPersonInfoForNoSlot = (LinearLayout) root.findViewById(R.id.in_person_info_for_no_slot);
        mConsultPayeeInfoTextView = (TextView) root.findViewById(R.id.consult_payee_info);

        mSelectedDoctor = getArguments().getString("selected_doctor");
        DoctorDto doctorDto = (DoctorDto) getArguments().getSerializable("doctor_dto");
        // The title uses the doctor's own prefix when the DoctorDto has one and the generic doctor
        // string otherwise, and ends in a question mark, e.g. "<consult text> <prefix> <name>?".
        if (doctorDto != null && doctorDto.getPrefix() != null) {
            title.setText(mActivity.getString(R.string.consult_type_demo_text) + " " + doctorDto.getPrefix() + " " + mSelectedDoctor + "?");
        } else {
            title.setText(mActivity.getString(R.string.consult_type_demo_text) + " " + mActivity.getString(R.string.dr) + " " + mSelectedDoctor + "?");
        }

        mConsultListView = (ListView) root.findViewById(R.id.consult_list);
        RelativeLayout mProceedLayout = (RelativeLayout) root.findViewById(R.id.proceed);
        mProceedLayout.setOnClickListener(this);

        mConsultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clinic code and fee come from the tapped row. The fee is compared as text with
                // "0" to treat the consult as free, so a null fee would throw here.
                mSelectedClinicCode = mDoctorConsultationList.get(position).getClinicCode();
                mSelectedConsultationFee = mDoctorConsultationList.get(position).getFee();
                mSelectedItem = position;
                // Row 0 is the in-person option: a paid visit shows the in-person disclaimer and a
                // free one hides the payee text.
                if (position == 0) {
                    if (!mSelectedConsultationFee.toLowerCase().equals("0")) {
                        mConsultPayeeInfoTextView.setText(mActivity.getString(R.string.in_person_disclaimer));
                    } else {
                        mInPersonInfoForNoSlot.setVisibility(View.GONE);
                        mConsultPayeeInfoTextView.setVisibility(View.GONE);
                    }
                    mIsINpersonSelected = true;
                    // This still reads the flag left by earlier actions, because the reset for
                    // this tap happens further down; it picks the applied-slot label or the
                    // no-slot info.
                    if (mIsDoctorSlotsApplied) {
                        mInPersonInfoForNoSlot.setVisibility(View.GONE);
                        mInPersonInfoForGurgaonLabel.setVisibility(View.VISIBLE);
                    } else {
                        mInPersonInfoForGurgaonLabel.setVisibility(View.GONE);
                        mInPersonInfoForNoSlot.setVisibility(View.VISIBLE);
                    }
                    payAfterConsultationDescLayout.setVisibility(View.GONE);
                } else {
                    mIsINpersonSelected = false;
                    payAfterConsultationDescLayout.setVisibility(View.GONE);
                    mInPersonInfoForGurgaonLabel.setVisibility(View.GONE);
                    mInPersonInfoForNoSlot.setVisibility(View.GONE);
                    if (mSelectedConsultationFee.toLowerCase().equals("0")) {
                        mInPersonInfoForNoSlot.setVisibility(View.GONE);
                    } else if (position == 3 && !mSelectedConsultationFee.toLowerCase().equals("0")) {
                        mInPersonInfoForNoSlot.setVisibility(View.VISIBLE);
                        mConsultPayeeInfoTextView.setText(mActivity.getString(R.string.offline_call_disclaimer));
                    } else if (position == 1 || position == 2 && !mSelectedConsultationFee.toLowerCase().equals("0")) {
                        mInPersonInfoForNoSlot.setVisibility(View.VISIBLE);
                        mConsultPayeeInfoTextView.setText(mActivity.getString(R.string.video_call_disclaimer));
                    }

                }
                // save Selected type of consult to pass on patient query in further screens
                ConsultType type = mDoctorConsultationList.get(position).getConsultationType();
                // Only row 3 carries a facility id; navigateToPatientCondition forwards it when
                // the consult label is "offline".
                if (position == 3) {
                    mFacilityId = mDoctorConsultationList.get(position).getFacilityId();
                }
                mSelectedConsultTypeLabel = type.getName();
                mSelectedConsultType = type.getId();
                // Server IDs start at 1; keep a zero-based value here.
                mSelectedConsultType--;
                mIsConsultTypeSelected = true;
                mSelectConsultId = mDoctorConsultationList.get(position).getId();
                // Tells the adapter which row to highlight; onResume repeats this after the
                // fragment comes back.
                mConsultListViewAdapter.setmSelectedItem(mSelectedItem);

                // The date boxes and the applied-slot flag are cleared so that a date or slot
                // picked for the previous consult type is not shown or sent with the new one.
                mDaysEditText.setText("");
                mYearEditText.setText("");
                mMonthEditText.setText("");
                mIsDoctorSlotsApplied = false;
                mEclinicCode = mDoctorConsultationList.get(position).getClinicCode();
                // Rebuilds the spinner from the reasons alone, which removes any CONFIRMRD_SLOT
                // entry and resets the selection to the placeholder.
                addSlots();

                // log custom event in firebase
                FireBaseAnalyticsHandler.logCustomEvent(mSelectedConsultTypeLabel.toLowerCase(), mEclinicCode);
            }
        });

        selectDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking a date starts an availability query that needs the consult label, so the
                // icon refuses until a row is tapped.
                if (mIsConsultTypeSelected) {
                    initCalender();
                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_select_consult_first), mActivity.getString(R.string.ok));
                }

            }
        });

        mPreferredDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the icon, tapping the surrounding layout opens the picker without
                // checking that a consult type is chosen.
                initCalender();
            }
        });

        mTimeSlotSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, so resetting the selection to it also clears the
                // stored slot.
                if (position > 0) {
                    if (mTimeSlotArray.get(position).equals(CONFIRMRD_SLOT)) {
                        mPreferedTimeSlot = mTimeSlotArray.get(position);
                        // Reopens the slot calendar with the availability from the last successful
                        // query.
                        navigateToDoctorSlotsFragment(mDoctorSlots);
                    } else {
                        // A named slot on row 3 swaps the applied-slot label for the no-slot info.
                        if (mSelectedItem == 3) {
                            mInPersonInfoForGurgaonLabel.setVisibility(View.GONE);
                            mInPersonInfoForNoSlot.setVisibility(View.VISIBLE);
                        }
                        // Choosing a named slot drops any calendar slot and event chosen before.
                        mIsDoctorSlotsApplied = false;
                        mWeekViewEvent = null;
                        mPreferedTimeSlot = mTimeSlotArray.get(position);
                    }
                } else {
                    mPreferedTimeSlot = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mDoctorSlots = null;
        mDoctorId = getArguments().getString("doctor_id");
        mMedantaId = getArguments().getString("mphrx_id", "");
        mSpecilazation = (Specilazation) getArguments().getSerializable("specialization");
        // Defaults to today, so opening the slot calendar before any date is picked shows the
        // window starting today.
        mSelectedDate = new Date();
        // Integer.parseInt throws NumberFormatException if doctor_id is missing or not numeric.
        getDoctorsConsultation(Integer.parseInt(mDoctorId));
        // The reasons request runs alongside the consultation request; until it answers, the
        // spinner holds only the placeholder from the row-tap path.
        getTimeSlot();
        backButton.setOnClickListener(this);
    }

    private void navigateToDoctorSlotsFragment(DoctorSlots doctorSlots) {
        // This is the fragment's own arguments Bundle, so the keys put here stay visible to this
        // fragment and to any screen opened later.
        Bundle bundle = getArguments();
        bundle.putSerializable(DOCTOR_SLOTS_DATA, doctorSlots);
        bundle.putString("doctor_id", mDoctorId);
        bundle.putSerializable("selected_preferred_date", mSelectedDate);
        bundle.putString("eclinic_code", mEclinicCode);
        bundle.putString("consultation_fee", mSelectedConsultationFee);
        bundle.putString("selected_consult_mode", mSelectedConsultTypeLabel);
        // The consult type ints are left out on the choose-for-me path, so earlier values under
        // those keys are not overwritten.
        if (!mIsChooseADoctorForMe) {
            bundle.putInt("selected_consult_type", mSelectedConsultType);
            bundle.putInt("selected_consultId", mSelectConsultId);
        }
        BookSlotsFragment bookSlotsFragment = new BookSlotsFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // The new screen goes into the same container as this one, so the view must still be
        // attached; getView() is null once it is destroyed.
        int id = ((ViewGroup) getView().getParent()).getId();
        bookSlotsFragment.setArguments(bundle);
        // add with addToBackStack keeps this fragment underneath, and Back returns to it with its
        // field state; commitAllowingStateLoss lets the commit proceed even after state is saved,
        // at the risk of losing it on restore.
        ft.add(id, bookSlotsFragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    @Override
    protected int initializeLayoutId() {
        return R.layout.type_of_consult;
    }

    @Override
    protected Activity getFragmentActivity() {
        return null;
    }

    @Override
    protected View getFragmentView() {
        return super.getFragmentView();
    }

    private void initCalender() {
        Calendar mcurrentDate = Calendar.getInstance();
        // The picker opens on today.
        mDatePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based, so month index 2 becomes 3.
                int month = monthOfYear + 1;
                // The text is built without padding, e.g. "5/3/<year>", then parsed and formatted
                // again to "05/03/<year>".
                preferredDate = String.valueOf(dayOfMonth) + "/" + String.valueOf(month) + "/" + String.valueOf(year);
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                try {
                    mSelectedDate = sdf.parse(preferredDate);
                    preferredDate = sdf.format(mSelectedDate);
                } catch (ParseException e) {
                    // On a parse failure the error is only printed, leaving mSelectedDate
                    // unchanged and preferredDate unpadded.
                    e.printStackTrace();
                }

                // The boxes show unpadded numbers such as 5 and 3.
                mDaysEditText.setText(String.valueOf(dayOfMonth));
                mMonthEditText.setText(String.valueOf(month));
                mYearEditText.setText(String.valueOf(year));
                mIsDoctorSlotsApplied = false;
                // Each pick starts a new availability query; a successful non-empty result can
                // open the slot screen straight away.
                getDoctorSlotsAvailability(mSelectedDate, mEclinicCode);

            }
        },
                mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH),
                mcurrentDate.get(Calendar.DAY_OF_MONTH));
        // Dates before today cannot be picked.
        mDatePickerDialog.setMinDate(mcurrentDate);
        mDatePickerDialog.show(getFragmentManager(), "Datepickerdialog");

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // Pops the activity's fragment back stack, returning to whatever screen was added
                // before this one.
                mActivity.getFragmentManager().popBackStack();
                break;
            case R.id.proceed:
                if (mIsConsultTypeSelected) {
                    if (mIsINpersonSelected) {
                        // In-person consults first look for bookable slots, starting from today.
                        getDoctorSlotsAvailability(new Date(), mEclinicCode);
                    } else {
                        // Other consult types are checked with the server by their label before
                        // the patient condition screen opens.
                        checkAccess(mSelectedConsultTypeLabel);
                    }
                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_select_consult_first), mActivity.getString(R.string.ok));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns an empty model when no event is set; otherwise it fills the schedule, the event's
     * clinic and facility, and the doctor.
     */
    private AppointmentScheduleModel createModelForAppointmentScheduleIfNeeded() throws ParseException {
        AppointmentScheduleModel appointmentScheduleModel = new AppointmentScheduleModel();
        if (null != mWeekViewEvent) {
            // The event start is passed through Utils.convertTimeZoneInUTC, then formatted as
            // dd/MM/yyyy for the date.
            Date selectedDateToInsert = Utils.convertTimeZoneInUTC(mWeekViewEvent.getStartTime().getTime());
            String selectedDate = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(selectedDateToInsert);
            // getSelectedSlot gives "HH:mm", and the seconds are added, e.g. "09:30" becomes
            // "09:30:00".
            String selectedTime = getSelectedSlot(selectedDateToInsert) + ":00";
            ScheduleForAppointment scheduleForAppointment = new ScheduleForAppointment();
            scheduleForAppointment.setDate(selectedDate);
            scheduleForAppointment.setTime(selectedTime);
            appointmentScheduleModel.setSchedule(scheduleForAppointment);

            //for clinic code and facility id
            appointmentScheduleModel.setClinicCode(mWeekViewEvent.getClinicCode());
            appointmentScheduleModel.setFacilityId(mWeekViewEvent.getFacilityId());
            appointmentScheduleModel.setOverbooking(false);
            appointmentScheduleModel.setOriginStatus("NEW");

            DoctorId doctorId = new DoctorId();
            doctorId.setId(Integer.parseInt(mDoctorId));
            // Adds one to turn the stored zero-based value back into the server id.
            appointmentScheduleModel.setConsultationType(new app.model.patient_condition_post.ConsultType(mSelectedConsultType + 1));
            appointmentScheduleModel.setDoctor(doctorId);
        }

        return appointmentScheduleModel;
    }

    @SuppressWarnings("unused")
    private AvailabilityModel getSelectedAvailability(WeekViewEvent mWeekViewEvent) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(mWeekViewEvent.getStartTime().getTime());
        AvailabilityModel model;
        for (int i = 0; i < mDoctorSlots.getAvailability().size(); i++) {
            model = mDoctorSlots.getAvailability().get(i);
            if (date.equals(model.getDate())) {
                return model;
            }
        }

        return null;
    }

    private String getSelectedSlot(Date selectedDate) {
        // Formats the date as "yyyy-MM-dd HH:mm" and returns the text after the space, so a 14:30
        // start gives "14:30".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String selectedDateTime = sdf.format(selectedDate);
        if (null != selectedDateTime) {
            String[] strArray = selectedDateTime.split(" ");
            if (null != strArray) {
                return strArray[1];
            }
        }

        return null;
    }

    /**
     * Loads the preferred time slot options through getReasonTypeAPI.
     */

    private void getTimeSlot() {
        new APIHandler<List<ReasonType>>().getReasonTypeAPI(mActivity, "PREFERRED_TIME_SLOT", new APIListener<List<ReasonType>>() {
            @Override
            public void onSuccess(List<ReasonType> model, int status) {
                // A non-200 status leaves the current reasons and spinner as they are without any
                // message.
                if (status == 200) {
                    mReasonArrayList = model;
                    addSlots();
                }
            }

            @Override
            public void onFailed(Throwable e) {
                // Only network IOExceptions are shown to the user; other failures pass silently.
                if (e instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });

    }

    private void addSlots() {
        // The list is rebuilt in place, so the adapter and the spinner listener see the same list
        // object.
        mTimeSlotArray.clear();
        mTimeSlotArray.add("--SELECT--");
        // The loop starts at 1 so that reason i-1 lands at spinner index i, after the placeholder
        // at 0.
        for (int i = 1; i < mReasonArrayList.size() + 1; i++) {
            mTimeSlotArray.add(mReasonArrayList.get(i - 1).getName());
        }
        mTimeSlotAdapter = new ArrayAdapter<String>(mActivity, R.layout.support_simple_spinner_dropdown_item,
                mTimeSlotArray);
        // A new adapter resets the selection to the placeholder.
        mTimeSlotSpinner.setAdapter(mTimeSlotAdapter);
    }

    private void addConfirmSlots() {
        // The entry is inserted only when the last query found availability and the list holds
        // fewer than four entries; e.g. a placeholder plus two reasons (3) gets it at index 1, and
        // the list of 4 then blocks a second insert.
        if (mDoctorSlots != null && mDoctorSlots.getAvailability() != null && mDoctorSlots.getAvailability().size() > 0
                && mTimeSlotArray.size() < 4) {
            mTimeSlotArray.add(1, CONFIRMRD_SLOT);

            mTimeSlotAdapter = new ArrayAdapter<String>(mActivity, R.layout.support_simple_spinner_dropdown_item,
                    mTimeSlotArray);
            mTimeSlotSpinner.setAdapter(mTimeSlotAdapter);

        }
        if (null != mTimeSlotSpinner) {
            // The selection is always reset to the placeholder, which clears mPreferedTimeSlot.
            mTimeSlotSpinner.setSelection(0);
        }
    }

    private void getDoctorsConsultation(int id) {
        new APIHandler<List<DoctorConsultation>>().callDoctorConsultationAPI(mActivity, id, new APIListener<List<DoctorConsultation>>() {
            @Override
            public void onSuccess(List<DoctorConsultation> model, int status) {
                // On 200 the list adapter is replaced and the ListView height is set through
                // Utils.setListViewHeightBasedOnChildren.
                if (status == 200) {
                    mDoctorConsultationList = model;
                    mConsultListViewAdapter = new ConsultListViewAdapter(mActivity, mDoctorConsultationList);
                    mConsultListView.setAdapter(mConsultListViewAdapter);
                    Utils.setListViewHeightBasedOnChildren(mConsultListView);
                } else {
                    // A non-200 status and a failure both offer a retry that repeats the request
                    // with the same doctor id.
                    SnackBarHandler.getSnackBar().raiseSnackBarForRetry(mActivity.getString(R.string.server_timeout),
                            mActivity.getString(R.string.retry), new SnackBarHandler.RetryCallListener() {
                                @Override
                                public void retryClicked() {
                                    getDoctorsConsultation(Integer.parseInt(mDoctorId));
                                }
                            });
                }
            }

            @Override
            public void onFailed(Throwable e) {
                SnackBarHandler.getSnackBar().raiseSnackBarForRetry(mActivity.getString(R.string.server_timeout),
                        mActivity.getString(R.string.retry), new SnackBarHandler.RetryCallListener() {
                            @Override
                            public void retryClicked() {
                                getDoctorsConsultation(Integer.parseInt(mDoctorId));
                            }
                        });
            }
        });
    }

    private void navigateToPatientCondition() {
        // Writes into the shared arguments Bundle before handing it to PatientConditionFragment.
        Bundle bundle = getArguments();
        bundle.putString("selected_consult_mode", mSelectedConsultTypeLabel);
        if (!mIsChooseADoctorForMe) {
            bundle.putInt("selected_consult_type", mSelectedConsultType);
            bundle.putInt("selected_consultId", mSelectConsultId);
        }
        if (mSelectedConsultTypeLabel != null && mSelectedConsultTypeLabel.toLowerCase().equals("offline")) {
            bundle.putString("facility_id", mFacilityId);
        }
        if (!preferredDate.equals("")) {
            // preferredDate is a field changed in place, so the contains check stops the suffix
            // being added twice on repeated calls.
            if (!preferredDate.contains("00:00:00")) {
                preferredDate = preferredDate + " 00:00:00";
            }
            bundle.putString("preferred_date", preferredDate);
        }
        if (!mPreferedTimeSlot.equals("")) {
            // A bare CONFIRMRD_SLOT choice with no calendar slot applied is sent as "" rather than
            // as the label.
            if (!mIsDoctorSlotsApplied && mPreferedTimeSlot.equals(CONFIRMRD_SLOT)) {
                mPreferedTimeSlot = "";
            }
            bundle.putString("preferred_slot_time", mPreferedTimeSlot);
        }
        if (!mIsChooseADoctorForMe) {
            bundle.putString("remarks", mRemarksEditText.getText().toString());
        }

        // The schedule model and flag go out only when a calendar slot was chosen.
        if (mIsDoctorSlotsApplied) {
            bundle.putSerializable("schedule_model_for_appointment", mAppointmentScheduleModel);
            bundle.putBoolean("is_custom_slots_applied", true);
        }
        bundle.putString("eclinic_code", mEclinicCode);
        bundle.putString("consultation_fee", mSelectedConsultationFee);
        Fragment bookAppointmentFragment = PatientConditionFragment.getInstance(bundle);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        int id = ((ViewGroup) getView().getParent()).getId();
        // The tag and the back stack name are the same constant, so the screen can be found or
        // popped by it.
        ft.add(id, bookAppointmentFragment, CONSULTATION_TYPE_FRAGMENT);
        ft.addToBackStack(CONSULTATION_TYPE_FRAGMENT);
        ft.commitAllowingStateLoss();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Restores the row highlight, since the adapter can be rebuilt while the fragment is away.
        if (mConsultListViewAdapter != null) {
            mConsultListViewAdapter.setmSelectedItem(mSelectedItem);
        }
        // The open-calendar spinner entry is offered again each time the fragment resumes, unless
        // a calendar slot is already applied.
        if (!mIsDoctorSlotsApplied) {
            addConfirmSlots();
        }
    }

    private void callAppointmentAPI() {
        String userType = getArguments().getString("user_type");
        // patient_id and doctor_id must be number strings, or Integer.parseInt throws.
        int patientId = Integer.parseInt(getArguments().getString("patient_id"));
        int doctorId = Integer.parseInt(getArguments().getString("doctor_id"));
        Doctor doctor = new Doctor();
        app.model.patient_condition_post.ConsultType consultType = new app.model.patient_condition_post.ConsultType();
        doctor = new Doctor(doctorId);
        consultType = new app.model.patient_condition_post.ConsultType(mSelectedConsultType + 1);
        PatientQueryPost patientQueryPost = null;
        // The argument is compared as the text "true", so it must be present.
        if (getArguments().getString("is_appointment_for_myself").equals("true")) {
            PatientResponse patientResponse = new PatientResponse(patientId);
            patientQueryPost = new PatientQueryPost(null, "", patientResponse, doctor, consultType, null, "false");
        } else {
            getArguments().getBoolean("is_appointment_for_family_members", false);
            // A null user type and "user" both book for a family member with flag "true"; any
            // other type books for the existing user account with flag "false".
            if (userType == null) {
                BookForFamilyMember bookForFamilyMember = new BookForFamilyMember(patientId);
                patientQueryPost = new PatientQueryPost(bookForFamilyMember, "", null, doctor, consultType, null, "true");
            } else if (userType.equals("user")) {
                BookForFamilyMember bookForFamilyMember = new BookForFamilyMember(patientId);
                patientQueryPost = new PatientQueryPost(bookForFamilyMember, "", null, doctor, consultType, null, "true");
            } else {
                BookedForMedantaUserResponse bookedForMedantaUserResponse = new BookedForMedantaUserResponse(patientId);
                patientQueryPost = new PatientQueryPost(null, "", null, doctor, consultType, bookedForMedantaUserResponse, "false");
            }
        }

        // A date that fails ValidationUtil.validateDate stops the booking with a message before
        // any request is sent.
        if (!preferredDate.equals("")) {
            if (ValidationUtil.validateDate(preferredDate)) {
                if (!preferredDate.contains("00:00:00")) {
                    preferredDate = preferredDate + " 00:00:00";
                }
                patientQueryPost.setPreferredDate(preferredDate);
            } else {
                SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.invalid_date), mActivity.getString(R.string.ok));
                return;
            }
        }
        if (!mPreferedTimeSlot.equals("")) {
            if (!mIsDoctorSlotsApplied && mPreferedTimeSlot.equals(CONFIRMRD_SLOT)) {
                mPreferedTimeSlot = "";
            }
            patientQueryPost.setPreferredTimeSlot(mPreferedTimeSlot);
        }
        String remarks = mRemarksEditText.getText().toString();
        if (!remarks.equals("")) {
            patientQueryPost.setRemarks(remarks);
        }

        // With a calendar slot, the appointment is created by the self-schedule call and then
        // scheduled; otherwise a plain appointment request is sent.
        if (mIsDoctorSlotsApplied) {
            callAppointmentForSelfScheduleAPI(patientQueryPost);
        } else {
            callAppointmentAPI(patientQueryPost);
        }
    }

    private void getDoctorSlotsAvailability(Date date, final String eclinicCode) {
        // Both ends of the window are formatted as yyyy/MM/dd for the query.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The window starts on the first of the date's month, or today if that day has already
        // passed; e.g. a date on the 20th of a later month gives the 1st to the 29th of that
        // month.
        calendar.set(Calendar.DATE, 1);
        Date current = new Date();
        if (current.compareTo(calendar.getTime()) > 0) {
            calendar.setTime(new Date());
        } else {
            calendar.set(Calendar.DATE, 1);
        }
        String fromDate, toDate;
        fromDate = sdf.format(calendar.getTime());
        // The window always spans 28 days past the start, whatever the month length.
        calendar.add(Calendar.DAY_OF_YEAR, 28);
        toDate = sdf.format(calendar.getTime());
        Map<String, String> queryOptions = new HashMap<>();
        queryOptions.put("doctor", mDoctorId);
        queryOptions.put("fromDate", fromDate);
        queryOptions.put("toDate", toDate);
        // The query filters slots by the consult label, which is null until a row is tapped.
        queryOptions.put("consultationType", mSelectedConsultTypeLabel);
        new APIHandler<DoctorSlotsModel>().callDoctorSlotsAvaiablityAPI(mActivity, queryOptions, new APIListener<DoctorSlotsModel>() {
            @Override
            public void onSuccess(DoctorSlotsModel model, int status) {
                if (status == 200) {
                    if (model.getData() != null) {
                        // Availability is stored for the spinner's open-calendar entry, which
                        // appears on the next addConfirmSlots; rows other than 3 also open the
                        // slot screen at once.
                        if (model.getData().getAvailability().size() > 0) {
                            mDoctorSlots = model.getData();
                            if (mSelectedItem != 3) {
                                // The clinic code passed in when the request started is put back
                                // into mEclinicCode before it is forwarded.
                                mEclinicCode = eclinicCode;
                                navigateToDoctorSlotsFragment(model.getData());
                            }
                        } else {
                            // No availability in the window opens the preferred date and time
                            // screen, marked as slots not available.
                            navigateToPreferredDateTime(true);
                        }

                    }
                }
            }

            @Override
            public void onFailed(Throwable e) {
                if (e instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                } else if (e instanceof JsonSyntaxException) {
                    // A response that cannot be parsed still opens the slot screen, with whatever
                    // a new DoctorSlotsModel's getData returns.
                    navigateToDoctorSlotsFragment(new DoctorSlotsModel().getData());
                }
            }
        });
    }

    private void navigateToPreferredDateTime(boolean isSlotnotAvilable) {
        Fragment bookAppointmentFragment = new PrefrredSlotAndRemarksFragment();
        Bundle bundle = getArguments();
        bundle.putString("selected_consult_mode", mSelectedConsultTypeLabel);
        if (!mIsChooseADoctorForMe) {
            bundle.putInt("selected_consult_type", mSelectedConsultType);
            bundle.putInt("selected_consultId", mSelectConsultId);
        }
        // These keys are written as null in the shared Bundle, so values left there by earlier
        // screens do not reach the next one.
        bundle.putStringArrayList("file_name_array", null);
        bundle.putStringArrayList("file_ids_array", null);
        bundle.putBoolean("slots_not_available", isSlotnotAvilable);
        bundle.putString("pateint_query", null);
        bundle.putString("consultation_fee", mSelectedConsultationFee);
        bookAppointmentFragment.setArguments(bundle);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        int id = ((ViewGroup) getView().getParent()).getId();
        ft.add(id, bookAppointmentFragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    private void callAppointmentAPI(PatientQueryPost pateintQuery) {
        new APIHandler<Appointment>().callAppointmentAPI(mActivity, pateintQuery, new APIListener<Appointment>() {
            @Override
            public void onSuccess(Appointment model, int status) {
                // Success opens the confirmation screen; a 400 shows the server's message; other
                // statuses do nothing.
                if (status == 200) {
                    mAppointmentId = model.getId();
                    navigateToAppointmentConfirmation(mAppointmentId);
                } else if (status == 400) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(model.getMessage(), mActivity.getString(R.string.ok));
                }
            }

            @Override
            public void onFailed(Throwable e) {
                if (e instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });

    }

    private void checkAccess(String consultType) {
        // The access check passes the consult label, the flag "false" and the patient id.
        new APIHandler<AppointmentAccess>().callAppointmentAccessAPI(mActivity, consultType, "false", mPatientId, new APIListener<AppointmentAccess>() {
            @Override
            public void onSuccess(AppointmentAccess model, int status) {
                // Any non-200 status shows the message from the returned model.
                if (status == 200) {
                    navigateToPatientCondition();
                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar(model.getMessage(), mActivity.getString(R.string.ok));
                }
            }

            @Override
            public void onFailed(Throwable e) {
                if (e instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });

    }

    private void callAppointmentForSelfScheduleAPI(PatientQueryPost pateintQuery) {
        new APIHandler<Appointment>().callAppointmentForSelfScheduleAPI(mActivity, true, pateintQuery, new APIListener<Appointment>() {
            @Override
            public void onSuccess(Appointment model, int status) {
                if (status == 200) {
                    mAppointmentId = model.getId();
                    // Creating the appointment is only the first step; the chosen slot is attached
                    // to it by a second request.
                    checkForAppointmentScheduleCall(mAppointmentId);
                } else if (status == 400) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(model.getMessage(), mActivity.getString(R.string.ok));
                }
            }

            @Override
            public void onFailed(Throwable e) {
                if (e instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }

    private void checkForAppointmentScheduleCall(final int appointmentId) {
        // Sends the model built in slotClicked; if that build failed, the model from an earlier
        // slot is used.
        callAppointmentScheduleAPI(appointmentId, mAppointmentScheduleModel);

    }

    private void callAppointmentScheduleAPI(final int appointmentId, AppointmentScheduleModel appointmentModel) {
        new APIHandler<ResponseBody>().callAppointmentScheduleAPI(mActivity, appointmentId, appointmentModel, new APIListener<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody model, int status) {
                if (status == 200) {
                    navigateToAppointmentConfirmation(appointmentId);
                } else if (status == 400) {
                    // A 400 from scheduling shows a fixed cannot-schedule message rather than the
                    // server's text.
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.cant_be_schedule), mActivity.getString(R.string.ok));
                }
            }

            @Override
            public void onFailed(Throwable e) {
                if (e instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }

    private void navigateToAppointmentConfirmation(int appointmentId) {
        Fragment confirmAppointmentFragment = new AppointmentConfirmationFragment();
        Bundle bundle = getArguments();
        bundle.putInt("id", appointmentId);
        bundle.putInt("selected_consult_type", getArguments().getInt("selected_consult_type"));
        confirmAppointmentFragment.setArguments(bundle);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        int id = ((ViewGroup) getView().getParent()).getId();
        // replace with no back stack entry means Back does not return to this booking flow.
        ft.replace(id, confirmAppointmentFragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void slotClicked(WeekViewEvent eventClicked) {
        // From now on, navigation and booking send the schedule model instead of only a preferred
        // date and slot.
        mIsDoctorSlotsApplied = true;
        mWeekViewEvent = eventClicked;
        try {
            // A ParseException is only printed, leaving the previous schedule model in place.
            mAppointmentScheduleModel = createModelForAppointmentScheduleIfNeeded();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        // The date boxes come from the event's own start time, not the UTC-converted time used in
        // the schedule model.
        preferredDate = sdf.format(eventClicked.getStartTime().getTime());
        String[] splitdate = preferredDate.split("/");
        // Row 0 swaps the no-slot info for the applied-slot label.
        if (mSelectedItem == 0) {
            mInPersonInfoForGurgaonLabel.setVisibility(View.VISIBLE);
            mInPersonInfoForNoSlot.setVisibility(View.GONE);
        }
        mDaysEditText.setText(splitdate[0]);
        mMonthEditText.setText(splitdate[1]);
        mYearEditText.setText(splitdate[2]);
    }
}
