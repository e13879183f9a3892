/*
 * Shows a doctor's bookable slots for one day in a WeekView, with a month calendar that marks the
 * days that have slots, and lets the patient block a chosen slot before going on to a confirmation
 * screen. Slot data first arrives through the fragment arguments and is then fetched month by
 * month from the availability API. Each month's result is cached under its "MMMM yyyy" label, and
 * the shown month's data is held in doctorSlots. When either calendar crosses a month boundary,
 * the code reuses the cache or fetches that month, clears mIsEventsAdded and refreshes the
 * WeekView, whose onMonthChange callback parses the slot strings into events. A tapped event
 * becomes the selection; the proceed button blocks it through the API and, on success, pushes the
 * confirmation fragment with the shared argument Bundle.
 */
package app.ui.new_user.patient_appointment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import app.api.APIHandler;
import app.listeners.APIListener;
import app.listeners.SlotClickEventListener;
import app.model.appointment.AppointmentScheduleModel;
import app.model.appointment.AvailabilityModel;
import app.model.appointment.BlockSlotModel;
import app.model.appointment.DoctorId;
import app.model.appointment.DoctorSlots;
import app.model.appointment.DoctorSlotsModel;
import app.model.appointment.ScheduleForAppointment;
import app.model.family_members.ReasonType;
import app.model.patient_condition_post.ConsultType;
import app.utils.SnackBarHandler;
import app.utils.Utils;

import com.alamkanak.weekview.DateTimeInterpreter;
import com.alamkanak.weekview.MonthLoader;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.mds.medanta.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * The fragment itself is the WeekView's click, long-press and month-loading listener;
 * initWeekViewCalender registers it, so the overridden callbacks below are driven by the WeekView.
 */
