/*
 * Shows the patients tied to a contact number, or a form for a new patient, and carries the chosen
 * patient through login and on to booking an appointment. The patient list arrives as JSON in the
 * arguments. When the user proceeds, a listed patient with an ID logs in straight away; a listed
 * patient without one, or a filled-in form, is registered first and then logged in. A successful
 * login saves credentials and then runs a chain of callbacks: profile fetch, device-token
 * registration, push-attribute update, then either an instant booking or a slot block. The chain
 * ends by adding the detail fragment, which gets this fragment's own arguments bundle with more
 * keys put into it. patientFrom, selectedPatientIndex, mSelectedPatientId and mProfile are shared
 * by these steps and decide which branch each one takes.
 */
package app.ui.new_user.patient_appointment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.adapters.DataAdapterForAutoCompleteTextView;
import app.adapters.PatientListAdapter;
import app.analytics.FireBaseAnalyticsHandler;
import app.api.APIHandler;
import app.country_with_flag.CountryAdapter;
import app.listeners.APIListener;
import app.model.DeviceToken;
import app.model.Login;
import app.model.NewPatient;
import app.model.Patient;
import app.model.Profile;
import app.model.appointment.AppointmentScheduleModel;
import app.model.appointment.BlockSlotModel;
import app.model.appointment.DoctorId;
import app.model.appointment.ScheduleForAppointment;
import app.model.family_members.Cities;
import app.model.instant_booking.InstantBookingResponse;
import app.model.patient_condition_post.ConsultType;
import app.prefs.Prefs;
import app.ui.new_user.home.DashBoardFragmentNew;
import app.ui.new_user.home.MainActivity;
import app.utils.SnackBarHandler;
import app.utils.TermsAndConditionDialog;
import app.utils.Utils;
import app.utils.ValidationUtil;

import co.acoustic.mobile.push.sdk.api.MceSdk;
import co.acoustic.mobile.push.sdk.api.attribute.Attribute;
import co.acoustic.mobile.push.sdk.api.attribute.StringAttribute;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.google.common.reflect.TypeToken;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mds.medanta.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONException;

/**
 * Acts as its own click handler for the gender and date views, as the date picker's callback, and
 * as the source that the city autocomplete adapter asks for matching suggestions.
 */
