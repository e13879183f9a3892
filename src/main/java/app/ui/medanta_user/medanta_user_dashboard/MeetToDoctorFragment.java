/*
 * Lets a signed-in user search doctors by name, page through the results and pick one, or start an
 * instant or COVID vaccination booking instead, and then opens the booking screen. A text watcher
 * waits 800 ms after the last keystroke and then starts a search. The location spinner and the
 * search icon restart the search, and the scroll listener asks for more pages. A generation
 * counter drops responses that belong to a search the user has already moved past. Every booking
 * path stores its flags first and then runs the profile fetch, then the family fetch, then
 * navigateToExistingUser, which puts everything into the argument bundle.
 */
package app.ui.medanta_user.medanta_user_dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CovidLocationRecyclerViewAdapter;
import app.adapters.DoctorsRecyclerViewAdapter;
import app.analytics.FireBaseAnalyticsHandler;
import app.analytics.GoogleAnalyticsHandler;
import app.api.APIHandler;
import app.helpers.DividerItemDecoration;
import app.helpers.RecyclerTouchListener;
import app.listeners.APIListener;
import app.model.Profile;
import app.model.covid_vaccination.CovidLocation;
import app.model.family_members.Family;
import app.model.search_doctor.DoctorDto;
import app.model.search_doctor.DoctorList;
import app.model.search_doctor.DoctorSearchLocationItem;
import app.model.search_doctor.SearchedDoctors;
import app.model.search_doctor.Specilazation;
import app.prefs.Prefs;
import app.ui.new_user.home.SearchForAppointmentFragment;
import app.ui.new_user.patient_appointment.UserExistingFragment;
import app.utils.SnackBarHandler;
import app.utils.Utils;

