/*
 * Shows the doctors that match the diseases passed in the arguments, lets the user filter them by
 * location and pick one or ask for one to be chosen, then opens the next booking screen.
 * initializeViews reads the gender, doctor type and disease list from the arguments and requests
 * the location list. Filling the spinner in setSpinner leads to callSearchAPI, and updateUI turns
 * its result into the list adapter. A row tap stores the doctor's name, id, first specialization
 * and DTO in fields that the navigation methods later write into the argument bundle. Proceeding
 * opens ContactDetailFragment when no token is stored; otherwise it chains callGetProfileAPI,
 * callGetFamilyMembersAPI and navigateToExistingUser.
 */
package app.ui.new_user.ailment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SelectADoctorRecyclerViewAdapter;
import app.analytics.FireBaseAnalyticsHandler;
import app.api.APIHandler;
import app.helpers.DividerItemDecoration;
import app.helpers.RecyclerTouchListener;
import app.listeners.APIListener;
import app.model.Profile;
import app.model.family_members.Family;
import app.model.search_doctor.DoctorDto;
import app.model.search_doctor.DoctorList;
import app.model.search_doctor.DoctorSearchLocationItem;
import app.model.search_doctor.SearchedDoctors;
import app.model.search_doctor.Specilazation;
import app.prefs.Prefs;
import app.ui.new_user.home.MainActivity;
import app.ui.new_user.home.SearchForAppointmentFragment;
import app.ui.new_user.patient_appointment.BaseFragment;
import app.ui.new_user.patient_appointment.ContactDetailFragment;
import app.ui.new_user.patient_appointment.UserExistingFragment;
import app.utils.SnackBarHandler;
import app.utils.ValidationUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.google.gson.Gson;
import com.mds.medanta.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * SelectDoctorFragment.java lists the doctors found for the selected diseases and lets the user pick one,
 * optionally filtered by location.
 */

public class SelectDoctorFragment extends BaseFragment {

    /**
     * Sent as "selected_doctor" in place of a doctor's name when the user asks for a doctor to be
     * chosen for them.
     */
    public static final String CHOOSE_DOCTOR_FOR_ME = "Choose Doctor For Me";
    /**
     * Used as both the fragment tag and the back stack name for every screen this fragment adds.
     */
    public static final String SELECT_A_DOCTOR_VIEW = "SELECT_A_DOCTOR";
    private static final String TAG = SelectDoctorFragment.class.getSimpleName();
    /**
     * Set in onAttach and used as the Context for each API call, dialog and string lookup.
     */
    private Activity mActivity;
    private RecyclerView mSelectDoctorRecyclerView;
    /**
     * The latest search result, replaced by each updateUI call; row positions from the touch
     * listener index into it.
     */
    private List<DoctorList> mDoctorLists;
    /**
     * The tapped doctor's full name; the proceed button refuses to continue while it is null or
     * empty.
     */
    private String mSelectedDoctor;
    /**
     * Set on a row tap together with mSpecilazation and doctorDto, and copied into the bundle on
     * navigation.
     */
    private int mDoctorId;
    private Specilazation mSpecilazation;
    private DoctorDto doctorDto;
    /**
     * Rebuilt by every updateUI call and by the choose-for-me button, so any row highlight is
     * dropped each time.
     */
    private SelectADoctorRecyclerViewAdapter mDoctorsRecyclerViewAdapter;
    private Profile mProfile;
    private TextView mChooseADoctorForMe;
    private Dialog mProgressDialog;
    private TextView mFoundedDoctors;
    /**
     * JSON of the family member list, filled just before navigateToExistingUser reads it.
     */
    private String mListOfFamilyInString;
    /**
     * The search type read from the "mType" argument; it goes to the search APIs and the analytics
     * event.
     */
    private String mType;
    /**
     * -1 means no row is selected.
     */
    private int mSelectedPosition = -1;
    /**
     * Decides which keys the navigation methods write; a row tap sets it false and the
     * choose-for-me button sets it true.
     */
    private boolean mIsChooseDoctorForMeClicked = false;
    private AlertDialog mAlertDialog;
    private Spinner mLocationSpinner;
    /**
     * Label of the spinner entry; "All Locations" means no filter, and updateUI checks it before
     * hiding the filter row.
     */
    private String mSelectedLocationForDoctorSearch = "All Locations";
    /**
     * An empty id means the search is not filtered by location.
     */
    private String mSelectedLocationId = "";
    /**
     * genderType and doctorType come from the arguments and are upper-cased before each search, so
     * both must be present.
     */
    private String genderType;
    private String doctorType;
    private ArrayList<String> diseaseList;
    private LinearLayout mFilterDoctorWithLocationLayout;

