/*
 * Collects a new family member's details in a form, creates an account for them with a sign-up
 * call, then links that account to the current user under the chosen relation. onCreateView binds
 * the views, prepares a date picker capped at today, loads relation names from the server into the
 * spinner and wires the listeners. Typing in the city field makes the adapter call getData, which
 * starts a city lookup; when the lookup returns, a new adapter replaces the old one. Submitting
 * validates the form and sends the sign-up request; on HTTP 200 the returned id goes into the link
 * request, whose success message can take the user back to the dashboard. Gender, birth date and
 * relation live in fields that the click handlers write and the submit path reads.
 */
package app.ui.medanta_user.family_members;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.adapters.DataAdapterForAutoCompleteTextView;
import app.api.APIHandler;
import app.country_with_flag.BaseFlagFragment;
import app.listeners.APIListener;
import app.model.family_members.Cities;
import app.model.family_members.LinkFamilyMembers;
import app.model.family_members.LinkedMember;
import app.model.family_members.ReasonType;
import app.model.search_doctor.SignUp;
import app.ui.medanta_user.medanta_user_dashboard.MedantaDashboardActivity;
import app.utils.SnackBarHandler;
import app.utils.ValidationUtil;

import com.mds.medanta.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

/**
 * Acts as its own listener for view clicks, date picker results and adapter data requests.
 * mLastEnteredPhone, initUI and initCodes are not declared here, so they come from
 * BaseFlagFragment.
 */
public class LinkNewMemberFragment extends BaseFlagFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener, DataAdapterForAutoCompleteTextView.GetData {

    /**
     * Stays null until the relation lookup succeeds, and then holds exactly the strings the
     * spinner shows, so a spinner position indexes it directly.
     */
    private String relationArray[];
    private Activity mActivity;
    private EditText mFirstNameEditText;
    private EditText mLastNameEditText;
    private ImageView mSelectDate;
    private EditText mEmailEditText;
    private EditText mPhoneEditText;
    private EditText mDaysEditText;
    private EditText mMonthEditText;
    private EditText mYearEditText;
    private RelativeLayout mMaleLayout;
    private RelativeLayout mFemaleLayout;
    private TextView mMaleLabel;
    private TextView mFemaleLabel;
    private ImageView mMaleIcon;
    private ImageView mFemaleIcon;
    private EditText mStateEditText;
    private AutoCompleteTextView mCityEditText;
    private EditText mPostalCodeEditText;
    private Button mSubmit;
    /**
     * Holds the birth date as dd/MM/yyyy text. The date picker writes it, and submit overwrites it
     * from the three edit boxes.
     */
    public String mSelectedBirhDate;
    /**
     * Sent as the gender in the sign-up request. It stays "male" until one of the gender sections
     * is tapped.
     */
    private String mSelectedGender = "male";
    private Spinner relationShipSpinner;
    /**
     * Stays null until the spinner reports a selection, and submit refuses to go on while it is
     * null.
     */
    private String mRelation;
    private EditText mStreetAddressEditBox;
    /**
     * Overwritten at submit with the country field's text, then passed into two positions of the
     * SignUp constructor.
     */
    private String mNationality = "Indian";
    private EditText mCountryEditText;
    /**
     * Kept in step with mListCities: suggestion i is the name of mListCities.get(i), which is how
     * a picked suggestion finds its state and country.
     */
    private ArrayList<String> mCityList = new ArrayList<>();
    private List<Cities> mListCities = new ArrayList<>();
    private DataAdapterForAutoCompleteTextView mDataAdapterForAutoCompleteTextView;
    private DatePickerDialog mDatePickerDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    public static Fragment getInstance(Bundle bundle) {
        Fragment fragment = new LinkNewMemberFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout params are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.link_new_member, null);

        initUI(view);

