/*
 * Lets a patient pick a hospital, a date and a time slot for one doctor, reserves that slot
 * through the block-slots API, and then opens the confirmation screen. The doctor's availability
 * entries come in the fragment arguments. updateCityAdapter turns them into a list of facility or
 * clinic keys. A key selection, a single key, or a phone/video mode then fills mAllSlotsMap, a
 * date-keyed map seeded with 30 empty days that feeds the date strip. A date click shows that
 * date's slots in a grid, and a slot click parses the slot string into the time, prepayment and
 * refund fields that bookAppointment and the schedule model read later. The arguments bundle is
 * shared state: it is read throughout, written with booking details, and set as-is on the next
 * fragment.
 */
package app.ui.new_user.patient_appointment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.MedantaCityRecyclerViewAdapter;
import app.adapters.SelectSlotsRecyclerViewAdapter;
import app.adapters.SlotDateRecyclerViewAdapter;
import app.analytics.FireBaseAnalyticsHandler;
import app.api.APIHandler;
import app.helpers.RuntimePermissionCallback;
import app.listeners.APIListener;
import app.model.appointment.AppointmentScheduleModel;
import app.model.appointment.AvailabilityModel;
import app.model.appointment.BlockSlotModel;
import app.model.appointment.DoctorId;
import app.model.appointment.DoctorSlots;
import app.model.appointment.ScheduleForAppointment;
import app.model.patient_condition_post.ConsultType;
import app.model.search_doctor.DoctorDto;
import app.utils.AndroidRuntimePermissionsHandler;
import app.utils.Constants;
import app.utils.SnackBarHandler;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.google.gson.Gson;
import com.mds.medanta.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Acts as the listener for all three adapters: the key list calls citySelected, the date strip
 * calls dateClicked or noSlotDateClicked, and the slot grid calls slotClicked, each of which
 * resets or advances the selection state below.
 */
public class BookSlotsFragment extends BaseFragment implements SlotDateRecyclerViewAdapter.DateClickListener, SelectSlotsRecyclerViewAdapter.SlotClickListener, MedantaCityRecyclerViewAdapter.CitySelectionListener {

    public static final String APPOINTMENT_DATA = "appointment_data";
    private static final String MALE = "male";

    /**
     * Host activity captured in onAttach; used as the context for adapters, dialogs, intents,
     * snackbars and string lookups throughout the fragment.
     */
    private Activity mActivity;
    private DoctorSlots doctorSlots;
    /**
     * Raw slot string chosen in slotClicked; null means nothing is picked, and bookAppointment
     * refuses to proceed in that case. dateClicked and citySelected reset it to null, so a new
     * date or hospital always needs a fresh slot pick.
     */
    private String mSelectedSlot;
    private String mSelectedFacilityId;
    private ArrayList<String> mFacilityArray;
    /**
     * Rebuilt on every createMap or createMapForPhoneAndVideoCall call and then merged into
     * mAllSlotsMap, which is the map the adapters actually read.
     */
    private LinkedHashMap<String, List<String>> mSlotsMap;
    /**
     * Keys are dates as yyyy-MM-dd and values are slot strings from getSlotsArray; createBlankMap
     * seeds it with empty lists so dates without slots still appear. Only citySelected clears it.
     */
    private LinkedHashMap<String, List<String>> mAllSlotsMap = new LinkedHashMap<>();
    /**
     * Date to availability entry; when several entries share a date, the last one processed wins.
     */
    private HashMap<String, AvailabilityModel> availabilityModelHashMap = new HashMap<>();
    /**
     * Only ever receives false values, written by isSlotsAvailable for dates whose slot flag is
     * empty.
     */
    private HashMap<String, Boolean> mIsSlotsAvailableMap = new HashMap<>();
    private Dialog mProgressDialog;
    private String mIsRefundApplicable;
    private String mIsPrePaymentMendatory;
    /**
     * Holds the same first slot segment as mSelectedTimeIn24HoursFormat; it replaces
     * appointmentTime in mMap once the block call succeeds.
     */
    private String mSelectedSlotTimeInUTC;
    /**
     * Request parameters for the block-slots call; after a 200 response the same map gets more
     * fields and is serialized to JSON for the confirmation screen.
     */
    private HashMap<String, String> mMap;
    private DoctorDto doctorDto;
    private String mSelecteddate;
    private int mSelectedConsultType;
    private String mSelectedClinicCode;
    private String mSelectedSlotTimeInIST;
    private String amPM;
    private String mSelectedSlotTime;

