/*
 * Shows the signed-in patient's appointments, or those of a switched profile, in two tabs
 * (upcoming and past) backed by one RecyclerView and two cached lists. Each list is loaded by a
 * status-filtered request, and a bottom sheet adds refinement by consultation type, doctor,
 * requested-date range and appointment-date range. Applying the sheet sends the same filters
 * twice, once per tab, and only the response for the visible tab redraws the list. Item callbacks
 * from the list adapter open the detail screen, show a join-video-call banner, or start payment.
 * Payment runs as a previous-payment check, then an order request, then the payment SDK
 * transaction, then a report of the transaction result to the server.
 */
package app.ui.medanta_user.my_appointments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.DataAdapterForAutoCompleteTextView;
import app.adapters.MyAppointmentsRecyclerViewAdapter;
import app.analytics.FireBaseAnalyticsHandler;
import app.api.APIHandler;
import app.api.ApiConstants;
import app.api.PaytmServer;
import app.helpers.DividerItemDecoration;
import app.helpers.RuntimePermissionCallback;
import app.listeners.APIListener;
import app.model.AppointmentConsultationType;
import app.model.my_appointments.MyAppointmentResponse;
import app.model.my_appointments.MyAppointments;
import app.model.payment_and_reciepts.OrderResponse;
import app.model.payment_and_reciepts.PreviousPaymentResponse;
import app.model.search_doctor.DoctorDto;
import app.model.search_doctor.DoctorList;
import app.model.search_doctor.SearchedDoctors;
import app.ui.new_user.patient_appointment.AppointmentWithPrepaymentDetailFragment;
import app.utils.AndroidRuntimePermissionsHandler;
import app.utils.Constants;
import app.utils.SnackBarHandler;
import app.zoom_sdk.ZoomVideoCallHandler;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mds.medanta.R;
import com.paytm.pgsdk.PaytmMerchant;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * Acts as the click listener for its own views, as the data source the doctor autocomplete adapter
 * calls through getData, and as the list adapter's listener for item, video-call and payment
 * callbacks.
 */
