/*
 * Collects sign-up details for a person with no existing account, either for the user alone or for
 * the user plus another patient, and registers them before moving on to the OTP screen.
 * initializeViews binds the form and wires listeners, and onClick routes the gender,
 * myself/others, date picker and proceed taps. Proceed runs callPatientSignUpAPI, which validates
 * the form and posts a SignUp. For myself it goes straight to navigateToOTPFragment; for others a
 * successful sign-up leads to callMedantaUserAPI, which posts the patient's details first. City
 * suggestions come from getData, which fetches cities and rebuilds the autocomplete adapter.
 */
package app.ui.new_user.patient_appointment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.adapters.DataAdapterForAutoCompleteTextView;
import app.analytics.FireBaseAnalyticsHandler;
import app.api.APIHandler;
import app.listeners.APIListener;
import app.model.appointment.LocationForSignUp;
import app.model.appointment.MedantaPost;
import app.model.appointment.MedantaUserResponse;
import app.model.family_members.Cities;
import app.model.search_doctor.SignUp;
import app.prefs.Prefs;
import app.ui.new_user.home.MainActivity;
import app.utils.SnackBarHandler;
import app.utils.Utils;
import app.utils.ValidationUtil;

import com.mds.medanta.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click listener, date-set listener for the picker dialog, and GetData source for
 * the city autocomplete adapter, so all three callbacks share this fragment's fields.
 */
public class NonExistingFragment extends BaseFragment implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener, DataAdapterForAutoCompleteTextView.GetData {

    /**
     * Used both as the tag of the added OtpFragment and as the back-stack entry name in
     * navigateToOTPFragment.
     */
    public static String USER_NOT_EXISTING_FRAGMENT = "user_not_existed_fragment";
    /*
     * Debugging tag for the class
     */
    private static String TAG = NonExistingFragment.class.getSimpleName();

    /*
     * Class Objects
     * */
    private Activity mActivity;
    private EditText mUserEmailEditText;
    private EditText mPatientEmailEditText;
    private EditText mUserPhoneEditText;
    private EditText mPatientPhoneEditText;
    private EditText mPatientFirstNameEditText;
    private EditText mPatientLastNameEditText;
    private EditText mUserFirstName;
    private EditText mUserLastName;
    private AutoCompleteTextView mCityEditText;
    private EditText mMedantaIdEdittext;
    private Button mMySelfButton;
    private Button mOthers;
    private TextView mTellUsTextView;
    private EditText mDaysEditText;
    private EditText mMonthEditText;
    private EditText mYearEditText;
    private LinearLayout mPatientLayoutForOthers;
    private LinearLayout mMedantaIdLinearLayout;
    private LinearLayout mMedantaLayout;
    private RelativeLayout mMaleLayout;
    private RelativeLayout mFemaleLayout;
    private TextView mMaleLabel;
    private TextView mFemaleLabel;
    private ImageView mMaleIcon;
    private ImageView mFemaleIcon;