    private String mSelectedDateForappointmentSchedule;
    private String mSelectedTimeIn24HoursFormat;
    private TextView mSelectedSlotTimeAndDateTextView;
    private TextView mDateUpToTextView;
    private RelativeLayout mSelectedSlotRelativeLayout;
    private TextView mSelectedConsultTypeTextview;
    private TextView mSelectedConsultFeeView;
    private ImageView mSelectedConsultImageView;
    private LinearLayout mSelectDateLayout;
    private LinearLayout mSelectSlotLayout;
    private LinearLayout mChooseHospitalLayout;

    private RecyclerView slotDateRecyclerView;
    private RecyclerView cityRecyclerView;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * Binds the views, sets up the recycler views and click listeners and fills the hospital list
     *
     * @param view this method comes from parent where layout is initialized
     */
    @Override
    protected void initializeViews(View view) {
        mSelectDateLayout = view.findViewById(R.id.select_date_layout);
        mSelectSlotLayout = view.findViewById(R.id.select_slot_layout);
        mChooseHospitalLayout = view.findViewById(R.id.choose_hospital_layout);
        mDateUpToTextView = view.findViewById(R.id.date_up_to);
        mSelectedConsultImageView = view.findViewById(R.id.consult_image);
        mSelectedConsultTypeTextview = view.findViewById(R.id.selected_consult);
        mSelectedConsultFeeView = view.findViewById(R.id.consult_fee);
        mSelectedSlotTimeAndDateTextView = view.findViewById(R.id.selected_slot_time);
        mSelectedSlotRelativeLayout = view.findViewById(R.id.selected_slot_time_layout);
        slotDateRecyclerView = view.findViewById(R.id.date_recycler_view);
        // Also stores linearLayoutManager, which the arrow click handlers below rely on to read
        // visible positions.
        setUpRecyclerViewForDate(slotDateRecyclerView, mActivity);
        slotRecyclerView = view.findViewById(R.id.slot_recycler_view);
        setUpRecyclerView(slotRecyclerView, mActivity);
        // Both values must be present in the arguments: doctorDto supplies the id used in booking,
        // and doctorSlots supplies every availability entry.
        doctorDto = (DoctorDto) getArguments().getSerializable("doctor_dto");
        doctorSlots = (DoctorSlots) getArguments().getSerializable(TypeOfConsultToDoctorFragment.DOCTOR_SLOTS_DATA);
        cityRecyclerView = view.findViewById(R.id.medanta_city_recycler_view);
        setUpRecyclerViewForCity(cityRecyclerView, mActivity);
        // Must run after doctorSlots and the city, date and slot recycler views are assigned,
        // because it reads the availability list and may immediately set adapters on the city and
        // date lists.
        updateCityAdapter();

        view.findViewById(R.id.book_appointment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bookAppointment();
            }
        });

        view.findViewById(R.id.click_here).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToPreferredDateTime();
            }
        });

        view.findViewById(R.id.left_arrow_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves the date strip one item before the first visible date; it uses the date
                // list's own layout manager through the field, not the city list's.
                RecyclerView.LayoutManager layoutManager = slotDateRecyclerView.getLayoutManager();
                layoutManager.scrollToPosition(linearLayoutManager.findFirstVisibleItemPosition() - 1);
            }
        });

        view.findViewById(R.id.right_arrow_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecyclerView.LayoutManager layoutManager = slotDateRecyclerView.getLayoutManager();
                // Moves the date strip one item past the last visible date.
                layoutManager.scrollToPosition(linearLayoutManager.findLastVisibleItemPosition() + 1);
            }
        });

        setMode();

        // For vaccination bookings the preferred date/time option is hidden, so only listed slots
        // can be booked.
        if(getArguments().getBoolean("is_covid_vaccination", false)) {
            view.findViewById(R.id.preferred_slot_layout).setVisibility(View.GONE);
        }

        view.findViewById(R.id.call_to_hospital_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dialing only starts after the CALL_PHONE permission check grants access; on
                // denial a snackbar points the user to settings.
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
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call.
     * resolveActivity guards devices with no dialer, and the analytics event is logged before that
     * check, so it is counted either way.
     */
    private void dialNumber(final String number) {
        FireBaseAnalyticsHandler.logCustomEvent("call_to_help_number_dialed", "call_to_help_number_dialed");

        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + number));
        if (callIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(callIntent);
        } else {
            SnackBarHandler.getSnackBar().raiseSnackBar("No Apps Found", "OK");
        }
    }

    /**
     * selected_consult_type is a zero-based index into the header image array and must be within
     * its range; the same value plus one becomes the ConsultType in
     * createModelForAppointmentScheduleIfNeeded.
     */
    private void setMode() {
        String consultationFee = getArguments().getString("consultation_fee");
        mSelectedConsultFeeView.setText("Fee: " + getString(R.string.Rs) + consultationFee);
        String selectedConsulMode = getArguments().getString("selected_consult_mode");
        mSelectedConsultTypeTextview.setText(selectedConsulMode);
        int selectedConsultType = getArguments().getInt("selected_consult_type");
        mSelectedConsultImageView.setBackgroundResource(Constants.consultImageIArrayForHeader[selectedConsultType]);
    }

    @Override
    protected Activity getFragmentActivity() {
        return null;
    }

    @Override
    protected int initializeLayoutId() {
        return R.layout.book_slot_fragment;
    }

    private void bookAppointment() {
        // mSelectedSlot is non-null only after slotClicked, which also sets the clinic, facility,
        // time and flag fields read below.
        if (mSelectedSlot != null) {
            AvailabilityModel availabilityModel = availabilityModelHashMap.get(mSelecteddate);
            // The last slot parsed from a slot flag keeps a trailing brace. For a flag
            // [{a,b,c},{d,e,f}], the second slot is d,e,f}, so its refund field arrives as f} and
            // is trimmed here.
            if (mIsRefundApplicable.contains("}"))
                mIsRefundApplicable = mIsRefundApplicable.replace("}", "");
            // The dialog cannot be cancelled by the user; both API callbacks dismiss it.
            showProgressDialog(mActivity);
            mMap = new HashMap<>();
            String patientId = getArguments().getString("patient_id");
            String isAppointmentForMySelf = getArguments().getString("is_appointment_for_myself");
            boolean isAppointmentForFamilyMemeber = getArguments().getBoolean("is_appointment_for_family_members", false);
            mMap.put("doctorId", String.valueOf(doctorDto.getId()));
            mMap.put("clinicCode", mSelectedClinicCode);
            mMap.put("appointmentDate", mSelecteddate);
            mMap.put("facilityId", mSelectedFacilityId);
            mMap.put("appointmentTime", mSelectedSlotTime);
            mMap.put("patientId", String.valueOf(patientId));
            // isOtherUser is false when booking for oneself and true when booking for someone who
            // is not a family member. When the flag is false and the booking is for a family
            // member, the key is left out entirely. The argument must be present, since equals is
            // called on it.
            if (isAppointmentForMySelf.equals("true"))
                mMap.put("isOtherUser", "false");
            if (isAppointmentForMySelf.equals("false") && !isAppointmentForFamilyMemeber)
                mMap.put("isOtherUser", "true");
            APIHandler<BlockSlotModel> blockSlotModelAPIHandler = new APIHandler<>();
            blockSlotModelAPIHandler.callBlockSlotsAPI(mActivity, mMap, new APIListener<BlockSlotModel>() {
                @Override
                public void onSuccess(BlockSlotModel body, int statusCode) {
                    dismissDialog();
                    // On success the same map is extended with visit fields, and appointmentTime
                    // is swapped from the selected slot time to the slot string's first segment
                    // before it is handed on with the blocked reference id.
                    if (statusCode == 200) {
                        FireBaseAnalyticsHandler.logCustomEvent("slot_blocked", "slot_blocked");

                        mMap.put("followUpVisit", "false");
                        mMap.put("visitDate", mSelecteddate);
                        String consultMode = getArguments().getString("selected_consult_mode");
                        mMap.put("visitMode", consultMode);
                        mMap.put("appointmentTime", mSelectedSlotTimeInUTC);

                        navigateToAppointmentConfirmation(body.getData().getBlockedRefId(), mMap);
                    } else if (statusCode == 400) {
                        FireBaseAnalyticsHandler.logCustomEvent("error_in_slot_booking", body.getMsg());
                        SnackBarHandler.getSnackBar().raiseSnackBar(body.getMsg(), mActivity.getString(R.string.ok));
                    } else {
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.error_in_creating_slots), mActivity.getString(R.string.ok));
                    }
                }

                @Override
                public void onFailed(Throwable t) {
                    dismissDialog();
                }
            });
        } else {
            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_select_slot), mActivity.getString(R.string.ok));
        }
    }

    /**
     * Builds the list of hospital keys from all availability entries and checks whether any entry
     * has slots. It then either shows the key list or goes straight to the date strip when there
     * is only one key or the mode is phone/video.
     */
    private void updateCityAdapter() {
        List<AvailabilityModel> availbilityArray = doctorSlots.getAvailability();
        boolean isSlotsAvailable = false;
        LinkedHashMap<String, AvailabilityModel> availabilityModelHashMap = new LinkedHashMap<>();
        HashSet<String> uniqueValues = new HashSet<>();
        // Reverses the list returned by getAvailability once, before the walk, and the loop reads
        // through the same getter. The reversed order is therefore the one the loop sees. The
        // arguments, which later screens share, keep which list was reversed.
        int reversedList = System.identityHashCode(availbilityArray);
        if (getArguments().getInt("availability_reversed", 0) != reversedList) {
            Collections.reverse(availbilityArray);
            getArguments().putInt("availability_reversed", reversedList);
        }
        if (availbilityArray.size() > 0) {
            for (int i = 0; i < availbilityArray.size(); i++) {
                AvailabilityModel availabilityModel = doctorSlots.getAvailability().get(i);
                if (availabilityModel != null) {
                    // Once one entry with slots is found, the check stops, so mIsSlotsAvailableMap
                    // only records empty dates met before that entry.
                    if (!isSlotsAvailable)
                        isSlotsAvailable = isSlotsAvailable(availabilityModel.getDate(), availabilityModel);

                    // CC* and C004 clinics are listed by clinic code, all others by facility id
                    if (!availabilityModel.getClinicCode().startsWith("CC") && !availabilityModel.getClinicCode().equals("C004")) {
                        uniqueValues.add(availabilityModel.getFacilityId());
                    } else {
                        uniqueValues.add(availabilityModel.getClinicCode());
                    }
                }
            }
        }
        // The HashSet removes duplicate keys, but its iteration order, not the availability order,
        // decides the order of the hospital list.
        mFacilityArray = new ArrayList<>(uniqueValues);
        MedantaCityRecyclerViewAdapter adapter = new MedantaCityRecyclerViewAdapter(mActivity, mFacilityArray);
        adapter.setCitySelectionListener(this);
        cityRecyclerView.setAdapter(adapter);

        // With exactly one key there is nothing to choose, so its dates are built at once.
        if (mFacilityArray.size() == 1) {
            mSelectDateLayout.setVisibility(View.VISIBLE);
            createMap(doctorSlots, mFacilityArray.get(0));
        }

        if (mFacilityArray.size() > 0) {
            String selectedConsulMode = getArguments().getString("selected_consult_mode");
            // Remote modes ignore the facility: every availability entry feeds the date strip. If
            // there is also a single key, this runs after createMap above and its entries are
            // merged over the same mAllSlotsMap.
            if (selectedConsulMode.toLowerCase().equals("phone call") || selectedConsulMode.toLowerCase().equals("video call")) {
                mChooseHospitalLayout.setVisibility(View.GONE);
                mSelectDateLayout.setVisibility(View.VISIBLE);
                createMapForPhoneAndVideoCall(doctorSlots);
            }
        }
        // Raised when no entry had a non-empty slot flag, including when the availability list is
        // empty.
        if (!isSlotsAvailable) {
            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.slots_not_available), mActivity.getString(R.string.ok));
        }
    }

    /**
     * Builds the date strip from every availability entry. Unlike createMap, it merges slots from
     * entries that share a date instead of keeping only the last one.
     */
    private void createMapForPhoneAndVideoCall(DoctorSlots doctorSlots) {
        setDateForSlots();
        Set<String> setToReturn = new HashSet<>();
        Set<String> set2 = new HashSet();
        mSlotsMap = new LinkedHashMap<>();
        List<AvailabilityModel> availabilityModelArray = doctorSlots.getAvailability();
        if (availabilityModelArray.size() > 0) {
            for (int i = 0; i < availabilityModelArray.size(); i++) {
                AvailabilityModel availabilityModel = doctorSlots.getAvailability().get(i);
                if (availabilityModel != null) {
                    // add returns false for a date already seen, which marks that date as a
                    // duplicate to be merged later.
                    if (!setToReturn.add(availabilityModel.getDate())) {
                        set2.add(availabilityModel.getDate());
                    } else {
                        setToReturn.add(availabilityModel.getDate());
                    }
                    availabilityModelHashMap.put(availabilityModel.getDate(), availabilityModel);
                    List<String> slotsArray = getSlotsArray(availabilityModel);
                    // For duplicate dates this keeps only the last entry's slots;
                    // getMapForDuplicateItems replaces those entries with the full merged list.
                    mSlotsMap.put(availabilityModel.getDate(), slotsArray);
                }
            }
        }
        mAllSlotsMap.putAll(mSlotsMap);
        if (set2.size() > 0)
            getMapForDuplicateItems(set2, availabilityModelArray, mAllSlotsMap);

        // Keys include the 30 blank dates plus any availability date outside that window, sorted
        // as calendar dates rather than by insertion order.
        Set<String> set = mAllSlotsMap.keySet();
        // Create an ArrayList object
        ArrayList<String> arrayList = new ArrayList<>(set);
        Collections.sort(arrayList, new StringDateComparator());
        SlotDateRecyclerViewAdapter adapter = new SlotDateRecyclerViewAdapter(mActivity, arrayList, mAllSlotsMap);
        adapter.setDateClickListener(this);
        slotDateRecyclerView.setAdapter(adapter);
    }

    /**
     * For each date seen more than once, joins the slots of every entry with that date and sorts
     * them by start time. For two entries on the same date with slots at 14:00 and 09:30, the
     * merged list is 09:30 then 14:00.
     */
    private void getMapForDuplicateItems(Set<String> duplicateDatesSet, List<AvailabilityModel> availabilityModelArray, LinkedHashMap<String, List<String>> mAllSlotsMap) {
        List<String> test = new ArrayList<>(duplicateDatesSet);
        for (int i = 0; i < test.size(); i++) {
            List<String> slotsListForDuplicates = new ArrayList<>();
            String date = test.get(i);
            for (int j = 0; j < availabilityModelArray.size(); j++) {
                AvailabilityModel availabilityModel1 = availabilityModelArray.get(j);
                String leaveDate = availabilityModel1.getDate();
                if (date.equals(leaveDate)) {
                    slotsListForDuplicates.addAll(getSlotsArray(availabilityModel1));
                }
            }
            Collections.sort(slotsListForDuplicates, new TimeComparator());
            mAllSlotsMap.put(date, slotsListForDuplicates);
        }
    }

    /**
     * Removes the first and last characters of the slot flag, so the flag must have at least two
     * characters. A flag of [] becomes empty and marks the date as having no slots.
     */
    private boolean isSlotsAvailable(String date, AvailabilityModel availabilityModel) {
        String slotsByDates = availabilityModel.getSlotsFlag();
        slotsByDates = slotsByDates.substring(1, slotsByDates.length() - 1);
        if (slotsByDates.equals("")) {
            mIsSlotsAvailableMap.put(date, false);
            return false;
        } else {
            return true;
        }
    }

    /**
     * DateFormat.parse reads from the start and ignores trailing text, so a slot string whose
     * first five characters are an HH:mm time sorts by that time. A string that fails to parse
     * compares as equal.
     */
    class TimeComparator implements Comparator<String> {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

        @Override
        public int compare(String o1, String o2) {
            int compareValue = 0;
            try {
                compareValue = dateFormat.parse(o1).compareTo(dateFormat.parse(o2));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return compareValue;
        }
    }

    /**
     * Orders yyyy-MM-dd keys chronologically, the same format createBlankMap writes; unparseable
     * keys compare as equal.
     */
    class StringDateComparator implements Comparator<String> {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        @Override
        public int compare(String o1, String o2) {
            int compareValue = 0;
            try {
                compareValue = dateFormat.parse(o1).compareTo(dateFormat.parse(o2));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return compareValue;
        }
    }

    /**
     * Fills the date strip for one selected key. For an ordinary key, entries match on facility id
     * but exclude CC and C004 clinics. A key starting with CC matches every entry whose clinic
     * code starts with CC, and C004 matches only C004. On duplicate dates, the last matching entry
     * wins.
     */
    private void createMap(DoctorSlots doctorSlots, String selectedFecility) {
        setDateForSlots();
        mSlotsMap = new LinkedHashMap<>();
        List<AvailabilityModel> tempAvailabilityArray = doctorSlots.getAvailability();
        if (tempAvailabilityArray.size() > 0) {
            for (int i = 0; i < tempAvailabilityArray.size(); i++) {
                AvailabilityModel availabilityModel = doctorSlots.getAvailability().get(i);
                if (availabilityModel != null) {
                    if (availabilityModel.getFacilityId().equals(selectedFecility) && !availabilityModel.getClinicCode().startsWith("CC") && !availabilityModel.getClinicCode().equals("C004")) {
                        List<String> slotsArray = getSlotsArray(availabilityModel);
                        availabilityModelHashMap.put(availabilityModel.getDate(), availabilityModel);
                        mSlotsMap.put(availabilityModel.getDate(), slotsArray);
                    } else if (selectedFecility.startsWith("CC") && availabilityModel.getClinicCode().startsWith("CC")) {
                        availabilityModelHashMap.put(availabilityModel.getDate(), availabilityModel);
                        List<String> slotsArray = getSlotsArray(availabilityModel);
                        mSlotsMap.put(availabilityModel.getDate(), slotsArray);
                    } else if (selectedFecility.equals("C004") && availabilityModel.getClinicCode().equals("C004")) {
                        availabilityModelHashMap.put(availabilityModel.getDate(), availabilityModel);
                        List<String> slotsArray = getSlotsArray(availabilityModel);
                        mSlotsMap.put(availabilityModel.getDate(), slotsArray);
                    }
                }
            }
        }
        // Overwrites the blank entries for matched dates. The map is not cleared here, so
        // citySelected clears it before calling.
        mAllSlotsMap.putAll(mSlotsMap);
        // Get a set of the entries

        Set<String> set = mAllSlotsMap.keySet();

        // Create an ArrayList object
        ArrayList<String> arrayList = new ArrayList<>(set);
        Collections.sort(arrayList, new StringDateComparator());
        SlotDateRecyclerViewAdapter adapter = new SlotDateRecyclerViewAdapter(mActivity, arrayList, mAllSlotsMap);
        adapter.setDateClickListener(this);
        slotDateRecyclerView.setAdapter(adapter);
    }

    private LinearLayoutManager linearLayoutManager;
    private RecyclerView slotRecyclerView;

    /**
     * Sets the range label and seeds the blank map. Because the current time is always after the
     * start of the first of the month except at that exact instant, the start is in effect today.
     * The end is 27 days later, and the year comes from the end date, so a range crossing into a
     * new year shows the later year.
     */
    private void setDateForSlots() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
        SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy", Locale.ENGLISH);
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.set(Calendar.DAY_OF_MONTH, 1);
        if (new Date().compareTo(c.getTime()) > 0)
            c.setTime(new Date());
        else
            c.set(Calendar.DAY_OF_MONTH, 1);

        String startDate = sdf.format(c.getTime());
        c.add(Calendar.DAY_OF_YEAR, 27);
        String endDate = sdf.format(c.getTime());
        String year = sdfYear.format(c.getTime());
        mDateUpToTextView.setText(startDate + " - " + endDate + ", " + year);
        // Always runs before the real slots are merged, so every date in the window appears even
        // if it has no slots.
        createBlankMap();
    }

    /**
     * Adds 30 consecutive yyyy-MM-dd keys from today onward, each with an empty list. Keys already
     * present keep their existing position in the linked map, but the value is reset to empty.
     */
    private void createBlankMap() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar c = Calendar.getInstance();

        c.setTime(new Date());
        for (int i = 0; i < 30; i++) {
            String formattedDate = sdf.format(c.getTime());
            List<String> temp = new ArrayList<>();
            mAllSlotsMap.put(formattedDate, temp);
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
    }

    /**
     * Parses a slot flag into slot strings. The outer two characters are dropped, the rest is
     * split on the sequence closing brace plus comma, and each piece loses its first character.
     * For [{a,b,c},{d,e,f}] this yields a,b,c and d,e,f}. An empty inner string gives an empty
     * list.
     */
    private List<String> getSlotsArray(AvailabilityModel availabilityModel) {
        List<String> slotsArray = new ArrayList<>();
        String slotsByDates = availabilityModel.getSlotsFlag();
        slotsByDates = slotsByDates.substring(1, slotsByDates.length() - 1);
        if (!slotsByDates.equals("")) {
            String[] splts = slotsByDates.split("\\},");
            for (int j = 0; j < splts.length; j++) {
                String childSlots = splts[j];
                childSlots = childSlots.substring(1, childSlots.length());
                String[] spl = childSlots.split(",");

                slotsArray.add(childSlots);
            }
        }

        return slotsArray;
    }

    public void setUpRecyclerView(RecyclerView recyclerView, Context mContext) {
        recyclerView.setHasFixedSize(false);
        // Slots are shown in a three-column grid.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(mActivity, 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void setUpRecyclerViewForDate(RecyclerView recyclerView, Context mContext) {
        // Kept in a field because the arrow handlers read its first and last visible positions.
        linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                LinearLayoutManager.HORIZONTAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.line_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setHasFixedSize(false);
    }

    private void setUpRecyclerViewForCity(RecyclerView recyclerView, Context mContext) {
        // This local has the same name as the field, so the field keeps pointing at the date
        // strip's manager.
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                LinearLayoutManager.HORIZONTAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.line_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setHasFixedSize(false);
    }

    @Override
    public void dateClicked(String selectedDate) {
        mSelectedSlotRelativeLayout.setVisibility(View.GONE);
        mSelectedSlot = null;
        mSelectSlotLayout.setVisibility(View.VISIBLE);
        mSelecteddate = selectedDate;
        List<String> slotsArray = mAllSlotsMap.get(mSelecteddate);
        SelectSlotsRecyclerViewAdapter adapter = new SelectSlotsRecyclerViewAdapter(mActivity, slotsArray, mSelecteddate);
        adapter.setSlotClickListener(this);
        slotRecyclerView.setAdapter(adapter);
    }

    @Override
    public void noSlotDateClicked() {
        // Called by the date adapter for a date the user cannot book; only a snackbar is shown and
        // the selection stays unchanged.
        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.slots_not_available_for_selected_date), mActivity.getString(R.string.ok));
    }

    private void navigateToAppointmentConfirmation(String blockedRefId, HashMap<String, String> mMap) {
        // The map already holds the visit fields and the converted appointmentTime added in the
        // 200 branch of bookAppointment.
        String appointmentModel = new Gson().toJson(mMap);
        Fragment UserProfileDetailFragment = new AppointmentWithPrepaymentDetailFragment();
        // This is the same bundle object as this fragment's arguments, so every key written below
        // also changes what this fragment reads.
        Bundle bundle = getArguments();
        // Both time keys receive the IST time taken from the displayed slot text.
        bundle.putString("instant_booking_time", mSelectedSlotTimeInIST);
        bundle.putString("instant_booking_time_ist", mSelectedSlotTimeInIST);
        bundle.putString("slot_date", mSelectedDateForappointmentSchedule);
        bundle.putString("block_ref_id", blockedRefId);
        bundle.putString("queryMap", appointmentModel);
        bundle.putString("isPrePayment", mIsPrePaymentMendatory);
        bundle.putString("refundApplicable", mIsRefundApplicable);
        // Writing null replaces any earlier remarks or preferred date/time in the shared bundle,
        // so the next screen treats this as a direct slot booking.
        bundle.putString("remarks", null);
        bundle.putString("preferred_date", null);
        bundle.putString("preferred_slot_time", null);
        bundle.putString("AM_PM", amPM);
        try {
            // If building the model throws, the schedule key is simply not added and navigation
            // continues.
            AppointmentScheduleModel scheduleModel = createModelForAppointmentScheduleIfNeeded();
            bundle.putSerializable("schedule_model_for_appointment", scheduleModel);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        UserProfileDetailFragment.setArguments(bundle);
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Adds the next screen to the container that holds this fragment's view and puts it on the
        // back stack, so Back returns here. commitAllowingStateLoss lets the commit go through
        // even after the activity has saved its state.
        transaction.add(((ViewGroup) this.getView().getParent()).getId(), UserProfileDetailFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    private AppointmentScheduleModel createModelForAppointmentScheduleIfNeeded() throws ParseException {
        mSelectedConsultType = getArguments().getInt("selected_consult_type");
        AvailabilityModel availabilityModel = availabilityModelHashMap.get(mSelecteddate);
        AppointmentScheduleModel appointmentScheduleModel = new AppointmentScheduleModel();
        // A time of HH:mm is padded with seconds, so 09:30 becomes 09:30:00; longer values pass
        // through unchanged.
        if (mSelectedTimeIn24HoursFormat.length() == 5) {
            mSelectedTimeIn24HoursFormat = mSelectedTimeIn24HoursFormat + ":00";
        }
        ScheduleForAppointment scheduleForAppointment = new ScheduleForAppointment();
        scheduleForAppointment.setDate(mSelectedDateForappointmentSchedule);
        scheduleForAppointment.setTime(mSelectedTimeIn24HoursFormat);
        appointmentScheduleModel.setSchedule(scheduleForAppointment);
        appointmentScheduleModel.setClinicCode(mSelectedClinicCode);
        appointmentScheduleModel.setFacilityId(mSelectedFacilityId);
        appointmentScheduleModel.setOverbooking(false);
        appointmentScheduleModel.setOriginStatus("NEW");
        DoctorId doctorIdobject = new DoctorId();
        doctorIdobject.setId(doctorDto.getId());
        // The argument is zero-based, as used in setMode, while ConsultType takes it plus one, so
        // index 0 becomes type 1.
        ConsultType consultType = new ConsultType(mSelectedConsultType + 1);
        appointmentScheduleModel.setConsultationType(consultType);
        appointmentScheduleModel.setDoctor(doctorIdobject);
        return appointmentScheduleModel;
    }

    private void navigateToPreferredDateTime() {
        Fragment UserProfileDetailFragment = new PrefrredSlotAndRemarksFragment();
        Bundle bundle = getArguments();
        // Marks the preferred-slot screen as opened by choice, not because no slots were found.
        bundle.putBoolean("slots_not_available", false);
        UserProfileDetailFragment.setArguments(bundle);
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(((ViewGroup) this.getView().getParent()).getId(), UserProfileDetailFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    public void showProgressDialog(Context mContext) {
        // Each call creates a new dialog and overwrites the field, so dismissDialog only reaches
        // the latest one.
        mProgressDialog = new Dialog(mContext);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.progress_dialog, null);
        ImageView mImageView = dialogView.findViewById(R.id.gif_spinner);
        DrawableImageViewTarget imageViewTarget = new DrawableImageViewTarget(mImageView);
        Glide.with(mContext)
                .load(R.raw.spinner)
                .into(imageViewTarget);
        mProgressDialog.setContentView(dialogView);
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mProgressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Not cancelable, so only dismissDialog can close it; a request that never calls back
        // would leave it on screen.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void slotClicked(String slot, String selectedSlotTime, String clinicCode, String slotTimeToShow) {
        // Also sets mSelectedFacilityId as a side effect of the search.
        mSelectedClinicCode = getSelectedClinicCode(slot);
        mSelectedSlotRelativeLayout.setVisibility(View.VISIBLE);
        if (slotTimeToShow != null && !slotTimeToShow.isEmpty()) {
            // The display text must contain a space. For 10:30 am, the time is 10:30 and the AM/PM
            // part is am.
            String[] slots = slotTimeToShow.split(" ");
            mSelectedSlotTimeInIST = slots[0];
            amPM = slots[1];
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date date = null;
        try {
            // mSelecteddate is a yyyy-MM-dd key from the date strip; it is stored again as
            // dd/MM/yyyy for the schedule model.
            date = formatter.parse(mSelecteddate);
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            mSelectedDateForappointmentSchedule = sdf.format(date);

            SimpleDateFormat sdfDayName = new SimpleDateFormat("EEEE");
            SimpleDateFormat sdfMonth = new SimpleDateFormat("dd MMM");
            String month = sdfMonth.format(date);
            String day_name = sdfDayName.format(date);
            mSelectedSlotTimeAndDateTextView.setText("Selected Slot Time : " + day_name + ", " + month + " @ " + slotTimeToShow.toUpperCase());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        mSelectedSlot = slot;
        // For a slot string T-U,P,R, the appointment time is T, the prepayment flag is P and the
        // refund flag is R. The string must therefore contain at least three comma-separated
        // fields.
        String[] slotSpilts = slot.split(",");
        String[] slotAppoointmentTime = slotSpilts[0].split("-");
        mSelectedSlotTime = selectedSlotTime;
        mSelectedSlotTimeInUTC = slotAppoointmentTime[0];
        mSelectedTimeIn24HoursFormat = slotAppoointmentTime[0];
        mIsPrePaymentMendatory = (slotSpilts[1]);
        mIsRefundApplicable = slotSpilts[2];
    }

    /**
     * Returns the clinic code of the first entry, in list order, whose parsed slots contain
     * exactly this slot string. Without a match it returns null, and mSelectedFacilityId keeps its
     * previous value.
     */
    private String getSelectedClinicCode(String slot) {
        List<AvailabilityModel> availbilityArray = doctorSlots.getAvailability();
        for (int i = 0; i < availbilityArray.size(); i++) {
            AvailabilityModel availabilityModel = availbilityArray.get(i);
            List<String> slotArray = getSlotsArray(availabilityModel);
            if (slotArray != null && slotArray.contains(slot)) {
                mSelectedFacilityId = availabilityModel.getFacilityId();
                return availabilityModel.getClinicCode();
            }
        }
        return null;
    }

    @Override
    public void citySelected(String selectedCity) {
        mSelectedSlotRelativeLayout.setVisibility(View.GONE);
        mSelectSlotLayout.setVisibility(View.GONE);
        mSelectedSlot = null;
        mAllSlotsMap.clear();
        availabilityModelHashMap.clear();
        mSelectDateLayout.setVisibility(View.VISIBLE);
        createMap(doctorSlots, selectedCity);
    }
}