public class MyAppointmentFragment extends Fragment implements View.OnClickListener,
        DataAdapterForAutoCompleteTextView.GetData, MyAppointmentsRecyclerViewAdapter.ViewListenerForMyAppointments {

    private static final String TAG = MyAppointmentFragment.class.getSimpleName();
    private Activity mActivity;
    private Button mPastAppointments;
    private Button mUpComingAppointments;
    private TextView mCloseButton;
    private View mRefineLayout;
    private TextView mResetFilter;
    private Button mOfflineButton;
    private Button mPhoneCallButton;
    private Button mVideocallButton;
    private Button mInPersonButton;
    private Button mApplyRefinement;
    private TextView mTotalAppointmentFound;
    private BottomSheetBehavior mBottomSheetBehavior;
    private TextView mRequestdDateFromTextView;
    private TextView mRequestdateToTextView;
    private TextView mAppointmentOnDateFrom;
    private TextView mAppointmentOnDateTo;
    private AutoCompleteTextView mSearchDoctorAutocompleteView;
    /**
     * Labels of the consultation-type toggles that are on, in the order they were switched on;
     * each toggle checks contains before adding or removing, so a label appears at most once.
     */
    private List<String> mAppointmentTypesList = new ArrayList<>();
    private RecyclerView myAppointmentRecyclerView;
    private boolean mIsProfileSwitched;
    /**
     * Static, so it is shared by every instance. Each onCreateView overwrites it from the
     * arguments, and it is then read for detail navigation, the video call and the
     * previous-payment check.
     */
    private static int mSwitchId;
    /**
     * Type labels sent as appointmentType values; the matching toggle button adds or removes its
     * label in mAppointmentTypesList.
     */
    private static final String VIDEO_CALL = "Video Call";
    /**
     * Included only in the status list of the initial upcoming request, not in the refine request.
     */
    public static final String SCHEDULED_WO_UHID = "SCHEDULED_WO_UHID";
    public static final String PHONE = "Phone Call";
    private static final String OFFLINE = "Offline";
    private Button mJoinNowButton;
    private static final String IN_PERSON = "In Person";
    private LinearLayout mVideoCallLayout;
    /**
     * Static, so the chosen filter dates are shared by every instance. They are cleared whenever a
     * view is created, to match the blank labels. An empty string means no filter; reset clears all four.
     */
    private static String REQUESTED_DATE_FROM = "";
    private static String REQUESTED_DATE_TO = "";
    private static String APPOINTMENT_DATE_FROM = "";
    private static String APPOINTMENT_DATE_TO = "";
    /**
     * Status codes joined with commas into the appointmentStatus request parameter; which ones are
     * sent decides which tab an appointment lands in.
     */
    public static final String APPOINTMENT_COMPLTED = "COMPLETED";
    public static final String APPOINTMENT_RAISED = "RAISED";
    public static final String INPROGRESS = "INPROGRESS";
    public static final String APPOINTMENT_SCHEDULED = "SCHEDULED";
    public static final String RESUBMITTED = "RESUBMITTED";
    public static final String UNSUCCESSFUL = "UNSUCCESSFUL";
    /**
     * The double-L spelling is the one the past-appointment requests send.
     */
    public static final String UNSUCCESSFULL = "UNSUCCESSFULL";
    public static final String PENDING_FOR_RESCHEDULE = "PENDING_FOR_RESCHEDULE";
    public static final String PAID = "PAID";
    public static final String AWAITING = "AWAITING";
    public static final String MISSED = "MISSED";
    public static final String CANCELLED = "CANCELLED";
    public static final String CANCELLATION_REQUESTED_LABEL = "CANCELLATION \nREQUESTED";
    public static final String CANCELLATION_REQUESTED = "CANCELLATION_REQUESTED";
    public static final String PENDING_FOR_CANCEL = "PENDING_FOR_CANCEL";
    /**
     * Doctors from the last non-empty search result; autocomplete positions index into this list,
     * matching the order of the names in mDoctorsList.
     */
    private List<DoctorList> mListOfDoctors;
    View view;
    /**
     * Zero means no doctor filter, and callRefinementAPI then omits the doctor parameter.
     */
    private int mSelectedDoctorId;
    private TextView mVideoCallConsltTxtView;
    private SwipeRefreshLayout mSwipeContainer;
    private MyAppointmentsRecyclerViewAdapter mMyAppointmentsRecyclerViewAdapter;

    private ArrayList<String> mDoctorsList = new ArrayList<>();
    private SearchedDoctors mSearchedDoctors;
    /**
     * Which tab is shown. Refine responses only redraw the list when they belong to this tab, and
     * containerClicked uses it to pick the list a position refers to.
     */
    private boolean mIsUpcomingAppointmentSelected = true;
    /**
     * Toggle states for the four type buttons; each flag must agree with the button styling and
     * with mAppointmentTypesList, and reset clears all three together.
     */
    private boolean mIsOfflineEnable = false;
    private boolean mIsPhoneCallEnable = false;
    private boolean mIsVideocallEnable = false;
    private boolean mIsInpersonEnable = false;
    /**
     * Replaced wholesale by the response content on each successful load or refine; the tab click
     * handlers show these cached lists without a new request.
     */
    private List<MyAppointments> mMyUpcomigAppointmentsList = new ArrayList<>();
    private List<MyAppointments> mMyPastAppointmentsList = new ArrayList<>();
    private boolean mIsRefineLayoutShowing = false;
    /**
     * Set by showVideocall from the list adapter and read when Join Now is pressed; it stays at
     * the int default of zero until the adapter reports a call.
     */
    private int mVideoCallAppointmentId;
    /**
     * Shared by both initial load requests; each request clears it and refills it before calling
     * the API.
     */
    private Map<String, String> mParametersMap = new HashMap<>();
    boolean mIsPastAppointmentTabOpen = false;
    /**
     * Name captured when a suggestion is picked; on apply, any difference from the typed text
     * discards mSelectedDoctorId.
     */
    private String mSelectedDoctorName = "";

    /**
     * Keeps the host activity for resources, API calls and snackbars; it is set before
     * onCreateView runs.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * onCreateView and the request builders read getArguments() without a null check, so callers
     * pass a non-null bundle carrying is_profile_switched and, when switched, selected_profile.
     */
    public static Fragment getInstance(Bundle mBundle) {
        Fragment mMyAppointmentFragment = new MyAppointmentFragment();
        mMyAppointmentFragment.setArguments(mBundle);
        return mMyAppointmentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retain this fragment across configuration changes.
        setRetainInstance(true);
    }

    /**
     * Builds the screen: it binds views, wires the listeners and date pickers, resets the static
     * filter dates, and hides the refine sheet. The lists themselves are loaded from onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root takes no layout parameters from the container.
        view = inflater.inflate(R.layout.my_appointments, null);
        // Panning keeps the focused field, such as the doctor search, visible above the keyboard
        // without resizing the layout.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        FireBaseAnalyticsHandler.logCustomEvent("my_appointment_clicked", "my_appointment_clicked");

        mUpComingAppointments = view.findViewById(R.id.upcoming_appointments);
        mPastAppointments = view.findViewById(R.id.past_appointments);
        mRefineLayout = view.findViewById(R.id.refine_layout);
        mCloseButton = view.findViewById(R.id.close);
        mResetFilter = view.findViewById(R.id.reset_data);
        mVideoCallLayout = view.findViewById(R.id.video_call_layout);
        mTotalAppointmentFound = view.findViewById(R.id.total_items_found);
        mJoinNowButton = view.findViewById(R.id.join_now_button);
        mVideoCallConsltTxtView = view.findViewById(R.id.video_call_with_doctor_textview);
        mSwipeContainer = view.findViewById(R.id.swipeContainer);
        // Pull to refresh moves back to the upcoming tab's styling and reloads both lists without
        // the progress dialog.
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mIsUpcomingAppointmentSelected = true;
                mUpComingAppointments.setTextColor(Color.BLACK);
                mPastAppointments.setTextColor(mActivity.getResources().getColor(R.color.theme_color));
                callMyUpcomingAppointmentAPI(true, false);
                // The spinner is stopped only in this call's callbacks (on a 200 success or on
                // failure), not by the upcoming request.
                callMyPastAppointmentAPI(false, false);

            }
        });
        mSwipeContainer.setColorSchemeColors(getResources().getColor(R.color.theme_color));

        mOfflineButton = view.findViewById(R.id.offline_button);
        mPhoneCallButton = view.findViewById(R.id.phone_button);
        mVideocallButton = view.findViewById(R.id.videocall_button);
        mInPersonButton = view.findViewById(R.id.in_person_button);
        mApplyRefinement = view.findViewById(R.id.apply_filter);
        mSearchDoctorAutocompleteView = view.findViewById(R.id.search_doctor_autocomplete);

        // The adapter is built over the mDoctorsList object present now and asks this fragment for
        // suggestions through getData as the user types.
        DataAdapterForAutoCompleteTextView adapter = new DataAdapterForAutoCompleteTextView(mActivity,
                R.layout.search_doctor_item_for_filter, mDoctorsList, this);
        mSearchDoctorAutocompleteView.setAdapter(adapter);
        // Suggestions are requested only once the typed text reaches the length in
        // Constants.THRESHOULD.
        mSearchDoctorAutocompleteView.setThreshold(Constants.THRESHOULD);
        mRequestdDateFromTextView = (TextView) view.findViewById(R.id.requestes_date_from_textview);
        mRequestdateToTextView = (TextView) view.findViewById(R.id.requested_on_date_to_textview);
        mAppointmentOnDateFrom = (TextView) view.findViewById(R.id.appointment_on_from_textview);
        mAppointmentOnDateTo = (TextView) view.findViewById(R.id.appointment_on_to_textview);
        REQUESTED_DATE_FROM = "";
        REQUESTED_DATE_TO = "";
        APPOINTMENT_DATE_FROM = "";
        APPOINTMENT_DATE_TO = "";
        LinearLayout openFilter = (LinearLayout) view.findViewById(R.id.filter_data);
        ImageView mRequestedOnFromImageView = (ImageView) view.findViewById(R.id.requested_on_from_date_image);
        ImageView mRequestedOnToImageView = (ImageView) view.findViewById(R.id.requested_on_to_date_image);
        ImageView mAppointmentOnFromImageView = (ImageView) view.findViewById(R.id.appointment_on_from_date_image);
        ImageView mAppointmentOnToImageView = (ImageView) view.findViewById(R.id.appointment_on_to_date_image);
        myAppointmentRecyclerView = (RecyclerView) view.findViewById(R.id.my_appointments_recyclerview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        myAppointmentRecyclerView.setLayoutManager(linearLayoutManager);
        myAppointmentRecyclerView.addItemDecoration(new DividerItemDecoration(mActivity, LinearLayoutManager.VERTICAL));
        myAppointmentRecyclerView.setItemAnimator(new DefaultItemAnimator());
        myAppointmentRecyclerView.setHasFixedSize(false);

        //Setting on click listener
        mUpComingAppointments.setOnClickListener(this);
        mPastAppointments.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);
        mResetFilter.setOnClickListener(this);
        mOfflineButton.setOnClickListener(this);
        mPhoneCallButton.setOnClickListener(this);
        mVideocallButton.setOnClickListener(this);
        mInPersonButton.setOnClickListener(this);
        mApplyRefinement.setOnClickListener(this);
        openFilter.setOnClickListener(this);
        mJoinNowButton.setOnClickListener(this);

        //Getting whether the profile is switched and the selected profile Id
        mIsProfileSwitched = getArguments().getBoolean("is_profile_switched");
        // Written to the static field, so it also changes what other instances send.
        mSwitchId = getArguments().getInt("selected_profile");
        // Requested-on start date: the picker opens at today and cannot go past today. Only this
        // picker sets a maximum date.
        mRequestedOnFromImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                // Builds an unpadded day-month-year string, e.g. day 5 of month
                                // index 2 gives "5-3-<year>". The parse and format below turn it
                                // into "05-03-<year>", the form sent to the server.
                                REQUESTED_DATE_FROM = String.valueOf(dayOfMonth) + "-" + String.valueOf(monthOfYear + 1) + "-" +
                                        String.valueOf(year);
                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                                try {
                                    Date date = sdf.parse(REQUESTED_DATE_FROM);
                                    REQUESTED_DATE_FROM = sdf.format(date);
                                    now.setTime(date);
                                    SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
                                    String month = monthFormat.format(now.getTime());
                                    // The label uses the default locale's short month name, e.g.
                                    // "Mar 5,<year>", while the static field keeps the dd-MM-yyyy
                                    // form for the request.
                                    mRequestdDateFromTextView.setText(month + " " + String.valueOf(dayOfMonth) + "," + String.valueOf(year));
                                } catch (ParseException e) {
                                    // On a parse failure the static field keeps the unpadded
                                    // string and the label is left unchanged.
                                    e.printStackTrace();
                                }
                            }
                        },
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH));
                dpd.setMaxDate(now);
                dpd.show(getFragmentManager(), "DatePickerDiaog");
            }
        });
        // Requested-on end date; same flow as the start picker but with its own Calendar and no
        // maximum date.
        mRequestedOnToImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                REQUESTED_DATE_TO = String.valueOf(dayOfMonth) + "-" + String.valueOf(monthOfYear + 1) + "-" +
                                        String.valueOf(year);
                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                                try {
                                    Date date = sdf.parse(REQUESTED_DATE_TO);
                                    REQUESTED_DATE_TO = sdf.format(date);
                                    Calendar mCalander = Calendar.getInstance();
                                    mCalander.setTime(date);
                                    SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
                                    String month = monthFormat.format(mCalander.getTime());
                                    mRequestdateToTextView.setText(month + " " + String.valueOf(dayOfMonth) + "," + String.valueOf(year));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH));
                dpd.show(getFragmentManager(), "DatePickerDiaog");
            }
        });
        // Appointment-on start date; no range limit, so past and future dates can both be picked.
        mAppointmentOnFromImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                APPOINTMENT_DATE_FROM = String.valueOf(dayOfMonth) + "-" + String.valueOf(monthOfYear + 1) + "-" +
                                        String.valueOf(year);
                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                                try {
                                    Date date = sdf.parse(APPOINTMENT_DATE_FROM);
                                    APPOINTMENT_DATE_FROM = sdf.format(date);
                                    Calendar mCalander = Calendar.getInstance();
                                    mCalander.setTime(date);
                                    SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
                                    String month = monthFormat.format(mCalander.getTime());
                                    mAppointmentOnDateFrom.setText(month + " " + String.valueOf(dayOfMonth) + "," + String.valueOf(year));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH));
                dpd.show(getFragmentManager(), "DatePickerDiaog");
            }
        });
        // Appointment-on end date; its result feeds APPOINTMENT_DATE_TO, which both refine queries
        // send.
        mAppointmentOnToImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                APPOINTMENT_DATE_TO = String.valueOf(dayOfMonth) + "-" + String.valueOf(monthOfYear + 1) + "-" +
                                        String.valueOf(year);
                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                                try {
                                    Date date = sdf.parse(APPOINTMENT_DATE_TO);
                                    APPOINTMENT_DATE_TO = sdf.format(date);
                                    Calendar mCalander = Calendar.getInstance();
                                    mCalander.setTime(date);
                                    SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
                                    String month = monthFormat.format(mCalander.getTime());
                                    mAppointmentOnDateTo.setText(month + " " + String.valueOf(dayOfMonth) + "," + String.valueOf(year));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)

                );
                dpd.show(getFragmentManager(), "DatePickerDialog");
            }
        });
        ImageView backImageView = view.findViewById(R.id.back_navi);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the activity's fragment back stack, which returns to whatever transaction
                // added this screen.
                mActivity.getFragmentManager().popBackStack();
            }
        });
        // The refine layout is a bottom sheet that starts hidden; the filter row expands it, and
        // close or apply hides it again.
        mBottomSheetBehavior = BottomSheetBehavior.from(mRefineLayout);
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        mSearchDoctorAutocompleteView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position refers to the last doctor result, so the bound check keeps a stale
                // suggestion list from indexing past the end of mListOfDoctors.
                if (position < mListOfDoctors.size()) {
                    DoctorDto selectedDoctor = mListOfDoctors.get(position).getDoctorDto();
                    // Stored in "First Last" form, the same form updateAutoCompleteTextView shows,
                    // so the apply check can compare it with the field's text.
                    mSelectedDoctorName = selectedDoctor.getFirstName() + " " + selectedDoctor.getLastName();
                    mSelectedDoctorId = selectedDoctor.getId();
                }
            }
        });

        final TextView callUsNumber = view.findViewById(R.id.call_us_number);
        callUsNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FireBaseAnalyticsHandler.logCustomEvent("call_to_help_number_dialed",
                        "call_to_help_number_dialed");
                // Dials whatever number the help text view currently shows.
                dialNumber(callUsNumber.getText().toString());
            }
        });

        return view;
    }


    /**
     * Runs on first display and again on return from the detail or payment screens, so both lists
     * are refetched, with the progress dialog, every time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Both calls use mParametersMap, and each clears and refills it before sending its
        // request.
        callMyUpcomingAppointmentAPI(true, true);
        callMyPastAppointmentAPI(false, true);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user places the call, so no
     * call permission is needed.
     */
    private void dialNumber(String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + number));
        startActivity(intent);
    }


    /**
     * Opens the appointment detail in the dashboard container and adds it to the back stack.
     * Profile data is forwarded only for a switched profile, and the status and consultation type
     * go along with the id.
     */
    public void navigateToSelectedAppointmentDetail(int appointmentId, String statusValue, int consultTypeId) {
        // Defaults to false when the key is missing, unlike the other reads of this flag.
        boolean isSwitched = getArguments().getBoolean("is_profile_switched", false);
        Bundle bundle = new Bundle();
        if (isSwitched) {
            bundle.putInt("selected_profile", mSwitchId);
            bundle.putBoolean("is_profile_switched", isSwitched);
        }
        bundle.putInt("selected_id", appointmentId);
        bundle.putString("mStatus", statusValue);
        bundle.putInt("consult_type_id", consultTypeId);
        Fragment myAppointmentDetailFragment = MyAppointmentDetailFragment.getInstance(bundle);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.user_dashboard_container, myAppointmentDetailFragment);
        fragmentTransaction.addToBackStack(null);
        // Allows the commit even after the activity has saved its state; the transaction may then
        // be lost if the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Loads upcoming appointments: open statuses, sorted by scheduled date ascending, up to 2000
     * in one page. On success it always draws them into the list.
     */
    public void callMyUpcomingAppointmentAPI(final boolean isForUpcomingAppointmentTab, boolean showProgressBar) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String currentDate = sdf.format(new Date());
        mParametersMap.clear();

        if (mIsProfileSwitched) {
            // Read again from the arguments rather than from mSwitchId, so another instance cannot
            // change it.
            int switchId = getArguments().getInt("selected_profile");
            mParametersMap.put("switchedId", String.valueOf(switchId));
        }
        // Produces a comma-separated list of eight statuses:
        // "RAISED,AWAITING,SCHEDULED,RESUBMITTED,PENDING_FOR_RESCHEDULE,INPROGRESS,SCHEDULED_WO_UHID,CANCELLATION_REQUESTED".
        mParametersMap.put("appointmentStatus", APPOINTMENT_RAISED + "," + AWAITING
                + "," + APPOINTMENT_SCHEDULED
                + "," + RESUBMITTED
                + "," + PENDING_FOR_RESCHEDULE
                + "," + INPROGRESS
                + "," + SCHEDULED_WO_UHID
                + "," + CANCELLATION_REQUESTED);
        mParametersMap.put("sort", "schedule.scheduledDate,asc");
        // One request of up to 2000 items; this screen does not fetch further pages.
        mParametersMap.put("size", "2000");

        new APIHandler<MyAppointmentResponse>().callMyAppointmentsForPatientAPI(mActivity, mParametersMap, showProgressBar, new APIListener<MyAppointmentResponse>() {
            @Override
            public void onSuccess(MyAppointmentResponse myAppointmentResponse, int statusCode) {
                // Other status codes and failures leave the current list and count unchanged.
                if (statusCode == 200) {
                    mMyUpcomigAppointmentsList.clear();
                    mMyUpcomigAppointmentsList = myAppointmentResponse.getContent();
                    mTotalAppointmentFound.setText(mMyUpcomigAppointmentsList.size() + " " + mActivity.getString(R.string.appointment_found));
                    // Unlike the refine path, this rebuilds the list with upcoming items whatever
                    // tab is currently selected.
                    setUpcomingAdapter();
                }
            }

            @Override
            public void onFailed(Throwable throwable) {

            }
        });
    }

    /**
     * Loads past appointments: four closed statuses, newest scheduled date first, up to 2000. It
     * only caches them; the list is redrawn when the past tab is picked.
     */
    public void callMyPastAppointmentAPI(final boolean isForUpcomingAppointmentTab, boolean showProgressBar) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        String currentDate = sdf.format(cal.getTime());
        mParametersMap.clear();

        if (mIsProfileSwitched) {
            int switchId = getArguments().getInt("selected_profile");
            mParametersMap.put("switchedId", String.valueOf(switchId));
        }
        mParametersMap.put("appointmentStatus", APPOINTMENT_COMPLTED + "," + UNSUCCESSFULL + "," + PAID + "," + MISSED);
        mParametersMap.put("sort", "schedule.scheduledDate,desc");
        mParametersMap.put("size", "2000");
        new APIHandler<MyAppointmentResponse>().callMyAppointmentsForPatientAPI(mActivity, mParametersMap, showProgressBar, new APIListener<MyAppointmentResponse>() {
            @Override
            public void onSuccess(MyAppointmentResponse myAppointmentResponse, int statusCode) {
                if (statusCode == 200) {
                    mSwipeContainer.setRefreshing(false);
                    mMyPastAppointmentsList.clear();
                    mMyPastAppointmentsList = myAppointmentResponse.getContent();
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                mSwipeContainer.setRefreshing(false);
                // Only network I/O failures show the no-internet snackbar; other failures just
                // stop the spinner.
                if (throwable instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().
                            getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }

    /**
     * Sends the same filters as two refine queries, the open statuses for the upcoming tab and
     * then the closed statuses for the past tab. An empty string or a zero doctor id leaves that
     * parameter out.
     */
    public void callRefinementAPI(String dateFrom, String dateTo, String type, int doctorId, String requestedFrom, String requestedTo, String mFlag) {
        Map<String, String> parameterMap = new HashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String currentDate = sdf.format(new Date());
        // For example, with only Video Call and Phone Call toggled and no dates or doctor, the map
        // gets appointmentType "Video Call,Phone Call" plus status, sort and size.
        if (!dateFrom.isEmpty()) {
            parameterMap.put("appointmentDateFrom", dateFrom);
        }
        if (!dateTo.isEmpty()) {
            parameterMap.put("appointmentDateTo", dateTo);
        }
        if (!type.isEmpty()) {
            parameterMap.put("appointmentType", type);
        }
        if (doctorId != 0) {
            parameterMap.put("doctor", String.valueOf(doctorId));
        }
        if (!requestedTo.isEmpty()) {
            parameterMap.put("requestedDateTo", requestedTo);
        }
        if (!requestedFrom.isEmpty()) {
            parameterMap.put("requestedDateFrom", requestedFrom);
        }
        if (mIsProfileSwitched) {
            int switchId = getArguments().getInt("selected_profile");
            parameterMap.put("switchedId", String.valueOf(switchId));
        }
        // This upcoming query sends six statuses, without SCHEDULED_WO_UHID and
        // CANCELLATION_REQUESTED, and sorts by scheduled date descending.
        parameterMap.put("appointmentStatus", APPOINTMENT_RAISED + "," + AWAITING + "," + APPOINTMENT_SCHEDULED + "," + RESUBMITTED + "," + PENDING_FOR_RESCHEDULE + "," + INPROGRESS);
        parameterMap.put("sort", "schedule.scheduledDate,desc");
        parameterMap.put("size", "2000");

        callRefineAPI(parameterMap, true);

        // The same map object is cleared and refilled for the past query after the upcoming
        // request was issued with it.
        parameterMap.clear();
        sdf = new SimpleDateFormat("dd-MM-yyyy");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        String pastToDate = sdf.format(cal.getTime());
        if (!dateTo.isEmpty()) {
            parameterMap.put("appointmentDateTo", dateTo);
        }
        if (!dateFrom.isEmpty()) {
            parameterMap.put("appointmentDateFrom", dateFrom);
        }
        if (!type.isEmpty()) {
            parameterMap.put("appointmentType", type);
        }
        if (doctorId != 0) {
            parameterMap.put("doctor", String.valueOf(doctorId));
        }
        if (!requestedTo.isEmpty()) {
            parameterMap.put("requestedDateTo", requestedTo);
        }
        if (!requestedFrom.isEmpty()) {
            parameterMap.put("requestedDateFrom", requestedFrom);
        }
        if (mIsProfileSwitched) {
            int switchId = getArguments().getInt("selected_profile");
            parameterMap.put("switchedId", String.valueOf(switchId));
        }
        // The past query uses the same four closed statuses as callMyPastAppointmentAPI but sorts
        // ascending.
        parameterMap.put("appointmentStatus", APPOINTMENT_COMPLTED + "," + UNSUCCESSFULL + "," + PAID + "," + MISSED);
        parameterMap.put("sort", "schedule.scheduledDate,asc");
        parameterMap.put("size", "2000");
        callRefineAPI(parameterMap, false);
    }

    /**
     * The flag routes a successful result into the upcoming or the past cache. Both caches are
     * always updated, but the count and list are redrawn only when the flag matches the selected
     * tab.
     */
    private void callRefineAPI(Map<String, String> parameterMap, final boolean isForUpcomingAppointmentTab) {
        new APIHandler<MyAppointmentResponse>().callRefineAppoinmentAPI(mActivity, parameterMap, new APIListener<MyAppointmentResponse>() {
            @Override
            public void onSuccess(MyAppointmentResponse myAppointmentResponse, int statusCode) {
                if (statusCode == 200) {

                    // For example, applying the sheet while on the past tab stores the upcoming
                    // response silently and redraws from the past response.
                    if (isForUpcomingAppointmentTab) {
                        mMyUpcomigAppointmentsList.clear();
                        mMyUpcomigAppointmentsList = myAppointmentResponse.getContent();
                        if (mIsUpcomingAppointmentSelected) {
                            mTotalAppointmentFound.setText(mMyUpcomigAppointmentsList.size() + " " + mActivity.getString(R.string.appointment_found));
                            setUpcomingAdapter();
                        }

                    } else {
                        // Only the past branch stops the swipe spinner, as in the initial past
                        // load.
                        mSwipeContainer.setRefreshing(false);
                        mMyPastAppointmentsList.clear();
                        mMyPastAppointmentsList = myAppointmentResponse.getContent();
                        if (!mIsUpcomingAppointmentSelected) {
                            mTotalAppointmentFound.setText(mMyPastAppointmentsList.size() + " " + mActivity.getString(R.string.appointment_found));
                            setPastAppointmentsAdapter();
                        }

                    }

                }
            }

            @Override
            public void onFailed(Throwable throwable) {
            }
        });

    }

    /**
     * A new adapter is built for each redraw; clearing the recycled view pool stops holders made
     * by the earlier adapter from being rebound.
     */
    private void setUpcomingAdapter() {
        MyAppointmentsRecyclerViewAdapter myAppointmentsRecyclerViewAdapter =
                new MyAppointmentsRecyclerViewAdapter(mActivity, mMyUpcomigAppointmentsList, this);
        myAppointmentRecyclerView.getRecycledViewPool().clear();
        myAppointmentRecyclerView.setAdapter(myAppointmentsRecyclerViewAdapter);
    }

    /**
     * The past adapter is also kept in mMyAppointmentsRecyclerViewAdapter, the upcoming one only
     * in the RecyclerView.
     */
    private void setPastAppointmentsAdapter() {
        mMyAppointmentsRecyclerViewAdapter =
                new MyAppointmentsRecyclerViewAdapter(mActivity, mMyPastAppointmentsList, this);
        myAppointmentRecyclerView.getRecycledViewPool().clear();
        myAppointmentRecyclerView.setAdapter(mMyAppointmentsRecyclerViewAdapter);
    }

    /**
     * Dispatches by view id: apply and sheet controls, tab switches, the four type toggles, reset,
     * and Join Now.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply_filter:
                // Joins the toggled labels in the order they were switched on, e.g. In Person then
                // Video Call gives "In Person,Video Call"; with none toggled it is empty and the
                // type filter is dropped.
                String appointmentType = TextUtils.join(",", mAppointmentTypesList);

                // If the text no longer matches the picked suggestion (edited or cleared), the
                // doctor filter is dropped instead of sending a stale id.
                if (!mSearchDoctorAutocompleteView.getText().toString().equals(mSelectedDoctorName)) {
                    mSelectedDoctorId = 0;
                }
                // The static date fields are empty when unset, so unset ranges are omitted by
                // callRefinementAPI.
                callRefinementAPI(APPOINTMENT_DATE_FROM, APPOINTMENT_DATE_TO, appointmentType,
                        mSelectedDoctorId, REQUESTED_DATE_FROM, REQUESTED_DATE_TO, "schedule.scheduledDate,asc");
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;
            case R.id.close:
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;
            case R.id.filter_data:
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
            // Each type toggle flips its flag, adds or removes its label, and restyles itself: off
            // is theme-colored text on the red outline drawable, on is white text on a
            // theme-colored background.
            case R.id.in_person_button:
                if (mIsInpersonEnable) {
                    mIsInpersonEnable = false;
                    if (mAppointmentTypesList.contains(IN_PERSON)) {
                        mAppointmentTypesList.remove(IN_PERSON);
                    }
                    mInPersonButton.setTextColor(getResources().getColor(R.color.theme_color));
                    mInPersonButton.setBackgroundResource(R.drawable.rectangle_shape_red);
                } else {
                    mIsInpersonEnable = true;
                    if (!mAppointmentTypesList.contains(IN_PERSON)) {
                        mAppointmentTypesList.add(IN_PERSON);
                    }
                    mInPersonButton.setTextColor(getResources().getColor(R.color.white));
                    mInPersonButton.setBackgroundColor(getResources().getColor(R.color.theme_color));

                }
                break;
            case R.id.join_now_button: {

                // The video call starts only once record-audio permission is granted; it uses the
                // appointment id last passed to showVideocall and the current profile switch
                // state.
                AndroidRuntimePermissionsHandler.isRecordAudioPermissionEnabled(
                        mActivity, new RuntimePermissionCallback() {
                            @Override
                            public void permissionGranted() {
                                new ZoomVideoCallHandler(mActivity).
                                        callConferenceData(String.valueOf(mVideoCallAppointmentId), mActivity, mSwitchId, mIsProfileSwitched);
                            }

                            @Override
                            public void denied() {
                                // On denial a snackbar offers a settings action so the user can
                                // grant the permission there.
                                SnackBarHandler.getSnackBar().raiseSnackBarForRuntimePermissions(mActivity,
                                        mActivity.getString(R.string.read_storage_permission_desc), getString(R.string.settings));

                            }
                        });
            }
            break;
            case R.id.offline_button:
                if (mIsOfflineEnable) {
                    mIsOfflineEnable = false;

                    if (mAppointmentTypesList.contains(OFFLINE)) {
                        mAppointmentTypesList.remove(OFFLINE);
                    }
                    mOfflineButton.setTextColor(getResources().getColor(R.color.theme_color));
                    mOfflineButton.setBackgroundResource(R.drawable.rectangle_shape_red);
                } else {
                    mIsOfflineEnable = true;
                    if (!mAppointmentTypesList.contains(OFFLINE)) {
                        mAppointmentTypesList.add(OFFLINE);
                    }
                    mOfflineButton.setTextColor(getResources().getColor(R.color.white));
                    mOfflineButton.setBackgroundColor(getResources().getColor(R.color.theme_color));
                }
                break;
            // Switching tabs issues no request; it shows the cached past list and its count. The
            // null check guards the count if a response carried no content.
            case R.id.past_appointments:
                mIsUpcomingAppointmentSelected = false;
                mPastAppointments.setTextColor(Color.BLACK);
                mUpComingAppointments.setTextColor(mActivity.getResources().getColor(R.color.theme_color));
                setPastAppointmentsAdapter();
                if (mMyPastAppointmentsList != null) {
                    mTotalAppointmentFound.setText(mMyPastAppointmentsList.size() + " " + mActivity.getString(R.string.appointment_found));
                }
                break;
            case R.id.phone_button:
                if (mIsPhoneCallEnable) {
                    mIsPhoneCallEnable = false;
                    if (mAppointmentTypesList.contains(PHONE)) {
                        mAppointmentTypesList.remove(PHONE);
                    }
                    mPhoneCallButton.setTextColor(getResources().getColor(R.color.theme_color));
                    mPhoneCallButton.setBackgroundResource(R.drawable.rectangle_shape_red);
                } else {
                    mIsPhoneCallEnable = true;
                    if (!mAppointmentTypesList.contains(PHONE)) {
                        mAppointmentTypesList.add(PHONE);
                    }
                    mPhoneCallButton.setTextColor(getResources().getColor(R.color.white));
                    mPhoneCallButton.setBackgroundColor(getResources().getColor(R.color.theme_color));
                }
                break;
            // Clears every filter control, the static dates and the doctor id so the sheet matches
            // an empty filter. It does not run a query; the list keeps its last results until
            // apply or reload.
            case R.id.reset_data:
                mAppointmentTypesList.clear();
                mIsInpersonEnable = false;
                mIsOfflineEnable = false;
                mIsVideocallEnable = false;
                mIsPhoneCallEnable = false;
                mInPersonButton.setTextColor(getResources().getColor(R.color.theme_color));
                mInPersonButton.setBackgroundResource(R.drawable.rectangle_shape_red);
                mOfflineButton.setTextColor(getResources().getColor(R.color.theme_color));
                mOfflineButton.setBackgroundResource(R.drawable.rectangle_shape_red);
                mVideocallButton.setTextColor(getResources().getColor(R.color.theme_color));
                mVideocallButton.setBackgroundResource(R.drawable.rectangle_shape_red);
                mPhoneCallButton.setTextColor(getResources().getColor(R.color.theme_color));
                mPhoneCallButton.setBackgroundResource(R.drawable.rectangle_shape_red);

                mSearchDoctorAutocompleteView.setText("");
                mRequestdDateFromTextView.setText("");
                mRequestdateToTextView.setText("");
                mAppointmentOnDateFrom.setText("");
                mAppointmentOnDateTo.setText("");
                REQUESTED_DATE_FROM = "";
                REQUESTED_DATE_TO = "";
                APPOINTMENT_DATE_FROM = "";
                APPOINTMENT_DATE_TO = "";
                mSelectedDoctorId = 0;
                break;
            // Shows the cached upcoming list without a new request, the mirror of the past tab
            // case.
            case R.id.upcoming_appointments:
                mIsUpcomingAppointmentSelected = true;
                mUpComingAppointments.setTextColor(Color.BLACK);
                mPastAppointments.setTextColor(mActivity.getResources().getColor(R.color.theme_color));
                setUpcomingAdapter();
                if (mMyUpcomigAppointmentsList != null) {
                    mTotalAppointmentFound.setText(mMyUpcomigAppointmentsList.size() + " " + mActivity.getString(R.string.appointment_found));
                }
                break;
            case R.id.videocall_button:
                if (mIsVideocallEnable) {
                    mIsVideocallEnable = false;
                    if (mAppointmentTypesList.contains(VIDEO_CALL)) {
                        mAppointmentTypesList.remove(VIDEO_CALL);
                    }
                    mVideocallButton.setTextColor(getResources().getColor(R.color.theme_color));
                    mVideocallButton.setBackgroundResource(R.drawable.rectangle_shape_red);
                } else {
                    mIsVideocallEnable = true;
                    if (!mAppointmentTypesList.contains(VIDEO_CALL)) {
                        mAppointmentTypesList.add(VIDEO_CALL);
                    }
                    mVideocallButton.setTextColor(getResources().getColor(R.color.white));
                    mVideocallButton.setBackgroundColor(getResources().getColor(R.color.theme_color));
                }
                break;
        }

    }

    /**
     * Starts an asynchronous doctor search by name and returns at once. The returned list is the
     * one from the previous completed search; this query's names arrive later through
     * updateAutoCompleteTextView.
     */
    public ArrayList<String> callSearchDoctorsAPI(String query) {
        new APIHandler<SearchedDoctors>().callSearchDoctorForFilterAPI(mActivity,
                query, "NAME", "", "", "",
                new APIListener<SearchedDoctors>() {
                    @Override
                    public void onSuccess(SearchedDoctors searchedDoctors, int statusCode) {
                        if (statusCode == 200) {
                            mSearchedDoctors = searchedDoctors;
                            updateAutoCompleteTextView(searchedDoctors);
                        }
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        // Only network I/O failures are reported; other failures leave the
                        // suggestions as they were.
                        if (throwable instanceof IOException) {
                            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().
                                    getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                        }
                    }
                });
        return mDoctorsList;
    }


    /**
     * Builds "First Last" names in response order, so index i here matches entry i of
     * mListOfDoctors, which onItemClick relies on.
     */
    public ArrayList<String> updateAutoCompleteTextView(SearchedDoctors doctors) {
        List<DoctorList> listOfDoctor = doctors.getDoctorsList();
        // An empty result keeps the previous doctor list while mDoctorsList below becomes empty.
        if (listOfDoctor.size() > 0) {
            mListOfDoctors = listOfDoctor;
        }
        mDoctorsList = new ArrayList<>();
        for (int i = 0; i < listOfDoctor.size(); i++) {
            DoctorDto doctorDto = listOfDoctor.get(i).getDoctorDto();
            mDoctorsList.add(doctorDto.getFirstName() + " " + doctorDto.getLastName());
        }
        return mDoctorsList;
    }

    @Override
    public ArrayList<String> getData(String query) {
        mDoctorsList = callSearchDoctorsAPI(query);
        return mDoctorsList;
    }

    /**
     * @param selectedDoctorTxtBtnValue
     * @param mConferenceVideocallAppointmentId
     * @implNote show start consult button with doctor name and enable video call
     */
    @Override
    public void showVideocall(String selectedDoctorTxtBtnValue, int mConferenceVideocallAppointmentId) {
        // Reveals the banner holding Join Now and stores the id that the button will use.
        mVideoCallLayout.setVisibility(View.VISIBLE);
        this.mVideoCallAppointmentId = mConferenceVideocallAppointmentId;
        // The message is the two string resources around the doctor name passed by the adapter.
        mVideoCallConsltTxtView.setText(mActivity.getString(R.string.video_consult_with) + " "
                + selectedDoctorTxtBtnValue + " " + mActivity.getString(R.string.is_scheduled_in_15_mins));
    }

    /**
     * @param appointmentId
     * @implNote checks previous payments before starting the payment
     */
    @Override
    public void payNowClicked(int appointmentId) {
        checkPreviousPayments(appointmentId);
    }

    @Override
    public void prePaymentPayNow(int appointmentConsultationTypeId, int appointmentId) {
        String mSelectedAppointmentId = String.valueOf(appointmentConsultationTypeId);
        navigateToAppointmentConfirmation(mSelectedAppointmentId);
    }

    /**
     * Replaces the container that holds this fragment's view, so getView() must be non-null, that
     * is, the view must exist when this runs.
     */
    private void navigateToAppointmentConfirmation(String mSelectedAppointmentId) {
        Fragment appointmentDetailFragment = new AppointmentWithPrepaymentDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("appointmentId", mSelectedAppointmentId);
        // Opens the prepayment detail with prepayment turned off and forwards the profile switch
        // state and selected profile from the arguments.
        bundle.putBoolean("isPrepaymentEnabled", false);
        bundle.putBoolean("is_profile_switched", mIsProfileSwitched);
        bundle.putInt("selected_profile", getArguments().getInt("selected_profile"));
        appointmentDetailFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        ViewGroup vg = (ViewGroup) (getView().getParent());
        fragmentTransaction.replace(vg.getId(), appointmentDetailFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Asks the server whether the appointment still needs paying and acts on the exact message
     * text. "Proceed For Payment" starts an order, "Already Paid" reloads both lists, and any
     * other message on a 200 shows the payment-pending snackbar.
     */
    private void checkPreviousPayments(final int appointmentId) {

        new APIHandler<PreviousPaymentResponse>().callPreviousPaymentAPI(mActivity, appointmentId,
                mSwitchId, mIsProfileSwitched, new APIListener<PreviousPaymentResponse>() {
                    @Override
                    public void onSuccess(PreviousPaymentResponse previousPaymentResponse, int statusCode) {
                        if (statusCode == 200) {
                            if (previousPaymentResponse.getMessage().equals("Proceed For Payment")) {
                                // The path names the detail route of this appointment, e.g. id 42
                                // gives "/dashboard/myAppointments/appointmentDetails/42".
                                getOrderResponse(appointmentId, "/dashboard/myAppointments/appointmentDetails/" + appointmentId);
                            } else if (previousPaymentResponse.getMessage().equals("Already Paid")) {
                                callMyUpcomingAppointmentAPI(true, true);
                                callMyPastAppointmentAPI(false, true);
                            } else {
                                SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.payment_pending),
                                        mActivity.getString(R.string.ok));
                            }

                        } else {
                            // On a non-200 status the server's own message is shown.
                            SnackBarHandler.getSnackBar().raiseSnackBar(previousPaymentResponse.getMessage(),
                                    mActivity.getString(R.string.ok));
                        }
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.server_error), mActivity.getString(R.string.ok));
                    }
                });
    }

    /**
     * Copies nine fields of the order response into a parameter map, builds the order, and starts
     * the payment SDK transaction. A null order response starts nothing.
     */
    private void initPayTm(OrderResponse orderResponse) {

        PaytmPGService Service = PaytmServer.getPaytmService();
        // Final so the transaction callback can reuse it when reporting the result to the server.
        final HashMap<String, String> paramMap = new HashMap<>();

        if (orderResponse != null) {
            paramMap.put("CALLBACK_URL", orderResponse.getCALLBACK_URL());
            paramMap.put("CHANNEL_ID", orderResponse.getCHANNEL_ID());
            paramMap.put("CHECKSUMHASH", orderResponse.getCHECKSUMHASH());
            paramMap.put("CUST_ID", orderResponse.getCUST_ID());
            paramMap.put("INDUSTRY_TYPE_ID", orderResponse.getINDUSTRY_TYPE_ID());
            paramMap.put("MID", orderResponse.getMID());
            paramMap.put("ORDER_ID", orderResponse.getORDER_ID());
            paramMap.put("TXN_AMOUNT", orderResponse.getTXN_AMOUNT());
            paramMap.put("WEBSITE", orderResponse.getWEBSITE());

            PaytmOrder paytmOrder = new PaytmOrder(paramMap);


            PaytmMerchant merchant = new PaytmMerchant(ApiConstants.CHECKSUM_GENERATE, ApiConstants.CHECKSUM_VALIDATE);

            Service.initialize(paytmOrder, null);

            Service.startPaymentTransaction(mActivity, true, true,
                    new PaytmPaymentTransactionCallback() {
                        @Override
                        public void clientAuthenticationFailed(String s) {

                        }

                        @Override
                        public void someUIErrorOccurred(String s) {

                        }

                        @Override
                        public void onTransactionResponse(Bundle bundle) {

                            // Only a STATUS of TXN_SUCCESS counts as paid; any other status shows
                            // the failure snackbar.
                            if (bundle.getString("STATUS").equals("TXN_SUCCESS")) {
                                FireBaseAnalyticsHandler.logCustomEvent("payment_successful",
                                        "payment_successful");
                                SnackBarHandler.getSnackBar().raiseSnackBar(
                                        mActivity.getString(R.string.payment_transaction_successful),
                                        mActivity.getString(R.string.ok));
                                // The map that built the order is reused: ORDER_ID is removed and
                                // WEBSITE replaced, then callTransactionResponseAPI overlays every
                                // key of the response bundle on top.
                                paramMap.remove("ORDER_ID");
                                paramMap.put("WEBSITE", "WEB_URL");
                                callTransactionResponseAPI(paramMap, bundle);
                            } else {
                                FireBaseAnalyticsHandler.logCustomEvent("payment_declined",
                                        "payment_declined");
                                SnackBarHandler.getSnackBar().raiseSnackBar(
                                        mActivity.getString(R.string.payment_transaction_failed), mActivity.getString(R.string.ok));
                            }
                        }

                        @Override
                        public void networkNotAvailable() {
                        }

                        @Override
                        public void onErrorLoadingWebPage(int i, String s, String s1) {
                        }

                        @Override
                        public void onBackPressedCancelTransaction() {
                        }

                        // A cancelled transaction is only logged; no snackbar and no reload
                        // follow.
                        @Override
                        public void onTransactionCancel(String s, Bundle bundle) {
                            FireBaseAnalyticsHandler.logCustomEvent("payment_cancelled",
                                    "payment_cancelled");
                        }
                    });
        }
    }

    /**
     * Overlays each bundle value, converted with toString, onto the map and posts it. A null
     * bundle sends nothing, and a successful post needs no handling.
     */
    private void callTransactionResponseAPI(HashMap<String, String> paramMap, Bundle bundle) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                paramMap.put(key, bundle.get(key).toString());
            }
            new APIHandler<String>().callTransactionResponseAPI(mActivity, paramMap, new APIListener<String>() {
                @Override
                public void onSuccess(String responseBody, int statusCode) {
                }

                @Override
                public void onFailed(Throwable throwable) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.server_error), mActivity.getString(R.string.ok));
                }
            });
        }
    }

    /**
     * Requests the payment order for the appointment; a 200 hands it to initPayTm, other status
     * codes do nothing, and a failure shows the payment-failed snackbar.
     */
    private void getOrderResponse(int appointmentId, String path) {
        new APIHandler<OrderResponse>().getOrderResponse(mActivity, appointmentId, path, new APIListener<OrderResponse>() {
            @Override
            public void onSuccess(OrderResponse orderResponse, int statusCode) {
                if (statusCode == 200) {
                    initPayTm(orderResponse);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                SnackBarHandler.getSnackBar().raiseSnackBar(
                        mActivity.getString(R.string.payment_transaction_failed), mActivity.getString(R.string.ok));
            }
        });
    }

    /**
     * @param position
     * @implNote Invoked when an appointment item in the list is clicked.
     * Opens the detail screen of the appointment at the given position.
     */
    @Override
    public void containerClicked(int position) {

        int appointmentId;
        String status;
        int consultTypeId;

        // The position comes from the adapter currently shown, so the list is chosen by the
        // selected tab to keep them aligned.
        if (mIsUpcomingAppointmentSelected) {
            MyAppointments mMyAppointmentDto = mMyUpcomigAppointmentsList.get(position);
            AppointmentConsultationType mAppointmentConsultationType = mMyAppointmentDto.getConsultationType();
            // -1 is passed when the appointment carries no consultation type.
            consultTypeId = (mAppointmentConsultationType != null) ? mAppointmentConsultationType.getId() : -1;

            appointmentId = mMyAppointmentDto.getId();
            status = mMyAppointmentDto.getAppointmentStatus();


        } else {
            MyAppointments mMyAppointmentDto = mMyPastAppointmentsList.get(position);
            AppointmentConsultationType mAppointmentConsultationType = mMyAppointmentDto.getConsultationType();
            consultTypeId = (mAppointmentConsultationType != null) ? mAppointmentConsultationType.getId() : -1;

            appointmentId = mMyAppointmentDto.getId();
            status = mMyAppointmentDto.getAppointmentStatus();

        }
        // The tab flag is reset to upcoming before leaving, so it matches the upcoming list the
        // onResume reload draws on return.
        mIsUpcomingAppointmentSelected = true;
        navigateToSelectedAppointmentDetail(appointmentId, status, consultTypeId);
    }


}