    /**
     * Defaults to "male" and changes only through the gender section clicks; the same value goes
     * into both SignUp and, for others, MedantaPost.
     */
    private String mSelectedGender = "male";
    /**
     * Goes to the OTP screen as "selected_patient": starts as "For Myself", becomes "My Self"
     * after the myself button, and becomes the patient's first name once the patient registration
     * succeeds.
     */
    private String mSelectedMember = "For Myself";
    /**
     * Decides which optional patient fields are validated, whether SignUp carries a birth date,
     * and whether a sign-up success goes straight to OTP or first registers the patient.
     */
    private boolean mIsAppointmentForMySelf = true;
    private LinearLayout mPatientInfoLayout;
    private LinearLayout mPatientNameLayout;
    private boolean mIsChooseDoctorForMeEnable;
    private ImageView mSelectDate;
    private DatePickerDialog mDatePickerDialog;
    /**
     * Public and static, so every instance shares one value; it holds the last built or picked
     * birth date as dd/MM/yyyy once parsing succeeds.
     */
    public static String BIRTH_DATE = "";
    /**
     * Display strings in "city, state" form, kept in the same order as mListCities so an
     * autocomplete position indexes both lists alike.
     */
    private ArrayList<String> mCityList = new ArrayList<>();
    /**
     * Exact text of the last chosen suggestion; null while the typed text differs from it, which
     * makes proceed reject the city.
     */
    private String mCitySelected;
    private DataAdapterForAutoCompleteTextView mDataAdapterForAutoCompleteTextView;
    private String mNationality;
    /**
     * Raw city records from the last successful cities call; item clicks read from it by position.
     */
    private List<Cities> mListCities = new ArrayList<>();
    private LinearLayout mInfoLayout;
    private ImageView mInfoImageView;
    /**
     * Toggled by the info icon to show or hide mInfoLayout.
     */
    private boolean isMedantaInfoVisible = false;
    private LinearLayout mPatientHasMedantaId;
    /**
     * Mirrors the has-ID checkbox; the typed ID is sent only while this is true.
     */
    private boolean mIsMedantaIdOpen = false;
    /**
     * Last city record picked from the suggestions; it supplies the codes for LocationForSignUp
     * and is not cleared when the text is edited later.
     */
    private Cities mCities;
    private int mIsdCode;

