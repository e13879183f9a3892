/*
 * Lists the user's medication orders and leads either to an order's details or to placing a new
 * order. Once the view is built, a profile request checks whether medication is allowed. If it is
 * not, a message shows and the screen is popped after one second; otherwise a single list request
 * for page 0, up to 2000 orders, fills the RecyclerView. The first returned order is kept in
 * mGroupOrder and handed to PlaceNewOrderFragment, and the profile goes along only when the list
 * came back empty. Tapping a row serializes that order to JSON and opens MedicationDetailFragment,
 * and failed requests offer a retry of the same step.
 */
package app.ui.medanta_user.one_mg;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.MyMedicationRecyclerViewAdapter;
import app.api.APIHandler;
import app.helpers.DividerItemDecoration;
import app.listeners.APIListener;
import app.model.Profile;
import app.model.medication.GroupOrder;
import app.model.medication.MyMedicationListResponse;
import app.prefs.Prefs;
import app.utils.SnackBarHandler;

import com.google.gson.Gson;
import com.mds.medanta.R;

import java.util.HashMap;
import java.util.Map;

public class MyMedicationFragment extends Fragment {
    /**
     * Bundle key for the profile given to PlaceNewOrderFragment when the user has no orders yet.
     */
    public static final String PROFILE = "profile";
    private RecyclerView mMyMedicationRecyclerView;
    private TextView mTotalMedicationFoundTextView;
    /**
     * First order of the last successful list, or null until one with orders arrives.
     */
    private GroupOrder mGroupOrder;
    /**
     * Last successful list response; while null, navigateToPlaceNewOrder passes no profile.
     */
    private MyMedicationListResponse mMyMedicationListResponse;
    /**
     * Set in onAttach, which runs before onCreateView, so list setup and the requests get a
     * non-null activity.
     */
    private Activity mActivity;
    private Profile mProfile;
    /**
     * Bundle key under which the latest {@link GroupOrder} is passed to {@link PlaceNewOrderFragment}
     */
    public static final String GROUP_ORDER = "group_order";
    /**
     * Bundle key under which the order JSON is passed to {@link MedicationDetailFragment}
     */
    public static final String MEDICATION_DATA = "medication_data";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_medication_fragment, null);
        mMyMedicationRecyclerView = view.findViewById(R.id.medication_recyclerview);
        mTotalMedicationFoundTextView = view.findViewById(R.id.total_medication_found);
        setUpRecyclerView(mActivity);


        view.findViewById(R.id.place_new_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToPlaceNewOrder();
            }
        });

        view.findViewById(R.id.contact_us_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*
                 * Opens a mail composer addressed to the care team
                 * */
                sendEmail("care@1mg.com");
            }
        });
        view.findViewById(R.id.back_to_dashboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        // The profile comes first; the order list is requested only after the profile confirms
        // medication is allowed.
        getProfileData();


        return view;
    }

    /**
     * Sends email with given email address
     *
     * @param emailAddress String
     */
    private void sendEmail(String emailAddress) {

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");

        emailIntent.setType("message/rfc822");
        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            SnackBarHandler.getSnackBar().raiseSnackBar("No Apps Found", "OK");
        }
    }

    private void navigateToPlaceNewOrder() {
        /**
         * This will navigate the user to new placeorderfragment
         */
        Bundle mBundle = new Bundle();
        // Both entries are optional; a tap before anything loads opens the new-order screen with
        // an empty bundle.
        if (this.mGroupOrder != null) {
            mBundle.putSerializable(GROUP_ORDER, mGroupOrder);
        }
        // The profile goes along only when the list has loaded with zero orders; before loading,
        // or when orders exist, it is omitted.
        if (mMyMedicationListResponse != null && mMyMedicationListResponse.getGroupOrders().size() == 0) {
            mBundle.putSerializable(PROFILE, mProfile);
        }
        PlaceNewOrderFragment mFragment = new PlaceNewOrderFragment();
        FragmentManager mFragmentManager = getFragmentManager();
        FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
        mTransaction.replace(R.id.user_dashboard_container, mFragment, "user_dashboard");
        // Setting arguments after replace is still valid because the transaction runs only when
        // committed.
        mFragment.setArguments(mBundle);
        mTransaction.addToBackStack("user_dashboard");
        // Commits even if the activity's state is already saved, accepting that the transaction
        // can be lost on restore.
        mTransaction.commitAllowingStateLoss();
    }

    private void prepareForMedicationAPI() {

        Map<String, String> newMap = new HashMap();
        // Values are sent as strings; one request asks for the first page of up to 2000 orders and
        // no further pages are fetched.
        newMap.put("page", "0");
        newMap.put("size", "2000");
        callGetAllOrderAPI(newMap);

    }

    /**
     * It is used to get Profile data from API
     */
    private void getProfileData() {

        // The saved token from Prefs authenticates the profile request.
        new APIHandler<Profile>().callGetProfileAPI(mActivity, Prefs.getToken(mActivity), new APIListener<Profile>() {
            @Override
            public void onSuccess(Profile responseObject, int status) {
                // A non-200 profile response ends here with no message and no list request.
                if (status == 200) {
                    mProfile = responseObject;
                    if (!mProfile.isMedicationAllowed()) {
                        SnackBarHandler.getSnackBar().raiseSnackBar(getString(R.string.you_are_not_allowed_to_use_medication), getString(R.string.ok));

                        // The 1000 ms delay lets the message show before the screen is popped,
                        // unless the user has left it by then.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (isAdded()) {
                                    getFragmentManager().popBackStack();
                                }
                            }
                        }, 1000);

                    } else {
                        prepareForMedicationAPI();
                    }
                }
            }

            @Override
            public void onFailed(Throwable error) {
                // Retry repeats the whole profile step, which requests the list again if
                // medication is allowed.
                SnackBarHandler.getSnackBar().raiseSnackBarForRetry(getString(R.string.no_internet_connection), getString(R.string.retry), new SnackBarHandler.RetryCallListener() {
                    @Override
                    public void retryClicked() {
                        getProfileData();
                    }
                });
            }
        });

    }

    private void callGetAllOrderAPI(Map<String, String> queryParam) {

        new APIHandler<MyMedicationListResponse>().callMyMedicationListAPI(mActivity, queryParam, new APIListener<MyMedicationListResponse>() {
            @Override
            public void onSuccess(MyMedicationListResponse responseObject, int status) {
                if (status == 200) {
                    mMyMedicationListResponse = responseObject;
                    // The count text changes only when orders exist; with none it keeps the
                    // layout's text. Example: total 3 gives "3 " plus the found label.
                    if (responseObject.getGroupOrders().size() > 0) {
                        mTotalMedicationFoundTextView.setText(String.valueOf(responseObject.getTotal() + " " + getString(R.string.medication_found)));
                        mGroupOrder = responseObject.getGroupOrders().get(0);
                    }
                    // The adapter is set even for an empty list, so the list is replaced in every
                    // 200 case.
                    MyMedicationRecyclerViewAdapter myMedicationRecyclerViewAdapter = new MyMedicationRecyclerViewAdapter(responseObject.getGroupOrders(), new MyMedicationRecyclerViewAdapter.ViewNowClickListener() {
                        @Override
                        public void viewNowClicked(int position) {
                            // The position indexes the same response list the adapter displays.
                            navigateToOrderDetailFragment(responseObject.getGroupOrders().get(position));
                        }
                    });
                    mMyMedicationRecyclerView.setAdapter(myMedicationRecyclerViewAdapter);

                } else {
                    // Non-200 and network failure both retry through prepareForMedicationAPI,
                    // which resends only the list request without checking the profile again.
                    SnackBarHandler.getSnackBar().raiseSnackBarForRetry(getString(R.string.something_went_wrong), getString(R.string.retry), new SnackBarHandler.RetryCallListener() {
                        @Override
                        public void retryClicked() {
                            prepareForMedicationAPI();
                        }
                    });
                }
            }

            @Override
            public void onFailed(Throwable error) {
                SnackBarHandler.getSnackBar().raiseSnackBarForRetry(getString(R.string.no_internet_connection), getString(R.string.retry), new SnackBarHandler.RetryCallListener() {
                    @Override
                    public void retryClicked() {
                        prepareForMedicationAPI();
                    }
                });
            }
        });


    }

    public void navigateToOrderDetailFragment(GroupOrder groupOrder) {

        /**
         * This will show the medication detail fragment
         */
        Bundle b = new Bundle();
        Gson gson = new Gson();
        // The order travels as a JSON string; MedicationDetailFragment parses it back into a
        // GroupOrder with Gson.
        String orderData = gson.toJson(groupOrder);
        b.putString(MEDICATION_DATA, orderData);
        MedicationDetailFragment mFragment = new MedicationDetailFragment();
        FragmentManager mFragmentManager = getFragmentManager();
        FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
        mTransaction.replace(R.id.user_dashboard_container, mFragment, "user_dashboard");

        mFragment.setArguments(b);


        mTransaction.addToBackStack("user_dashboard");
        mTransaction.commitAllowingStateLoss();

    }

    /**
     * * To setup recyclerviews basic properties
     *
     * @param mActivity activity used for the layout manager and the divider
     */
    private void setUpRecyclerView(Activity mActivity) {
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
        mMyMedicationRecyclerView.setLayoutManager(mLayoutManager);
        mMyMedicationRecyclerView.addItemDecoration(new DividerItemDecoration(mActivity, 1));
        mMyMedicationRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mMyMedicationRecyclerView.setHasFixedSize(false);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for list setup and API calls made from onCreateView onward.
        mActivity = activity;
    }
}