public class DoctorSlotsFragment extends Fragment implements WeekView.EventClickListener, MonthLoader.MonthChangeListener,
        WeekView.EventLongPressListener, WeekView.EmptyViewLongPressListener {
    private String mEclinicCode;
    private Activity mActivity;
    private WeekView mWeekView;
    private TextView mMonthTextView, mProceedLabel;
    /**
     * Only TYPE_DAY_VIEW is ever assigned, in initWeekViewCalender, which also sets a single
     * visible day.
     */
    private int mWeekViewType = TYPE_DAY_VIEW, mSelectedConsultType;
    private List<WeekViewEvent> events = new ArrayList<>();
    private static final int TYPE_DAY_VIEW = 1, TYPE_THREE_DAY_VIEW = 2, TYPE_WEEK_VIEW = 3;
    /**
     * Gate for onMonthChange: false means the next call rebuilds the events from doctorSlots. Each
     * path that swaps doctorSlots or changes the selection resets it before calling
     * notifyDatasetChanged.
     */
    private boolean mIsEventsAdded = false;
    private List<AvailabilityModel> mCalenderItems = new ArrayList<>();
    private CompactCalendarView mCompactCalendarView;
    private boolean mIsCalenderVisible = false;
    /**
     * mTimeOfSlotSelected holds the selected slot's 24-hour "HH:mm" start, e.g. "14:30".
     * mMonthYear holds the shown month as "MMMM yyyy" in the default locale, e.g. "March 2025",
     * and is also the key into mDoctorSlotsHashMap.
     */
    private String mDoctorId, mSelectedConsultTypeLabel, mTimeOfSlotSelected, mMonthYear;
    /**
     * Slot data per month label, so that scrolling back to a month already loaded refreshes from
     * memory instead of calling the API again.
     */
    private HashMap<String, DoctorSlots> mDoctorSlotsHashMap = new HashMap<>();
    /**
     * Hour read once in onCreateView; every jump of the day view scrolls back to it.
     */
    private int mCurrentHourInInt;

    private String mCurrentHourInString, mIsPrePaymentMendatory = "", mIsRefundApplicable = "";
    /**
     * The event last tapped in the WeekView. While it is null, the proceed button only shows a
     * "please select" message.
     */
    private WeekViewEvent mSelectedWeekViewEvent;
    private SlotClickEventListener mSlotClickEventListener;
    private Dialog mProgressDialog;
    private BottomSheetBehavior mBottomSheetBehavior;
    private View mPickAPreferedSlotLayout;
    private EditText mRemarksEditText, mDaysEditText, mMonthEditText, mYearEditText;
    private Spinner mTimeSlotSpinner;
    private HashMap<String, String> mMap;
    private List<String> mTimeSlotArray = new ArrayList<>();
    private List<ReasonType> mReasonArrayList = new ArrayList<>();
    private DatePickerDialog mDatePickerDialog;
    private String preferredDate;
    /**
     * Start time of the tapped event; createDataForCalender compares each slot's start with it to
     * find the slot to highlight.
     */
    private Calendar mCalenderSelected;
    private Date mSelectedDate;
    private Date mPreferredDate;
    /**
     * Slot data of the month now shown; onMonthChange turns it into WeekView events, and month
     * changes replace it from the cache or the API.
     */
    private DoctorSlots doctorSlots;
    private DoctorSlots mDoctorSlots;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The Activity is used for strings, dialogs and API calls; the lifecycle attaches the
        // fragment before onCreateView runs.
        mActivity = activity;
    }

    /**
     * The Bundle must carry the keys read in onCreateView and in the click handlers: preferred
     * date, slot data, clinic and consult values, doctor id and patient flags.
     */
    public static Fragment getInstance(Bundle bundle) {
        Fragment fragment = new DoctorSlotsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setSlotClickEventListener(SlotClickEventListener mSlotClickEventListener) {
        this.mSlotClickEventListener = mSlotClickEventListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.doctor_slots, null);
        mProceedLabel = view.findViewById(R.id.proceed_label);
        mProceedLabel.setText(mActivity.getString(R.string.reserve_slot));
        mCompactCalendarView = view.findViewById(R.id.compactcalendar_view);
        mCompactCalendarView.setVisibility(View.GONE);
        mWeekView = view.findViewById(R.id.weekView);
        initWeekViewCalender();
        mMonthTextView = view.findViewById(R.id.month);
        mPickAPreferedSlotLayout = view.findViewById(R.id.pick_a_slot_view);
        mBottomSheetBehavior = BottomSheetBehavior.from(mPickAPreferedSlotLayout);
        mRemarksEditText = view.findViewById(R.id.time_slot_edit_text);
        mTimeSlotSpinner = view.findViewById(R.id.time_slot_spinner);
        mDaysEditText = view.findViewById(R.id.day_edit_box);
        mMonthEditText = view.findViewById(R.id.month_edit_box);
        mYearEditText = view.findViewById(R.id.year_edit_box);
        ImageView calenderImageView = view.findViewById(R.id.select_date_type_consult);
        // The preferred-slot bottom sheet starts hidden; getTimeSlot expands it once the time
        // choices have loaded.
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        // Precondition: the arguments hold a Date under this key, since Calendar.setTime throws on
        // null.
        mPreferredDate = (Date) getArguments().getSerializable("selected_preferred_date");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mPreferredDate);
        SimpleDateFormat df = new SimpleDateFormat("MMMM");
        String formattedMonthTextView = df.format(mPreferredDate);
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy");
        String year = df1.format(mPreferredDate);
        // For a preferred date in March 2025 this gives "March 2025", the label shown and the
        // first cache key.
        mMonthYear = formattedMonthTextView + " " + year;
        mMonthTextView.setText(mMonthYear);
        mWeekView.goToDate(calendar);
        // "hh" is the 12-hour clock, so at 14:30 the string is "02" and the view scrolls to hour
        // 2; just after midnight it is "12".
        SimpleDateFormat time = new SimpleDateFormat("hh");
        mCurrentHourInString = time.format(new Date());
        mCurrentHourInInt = Integer.parseInt(mCurrentHourInString);
        mWeekView.goToHour(mCurrentHourInInt);
        mCompactCalendarView.setCurrentDate(mPreferredDate);
        // Initial month of slots, handed over by the previous screen; its available days get dots
        // at once, and it is cached under the preferred month's label below.
        doctorSlots = (DoctorSlots) getArguments().getSerializable(TypeOfConsultToDoctorFragment.DOCTOR_SLOTS_DATA);
        addEventsToCalender(doctorSlots);
        mEclinicCode = getArguments().getString("eclinic_code");
        mSelectedConsultTypeLabel = getArguments().getString("selected_consult_mode");
        mSelectedConsultType = getArguments().getInt("selected_consult_type");
        mDoctorId = getArguments().getString("doctor_id");
        mDoctorSlotsHashMap.put(mMonthYear, doctorSlots);

        view.findViewById(R.id.proceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The refund flag of a day's last slot keeps a trailing "}" from the slot-string
                // split in createDataForCalender, e.g. "N}", so it is stripped before use.
                if (mSelectedWeekViewEvent != null) {
                    mIsPrePaymentMendatory = mSelectedWeekViewEvent.getmIsPaymentForSlotMendatory();
                    mIsRefundApplicable = mSelectedWeekViewEvent.getRefundApplicable();
                    if (mIsRefundApplicable.contains("}")) {
                        mIsRefundApplicable = mIsRefundApplicable.replace("}", "");
                    }
                    showProgressDialog(mActivity);
                    // The request map is kept in mMap because the success callback adds more keys
                    // to it and passes it on to the confirmation screen.
                    mMap = new HashMap<>();
                    Calendar startTime = mSelectedWeekViewEvent.getStartTime();
                    // The appointment date sent is the slot's local calendar day, e.g.
                    // "2025-03-05".
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    String date = df.format(startTime.getTime());
                    String patientId = getArguments().getString("patient_id");
                    String isAppointmentForMyself = getArguments().getString("is_appointment_for_myself");
                    boolean isAppointmentForFamilyMembers = getArguments().getBoolean("is_appointment_for_family_members", false);
                    mMap.put("doctorId", mDoctorId);
                    mMap.put("clinicCode", mSelectedWeekViewEvent.getClinicCode());
                    mMap.put("appointmentDate", date);
                    mMap.put("facilityId", mSelectedWeekViewEvent.getFacilityId());
                    mMap.put("appointmentTime", mTimeOfSlotSelected);
                    mMap.put("patientId", String.valueOf(patientId));
                    // Three cases: "true" sends isOtherUser=false, "false" for someone outside the
                    // family sends true, and a family-member booking omits the key. The argument
                    // must be non-null, since equals is called on it.
                    if (isAppointmentForMyself.equals("true")) {
                        mMap.put("isOtherUser", "false");
                    }
                    if (isAppointmentForMyself.equals("false") && !isAppointmentForFamilyMembers) {
                        mMap.put("isOtherUser", "true");
                    }
                    // The progress dialog is shown before this call, and each branch of both
                    // callbacks dismisses it first.
                    new APIHandler().callBlockSlotsAPI(mActivity, mMap, new APIListener<BlockSlotModel>() {
                        @Override
                        public void onSuccess(final BlockSlotModel blockSlotArrayList, int status) {
                            dismissDialog();
                            // 200 goes on to confirmation with the block reference, 400 shows the
                            // server's message, and any other status shows a generic error.
                            if (status == 200) {
                                // These visit keys are added only after a successful block, so the
                                // confirmation screen gets the block fields plus the visit
                                // details.
                                mMap.put("followUpVisit", "false");
                                mMap.put("visitDate", date);
                                String mVisitMode = getArguments().getString("selected_consult_mode");
                                mMap.put("visitMode", mVisitMode);
                                navigateToAppointmentConfirmation(blockSlotArrayList.getData().getBlockedRefId(), mMap);
                            } else if (status == 400) {
                                SnackBarHandler.getSnackBar().raiseSnackBar(blockSlotArrayList.getMsg(), mActivity.getString(R.string.ok));
                            } else {
                                SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.error_in_creating_slots), mActivity.getString(R.string.ok));
                            }
                        }

                        @Override
                        public void onFailed(Throwable e) {
                            dismissDialog();
                        }
                    });
                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_select_slot), mActivity.getString(R.string.ok));
                }
            }
        });
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
        mMonthTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The month label toggles the compact calendar; mIsCalenderVisible mirrors its
                // visibility so the next tap flips it back.
                if (mIsCalenderVisible) {
                    mCompactCalendarView.setVisibility(View.GONE);
                    mIsCalenderVisible = false;
                } else {
                    mCompactCalendarView.setVisibility(View.VISIBLE);
                    mIsCalenderVisible = true;
                }
            }
        });
        mCompactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                // Only today or a later date moves the day view; earlier taps are ignored. The
                // tapped day comes at midnight, so it is compared with the start of today.
                Calendar today = Calendar.getInstance();
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                today.set(Calendar.MILLISECOND, 0);
                if (dateClicked.compareTo(today.getTime()) >= 0) {
                    Calendar configMonthStartCalendar = Calendar.getInstance();
                    configMonthStartCalendar.setTime(dateClicked);
                    // Reset so the WeekView rebuilds its events when notified after the jump; the
                    // selection and doctorSlots are kept.
                    mIsEventsAdded = false;
                    mWeekView.goToHour(mCurrentHourInInt);
                    mWeekView.goToDate(configMonthStartCalendar);
                    mWeekView.notifyDatasetChanged();
                    mCompactCalendarView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                SimpleDateFormat df = new SimpleDateFormat("MMMM");
                String formattedMonthTextView = df.format(firstDayOfNewMonth);
                SimpleDateFormat df1 = new SimpleDateFormat("yyyy");
                String year = df1.format(firstDayOfNewMonth);
                mMonthYear = formattedMonthTextView + " " + year;
                Calendar configMonthStartCalendar = Calendar.getInstance();
                configMonthStartCalendar.setTime(firstDayOfNewMonth);
                mWeekView.goToDate(configMonthStartCalendar);
                mWeekView.goToHour(mCurrentHourInInt);
                // firstDayOfNewMonth is the 1st at midnight, so the current month counts as past
                // (it started before now) and is fetched from today; only later months are fetched
                // from their 1st.
                if (configMonthStartCalendar.getTime().compareTo(new Date()) > 0) {
                    if (mDoctorSlotsHashMap.get(mMonthYear) == null) {
                        configMonthStartCalendar.set(Calendar.DAY_OF_MONTH, 1);
                        getDoctorSlotsAvailability(configMonthStartCalendar.getTime());
                    } else {
                        doctorSlots = mDoctorSlotsHashMap.get(mMonthYear);
                        mIsEventsAdded = false;
                        mWeekView.notifyDatasetChanged();
                    }
                } else {
                    if (mDoctorSlotsHashMap.get(mMonthYear) == null) {
                        // For the current or an earlier month the request starts from today. The
                        // response is cached under the label of the requested date, so for an
                        // earlier month that is the current month's label.
                        getDoctorSlotsAvailability(new Date());
                    } else {
                        doctorSlots = mDoctorSlotsHashMap.get(mMonthYear);
                        mIsEventsAdded = false;
                        mWeekView.notifyDatasetChanged();
                    }
                }
                mMonthTextView.setText(mMonthYear);

            }

        });
        view.findViewById(R.id.previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolling the compact calendar makes it report the new month through
                // onMonthScroll above, which loads the data.
                mCompactCalendarView.scrollLeft();

            }
        });
        view.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCompactCalendarView.scrollRight();
            }
        });

        // Opens the preferred-date-and-remarks screen with this fragment's arguments.
        view.findViewById(R.id.select_preferred_slot_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToPreferredDateTime();
            }
        });
        // The compact calendar was hidden early in setup but ends up visible; the flag is set to
        // match so the first tap on the month label hides it.
        mCompactCalendarView.setVisibility(View.VISIBLE);
        mIsCalenderVisible = true;
        calenderImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initCalender();
            }
        });
        return view;
    }

    private void initCalender() {
        Calendar now = Calendar.getInstance();
        // monthOfYear is zero-based, hence the +1. Picking 5 March 2025 builds "5/3/2025", which
        // is parsed and reformatted as "05/03/2025". The three edit boxes get the unpadded 5, 3
        // and 2025.
        mDatePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                preferredDate = String.valueOf(dayOfMonth) + "/" + String.valueOf(monthOfYear + 1) + "/" + String.valueOf(year);
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                try {
                    mSelectedDate = format.parse(preferredDate);
                    preferredDate = format.format(mSelectedDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                mDaysEditText.setText(String.valueOf(dayOfMonth));
                mMonthEditText.setText(String.valueOf(monthOfYear + 1));
                mYearEditText.setText(String.valueOf(year));

            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        // Dates before today cannot be picked.
        mDatePickerDialog.setMinDate(now);
        mDatePickerDialog.show(getFragmentManager(), "Datepickerdialog");
    }

    private void getTimeSlot() {
        // Loads the preferred-time choices; only a 200 fills the spinner and opens the bottom
        // sheet. A network IOException shows the no-internet message, and other failures are
        // silent.
        new APIHandler().getReasonTypeAPI(mActivity, "PREFERRED_TIME_SLOT", new APIListener<List<ReasonType>>() {
            @Override
            public void onSuccess(List<ReasonType> reasonType, int status) {
                if (status == 200) {
                    mReasonArrayList = reasonType;
                    addSlots();
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                if (e instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.
                            no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }

    private void addSlots() {
        mTimeSlotArray.clear();
        // The placeholder takes position 0, so spinner position p matches mReasonArrayList.get(p -
        // 1).
        mTimeSlotArray.add("--SELECT--");
        for (int i = 1; i < mReasonArrayList.size() + 1; i++) {
            mTimeSlotArray.add(mReasonArrayList.get(i - 1).getName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity,
                R.layout.support_simple_spinner_dropdown_item, mTimeSlotArray);
        mTimeSlotSpinner.setAdapter(adapter);
    }

    /**
     * Builds the confirmation screen's input: the request map as JSON, the block reference, the
     * payment and refund flags, and a schedule model built from the selected event.
     */
    private void navigateToAppointmentConfirmation(String refId, HashMap<String, String> mMap) {
        String cqObject = new Gson().toJson(mMap);
        AppointmentWithPrepaymentDetailFragment appointmentDetailFragment = new AppointmentWithPrepaymentDetailFragment();
        // getArguments returns this fragment's own Bundle, so the keys below are also written into
        // it before it is handed to the next fragment.
        Bundle bundle = getArguments();
        bundle.putString("block_ref_id", refId);
        bundle.putString("queryMap", cqObject);
        bundle.putString("isPrePayment", mIsPrePaymentMendatory);
        bundle.putString("refundApplicable", mIsRefundApplicable);
        // The preferred-date path is not used here, so its keys are set to null explicitly.
        bundle.putString("remarks", null);
        bundle.putString("preferred_date", null);
        bundle.putString("preferred_slot_time", null);
        // If building the model throws a ParseException, the key is left out and navigation still
        // goes ahead.
        try {
            bundle.putSerializable("schedule_model_for_appointment", createModelForAppointmentScheduleIfNeeded());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        appointmentDetailFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // The new fragment is added on top in the same parent container rather than replacing this
        // one, so popping the back stack shows this screen again.
        fragmentTransaction.add(((ViewGroup) getView().getParent()).getId(), appointmentDetailFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();

    }

    private void navigateToPreferredDateTime() {
        PrefrredSlotAndRemarksFragment fragment = new PrefrredSlotAndRemarksFragment();
        // The Bundle instance is shared with this fragment, so any keys the next screen puts into
        // it are seen here too.
        fragment.setArguments(getArguments());
        FragmentTransaction fragmentTransaction =
                getFragmentManager().beginTransaction();
        fragmentTransaction.add(((ViewGroup) getView().getParent()).getId(), fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void initWeekViewCalender() {
        mWeekView.setOnEventClickListener(this);
        mWeekView.setMonthChangeListener(this);
        mWeekView.setEventLongPressListener(this);
        mWeekView.setEmptyViewLongPressListener(this);
        mWeekViewType = TYPE_DAY_VIEW;
        // Day view with one visible column; the WeekView asks for events through onMonthChange,
        // which this class handles.
        mWeekView.setNumberOfVisibleDays(1);

        // Lets change some dimensions to best fit the view.
        mWeekView.setColumnGap((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
        mWeekView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        mWeekView.setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));

        // Each change of the first visible day is checked for a month boundary, so swiping the day
        // view also keeps the month label, the compact calendar and the data in step.
        mWeekView.setScrollListener(new WeekView.ScrollListener() {
            @Override
            public void onFirstVisibleDayChanged(Calendar firstDayCalender, Calendar lastDayCalender) {
                calculateMonthChangeForWeekViewCalender(firstDayCalender, lastDayCalender);
            }
        });
        setupDateTimeInterpreter(false);
        mWeekView.notifyDatasetChanged();
    }

    /**
     * Acts only when the first and last visible days fall in different month numbers ("MM"). It
     * then moves the compact calendar and label to the first day's month and loads that month the
     * same way onMonthScroll does.
     */
    private void calculateMonthChangeForWeekViewCalender(Calendar firstDayCalender, Calendar lastDayCalender) {
        if (lastDayCalender != null) {
            SimpleDateFormat monthFromPreviousDate = new SimpleDateFormat("MM");
            String fromMonth = monthFromPreviousDate.format(firstDayCalender.getTime());

            SimpleDateFormat yearFromPreviousDate = new SimpleDateFormat("yyyy");
            yearFromPreviousDate.format(firstDayCalender.getTime());

            SimpleDateFormat monthFromNewDate = new SimpleDateFormat("MM");
            String toMonth = monthFromNewDate.format(lastDayCalender.getTime());

            SimpleDateFormat yearFromNewDate = new SimpleDateFormat("yyyy");
            yearFromNewDate.format(lastDayCalender.getTime());

            if (!fromMonth.equals(toMonth)) {
                mCompactCalendarView.setCurrentDate(firstDayCalender.getTime());
                SimpleDateFormat df = new SimpleDateFormat("MMMM");
                String formattedMonthTextView = df.format(firstDayCalender.getTime());
                SimpleDateFormat df1 = new SimpleDateFormat("yyyy");
                String year = df1.format(firstDayCalender.getTime());
                mMonthYear = formattedMonthTextView + " " + year;
                mMonthTextView.setText(mMonthYear);

                // A first day later than now is requested from the 1st of its month; a day at or
                // before now is requested from today.
                if (firstDayCalender.getTime().compareTo(new Date()) > 0) {
                    if (mDoctorSlotsHashMap.get(mMonthYear) == null) {
                        // This sets the day of month on the Calendar passed in by the WeekView
                        // before the request.
                        firstDayCalender.set(Calendar.DAY_OF_MONTH, 1);
                        Date date = firstDayCalender.getTime();
                        getDoctorSlotsAvailability(firstDayCalender.getTime());
                    } else {
                        doctorSlots = mDoctorSlotsHashMap.get(mMonthYear);
                        mIsEventsAdded = false;
                        mWeekView.notifyDatasetChanged();
                    }
                } else {
                    if (mDoctorSlotsHashMap.get(mMonthYear) == null) {
                        getDoctorSlotsAvailability(new Date());
                    } else {
                        doctorSlots = mDoctorSlotsHashMap.get(mMonthYear);
                        mIsEventsAdded = false;
                        mWeekView.notifyDatasetChanged();
                    }
                }
            }
        }
    }

    /**
     * When no slot is selected this returns an empty model. The time is the 24-hour "HH:mm" of the
     * UTC start plus seconds, e.g. "14:30:00". The consult type sent is the argument value plus
     * one, e.g. 0 becomes 1. mDoctorId must be numeric, or parseInt throws.
     */
    private AppointmentScheduleModel createModelForAppointmentScheduleIfNeeded() throws ParseException {
        AppointmentScheduleModel model = new AppointmentScheduleModel();
        if (mSelectedWeekViewEvent != null) {
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            Date date = Utils.convertTimeZoneInUTC(mSelectedWeekViewEvent.getStartTime().getTime());
            String selectedDate = df.format(date);
            String selectedTime = getSelectedSlot(date);
            selectedTime += ":00";
            ScheduleForAppointment scheduleForAppointment = new ScheduleForAppointment();
            scheduleForAppointment.setDate(selectedDate);
            scheduleForAppointment.setTime(selectedTime);
            model.setSchedule(scheduleForAppointment);
            model.setClinicCode(mSelectedWeekViewEvent.getClinicCode());
            model.setFacilityId(mSelectedWeekViewEvent.getFacilityId());
            // Each model built here is a new, non-overbooked booking.
            model.setOverbooking(false);
            model.setOriginStatus("NEW");
            DoctorId doctorId = new DoctorId();
            doctorId.setId(Integer.parseInt(mDoctorId));
            model.setConsultationType(new ConsultType(mSelectedConsultType + 1));
            model.setDoctor(doctorId);
        }
        return model;
    }

    /**
     * Returns the part after the space, e.g. "2025-03-05 14:30" gives "14:30".
     */
    private String getSelectedSlot(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String selectedSlot = df.format(date);
        if (selectedSlot != null) {
            String[] parts = selectedSlot.split(" ");
            if (parts != null) {
                return parts[1];
            }
        }
        return null;
    }

    /**
     * Parses each availability day's slot string into events; an e.g. flag of
     * "{{09:00-09:15,Y,N},{09:15-09:30,Y,N}}" gives two events for that date. Each flag must be
     * non-null and at least two characters long.
     */
    private List<WeekViewEvent> createDataForCalender(DoctorSlots doctorSlots) {
        List<WeekViewEvent> eventList = new ArrayList<>();
        List<AvailabilityModel> availabilityModels = doctorSlots.getAvailability();
        Random rnd = new Random();
        if (availabilityModels != null) {
            for (int availabilityModelIndex = 0; availabilityModelIndex < availabilityModels.size(); availabilityModelIndex++) {
                AvailabilityModel availabilityModel = availabilityModels.get(availabilityModelIndex);
                String eventDate = availabilityModel.getDate();
                String slotFlagForEvent = availabilityModel.getSlotsFlag();
                // Strip the enclosing braces of the slot list
                slotFlagForEvent = slotFlagForEvent.substring(1, (slotFlagForEvent.length() - 1));

                // A day whose flag is "{}" becomes "" after the strip and adds no events.
                if (!slotFlagForEvent.equals("")) {
                    // Splitting "{09:00-09:15,Y,N},{09:15-09:30,Y,N}" on "}," gives
                    // "{09:00-09:15,Y,N" and "{09:15-09:30,Y,N}"; only the last piece keeps its
                    // closing brace.
                    String[] mSlotTimeArray = slotFlagForEvent.split("\\},");
                    for (int slotArrayIndex = 0; slotArrayIndex < mSlotTimeArray.length; slotArrayIndex++) {
                        String slotArrayItemDataForCalender = mSlotTimeArray[slotArrayIndex];
                        // Dropping the leading "{" leaves "09:00-09:15,Y,N". Split on commas,
                        // piece 0 is the time range, piece 1 the prepayment flag and piece 2 the
                        // refund flag, e.g. "N" or "N}".
                        slotArrayItemDataForCalender = slotArrayItemDataForCalender.substring(1, (slotArrayItemDataForCalender.length()));
                        String[] mSlotTimeTwoStringArray = slotArrayItemDataForCalender.split(",");
                        String slotTimeStringForCalender = mSlotTimeTwoStringArray[0];
                        // "09:00-09:15" splits on "-" into a start and an end, and each is joined
                        // with the day's date before conversion by Utils.setTimeZoneForCalender.
                        String[] mFinalSlotTimeList = slotTimeStringForCalender.split("-");
                        String startTimeforEvent = eventDate + " " + mFinalSlotTimeList[0];
                        String endTimeforEvent = eventDate + " " + mFinalSlotTimeList[1];
                        Date endDateForEvent, startDateForEvent;

                        Calendar startTime = Calendar.getInstance();
                        startDateForEvent = Utils.setTimeZoneForCalender(startTimeforEvent);
                        startTime.setTime(startDateForEvent);

                        Calendar endTime = Calendar.getInstance();
                        endDateForEvent = Utils.setTimeZoneForCalender(endTimeforEvent);
                        endTime.setTime(endDateForEvent);
                        // "HH:mm" gives the 24-hour time sent as appointmentTime; "hh:mm" gives
                        // the 12-hour label shown on the selected event.
                        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                        String slotTimeSelectedString = df.format(startTime.getTime());

                        SimpleDateFormat df1 = new SimpleDateFormat("hh:mm");
                        String startTimeInStringForSlot = df1.format(startTime.getTime());
                        String endTimeInStringForSlot = df1.format(endTime.getTime());

                        String location = createAppointmentLocation(availabilityModel.getFacilityId(), availabilityModel.getClinicCode());
                        // The event id is a random number below 5000, and the title is the
                        // facility label from createAppointmentLocation.
                        WeekViewEvent weekViewEvent = new WeekViewEvent(rnd.nextInt(5000), location, null, startTime, endTime);
                        weekViewEvent.setClinicCode(availabilityModel.getClinicCode());
                        weekViewEvent.setFacilityId(availabilityModel.getFacilityId());
                        weekViewEvent.setmIsPaymentForSlotMendatory(mSlotTimeTwoStringArray[1]);
                        weekViewEvent.setRefundApplicable(mSlotTimeTwoStringArray[2]);
                        // Only the event whose start equals the tapped start time is painted
                        // orange, given its time range as title and recorded in
                        // mTimeOfSlotSelected; all the others are green.
                        if (mCalenderSelected != null) {
                            if (mCalenderSelected.getTime().compareTo(startTime.getTime()) == 0) {
                                weekViewEvent.setColor(getResources().getColor(R.color.orange));
                                mTimeOfSlotSelected = slotTimeSelectedString;
                                weekViewEvent.setName(startTimeInStringForSlot + "-" + endTimeInStringForSlot);

                            } else {
                                weekViewEvent.setColor(getResources().getColor(R.color.green_color));
                            }
                        } else {
                            weekViewEvent.setColor(getResources().getColor(R.color.green_color));
                        }
                        eventList.add(weekViewEvent);
                    }
                }
            }
            // The no-slots message appears only when availability exists but no entry yielded an
            // event.
            if(eventList.size()==0){
                SnackBarHandler.getSnackBar().raiseSnackBarForNoSlots(mActivity.getString(R.string.no_slots_found), mActivity.getString(R.string.ok));
            }
        }
        return eventList;
    }

    /**
     * Requests from the given day to the last day of its month, e.g. 5 March 2025 gives fromDate
     * "2025/03/05" and toDate "2025/03/31", and February 2024 ends on the 29th.
     */
    private void getDoctorSlotsAvailability(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        String fromDate = df.format(date);

        Calendar calCurrent = Calendar.getInstance();
        calCurrent.setTime(date);
        calCurrent.set(Calendar.DAY_OF_MONTH, calCurrent.getActualMaximum(Calendar.DAY_OF_MONTH));

        String toDate = df.format(calCurrent.getTime());

        Map<String, String> map = new HashMap<>();
        map.put("doctor", mDoctorId);
        map.put("consultationType", mSelectedConsultTypeLabel);
        map.put("fromDate", fromDate);
        map.put("toDate", toDate);
        new APIHandler().callDoctorSlotsAvaiablityAPI(mActivity, map, new APIListener<DoctorSlotsModel>() {
            @Override
            public void onSuccess(DoctorSlotsModel doctorSlotsModel, int status) {
                if (status == 200) {
                    if (doctorSlotsModel.getData() != null) {
                        // An empty availability list leaves doctorSlots, the cache and the view
                        // unchanged.
                        if (doctorSlotsModel.getData().getAvailability().size() > 0) {
                            SimpleDateFormat df = new SimpleDateFormat("MMMM");
                            String formattedMonthTextView = df.format(date);
                            SimpleDateFormat df1 = new SimpleDateFormat("yyyy");
                            String year = df1.format(date);
                            // The cache key is the label of the requested date, not of the month
                            // being viewed.
                            mMonthYear = formattedMonthTextView + " " + year;
                            doctorSlots = doctorSlotsModel.getData();
                            mDoctorSlotsHashMap.put(mMonthYear, doctorSlots);
                            mIsEventsAdded = false;
                            // Dots are added to the compact calendar only when a month is fetched;
                            // a month served from the cache already has its dots.
                            addEventsToCalender(doctorSlots);
                            mWeekView.notifyDatasetChanged();
                        }
                    }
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

    /**
     * Marks each day that has slots with one dot in the compact calendar. Days with a null or "{}"
     * flag are skipped, and each date must be in "yyyy-MM-dd" form.
     */
    private void addEventsToCalender(DoctorSlots doctorSlots) {
        if (doctorSlots != null) {
            List<AvailabilityModel> availabilityDatas = doctorSlots.getAvailability();
            for (int i = 0; i < availabilityDatas.size(); i++) {
                AvailabilityModel availabilityData = availabilityDatas.get(i);
                String slotsFlag = availabilityData.getSlotsFlag();
                if (slotsFlag != null && !slotsFlag.equals("{}")) {
                    String date = availabilityData.getDate();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    Date milliesSecondForSlot = null;
                    try {
                        milliesSecondForSlot = df.parse(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    List<Event> eventList = getEvents(milliesSecondForSlot.getTime(), i);
                    mCompactCalendarView.addEvents(eventList);
                }
            }
        }
    }

    private List<Event> getEvents(long timeInMillis, int day) {
        // One fixed dark-red dot at midnight of the slot's day; the day index passed in is not
        // read.
        return Arrays.asList(new Event(Color.argb(255, 169, 68, 65), timeInMillis, new Date(timeInMillis)));
    }

    /**
     * Day headers read as a weekday plus month/day, e.g. "WED 3/5", or "W 3/5" when shortDate is
     * true. setup passes false.
     */
    private void setupDateTimeInterpreter(final boolean shortDate) {
        mWeekView.setDateTimeInterpreter(new DateTimeInterpreter() {
            @Override
            public String interpretDate(Calendar date) {
                SimpleDateFormat weekdayNameFormat = new SimpleDateFormat("EEE", Locale.getDefault());
                String weekday = weekdayNameFormat.format(date.getTime());
                SimpleDateFormat format = new SimpleDateFormat(" M/d", Locale.getDefault());
                if (shortDate)
                    weekday = String.valueOf(weekday.charAt(0));
                return weekday.toUpperCase() + format.format(date.getTime());
            }

            @Override
            public String interpretTime(int hour) {
                // Hour 0 gives "12 AM", 1–11 give "1 AM" to "11 AM", and 13–23 give "1 PM" to "11
                // PM". Hour 12 would compute "0 PM", so it is returned as "12 PM" instead.
                String actualTime = hour > 11 ? (hour - 12) + " PM" : (hour == 0 ? "12 AM" : hour + " AM");
                if (actualTime.equals("0 PM")) {
                    return "12 PM";
                } else {
                    return hour > 11 ? (hour - 12) + " PM" : (hour == 0 ? "12 AM" : hour + " AM");
                }
            }
        });
    }

    @Override
    public void onEmptyViewLongPress(Calendar time) {

    }

    @Override
    public void onEventClick(WeekViewEvent event, RectF eventRect) {
        // The black colour lasts only until the refresh, since the rebuild in
        // createDataForCalender repaints the event whose start matches mCalenderSelected in
        // orange.
        mSelectedWeekViewEvent = event;
        event.setColor(Color.BLACK);
        mIsEventsAdded = false;
        mCalenderSelected = event.getStartTime();
        mWeekView.notifyDatasetChanged();
    }

    @Override
    public List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth) {
        events = new ArrayList<WeekViewEvent>();
        if (!mIsEventsAdded) {
            if (doctorSlots != null) {
                events = createDataForCalender(doctorSlots);

            }
        }
        if (events.size() > 0) {
            mIsEventsAdded = true;
        }
        return events;
    }

    @Override
    public void onEventLongPress(WeekViewEvent event, RectF eventRect) {
    }

    /**
     * Each call makes a new non-cancelable dialog with a transparent, undimmed window and an
     * animated spinner loaded by Glide, and stores it in mProgressDialog for dismissDialog.
     */
    public void showProgressDialog(Context context) {
        mProgressDialog = new Dialog(context);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater li = LayoutInflater.from(context);
        View dialogView = li.inflate(R.layout.progress_dialog, null);
        ImageView view = (ImageView) dialogView.findViewById(R.id.gif_spinner);
        DrawableImageViewTarget imageViewTarget = new DrawableImageViewTarget(view);
        Glide.with(context)
                .load(R.raw.spinner)
                .into(imageViewTarget);

        mProgressDialog.setContentView(dialogView);
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mProgressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /*Dissmises progress dialog*/
    public void dismissDialog() {
        // Closes only a dialog that exists and is showing, so calling it with no dialog or twice
        // does nothing.
        if (mProgressDialog != null && mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    /**
     * Maps facility codes, ignoring case, to display labels. For "GH" the label depends on whether
     * the clinic code starts with "CC". A null or unknown facility gives an empty string.
     */
    public static String createAppointmentLocation(String facilityId, String clinicCode) {
        String location = "";
        if (facilityId != null && facilityId.equalsIgnoreCase("GH")) {
            if (clinicCode != null && clinicCode.startsWith("CC"))
                location = "Brightcare Techpark";
            else
                location = "Brightcare Westside";
        } else if (facilityId != null && facilityId.equalsIgnoreCase("DL")) {
            location = "Brightcare Capital";
        } else if (facilityId != null && facilityId.equalsIgnoreCase("ML")) {
            location = "Brightcare Riverside";
        } else if (facilityId != null && facilityId.equalsIgnoreCase("UL")) {
            location = "Clearview Riverside";
        } else {
            location = "";
        }
        return location;
    }
}