    /**
     * returns a new instance of SelectDoctorFragment after you pass the necessary doctor details as a bundle argument to the method
     * @param args
     * @return
     */
    public static Fragment getInstance(Bundle args) {
        // The bundle must carry "mType", the gender and doctor type keys and "selected_disease",
        // all read in initializeViews.
        Fragment fragment = new SelectDoctorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * keeps a reference to the activity the fragment is attached to
     * @param activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so that the asynchronous callbacks and click handlers have a Context after this
        // method returns.
        mActivity = activity;
        activity.isFinishing();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    protected Activity getFragmentActivity() {
        return null;
    }

    @Override
    protected int initializeLayoutId() {
        return R.layout.select_a_doctor;
    }

    @Override
    protected void initializeViews(final View view) {
        initAilmentView(view);

        if (view != null) {
            //to remove the keyboard in case it appears in the screen
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // Read before any search starts; callSearchForSelectedDiseaseAPI calls equals on it, so it
        // must not be null.
        mType = getArguments().getString("mType");

        mFoundedDoctors = (TextView) view.findViewById(R.id.found_doctors);
        // Makes the activity's login controls visible on this screen when the held reference still
        // points to a view.
        if (MainActivity.mLoginBtn != null && MainActivity.mLoginBtn.get() != null) {
            MainActivity.mLoginBtn.get().setVisibility(View.VISIBLE);
            MainActivity.mActivateMedanta.get().setVisibility(View.VISIBLE);
        }
        mSelectDoctorRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        mChooseADoctorForMe = (TextView) view.findViewById(R.id.choose_doctor_for_me);

        mLocationSpinner = (Spinner) view.findViewById(R.id.location_spinner);
        mFilterDoctorWithLocationLayout = (LinearLayout) view.findViewById(R.id.filter_doctor_with_location_layout);

        // The list's size changes on each search, but the RecyclerView's own bounds do not depend
        // on its contents.
        mSelectDoctorRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManagerVertical = new LinearLayoutManager(mActivity);
        mSelectDoctorRecyclerView.setLayoutManager(mLayoutManagerVertical);
        mSelectDoctorRecyclerView.addItemDecoration(new DividerItemDecoration(mActivity, LinearLayoutManager.VERTICAL));
        mSelectDoctorRecyclerView.setItemAnimator(new DefaultItemAnimator());

        RelativeLayout proceed = (RelativeLayout) view.findViewById(R.id.proceed);
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A doctor must have been tapped first. A stored token routes through the profile
                // and family lookups to the existing-user screen; without one the contact details
                // screen opens at once.
                if (ValidationUtil.checkForNonEmpty(mSelectedDoctor)) {
                    if (Prefs.getToken(mActivity) != null) {
                        callGetProfileAPI(Prefs.getToken(mActivity));
                    } else {
                        navigateToConsultFragment();
                    }
                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_select_doctor), mActivity.getString(R.string.ok));
                }
            }
        });
        mSelectDoctorRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(mActivity, mSelectDoctorRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // A row tap cancels an earlier choose-for-me choice, so navigation sends this
                // doctor instead.
                mSelectedPosition = position;
                mIsChooseDoctorForMeClicked = false;
                // The position matches mDoctorLists because updateUI builds the adapter from that
                // same list.
                DoctorList doctor = mDoctorLists.get(position);
                doctorDto = doctor.getDoctorDto();

                // The doctor's first specialization, or null when the doctor has none.
                if (doctorDto.getSpecializations().size() > 0) {
                    mSpecilazation = doctorDto.getSpecializations().get(0);
                } else {
                    mSpecilazation = null;
                }

                mDoctorId = doctorDto.getId();
                // For first "A", middle null and last "B" the name is "A B"; with middle "C" it
                // becomes "A C B".
                final String middleName = doctorDto.getMiddleName();
                if (middleName == null) {
                    mSelectedDoctor = doctorDto.getFirstName() + " " + doctorDto.getLastName();
                } else {
                    mSelectedDoctor = doctorDto.getFirstName() + " " + middleName + " " + doctorDto.getLastName();
                }
                // The adapter highlights the tapped row.
                mDoctorsRecyclerViewAdapter.setSelectedItem(mSelectedPosition);
            }

            @Override
            public void onLongClick(View view, int position) {
                Log.d(TAG, "onLongClick");
            }
        }));

        mChooseADoctorForMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is tagged with the current search type.
                FireBaseAnalyticsHandler.logCustomEvent("select_doctor_for_me_clicked", mType);
                mIsChooseDoctorForMeClicked = true;
                // Clearing the position and setting a new adapter redraws the list with no row
                // highlighted.
                mSelectedPosition = -1;
                mDoctorsRecyclerViewAdapter = new SelectADoctorRecyclerViewAdapter(mActivity, mDoctorLists);
                mSelectDoctorRecyclerView.setAdapter(mDoctorsRecyclerViewAdapter);
                // Same routing as the proceed button, but without requiring a tapped doctor.
                if (Prefs.getToken(mActivity) != null) {
                    callGetProfileAPI(Prefs.getToken(mActivity));
                } else {
                    navigateToConsultFragment();
                }
            }
        });

        // These must be read before getLocations, because its callbacks pass them straight to the
        // search.
        genderType = getArguments().getString(SearchForAppointmentFragment.GENDER_TYPE);
        doctorType = getArguments().getString(SearchForAppointmentFragment.DOCTOR_TYPE);
        diseaseList = getArguments().getStringArrayList("selected_disease");

        // The first doctor search starts from the location callbacks, through setSpinner.
        getLocations();

    }


    @Override
    protected View getFragmentView() {
        return super.getFragmentView();
    }


    /**
     * calls the search doctor api for the selected diseases, filtered by gender, type of doctor and the selected location
     *
     * @param mType
     * @param gender
     * @param doctorType
     */
    public void callSearchAPI(List<String> mType, String gender, String doctorType) {
        // The dialog cannot be cancelled, so both callbacks below dismiss it before doing anything
        // else.
        showProgressDialog(mActivity);
        APIHandler apiHandler = new APIHandler();
        // The parameter mType is the disease list, while this.mType is the search type field; an
        // empty location id means all locations.
        apiHandler.callSearchDoctorForSeeAllAPI(mActivity, mType, this.mType, gender, doctorType, mSelectedLocationId, new APIListener<SearchedDoctors>() {
            @Override
            public void onSuccess(SearchedDoctors response, int statusCode) {
                dismissDialog();
                // A success callback with a status other than 200 closes the dialog but leaves the
                // current list as it is.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, response.toString());
                    updateUI(response);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                dismissDialog();
                // Only network I/O failures show a message; other failures just close the dialog.
                if (e instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }

    /**
     * fetches the locations that doctors can be filtered by and fills the location spinner with them
     */
    private void getLocations() {
        APIHandler apiHandler = new APIHandler();
        apiHandler.callDoctorSearchLocationAPI(mActivity, new APIListener<List<DoctorSearchLocationItem>>() {
            @Override
            public void onSuccess(List<DoctorSearchLocationItem> response, int statusCode) {
                // A status other than 200 falls back to a spinner with the single "All Locations"
                // entry.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    setSpinner(response);
                } else {
                    setSpinner(null);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                // On failure no spinner is filled and no doctor search is started from here.
                if (e instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }

    /**
     * it is a spinner which is used by the user to select the doctors mainly based upon location of the hospitals
     * @param doctorLocations
     */
    private void setSpinner(final List<DoctorSearchLocationItem> doctorLocations) {
        if (doctorLocations != null && doctorLocations.size() > 0) {
            final List<String> locationArray = new ArrayList<>();
            // Putting "All Locations" at index 0 shifts every real location by one, so spinner
            // position p maps to doctorLocations entry p - 1.
            locationArray.add("All Locations");

            for (int i = 0; i < doctorLocations.size(); i++) {
                locationArray.add(doctorLocations.get(i).name);
            }

            ArrayAdapter<String> locationAdapter = new ArrayAdapter<>(mActivity, R.layout.location_spinner_item, locationArray);
            mLocationSpinner.setAdapter(locationAdapter);
            mLocationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // With locations [X, Y] the spinner shows [All Locations, X, Y]; picking
                    // position 2 reads doctorLocations.get(1), which is Y's location id.
                    mSelectedLocationForDoctorSearch = locationArray.get(position);
                    if (mSelectedLocationForDoctorSearch.equals("All Locations")) {
                        mSelectedLocationId = "";
                    } else {
                        mSelectedLocationId = String.valueOf(doctorLocations.get(position - 1).getMedantaLocationId());
                    }
                    // Every selection, including the spinner's first one, runs a new search with
                    // the current location id.
                    callSearchAPI(diseaseList, genderType.toUpperCase(), doctorType.toUpperCase());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            // Fallback when no locations are known: the only entry is "All Locations" and the
            // search runs once here, with mSelectedLocationId still empty.
            List<String> locationArray = new ArrayList<>();
            locationArray.add("All Locations");
            ArrayAdapter<String> locationAdapter = new ArrayAdapter<>(mActivity, R.layout.location_spinner_item, locationArray);
            mLocationSpinner.setAdapter(locationAdapter);
            callSearchAPI(diseaseList, genderType.toUpperCase(), doctorType.toUpperCase());
        }
    }

    /**
     * gets the profile of the logged in user and then loads the family members
     * @param token
     */
    public void callGetProfileAPI(String token) {
        APIHandler apiHandler = new APIHandler();
        apiHandler.callGetProfileAPI(mActivity, token, new APIListener<Profile>() {
            @Override
            public void onSuccess(Profile response, int statusCode) {
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, response.toString());
                    // Stored before the family call because navigateToExistingUser later reads
                    // both the email and the whole profile from this field.
                    mProfile = response;
                    // The token is read again from preferences instead of using the method's
                    // parameter.
                    String token = Prefs.getToken(mActivity);
                    callGetFamilyMembersAPI(token);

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
     * gets the family members linked to the profile using ${@code token} and then navigates to the existing user screen
     *
     * @param token
     */
    public void callGetFamilyMembersAPI(String token) {
        APIHandler apiHandler = new APIHandler();
        apiHandler.callGetFamilyMembers(mActivity, token, new APIListener<List<Family>>() {
            @Override
            public void onSuccess(List<Family> response, int statusCode) {
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, response.toString());
                    // The family list is sent to the next screen as a single JSON string.
                    String mListOfFamilyString = new Gson().toJson(response);
                    mListOfFamilyInString = mListOfFamilyString;
                    // mProfile comes from the earlier profile call, so this path only runs after a
                    // successful callGetProfileAPI.
                    navigateToExistingUser(mProfile.getEmail());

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
     * to display all the available doctors , here based upon the created local parameters used
     *
     * @param type
     * @param gender
     * @param doctorType
     */
    public void callSearchForSelectedDiseaseAPI(String type, String gender, String doctorType) {
        // Sorting by rank and then first name is requested only for the "TREATMENT" type; any
        // other type sends an empty sort string.
        String sortBy = "";
        if(mType.equals("TREATMENT"))
        {
            sortBy = "rank,desc,doctor.profile.firstName";
        }
        APIHandler apiHandler = new APIHandler();
        // Unlike callSearchAPI, this search always sends "All Locations" and shows no progress
        // dialog.
        apiHandler.callSearchDoctorAPI(mActivity, type, mType, gender, doctorType, sortBy, "All Locations", 0, new APIListener<SearchedDoctors>() {
            @Override
            public void onSuccess(SearchedDoctors response, int statusCode) {
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, response.toString());
                    updateUI(response);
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
     * the info passed has doctors which we will try to populate in an adapter and update it to a recyclerview
     * @param response
     */
    public void updateUI(SearchedDoctors response) {

        //set UI for list of doctors search
        mDoctorLists = response.getDoctorsList();
        // For 5 results the text is the found label, a space, 5, a space, then the doctors label.
        mFoundedDoctors.setText(mActivity.getString(R.string.found_label) + " " + mDoctorLists.size() + " " + mActivity.getString(R.string.doctors));
        // With two or more doctors both the choose-for-me option and the location filter are
        // shown. With zero or one, the choose-for-me option is hidden, and the filter row is
        // hidden only when no location is selected, so the user can still switch back from a
        // location that returned few doctors.
        if (mDoctorLists.size() > 1) {
            mChooseADoctorForMe.setVisibility(View.VISIBLE);
            mFilterDoctorWithLocationLayout.setVisibility(View.VISIBLE);
        } else {
            if (mSelectedLocationForDoctorSearch.equals("All Locations")) {
                mFilterDoctorWithLocationLayout.setVisibility(View.GONE);
            }
            mChooseADoctorForMe.setVisibility(View.GONE);
        }
        // The new adapter does not keep the previous highlight, so the visible selection resets
        // after every search.
        mDoctorsRecyclerViewAdapter = new SelectADoctorRecyclerViewAdapter(mActivity, mDoctorLists);
        mSelectDoctorRecyclerView.setAdapter(mDoctorsRecyclerViewAdapter);
    }

    /**
     * navigates to the contact details screen with the selected doctor
     */
    public void navigateToConsultFragment() {
        // Writes into this fragment's own argument bundle, then passes that same bundle on to the
        // next screen.
        Bundle bundle = getArguments();
        // A tapped doctor sends its name, id and specialization; choose-for-me sends the fixed
        // label and the true flag.
        if (!mIsChooseDoctorForMeClicked) {
            bundle.putString("selected_doctor", mSelectedDoctor);
            bundle.putBoolean("choose_doctor_for_me", false);
            bundle.putString("doctor_id", String.valueOf(mDoctorId));
            bundle.putSerializable("specialization", mSpecilazation);
        } else {
            bundle.putBoolean("choose_doctor_for_me", true);
            bundle.putString("selected_doctor", CHOOSE_DOCTOR_FOR_ME);
        }
        // doctorDto is null if no row was ever tapped.
        bundle.putSerializable("doctor_dto", doctorDto);
        bundle.putBoolean("is_ailment", true);
        Fragment contactDetailFragment = ContactDetailFragment.getInstance(bundle);
        contactDetailFragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // This fragment is hidden only when it is the one in the container, so the new screen is
        // shown in its place.
        Fragment mCurrentFragment = mActivity.getFragmentManager().findFragmentById(R.id.container);
        if (mCurrentFragment instanceof SelectDoctorFragment) {
            transaction.hide(mCurrentFragment);
        }
        // The new screen goes into this fragment's parent container, and the back stack entry lets
        // Back remove it and show this list again.
        transaction.add(((ViewGroup) getView().getParent()).getId(), contactDetailFragment, SELECT_A_DOCTOR_VIEW);

        transaction.addToBackStack(SELECT_A_DOCTOR_VIEW);
        // Allows the commit after the activity's state is saved, since these navigations can run
        // from network callbacks.
        transaction.commitAllowingStateLoss();
    }

    /**
     * passing ${@code email} in navigate to existing user as parameter
     *
     * @param email
     */
    private void navigateToExistingUser(String email) {
        // Fills the same keys as navigateToConsultFragment, except the specialization, and adds
        // the email, profile and family JSON for the existing-user screen.
        Bundle bundle = getArguments();
        if (!mIsChooseDoctorForMeClicked) {
            bundle.putString("selected_doctor", mSelectedDoctor);
            bundle.putBoolean("choose_doctor_for_me", false);
            bundle.putString("doctor_id", String.valueOf(mDoctorId));
        } else {
            bundle.putBoolean("choose_doctor_for_me", true);
            bundle.putString("selected_doctor", CHOOSE_DOCTOR_FOR_ME);
        }
        bundle.putSerializable("doctor_dto", doctorDto);
        bundle.putBoolean("is_ailment", true);
        bundle.putString("email", email);
        bundle.putSerializable("profile", mProfile);
        bundle.putSerializable("list_of_family", mListOfFamilyInString);
        // A new screen each time: a second tap's answers would otherwise add the same instance again.
        Fragment userExistingFragment = UserExistingFragment.getInstance(bundle);
        // Unlike navigateToConsultFragment, this adds the new screen without hiding this one.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(((ViewGroup) getView().getParent()).getId(), userExistingFragment, SELECT_A_DOCTOR_VIEW);
        transaction.addToBackStack(SELECT_A_DOCTOR_VIEW);
        transaction.commitAllowingStateLoss();
    }

    /**
     * shows a non-cancelable progress dialog with an animated spinner
     * @param context
     */
    public void showProgressDialog(Context context) {
        // A new dialog is built on each call and kept in mProgressDialog so dismissDialog can
        // close it.
        mProgressDialog = new Dialog(context);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        View mView = inflater.inflate(R.layout.progress_dialog, null);
        ImageView imageView = (ImageView) mView.findViewById(R.id.gif_spinner);
        DrawableImageViewTarget imageViewTarget = new DrawableImageViewTarget(imageView);
        // Glide loads the raw spinner resource into the image view through a drawable target, so
        // an animated resource plays.
        Glide.with(context).load(R.raw.spinner).into(imageViewTarget);
        mProgressDialog.setContentView(mView);
        // A transparent background and no dimming leave only the spinner visible over the screen.
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mProgressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Back and outside taps cannot close it; only dismissDialog does.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public void dismissDialog() {
        // mProgressDialog is null until the first showProgressDialog, and dismiss is called only
        // while the dialog is showing.
        if (mProgressDialog != null) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }


}