import com.google.gson.Gson;
import com.mds.medanta.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class MeetToDoctorFragment extends Fragment {

    private static final String TAG = MeetToDoctorFragment.class.getSimpleName();

    public static final String MEET_TO_DOCTOR_FRAGMENT = "meet_to_doctor_fragment";

    /**
     * Views and selection state below are assigned in onCreateView and the click handlers, and
     * later read by navigateToExistingUser when it builds the booking arguments.
     */
    private EditText mSearchDoctor;
    private TextView mCantFindDoctors;
    /**
     * The activity captured in onAttach; it is used as the Context for every API call, adapter,
     * dialog and preference read in this class.
     */
    private Activity mActivity;
    private RecyclerView mSearchedDoctorRecyclerView;
    /**
     * The accumulated results of the current search across all loaded pages; the adapter gets this
     * same list at creation, and the code clears and appends in place, then calls
     * notifyDataSetChanged, instead of replacing it.
     */
    private List<DoctorList> mDoctorLists = new ArrayList<>();
    private DoctorsRecyclerViewAdapter mDoctorsRecyclerViewAdapter;
    private Button mBookInstantAppointment;
    private Call<SearchedDoctors> mCall;
    private SearchedDoctors mSearchedDoctors;
    private Profile mProfile;
    private String mListOfFamilyInString;
    private Button mCovidVaccinationButton;
    /**
     * Cached after the first successful fetch so later taps on the vaccination button open the
     * dialog without another request.
     */
    private List<CovidLocation> mListOfCovidLocations;
    /**
     * Name of the location chosen in the vaccination dialog; null means nothing chosen, and the
     * dialog's OK button refuses to continue while it is null.
     */
    private String mSelectedLocation;
    private int mSelectedPosition;
    private String mSelectedDoctor;
    private Specilazation mSpecilazation;
    private DoctorDto mDoctorDto;
    private Fragment mFragment;
    private Spinner mLocationSpinner;
    private RelativeLayout mSearchIconLayout;
    private int mDoctorId;
    private Timer timer = new Timer();
    private final long DELAY = 1000;
    private Runnable mRunnable;
    private Handler mHandler = new Handler();
    /**
     * Flow flags read by navigateToExistingUser; the instant and vaccination buttons set them to
     * true before the profile fetch, and a doctor tap or onResume sets them back to false.
     */
    private boolean mIsInstantBookingEnabled = false;
    /**
     * Text of the last search; the spinner, the search icon and pagination reuse it, so they
     * repeat the same name filter.
     */
    private String mQuery = "";
    /**
     * Set only by the availability checks; they decide whether the instant and vaccination buttons
     * come back when a search is empty or the box is cleared.
     */
    private boolean isInstantConsultAvailable = false;
    private boolean isVaccineConsultAvailable = false;
    private boolean mIsCovidVaccinationButtonEnabled = false;
    private int mSelectedLocationId = 0;
    /**
     * Spinner filter: "All Locations" maps to an empty id, which is passed as the location filter
     * so no location restriction is sent.
     */
    private String mSelectedLocationForDoctorSearch = "All Locations";
    private String mSelectedLocationIdForDoctors = "";
    /**
     * True until the spinner's first selection callback, which only records the location and does
     * not search.
     */
    boolean mIsFirstTimeLoad = true;
    /**
     * isLoading blocks further page requests while one is in flight; isLastPage comes from the
     * response's last flag and stops pagination.
     */
    private boolean isLoading;
    private boolean isLastPage;
    /**
     * Zero-based page index sent with each search; 0 marks a new search, which also advances
     * mSearchGeneration.
     */
    private int page = 0;
    /**
     * Increased whenever a new search starts; responses from an older search are ignored.
     */
    private int mSearchGeneration = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * The given bundle becomes the fragment arguments, and navigateToExistingUser later writes the
     * booking data into that same bundle.
     */
    public static Fragment getInstance(Bundle args) {
        Fragment fragment = new MeetToDoctorFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.book_appointment_after_login, null);
        FireBaseAnalyticsHandler.logCustomEvent("meet_a_doctor_clicked", "meet_a_doctor_clicked");

        mSearchDoctor = view.findViewById(R.id.search_doctor_input);
        mCantFindDoctors = view.findViewById(R.id.cant_find_doctors);
        mBookInstantAppointment = view.findViewById(R.id.book_instant_appointment);
        mCovidVaccinationButton = view.findViewById(R.id.covid_vaccination_button);
        mLocationSpinner = view.findViewById(R.id.location_spinner);
        mSearchIconLayout = view.findViewById(R.id.search_icon_layout);
        // Reset here because the spinner built by getLocations for this view must again skip its
        // first selection callback.
        mIsFirstTimeLoad = true;

        mSearchedDoctorRecyclerView = view.findViewById(R.id.doctor_recylerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        mSearchedDoctorRecyclerView.setLayoutManager(layoutManager);
        mSearchedDoctorRecyclerView.addItemDecoration(new DividerItemDecoration(mActivity, LinearLayoutManager.VERTICAL));
        mSearchedDoctorRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Pagination reads the layout manager's counts to see when the last item is on screen.
        mSearchedDoctorRecyclerView.addOnScrollListener(new PaginationScrollListener(layoutManager));

        mSearchedDoctorRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(mActivity, mSearchedDoctorRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                if (mDoctorLists.size() > 0) {
                    // The position is checked against the current list size because a new search
                    // can clear the list after the touch is delivered.
                    if (position < mDoctorLists.size()) {
                        mDoctorsRecyclerViewAdapter.setSelectedItem(position);
                        mSelectedPosition = position;
                        mDoctorDto = mDoctorLists.get(position).getDoctorDto();
                        FireBaseAnalyticsHandler.logCustomEvent("doctor_selected", "Dr. " + mDoctorDto.getFirstName() + " " + mDoctorDto.getLastName());
                        // Only the first specialization is passed on; a doctor with none sends
                        // null as the specialization.
                        if (mDoctorDto.getSpecializations().size() > 0) {
                            mSpecilazation = mDoctorDto.getSpecializations().get(0);
                        } else {
                            mSpecilazation = null;
                        }
                        mDoctorId = mDoctorDto.getId();
                        mSelectedDoctor = getDoctorName(position);
                        GoogleAnalyticsHandler.setLabel("Search Doctor by NAME - Android", mQuery, mSelectedDoctor);
                        mIsInstantBookingEnabled = false;
                        mIsCovidVaccinationButtonEnabled = false;
                        // With a cached profile the family list from the earlier fetch is reused
                        // and no request is made.
                        if (mProfile == null) {
                            callGetProfileAPI(Prefs.getToken(mActivity));
                        } else {
                            navigateToExistingUser(mProfile.getEmail());
                        }
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {
                Log.d(TAG, "onLongClick");
            }
        }));

        mDoctorsRecyclerViewAdapter = new DoctorsRecyclerViewAdapter(mActivity, mDoctorLists);
        mSearchedDoctorRecyclerView.setAdapter(mDoctorsRecyclerViewAdapter);

        mSearchDoctor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d(TAG, "on Before Text Changed");

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "on Text Changed");
                if (mRunnable != null) {
                    mHandler.removeCallbacks(mRunnable);
                }
                if (count <= 2) {
                    mSearchedDoctorRecyclerView.setVisibility(View.GONE);
                    mCantFindDoctors.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
                Log.d(TAG, "on After Text Changed");
                if (s.length() >= 0) {
                    mRunnable = new Runnable() {
                        public void run() {
                            int length = mSearchDoctor.getText().toString().length();
                            // An empty box keeps the current list, shows the "can't find" link and
                            // brings back whichever booking buttons the availability checks turned
                            // on, or hides both when neither is available.
                            if (length == 0) {
                                mCantFindDoctors.setVisibility(View.VISIBLE);
                                mQuery = mSearchDoctor.getText().toString();
                                if (isInstantConsultAvailable) {
                                    mBookInstantAppointment.setVisibility(View.VISIBLE);
                                }
                                if (isVaccineConsultAvailable) {
                                    mCovidVaccinationButton.setVisibility(View.VISIBLE);
                                }
                                if (!isVaccineConsultAvailable && !isInstantConsultAvailable) {
                                    mBookInstantAppointment.setVisibility(View.GONE);
                                    mCovidVaccinationButton.setVisibility(View.GONE);
                                }
                            } else if (length >= 3) {
                                mDoctorLists.clear();
                                mDoctorsRecyclerViewAdapter.notifyDataSetChanged();
                                page = 0;
                                mQuery = mSearchDoctor.getText().toString();
                                mQuery = Utils.skipDRLabel(mQuery);
                                if (mQuery.length() >= 3) {
                                    callSearchAPI(mQuery);
                                } else {
                                    mQuery = mSearchDoctor.getText().toString();
                                    callSearchAPI(mQuery);
                                    mSearchedDoctorRecyclerView.setVisibility(View.GONE);

                                }
                            } else {
                                // One or two characters: advancing the generation drops any
                                // response still in flight, and the list is emptied and hidden
                                // without a request.
                                mSearchGeneration++;
                                mDoctorLists.clear();
                                mDoctorsRecyclerViewAdapter.notifyDataSetChanged();
                                page = 0;
                                mQuery = mSearchDoctor.getText().toString();
                                mSearchedDoctorRecyclerView.setVisibility(View.GONE);
                            }
                        }
                    };
                    // 800 ms of quiet typing before searching; onDestroy removes a pending
                    // runnable.
                    mHandler.postDelayed(mRunnable, 800L);
                }
            }
        });

        mCantFindDoctors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the ailment search screen in place of the dashboard content, on the back
                // stack, for users who did not find a doctor by name.
                navigateToSearchForAppointment("ailment_seached");
            }
        });

        ImageView mBackNavigation = view.findViewById(R.id.back_navigation);
        mBackNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard only if a view has focus, then pops every back stack entry up
                // to and including the one named "user_dashboard".
                if (mActivity.getCurrentFocus() != null) {
                    InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                mActivity.getFragmentManager().popBackStack("user_dashboard", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });

        view.findViewById(R.id.book_instant_appointment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The instant flag must be set before the profile chain runs, because
                // navigateToExistingUser reads it when that chain finishes; the profile is fetched
                // again even if cached.
                mIsInstantBookingEnabled = true;
                FireBaseAnalyticsHandler.logCustomEvent("instant_appointment_button_clicked", "instant_appointment_button_clicked");
                callGetProfileAPI(Prefs.getToken(mActivity));
            }
        });

        view.findViewById(R.id.covid_vaccination_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the previous choice makes the user pick a location again each time the
                // dialog opens.
                mSelectedLocation = null;
                FireBaseAnalyticsHandler.logCustomEvent("covid_appointment_clicked", "covid_appointment_clicked");
                if (mListOfCovidLocations == null) {
                    getCovidLocations();
                } else {
                    raiseAlertDialogForLocations(mListOfCovidLocations);
                }
            }
        });
        mSearchIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeats the last query from page 0, clearing old results first so pages are not
                // appended to a stale list.
                page = 0;
                mDoctorLists.clear();
                mDoctorsRecyclerViewAdapter.notifyDataSetChanged();
                callSearchAPI(mQuery);
            }
        });
        // These three requests run independently; button visibility and the spinner fill in as
        // their responses arrive.
        checkInstantButtonAPI();
        checkVaccinetButtonAPI();
        getLocations();
        return view;
    }

    /**
     * Fetches the doctor-search locations; a non-200 response still builds a spinner with only
     * "All Locations", while a network failure shows a snackbar and builds no spinner.
     */
    private void getLocations() {
        new APIHandler<List<DoctorSearchLocationItem>>().callDoctorSearchLocationAPI(mActivity, new APIListener<List<DoctorSearchLocationItem>>() {
            @Override
            public void onSuccess(List<DoctorSearchLocationItem> responseObject, int statusCode) {
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    setSpinner(responseObject);
                } else {
                    setSpinner(null);
                }
            }

            @Override
            public void onFailed(Throwable t) {
                if (t instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }

    /**
     * Position 0 of the spinner is always "All Locations" and position i maps to
     * responseObject.get(i - 1); for example, choosing position 2 sends the id of the second
     * returned location.
     */
    private void setSpinner(final List<DoctorSearchLocationItem> responseObject) {
        if (responseObject != null && responseObject.size() > 0) {
            final List<String> locationArray = new ArrayList<>();
            locationArray.add("All Locations");
            for (int i = 0; i < responseObject.size(); i++) {
                locationArray.add(responseObject.get(i).name);
            }

            ArrayAdapter data_adapter = new ArrayAdapter<String>(mActivity, R.layout.location_spinner_item, locationArray);

            mLocationSpinner.setAdapter(data_adapter);
            mLocationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // After the first callback, each selection clears the results and searches the
                    // current query again from page 0 with the new location filter.
                    mSelectedLocationForDoctorSearch = locationArray.get(i);

                    if (mSelectedLocationForDoctorSearch.equals("All Locations")) {
                        mSelectedLocationIdForDoctors = "";
                    } else {
                        mSelectedLocationIdForDoctors = String.valueOf(responseObject.get(i - 1).getMedantaLocationId());
                    }
                    if (!mIsFirstTimeLoad) {
                        mDoctorLists.clear();
                        mDoctorsRecyclerViewAdapter.notifyDataSetChanged();
                        page = 0;
                        callSearchAPI(mQuery);
                    }
                    mIsFirstTimeLoad = false;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } else {
            // With no locations the spinner gets no listener, so the location filter stays as it
            // was, normally the empty all-locations value.
            List<String> locationArray = new ArrayList<>();
            locationArray.add("All Locations");

            ArrayAdapter data_adapter = new ArrayAdapter<String>(mActivity, R.layout.location_spinner_item, locationArray);

            mLocationSpinner.setAdapter(data_adapter);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        mIsInstantBookingEnabled = false;
        mIsCovidVaccinationButtonEnabled = false;
    }

    /**
     * Fetches vaccination locations once, caches them and opens the selection dialog; a non-200
     * response shows a try-again snackbar instead.
     */
    private void getCovidLocations() {
        new APIHandler<List<CovidLocation>>().getCovidLocations(mActivity, new APIListener<List<CovidLocation>>() {
            @Override
            public void onSuccess(List<CovidLocation> responseObject, int statusCode) {
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    mListOfCovidLocations = responseObject;
                    raiseAlertDialogForLocations(responseObject);
                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.unable_to_find_locations_please_try_again_later), mActivity.getString(R.string.ok));
                }
            }

            @Override
            public void onFailed(Throwable t) {
                if (t instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }

    /**
     * Shows a non-cancelable dialog listing the locations; tapping a row records its id and name,
     * OK moves on only with a selection, and Cancel clears it.
     */
    private void raiseAlertDialogForLocations(final List<CovidLocation> locations) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
        alertDialog.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View view1 = inflater.inflate(R.layout.locations_layout, null);
        RecyclerView locationsRecyclerView = view1.findViewById(R.id.location_recyclerview);
        Button okButton = view1.findViewById(R.id.ok_button);
        Button cancelButton = view1.findViewById(R.id.cancel_button);
        locationsRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        locationsRecyclerView.addItemDecoration(new DividerItemDecoration(mActivity, LinearLayoutManager.VERTICAL));
        locationsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        CovidLocationRecyclerViewAdapter locationsAdapter = new CovidLocationRecyclerViewAdapter(mActivity, locations);
        locationsRecyclerView.setAdapter(locationsAdapter);
        locationsAdapter.setLocationClickListener(new CovidLocationRecyclerViewAdapter.LocationClickListener() {
            @Override
            public void itemClicked(int position) {
                mSelectedLocationId = locations.get(position).getMedantaLocationId();
                mSelectedLocation = locations.get(position).getName();
            }
        });
        alertDialog.setView(view1);
        final AlertDialog alertDialog1 = alertDialog.create();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedLocation == null) {
                    Toast.makeText(mActivity, "Please Select Location", Toast.LENGTH_LONG).show();
                } else {
                    alertDialog1.dismiss();
                    // The vaccination flag is set before the profile chain so
                    // navigateToExistingUser adds covid_location_id and marks the booking as
                    // vaccination.
                    mIsCovidVaccinationButtonEnabled = true;
                    callGetProfileAPI(Prefs.getToken(mActivity));
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedLocation = null;
                mSelectedLocationId = 0;
                alertDialog1.dismiss();
            }
        });
        alertDialog1.show();
    }

    public class PaginationScrollListener extends RecyclerView.OnScrollListener {

        LinearLayoutManager layoutManager;

        public PaginationScrollListener(LinearLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

            if (!isLoading && !isLastPage) {
                // pastVisiblesItems is -1 when nothing is laid out, so an empty list never
                // triggers a page request.
                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount && pastVisiblesItems >= 0) {
                    page++;
                    isLoading = true;
                    callSearchAPI(mQuery);
                }

            }
        }
    }

    /**
     * Only a 200 response turns on instant consult and shows its button; any other status leaves
     * the flag and button as they were, and a failure hides the button.
     */
    public void checkInstantButtonAPI() {
        new APIHandler<ResponseBody>().checkInstantButtonAPI(mActivity, new APIListener<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseObject, int statusCode) {
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    isInstantConsultAvailable = true;
                    mBookInstantAppointment.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailed(Throwable t) {
                isInstantConsultAvailable = false;
                mBookInstantAppointment.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same rule as the instant check, applied to the vaccination button and its availability flag.
     */
    public void checkVaccinetButtonAPI() {
        new APIHandler<ResponseBody>().checkVaccineButtonAPI(mActivity, new APIListener<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseObject, int statusCode) {
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    isVaccineConsultAvailable = true;
                    mCovidVaccinationButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailed(Throwable t) {
                isVaccineConsultAvailable = false;
                mCovidVaccinationButton.setVisibility(View.GONE);
            }
        });
    }


    /**
     * The from value is passed as searched_type; the new screen replaces the dashboard container
     * and can be popped back to this one.
     */
    public void navigateToSearchForAppointment(String from) {
        Bundle bundle = new Bundle();
        bundle.putString("searched_type", from);
        android.app.Fragment fragment = SearchForAppointmentFragment.getInstance(bundle);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.user_dashboard_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void callSearchAPI(String doctorSearchText) {

        // Queries shorter than three characters search without a name filter
        if (doctorSearchText.length() < 3) {
            doctorSearchText = "";
        }
        // Only a page-0 request starts a new generation, so later pages keep the number of their
        // search and a response is used only if no new search began since.
        if (page == 0) {
            mSearchGeneration++;
        }
        final int generation = mSearchGeneration;
        new APIHandler<SearchedDoctors>()
                .callSearchDoctorAPI(mActivity, doctorSearchText, "NAME", "", "", "",
                        mSelectedLocationIdForDoctors, page, new APIListener<SearchedDoctors>() {
                            @Override
                            public void onSuccess(SearchedDoctors responseObject, int statusCode) {
                                // isLoading is cleared before the generation check so a discarded
                                // response still lets pagination request again.
                                isLoading = false;
                                if (generation != mSearchGeneration) {
                                    return;
                                }
                                if (statusCode == HttpURLConnection.HTTP_OK) {
                                    mSearchedDoctors = responseObject;
                                    isLastPage = mSearchedDoctors.last;
                                    // Pages are appended; an empty total list, not just an empty
                                    // page, decides whether the "can't find" state and the booking
                                    // buttons are shown.
                                    mDoctorLists.addAll(mSearchedDoctors.getDoctorsList());
                                    if (mDoctorLists.size() == 0) {
                                        mCantFindDoctors.setVisibility(View.VISIBLE);
                                        mSearchedDoctorRecyclerView.setVisibility(View.GONE);
                                        if (isInstantConsultAvailable) {
                                            mBookInstantAppointment.setVisibility(View.VISIBLE);
                                        }
                                        if (isVaccineConsultAvailable) {
                                            mCovidVaccinationButton.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        mBookInstantAppointment.setVisibility(View.GONE);
                                        mCovidVaccinationButton.setVisibility(View.GONE);
                                        mSearchedDoctorRecyclerView.setVisibility(View.VISIBLE);
                                        mCantFindDoctors.setVisibility(View.GONE);

                                        mDoctorsRecyclerViewAdapter.notifyDataSetChanged();
                                        // Selection highlight is reset after every page so no row
                                        // looks chosen.
                                        mDoctorsRecyclerViewAdapter.setSelectedItem(-1);
                                    }
                                }
                            }

                            @Override
                            public void onFailed(Throwable t) {
                                isLoading = false;
                                if (t instanceof IOException) {
                                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                                }
                            }
                        });
    }

    /**
     * First step of the booking chain: stores the profile, saves the user's full name to Prefs and
     * then fetches family members with the stored token; any non-200 response ends the chain
     * silently.
     */
    public void callGetProfileAPI(String token) {
        new APIHandler<Profile>().callGetProfileAPI(mActivity, token, new APIListener<Profile>() {
            @Override
            public void onSuccess(Profile responseObject, int statusCode) {
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, responseObject.toString());
                    mProfile = responseObject;
                    String token = Prefs.getToken(mActivity);
                    Prefs.setUserNameInfo(mActivity, responseObject.getFirstName() + " " + responseObject.getLastName());
                    callGetFamilyMembersAPI(token);
                }
            }

            @Override
            public void onFailed(Throwable t) {
                if (t instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }

    /**
     * Second step: serializes the family list to a JSON string with Gson and then navigates; it
     * relies on mProfile already being set by the profile step.
     */
    public void callGetFamilyMembersAPI(String token) {
        new APIHandler<List<Family>>().callGetFamilyMembers(mActivity, token, new APIListener<List<Family>>() {
            @Override
            public void onSuccess(List<Family> responseObject, int statusCode) {
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, responseObject.toString());
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(responseObject);
                    mListOfFamilyInString = jsonString;
                    navigateToExistingUser(mProfile.getEmail());
                }
            }

            @Override
            public void onFailed(Throwable t) {
                if (t instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }

    /**
     * Joins first and last name with one space, so first name A and last name B give "A B".
     */
    private String getDoctorName(int position) {
        DoctorList myDoctorList = mDoctorLists.get(position);
        DoctorDto myDoctorDto = myDoctorList.getDoctorDto();
        return myDoctorDto.getFirstName() + " " + myDoctorDto.getLastName();
    }

    /**
     * Writes all booking data into this fragment's own argument bundle and adds
     * UserExistingFragment on top in the same container, on the back stack under the
     * search-for-appointment tag.
     */
    public void navigateToExistingUser(String emailId) {
        Bundle bundle = getArguments();
        bundle.putString("email", emailId);
        bundle.putString("selected_doctor", mSelectedDoctor);
        bundle.putSerializable("specialization", mSpecilazation);
        bundle.putSerializable("doctor_dto", mDoctorDto);
        bundle.putSerializable("profile", mProfile);
        // The vaccination location id is added only when a location was chosen and the vaccination
        // flow is active.
        if (mSelectedLocation != null && mIsCovidVaccinationButtonEnabled) {
            bundle.putInt("covid_location_id", mSelectedLocationId);
        }
        bundle.putBoolean("is_covid_vaccination", mIsCovidVaccinationButtonEnabled);
        bundle.putBoolean("is_instant_booking", mIsInstantBookingEnabled);
        // doctor_id is sent as a string; in instant or vaccination flows it holds the last tapped
        // doctor, or 0 if none was tapped.
        bundle.putString("doctor_id", String.valueOf(mDoctorId));
        bundle.putSerializable("list_of_family", mListOfFamilyInString);
        android.app.Fragment fragment = UserExistingFragment.getInstance(bundle);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.add(((ViewGroup) getView().getParent()).getId(), fragment, SearchForAppointmentFragment.SEARCH_FOR_APPOINTMENT);
        fragmentTransaction.addToBackStack(SearchForAppointmentFragment.SEARCH_FOR_APPOINTMENT);
        // commitAllowingStateLoss lets the transaction run even if the activity state was already
        // saved, for example when a response comes back after the app went to the background.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a pending search runnable so it cannot touch this fragment's views after
        // destruction.
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }
}
