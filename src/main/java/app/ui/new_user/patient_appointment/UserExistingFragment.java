/*
 * Lets a signed-in account holder choose who an appointment is for (themselves, a saved family
 * member from the spinner, or a new patient typed into the form) and then routes to the next
 * booking step. The profile and family list arrive in the fragment arguments and are shown by
 * updateMyDetail and updateFamilyMember. Button and spinner handlers then set the shared flags
 * mIsAppointmentForMyself, mIsAppointmentForFamilyMembers and mIsNewPatientSelected, along with
 * mSelectedPatientId and mSelectedMember. The Proceed click reads those flags: instant-booking and
 * vaccination modes call their booking APIs, a missing cached DOB or gender for the user opens an
 * update dialog, a new patient is registered first, and the rest go to the consultation-type or
 * patient-condition screen. City fields accept only a value picked from server suggestions, which
 * are fetched through the getData callback.
 */
package app.ui.new_user.patient_appointment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import app.api.APIHandler;
import app.listeners.APIListener;
import app.model.Profile;
import app.model.appointment.AppointmentScheduleModel;
import app.model.appointment.AvailabilityModel;
import app.model.appointment.DoctorId;
import app.model.appointment.DoctorSlots;
import app.model.appointment.DoctorSlotsModel;
import app.model.appointment.LocationForSignUp;
import app.model.appointment.MedantaPost;
import app.model.appointment.MedantaUserResponse;
import app.model.appointment.ScheduleForAppointment;
import app.model.covid_vaccination.CovidVaccinationResponse;
import app.model.family_members.Cities;
import app.model.family_members.Family;
import app.model.instant_booking.InstantBookingResponse;
import app.model.patient_condition_post.ConsultType;
import app.prefs.Prefs;
import app.utils.SnackBarHandler;
import app.utils.Utils;
import app.utils.ValidationUtil;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mds.medanta.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as its own click listener for the form, as the date-set listener for the main date picker
 * and as the data source for the city suggestion adapter, so all three callbacks write into the
 * same fields below.
 */
public class UserExistingFragment extends BaseFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener, DataAdapterForAutoCompleteTextView.GetData {
    /**
     * Holds the date of birth last built from a picker, the form or the dialog, normalised to
     * dd/MM/yyyy. Because it is static, its value is shared by every instance of this fragment and
     * outlives them. raiseAddDOBDialog resets it to empty before the dialog opens.
     */
    public static String BIRTH_DATE = "";
    /**
     * Used both as the fragment tag and as the back-stack name when the consult-type and
     * patient-condition screens are added.
     */
    public static String USER_EXISTED_FRAGMENT = "user_existed_fragment";

    private Button mMySelf;
    private ImageView mSelectDate;
    private TextView mUserName;
    private TextView mUserAge;
    private TextView mUserEmail;
    private TextView mUserPhone;
    private TextView mUserId;
    private Spinner mSavedPatientSpinner;

    private EditText mPatientFirstNameEditText;
    private EditText mPatientLastNameEditText;
    private EditText mPatientPhoneEditText;
    private EditText mPatientEmailEditText;
    private EditText mDaysEditText;
    private EditText mMonthEditText;
    private EditText mYearEditText;
    private EditText mMedantaIdEditText;
    private AutoCompleteTextView mCityEditText;

    private RelativeLayout mMaleLayout;
    private RelativeLayout mFemaleLayout;
    private RelativeLayout mSpinnerLayout;
    private TextView mMaleLabel;
    private TextView mFemaleLabel;
    private ImageView mMaleIcon;
    private ImageView mFemaleIcon;
    private TextView mSelectedPatientName;
    private TextView mSelectedPatientAge;

    private Profile mProfile;
    private DatePickerDialog mDatePickerDialog;

    /**
     * Replaced in updateFamilyMember by the list parsed from the arguments, so it becomes null
     * when no family JSON was passed. Spinner position i maps to entry i - 2, because the first
     * two spinner rows are fixed labels.
     */
    private List<Family> mFamilyList = new ArrayList<>();
    /**
     * Gender chosen on the new-patient form. It is sent as-is in the registration request.
     */
    private String mSelectedGender = "male";

    /**
     * Display name passed on as "selected_patient". The Myself button sets it to "MySelf", and a
     * family spinner row sets it to that member's full name.
     */
    private String mSelectedMember = "For Myself";

    /**
     * Labels currently backing the saved-patient spinner, rebuilt by getListOfFamilyMembers. The
     * spinner listener reads labels from it by position, so it must stay in step with the adapter
     * built from the same list.
     */
    private ArrayList<String> mFamilyMemberArrayList;

    /**
     * Together with the next flag and mIsNewPatientSelected, this records the patient choice.
     * Myself sets myself=true and family=false, a family row sets myself=false and family=true,
     * and "New Member" clears both. Proceed routes on this combination.
     */
    private boolean mIsAppointmentForFamilyMembers = false;
    private boolean mIsAppointmentForMyself = true;
    /**
     * Read from the "choose_doctor_for_me" argument. When true, the flow goes to the
     * patient-condition screen instead of the consultation-type screen.
     */
    private boolean mIsChooseDoctorForMeEnable = false;
    /**
     * Mirrors the "has ID" checkbox. The ID typed into mMedantaIdEditText is added to the
     * registration request only while this is true and the text is non-empty.
     */
    private boolean mIsMedantaIdOpen = false;
    private boolean mIsNewPatientSelected = false;

    private View mNewPatientInfoView;
    private View mSelectedPatientView;

    /**
     * The "City, State" label last picked from the main form's suggestions. The text watcher
     * clears it on any edit that makes the text differ, and registration requires the field text
     * to equal it.
     */
    private String mCitySelected;
    /**
     * The same kind of picked label as mCitySelected, but for the DOB dialog's city field. The
     * dialog's Proceed requires the field text to equal it.
     */
    private String mCitySelectedPopUp;

    private String mSelectedNationalityForDOB = "";
    /**
     * Gender chosen inside the DOB dialog. It is upper-cased when sent by callUserDobUpdateAPI.
     */
    private String mSelectedGenderForAddDOB = "male";
    private Activity mActivity;
    /**
     * Passed on under "mphrx_id". It is taken from the profile for Myself and from the member for
     * a family row, and it is cleared for a new member.
     */
    private String mMedantaId = "";
    /**
     * Last city object picked from either form's suggestions. Its state, city and country codes
     * feed LocationForSignUp in both registration and the DOB update.
     */
    private Cities mCities;
    /**
     * Suggestion labels, index-aligned with mListCities because setDataForCities builds them in
     * the same order.
     */
    private ArrayList<String> mCityList = new ArrayList<>();

    private AlertDialog alertDialogForAddDOB;
    private DataAdapterForAutoCompleteTextView mDataAdapterForAutoCompleteTextView;
    private AutoCompleteTextView mCityEditTextPopUp;
    private List<Cities> mListCities = new ArrayList<>();
    /**
     * Patient id sent in navigation bundles and booking queries. It starts as the profile id and
     * is replaced by a family member's id or by the id returned from registration.
     */
    private int mSelectedPatientId;
    /**
     * The highlighted spinner row view. The Myself button restores its colours when the choice
     * switches back.
     */
    private TextView spinnerSelectedTextView;
    private boolean mIsInstantBooking = false;
    private boolean mIsUserRegistered = false;
    private int mIsdCode;
    private Fragment mTypeOfConsultFragment;
    private boolean mIsCovidVaccination = false;
    private DoctorSlots mDoctorSlots;
    /**
     * Nationality chosen on the main form. It is sent in the registration request.
     */
    private String mNationality;


    /**
     * The attached activity is kept in mActivity and used throughout for resources, system
     * services, API calls and dialogs.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * Expects arguments such as "profile", "list_of_family", "is_ailment", "choose_doctor_for_me",
     * "is_instant_booking", "is_covid_vaccination" and "covid_location_id". The same bundle is
     * later filled with results and handed to the next screen.
     */
    public static Fragment getInstance(Bundle bundle) {
        UserExistingFragment userExistingFragment = new UserExistingFragment();
        userExistingFragment.setArguments(bundle);
        return userExistingFragment;
    }

    @Override
    public void setRetainInstance(boolean retain) {
        super.setRetainInstance(retain);
    }