    /**
     * Stores the bundle as the fragment arguments; initializeViews reads "is_ailment",
     * "choose_doctor_for_me" and "email" from it, so it must not be null.
     */
    public static Fragment getInstance(Bundle bundle) {
        Fragment fragment = new NonExistingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns the activity saved in onAttach, so it is null until the fragment is attached.
     */
    @Override
    protected Activity getFragmentActivity() {
        return mActivity;
    }

    /**
     * Reads the arguments, runs the shared init helpers, binds every form view, attaches listeners
     * and installs an empty city adapter; mActivity must already be set by onAttach.
     */
    @Override
    protected void initializeViews(View view) {
        // getBoolean yields false when the key is absent, so a bundle without "is_ailment" leaves
        // the ailment item untouched.
        boolean isAilment = getArguments().getBoolean("is_ailment");
        mIsChooseDoctorForMeEnable = getArguments().getBoolean("choose_doctor_for_me", false);
        View ailmentItem = view.findViewById(R.id.ailment_item);

        if (isAilment) {
            ailmentItem.setVisibility(View.VISIBLE);
            initAilmentView(view);
        }

        if (getArguments().getBoolean("is_ailment")) {
            initAilmentView(view);
        }

        // Logs the sign-up screen view once per view setup.
        FireBaseAnalyticsHandler.logCustomEvent("sign_up_screen","sign_up_screen");
        initCalender();
        initDoctorView(view);
        initConsultView(view);
        initUIForNonExisting(view);
        initCodes1(mActivity);

        // Shows the login and activate buttons on the main screen only while the held login button
        // reference still points to a view.
        if (MainActivity.mLoginBtn != null && MainActivity.mLoginBtn.get() != null) {
            MainActivity.mLoginBtn.get().setVisibility(View.VISIBLE);
            MainActivity.mActivateMedanta.get().setVisibility(View.VISIBLE);
        }

        // ADJUST_PAN pans the window to keep the focused field above the soft keyboard rather than
        // resizing the layout.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mMySelfButton = view.findViewById(R.id.myself);
        mOthers = view.findViewById(R.id.others);
        mSelectDate = view.findViewById(R.id.select_date);
        mInfoLayout = view.findViewById(R.id.info_layout);
        mTellUsTextView = view.findViewById(R.id.tell_us_about_more_textview);
        mInfoImageView = view.findViewById(R.id.medanta_id_info_image);
        mPatientHasMedantaId = view.findViewById(R.id.patient_has_medanta_id_layout);
        RelativeLayout proceedLayout = view.findViewById(R.id.proceed);
        mPatientEmailEditText = view.findViewById(R.id.patient_email_edit_box);
        mPatientPhoneEditText = view.findViewById(R.id.patient_phone_edit_box);
        mPatientFirstNameEditText = view.findViewById(R.id.patient_first_name_edit_box);
        mPatientLastNameEditText = view.findViewById(R.id.patient_last_name_edit_box);
        mDaysEditText = view.findViewById(R.id.day_edit_box);
        mMonthEditText = view.findViewById(R.id.month_edit_box);
        mYearEditText = view.findViewById(R.id.year_edit_box);
        mUserEmailEditText = view.findViewById(R.id.email_edit_box);
        mUserPhoneEditText = view.findViewById(R.id.phone_edit_text);
        mUserFirstName = view.findViewById(R.id.first_name_edit_box);
        mUserLastName = view.findViewById(R.id.last_name_edit_box);
        mMedantaIdEdittext = view.findViewById(R.id.medanta_id_edittext);
        mCityEditText = view.findViewById(R.id.city_edit_box);
        // Suggestions start only once at least three characters are typed.
        mCityEditText.setThreshold(3);
        mPatientLayoutForOthers = view.findViewById(R.id.patient_layout);
        // The other-patient section stays hidden until the others button is tapped.
        mPatientLayoutForOthers.setVisibility(View.GONE);

        final Spinner nationalitySpinner = view.findViewById(R.id.nationlity_spinner);
        final ArrayList<String> countriesList = Utils.getNationalityList();

        ArrayAdapter nationalitySpinnerAdapter = new ArrayAdapter(mActivity, R.layout.simple_spinner_item_country,
                countriesList);
        nationalitySpinner.setAdapter(nationalitySpinnerAdapter);
        // Preselects the first nationality; mNationality is filled only when the selection
        // listener fires.
        nationalitySpinner.setSelection(0);

        mPatientInfoLayout = view.findViewById(R.id.patient_info_layout);
        mPatientNameLayout = view.findViewById(R.id.patient_name_info_layout);
        CheckBox hasMedantaIdCheckBox = view.findViewById(R.id.has_medanta_id_checkbox);
        mMedantaIdLinearLayout = view.findViewById(R.id.medanta_id_info);
        mMedantaLayout = view.findViewById(R.id.other_patient_info_layout);
        mMaleLayout = view.findViewById(R.id.male_section);
        mFemaleLayout = view.findViewById(R.id.female_section);
        mMaleLabel = view.findViewById(R.id.male_label);
        mFemaleLabel = view.findViewById(R.id.female_label);
        mMaleIcon = view.findViewById(R.id.male_icon);
        mFemaleIcon = view.findViewById(R.id.female_icon);

        // Prefills the user email from the "email" argument.
        mUserEmailEditText.setText(getArguments().getString("email"));
        proceedLayout.setOnClickListener(this);
        mMySelfButton.setOnClickListener(this);
        mOthers.setOnClickListener(this);
        mMaleLayout.setOnClickListener(this);
        mFemaleLayout.setOnClickListener(this);
        mSelectDate.setOnClickListener(this);

        // Shows or hides the ID entry row and keeps mIsMedantaIdOpen in step, so a hidden ID field
        // is never sent.
        hasMedantaIdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mMedantaIdLinearLayout.setVisibility(View.VISIBLE);
                    mIsMedantaIdOpen = true;
                } else {
                    mMedantaIdLinearLayout.setVisibility(View.GONE);
                    mIsMedantaIdOpen = false;
                }
            }
        });

        // Maps the spinner position back into countriesList, the same list the adapter was built
        // from.
        nationalitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mNationality = countriesList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Each tap flips the info panel between visible and gone.
        mInfoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isMedantaInfoVisible) {
                    mInfoLayout.setVisibility(View.VISIBLE);
                    isMedantaInfoVisible = true;
                } else {
                    mInfoLayout.setVisibility(View.GONE);
                    isMedantaInfoVisible = false;
                }
            }
        });

        // position indexes mListCities, which matches the adapter's order because mCityList is
        // built from it; the size check skips the lookup when no records are loaded.
        mCityEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListCities.size() > 0) {
                    mCities = mListCities.get(position);
                    // Example: a record with city "A" and state "B" gives "A, B", which is written
                    // into the field and remembered as the accepted text.
                    mCitySelected = mCities.getCity() + ", " + mCities.getState();
                    mCityEditText.setText(mCitySelected);
                }
            }
        });

        // Only afterTextChanged does work; the other two callbacks are required by TextWatcher.
        mCityEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText from an item click leaves mCitySelected intact because the text matches;
                // any later edit, such as deleting one letter, clears it and proceed then shows
                // please_add_city.
                if (mCitySelected != null && !mCityEditText.getText().toString().equals(mCitySelected))
                    mCitySelected = null;
            }
        });

        // Installs an adapter over the still-empty list so the field has an adapter before any
        // fetch completes.
        setAdapterForCities(mCityList);
    }

    @Override
    protected View getFragmentView() {
        return super.getFragmentView();
    }

    /**
     * Saves the activity used by every later view, resource and API call in this fragment.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * initCodes runs again here, after the activity has been created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initCodes(mActivity);
    }

    /**
     * Switches on the tapped view's id; the two gender cases and the two member cases each restyle
     * both buttons of their pair so exactly one looks selected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.female_section:
                mSelectedGender = "female";
                mFemaleLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.theme_color));
                mMaleLayout.setBackgroundColor(Color.WHITE);
                mMaleIcon.setBackgroundResource(R.drawable.selected_male_icon);
                mFemaleIcon.setBackgroundResource(R.drawable.selected_female_icon);
                mFemaleLabel.setTextColor(Color.WHITE);
                mMaleLabel.setTextColor(Color.BLACK);
                break;

            case R.id.male_section:
                mSelectedGender = "male";
                mMaleLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.theme_color));
                mFemaleLayout.setBackgroundColor(Color.WHITE);
                mFemaleIcon.setBackgroundResource(R.drawable.unselected_female_icon);
                mMaleIcon.setBackgroundResource(R.drawable.unselected_male_icon);
                mMaleLabel.setTextColor(Color.WHITE);
                mFemaleLabel.setTextColor(Color.BLACK);
                break;

            // Hides the patient section and clears day, month and year, so a date typed for
            // another patient is not carried into the user's own sign-up.
            case R.id.myself:
                mPatientLayoutForOthers.setVisibility(View.GONE);
                mSelectedMember = "My Self";
                mIsAppointmentForMySelf = true;
                mMySelfButton.setBackgroundColor(mActivity.getResources().getColor(R.color.theme_color));
                mOthers.setBackgroundColor(Color.WHITE);
                mOthers.setTextColor(Color.BLACK);
                mMySelfButton.setTextColor(Color.WHITE);
                mTellUsTextView.setText(mActivity.getString(R.string.tell_us));
                mDaysEditText.setText("");
                mYearEditText.setText("");
                mMonthEditText.setText("");
                break;

            // Re-runs initUI and initCodes on the current view, then shows the patient, name and
            // has-ID sections and clears the date fields for the same reason as the myself case.
            case R.id.others:
                initUI(getView());
                initCodes(mActivity);
                mPatientLayoutForOthers.setVisibility(View.VISIBLE);
                mIsAppointmentForMySelf = false;
                mMedantaLayout.setVisibility(View.VISIBLE);
                mPatientInfoLayout.setVisibility(View.VISIBLE);
                mPatientNameLayout.setVisibility(View.VISIBLE);
                mOthers.setBackgroundColor(mActivity.getResources().getColor(R.color.theme_color));
                mMySelfButton.setBackgroundColor(Color.WHITE);
                mOthers.setTextColor(Color.WHITE);
                mMySelfButton.setTextColor(Color.BLACK);
                mPatientHasMedantaId.setVisibility(View.VISIBLE);
                mTellUsTextView.setText(mActivity.getString(R.string.tell_about_patient));
                mDaysEditText.setText("");
                mYearEditText.setText("");
                mMonthEditText.setText("");
                break;

            // All validation and network work for submitting happens in callPatientSignUpAPI.
            case R.id.proceed:
                callPatientSignUpAPI();
                break;

            // The picker was built in initCalender with limits from 1900 up to today; its result
            // comes back through onDateSet.
            case R.id.select_date:
                mDatePickerDialog.show(getFragmentManager(), "DatePickerDialog");
                break;

            default:
                break;
        }
    }

    /**
     * Starts the cities call for searchText and returns mCityList as it stands at return; the
     * fetched names reach the field when onSuccess stores them and rebuilds the adapter.
     */
    private ArrayList<String> getAllCitiesList(String searchText) {

        APIHandler<List<Cities>> apiHandler = new APIHandler<>();
        apiHandler.callGetCitiesAPI(mActivity, searchText, new APIListener<List<Cities>>() {
            @Override
            public void onSuccess(List<Cities> response, int statusCode) {
                // Only status 200 replaces the lists; other statuses and failures leave the
                // previous suggestions in place.
                if (statusCode == 200) {
                    mListCities = response;
                    mCityList = setDataForCities(mListCities);
                    setAdapterForCities(mCityList);
                }
            }

            @Override
            public void onFailed(Throwable t) {

            }
        });
        return mCityList;
    }

    /**
     * Builds a new adapter each time rather than updating the old one, with this fragment as its
     * GetData source.
     */
    private void setAdapterForCities(ArrayList<String> cityList) {

        mDataAdapterForAutoCompleteTextView = new DataAdapterForAutoCompleteTextView(mActivity,
                R.layout.simple_spinner_item_country, cityList, this);
        mCityEditText.setAdapter(mDataAdapterForAutoCompleteTextView);
        mDataAdapterForAutoCompleteTextView.notifyDataSetChanged();
    }

    /**
     * Example: records for (A, B) and (C, D) become ["A, B", "C, D"], in the same order as the
     * input.
     */
    private ArrayList<String> setDataForCities(List<Cities> listCities) {
        ArrayList<String> citiesName = new ArrayList<>();
        for (int i = 0; i < listCities.size(); i++) {
            Cities listItem = listCities.get(i);
            citiesName.add(listItem.getCity() + ", " + listItem.getState());
        }
        return citiesName;
    }

    /**
     * GetData callback given to the adapter; it stores and returns the list from getAllCitiesList.
     */
    @Override
    public ArrayList<String> getData(String searchText) {
        mCityList = getAllCitiesList(searchText);
        return mCityList;
    }

    /**
     * Opens on today, allows no date after today, and sets the minimum to the same month and day
     * as today in year 1900, since only the year is changed.
     */
    private void initCalender() {
        Calendar now = Calendar.getInstance();
        mDatePickerDialog = DatePickerDialog.newInstance(this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        mDatePickerDialog.setMaxDate(now);
        Calendar userAgeMax = Calendar.getInstance();
        userAgeMax.set(Calendar.YEAR, 1900);
        mDatePickerDialog.setMinDate(userAgeMax);
    }

    /**
     * Checks run in a fixed order and the first failure shows a snackbar and stops: date format,
     * empty required fields, email, future date, date before 1900, phone length, other-patient
     * fields, then city.
     */
    private void callPatientSignUpAPI() {
        String firstName = mUserFirstName.getText().toString();
        String lastName = mUserLastName.getText().toString();
        String phone = mUserPhoneEditText.getText().toString();
        String email = mUserEmailEditText.getText().toString();
        String gender = mSelectedGender;
        String days = mDaysEditText.getText().toString();
        String months = mMonthEditText.getText().toString();
        String year = mYearEditText.getText().toString();
        Date date = null;
        Date date1 = null;
        // Built from the three edit boxes rather than the picker, so typed digits and picked dates
        // are checked the same way.
        BIRTH_DATE = days + "/" + months + "/" + year;

        if (!ValidationUtil.validateDate(BIRTH_DATE)) {
            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.invalid_date), mActivity.getString(R.string.ok));
            return;
        }

        // Normalises the date, so "5/1/1990" parses and is stored as "05/01/1990"; the 1900 bound
        // is parsed with the same format for the comparison below.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        try {
            date = dateFormat.parse(BIRTH_DATE);
            BIRTH_DATE = dateFormat.format(date);
            date1 = dateFormat.parse("01/01/1900");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Copied to a local so the callback later passes this value, not whatever the static field
        // holds by then.
        String birthDate = BIRTH_DATE;

        boolean hasEmptyField = (!ValidationUtil.checkForNonEmpty(firstName))
                || (!ValidationUtil.checkForNonEmpty(lastName))
                || (!ValidationUtil.checkForNonEmpty(phone))
                || (!ValidationUtil.checkForNonEmpty(email))
                || (!ValidationUtil.checkForNonEmpty(days))
                || (!ValidationUtil.checkForNonEmpty(months))
                || (!ValidationUtil.checkForNonEmpty(year));

        if (hasEmptyField) {
            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_fill_all_fields), mActivity.getString(R.string.ok));
            return;
        }

        if (!ValidationUtil.isValidEmail(email)) {
            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.invalid_email), mActivity.getString(R.string.ok));
            return;
        }

        // If parsing failed, date stays null and both range checks are skipped; the parsed date is
        // midnight, so today is not treated as future.
        if (date != null && (date.compareTo(new Date()) > 0)) {
            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.future_date_not_allowed),
                    mActivity.getString(R.string.ok));
            return;
        }

        if (date != null && (date.compareTo(date1) < 0)) {
            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.date_before_ninteen_not_allowed),
                    mActivity.getString(R.string.ok));
            return;
        }

        // Only a minimum is enforced: a 5-digit number is rejected and any number of 10 or more
        // digits passes.
        if (phone != null && phone.length() < 10) {
            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.invalid_patient_phone_number),
                    mActivity.getString(R.string.ok));
            return;
        }

        String patientFirstName = mPatientFirstNameEditText.getText().toString();
        String patientLastName = mPatientLastNameEditText.getText().toString();
        String patientPhone = mPatientPhoneEditText.getText().toString();
        String patientEmail = mPatientEmailEditText.getText().toString();
        String city = mCityEditText.getText().toString();

        // For another patient, first and last name are required, while email and phone are
        // optional but must be valid when given.
        if (!mIsAppointmentForMySelf) {

            if ((!ValidationUtil.checkForNonEmpty(patientFirstName))
                    || (!ValidationUtil.checkForNonEmpty(patientLastName))) {
                SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_fill_all_fields), mActivity.getString(R.string.ok));
                return;
            }

            if (!patientEmail.isEmpty() && !ValidationUtil.isValidEmail(patientEmail)) {
                SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.invalid_email), mActivity.getString(R.string.ok));
                return;
            }

            if ((!patientPhone.isEmpty()) && patientPhone.length() < 10) {
                SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.invalid_patient_phone_number),
                        mActivity.getString(R.string.ok));
                return;
            }
        }

        // The city must be exactly the chosen suggestion text; free-typed text never matches
        // because mCitySelected is null or different.
        if (city.equals("") || (!city.equals(mCitySelected))) {
            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_add_city), mActivity.getString(R.string.ok));
            return;
        }

        // Stays null when no suggestion record was picked, and SignUp then gets a null location.
        LocationForSignUp locationForSignUp = null;
        if( mCities != null ) {

            locationForSignUp = new LocationForSignUp(
                    mCities.getState(),
                    mCities.getStateCode(),
                    mCities.getCity(),
                    mCities.getCityCode(),
                    mCities.getCountry(),
                    mCities.getCountryCode()
            );
        }

        String mLastEnterPhone = mLastEnterPhoneForNonExisting;
        SignUp signUpInfo;

        // For myself SignUp carries the birth date; for another patient it gets null and the date
        // goes in MedantaPost instead.
        if(mIsAppointmentForMySelf) {
            signUpInfo = new SignUp(firstName, email, lastName, phone,
                    mLastEnterPhone, gender, mNationality, city, "", "", "",
                    "", birthDate, "", locationForSignUp);

        } else {
            signUpInfo = new SignUp(firstName, email, lastName, phone,
                    mLastEnterPhone, gender, mNationality, city, "", "", "",
                    "", null, "", locationForSignUp);
        }
        // The ID is attached to SignUp only for myself; for another patient the same field is sent
        // through callMedantaUserAPI.
        if(mIsMedantaIdOpen) {
            String medantaId = mMedantaIdEdittext.getText().toString();
            if(mIsAppointmentForMySelf && !medantaId.isEmpty()) {
                signUpInfo.setMedantaId(medantaId);
            }
        }

        // Captured locally so the callback can pass them on to callMedantaUserAPI.
        String patientGender = gender;
        String patientBirth = birthDate;

        APIHandler<SignUp> apiHandler = new APIHandler<>();
        apiHandler.callSignUpAPI(mActivity, signUpInfo, "true", new APIListener<SignUp>() {
            @Override
            public void onSuccess(SignUp response, int statusCode) {
                Log.d(TAG, response.toString());
                if (statusCode == 200) {
                    FireBaseAnalyticsHandler.logCustomEvent("signup_successfully","signup_successfully");
                    // Marks a first login before either branch navigates.
                    Prefs.setIsUserFirstLogin(mActivity, true);
                    if (mIsAppointmentForMySelf) {
                        navigateToOTPFragment(response.getId(), null);
                    } else {
                        // For another patient the account is created first and the patient
                        // registration runs only after a 200.
                        String phone = mLastEnteredPhone;
                        callMedantaUserAPI(patientGender, patientBirth, mNationality, phone);
                    }

                } else {
                    // Any status other than 200 shows the server's message and stays on this
                    // screen.
                    FireBaseAnalyticsHandler.logCustomEvent("error_in_signup",response.getMessage());
                    SnackBarHandler.getSnackBar().raiseSnackBar(response.getMessage(), mActivity.getString(R.string.ok));
                }
            }

            @Override
            public void onFailed(Throwable t) {
                // Only IOException shows the no-internet message; other failures show nothing.
                if (t instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }
    /**
     * Registers the other patient using the form values, filling a blank patient phone or email
     * from the user's own fields; on 200 it records the patient's name and opens OTP with the
     * response id and key.
     */
    private void callMedantaUserAPI(String gender, String birthDate, String nationality, String phone) {
        String patientFirstName = mPatientFirstNameEditText.getText().toString();
        String patientLastName = mPatientLastNameEditText.getText().toString();
        String patientPhone = mPatientPhoneEditText.getText().toString();
        String patientEmail = mPatientEmailEditText.getText().toString();

        if (patientPhone.equals("")) {
            patientPhone = mUserPhoneEditText.getText().toString();
        }

        if(patientEmail.equals("")) {
            patientEmail = mUserEmailEditText.getText().toString();
        }

        String city = mCityEditText.getText().toString();

        // Only emptiness is checked here, because the exact-match city check already ran in
        // callPatientSignUpAPI.
        if (city.equals("")) {
            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_add_city), mActivity.getString(R.string.ok));
            return;
        }

        LocationForSignUp location = null;
        if(mCities!=null) {
            location = new LocationForSignUp(mCities.getState(), mCities.getStateCode(),
                    mCities.getCity(), mCities.getCityCode(), mCities.getCountry(), mCities.getCountryCode());
        }

        // phone is the value passed in by the caller, sent alongside the patient phone, which
        // falls back to the user's.
        MedantaPost medantaPost = new MedantaPost(patientPhone, phone, patientEmail, patientFirstName,
                patientLastName, gender, birthDate, nationality, city, location);

        if(mIsMedantaIdOpen) {
            String medantaId = mMedantaIdEdittext.getText().toString();
            if(!mIsAppointmentForMySelf && !medantaId.isEmpty()) {
                medantaPost.setMedantaId(medantaId);
            }
        }
        
        APIHandler<MedantaUserResponse> apiHandler = new APIHandler<>();
        apiHandler.callRegisterMedantaUser(mActivity, medantaPost, new APIListener<MedantaUserResponse>() {
            @Override
            public void onSuccess(MedantaUserResponse response, int statusCode) {

                if(statusCode == 200) {
                    FireBaseAnalyticsHandler.logCustomEvent("register_medanta_user","register_medanta_user");
                    // Makes the OTP screen receive the patient's first name as the selected
                    // patient.
                    mSelectedMember = mPatientFirstNameEditText.getText().toString();
                    navigateToOTPFragment(response.getId(), response.getKey());
                } else {
                    FireBaseAnalyticsHandler.logCustomEvent("error_in_register_medanta_user",response.getMessage());
                    SnackBarHandler.getSnackBar().raiseSnackBar(response.getMessage(), mActivity.getString(R.string.ok));
                }
            }

            @Override
            public void onFailed(Throwable t) {
                if(t instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }

    /**
     * Adds the OTP keys to this fragment's own arguments bundle and adds OtpFragment on top in the
     * same container, so back returns here.
     */
    private void navigateToOTPFragment(String id, String medantaKey) {
        Bundle bundle = getArguments();
        bundle.putString("email", mUserEmailEditText.getText().toString());
        // The phone sent on is mLastEnterPhoneForNonExisting followed by the typed number, with
        // nothing between them.
        bundle.putString("phone", mLastEnterPhoneForNonExisting + mUserPhoneEditText.getText().toString());
        bundle.putString("patient_id", id);
        // "user_type" is set only when a key is given, which happens on the patient-registration
        // path; the myself path passes null.
        if(medantaKey != null) {
            bundle.putString("user_type", medantaKey);
        }
        bundle.putBoolean("is_from_no_existing", true);
        bundle.putString("is_appointment_for_myself", String.valueOf(mIsAppointmentForMySelf));
        bundle.putString("selected_patient", mSelectedMember);

        Fragment fragment = OtpFragment.getInstance(bundle);
        // Stops before the transaction when the view is gone, since its parent container id is
        // needed below.
        if (getView() == null) {
            return;
        }
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(((ViewGroup) getView().getParent()).getId(), fragment, USER_NOT_EXISTING_FRAGMENT);
        transaction.addToBackStack(USER_NOT_EXISTING_FRAGMENT);
        // Commits even after the activity state has been saved, so a response arriving then still
        // opens the OTP screen.
        transaction.commitAllowingStateLoss();
    }

    /**
     * monthOfYear is zero-based, so 1 is added; example day 5, month 0, year 1990 gives
     * "5/1/1990", stored as "05/01/1990", while the boxes show 5, 1 and 1990 without padding.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        BIRTH_DATE = String.valueOf(dayOfMonth) + "/" + String.valueOf(monthOfYear + 1) + "/" + String.valueOf(year);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        try {
            Date birthDate = dateFormat.parse(BIRTH_DATE);
            BIRTH_DATE = dateFormat.format(birthDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        mDaysEditText.setText(String.valueOf(dayOfMonth));
        mMonthEditText.setText(String.valueOf(monthOfYear + 1));
        mYearEditText.setText(String.valueOf(year));
    }

    /**
     * Layout inflated for this fragment.
     */
    @Override
    protected int initializeLayoutId() {
        return R.layout.non_existing_fragment;
    }
}
