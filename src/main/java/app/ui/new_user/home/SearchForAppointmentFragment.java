/*
 * Lets a user find a doctor by name, optionally filtered by location, or go on to an ailment,
 * treatment or speciality flow, and passes the choice to the next screen. Typing is debounced by
 * 800 ms through a Runnable posted on mHandler. Once Utils.skipDRLabel leaves at least three
 * characters, the list is cleared, page goes back to 0 and callSearchAPI fetches results, which
 * updateUI appends to mDoctorLists for the adapter. PaginationScrollListener asks for the next
 * page when the last row shows, and mSearchGeneration lets callSearchAPI drop replies from a
 * search that a newer one has replaced. The "searched_type" argument picks between the name-search
 * layout, which also loads the location spinner, and the ailment layout.
 */
package app.ui.new_user.home;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.DoctorsRecyclerViewAdapter;
import app.analytics.FireBaseAnalyticsHandler;
import app.analytics.GoogleAnalyticsHandler;
import app.api.APIHandler;
import app.helpers.DividerItemDecoration;
import app.helpers.RecyclerTouchListener;
import app.listeners.APIListener;
import app.model.search_doctor.DoctorDto;
import app.model.search_doctor.DoctorList;
import app.model.search_doctor.DoctorSearchLocationItem;
import app.model.search_doctor.Qualification;
import app.model.search_doctor.SearchedDoctors;
import app.model.search_doctor.Specilazation;
import app.ui.new_user.ailment.ProvidingIllnessInformationFragment;
import app.ui.new_user.patient_appointment.ContactDetailFragment;
import app.utils.SnackBarHandler;
import app.utils.Utils;