public class AllPatientList extends BaseFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener,
        DataAdapterForAutoCompleteTextView.GetData{
    /**
     * Built over a copy of patientList in the same order, so the index its callback reports can be
     * used to index patientList directly.
     */
    PatientListAdapter adapter;

    RelativeLayout proceed;
    /**
     * Parsed from the "patient_list" argument; when that key is missing the "[]" default gives an
     * empty list rather than null.
     */
    List<Patient> patientList;
    ListView patientListView;

    /**
     * Taken from the arguments and used as the phone number for both kinds of registration, for
     * the OTP login and inside the generated userName.
     */
    String contactNumber;
    /**
     * otp is sent with every login and registration call; appointmentTime, when present, overrides
     * the value in the appointment map before a slot is blocked.
     */
    String otp,appointmentTime;


    /**
     * A value of -1 means no row has been tapped yet, and the proceed button then only shows a
     * toast; any other value is an index into patientList.
     */
    int selectedPatientIndex = -1;
    private TextView mMaleLabel;
    private TextView mFemaleLabel;
    /**
     * Display name of the patient being booked for, set before login and handed to the
     * instant-booking detail screen as "selected_patient".
     */
    String mSelectedMember;
    /**
     * Filled only by the profile callback; the attribute update, the slot block and both
     * navigation methods read it and run only after that callback has succeeded.
     */
    Profile mProfile;
    private TermsAndConditionDialog mTermsAndConditionDialog;
    /**
     * Server ID of the patient being booked for, set from the tapped row or from the registration
     * response; instant booking sends it as patientId.
     */
    String mSelectedPatientId;
    private LinearLayout mPatientLayoutForOthers;
    private ImageView mMaleIcon;
    private ImageView mFemaleIcon;
    private String mNationality;
    private LinearLayout mPatientHasMedantaId;
    private EditText mPatientFirstNameEditText;
    private EditText mPatientLastNameEditText;
    private EditText mPatientPhoneEditText;
    private EditText mPatientEmailEditText;
    private EditText mDaysEditText;
    private EditText mMonthEditText;
    private EditText mYearEditText;
    private RelativeLayout mMaleLayout;
    private RelativeLayout mFemaleLayout;
    private LinearLayout mInfoLayout;
    private LinearLayout mMedantaIdLinearLayout;
    /**
     * Shared across all instances because it is static; onDateSet and makeDataForNewRegistration
     * both overwrite it, and after a successful parse it holds the zero-padded dd/MM/yyyy form.
     */
    public static String BIRTH_DATE = "";
    /**
     * Kept in lower case; it is capitalised only when written into the registration JSON and
     * upper-cased when built into userName.
     */
    private String mSelectedGender = "male";
    /**
     * Toggle state for the info panel: each tap on the info icon flips it and shows or hides
     * mInfoLayout to match.
     */
    private boolean isMedantaInfoVisible = false;
    private boolean mIsChooseDoctorForMeEnable = false;
    private ScrollView patientInfo ;
    // Selected city
    private Cities mCities;
    private DatePickerDialog mDatePickerDialog;
    /**
     * Display strings in "City, State" form, rebuilt from each city API response and fed to the
     * autocomplete adapter.
     */
    private ArrayList<String> mCityList = new ArrayList<>();
    /**
     * Kept in the same order as mCityList because both are replaced together from one response, so
     * a dropdown position indexes either list.
     */
    private List<Cities> mListCities = new ArrayList<Cities>();
    /**
     * Exact text of the last tapped suggestion; any later edit clears it, and submission needs the
     * field text to equal it, so a city typed but never picked from the list is rejected.
     */
    private String mCitySelected;
    private Button selectPatient;
    private Button newPatient;
    /**
     * 0 while the existing-patient list is shown, 1 while the new-patient form is shown; the two
     * toggle buttons set it and the proceed, booking and navigation code branch on it.
     */
    private int patientFrom=0;
   /**
    * Kept from onAttach so that API callbacks and dialogs have a context even though they run
    * after the lifecycle call that started them.
    */
   Activity mActivity;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity=activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initCodes(mActivity);
    }

    /**
     * The bundle given here becomes the arguments that this fragment later writes keys into and
     * passes on to the next screen.
     */
    public static AllPatientList newInstance(Bundle args) {
        AllPatientList allPatientList = new AllPatientList();
        allPatientList.setArguments(args);
        return allPatientList;
    }

    @Override
    protected Activity getFragmentActivity() {
        return mActivity;
    }


    @Override
    protected void initializeViews(View mView) {
        InputMethodManager inputManager = (InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Closes any keyboard left open by the previous screen before this layout appears.
        inputManager.hideSoftInputFromWindow(mView.getWindowToken(), 0);
        if(getArguments()!=null){
            Gson gson = new Gson();
            patientList = gson.fromJson(getArguments().getString("patient_list","[]"), new TypeToken<List<Patient>>() {
            }.getType());
            otp = getArguments().getString("otp");
            contactNumber = getArguments().getString("contactNumber");
            // A missing or wrongly typed appointment-data entry is caught and ignored here, which
            // leaves appointmentTime null so callBookAppointment keeps the map's own time.
            try {
                HashMap<String, String> hashMap = (HashMap<String, String>) getArguments().getSerializable(BookSlotsFragment.APPOINTMENT_DATA);
                appointmentTime = hashMap.get("appointmentTime");
            }catch (Exception ex){

            }
        }
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mIsChooseDoctorForMeEnable = getArguments().getBoolean("choose_doctor_for_me");

        // Make login button and medanta active button invisible
        if (MainActivity.mLoginBtn != null && MainActivity.mLoginBtn.get() != null) {
            MainActivity.mLoginBtn.get().setVisibility(View.GONE);
            MainActivity.mActivateMedanta.get().setVisibility(View.GONE);
        }
        // Run before the views are bound so that the date icon's click handler always has a
        // configured dialog to show.
        initCalender();

        selectPatient=(Button) mView.findViewById(R.id.selectPatient);
        newPatient=(Button) mView.findViewById(R.id.newPatient);
        patientInfo=(ScrollView)mView.findViewById(R.id.patientInfo);
        patientListView = (ListView) mView.findViewById(R.id.patientList);
        proceed = (RelativeLayout) mView.findViewById(R.id.proceed);
        adapter = new PatientListAdapter(getActivity(), new ArrayList<Patient>(patientList), index -> {
           selectedPatientIndex= index;
        });


        patientListView.setAdapter(adapter);
        // One button serves both modes: in list mode it needs a selected row and then either logs
        // in or registers the stored record; in form mode it validates the form and registers a
        // new patient.
        proceed.setOnClickListener(v -> {
            // Put into the shared arguments before any branch, so every later screen that receives
            // this bundle sees it.
            getArguments().putString("user_type","bookedbyuser");
            if(patientFrom==0) {
                if (selectedPatientIndex != -1) {
                    // A row with an ID can log in straight away; a row without one has to be
                    // registered first, and registerPatient then logs in with the ID it gets back.
                    if (patientList.get(selectedPatientIndex).getId() != null) {
                        mSelectedPatientId = patientList.get(selectedPatientIndex).getId().toString();
                        mSelectedMember = patientList.get(selectedPatientIndex).getPatientName();
                        otpLogin(patientList.get(selectedPatientIndex).getId().toString());
                    } else {
                        makeDataForOldRegistration(patientList.get(selectedPatientIndex));
                    }
                } else {
                    Toast.makeText(mActivity, getActivity().getResources().getString(R.string.please_select_a_patient), Toast.LENGTH_LONG).show();

                }
            } else{
                makeDataForNewRegistration();
            }
        });

        // Switches to list mode; disabling the pressed button and enabling the other makes the
        // pair behave like tabs, so only the inactive mode can be chosen.
        selectPatient.setOnClickListener(v -> {
            patientFrom=0;
            selectPatient.setBackgroundColor(getResources().getColor(R.color.grey_color_for_text));

            newPatient.setBackgroundColor(getResources().getColor(R.color.grey));
            patientListView.setVisibility(View.VISIBLE);
            patientInfo.setVisibility(View.GONE);
            newPatient.setEnabled(true);
            selectPatient.setEnabled(false);


        });

        // Switches to form mode, the mirror of the list-mode handler above; from now on proceed
        // goes to makeDataForNewRegistration.
        newPatient.setOnClickListener(v -> {
            patientFrom=1;
            selectPatient.setBackgroundColor(getResources().getColor(R.color.grey));
            newPatient.setBackgroundColor(getResources().getColor(R.color.grey_color_for_text));

            patientListView.setVisibility(View.GONE);
            patientInfo.setVisibility(View.VISIBLE);
            newPatient.setEnabled(false);
            selectPatient.setEnabled(true);

        });

        // The ID entry section is hidden, and the phone box is pre-filled with the contact number
        // that registration will send in any case.
        mView.findViewById(R.id.patient_has_medanta_id_layout).setVisibility(View.GONE);
        ((TextView) mView.findViewById(R.id.tell_us_about_more_textview)).setText(getString(R.string.tell_about_patient));
        ((TextView) mView.findViewById(R.id.patient_phone_edit_box)).setText(contactNumber);
        mInfoLayout = (LinearLayout) mView.findViewById(R.id.info_layout);
        mInfoImageView = (ImageView) mView.findViewById(R.id.medanta_id_info_image);
        mPatientFirstNameEditText = (EditText) mView.findViewById(R.id.patient_first_name_edit_box);
        mPatientLastNameEditText = (EditText) mView.findViewById(R.id.patient_last_name_edit_box);
        mPatientPhoneEditText = (EditText) mView.findViewById(R.id.patient_phone_edit_box);
        mPatientEmailEditText = (EditText) mView.findViewById(R.id.patient_email_edit_box);
        mDaysEditText = (EditText) mView.findViewById(R.id.day_edit_box);
        mMonthEditText = (EditText) mView.findViewById(R.id.month_edit_box);
        mYearEditText = (EditText) mView.findViewById(R.id.year_edit_box);
        mMedantaIdEdittext = (EditText) mView.findViewById(R.id.medanta_id_edittext);
        mCityEditText = (AutoCompleteTextView) mView.findViewById(R.id.city_edit_box);
        // The dropdown asks for suggestions only once three characters have been typed, so city
        // lookups run only for queries of at least that length.
        mCityEditText.setThreshold(3);
        mPatientLayoutForOthers = (LinearLayout) mView.findViewById(R.id.patient_layout);
        Spinner mNationalitySpinner = (Spinner) mView.findViewById(R.id.nationlity_spinner);
        // mNationality is set only through the selection listener below, from the same list that
        // backs this spinner, so positions map one to one.
        final ArrayList<String> madyaPradeshList = Utils.getNationalityList();

        ArrayAdapter madyaAdapter = new ArrayAdapter(mActivity, R.layout.simple_spinner_item_country, madyaPradeshList);
        mNationalitySpinner.setAdapter(madyaAdapter);
        mNationalitySpinner.setSelection(0);

        mMedantaIdLinearLayout = (LinearLayout) mView.findViewById(R.id.medanta_id_info);
        mMaleLayout = (RelativeLayout) mView.findViewById(R.id.male_section);
        mFemaleLayout = (RelativeLayout) mView.findViewById(R.id.female_section);
        mMaleLabel = (TextView) mView.findViewById(R.id.male_label);
        mFemaleLabel = (TextView) mView.findViewById(R.id.female_label);
        mMaleIcon = (ImageView) mView.findViewById(R.id.male_icon);
        mFemaleIcon = (ImageView) mView.findViewById(R.id.female_icon);
        mSelectDate = (ImageView)mView.findViewById(R.id.select_date);

        mMaleLayout.setOnClickListener(this);
        mFemaleLayout.setOnClickListener(this);
        mSelectDate.setOnClickListener(this);
        addPatientPhoneValidation();
        mNationalitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mNationality = madyaPradeshList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Each tap on the info icon flips the info panel between shown and hidden, using
        // isMedantaInfoVisible to remember the current state.
        mInfoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expand the medanta info layout visibility
                if (!isMedantaInfoVisible) {
                    mInfoLayout.setVisibility(View.VISIBLE);
                    isMedantaInfoVisible = true;
                } else {
                    // collapse the medanta info layout visibility
                    mInfoLayout.setVisibility(View.GONE);
                    isMedantaInfoVisible = false;
                }
            }
        });

        // Set action on selecting item the autocompletetextview
        mCityEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a tap landing before any API result has arrived, when there is no
                // Cities object to look up.
                if (mListCities.size() > 0) {
                    // set cities object based on corresponding index
                    mCities = mListCities.get(position);

                    // Built in the same "City, State" form as setDataForCities, so the equality
                    // check at submission passes and splitting on the comma later gives city and
                    // state back.
                    mCitySelected = mCities.getCity() + ", " + mCities.getState();
                    // set the selected value
                    mCityEditText.setText(mCitySelected);
                }
            }
        });

        // Check for changes in city text box and notify respectively
        mCityEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Any edit made after picking a suggestion drops the selection; for example,
                // picking a suggestion and then deleting one character forces the user to pick
                // again.
                if (mCitySelected != null && !mCityEditText.getText().toString().equals(mCitySelected)) {
                    mCitySelected = null;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Starts with the empty city list; the adapter is rebuilt each time a city lookup returns.
        setAdapterForCities(mCityList);
        // For instant-physician bookings the doctor is assigned by the server, so the doctor
        // section is hidden.
        if(getArguments().getBoolean(DashBoardFragmentNew.INSTANT_PHYSICIAN)) {
            mView.findViewById(R.id.doctorInfo).setVisibility(View.GONE);
        }
        initDoctorView(mView);
        setCountryPicker();

    }

    /**
     * Registers a listed patient who has no account ID, using only the stored record; a record
     * without an email returns without any request or message.
     */
    private void makeDataForOldRegistration(Patient patient){
        if(patient.getEmailId()==null)
            return;
        String birthDate = patient.getDateOfBirth()!=null?patient.getDateOfBirth().replaceAll("/","").toUpperCase():"";
        // Example: name "PAT", birth date "01/02/1990" and gender "Male" with contact 9000000000
        // give "PAT01021990Male9000000000"; a patient ID, when present, is added to the end below.
        String userName = patient.getPatientName().toUpperCase()+birthDate+patient.getGender()+contactNumber;

        JsonObject jsonObject = new JsonObject();
        // Surname, ISD code, nationality and country are fixed values here, because the stored
        // record gives only one name field and no location.
        jsonObject.addProperty("contactNumber", contactNumber);
        jsonObject.addProperty("otp", otp);
        jsonObject.addProperty("birthDate", patient.getDateOfBirth());
        jsonObject.addProperty("email", patient.getEmailId());
        jsonObject.addProperty("firstName", patient.getPatientName());
        jsonObject.addProperty("lastName", "");
        jsonObject.addProperty("gender", patient.getGender());
        jsonObject.addProperty("isValidMedantaId", true);
        jsonObject.addProperty("isdCode", "+91");
        // The existence flag and the ID key are both driven by getPatientId, so the server
        // receives an ID only when it also receives a true flag.
        jsonObject.addProperty("medantaExist", patient.getPatientId()!=null);
        if(patient.getPatientId()!=null) {
            jsonObject.addProperty("medantaId", patient.getPatientId().toString());
            userName=userName+patient.getPatientId();
        }
        jsonObject.addProperty("nationality", "Indian");
        jsonObject.addProperty("country", "India");
        jsonObject.addProperty("userName", userName);
        registerPatient(jsonObject);
    }
    /**
     * Validates the form in a fixed order, stopping at the first failure with its own snackbar
     * message: date format, empty fields, email, future date, date before 1900, phone, then city.
     * It then builds the registration JSON and calls registerPatient.
     */
    private void makeDataForNewRegistration() {
        String firstName = mPatientFirstNameEditText.getText().toString();
        String lastName = mPatientLastNameEditText.getText().toString();
        String patientPhone = contactNumber;
        String emailId = mPatientEmailEditText.getText().toString();
        String days = mDaysEditText.getText().toString();
        String month = mMonthEditText.getText().toString();
        String year = mYearEditText.getText().toString();
        // The date parts are joined exactly as typed, for example "5", "3", "1990" into
        // "5/3/1990"; BIRTH_DATE is later normalised, but enteredDate keeps this form.
        String enteredDate = days + "/" + month + "/" + year;
        BIRTH_DATE = enteredDate;
        // Runs before the empty-field check, so a blank day, month or year makes the joined date
        // malformed, and the date message is what the user sees first.
        if (!ValidationUtil.validateDate(enteredDate)) {
            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.invalid_date), mActivity.getString(R.string.ok));
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        Date strDate = null;
        Date lastDate = null;
        // Normalises BIRTH_DATE, so "5/3/1990" becomes "05/03/1990". If parsing fails, strDate
        // stays null and both date-range checks below are skipped.
        try {
            strDate= sdf.parse(BIRTH_DATE);
            BIRTH_DATE = sdf.format(strDate);
            lastDate = sdf.parse("01/01/1900");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (!ValidationUtil.checkForNonEmpty(firstName) || !ValidationUtil.checkForNonEmpty(lastName) ||
                !ValidationUtil.checkForNonEmpty(patientPhone) || !ValidationUtil.checkForNonEmpty(emailId) ||
                !ValidationUtil.checkForNonEmpty(days) || !ValidationUtil.checkForNonEmpty(month) ||
                !ValidationUtil.checkForNonEmpty(year)) {
            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_fill_all_fields), mActivity.getString(R.string.ok));
            return;
        }
        if (!ValidationUtil.isValidEmail(emailId)) {
            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.invalid_email), mActivity.getString(R.string.ok));
            return;
        }

        // Compared against the current moment, so any birth date after today is refused.
        if(strDate!=null && strDate.compareTo(new Date())>0){
            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.future_date_not_allowed), mActivity.getString(R.string.ok));
            return;
        }

        if(strDate!=null && strDate.compareTo(lastDate)<0){
            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.date_before_ninteen_not_allowed), mActivity.getString(R.string.ok));
            return;
        }

        // isValidPhoneNumber returns null when the number passes; otherwise the message shown
        // comes from a second call that passes mLastEnterPhoneForNonExisting in place of
        // mLastEnteredPhone.
        if (ValidationUtil.isValidPhoneNumber(patientPhone, mLastEnteredPhone,
                getActivity().getString(R.string.phone_label)) != null) {
            SnackBarHandler.getSnackBar().raiseSnackBar(ValidationUtil.isValidPhoneNumber(patientPhone, mLastEnterPhoneForNonExisting,
                    getActivity().getString(R.string.phone_label)), mActivity.getString(R.string.ok));
            return;
        }

        final String cityname = mCityEditText.getText().toString();
        // The field text must match the last tapped suggestion exactly, which also guarantees the
        // comma that the split below relies on.
        if (cityname.equals("") || !cityname.equals(mCitySelected)) {
            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_add_city), mActivity.getString(R.string.ok));
            return;
        }
        // Used as userName, not as a birth date: upper-cased first and last names, the date digits
        // as typed, the upper-cased gender and the contact number; for example "ANN", "LEE",
        // "5/3/1990" and male give "ANNLEE531990MALE" followed by the number.
        String birthDate = mPatientFirstNameEditText.getText().toString().toUpperCase()+mPatientLastNameEditText.getText().toString().toUpperCase()+enteredDate.replaceAll("/","").toUpperCase()+mSelectedGender.toUpperCase()+contactNumber;

        // A matched suggestion such as "Pune, Maharashtra" splits into "Pune" and " Maharashtra";
        // the trims below remove the space.
        String cityAndState[] = mCityEditText.getText().toString().split(",");

        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("firstName", mPatientFirstNameEditText.getText().toString());
        jsonObject.addProperty("lastName", mPatientLastNameEditText.getText().toString());
        jsonObject.addProperty("email", mPatientEmailEditText.getText().toString());
        // Turns the stored lower-case value into the capitalised form, for example "female" into
        // "Female".
        jsonObject.addProperty("gender",  mSelectedGender.substring(0, 1).toUpperCase() + mSelectedGender.substring(1).toLowerCase());
        jsonObject.addProperty("city", cityAndState[0].trim());
        jsonObject.addProperty("state", cityAndState[1].trim());
        jsonObject.addProperty("country", "India");
        jsonObject.addProperty("contactNumber", contactNumber);
        // The ISD code is taken from mLastEnteredPhone, the same value the phone validation above
        // was checked against.
        jsonObject.addProperty("isdCode", mLastEnteredPhone);
        jsonObject.addProperty("nationality", mNationality);
        // Sends the normalised dd/MM/yyyy date, not the form typed into the three fields.
        jsonObject.addProperty("birthDate", BIRTH_DATE);
        jsonObject.addProperty("userName",birthDate);
        registerPatient(jsonObject);
    }

    @Override
    protected View getFragmentView() {
        return super.getFragmentView();
    }

    /**
     * Creates a country spinner in code and adds it to the contact row; every call adds another
     * spinner, and initializeViews calls this once.
     */
    private void setCountryPicker() {
        Spinner spinner = new Spinner(getActivity());
        spinner.setAdapter(new CountryAdapter(getActivity()));
        spinner.setSelection(94);

        spinner.setOnItemSelectedListener(mOnItemSelectedListener);

        LinearLayout mLayoutPhone = (LinearLayout) getView().findViewById(R.id.contactView);
        mLayoutPhone.addView(spinner);


    }

    /**
     * Opens the picker on today, allows no later date, and sets the earliest date to the year 1900
     * on today's day and month, in line with the range checks in makeDataForNewRegistration.
     */
    private void initCalender() {
        Calendar calendar = Calendar.getInstance();
        mDatePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        mDatePickerDialog.setMaxDate(calendar);
        Calendar minDate = Calendar.getInstance();
        minDate.set(Calendar.YEAR, 1900);
        mDatePickerDialog.setMinDate(minDate);
    }

    private EditText mMedantaIdEdittext;
    private ImageView mInfoImageView;
    private Dialog mProgressDialog;

    // Autocompletetextview are used for cities list input
    private AutoCompleteTextView mCityEditText;
    private ImageView mSelectDate;
    // For searching from supplied list
    private DataAdapterForAutoCompleteTextView mDataAdapterForAutoCompleteTextView;


    /**
     * Creates a new adapter over the given list each time and registers this fragment as its
     * GetData source, so later filtering calls back into getData.
     */
    private void setAdapterForCities(ArrayList<String> cityList) {
        mDataAdapterForAutoCompleteTextView = new DataAdapterForAutoCompleteTextView(mActivity, R.layout.simple_spinner_item_country, cityList, this);
        mCityEditText.setAdapter(mDataAdapterForAutoCompleteTextView);
        mDataAdapterForAutoCompleteTextView.notifyDataSetChanged();
    }

    @Override
    public ArrayList<String> getData(String text) {
        // Fetch the matching cities from the API
        mCityList = getAllCitiesList(text);
        return mCityList;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.male_section:
                // This value is what later goes into the registration JSON and into the generated
                // userName.
                mSelectedGender = "male";
                mMaleLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.theme_color));
                mFemaleLayout.setBackgroundColor(Color.WHITE);
                mFemaleIcon.setBackgroundResource(R.drawable.unselected_female_icon);
                mMaleIcon.setBackgroundResource(R.drawable.unselected_male_icon);
                mMaleLabel.setTextColor(Color.WHITE);
                mFemaleLabel.setTextColor(Color.BLACK);
                break;
            case R.id.female_section:
                mSelectedGender = "female";
                mFemaleLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.theme_color));
                mMaleLayout.setBackgroundColor(Color.WHITE);
                mMaleIcon.setBackgroundResource(R.drawable.selected_male_icon);
                mFemaleIcon.setBackgroundResource(R.drawable.selected_female_icon);
                mFemaleLabel.setTextColor(Color.WHITE);
                mMaleLabel.setTextColor(Color.BLACK);
                break;
            case R.id.select_date:
                // The dialog reports the picked date back through onDateSet, which fills the three
                // date fields.
                mDatePickerDialog.show(getFragmentManager(), "DatePickerDialog");
                break;
        }
    }

    /**
     * Starts an asynchronous city lookup for the text and returns mCityList unchanged; the new
     * results reach the dropdown only through the callback.
     */
    private ArrayList<String> getAllCitiesList(String text) {
        APIHandler<List<Cities>> apiHandler = new APIHandler();
        apiHandler.callGetCitiesAPI(mActivity, text, new APIListener<List<Cities>>() {
            @Override
            public void onSuccess(List<Cities> response, int responseCode) {
                // Only a 200 response replaces the lists, and it replaces both together so that
                // positions still line up; other codes and failures leave the old suggestions in
                // place.
                if (responseCode == 200) {
                    mListCities = response;
                    mCityList = setDataForCities(response);
                    setAdapterForCities(mCityList);
                }
            }

            @Override
            public void onFailed(Throwable Message) {
            }
        });
        return mCityList;
    }

    /**
     * Maps each city to "City, State" in response order; the dropdown's item-click handler depends
     * on this order when it indexes mListCities.
     */
    private ArrayList<String> setDataForCities(List<Cities> mCitiesObjectList) {
        ArrayList<String> cityList = new ArrayList<>();
        for (int index = 0; index < mCitiesObjectList.size(); index++) {
            Cities cities = mCitiesObjectList.get(index);
            cityList.add(cities.getCity() + ", " + cities.getState());
        }
        return cityList;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        BIRTH_DATE = String.valueOf(dayOfMonth) + "/" + String.valueOf(monthOfYear + 1) + "/" + String.valueOf(year);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        try {
            Date strDate = sdf.parse(BIRTH_DATE);
            BIRTH_DATE = sdf.format(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mDaysEditText.setText(String.valueOf(dayOfMonth));
        mMonthEditText.setText(String.valueOf(monthOfYear+1));
        mYearEditText.setText(String.valueOf(year));
    }

    /**
     * Logs in with the contact number, the OTP and the chosen patient's ID. A 200 response saves
     * the user name and token, marks first login and terms as accepted, and continues the chain;
     * any other code shows a generic error.
     */
    public void otpLogin(String id) {
        APIHandler<Login> apiHandler = new APIHandler();
        apiHandler.otpLogin(mActivity, contactNumber, otp,
                id, new APIListener<Login>() {
                    @Override
                    public void onSuccess(Login response, int statusType) {
                        // Raise error message for the login result
                        SnackBarHandler snackbarHandler;
                        snackbarHandler = SnackBarHandler.getSnackBar();

                        if (statusType == 200) {
                            FireBaseAnalyticsHandler.logCustomEvent("login_success", "login_success");
                            Prefs.setUserNameId(mActivity, response.getUserName());
                            Prefs.setToken(mActivity, response.getToken());
                            Prefs.setIsUserFirstLogin(mActivity,true);
                            Prefs.setIsTermsAccepted(mActivity,true);
                            updateAndNavigateToDashboard(response);

                        } else {
                            snackbarHandler.raiseSnackBar(mActivity.getString(R.string.something_went_wrong), mActivity.getString(R.string.ok));
                        }
                    }


                    @Override
                    public void onFailed(Throwable Message) {
                        // Only network errors produce a message; every other failure ends the flow
                        // without any feedback.
                        if (Message instanceof IOException) {
                            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                        }
                    }
                });
    }

    /**
     * Watches the phone field so that, while the ISD code is +91, the field is cleared when its
     * whole text is a single 0.
     */
    void addPatientPhoneValidation() {
        try {
            mPatientPhoneEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Avoid editing first character as 0 for india phones
                    if (mPatientPhoneEditText.getText() != null) {
                        if (mLastEnteredPhone.equals("+91")) {
                            // String.matches must match the entire text, so this is true only when
                            // the field holds exactly "0", for example when 0 is typed into an
                            // empty box.
                            if (mPatientPhoneEditText.getText().toString().matches("^0")) {
                                mPatientPhoneEditText.setText("");
                            }
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } catch (Exception exception) {
        }
    }

    /**
     * Does not navigate by itself: it saves the user name, full name and first role, and only for
     * ROLE_PATIENT saves the token again and goes on to the profile fetch; any other role ends the
     * chain here.
     */
    public void updateAndNavigateToDashboard(Login model) {
        String token = model.getToken();
        String role = model.getRoles().get(0);
        String id = model.getUserName();
        Prefs.setUserName(mActivity, id);
        Prefs.setUserNameInfo(mActivity, model.getFirstName() + " " + model.getLastName());
        Prefs.setRole(mActivity, role);

        if (role.equals("ROLE_PATIENT")) {
            Prefs.setToken(mActivity.getApplicationContext(), token);
            callGetProfileAPI(token);
        }

    }

    /**
     * Saves the profile, birth date, gender and numeric user ID, stores the current push token and
     * then registers the device; the chain moves on only after a 200 response.
     */
    public void callGetProfileAPI(final String authToken) {
        APIHandler<Profile> apiHandler = new APIHandler();
        apiHandler.callGetProfileAPI(mActivity, authToken, new APIListener<Profile>() {
            @Override
            public void onSuccess(Profile response, int responseCode) {
                if (responseCode == 200) {
                    // Set before anything else because the attribute update and the booking steps
                    // that follow read the profile's ID and user name.
                    mProfile=response;
                    if (response.getBirthDate() != null)
                        Prefs.setPatientDOB(mActivity, response.getBirthDate());
                    else
                        Prefs.setPatientDOB(mActivity, null);

                    if (response.getGender() != null)
                        Prefs.setPatientGender(mActivity, response.getGender());
                    else
                        Prefs.setPatientGender(mActivity, null);

                    // The profile ID arrives as a string and is stored as an int, so it must be a
                    // decimal number.
                    Prefs.setUserId(mActivity, Integer.parseInt(response.getId()));

                    // Call to get the FCM token Id
                    String refreshedToken = FirebaseInstanceId.getInstance().getToken();

                    // Save the firebase token id
                    Prefs.setFirebaseToken(mActivity, refreshedToken);

                    // Register the device token
                    DeviceToken deviceToken = new DeviceToken(refreshedToken, authToken, "ANDROID");
                    // Registration, and with it the rest of the booking chain, is skipped when the
                    // activity is already closing.
                    if (!mActivity.isFinishing())
                        callDeviceRegister(deviceToken);

                }
            }

            @Override
            public void onFailed(Throwable Message) {
                if (Message instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }

    /**
     * Only a 200 response continues to the attribute update and booking; other codes stop the flow
     * with no message.
     */
    private void callDeviceRegister(DeviceToken deviceToken) {
        APIHandler<ResponseBody> apiHandler = new APIHandler();
        apiHandler.callDeviceRegisterAndUnregister(mActivity, "register", deviceToken, new APIListener<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody response, int code) {
                if (code == 200) {
                    // Update acoustic data
                    updateAcousticData();
                }
            }

            @Override
            public void onFailed(Throwable Message) {
                if (Message instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }


    /**
     * Sends the built registration body; on a 200 response it records the new patient's name and
     * ID and logs in with that ID, so both registration paths join the existing-patient path at
     * otpLogin.
     */
    private void registerPatient(JsonObject jsonObject) {
        APIHandler<NewPatient> apiHandler = new APIHandler();
        apiHandler.registerPatient(mActivity, jsonObject, new APIListener<NewPatient>() {
            @Override
            public void onSuccess(NewPatient response, int responseCode) {
                if (responseCode == 200) {
                    mSelectedMember = response.getFirstName() + " " + response.getLastName();
                    mSelectedPatientId = response.getId().toString();
                    otpLogin(response.getId().toString());
                }
            }

            @Override
            public void onFailed(Throwable Message) {
                if (Message instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }

    /**
     * Sends the profile's ID and user name as push attributes, then books: instant booking when
     * the instant-physician flag is set, otherwise a regular slot.
     */
    private void updateAcousticData() {

        List<Attribute> attributes = new LinkedList<>();
        attributes.add(new StringAttribute("medantaId", mProfile.getMedantaId()));
        attributes.add(new StringAttribute("userName", mProfile.getUserName()));

        // A JSON error from the attribute update is only logged, so booking still goes ahead.
        try {
            MceSdk.getQueuedAttributesClient().updateUserAttributes(getActivity(), attributes);
        } catch (JSONException e) {
            Log.d("Attribute Error", e.toString());
        }
        // Any exception while reading the flag is swallowed and the flow falls through to the
        // regular booking.
        try {
            if(getArguments().getBoolean(DashBoardFragmentNew.INSTANT_PHYSICIAN)) {
                callInstantBookAPI();
                return;
            }

        }catch (Exception ex){
        }
        // Book the appointment
        callBookAppointment();

    }

    /**
     * Used for preferred-slot requests, which skip slot blocking: it passes the whole arguments
     * bundle with the patient name, appointment map and profile ID added, and stacks the detail
     * fragment on top of this one.
     */
    private void navigateToAppointmentDetail(HashMap<String, String> mapData) {
        Fragment allPatientListFragment = new AppointmentWithPrepaymentDetailFragment();
        Bundle bundle = getArguments();
        bundle.putString("is_appointment_for_myself", String.valueOf(true));
        if (patientFrom == 1) {
            // In form mode the name comes from the form fields; in list mode it comes from the
            // selected row, which relies on selectedPatientIndex still being valid.
            bundle.putString("selected_patient",  mPatientFirstNameEditText.getText().toString()+ " "
                    + mPatientLastNameEditText.getText().toString());
        } else
            bundle.putString("selected_patient", patientList.get(selectedPatientIndex).getPatientName());
        bundle.putSerializable(BookSlotsFragment.APPOINTMENT_DATA, mapData);
        bundle.putString("patient_id", String.valueOf(mProfile.getId()));
        bundle.putBoolean("is_appointment_for_family_members", false);
        allPatientListFragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // add rather than replace keeps this fragment under the new one, and the back-stack entry
        // lets the back button return here.
        transaction.add(((ViewGroup) (getView().getParent())).getId(), allPatientListFragment);
        transaction.addToBackStack(null);
        // Lets the commit go through even after the activity has saved its state, which can happen
        // because this runs from a network callback.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Builds a new non-cancelable spinner dialog each time, with a transparent window and no
     * dimming; dismissDialog closes only the most recently created one.
     */
    public void showProgressDialog(Context context) {
        mProgressDialog = new Dialog(context);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater mLayoutInflator = LayoutInflater.from(context);
        View view = mLayoutInflator.inflate(R.layout.progress_dialog, null);
        ImageView image = (ImageView) view.findViewById(R.id.gif_spinner);
        DrawableImageViewTarget imageViewTarget = new DrawableImageViewTarget(image);

        Glide.with(context)
                .load(R.raw.spinner)
                .into(imageViewTarget);
        mProgressDialog.setContentView(view);
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mProgressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public void dismissDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Completes the appointment map from the arguments with the patient's profile ID and the
     * stored time, records the email, and then either opens the detail screen directly for
     * preferred slots or blocks the slot first.
     */
    private void callBookAppointment() {
        HashMap<String, String> mapData = (HashMap<String, String>) getArguments().getSerializable(BookSlotsFragment.APPOINTMENT_DATA);
        // Overrides the map's time only when initializeViews found one in the appointment data.
        if (appointmentTime != null) {
            mapData.put("appointmentTime", appointmentTime);
        }
        System.out.println("Map Data = " + mapData + " / " + mProfile.getId());
        mapData.put("patientId", String.valueOf(mProfile.getId()));
        if (patientFrom == 1) {
            // The email for the confirmation screen comes from the form in form mode, or from the
            // selected row in list mode.
            getArguments().putString("user_email",  mPatientEmailEditText.getText().toString());
        } else
            getArguments().putString("user_email", patientList.get(selectedPatientIndex).getEmailId());
        if (getArguments().getBoolean(PrefrredSlotAndRemarksFragment.PREFERRED_SLOT_AND_REMARK)) {
            navigateToAppointmentDetail(mapData);
        } else {
            // The dialog stays up until either callback dismisses it, so the user cannot trigger
            // another block while one is pending.
            showProgressDialog(getActivity());
            APIHandler<BlockSlotModel> apiHandler = new APIHandler();
            apiHandler.callBlockSlotsAPI(mActivity, mapData, new APIListener<BlockSlotModel>() {
                @Override
                public void onSuccess(BlockSlotModel response, int responseCode) {
                    dismissDialog();
                    if (responseCode == 200) {
                        FireBaseAnalyticsHandler.logCustomEvent("slot_blocked", "slot_blocked");
                        // The blocked reference is stored in the arguments as well as passed
                        // directly, so screens that read the bundle can also see it.
                        getArguments().putString("block_ref_id",response.getData().getBlockedRefId());
                        System.out.println("API_LOGS "+response.getData().getBlockedRefId());
                        String mode = getArguments().getString("selected_consult_mode");
                        // Replaced only after the block succeeds, so the block request went out
                        // with the earlier time, while the confirmation map carries the consult
                        // mode and the value under "appointmentTimeInUTC".
                        mapData.put("visitMode", mode);
                        mapData.put("appointmentTime",getArguments().getString("appointmentTimeInUTC"));
                        navigateToAppointmentConfirmation(response.getData().getBlockedRefId(),mapData);
                    } else {
                        // A 400 response carries a server message, which is shown and logged; any
                        // other non-200 code gets a fixed error text.
                        if (responseCode == 400) {
                            FireBaseAnalyticsHandler.logCustomEvent("error_in_slot_booking", response.getMsg());
                            SnackBarHandler.getSnackBar().raiseSnackBar(response.getMsg(), mActivity.getString(R.string.ok));
                        } else {
                            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.error_in_creating_slots), mActivity.getString(R.string.ok));
                        }
                    }
                }

                @Override
                public void onFailed(Throwable Message) {
                    // A failed request only removes the spinner, without any message, so the user
                    // stays on this screen.
                    dismissDialog();
                }
            });
        }

    }


    /**
     * Serialises the map into "queryMap", adds the block ID, patient name and profile ID to the
     * shared bundle, and stacks the detail fragment on top.
     */
    private void navigateToAppointmentConfirmation(String blockId, HashMap<String, String> mapData) {
        Gson gson = new Gson();
        String queryMap=gson.toJson(mapData);
        Fragment appointmentWithPrepaymentDetailFragment = new AppointmentWithPrepaymentDetailFragment();
        Bundle bundle = getArguments();
        bundle.putString("block_ref_id", blockId);
        bundle.putString("queryMap",queryMap);
        bundle.putBoolean("is_appointment_for_family_members", false);
        bundle.putString("is_appointment_for_myself", String.valueOf(true));
        if (patientFrom == 1) {
            bundle.putString("selected_patient",  mPatientFirstNameEditText.getText().toString()+ " "
                    + mPatientLastNameEditText.getText().toString());
        } else
            bundle.putString("selected_patient", patientList.get(selectedPatientIndex).getPatientName());
        bundle.putString("patient_id", String.valueOf(mProfile.getId()));
        // Written after the earlier "true" for the same key, so the detail screen receives
        // "true".
        bundle.putString("is_appointment_for_myself", String.valueOf(true));
        appointmentWithPrepaymentDetailFragment.setArguments(bundle);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(((ViewGroup) (getView().getParent())).getId(), appointmentWithPrepaymentDetailFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }


    /**
     * Asks the server to book the first available physician for mSelectedPatientId; on a 200
     * response it turns the returned slot into the same map shape that regular bookings use.
     */
    private void callInstantBookAPI() {
        HashMap<String,String> mapData= new HashMap<>();
        mapData.put("patientId",String.valueOf(mSelectedPatientId));

        APIHandler<InstantBookingResponse> apiHandler = new APIHandler();
        apiHandler.callInstantBooking(mActivity,mapData, new APIListener<InstantBookingResponse>() {
            @Override
            public void onSuccess(InstantBookingResponse response, int responseCode) {
                if(responseCode==200){
                    HashMap<String ,String> mMapData= new HashMap<>();

                    mMapData.put("followUpVisit","false");
                    mMapData.put("visitDate",response.getDate());

                    String timeSlot = response.getTimeSlot();
                    // The slot is a range such as "10:30-10:45", and the part before the dash,
                    // "10:30", is kept as the start time.
                    String[] time = timeSlot.split("-");
                    String startTime = time[0];
                    String dateTimeAMPM= response.getDate()+" "+startTime;
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(Utils.setTimeZoneForCalender(dateTimeAMPM));
                    // Formats with a 12-hour clock and no AM/PM marker in the device's time zone,
                    // so a start that falls at 14:30 local time gives "02:30"; getAMPM supplies
                    // the marker separately.
                    SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm");
                    String startTimeInAMPM= sdf2.format(calendar.getTime());

                    mMapData.put("appointmentTime",startTime);
                    mMapData.put("appointmentDate",response.getDate());
                    mMapData.put("visitMode",response.getConsultations().getConsultationType().getName());
                    mMapData.put("patientId",String.valueOf(mSelectedPatientId));
                    mMapData.put("facilityId",response.getFacilityId());
                    mMapData.put("doctorId",String.valueOf(response.getDoctor().getId()));
                    mMapData.put("clinicCode",response.getClinicCode());
                    mMapData.put("isOtherUser","false");

                    // The raw start time is passed as the booking time, and the 12-hour form is
                    // passed in the last parameter.
                    navigateToAppointmentConfirmation(response.getBlockedRefId(), mMapData,response,null, startTime, startTimeInAMPM);


                }else{
                    // Non-200 responses show the server's own message.
                    SnackBarHandler.getSnackBar().raiseSnackBar(response.getMessage(),"OK");
                }
            }

            @Override
            public void onFailed(Throwable Message) {
                if (Message instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.something_went_wrong), mActivity.getString(R.string.ok));
                }
            }
        });
    }
    /**
     * Instant-booking variant: besides the fields the regular confirmation passes, it puts doctor,
     * consult type, prepayment and refund flags, a prebuilt schedule model and the AM/PM marker
     * into the shared bundle, then stacks the detail fragment.
     */
    private void navigateToAppointmentConfirmation(String blockId, HashMap<String, String> mapData, InstantBookingResponse response, String userType, String time, String dateTimeIST) {
        Gson gson = new Gson();
        String queryMap=gson.toJson(mapData);
        Fragment appointmentWithPrepaymentDetailFragment = new AppointmentWithPrepaymentDetailFragment();

        Bundle bundle = getArguments();
        bundle.putBoolean("is_instant_booking",true);
        bundle.putString("instant_booking_time",time);
        bundle.putString("instant_booking_time_ist",dateTimeIST);
        bundle.putString("block_ref_id", blockId);
        bundle.putString("queryMap",queryMap);
        bundle.putString("isPrePayment",response.getPrepaymentMandatory());
        bundle.putString("refundApplicable",response.getRefundApplicable());
        bundle.putString("remarks",null);
        bundle.putSerializable("doctor_dto",response.getDoctor());
        bundle.putString("preferred_date",null);
        bundle.putString("preferred_slot_time",null);
        bundle.putString("selected_consult_mode",response.getConsultations().getConsultationType().getName());
        // If the response date does not parse, the schedule model is left out and the navigation
        // still goes ahead.
        try {
            bundle.putSerializable("schedule_model_for_appointment", createModelForAppointmentScheduleIfNeeded(response));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        bundle.putBoolean("is_appointment_for_family_members", false);
        if(userType!=null)
            bundle.putString("user_type",userType);
        bundle.putString("selected_patient",  mSelectedMember);
        bundle.putString("is_appointment_for_myself", String.valueOf(true));
        System.out.println("is myself true");
        bundle.putString("patient_id", String.valueOf(mSelectedPatientId));
        appointmentWithPrepaymentDetailFragment.setArguments(bundle);
        bundle.putString("doctor_id", String.valueOf(response.getDoctor().getId()));
        // Stored one below the server's consult-type ID, for example 2 becomes 1;
        // createModelForAppointmentScheduleIfNeeded adds the 1 back before building ConsultType.
        bundle.putInt("selected_consult_type", response.getConsultations().getConsultationType().getId() - 1);
        bundle.putString("selected_doctor", response.getDoctor().getFirstName() +" "+response.getDoctor().getLastName() );
        bundle.putString("AM_PM", getAMPM(response));

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(((ViewGroup) (getView().getParent())).getId(), appointmentWithPrepaymentDetailFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Repeats the start-time parsing from callInstantBookAPI and returns only the marker, for
     * example "PM" for a start that falls at 14:30 local time.
     */
    private String getAMPM(InstantBookingResponse response) {
        String timeSlot = response.getTimeSlot();
        String[] time = timeSlot.split("-");
        String startTime = time[0];
        String dateTimeAMPM= response.getDate()+" "+startTime;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(Utils.setTimeZoneForCalender(dateTimeAMPM));
        SimpleDateFormat sdf2 = new SimpleDateFormat("a");
        return sdf2.format(calendar.getTime());
    }

    /**
     * Converts the response date from yyyy-MM-dd to dd/MM/yyyy, adds ":00" to the start time so
     * "10:30" becomes "10:30:00", and fills the doctor, clinic, facility and consult type; it
     * throws ParseException when the date does not match.
     */
    private AppointmentScheduleModel createModelForAppointmentScheduleIfNeeded(InstantBookingResponse response) throws ParseException {
        int appintmentType = response.getConsultations().getConsultationType().getId()-1;
        AppointmentScheduleModel scheduleModel = new AppointmentScheduleModel();

        Date dateResult = new SimpleDateFormat("yyyy-MM-dd").parse(response.getDate());
        String toDate = new SimpleDateFormat("dd/MM/yyyy").format(dateResult);

        ScheduleForAppointment appointment = new ScheduleForAppointment();
        String timeSlot = response.getTimeSlot();
        String[] time = timeSlot.split("-");
        String startTime = time[0];
        String time24 = startTime+":00";
        appointment.setDate(toDate);
        appointment.setTime(time24);
        scheduleModel.setSchedule(appointment);
        scheduleModel.setClinicCode(response.getClinicCode());
        scheduleModel.setFacilityId(response.getFacilityId());
        scheduleModel.setOverbooking(false);
        scheduleModel.setOriginStatus("NEW");
        DoctorId doctorId = new DoctorId();
        doctorId.setId(response.getDoctor().getId());
        // Subtracting 1 and then adding 1 gives the original server ID, so the model carries the
        // same consult type that the response reported.
        scheduleModel.setConsultationType(new ConsultType(appintmentType + 1));
        scheduleModel.setDoctor(doctorId);
        return scheduleModel;
    }


    @Override
    protected int initializeLayoutId() {
        return R.layout.fragment_all_patient_list;
    }
}