    @Override
    public void initAilmentView(View view) {
        super.initAilmentView(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initCodes(mActivity);
    }

    /**
     * Binds the layout views, fills both spinners, shows the profile and family list, and wires
     * every listener. Later steps depend on views found earlier in this method.
     */
    @Override
    protected void initializeViews(View root) {
        // Hides any open soft keyboard for the root's window before the form is shown.
        if (root != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
        }

        // Bundle.getBoolean returns false for a missing key, so the ailment section stays in its
        // layout default unless the flag is passed.
        boolean isAilmentVisible = getArguments().getBoolean("is_ailment");

        mIsChooseDoctorForMeEnable = getArguments().getBoolean("choose_doctor_for_me", false);

        View ailmentView = root.findViewById(R.id.ailment_item);

        if (isAilmentVisible) {
            ailmentView.setVisibility(View.VISIBLE);
            initAilmentView(root);
        }

        if (getArguments().getBoolean("is_ailment")) {
            initAilmentView(root);
        }

        initDoctorView(root);

        // The main picker opens on today's date. Its result arrives in onDateSet, which fills the
        // three date boxes.
        Calendar now = Calendar.getInstance();
        mDatePickerDialog = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        mIsInstantBooking = getArguments().getBoolean("is_instant_booking");
        mIsCovidVaccination = getArguments().getBoolean("is_covid_vaccination");

        // In instant-booking and vaccination modes the doctor section is hidden, because those
        // flows take the doctor from the booking response.
        if (mIsInstantBooking || mIsCovidVaccination) {
            root.findViewById(R.id.doctor_view).setVisibility(View.GONE);
        }

        mUserName = (TextView) root.findViewById(R.id.user_name);
        mUserEmail = (TextView) root.findViewById(R.id.user_email);
        mUserAge = (TextView) root.findViewById(R.id.user_age);
        mUserPhone = (TextView) root.findViewById(R.id.user_mobile);
        mUserId = (TextView) root.findViewById(R.id.user_id);

        mMySelf = (Button) root.findViewById(R.id.myself);
        mSelectDate = (ImageView) root.findViewById(R.id.select_date);
        mMedantaIdEditText = (EditText) root.findViewById(R.id.medanta_id_edittext);

        mSelectedPatientName = (TextView) root.findViewById(R.id.selected_patient_name);
        mSelectedPatientAge = (TextView) root.findViewById(R.id.selected_patient_age);
        mSavedPatientSpinner = (Spinner) root.findViewById(R.id.saved_patient_dropdown);

        // At this point mFamilyList is still empty, so the first adapter holds only the two fixed
        // labels. updateFamilyMember below replaces it with the full list.
        final ArrayList<String> list = getListOfFamilyMembers(mFamilyList);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, R.layout.saved_patient_item, list);
        mSavedPatientSpinner.setAdapter(adapter);

        mSpinnerLayout = (RelativeLayout) root.findViewById(R.id.spinner_layout);
        mSelectedPatientView = root.findViewById(R.id.selected_patient_detail);
        mNewPatientInfoView = root.findViewById(R.id.patient_info_layout);

        mCityEditText = (AutoCompleteTextView) root.findViewById(R.id.city_edit_box);
        // Suggestions start after three typed characters. The adapter then calls getData with the
        // text, which triggers a server lookup.
        mCityEditText.setThreshold(3);
        mPatientEmailEditText = (EditText) root.findViewById(R.id.patient_email_edit_box);
        mPatientPhoneEditText = (EditText) root.findViewById(R.id.patient_phone_edit_box);
        mPatientFirstNameEditText = (EditText) root.findViewById(R.id.patient_first_name_edit_box);
        mPatientLastNameEditText = (EditText) root.findViewById(R.id.patient_last_name_edit_box);

        mDaysEditText = (EditText) root.findViewById(R.id.day_edit_box);
        mMonthEditText = (EditText) root.findViewById(R.id.month_edit_box);
        mYearEditText = (EditText) root.findViewById(R.id.year_edit_box);

        mMaleLayout = (RelativeLayout) root.findViewById(R.id.male_section);
        mFemaleLayout = (RelativeLayout) root.findViewById(R.id.female_section);
        mMaleLabel = (TextView) root.findViewById(R.id.male_label);
        mFemaleLabel = (TextView) root.findViewById(R.id.female_label);
        mMaleIcon = (ImageView) root.findViewById(R.id.male_icon);
        mFemaleIcon = (ImageView) root.findViewById(R.id.female_icon);

        RelativeLayout proceed = (RelativeLayout) root.findViewById(R.id.proceed);

        Spinner countryCodeSpinner = (Spinner) root.findViewById(R.id.nationlity_spinner);
        ArrayList<String> countriesList = Utils.getNationalityList();

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(mActivity, R.layout.simple_spinner_item_country, countriesList);
        countryCodeSpinner.setAdapter(arrayAdapter);
        // mNationality is assigned only by the listener set further down, when a row is reported
        // as selected.
        countryCodeSpinner.setSelection(0);

        // These calls must come after the findViewById calls above, because they write into the
        // user text views and replace the saved-patient spinner's adapter.
        updateMyDetail();
        updateFamilyMember();

        final LinearLayout medantaIdLinearLayout = (LinearLayout) root.findViewById(R.id.medanta_id_info);
        CheckBox checkHasMedantaId = (CheckBox) root.findViewById(R.id.has_medanta_id_checkbox);

        // Checking the box shows the ID input and sets mIsMedantaIdOpen. Unchecking hides it
        // again, and registration then ignores whatever was typed.
        checkHasMedantaId.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    medantaIdLinearLayout.setVisibility(View.VISIBLE);
                    mIsMedantaIdOpen = true;
                } else {
                    medantaIdLinearLayout.setVisibility(View.GONE);
                    mIsMedantaIdOpen = false;
                }
            }
        });

        mSavedPatientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the label list that built the adapter: 0 is the "Family
                // Members" placeholder, 1 is "New Member", and 2 onward are saved members.
                String selectedItem = mFamilyMemberArrayList.get(i);

                // Selections reported without a row view are ignored, so no flags change for them.
                if (view != null) {
                    // "New Member" shows the blank patient form, clears both appointment flags and
                    // the ID, and un-highlights the Myself button.
                    if (selectedItem.equals("New Member")) {
                        mIsNewPatientSelected = true;
                        mMedantaId = "";
                        spinnerSelectedTextView = (TextView) view.findViewById(R.id.text1);
                        spinnerSelectedTextView.setBackgroundColor(getResources().getColor(R.color.theme_color));
                        spinnerSelectedTextView.setTextColor(Color.WHITE);

                        mNewPatientInfoView.setVisibility(View.VISIBLE);
                        mSelectedPatientView.setVisibility(View.GONE);

                        mIsAppointmentForMyself = false;
                        mIsAppointmentForFamilyMembers = false;

                        mMySelf.setBackgroundColor(Color.WHITE);
                        mMySelf.setTextColor(Color.BLACK);

                    } else if (!selectedItem.equals("New Member") && !selectedItem.equals("Family Members")) {

                        // Only saved members reach here. For example, i = 3 reads
                        // mFamilyList.get(1), the second saved member.
                        if (i > 1) {
                            mIsNewPatientSelected = false;

                            spinnerSelectedTextView = (TextView) view.findViewById(R.id.text1);
                            spinnerSelectedTextView.setBackgroundColor(getResources().getColor(R.color.theme_color));
                            spinnerSelectedTextView.setTextColor(Color.WHITE);
                            mSpinnerLayout.setBackgroundColor(getResources().getColor(R.color.theme_color));

                            mMySelf.setBackgroundColor(Color.WHITE);
                            mMySelf.setTextColor(Color.BLACK);

                            mIsAppointmentForMyself = false;
                            mIsAppointmentForFamilyMembers = true;

                            final Profile familyMember = mFamilyList.get(i - 2).getFamilyMember();
                            mMedantaId = familyMember.getMedantaId();
                            mSelectedMember = familyMember.getFirstName() + " " + familyMember.getLastName();
                            mSelectedPatientName.setText(familyMember.getFirstName() + " " + familyMember.getLastName());

                            // Age is worked out from a dd/MM/yyyy birth date. If parsing fails,
                            // the stack trace is printed and the previous age text is left in
                            // place.
                            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                            try {
                                Date dobStringConverted = formatter.parse(familyMember.getBirthDate());
                                int age = getDiffYears(dobStringConverted, new Date());
                                mSelectedPatientAge.setText(String.valueOf(age) + " " + mActivity.getString(R.string.years));

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            String id = familyMember.getId();
                            // The member id must be a numeric string, because it is parsed into
                            // the int mSelectedPatientId.
                            mSelectedPatientId = Integer.parseInt(id);
                        }

                        // The patient summary is shown and the new-patient form hidden for any row
                        // handled by this branch.
                        mSelectedPatientView.setVisibility(View.VISIBLE);
                        mNewPatientInfoView.setVisibility(View.GONE);

                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        countryCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                mNationality = countriesList.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Position i indexes mListCities, which matches the label order from setDataForCities. The
        // label is rebuilt in the same "City, State" form, so it later equals the field text
        // during validation.
        mCityEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (mListCities.size() > 0) {
                    mCities = mListCities.get(i);
                    mCitySelected = mCities.getCity() + ", " + mCities.getState();
                    mCityEditText.setText(mCitySelected);
                }
            }
        });

        mCityEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A manual edit invalidates the city picked from the suggestions
                if (mCitySelected != null && !mCityEditText.getText().toString().equals(mCitySelected)) {
                    mCitySelected = null;
                }
            }
        });


        // Installs an adapter over whatever labels are currently cached. It is replaced each time
        // a city lookup succeeds.
        setAdapterForCities(mCityList);

        // This fragment's onClick dispatches on the clicked view's id for all five views.
        proceed.setOnClickListener(this);
        mMaleLayout.setOnClickListener(this);
        mFemaleLayout.setOnClickListener(this);
        mSelectDate.setOnClickListener(this);
        mMySelf.setOnClickListener(this);
    }

    @Override
    protected View getFragmentView() {
        return super.getFragmentView();
    }

    @Override
    protected Activity getFragmentActivity() {
        return null;
    }

    @Override
    protected int initializeLayoutId() {
        return R.layout.user_existed;
    }

    /**
     * The lookup is asynchronous, so the returned list is mCityList as it stood when the request
     * was sent, that is, the previous results. Fresh results arrive in onSuccess and are pushed
     * into a new adapter. They go to the dialog field while the DOB dialog is showing, and to the
     * main field otherwise.
     */
    private ArrayList<String> getAllCitiesList(String cityName) {

        APIHandler<List<Cities>> apiHandler = new APIHandler<>();
        apiHandler.callGetCitiesAPI(mActivity, cityName, new APIListener<List<Cities>>() {
            @Override
            public void onSuccess(List<Cities> cities, int responseCodeForEclinic) {
                // Only a 200 response updates the cached objects and labels. Any other code leaves
                // them unchanged.
                if (responseCodeForEclinic == 200) {
                    mListCities = cities;
                    mCityList = setDataForCities(mListCities);
                    if (alertDialogForAddDOB != null && alertDialogForAddDOB.isShowing()) {
                        setAdapterForCitiesForPopup(mCityList);
                    } else {
                        setAdapterForCities(mCityList);
                    }
                }
            }

            @Override
            public void onFailed(Throwable error) {
            }
        });
        return mCityList;
    }

    /**
     * Builds a new adapter each time, with this fragment as its data source. The shared adapter
     * field always points at the most recently built adapter, whichever field it belongs to.
     */
    private void setAdapterForCities(ArrayList<String> cities) {
        mDataAdapterForAutoCompleteTextView = new DataAdapterForAutoCompleteTextView(mActivity, R.layout.simple_spinner_item_country, cities, this);
        mCityEditText.setAdapter(mDataAdapterForAutoCompleteTextView);
        mDataAdapterForAutoCompleteTextView.notifyDataSetChanged();
    }

    /**
     * Same as setAdapterForCities, but targets the dialog's city field. mCityEditTextPopUp must
     * already be bound, which raiseAddDOBDialog does before calling this.
     */
    private void setAdapterForCitiesForPopup(ArrayList<String> cities) {
        mDataAdapterForAutoCompleteTextView = new DataAdapterForAutoCompleteTextView(mActivity, R.layout.simple_spinner_item_country, cities, this);
        mCityEditTextPopUp.setAdapter(mDataAdapterForAutoCompleteTextView);
        mDataAdapterForAutoCompleteTextView.notifyDataSetChanged();
    }

    /**
     * Turns each city into a "City, State" label in list order. For example, city "X" in state "Y"
     * becomes "X, Y".
     */
    private ArrayList<String> setDataForCities(List<Cities> cities) {
        ArrayList<String> citiesList = new ArrayList<>();
        for (int i = 0; i < cities.size(); i++) {
            Cities citiesMoldel = cities.get(i);
            citiesList.add(citiesMoldel.getCity() + ", " + citiesMoldel.getState());
        }
        return citiesList;
    }

    /**
     * Called by the suggestion adapter with the typed text. It starts a server lookup and returns
     * the labels already cached.
     */
    @Override
    public ArrayList<String> getData(String constraint) {
        mCityList = getAllCitiesList(constraint);
        return mCityList;
    }

    /**
     * Validates the new-patient form, then registers the patient and continues the booking. Checks
     * run in this order, each stopping with a snackbar: date format, required names and date
     * parts, email format, birth date in the future, phone length, and city picked from
     * suggestions.
     */
    public void callRegisterMedantaUserAPI() {
        String firstName = mPatientFirstNameEditText.getText().toString();
        String lastName = mPatientLastNameEditText.getText().toString();
        String phone = mPatientPhoneEditText.getText().toString();
        String email = mPatientEmailEditText.getText().toString();
        String gender = mSelectedGender;
        String day = mDaysEditText.getText().toString();
        String month = mMonthEditText.getText().toString();
        String year = mYearEditText.getText().toString();
        String medantaId = mMedantaIdEditText.getText().toString();
        // Built from the raw boxes, so the picker's output "5/3/" plus the year arrives here
        // unpadded.
        String dob = day + "/" + month + "/" + year;

        String city = mCityEditText.getText().toString();

        BIRTH_DATE = dob;
        // The date is checked with ValidationUtil.validateDate before the required-field check, so
        // blank date boxes can be reported as an invalid date.
        if (!ValidationUtil.validateDate(BIRTH_DATE)) {
            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.invalid_date), mActivity.getString(R.string.ok));
            return;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        Date dobStringConverted = null;
        // Parsing and then re-formatting pads the day and month. For example, "5/3/" plus the year
        // becomes "05/03/" plus the year. If parsing fails, dobStringConverted stays null and the
        // future-date check below is skipped.
        try {
            dobStringConverted = formatter.parse(BIRTH_DATE);
            BIRTH_DATE = formatter.format(dobStringConverted);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        dob = BIRTH_DATE;
        // Only first name, last name and the three date parts are required. Email and phone fall
        // back to the account holder's values when left blank.
        if (ValidationUtil.checkForNonEmpty(firstName)
                && ValidationUtil.checkForNonEmpty(lastName) &&
                ValidationUtil.checkForNonEmpty(day)
                && ValidationUtil.checkForNonEmpty(month)
                && ValidationUtil.checkForNonEmpty(year)) {

            if (!email.isEmpty()) {
                if (!ValidationUtil.isValidEmail(email)) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.invalid_email),
                            mActivity.getString(R.string.ok));
                    return;
                }
            } else {
                email = mProfile.getEmail();
            }

            int diffResult = 0;
            if (dobStringConverted != null) {
                // compareTo returns a positive value only when the birth date is after the current
                // moment, and that case is rejected.
                diffResult = dobStringConverted.compareTo(new Date());
                if (diffResult > 0) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.future_date_not_allowed),
                            mActivity.getString(R.string.ok));
                    return;
                }
            }

            if (!phone.isEmpty()) {
                // A non-empty phone shorter than 10 characters is rejected. A blank phone uses the
                // profile's contact number.
                if (phone.length() < 10) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.invalid_patient_phone_number),
                            mActivity.getString(R.string.ok));
                    return;
                }
            } else {
                phone = mProfile.getContactNumber();
            }

            // The text must match the last picked suggestion exactly. For example, after picking
            // "X, Y" and then typing one more letter, the watcher has cleared mCitySelected, so
            // equals(null) is false and the request is refused.
            if (city.equals("") || !city.equals(mCitySelected)) {
                SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_add_city),
                        mActivity.getString(R.string.ok));
                return;
            }

            LocationForSignUp loc = null;

            // loc stays null when no city object has been picked in either form.
            if (mCities != null) {
                loc = new LocationForSignUp(mCities.getState(),
                        mCities.getStateCode(),
                        mCities.getCity(),
                        mCities.getCityCode(),
                        mCities.getCountry(),
                        mCities.getCountryCode());
            }

            String isdCode = mLastEnteredPhone;
            MedantaPost medantaPost = new MedantaPost(phone, isdCode, email, firstName, lastName, gender, dob, mNationality, city, loc);

            // The ID is attached only while the checkbox is checked and the field is not blank.
            if (mIsMedantaIdOpen && !medantaId.isEmpty()) {
                medantaPost.setMedantaId(medantaId);
            }

            APIHandler<MedantaUserResponse> apiHandler = new APIHandler<>();
            apiHandler.callRegisterMedantaUser(mActivity, medantaPost, new APIListener<MedantaUserResponse>() {
                @Override
                public void onSuccess(MedantaUserResponse medantaUserResponse, int statusCode) {
                    // On 200 the new patient's id becomes mSelectedPatientId, and the returned key
                    // is passed on as the user type. The flow then continues into the
                    // consultation-type, instant-booking or vaccination step, depending on the
                    // mode.
                    if (statusCode == 200) {
                        mSelectedPatientId = Integer.parseInt(medantaUserResponse.getId());

                        if (!mIsInstantBooking && !mIsCovidVaccination) {
                            navigateToConsultationTypeFragment(mSelectedPatientId, medantaUserResponse.getKey());
                        } else if (mIsInstantBooking) {
                            callInstantBookAPI(true, medantaUserResponse.getKey());
                        } else {
                            callBookCovidVaccinationAPI(medantaUserResponse.getKey());
                        }

                    } else {
                        // Any other status shows the server's message.
                        SnackBarHandler.getSnackBar()
                                .raiseSnackBar(medantaUserResponse.getMessage(), mActivity.getString(R.string.ok));

                    }
                }

                @Override
                public void onFailed(Throwable t) {
                    // Only network (IOException) failures are reported to the user.
                    if (t instanceof IOException) {
                        SnackBarHandler.getSnackBar()
                                .raiseSnackBar(mActivity.getResources()
                                        .getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                    }
                }
            });


        } else {
            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_fill_all_fields), mActivity.getString(R.string.ok));
        }

    }

    /**
     * Books against the clinic id from the "covid_location_id" argument (0 if the key is missing),
     * then looks up slots from today. patientKey is passed through as the user type. It is null
     * when Proceed was used for self or family.
     */
    private void callBookCovidVaccinationAPI(String patientKey) {
        int clinicId = getArguments().getInt("covid_location_id");

        APIHandler<CovidVaccinationResponse> apiHandler = new APIHandler<>();
        apiHandler.bookCovidVaccinationAppointment(mActivity, clinicId, new APIListener<CovidVaccinationResponse>() {
            @Override
            public void onSuccess(CovidVaccinationResponse covidVaccinationResponse, int statusCode) {
                if (statusCode == 200) {
                    getDoctorSlotsAvailability(new Date(), covidVaccinationResponse, patientKey);

                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar(covidVaccinationResponse.getMessage(), "OK");
                }

            }

            @Override
            public void onFailed(Throwable error) {
                if (error instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });

    }

    /**
     * Queries a doctor's availability over a 28-day window. The window starts at the first day of
     * the preferred date's month, or at today if that day has already passed. It then opens either
     * the slot-booking screen or the preferred-date screen.
     */
    private void getDoctorSlotsAvailability(Date preferredDate, CovidVaccinationResponse covidVaccinationResponse, String userType) {


        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd");

        Calendar cal = Calendar.getInstance();
        cal.setTime(preferredDate);
        cal.set(Calendar.DAY_OF_MONTH, 1);

        // If the first of the month is earlier than now, the window starts today. For example,
        // when called with today's date on the 20th, the start is today and the end is today plus
        // 28 days. If the preferred date falls in a later month, the start is that month's first
        // day.
        if (new Date().compareTo(cal.getTime()) > 0) {
            cal.setTime(new Date());
        } else {
            cal.set(Calendar.DAY_OF_MONTH, 1);
        }
        String preferredfromDate = dateformat.format(cal.getTime());
        cal.add(Calendar.DAY_OF_YEAR, 28);
        String preferredToDate = dateformat.format(cal.getTime());

        Map<String, String> body = new HashMap<>();

        // The doctor id and the consultation type's name both come from the vaccination booking
        // response.
        body.put("doctor", String.valueOf(covidVaccinationResponse.getDoctor().getId()));
        body.put("fromDate", preferredfromDate);
        body.put("toDate", preferredToDate);
        body.put("consultationType", covidVaccinationResponse.getConsultation().getConsultationType().getName());

        APIHandler<DoctorSlotsModel> apiHandler = new APIHandler<>();
        apiHandler.callDoctorSlotsAvaiablityAPI(mActivity, body, new APIListener<DoctorSlotsModel>() {
            @Override
            public void onSuccess(DoctorSlotsModel doctorSlotsModel, int responseCode) {
                if (responseCode == 200) {

                    // Null data means no navigation happens. An empty availability list, or one
                    // with no open slots, goes to the preferred-date screen with its flag set to
                    // true.
                    if (doctorSlotsModel.getData() != null) {
                        if (doctorSlotsModel.getData().getAvailability().size() > 0) {
                            mDoctorSlots = doctorSlotsModel.getData();
                            boolean slotsFound = checkIfSlotsAvailable(mDoctorSlots);

                            if (slotsFound) {
                                navigateToDoctorSlotsFragment(doctorSlotsModel.getData(), covidVaccinationResponse, userType);
                            } else {
                                navigateToPreferredDateTime(true, covidVaccinationResponse, userType);
                            }
                        } else {
                            navigateToPreferredDateTime(true, covidVaccinationResponse, userType);
                        }
                    }
                }
            }

            @Override
            public void onFailed(Throwable t) {

                if (t instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                } else if (t instanceof JsonSyntaxException) {

                    DoctorSlots slotsDoctor = new DoctorSlotsModel().getData();

                    navigateToDoctorSlotsFragment(slotsDoctor, covidVaccinationResponse, userType);

                }
            }
        });
    }

    /**
     * Returns true at the first non-null day whose slots flag is not the literal "{}". Null
     * entries are skipped, and an empty list returns false. For example, flags of "{}" followed by
     * a non-empty object return true at index 1.
     */
    private boolean checkIfSlotsAvailable(DoctorSlots mDoctorSlots) {
        boolean foundSlots = false;
        for (int i = 0; i < mDoctorSlots.getAvailability().size(); i++) {
            if (mDoctorSlots.getAvailability().get(i) != null) {
                AvailabilityModel model = mDoctorSlots.getAvailability().get(i);
                if (!model.getSlotsFlag().equals("{}")) {
                    foundSlots = true;
                    break;
                }
            }
        }
        return foundSlots;
    }

    /**
     * Fills the shared argument bundle for the preferred-date-and-remarks screen and adds that
     * screen over this one. isAvailable is stored under "slots_not_available", and both callers
     * pass true.
     */
    private void navigateToPreferredDateTime(boolean isAvailable, CovidVaccinationResponse covidVaccinationResponse, String userType) {

        Fragment slotsFragment = new PrefrredSlotAndRemarksFragment();
        Bundle bundle = getArguments();
        bundle.putString("patient_id", String.valueOf(mSelectedPatientId));
        bundle.putString("is_appointment_for_myself", String.valueOf(mIsAppointmentForMyself));
        bundle.putString("mphrx_id", mMedantaId);

        if (userType != null) {
            bundle.putString("user_type", userType);
        } else {
            bundle.putString("user_type", null);
        }

        bundle.putBoolean("is_appointment_for_family_members", mIsAppointmentForFamilyMembers);
        // A new patient overrides "is_appointment_for_myself" to false and takes the display name
        // from the form's name fields.
        if (mIsNewPatientSelected) {
            bundle.putString("is_appointment_for_myself", String.valueOf(false));
            bundle.putString("selected_patient", mPatientFirstNameEditText.getText().toString() + " " + mPatientLastNameEditText.getText().toString());
        } else {
            bundle.putString("selected_patient", mSelectedMember);
        }
        System.out.println("is myself " + mIsAppointmentForMyself);
        bundle.putString("selected_consult_mode", covidVaccinationResponse.getConsultation().getConsultationType().getName());
        // The consultation type id minus one is stored as a position. For example, id 1 becomes 0.
        bundle.putInt("selected_consult_type", covidVaccinationResponse.getConsultation().getConsultationType().getId() - 1);
        bundle.putInt("selected_consultId", covidVaccinationResponse.getConsultation().getConsultationType().getId() - 1);
        bundle.putSerializable("doctor_dto", covidVaccinationResponse.getDoctor());
        bundle.putString("selected_doctor", covidVaccinationResponse.getDoctor().getFirstName() + " " + covidVaccinationResponse.getDoctor().getLastName());
        bundle.putString("doctor_id", String.valueOf(covidVaccinationResponse.getDoctor().getId()));
        bundle.putStringArrayList("file_name_array", null);
        bundle.putStringArrayList("file_ids_array", null);
        bundle.putBoolean("slots_not_available", isAvailable);
        bundle.putString("pateint_query", null);
        bundle.putString("consultation_fee", String.valueOf(covidVaccinationResponse.getConsultation().getFee()));

        slotsFragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        View root = getView();
        // The new screen goes into this fragment's parent container. getView() must therefore be
        // non-null when a callback reaches this point.
        ViewGroup viewGroup = (ViewGroup) root.getParent();
        int bottomShadow = viewGroup.getId();

        // add, rather than replace, keeps this fragment underneath, so Back returns here.
        // commitAllowingStateLoss also commits after the activity has saved its state, and in that
        // case the change may be lost on restore.
        transaction.add(bottomShadow, slotsFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();

    }

    /**
     * Like navigateToPreferredDateTime, but it also passes the fetched slots under
     * TypeOfConsultToDoctorFragment.DOCTOR_SLOTS_DATA, today as the preferred date, and the clinic
     * code and fee, then adds BookSlotsFragment.
     */
    private void navigateToDoctorSlotsFragment(DoctorSlots slots, CovidVaccinationResponse covidVaccinationResponse, String userType) {
        Bundle bundle = getArguments();
        bundle.putString("patient_id", String.valueOf(mSelectedPatientId));
        bundle.putString("is_appointment_for_myself", String.valueOf(mIsAppointmentForMyself));
        bundle.putString("mphrx_id", mMedantaId);

        if (userType != null) {
            bundle.putString("user_type", userType);
        } else {
            bundle.putString("user_type", null);
        }

        bundle.putBoolean("is_appointment_for_family_members", mIsAppointmentForFamilyMembers);
        if (mIsNewPatientSelected) {
            bundle.putString("is_appointment_for_myself", String.valueOf(false));
            bundle.putString("selected_patient", mPatientFirstNameEditText.getText().toString() + " " + mPatientLastNameEditText.getText().toString());
        } else {
            bundle.putString("selected_patient", mSelectedMember);
        }
        System.out.println("is myself " + mIsAppointmentForMyself);
        bundle.putSerializable(TypeOfConsultToDoctorFragment.DOCTOR_SLOTS_DATA, slots);
        bundle.putString("doctor_id", String.valueOf(covidVaccinationResponse.getDoctor().getId()));
        bundle.putSerializable("selected_preferred_date", new Date());

        bundle.putString("eclinic_code", covidVaccinationResponse.getConsultation().getClinicCode());
        bundle.putString("consultation_fee", String.valueOf(covidVaccinationResponse.getConsultation().getFee()));

        bundle.putString("selected_consult_mode", covidVaccinationResponse.getConsultation().getConsultationType().getName());
        bundle.putInt("selected_consult_type", covidVaccinationResponse.getConsultation().getConsultationType().getId() - 1);
        bundle.putInt("selected_consultId", covidVaccinationResponse.getConsultation().getConsultationType().getId() - 1);
        bundle.putSerializable("doctor_dto", covidVaccinationResponse.getDoctor());
        bundle.putString("selected_doctor", covidVaccinationResponse.getDoctor().getFirstName() + " " + covidVaccinationResponse.getDoctor().getLastName());

        BookSlotsFragment bookSlotsFragment = new BookSlotsFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        View root = getView();
        ViewGroup viewGroup = (ViewGroup) root.getParent();
        int bottomShadow = viewGroup.getId();
        bookSlotsFragment.setArguments(bundle);

        transaction.add(bottomShadow, bookSlotsFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Builds and shows a dialog that collects the account holder's birth date, gender and city,
     * then sends them through callUserDobUpdateAPI. The dialog's city field is stored in
     * mCityEditTextPopUp, so lookups finished while the dialog is showing fill its suggestions.
     */
    private void raiseAddDOBDialog() {
        BIRTH_DATE = "";
        AlertDialog.Builder addDobDialog = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.add_dob_dialog_for_patient, null);

        final EditText daysEditText = (EditText) view.findViewById(R.id.day_edit_box_dialog);
        final EditText monthEditText = (EditText) view.findViewById(R.id.month_edit_box_dialog);
        final EditText yearEditText = (EditText) view.findViewById(R.id.year_edit_box_dialog);

        // These final locals carry the same names as the form fields and shadow them. The gender
        // handlers below therefore restyle the dialog's views, not the main form.
        final RelativeLayout mMaleLayout = (RelativeLayout) view.findViewById(R.id.male_section_dialog);
        final RelativeLayout mFemaleLayout = (RelativeLayout) view.findViewById(R.id.female_section_dialog);
        final TextView mMaleLabel = (TextView) view.findViewById(R.id.male_label_dialog);
        final TextView mFemaleLabel = (TextView) view.findViewById(R.id.female_label_dialog);
        final ImageView mMaleIcon = (ImageView) view.findViewById(R.id.male_icon_dialog);
        final ImageView mFemaleIcon = (ImageView) view.findViewById(R.id.female_icon_dialog);


        mCityEditTextPopUp = (AutoCompleteTextView) view.findViewById(R.id.city_edit_box_pop_up);
        mCityEditTextPopUp.setThreshold(3);

        ImageView selectDate = (ImageView) view.findViewById(R.id.select_date_dialog);
        Spinner countryCodeSpinner = (Spinner) view.findViewById(R.id.nationlity_spinner_dialog);
        Button cancelBtn = (Button) view.findViewById(R.id.cancel_button_dialog);
        final Button proceedBtn = (Button) view.findViewById(R.id.proceed_button_dialog);

        // The dialog's suggestions start from the labels already cached by earlier lookups.
        setAdapterForCitiesForPopup(mCityList);

        ArrayList<String> countriesList = Utils.getNationalityList();

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(mActivity, R.layout.simple_spinner_item_country, countriesList);
        countryCodeSpinner.setAdapter(arrayAdapter);
        countryCodeSpinner.setSelection(0);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogForAddDOB.dismiss();
            }
        });

        selectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar now = Calendar.getInstance();
                final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, hence the +1. The string is then normalised
                        // to dd/MM/yyyy the same way as in onDateSet.
                        String dob = String.valueOf(dayOfMonth) + "/" + String.valueOf(monthOfYear + 1) + "/"
                                + String.valueOf(year);
                        BIRTH_DATE = dob;
                        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                        Date dobStringConverted = null;
                        try {
                            dobStringConverted = formatter.parse(BIRTH_DATE);
                            BIRTH_DATE = formatter.format(dobStringConverted);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        daysEditText.setText(String.valueOf(dayOfMonth));
                        monthEditText.setText(String.valueOf(monthOfYear + 1));
                        yearEditText.setText(String.valueOf(year));

                    }
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                // Limiting the picker to today prevents a future birth date from being picked
                // here.
                datePickerDialog.setMaxDate(now);
                datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
            }
        });

        countryCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                mSelectedNationalityForDOB = countriesList.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        mMaleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelectedGenderForAddDOB = "male";
                mMaleLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.theme_color));
                mFemaleLayout.setBackgroundColor(Color.WHITE);
                mFemaleIcon.setBackgroundResource(R.drawable.unselected_female_icon);
                mMaleIcon.setBackgroundResource(R.drawable.selected_male_icon);
                mMaleLabel.setTextColor(Color.WHITE);
                mFemaleLabel.setTextColor(Color.BLACK);
            }
        });

        mFemaleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelectedGenderForAddDOB = "female";
                mFemaleLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.theme_color));
                mMaleLayout.setBackgroundColor(Color.WHITE);
                mMaleIcon.setBackgroundResource(R.drawable.unselected_male_icon);
                mFemaleIcon.setBackgroundResource(R.drawable.selected_female_icon);
                mFemaleLabel.setTextColor(Color.WHITE);
                mMaleLabel.setTextColor(Color.BLACK);
            }
        });


        mCityEditTextPopUp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The index is bounds-checked against mListCities, so a tap on a stale label
                // beyond the current object list does nothing.
                if (mListCities.size() > 0) {
                    if (i < mListCities.size()) {
                        mCities = mListCities.get(i);
                        mCitySelectedPopUp = mCities.getCity() + ", " + mCities.getState();
                        mCityEditTextPopUp.setText(mCitySelectedPopUp);
                    }
                }
            }
        });

        proceedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog closes before validation, so a rejected entry shows its snackbar with
                // the dialog already gone. Pressing Proceed again reopens it while the cached DOB
                // or gender is still missing.
                alertDialogForAddDOB.dismiss();

                String days = daysEditText.getText().toString();
                String months = monthEditText.getText().toString();
                String year = yearEditText.getText().toString();

                String city = mCityEditTextPopUp.getText().toString();
                String dobForTesting = days + "/" + months + "/" + year;

                // If any date part is filled, the date is validated and normalised. If all three
                // are blank, BIRTH_DATE becomes empty and the "select DOB" message is shown below.
                if (!days.equals("") || !months.equals("") || !year.equals("")) {
                    if (!ValidationUtil.validateDate(dobForTesting)) {
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.invalid_date), mActivity.getString(R.string.ok));
                        return;
                    }
                    BIRTH_DATE = dobForTesting;
                    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                    Date dobStringConverted = null;
                    try {
                        dobStringConverted = formatter.parse(BIRTH_DATE);
                        BIRTH_DATE = formatter.format(dobStringConverted);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    BIRTH_DATE = "";
                }

                String dobHolder = BIRTH_DATE;
                if (dobHolder.isEmpty()) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_select_dob), mActivity.getString(R.string.ok));

                } else {

                    // As on the main form, the city text must equal the label picked in this
                    // dialog.
                    if (mCitySelectedPopUp == null || !city.equals(mCitySelectedPopUp)) {
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.select_city), mActivity.getString(R.string.ok));
                        return;
                    }

                    // The update is sent only when a city object exists. A null profile sends a
                    // null customer id.
                    if (mCities != null) {
                        LocationForSignUp loc = new LocationForSignUp(mCities.getState(),
                                mCities.getStateCode(),
                                mCities.getCity(),
                                mCities.getCityCode(),
                                mCities.getCountry(),
                                mCities.getCountryCode());
                        callUserDobUpdateAPI(mProfile != null ? mProfile.getId() : null, dobHolder, mSelectedGenderForAddDOB, mCities.getCity(), mCities.getState(), mCities.getCountry(), loc);
                    }
                }


            }
        });


        // alertDialogForAddDOB is assigned here, before any of the dialog's buttons can be tapped,
        // so the handlers above can dismiss it.
        addDobDialog.setView(view);
        alertDialogForAddDOB = addDobDialog.create();
        alertDialogForAddDOB.show();

    }

    /**
     * Sends the account holder's DOB, upper-cased gender ("male" becomes "MALE") and city. On a
     * 200 response it caches the returned DOB and gender in Prefs, storing null where they are
     * missing. It then continues the same routing as the Proceed button. A refusal shows the
     * server's message, and a network failure says so.
     */
    public void callUserDobUpdateAPI(String customerId, String dob, String gender, String city, String state, String country, LocationForSignUp loc) {

        APIHandler<Profile> apiHandler = new APIHandler<>();
        apiHandler.callUpdateDobAndGenderAPI(mActivity, customerId, dob, gender.toUpperCase(), city, state, country, loc, new APIListener<Profile>() {
            @Override
            public void onSuccess(Profile model, int responseCodeForEclinic) {
                if (responseCodeForEclinic == 200) {

                    if (model.getBirthDate() != null) {
                        Prefs.setPatientDOB(mActivity, model.getBirthDate());
                    } else {
                        Prefs.setPatientDOB(mActivity, null);
                    }
                    if (model.getGender() != null) {
                        Prefs.setPatientGender(mActivity, model.getGender());
                    } else {
                        Prefs.setPatientGender(mActivity, null);
                    }

                    // After a successful save, a new-patient choice still goes through
                    // registration, just as it would from Proceed.
                    if (mIsAppointmentForMyself || mIsAppointmentForFamilyMembers) {
                        if (mIsChooseDoctorForMeEnable) {
                            navigateToPatientCondition();
                        } else {
                            navigateToConsultationTypeFragment(mSelectedPatientId, null);
                        }
                    } else {
                        callRegisterMedantaUserAPI();
                    }
                }
            }

            @Override
            public void onFailed(Throwable error) {
                // For the message, IOException uses the no-internet text, any other error uses its
                // own message, and a null message falls back to the generic error text.
                String message = error instanceof IOException ? mActivity.getString(R.string.no_internet_connection) : error.getMessage();
                SnackBarHandler.getSnackBar().raiseSnackBar(message != null ? message : mActivity.getString(R.string.something_went_wrong), mActivity.getString(R.string.ok));
            }
        });
    }


    /**
     * Handles the gender toggles, the date-picker icon, the Myself button and Proceed, dispatching
     * on the view id.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // The male and female toggles set mSelectedGender and swap the highlight colours and
            // icons between the two sections.
            case R.id.male_section: {

                mSelectedGender = "male";
                mMaleLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.theme_color));
                mFemaleLayout.setBackgroundColor(Color.WHITE);
                mMaleIcon.setBackgroundResource(R.drawable.selected_male_icon);
                mFemaleIcon.setBackgroundResource(R.drawable.unselected_female_icon);
                mMaleLabel.setTextColor(Color.WHITE);
                mFemaleLabel.setTextColor(Color.BLACK);
            }
            break;
            case R.id.female_section: {

                mSelectedGender = "female";
                mFemaleLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.theme_color));
                mMaleLayout.setBackgroundColor(Color.WHITE);
                mFemaleIcon.setBackgroundResource(R.drawable.selected_female_icon);
                mMaleIcon.setBackgroundResource(R.drawable.unselected_male_icon);
                mFemaleLabel.setTextColor(Color.WHITE);
                mMaleLabel.setTextColor(Color.BLACK);

            }
            break;

            // Shows the picker created in initializeViews. The chosen date is written into the
            // boxes by onDateSet.
            case R.id.select_date:
                mDatePickerDialog.show(getFragmentManager(), "Datepickerdialog");
                break;

            // Myself selects the account holder. It needs a non-null mProfile with a numeric id.
            // The summary view is made INVISIBLE, which keeps its space, and the form is made
            // GONE.
            case R.id.myself:
                mSelectedMember = "MySelf";
                mMedantaId = mProfile.getMedantaId();
                mSelectedPatientId = Integer.parseInt(mProfile.getId());

                mIsNewPatientSelected = false;
                mSpinnerLayout.setBackgroundColor(Color.WHITE);
                mMySelf.setBackgroundColor(getResources().getColor(R.color.theme_color));
                mMySelf.setTextColor(Color.WHITE);

                mIsAppointmentForMyself = true;
                mIsAppointmentForFamilyMembers = false;

                mSelectedPatientView.setVisibility(View.INVISIBLE);
                mNewPatientInfoView.setVisibility(View.GONE);
                if (spinnerSelectedTextView != null) {
                    spinnerSelectedTextView.setBackgroundColor(Color.WHITE);
                    spinnerSelectedTextView.setTextColor(Color.BLACK);
                }
                break;

            case R.id.proceed:

                // Instant booking and vaccination run directly only for self or family. For
                // example, a new patient in instant mode clears both flags, falls to registration
                // below, and on success reaches callInstantBookAPI(true, key).
                if (mIsInstantBooking && (mIsAppointmentForMyself || mIsAppointmentForFamilyMembers)) {
                    callInstantBookAPI(false, null);

                } else if (mIsCovidVaccination && (mIsAppointmentForMyself || mIsAppointmentForFamilyMembers)) {
                    callBookCovidVaccinationAPI(null);

                } else {
                    // DOB and gender come from the Prefs cache, which callUserDobUpdateAPI
                    // refreshes after a successful update.
                    String dob = Prefs.getPatientDob(mActivity);
                    String gender = Prefs.getPatientGender(mActivity);

                    // The user's own profile needs a DOB and gender before booking
                    if ((gender == null || dob == null) && mIsAppointmentForMyself) {
                        raiseAddDOBDialog();
                    } else {
                        if (mIsAppointmentForMyself || mIsAppointmentForFamilyMembers) {
                            if (mIsChooseDoctorForMeEnable) {
                                navigateToPatientCondition();
                            } else {
                                navigateToConsultationTypeFragment(mSelectedPatientId, null);
                            }
                        } else {
                            callRegisterMedantaUserAPI();
                        }
                    }
                }
        }

    }

    /**
     * Requests an instant slot for mSelectedPatientId, adding isOtherUser=true when the patient
     * was just registered. On 200 it builds the appointment query map and opens the confirmation
     * screen with it.
     */
    private void callInstantBookAPI(boolean isUserRegistered, String userType) {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("patientId", String.valueOf(mSelectedPatientId));

        if (isUserRegistered) {
            queryMap.put("isOtherUser", "true");
        }
        APIHandler<InstantBookingResponse> apiHandler = new APIHandler<>();
        apiHandler.callInstantBooking(mActivity, queryMap, new APIListener<InstantBookingResponse>() {
            @Override
            public void onSuccess(InstantBookingResponse instantBookingResponse, int statusCode) {
                if (statusCode == 200) {
                    Map<String, String> map = new HashMap<>();

                    map.put("followUpVisit", "false");
                    map.put("visitDate", instantBookingResponse.getDate());
                    // The slot's start time is the text before the first "-". For example,
                    // "10:30-10:45" gives "10:30".
                    String slotsTime = instantBookingResponse.getTimeSlot().split("-")[0];

                    String dateTime = instantBookingResponse.getDate() + " " + slotsTime;
                    Calendar dateCalendar = Calendar.getInstance();
                    Date instantDate = Utils.setTimeZoneForCalender(dateTime);
                    dateCalendar.setTime(instantDate);

                    // The pattern "hh:mm" writes the Date returned by Utils.setTimeZoneForCalender
                    // on the 12-hour clock. The AM/PM marker is computed separately by getAMPM.
                    SimpleDateFormat format = new SimpleDateFormat("hh:mm");
                    String pickedUpTime = format.format(dateCalendar.getTime());

                    map.put("appointmentTime", slotsTime);
                    map.put("appointmentDate", instantBookingResponse.getDate());
                    map.put("visitMode", instantBookingResponse.getConsultations().getConsultationType().getName());
                    map.put("patientId", String.valueOf(mSelectedPatientId));
                    map.put("facilityId", instantBookingResponse.getFacilityId());
                    map.put("doctorId", String.valueOf(instantBookingResponse.getDoctor().getId()));
                    map.put("clinicCode", instantBookingResponse.getClinicCode());
                    // In this map isOtherUser is always "false", whatever was sent in the booking
                    // query.
                    map.put("isOtherUser", "false");

                    navigateToAppointmentConfirmation(instantBookingResponse.getBlockedRefId(),
                            map, instantBookingResponse, userType, slotsTime, pickedUpTime);

                } else {
                    SnackBarHandler.getSnackBar()
                            .raiseSnackBar(instantBookingResponse.getMessage(), "OK");
                }
            }

            @Override
            public void onFailed(Throwable error) {
            }
        });
    }

    /**
     * Fills the shared argument bundle for the prepayment confirmation screen and adds it over
     * this one. The query map travels as a single JSON string under "queryMap".
     */
    private void navigateToAppointmentConfirmation(String blockRefId, Map<String, String> queryMap, InstantBookingResponse response, String userType, String time, String timeIST) {
        String mapString = new Gson().toJson(queryMap);
        Bundle bundle = getArguments();
        Fragment appointmentConfirmationFragment = new AppointmentWithPrepaymentDetailFragment();
        bundle.putBoolean("is_instant_booking", true);
        bundle.putString("instant_booking_time", time);
        bundle.putString("instant_booking_time_ist", timeIST);
        bundle.putString("block_ref_id", blockRefId);
        bundle.putString("queryMap", mapString);

        bundle.putString("isPrePayment", response.getPrepaymentMandatory());
        bundle.putString("refundApplicable", response.getRefundApplicable());

        bundle.putString("remarks", null);
        bundle.putSerializable("doctor_dto", response.getDoctor());
        bundle.putString("preferred_date", null);
        bundle.putString("preferred_slot_time", null);
        bundle.putString("selected_consult_mode", response.getConsultations().getConsultationType().getName());
        try {
            // If the response date cannot be parsed, the stack trace is printed and the schedule
            // key is left unset.
            bundle.putSerializable("schedule_model_for_appointment", createModelForAppointmentScheduleIfNeeded(response));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        bundle.putBoolean("is_appointment_for_family_members", mIsAppointmentForFamilyMembers);

        if (userType != null) {
            bundle.putString("user_type", userType);
        }

        if (mIsNewPatientSelected) {
            bundle.putString("is_appointment_for_myself", String.valueOf(false));
            bundle.putString("selected_patient", mPatientFirstNameEditText.getText().toString() + " " + mPatientLastNameEditText.getText().toString());
        } else {
            bundle.putString("selected_patient", mSelectedMember);
        }

        // This later put overwrites the value written in the new-patient branch above. The result
        // is unchanged, because choosing "New Member" already set mIsAppointmentForMyself to
        // false.
        bundle.putString("is_appointment_for_myself", String.valueOf(mIsAppointmentForMyself));
        System.out.println("is myself " + mIsAppointmentForMyself);

        bundle.putString("patient_id", String.valueOf(mSelectedPatientId));
        bundle.putString("doctor_id", String.valueOf(response.getDoctor().getId()));
        bundle.putInt("selected_consult_type", response.getConsultations().getConsultationType().getId() - 1);
        bundle.putString("selected_doctor", response.getDoctor().getFirstName() + " " + response.getDoctor().getLastName());
        bundle.putString("AM_PM", getAMPM(response));

        appointmentConfirmationFragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        View root = getView();
        ViewGroup viewGroup = (ViewGroup) root.getParent();
        int bottomShadow = viewGroup.getId();

        transaction.add(bottomShadow, appointmentConfirmationFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Returns the AM/PM marker, in the default locale, for the slot's start time. The start time
     * is taken the same way as in callInstantBookAPI.
     */
    private String getAMPM(InstantBookingResponse response) {

        String slotsTime = response.getTimeSlot().split("-")[0];
        String dateTime = response.getDate() + " " + slotsTime;
        Calendar dateCalendar = Calendar.getInstance();
        Date instantDate = Utils.setTimeZoneForCalender(dateTime);
        dateCalendar.setTime(instantDate);

        SimpleDateFormat format = new SimpleDateFormat("a");
        String pickedUpTime = format.format(dateCalendar.getTime());

        return pickedUpTime;
    }

    /**
     * Converts the response date from yyyy-MM-dd to dd/MM/yyyy and the slot start to hh:mm:ss. For
     * example, day 5 of month 3 becomes "05/03/" plus the year, and "10:30-10:45" becomes
     * "10:30:00". The consult type is rebuilt from postion + 1, which is the original id again.
     */
    private AppointmentScheduleModel createModelForAppointmentScheduleIfNeeded(InstantBookingResponse response) throws ParseException {
        int postion = response.getConsultations().getConsultationType().getId() - 1;
        AppointmentScheduleModel appointmentModel = new AppointmentScheduleModel();

        SimpleDateFormat parseformat = new SimpleDateFormat("yyyy-MM-dd");
        Date dateParsed = parseformat.parse(response.getDate());
        SimpleDateFormat itemDateformat = new SimpleDateFormat("dd/MM/yyyy");
        String date = itemDateformat.format(dateParsed);
        ScheduleForAppointment scheduleForAppointment = new ScheduleForAppointment();
        String time = response.getTimeSlot().split("-")[0] + ":00";
        scheduleForAppointment.setDate(date);
        scheduleForAppointment.setTime(time);
        appointmentModel.setSchedule(scheduleForAppointment);
        appointmentModel.setClinicCode(response.getClinicCode());
        appointmentModel.setFacilityId(response.getFacilityId());
        appointmentModel.setOverbooking(false);
        appointmentModel.setOriginStatus("NEW");
        DoctorId model = new DoctorId();
        model.setId(response.getDoctor().getId());
        ConsultType type = new ConsultType(postion + 1);
        appointmentModel.setConsultationType(type);
        appointmentModel.setDoctor(model);
        return appointmentModel;
    }


    /**
     * Shows the account holder from the "profile" argument and seeds mMedantaId and
     * mSelectedPatientId from it. With no profile, the text views keep their layout defaults and
     * mSelectedPatientId stays 0.
     */
    public void updateMyDetail() {
        mProfile = (Profile) getArguments().getSerializable("profile");
        if (mProfile != null) {
            mMedantaId = mProfile.getMedantaId();
            mSelectedPatientId = Integer.parseInt(mProfile.getId());
            mUserName.setText(mProfile.getFirstName() + " " + mProfile.getLastName());
            mUserEmail.setText(mProfile.getEmail());

            String dob = mProfile.getBirthDate();
            if (dob != null) {

                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                try {
                    Date dobStringConverted = formatter.parse(dob);
                    int age = getDiffYears(dobStringConverted, new Date());
                    mUserAge.setText(String.valueOf(age) + " " + mActivity.getString(R.string.years));

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            mUserPhone.setText(mProfile.getContactNumber());

            // A null ID shows the "not available" string. Otherwise the label is followed by the
            // ID.
            if (mProfile.getMedantaId() == null) {
                mUserId.setText(mActivity.getString(R.string.medanta_id_na));
            } else {
                mUserId.setText(mActivity.getString(R.string.medanta_id) + " " + mProfile.getMedantaId());
            }

        }
    }

    /**
     * Counts whole years from first to last. It subtracts the calendar years, then takes one off
     * if last's month and day fall before first's. For example, a birthday on day 15 of month 8,
     * checked on day 10 of month 8 with a 34-year difference, gives 33.
     */
    public static int getDiffYears(Date first, Date last) {
        Calendar a = getCalendar(first);
        Calendar b = getCalendar(last);
        int diff = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
        if (a.get(Calendar.MONTH) > b.get(Calendar.MONTH) ||
                (a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DATE) > b.get(Calendar.DATE))) {
            diff--;
        }
        return diff;
    }

    /**
     * Returns a Calendar in Locale.US set to the given instant.
     */
    public static Calendar getCalendar(Date date) {
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(date);
        return cal;
    }


    /**
     * Parses the "list_of_family" JSON argument into mFamilyList and rebuilds the spinner adapter.
     * Gson returns null for a missing string, and the spinner then shows only the two fixed
     * labels.
     */
    public void updateFamilyMember() {
        Type listType = new TypeToken<List<Family>>() {
        }.getType();
        List<Family> myList = new Gson().fromJson(getArguments().getString("list_of_family"), listType);
        mFamilyList = myList;
        ArrayList<String> familyMembers = getListOfFamilyMembers(myList == null ? null : mFamilyList);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, R.layout.saved_patient_item, familyMembers);
        mSavedPatientSpinner.setAdapter(adapter);
    }

    /**
     * Always starts with the "Family Members" placeholder and "New Member", followed by each
     * member's "First Last". The result is also stored in mFamilyMemberArrayList for the spinner
     * listener.
     */
    public ArrayList<String> getListOfFamilyMembers(List<Family> familyList) {
        mFamilyMemberArrayList = new ArrayList<>();
        mFamilyMemberArrayList.add("Family Members");
        mFamilyMemberArrayList.add("New Member");
        if (familyList != null) {
            for (int i = 0; i < familyList.size(); i++) {
                Profile familyMember = familyList.get(i).getFamilyMember();
                String nameOfUser = familyMember.getFirstName() + " " + familyMember.getLastName();
                mFamilyMemberArrayList.add(nameOfUser);
            }
        }

        return mFamilyMemberArrayList;
    }

    /**
     * Writes the patient choice into the shared argument bundle, then adds the consultation-type
     * screen with the USER_EXISTED_FRAGMENT tag and back-stack name. The patient id stored is
     * mSelectedPatientId.
     */
    public void navigateToConsultationTypeFragment(int patientId, String userType) {
        Bundle bundle = getArguments();
        bundle.putString("patient_id", String.valueOf(mSelectedPatientId));
        bundle.putString("is_appointment_for_myself", String.valueOf(mIsAppointmentForMyself));
        bundle.putString("mphrx_id", mMedantaId);

        if (userType != null) {
            bundle.putString("user_type", userType);
        } else {
            bundle.putString("user_type", null);
        }
        bundle.putBoolean("is_appointment_for_family_members", mIsAppointmentForFamilyMembers);
        if (mIsNewPatientSelected) {
            bundle.putString("is_appointment_for_myself", String.valueOf(false));
            bundle.putString("selected_patient", mPatientFirstNameEditText.getText().toString() + " " + mPatientLastNameEditText.getText().toString());

        } else {
            bundle.putString("selected_patient", mSelectedMember);
        }
        System.out.println("is myself " + mIsAppointmentForMyself);
        mTypeOfConsultFragment = TypeOfConsultToDoctorFragment.getInstance(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        View root = getView();
        ViewGroup viewGroup = (ViewGroup) root.getParent();
        int bottomShadow = viewGroup.getId();

        transaction.add(bottomShadow, mTypeOfConsultFragment, USER_EXISTED_FRAGMENT);
        transaction.addToBackStack(USER_EXISTED_FRAGMENT);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Handles the main form's picker. The zero-based month gets +1, and the three boxes receive
     * unpadded numbers. Registration later reads the boxes again and normalises them itself.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        String dob = String.valueOf(dayOfMonth) + "/" + String.valueOf(monthOfYear + 1) + "/"
                + String.valueOf(year);
        BIRTH_DATE = dob;
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        Date dobStringConverted = null;
        try {
            dobStringConverted = formatter.parse(BIRTH_DATE);
            BIRTH_DATE = formatter.format(dobStringConverted);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        mDaysEditText.setText(String.valueOf(dayOfMonth));
        mMonthEditText.setText(String.valueOf(monthOfYear + 1));
        mYearEditText.setText(String.valueOf(year));
    }

    /**
     * Opens the patient-condition screen for the choose-doctor-for-me flow. Bundle keys not
     * written here, such as "mphrx_id" and "user_type", keep whatever values the shared bundle
     * already holds.
     */
    private void navigateToPatientCondition() {
        Bundle bundle = getArguments();
        bundle.putString("patient_id", String.valueOf(mSelectedPatientId));
        bundle.putString("is_appointment_for_myself", String.valueOf(mIsAppointmentForMyself));
        bundle.putBoolean("is_appointment_for_family_members", mIsAppointmentForFamilyMembers);
        if (mIsNewPatientSelected) {
            bundle.putString("selected_patient", mPatientFirstNameEditText.getText().toString() + " " + mPatientLastNameEditText.getText().toString());
        } else {
            bundle.putString("selected_patient", mSelectedMember);
        }
        System.out.println("is myself " + mIsAppointmentForMyself);
        Fragment patientCondition = PatientConditionFragment.getInstance(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        View root = getView();
        ViewGroup viewGroup = (ViewGroup) root.getParent();
        int bottomShadow = viewGroup.getId();

        transaction.add(bottomShadow, patientCondition, USER_EXISTED_FRAGMENT);
        transaction.addToBackStack(USER_EXISTED_FRAGMENT);
        transaction.commitAllowingStateLoss();
    }
}