import com.mds.medanta.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SearchForAppointmentFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and used as the Context for views, system services and API calls, so
     * onCreateView relies on onAttach having run first.
     */
    private Activity mActivity;
    //layout view
    private ScrollView mAilmentAndTreatmentView;
    private LinearLayout mDoctorsInputLayout;
    private LinearLayout mAilmentIllnessLayout;
    private RecyclerView mDoctorsRecylerView;
    private LinearLayout mSpecialTreatmentLayout;
    private LinearLayout mSpecilityLayout;
    private LinearLayout mFoundNoDoctorsLayout;

    private EditText mSearchDoctor;
    private RelativeLayout mSearchIconLayout;
    private CheckBox mFemaleCheckbox, mPaedetricCheckbox;
    private TextView mNeedHelpForSearchTextView;

    private Fragment mFragment;
    /**
     * -1 means no row is selected; each successful search reply resets it to -1 and passes it to
     * the adapter.
     */
    private int mSelectedPosition=-1;
    private DoctorsRecyclerViewAdapter mDoctorsRecyclerViewAdapter;

    /**
     * Backs the adapter built in onCreateView. New searches and location changes clear it, and
     * updateUI appends to it; each change is followed by notifyDataSetChanged.
     */
    private List<DoctorList> mDoctorLists=new ArrayList<>();
    /**
     * Fallback gender and doctor-type values that updateFragment puts in the bundle when the
     * matching checkbox is unchecked.
     */
    private String mGenderType="";
    private String mDoctorType="";

    private static String TAG = "DashboardFragment";
    private boolean mIsAilmentandTreatmentLayoutVisible = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * The bundle must not be null, because onCreateView calls getString on getArguments() without
     * a check; its "searched_type" value picks the layout.
     */
    public static Fragment getInstance(Bundle bundle) {
        Fragment fragment = new SearchForAppointmentFragment();
        fragment.setArguments(bundle);
        return fragment;

    }

    /**
     * Tag and back-stack name used by both navigateToCheckEmailFragment and updateFragment.
     */
    public static String SEARCH_FOR_APPOINTMENT = "search_for_appoinment";
    /**
     * Bundle keys and values that updateFragment sets from the Female and Paediatric checkboxes.
     */
    public static String GENDER_TYPE = "gender_type";
    public static String DOCTOR_TYPE = "doctor_type";
    public static final String PADIATRIC = "Paediatric";
    public static final String FEMALE = "Female";
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment; it runs
     * the debounced search Runnable.
     */
    private Handler mHandler=new Handler();
    /**
     * The latest debounce task. It is removed on each text change and in onDestroy, so at most the
     * last one runs.
     */
    private Runnable mRunnable;
    private TextView mNeedHelpWhenNoDoctorFound;
    private SearchedDoctors mSearchedDoctors;
    private Qualification mQualification;
    private Specilazation mSpecilazation;
    private DoctorDto mDoctorDto;
    private LinearLayout mLocationView;
    private int mDoctorId;
    private Spinner mLocationSpinner;
    private String mQuery="";
    private List<DoctorSearchLocationItem> mListOfLocations;
    /**
     * Empty for "All Locations"; otherwise the chosen item's location id, sent with every search.
     */
    private  String mSelectedLocationForDoctorSearch="All Locations";
    private  String mSelectedLocationId="";

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        // Inflated without a parent, so the XML root's layout_* attributes are not applied.
        View view = inflater.inflate(R.layout.search_for_appointment, null);
        // Pans the window instead of resizing it when the keyboard appears.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        mDoctorsRecylerView = (RecyclerView)view.findViewById(R.id.recycler_view);
        // Only mLoginBtn is checked before mActivateMedanta is dereferenced, so both must be set
        // together.
        if(MainActivity.mLoginBtn!=null && MainActivity.mLoginBtn.get()!=null) {
            MainActivity.mLoginBtn.get().setVisibility(View.VISIBLE);
            MainActivity.mActivateMedanta.get().setVisibility(View.VISIBLE);
        }
        // Setting a spinner adapter makes the spinner report its first selection; this flag lets
        // onItemSelected skip the search that first callback would start.
        mIsFirstTimeLoad=true;
        mLocationSpinner=(Spinner)view.findViewById(R.id.location_spinner);
        mLocationView=(LinearLayout)view.findViewById(R.id.input_layout_location);
        mSearchIconLayout=(RelativeLayout)view.findViewById(R.id.search_icon_layout);
        mFoundNoDoctorsLayout=(LinearLayout)view.findViewById(R.id.found_no_doctors_layout);
        mDoctorsInputLayout=(LinearLayout) view.findViewById(R.id.input_layout_name);

        mDoctorsRecylerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager =new LinearLayoutManager(mActivity);
        mDoctorsRecylerView.setLayoutManager(layoutManager);
        mDoctorsRecylerView.addItemDecoration(new DividerItemDecoration(mActivity, 1));
        mDoctorsRecylerView.setItemAnimator(new DefaultItemAnimator());

        // Shares page, isLoading and isLastPage with callSearchAPI to request further pages.
        mDoctorsRecylerView.addOnScrollListener(new PaginationScrollListener(layoutManager));

        mDoctorsRecyclerViewAdapter = new DoctorsRecyclerViewAdapter(mActivity, mDoctorLists);

        mDoctorsRecylerView.setAdapter(mDoctorsRecyclerViewAdapter);

        mAilmentIllnessLayout=(LinearLayout)view.findViewById(R.id.ailment_illness_layout);
        mSpecialTreatmentLayout=(LinearLayout)view.findViewById(R.id.specicial_treatment_layout);
        mSpecilityLayout=(LinearLayout)view.findViewById(R.id.specility_layout);
        mNeedHelpWhenNoDoctorFound=(TextView)view.findViewById(R.id.need_help_when_no_doctor_found);
        mFemaleCheckbox = (CheckBox) view.findViewById(R.id.female_checkbox);
        mPaedetricCheckbox = (CheckBox) view.findViewById(R.id.pediatric_checkbox);

        mSearchDoctor = (EditText) view.findViewById(R.id.search_doctor);
        mNeedHelpForSearchTextView = (TextView) view.findViewById(R.id.need_help_for_finding_doctor);
        mAilmentAndTreatmentView = (ScrollView) view.findViewById(R.id.ailment_treatment_layout);

        mDoctorsRecylerView.addOnItemTouchListener(new RecyclerTouchListener(mActivity, mDoctorsRecylerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // mDoctorLists can be cleared before a new search returns, so a tap can arrive for
                // a position that no longer exists.
                if(position<mDoctorLists.size()) {
                    // Marks the row in the adapter and keeps the doctor, id and first
                    // specialization for navigateToCheckEmailFragment.
                    mSelectedPosition=position;
                    mDoctorsRecyclerViewAdapter.setSelectedItem(position);

                    mDoctorDto = mDoctorLists.get(position).getDoctorDto();
                    // Logs only the first and last name, unlike getDoctorName, which also adds a
                    // middle name when present.
                    FireBaseAnalyticsHandler.logCustomEvent("doctor_selected", "Dr. " + mDoctorDto.getFirstName() + " " + mDoctorDto.getLastName());
                    // Only the first specialization is passed on; if the list is empty,
                    // mSpecilazation is null.
                    if(mDoctorDto.getSpecializations().size() > 0) {
                        mSpecilazation = mDoctorDto.getSpecializations().get(0);
                    } else {
                        mSpecilazation = null;
                    }
                    mDoctorId = mDoctorDto.getId();
                    // The row's root must be a CardView and contain checked_item_layout; otherwise
                    // the cast or setVisibility throws.
                    RelativeLayout itemView=(RelativeLayout)view.findViewById(R.id.checked_item_layout);

                    itemView.setVisibility(View.VISIBLE);
                    ((CardView)view).setCardBackgroundColor(Color.WHITE);
                    String name = getDoctorName(position);
                    // Records the search text that led to this choice together with the full name.
                    GoogleAnalyticsHandler.setLabel("Search Doctor by NAME - Android", mQuery, name);
                    navigateToCheckEmailFragment(name);
                }
           }

            @Override
            public void onLongClick(View view, int position) {
                Log.d(TAG,"onLongClick");
            }

        }));

        mNeedHelpForSearchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // All three layouts go to this fragment's onClick, which tells them apart by view id.
        mAilmentIllnessLayout.setOnClickListener(this);
        mSpecialTreatmentLayout.setOnClickListener(this);
        mSpecilityLayout.setOnClickListener(this);

        mSearchDoctor.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d(TAG,"on Before Text Changed");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG,"on Text Changed");
               // Cancels the pending search so a quick burst of typing starts only one request,
               // 800 ms after the last change.
               if (mRunnable != null) {
                   mHandler.removeCallbacks(mRunnable);
               }

                // count is the number of characters just inserted, not the field's length. Typing
                // "a" gives count 1 and hides the list, while pasting "smith" gives 5 and leaves
                // it shown.
                if(count<=2) {
                    mDoctorsRecylerView.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG,"on After Text Changed");
                mRunnable = new Runnable() {
                    @Override
                    public void run() {
                            // The length is read when the Runnable runs, so it reflects the text
                            // at the end of the 800 ms pause.
                            int length = mSearchDoctor.getText().toString().length();

                        if(length==0) {
                            mDoctorsRecylerView.setVisibility(View.GONE);
                        }


                            if(length>=3){

                                mQuery = mSearchDoctor.getText().toString();
                                mQuery = Utils.skipDRLabel(mQuery);
                                // The length is checked again after Utils.skipDRLabel. If fewer
                                // than three characters remain, the list is hidden and no request
                                // is sent.
                                if(mQuery.length() < 3) {
                                    mDoctorsRecylerView.setVisibility(View.INVISIBLE);
                                    return;
                                }
                                // Page 0 makes callSearchAPI start a new generation, so replies
                                // from the previous query are ignored.
                                page=0;
                                    mDoctorLists.clear();
                                    mDoctorsRecyclerViewAdapter.notifyDataSetChanged();
                                    callSearchAPI(mQuery);

                            }else{
                                page=0;
                                // With under three characters, the generation is still bumped so
                                // an in-flight reply can't refill the cleared list. The short text
                                // is kept in mQuery, and the search icon would send it as ""
                                // through callSearchAPI.
                                mSearchGeneration++;
                                mDoctorLists.clear();
                                mDoctorsRecyclerViewAdapter.notifyDataSetChanged();
                                mQuery = mSearchDoctor.getText().toString();
                            }


                    }
                };
                // Each text change replaces mRunnable, and onTextChanged cancels the previous one,
                // so only the newest schedule survives.
                mHandler.postDelayed(mRunnable, 800);

            }
        });

        // Switches from the name-search view to the ailment and treatment choices and hides the
        // location filter and the "no doctors" message.
        mNeedHelpWhenNoDoctorFound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FireBaseAnalyticsHandler.logCustomEvent("need_help_clicked", "need_help_clicked");
                mLocationView.setVisibility(View.GONE);
                mDoctorsInputLayout.setVisibility(View.GONE);
                mNeedHelpForSearchTextView.setVisibility(View.VISIBLE);
                mAilmentAndTreatmentView.setVisibility(View.VISIBLE);
                mFoundNoDoctorsLayout.setVisibility(View.GONE);
            }
        });

        Bundle bundle = getArguments();
        String searchedType = bundle.getString("searched_type");

        // Name-search mode hides the ailment choices and forces the keyboard open on the search
        // field.
        if("doctor_searched".equals(searchedType)) {
            mAilmentAndTreatmentView.setVisibility(View.GONE);
            mNeedHelpForSearchTextView.setVisibility(View.GONE);
            mSearchDoctor.requestFocus();
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } else if("ailment_seached".equals(searchedType)){
            mAilmentAndTreatmentView.setVisibility(View.VISIBLE);
            mLocationView.setVisibility(View.GONE);
            mSearchDoctor.setEnabled(false);
            mDoctorsInputLayout.setVisibility(View.GONE);
        }

        mSearchIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts the current query from page 0, which also starts a new generation in
                // callSearchAPI.
                page=0;
                mDoctorLists.clear();
                mDoctorsRecyclerViewAdapter.notifyDataSetChanged();
                callSearchAPI(mQuery);
            }
        });

        //calling location api
        if(searchedType != null && searchedType.equals("doctor_searched")){
        getLocations();
        }

        return view;
    }

    /**
     * location api
     */
    private void getLocations() {
        APIHandler<List<DoctorSearchLocationItem>> apiHandler=new APIHandler();
        apiHandler.callDoctorSearchLocationAPI(mActivity, new APIListener<List<DoctorSearchLocationItem>>() {
            @Override
            public void onSuccess(List<DoctorSearchLocationItem> listOfDoctorSearchLocationItems, int statusCode) {
                // A non-200 reply still gets a spinner, holding only "All Locations". With an
                // IOException the user sees a snackbar; other failures leave the spinner without
                // an adapter.
                if(statusCode== 200){
                    setSpinner(listOfDoctorSearchLocationItems);
                }else{
                    setSpinner(null);
                }

            }

            @Override
            public void onFailed(Throwable throwable) {
                if (throwable instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }

            }
        });
    }

    /**
     * Puts "All Locations" at position 0 and the API names after it, so spinner position p maps to
     * responseObject index p-1. For example, position 2 reads responseObject.get(1).
     */
    private void setSpinner(List<DoctorSearchLocationItem> responseObject) {
        if(responseObject!=null && responseObject.size()>0) {
            final List<String> locationArray = new ArrayList<>();
            locationArray.add("All Locations");
            for (int i = 0; i < responseObject.size(); i++) {
                locationArray.add(responseObject.get(i).name);
            }
            ArrayAdapter<String> adapter =
                    new ArrayAdapter<>(mActivity,
                            R.layout.location_spinner_item,
                            locationArray);
            mLocationSpinner.setAdapter(adapter);



            mLocationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                     mSelectedLocationForDoctorSearch= locationArray.get(position);

                     // Both branches clear the list because results for the old location no longer
                     // apply.
                     if(mSelectedLocationForDoctorSearch.equals("All Locations")){
                         mDoctorLists.clear();
                         mSelectedLocationId="";
                     }else{
                         mDoctorLists.clear();
                        mSelectedLocationId=String.valueOf(responseObject.get(position-1).getMedantaLocationId());

                     }
                    // Resets paging and refreshes the cleared list. A search runs for every later
                    // selection, but not for the spinner's first callback.
                    page=0;
                    mDoctorsRecyclerViewAdapter.notifyDataSetChanged();
                     if(!mIsFirstTimeLoad) {
                         callSearchAPI(mQuery);
                     }
                    mIsFirstTimeLoad=false;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }else {
            // With no locations there is no selection listener, so mSelectedLocationId stays ""
            // and searches carry no location filter.
            List<String> locationArray = new ArrayList<>();
            locationArray.add("All Locations");
            ArrayAdapter<String> adapter =
                    new ArrayAdapter<>(mActivity,
                            R.layout.location_spinner_item,
                            locationArray);
            mLocationSpinner.setAdapter(adapter);

        }
    }


    boolean mIsFirstTimeLoad=true;



    @Override
    public void onClick(View v) {

        // Each layout opens ProvidingIllnessInformationFragment with a different "mType" value in
        // its bundle.
        switch (v.getId()) {
            case R.id.ailment_illness_layout:
                updateFragment(new ProvidingIllnessInformationFragment(), "AILMENT");
                break;
            case R.id.specicial_treatment_layout:
                updateFragment(new ProvidingIllnessInformationFragment(), "TREATMENT");
                break;
            case R.id.specility_layout:
                updateFragment(new ProvidingIllnessInformationFragment(), "SPECIALIZATION");
                break;
            default:
                break;
        }
    }

    /**
     * Passes the chosen doctor's name, id as a string, first specialization (possibly null) and
     * DTO to ContactDetailFragment.
     */
    public void navigateToCheckEmailFragment(String selectedDoctor) {

        Bundle bundle = new Bundle();
        bundle.putString("selected_doctor", selectedDoctor);
        bundle.putString("doctor_id", String.valueOf(mDoctorId));
        bundle.putSerializable("specialization", mSpecilazation);
        bundle.putSerializable("doctor_dto", mDoctorDto);

        mFragment = ContactDetailFragment.getInstance(bundle);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        mFragment.setArguments(bundle);
        String mTag = SEARCH_FOR_APPOINTMENT;

        // The new screen is added on top and this fragment is only hidden, so its list, query and
        // selection are still there when the user goes back.
        Fragment f1 = mActivity.getFragmentManager().findFragmentById(R.id.container);
        if (f1 instanceof SearchForAppointmentFragment) {
            fragmentTransaction.hide(f1);
        }
        // getView() must be non-null here; the new fragment goes into the same container as this
        // fragment's view.
        fragmentTransaction.add(((ViewGroup) (getView().getParent())).getId(), mFragment, mTag);
        fragmentTransaction.addToBackStack(mTag);
        // commitAllowingStateLoss commits even after the state is saved, but then the transaction
        // can be lost if the activity is recreated.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * isLoading blocks overlapping page requests and is cleared by both API callbacks. isLastPage
     * comes from the reply's "last" field. page is zero-based.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private int page = 0;
    /**
     * Increased whenever a new search starts; responses from an older search are ignored.
     */
    private int mSearchGeneration = 0;

    /**
     * Queries shorter than three characters are sent as "", with search type "NAME" and the
     * current location id.
     */
    public void callSearchAPI(String query){


        if(query.length() < 3){
            query="";
        }

        System.out.println("Page "+page);

        // Only page 0 bumps the generation, so later pages of the same search keep it. For
        // example, a search starts at generation 4, page 1 still uses 4, and new typing moves to
        // 5, so page 1's late reply is dropped.
        if(page == 0) {
            mSearchGeneration++;
        }
        final int generation = mSearchGeneration;

            APIHandler<SearchedDoctors> apiHandler = new APIHandler<>();

            apiHandler.callSearchDoctorAPI(mActivity, query, "NAME", "", "", "", mSelectedLocationId, page,
                    new APIListener<SearchedDoctors>() {
                        @Override
                        public void onSuccess(SearchedDoctors response, int statusCode) {
                            // isLoading is cleared before the staleness check, so a dropped reply
                            // does not block later pagination.
                            isLoading = false;
                            if (generation != mSearchGeneration) {
                                return;
                            }
                            // On a non-200 reply nothing changes on screen and isLastPage keeps
                            // its old value.
                            if (statusCode == 200) {
                                mSelectedPosition = -1;
                                mDoctorsRecyclerViewAdapter.setSelectedItem(mSelectedPosition);

                                mSearchedDoctors = response;

                                isLastPage = mSearchedDoctors.last;

                                // updateUI appends, which relies on callers clearing mDoctorLists
                                // before requesting page 0.
                                updateUI(mSearchedDoctors);

                            }
                        }

                        @Override
                        public void onFailed(Throwable throwable) {

                            isLoading = false;
                            if (throwable instanceof IOException) {
                                SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                            }

                        }
                    });

    }

    /**
     * With middle name "B", the result is "A B C"; without one, it is "A C".
     */
    public String getDoctorName(int position) {
        DoctorDto dto = mDoctorLists.get(position).getDoctorDto();
        String name = "";
        if(dto.getMiddleName() != null) {
            name = dto.getFirstName() + " " + dto.getMiddleName() + " " + dto.getLastName();
        } else {
            name = dto.getFirstName() + " " + dto.getLastName();
        }
        return name;
    }

    /**
     * Appends the page and chooses the view from the combined list. An empty page 0 shows the "no
     * doctors" layout, while an empty later page keeps the rows already loaded.
     */
    public void updateUI(SearchedDoctors searchedDoctors) {

        mDoctorLists.addAll(searchedDoctors.getDoctorsList());
        if(mDoctorLists.isEmpty()) {
            mFoundNoDoctorsLayout.setVisibility(View.VISIBLE);
            mDoctorsRecylerView.setVisibility(View.GONE);
        }else {
            mFoundNoDoctorsLayout.setVisibility(View.GONE);
            mDoctorsRecylerView.setVisibility(View.VISIBLE);
        }
        mDoctorsRecyclerViewAdapter.notifyDataSetChanged();

    }

    /**
     * Unlike navigateToCheckEmailFragment, this replaces the fragment, so this view is torn down
     * and rebuilt on back. Checked boxes override the mGenderType and mDoctorType fallbacks.
     */
    private void updateFragment(Fragment fragment, String type) {

        Bundle bundle = new Bundle();

        bundle.putString("mType", type);
        if(mFemaleCheckbox.isChecked()){
            bundle.putString(GENDER_TYPE, FEMALE);
        } else {
            bundle.putString(GENDER_TYPE, mGenderType);
        }

        if(mPaedetricCheckbox.isChecked()){
            bundle.putString(DOCTOR_TYPE, PADIATRIC);
        } else {
            bundle.putString(DOCTOR_TYPE, mDoctorType);
        }

        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        String mTag = SEARCH_FOR_APPOINTMENT;

        fragmentTransaction.replace(((ViewGroup) (getView().getParent())).getId(), fragment, mTag);
        fragmentTransaction.addToBackStack(mTag);
        fragmentTransaction.commitAllowingStateLoss();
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
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

            if (!isLoading && !isLastPage) {
                // Loads more once the last item is on screen. For example, 10 items, first visible
                // 4 and 6 children give 10 >= 10. A first position of -1, meaning no rows, is
                // excluded.
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                        && firstVisibleItemPosition >= 0) {
                    // The page is increased before the request, and isLoading stops repeated
                    // scroll events from requesting it again.
                    page = page + 1;
                    isLoading = true;
                    callSearchAPI(mQuery);
                }
            }
        }
    }

    /*
       remove callback if any
        */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending debounced search from running and touching views after the fragment is
        // gone.
        if(mRunnable!=null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }
}