        Button addFamilyMember = view.findViewById(R.id.add_family_member_button);
        mFirstNameEditText = view.findViewById(R.id.first_name);
        mLastNameEditText = view.findViewById(R.id.last_name);
        mSelectDate = view.findViewById(R.id.select_date);
        mEmailEditText = view.findViewById(R.id.email_edit_box);
        mPhoneEditText = view.findViewById(R.id.phone_edit_box);
        mDaysEditText = view.findViewById(R.id.day_edit_box);
        mMonthEditText = view.findViewById(R.id.month_edit_box);
        mYearEditText = view.findViewById(R.id.year_edit_box);
        mMaleLayout = view.findViewById(R.id.male_section);
        mFemaleLayout = view.findViewById(R.id.female_section);
        mMaleLabel = view.findViewById(R.id.male_label);
        mFemaleLabel = view.findViewById(R.id.female_label);
        mMaleIcon = view.findViewById(R.id.male_icon);
        mFemaleIcon = view.findViewById(R.id.female_icon);
        mStateEditText = view.findViewById(R.id.state_edit_box);
        // State and country cannot be typed; they are filled only from the Cities entry of a
        // picked suggestion.
        mStateEditText.setEnabled(false);
        mStreetAddressEditBox = view.findViewById(R.id.street_address);
        mCityEditText = view.findViewById(R.id.city_edit_box);
        // Suggestions are requested only once at least three characters are typed.
        mCityEditText.setThreshold(3);
        mPostalCodeEditText = view.findViewById(R.id.postal_code_edit_box);
        mSubmit = view.findViewById(R.id.sumbit_to_server);
        ImageView backImage = view.findViewById(R.id.back);
        TextView cancel = view.findViewById(R.id.cancel);
        relationShipSpinner = view.findViewById(R.id.relationship);
        mCountryEditText = view.findViewById(R.id.country_edittext);
        mCountryEditText.setEnabled(false);
        Calendar now = Calendar.getInstance();
        // The picker opens on today's date, and setMaxDate stops future dates from being picked
        // there. Dates typed into the boxes are checked for the future separately at submit.
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        mDatePickerDialog = datePickerDialog;
        datePickerDialog.setMaxDate(now);

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callFamilyMemberSignUpAPI();
            }
        });

        addFamilyMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddFamilyMembersFragment addFamilyMembersFragment = new AddFamilyMembersFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.user_dashboard_container, addFamilyMembersFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commitAllowingStateLoss();
            }
        });

        mCityEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // mListCities is replaced each time a lookup returns, so the position is checked
                // against its current size before use.
                if (i < mListCities.size()) {
                    mStateEditText.setText(mListCities.get(i).getState());
                    mCountryEditText.setText(mListCities.get(i).getCountry());
                }
            }
        });

        // Gives the field an empty adapter, and so a GetData hook, before any lookup has run.
        setAdapterForCities(mCityList);

        mMaleLayout.setOnClickListener(this);
        mFemaleLayout.setOnClickListener(this);
        mSelectDate.setOnClickListener(this);
        backImage.setOnClickListener(this);
        cancel.setOnClickListener(this);
        // Loads the relation names asynchronously; the spinner stays empty until the response
        // arrives.
        getRelationShipArray();

        relationShipSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same array the spinner adapter was built from.
                mRelation = relationArray[position];

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initCodes(mActivity);
    }

    private void getRelationShipArray() {
        final APIHandler<List<ReasonType>> apiHandler = new APIHandler<>();
        // Asks for the "FAMILY_RELATIONS" reason types and uses each entry's name as a spinner
        // item. If this call fails, the spinner stays empty and mRelation stays null, so submit
        // shows the fill-all-fields message.
        apiHandler.getReasonTypeAPI(mActivity, "FAMILY_RELATIONS", new APIListener<List<ReasonType>>() {
            @Override
            public void onSuccess(List<ReasonType> object, int statusCode) {
                relationArray = new String[object.size()];
                for (int i = 0; i < object.size(); i++) {
                    relationArray[i] = object.get(i).getName();
                }

                ArrayAdapter adapter = new ArrayAdapter<>(mActivity, R.layout.simple_spinner_item_country, relationArray);
                relationShipSpinner.setAdapter(adapter);
            }

            @Override
            public void onFailed(Throwable cause) {

            }
        });
    }

    /**
     * Builds the birth date from the three boxes and validates it. It then normalizes the date and
     * checks the required fields, the email format and that the date is not in the future, before
     * sending the sign-up request. Each failed check shows a snackbar and stops.
     */
    private void callFamilyMemberSignUpAPI() {

        final String firstName = mFirstNameEditText.getText().toString();
        final String lastName = mLastNameEditText.getText().toString();
        String phone = mPhoneEditText.getText().toString();
        final String email = mEmailEditText.getText().toString();
        final String gender = mSelectedGender;
        String birthDateday = mDaysEditText.getText().toString();
        String birthDateMonth = mMonthEditText.getText().toString();
        String birthDateyYear = mYearEditText.getText().toString();
        // For example, boxes "5", "3" and "1990" give "5/3/1990". The parse and format below turn
        // it into "05/03/1990".
        final String enteredDate = birthDateday + "/" + birthDateMonth + "/" + birthDateyYear;
        mSelectedBirhDate = enteredDate;
        if (!ValidationUtil.validateDate(enteredDate)) {
            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.invalid_date), mActivity.getString(R.string.ok));
            return;
        }
        if (!ValidationUtil.validateDate(mSelectedBirhDate)) {
            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.invalid_date), mActivity.getString(R.string.ok));
            return;
        }
        // If parsing fails, date stays null. The future-date check is then skipped, and birthDate
        // keeps the raw entered text.
        Date date = null;
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        try {
            date = formatter.parse(mSelectedBirhDate);
            mSelectedBirhDate = formatter.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        final String birthDate = mSelectedBirhDate;
        final String state = mStateEditText.getText().toString();
        final String city = mCityEditText.getText().toString();
        final String pinCode = mPostalCodeEditText.getText().toString();

        final String streetAddess = mStreetAddressEditBox.getText().toString();
        mNationality = mCountryEditText.getText().toString();
        // Required fields are first and last name, phone, email, the three date parts, state and a
        // chosen relation. City, postal code and street address may be empty.
        if (ValidationUtil.checkForNonEmpty(firstName) && ValidationUtil.checkForNonEmpty(lastName)
                && ValidationUtil.checkForNonEmpty(phone) && ValidationUtil.checkForNonEmpty(email)
                && ValidationUtil.checkForNonEmpty(birthDateday) && ValidationUtil.checkForNonEmpty(birthDateMonth)
                && ValidationUtil.checkForNonEmpty(birthDateyYear) && ValidationUtil.checkForNonEmpty(state)
                && mRelation != null) {

            if (!ValidationUtil.isValidEmail(email)) {
                SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.invalid_email), mActivity.getString(R.string.ok));
                return;
            }
            // Rejects any birth date later than the current moment.
            if (date != null && date.compareTo(new Date()) > 0) {
                SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.future_date_not_allowed), mActivity.getString(R.string.ok));
                return;
            }

            SignUp signUp = new SignUp(firstName, email, lastName, phone, mLastEnteredPhone, gender, mNationality, city, mNationality, state, mRelation, pinCode, birthDate, streetAddess, null);
            // The user name is composed of the details as they were entered
            String name = firstName + lastName + enteredDate + gender + phone;
            // With "Ann", "Lee", "5/3/1990", "female" and "9876543210", the name is
            // "AnnLee5/3/1990female9876543210". The parts are joined with no separator, and the
            // date is the unnormalized enteredDate.
            signUp.setUserName(name);
            APIHandler<SignUp> signUpAPIHandler = new APIHandler<>();
            signUpAPIHandler.callSignUpAPI(mActivity, signUp, "false", new APIListener<SignUp>() {
                @Override
                public void onSuccess(SignUp object, int statusCode) {

                    // Only HTTP 200 goes on to linking; any other status shows the message carried
                    // in the response object.
                    if (statusCode == HttpURLConnection.HTTP_OK) {

                        // The new account's id arrives as a string and is parsed to an int for the
                        // link request, which reuses the relation chosen on this form.
                        LinkedMember linkedMember = new LinkedMember(Integer.parseInt(object.getId()));
                        LinkFamilyMembers linkFamilyMembers = new LinkFamilyMembers(linkedMember, mRelation);
                        callLinkFamilyMembers(linkFamilyMembers);

                    } else {
                        SnackBarHandler.getSnackBar().raiseSnackBar(object.getMessage(), mActivity.getString(R.string.ok));
                    }
                }

                @Override
                public void onFailed(Throwable cause) {

                    // Only network failures are reported, and only while the fragment is still
                    // attached; other failures show nothing.
                    if (cause instanceof IOException && isAdded()) {
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                    }
                }
            });

        } else {
            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_fill_all_fields), mActivity.getString(R.string.ok));
        }


    }

    /**
     * Starts an asynchronous lookup for cities matching the typed text and returns mCityList as it
     * is at call time. The cities from this response reach the field later, through
     * setAdapterForCities in the callback.
     */
    private ArrayList<String> getAllCitiesList(String partialCityNameString) {
        APIHandler<List<Cities>> apiHandler = new APIHandler<>();
        apiHandler.callGetCitiesAPI(mActivity, partialCityNameString, new APIListener<List<Cities>>() {
            @Override
            public void onSuccess(List<Cities> object, int statusCode) {
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    // Both lists are replaced together, so suggestion positions keep matching
                    // Cities entries.
                    mListCities = object;
                    mCityList = setDataForCities(object);
                    setAdapterForCities(mCityList);
                }
            }

            @Override
            public void onFailed(Throwable cause) {

            }
        });

        return mCityList;
    }

    /**
     * Builds a fresh adapter each time and passes this fragment as its GetData hook, so typing in
     * the field calls back into getData.
     */
    private void setAdapterForCities(ArrayList<String> cityList) {
        mDataAdapterForAutoCompleteTextView = new DataAdapterForAutoCompleteTextView(mActivity, R.layout.simple_spinner_item_country, cityList, this);
        mCityEditText.setAdapter(mDataAdapterForAutoCompleteTextView);
        mDataAdapterForAutoCompleteTextView.notifyDataSetChanged();
    }

    /**
     * Maps each Cities entry to its city name, keeping the order so that indexes match
     * mListCities.
     */
    private ArrayList<String> setDataForCities(List<Cities> cities) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < cities.size(); i++) {
            list.add(cities.get(i).getCity());
        }
        return list;
    }

    private void callLinkFamilyMembers(LinkFamilyMembers linkFamilyMembers) {
        APIHandler<ResponseBody> apiHandler = new APIHandler<>();
        apiHandler.callLinkFamilyMembers(mActivity, linkFamilyMembers, new APIListener<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody object, int statusCode) {
                // On 200, shows a snackbar with an OK action. Tapping it starts the dashboard
                // activity and finishes the current one. Any other status shows a generic server
                // error.
                if (statusCode == 200) {
                    SnackBarHandler.getSnackBar().raiseSnackBarForRetry(mActivity.getString(R.string.family_member_linked_request_sent_msg), mActivity.getString(R.string.ok), new SnackBarHandler.RetryCallListener() {
                        @Override
                        public void retryClicked() {
                            Intent i = new Intent(mActivity, MedantaDashboardActivity.class);
                            mActivity.startActivity(i);
                            mActivity.finish();
                        }
                    });

                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.server_error), mActivity.getString(R.string.ok));
                }
            }

            @Override
            public void onFailed(Throwable cause) {
                // Only IOException failures produce a message.
                if (cause instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }


    /**
     * Back and cancel both pop this fragment off the back stack. The date icon opens the shared
     * picker, and each gender section records its gender and restyles both sections.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
                getFragmentManager().popBackStack();
                break;
            case R.id.cancel:
                getFragmentManager().popBackStack();
                break;
            case R.id.select_date:
                mDatePickerDialog.show(getFragmentManager(), "Datepickerdialog");
                break;
            case R.id.male_section:
                mSelectedGender = "male";
                // The chosen section takes the theme color with a white label, and the other turns
                // white with a black label.
                mMaleLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.theme_color));
                mFemaleLayout.setBackgroundColor(Color.WHITE);
                mFemaleIcon.setBackgroundResource(R.drawable.selected_female_icon);
                mMaleIcon.setBackgroundResource(R.drawable.unselected_male_icon);
                mMaleLabel.setTextColor(Color.WHITE);
                mFemaleLabel.setTextColor(Color.BLACK);
                break;
            case R.id.female_section:
                mSelectedGender = "female";
                mFemaleLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.theme_color));
                mMaleLayout.setBackgroundColor(Color.WHITE);
                mMaleIcon.setBackgroundResource(R.drawable.selected_male_icon);
                mFemaleIcon.setBackgroundResource(R.drawable.unselected_female_icon);
                mFemaleLabel.setTextColor(Color.WHITE);
                mMaleLabel.setTextColor(Color.BLACK);
                break;
        }
    }

    /**
     * The picker reports a zero-based month, so 1 is added. For example, year 1990, monthOfYear 2
     * and day 5 give "5/3/1990", which is stored as "05/03/1990". The boxes receive the unpadded
     * "5", "3" and "1990", and submit rebuilds the date from those boxes.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        String date;
        monthOfYear = monthOfYear + 1;
        date = String.valueOf(dayOfMonth);
        date = date + "/";
        date = date + monthOfYear;
        date = date + "/";
        date = date + String.valueOf(year);
        mSelectedBirhDate = date;
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        Date myDate;
        try {
            myDate = formatter.parse(mSelectedBirhDate);
            mSelectedBirhDate = formatter.format(myDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mDaysEditText.setText(String.valueOf(dayOfMonth));
        mMonthEditText.setText(String.valueOf(monthOfYear));
        mYearEditText.setText(String.valueOf(year));
    }

    /**
     * Called by the city adapter with the typed text. It starts a lookup and returns the list
     * currently held.
     */
    @Override
    public ArrayList<String> getData(String content) {
        mCityList = getAllCitiesList(content);
        return mCityList;
    }
}
