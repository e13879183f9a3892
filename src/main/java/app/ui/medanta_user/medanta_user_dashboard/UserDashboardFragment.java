/*
 * Shows the signed-in user's home dashboard: tiles that open reports, appointments, medication,
 * payments and a doctor-meeting screen inside user_dashboard_container, plus a paged,
 * swipe-refreshable list of updates. Update pages are fetched through APIHandler and each
 * successful page goes to updateUI. updateUI either appends to or replaces the list, shows or
 * hides the "load more" label, and sends that page's ids to a mark-as-read call; when that call
 * succeeds, a count call refreshes the unread badge on the host activity. PAGE, mSize, mTotaltems,
 * mTotalReadUpdates and the mIsSwipeRefreshed, mIsLoadMoreClicked and mIsProgressBarShowing flags
 * carry paging state between the refresh listener, the load-more click, onResume and the API
 * callbacks. Navigation methods read the profile-switch values from this fragment's arguments and
 * forward them to the next screen.
 */
package app.ui.medanta_user.medanta_user_dashboard;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.UpdatedForYouRecyclerAdapter;
import app.analytics.FireBaseAnalyticsHandler;
import app.analytics.GoogleAnalyticsHandler;
import app.api.APIHandler;
import app.helpers.DividerItemDecoration;
import app.helpers.RuntimePermissionCallback;
import app.listeners.APIListener;
import app.model.family_members.Family;
import app.model.user_updates.Count;
import app.model.user_updates.UserUpdates;
import app.model.user_updates.UserUpdatesPageDTO;
import app.model.user_updates.UserUpdatesResponse;
import app.ui.medanta_user.my_appointments.MyAppointmentDetailFragment;
import app.ui.medanta_user.my_appointments.MyAppointmentFragment;
import app.ui.medanta_user.one_mg.MyMedicationFragment;
import app.ui.medanta_user.payment_and_reciept.PaymentFragment;
import app.ui.new_user.patient_appointment.AppointmentWithPrepaymentDetailFragment;
import app.utils.AndroidRuntimePermissionsHandler;
import app.utils.SnackBarHandler;
import app.zoom_sdk.ZoomVideoCallHandler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mds.medanta.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Implements the adapter's listener, so rows in the updates list can open an appointment's
 * details, start a video call for a doctor, or open an appointment's payment screen through this
 * fragment.
 */
public class UserDashboardFragment extends Fragment implements UpdatedForYouRecyclerAdapter.ViewAppointmentListener {
    private static final String TAG = UserDashboardFragment.class.getSimpleName();
    /**
     * Used both as the fragment tag and as the back-stack entry name for the medication,
     * meet-a-doctor and appointments transactions.
     */
    public static final String USER_DASHBOARD = "user_dashboard";

    private RelativeLayout mContactUsLayout,mMoreLayout,mMyMedicationLayout;
    public RelativeLayout mMyReportslayout;
    private int PAGE_SIZE=0;
    /**
     * Zero-based index of the updates page last requested. onResume and a swipe set it to 0, each
     * load-more click increments it, and the retry callback reads it at retry time.
     */
    public int PAGE=0;

    /**
     * Count of updates not yet loaded. It is set from the first page's total element count and
     * reduced by each appended page's element count. For example, a total of 10 with a first page
     * of 7 leaves 3, and a second page of 3 leaves 0, which hides the load-more label.
     */
    int mTotaltems=0;

    private RecyclerView mUserUpdatedRecyclerView;
    private UpdatedForYouRecyclerAdapter mUpdatedForYouRecyclerAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private Activity mActivity;
    private MedantaDashboardActivity mMedantaDashboardActivity;
    private UserUpdatesResponse mUserUpdatesResponse;
    /**
     * mUnreadCount holds the unread count of the latest update response. mTotalReadUpdates adds up
     * the element counts of appended pages. mSize is the page size and is reset to 7 on a swipe.
     */
    private int mUnreadCount=0,mTotalReadUpdates=0,mSize=7;
    /**
     * mIsProgressBarShowing is handed to every API call as its progress-bar flag.
     * mIsSwipeRefreshed makes updateUI replace the list instead of appending to it.
     * mIsProfileSwitched comes from the arguments and is forwarded to update and video-call
     * requests.
     */
    private boolean mIsMedicationVisible,mIsProgressBarShowing=true,mIsLoadMoreClicked=false,mIsSwipeRefreshed=false,
            mIsProfileSwitched=false;
    /**
     * This same list instance is given to the adapter, so in-place clear and addAll change what
     * the adapter shows. A swipe refresh replaces both this reference and the adapter.
     */
    private List<UserUpdates> mUserUpdatesList = new ArrayList<>();
    private Fragment mMyAppointmentFragment;
    private SwipeRefreshLayout mSwipeContainer;
    private TextView mUnreadUpdates;
    private View view;
    private LinearLayout mEmailToMedanta;
    /**
     * Set only after a notify call returns 200, and cleared 15 seconds later by
     * handleClickHereButton. While it is true, the contact popup hides its "click here" link and
     * shows the notified text.
     */
    private boolean mIsContactedToCoordinator = false;
    private LinearLayout mCallToMedanta;

    /**
     * onCreateView and the navigation methods call getArguments() directly, so the bundle passed
     * here is expected to be non-null. It should carry is_profile_switched and, when that is true,
     * selected_profile.
     */
    public static UserDashboardFragment getInstance(Bundle bundle){
        UserDashboardFragment userDashboardFragment = new UserDashboardFragment();
        userDashboardFragment.setArguments(bundle);
        return userDashboardFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // The cast throws ClassCastException if the host is any other activity. The typed
        // reference is used to reach the host's notification count view.
        mMedantaDashboardActivity = (MedantaDashboardActivity)  activity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so this view is attached only when the fragment framework
        // adds the returned view to the container.
        view = inflater.inflate(R.layout.user_dashboard_fragment, null);
        mContactUsLayout = view.findViewById(R.id.contact_us);
        mMyReportslayout = view.findViewById(R.id.my_reports_layout);
        RelativeLayout myAppointmentLayout = view.findViewById(R.id.my_appointment);
        mUserUpdatedRecyclerView = view.findViewById(R.id.updates_user_recylerview);
        mUserUpdatedRecyclerView.setHasFixedSize(false);

        // The custom layout manager swallows IndexOutOfBoundsException during layout, because the
        // backing list is mutated in place while the adapter is notified afterwards.
        mUserUpdatedRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(mActivity,
                LinearLayoutManager.VERTICAL, false));
        mMoreLayout = view.findViewById(R.id.more_layout);
        mUserUpdatedRecyclerView.addItemDecoration(new DividerItemDecoration(mActivity, LinearLayoutManager.VERTICAL));
        mUserUpdatedRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter shares mUserUpdatesList and reports row actions back to this fragment
        // through the listener interface.
        mUpdatedForYouRecyclerAdapter = new UpdatedForYouRecyclerAdapter(mActivity, mUserUpdatesList, this);

        mUserUpdatedRecyclerView.setAdapter(mUpdatedForYouRecyclerAdapter);
        mUnreadUpdates = view.findViewById(R.id.unread_updates);
        mMyMedicationLayout = view.findViewById(R.id.my_medication_layout);

        // showMyMedicationLayout or hideMyMedicationTab may have run before this view existed, so
        // the stored flag is applied to the freshly inflated tile here.
        if (mIsMedicationVisible){
            mMyMedicationLayout.setVisibility(View.VISIBLE);
        }else
            mMyMedicationLayout.setVisibility(View.GONE);

        mUnreadUpdates.setText(mActivity.getString(R.string.load_more));
        mUnreadUpdates.setVisibility(View.VISIBLE);
        RelativeLayout treatToADoctor = view.findViewById(R.id.meet_to_doctor);
        // Read once per view creation. Both the load-more and refresh listeners pass this value to
        // the updates request.
        mIsProfileSwitched = getArguments().getBoolean("is_profile_switched");

        mSwipeContainer = view.findViewById(R.id.swipeContainer);
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe restarts paging from page 0 with 7 items. It turns the progress-bar flag
                // off because the swipe spinner is already visible. mIsSwipeRefreshed makes
                // updateUI replace the list rather than append.
                mIsSwipeRefreshed=true;
                mIsProgressBarShowing=false;
                PAGE=0;
                mTotalReadUpdates=0;
                mSize=7;
                callUserUpdatedAPI(PAGE, mSize,MedantaDashboardActivity.patientId,mIsProfileSwitched);
            }
        });

        // Configure the refreshing colors
        mSwipeContainer.setColorSchemeColors(getResources().getColor(R.color.theme_color));
        // mUnreadCount keeps its value from the last response when the view is recreated, for
        // example on return from a pushed screen. The badge and label therefore reflect that value
        // until a new response arrives.
        mMedantaDashboardActivity.mNotificationCountTextView.setVisibility(View.VISIBLE);
        if (mUnreadCount>0){
            mMedantaDashboardActivity.mNotificationCountTextView.setText(String.valueOf(mUnreadCount));
            // The label text is "load more" followed by the unread count and the "new" label.
            mUnreadUpdates.setText(mActivity.getString(R.string.load_more) +
                    " ("+String.valueOf(mUnreadCount)+" "+mActivity.getString(R.string.new_label));
        }
        else {
            mMedantaDashboardActivity.mNotificationCountTextView.setVisibility(View.GONE);
            mUnreadUpdates.setText(mActivity.getString(R.string.load_more));
            // When no unread count and no remaining items are known, the load-more label is hidden
            // entirely.
            if(mTotaltems==0)
                mUnreadUpdates.setVisibility(View.GONE);

        }

        mMyReportslayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleAnalyticsHandler.setLabel("Android", "Reports", "Reports");
                // Reports open only when the drawer fragment's static flag says an id is
                // available; otherwise a snackbar explains that no reports exist.
                if (PostLoginDrawerFragment.mIsMedantaIdAvailable){
                    navigateToMyReportsFragment();
                }else
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_reports_available),
                                                                mActivity.getResources().getString(R.string.ok));
            }
        });

        mMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FireBaseAnalyticsHandler.logCustomEvent("more_option_clicked",  "more_option_clicked");
                // Builds a new popup on every click and shows it below the tapped tile, offset by
                // -40 pixels horizontally and 18 pixels vertically.
                popupDisplayForMore().showAsDropDown(view, -40, 18);
            }
        });

        mUnreadUpdates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requests the next page with the progress bar shown. Clearing mIsSwipeRefreshed
                // makes updateUI append this page to the current list.
                mIsProgressBarShowing=true;
                mIsLoadMoreClicked=true;
                mIsSwipeRefreshed=false;
                PAGE++;
                 callUserUpdatedAPI(PAGE, mSize,MedantaDashboardActivity.patientId,mIsProfileSwitched);
            }
        });

        myAppointmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToMyAppointmentFragment();
            }
        });

        treatToADoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleAnalyticsHandler.setLabel("Android", "Meet a Doctor", "Meet a Doctor");
                navigateToMeetToDoctorFragment();
            }
        });

        mContactUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FireBaseAnalyticsHandler.logCustomEvent("contact_us_clicked",  "contact_us_clicked");
                popupDisplayForContact().showAsDropDown(view, -40, 18);
            }
        });

        view.findViewById(R.id.my_medication_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Medication opens only when the drawer fragment reports both an available id and
                // permission for medication; otherwise a snackbar is shown.
                if (PostLoginDrawerFragment.mIsMedantaIdAvailable && PostLoginDrawerFragment.mIsMedicationAllowed) {
                    navigateToMyMedication();
                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.you_are_not_allowed_to_use_medication),
                                                                mActivity.getResources().getString(R.string.ok));
                }
            }
        });

        return view;
    }

    /**
     * Public so that other screens can toggle the tile. The null check covers calls made before
     * onCreateView has run; the stored flag is applied later.
     */
    public void showMyMedicationLayout(){
        mIsMedicationVisible = true;
        if (mMyMedicationLayout != null) mMyMedicationLayout.setVisibility(View.VISIBLE);
    }

    public void hideMyMedicationTab(){
        mIsMedicationVisible = false;
        if (mMyMedicationLayout != null) mMyMedicationLayout.setVisibility(View.GONE);
    }

    private void navigateToMyMedication() {

        MyMedicationFragment myMedicationFragment = new MyMedicationFragment();
        // commitAllowingStateLoss does not throw if the activity state is already saved, but such
        // a transaction is not restored after process recreation.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.user_dashboard_container,myMedicationFragment,USER_DASHBOARD);
        transaction.addToBackStack(USER_DASHBOARD);
        transaction.commitAllowingStateLoss();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is emptied first, so the size checks below always pass and every resume
        // refetches page 0 with 7 items; "load more" then goes on from page 1. Both branches pass
        // the current profile-switch flag, since the else branch runs only when it is false.
        mUserUpdatesList.clear();
        PAGE=0;
        if(mIsProfileSwitched){
            if(mUserUpdatesList.size()==0){
                callUserUpdatedAPI(0,7,MedantaDashboardActivity.patientId,mIsProfileSwitched);
            }
        }else {
            if(mUserUpdatesList.size()==0)
                callUserUpdatedAPI(0,7,MedantaDashboardActivity.patientId,false);
        }
    }

    /**
     * Uses this fragment's own arguments bundle, so relation, mphrx_patient_id and the flag
     * written here also remain in this fragment's arguments afterwards.
     */
    private void navigateToMyReportsFragment(){
        Bundle bundle = getArguments();
        if(mIsProfileSwitched){
            // Both lookups search the serialized family list for the currently selected patient
            // id, and return an empty string when no member matches.
            String relation = getRelationOfSelected(MedantaDashboardActivity.patientId);
            String defaultPatientId = getMphrxPatientIdOfSelected(MedantaDashboardActivity.patientId);
            bundle.putString("relation",relation );
            bundle.putString("mphrx_patient_id", defaultPatientId);
            bundle.putBoolean("is_profile_switched", mIsProfileSwitched);
        }
        Fragment myReportsFragment = MyReportsFragment.getInstance(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.user_dashboard_container, myReportsFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    private void navigateToMeetToDoctorFragment(){

        // A fresh bundle is used, so selected_profile and is_profile_switched are forwarded only
        // when a profile switch is active; otherwise the next screen gets an empty bundle.
        Bundle bundle = new Bundle();
        boolean isProfileSwitched = getArguments().getBoolean("is_profile_switched");
        if (isProfileSwitched){
            int selectedId = getArguments().getInt("selected_profile");
            bundle.putInt("selected_profile",selectedId);
            bundle.putBoolean("is_profile_switched",isProfileSwitched);
        }
        Fragment meetToDoctor = MeetToDoctorFragment.getInstance(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.user_dashboard_container,meetToDoctor, USER_DASHBOARD);
        transaction.addToBackStack(USER_DASHBOARD);
        transaction.commitAllowingStateLoss();
    }

    private void navigateToMyAppointmentFragment(){
        Bundle bundle = new Bundle();
        boolean isProfileSwitched = getArguments().getBoolean("is_profile_switched");
        if (isProfileSwitched){
            int selectedId = getArguments().getInt("selected_profile");
            bundle.putInt("selected_profile",selectedId);
            bundle.putBoolean("is_profile_switched",isProfileSwitched);
        }
        // Kept in a field as well as committed, so the instance stays reachable from this fragment
        // after navigation.
        mMyAppointmentFragment = MyAppointmentFragment.getInstance(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.user_dashboard_container, mMyAppointmentFragment,USER_DASHBOARD);
        transaction.addToBackStack(USER_DASHBOARD);
        transaction.commitAllowingStateLoss();
    }


    /**
     * Builds a new contact popup on each call, so the coordinator flag's value at call time
     * decides whether the "click here" link is shown or the already-notified text replaces it.
     */
    public PopupWindow popupDisplayForContact() {

        final PopupWindow popupWindow = new PopupWindow(mActivity);

        // inflate the layout
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.contact_us_pop_up_window, null);
        TextView clickHere = (TextView) view.findViewById(R.id.click_here_textview);
        TextView callYouShortlyTextView = (TextView) view.findViewById(R.id.call_you_shortly_label_textview);
        LinearLayout callToMedantaLayout = (LinearLayout) view.findViewById(R.id.call_to_medanta);
        if(mIsContactedToCoordinator){
            clickHere.setVisibility(View.GONE);
            String coordinatorText = mActivity.getResources().getString(R.string.successfully_notified_to_the_cordinator);
            callYouShortlyTextView.setText(coordinatorText);
        }
        LinearLayout emailToMedantaLayout = (LinearLayout) view.findViewById(R.id.email_to_medanta);
        // The dial number and email recipient are read from the popup's text views at click time,
        // so they come from the layout's text rather than from code.
        final TextView phoneNumber = (TextView) view.findViewById(R.id.phone_number);
        final TextView emailTo = (TextView) view.findViewById(R.id.email_to);
        callToMedantaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialNumber(phoneNumber.getText().toString());
            }
        });

        emailToMedantaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmail(emailTo.getText().toString());
            }
        });

        clickHere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is dismissed right away; the notify result appears as a snackbar, and
                // the changed text only shows the next time the popup is opened.
                notifyTheCoordinator();
                popupWindow.dismiss();
            }
        });

        // Being focusable lets the popup take key events such as back. The empty BitmapDrawable
        // gives it a transparent background, and the size wraps the inflated content.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(mActivity.getResources(), (Bitmap) null));
        // set width and height
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        popupWindow.setContentView(view);

        return popupWindow;

    }


    /**
     * Builds the "more" popup, whose only handled action is pay dues; like the contact popup, a
     * new instance is created on each click.
     */
    public PopupWindow popupDisplayForMore() {

        final PopupWindow popupWindow = new PopupWindow(mActivity);

        // inflate the layout
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop_up_window_for_more, null);
        TextView payDues = (TextView) view.findViewById(R.id.pay_dues);

        payDues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first so the popup does not stay attached to a view that is being
                // replaced.
                popupWindow.dismiss();

                Bundle bundle = new Bundle();

                // Same profile-forwarding rule as the other navigation methods: selection values
                // go into the payment bundle only when a profile switch is active.
                boolean isProfileSwitched = getArguments().getBoolean("is_profile_switched");
                if (isProfileSwitched) {
                    int selectedId = getArguments().getInt("selected_profile");
                    bundle.putInt("selected_profile", selectedId);
                    bundle.putBoolean("is_profile_switched", isProfileSwitched);
                }

                Fragment paymentFragment = PaymentFragment.getInstance(bundle);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.user_dashboard_container, paymentFragment);
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(mActivity.getResources(), (Bitmap) null));
        // set width and height
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        popupWindow.setContentView(view);

        return popupWindow;

    }

    /**
     * A failed notify call has an empty handler, so no message is shown and the coordinator flag
     * stays unchanged.
     */
    private void notifyTheCoordinator(){
        APIHandler apiHandler = new APIHandler<ResponseBody>();
        apiHandler.callNotifyCordinaterAPI(mActivity, new APIListener<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody, int code) {
                // Only a 200 response sets the flag and starts the 15-second reset timer.
                if(code==200){
                    mIsContactedToCoordinator = true;
                    handleClickHereButton();
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.successfully_notified_to_the_cordinator),
                            mActivity.getString(R.string.ok));
                }
            }

            @Override
            public void onFailed(Throwable throwable) {

            }
        });
    }

    private void handleClickHereButton(){
        // new Handler() binds to the looper of the calling thread. After 15000 ms the flag is
        // cleared, and a later popup shows the "click here" link again.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIsContactedToCoordinator =false;
            }
        },15000);
    }
    private void dialNumber(String number){
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:"+number));
        startActivity(intent);
    }

    private void sendEmail(String recipient) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
        intent.putExtra(Intent.EXTRA_SUBJECT, "");

        // The message/rfc822 type limits the chooser to apps that handle email. When none exists,
        // startActivity throws ActivityNotFoundException and a snackbar is shown instead.
        intent.setType("message/rfc822");

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            SnackBarHandler.getSnackBar().raiseSnackBar("No Apps Found", "OK");
        }
    }

    /**
     * Does nothing when the fragment is not added, because the callbacks below use mActivity and
     * views. mIsProgressBarShowing is read when the request starts, not when it finishes.
     */
    private void callUserUpdatedAPI(int page, final int size, final int switchId,
                                    final boolean isProfileSwitched) {
        if(isAdded()) {
            APIHandler<UserUpdatesResponse> apiHandler = new APIHandler<>();
            apiHandler.callingUserUpdatesAPI(mActivity, page,
                    size, switchId, isProfileSwitched, mIsProgressBarShowing, new APIListener<UserUpdatesResponse>() {
                        @Override
                        public void onSuccess(UserUpdatesResponse userUpdatesResponse, int code) {

                            if (code == 200) {
                                // The swipe spinner is stopped only on a 200 response; on any
                                // other code or on failure it keeps spinning.
                                mSwipeContainer.setRefreshing(false);
                                mUserUpdatesResponse = userUpdatesResponse;
                                mUnreadCount = mUserUpdatesResponse.getUnreadCount();
                                // This path only hides the badge when the count is 0; showing it
                                // with a number is left to the count call, which runs after the
                                // mark-as-read step.
                                if(mUnreadCount==0){
                                    mMedantaDashboardActivity.mNotificationCountTextView.setVisibility(View.GONE);
                                }
                                updateUI(mUserUpdatesResponse);

                            }
                        }

                        @Override
                        public void onFailed(Throwable throwable) {
                            // Only network-level IOExceptions offer a retry, and only while the
                            // fragment is added. The retry uses the PAGE field's value at that
                            // moment rather than the page originally requested.
                            if (throwable instanceof IOException) {
                                SnackBarHandler snackBarHandler = SnackBarHandler.getSnackBar();
                                if (isAdded())
                                    snackBarHandler.raiseSnackBarForRetry(mActivity.
                                                    getString(R.string.no_internet_connection),
                                            mActivity.getString(R.string.retry),
                                            new SnackBarHandler.RetryCallListener() {
                                                @Override
                                                public void retryClicked() {
                                                    callUserUpdatedAPI(PAGE, size, switchId,isProfileSwitched);
                                                }
                                            });
                            }
                        }

                    });
        }
    }

    /**
     * This method is used to update the ui
     * @param userUpdatesResponse
     */
    private void updateUI(UserUpdatesResponse userUpdatesResponse) {

        // Reads the page's content, first and last markers, the element count of this page and, on
        // the first page, the total element count, which seeds mTotaltems.
        UserUpdatesPageDTO userUpdatesPageDTO = userUpdatesResponse.getPageDTO();
        List<UserUpdates> userUpdatesList = new ArrayList<>();
        userUpdatesList = userUpdatesPageDTO.getContent();
        boolean isLastPage = userUpdatesPageDTO.isLast();
        int pageNumers = userUpdatesPageDTO.getNumberOfElements();
        boolean isFirstPage = userUpdatesPageDTO.isFirst();
        if(isFirstPage){
            mTotaltems = userUpdatesPageDTO.getTotalElements();
        }

        // Append path, used for onResume loads and load-more clicks. If listEquals reports a
        // match, the page is not added and the counters stay unchanged, but the adapter is still
        // refreshed.
        if(!mIsSwipeRefreshed) {
            if(!listEquals(mUserUpdatesList,userUpdatesList) ) {
                mUserUpdatesList.addAll(userUpdatesList);
                if (isFirstPage) {
                    mTotaltems = userUpdatesPageDTO.getTotalElements();
                }
                // Example: with a total of 10 and a first page of 7, mTotalReadUpdates becomes 7
                // and mTotaltems becomes 3.
                mTotalReadUpdates += pageNumers;
                mTotaltems = mTotaltems - pageNumers;
            }

            // Clearing the recycled view pool makes the list bind new view holders instead of
            // reusing ones bound to earlier rows.
            mUserUpdatedRecyclerView.getRecycledViewPool().clear();
            mUpdatedForYouRecyclerAdapter.notifyDataSetChanged();
        }

        if(mIsSwipeRefreshed){
            // Swipe path: the response list becomes the backing list and a new adapter is
            // attached, so rows from earlier pages are dropped. mTotaltems is not reduced here.
            mUserUpdatesList = userUpdatesList;
            mUpdatedForYouRecyclerAdapter = new UpdatedForYouRecyclerAdapter(mActivity,mUserUpdatesList,this);
            mUserUpdatedRecyclerView.setAdapter(mUpdatedForYouRecyclerAdapter);
        }

        // The ids come from the page just received, not from the whole merged list.
        String updateIds  = getUpdatesIds(userUpdatesResponse);


        mUnreadUpdates.setVisibility(View.VISIBLE);
        // The label is hidden when no items remain or the server marks this page as the last;
        // otherwise it stays visible.
        if (mTotaltems == 0) {
            mUnreadUpdates.setVisibility(View.GONE);
        }
        if (isLastPage){
            mUnreadUpdates.setVisibility(View.GONE);
        }
        // Only non-swipe loads mark their page as read, so updates fetched by a swipe refresh are
        // not sent to the read call.
        if(!mIsSwipeRefreshed && mActivity != null)
            callReadAppointmentAPI(updateIds);

    }

    /**
     * Returns true only when both lists have the same size and at least one index holds items with
     * equal ids. Different sizes or two empty lists give false. For example, ids [1,2] against
     * [1,3] give true, and [1,2] against [3,4] give false.
     */
    private static boolean listEquals(List<UserUpdates> list1, List<UserUpdates> list2) {
        boolean isEqual = false;
        if (list1.size() != list2.size()) {
            isEqual = false;
        } else {
            for (int i = 0; i < list1.size(); i++) {
                UserUpdates userUpdates1 = list1.get(i);
                UserUpdates userUpdates2 = list2.get(i);
                if (userUpdates1.getId() == userUpdates2.getId()) {
                    isEqual = true;
                }
            }
        }
        return isEqual;
    }

    /**
     * This method is used to get the updates ids
     * @param userUpdatesResponse
     * @return the ids joined with commas
     */
    private String getUpdatesIds(UserUpdatesResponse userUpdatesResponse){
        // Joins the page's ids with commas, e.g. ids 4, 9 and 12 give "4,9,12"; an empty page
        // gives an empty string.
        String ids="";

        List<UserUpdates> userUpdatesList = userUpdatesResponse.getPageDTO().getContent();
        List<String> stringList = new ArrayList<>();
        for (int i=0; i<userUpdatesList.size(); i++){
            UserUpdates userUpdates = userUpdatesList.get(i);
                int userUpdateId = userUpdates.getId();
                String idString = String.valueOf(userUpdateId);
                stringList.add(idString);
        }

        ids = TextUtils.join(",", stringList);

        return ids;
    }

    /**
     * This api is used to mark the update as read
     * @param updateIds
     */
    private void callReadAppointmentAPI(String updateIds){
        // Sends the comma-joined ids to mark them read, using the same progress-bar flag as the
        // updates request.
        final APIHandler apiHandler = new APIHandler<ResponseBody>();
        apiHandler.callReadAppointmentAPI(mActivity, updateIds,mIsProgressBarShowing, new APIListener<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody, int code) {
                if(code==200){
                    // Uses the unread count from the update response that triggered this call; the
                    // badge is refreshed only if that count was not 0.
                    if(mUnreadCount!=0){
                        countAPIForUserUpdates(MedantaDashboardActivity.patientId);
                    }
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                if (throwable instanceof IOException){
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.no_internet_connection),
                            mActivity.getString(R.string.ok));
                }
            }
        });

    }

    /**
     * Asks for the read and unread counts of the given patient and redraws the host's badge and
     * the load-more label from them.
     */
    private void countAPIForUserUpdates(int id){
        APIHandler apiHandler = new APIHandler<Count>();
        apiHandler.callCountAPIForUpdates(mActivity, id, mIsProgressBarShowing, new APIListener<Count>() {
            @Override
            public void onSuccess(Count response, int code) {
                if(code==200){
                    int readCount = response.getReadCount();
                    int unreadCount = response.getUnreadCount();
                    mMedantaDashboardActivity.mNotificationCountTextView.setVisibility(View.VISIBLE);
                    // A positive count shows the badge number and forces the label visible with
                    // the count appended, even if the list is on its last page.
                    if (unreadCount>0){
                        mMedantaDashboardActivity.mNotificationCountTextView.setText(String.valueOf(unreadCount));
                        mUnreadUpdates .setVisibility(View.VISIBLE);
                        mUnreadUpdates.setText(mActivity.getString(R.string.load_more) +
                                " ("+String.valueOf(unreadCount)+" "+mActivity.getString(R.string.new_label));

                    }
                    else {
                        mMedantaDashboardActivity.mNotificationCountTextView.setVisibility(View.GONE);
                        // With no unread updates the badge is hidden; unlike updateUI, only
                        // mTotaltems decides whether the label stays visible here, and the
                        // last-page marker is not checked.
                        mUnreadUpdates .setVisibility(View.VISIBLE);
                        mUnreadUpdates.setText(mActivity.getString(R.string.load_more));
                        if(mTotaltems==0)
                            mUnreadUpdates.setVisibility(View.GONE);

                    }

                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                if(throwable instanceof IOException){
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.no_internet_connection),
                            mActivity.getString(R.string.ok));
                }
            }
        });
    }

    @Override
    public void viewAppointment(int selectedId, String mStatus, int appointmentTypeId) {
        navigateToSelectedAppointmentDetail(selectedId, mStatus, appointmentTypeId);
    }

    @Override
    public void joinNowClicked(final int doctorId) {
        // The video call starts only after the record-audio permission is granted; if it is
        // denied, a snackbar offers a settings action.
        AndroidRuntimePermissionsHandler.isRecordAudioPermissionEnabled(mActivity, new RuntimePermissionCallback() {
            @Override
            public void permissionGranted() {
                ZoomVideoCallHandler zoomVideoCallHandler = new ZoomVideoCallHandler(mActivity);
                // Passes the doctor id as a string, along with the selected patient id and the
                // profile-switch flag, to the video call handler, which fetches the conference
                // data.
                zoomVideoCallHandler.callConferenceData(String.valueOf(doctorId),
                                                        mActivity,
                                                        MedantaDashboardActivity.patientId,
                                                        mIsProfileSwitched);
            }

            @Override
            public void denied() {
                SnackBarHandler.getSnackBar().raiseSnackBarForRuntimePermissions(mActivity,mActivity.getString(R.string.read_storage_permission_desc),
                        getString(R.string.settings));
            }
        });

    }

    @Override
    public void payNowClicked(int appointmentId) {
        navigateToAppointmentPaymentScreen(String.valueOf(appointmentId));
    }

    private void navigateToAppointmentPaymentScreen(String mAppointmentId) {
        // Opens the appointment's payment screen with prepayment turned off and the current
        // profile values. selected_profile is read even when no profile switch is active.
        Fragment appointmentWithPrepaymentDetailFragment = new AppointmentWithPrepaymentDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("appointmentId", mAppointmentId);
        bundle.putBoolean("isPrepaymentEnabled",false);
        bundle.putBoolean("is_profile_switched", mIsProfileSwitched);
        bundle.putInt("selected_profile", getArguments().getInt("selected_profile"));
        appointmentWithPrepaymentDetailFragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The target container is the parent of this fragment's view rather than a fixed id, so
        // getView() must be non-null when a row's pay button is used.
        transaction.replace(((ViewGroup) getView().getParent()).getId(), appointmentWithPrepaymentDetailFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    private String getRelationOfSelected(int selectedProfileId){
        List<Family> familyList = new ArrayList<>();
        Gson gson = new Gson();
        String relation="";
        // Parses the drawer fragment's JSON family list with Gson on every call, then stops at the
        // first member whose id matches.
        familyList = gson.fromJson(PostLoginDrawerFragment.listOfFamilyInString, new TypeToken<List<Family>>(){}.getType());
        for (int i=0;i<familyList.size();i++){
            Family family = familyList.get(i);
            if (family.getId()==selectedProfileId){
                relation = family.getRelation();
                break;
            }
        }
        return relation;
    }

    private String getMphrxPatientIdOfSelected(int selectedProfileId){
        List<Family> familyList = new ArrayList<>();
        Gson gson = new Gson();
        String defaultPatientId="";
        familyList = gson.fromJson(PostLoginDrawerFragment.listOfFamilyInString, new TypeToken<List<Family>>(){}.getType());
        for (int i=0;i<familyList.size();i++){
            Family family = familyList.get(i);
            if (family.getId()==selectedProfileId){
                // Returns the matching member's mphrx patient id converted to a string, or an
                // empty string when no member matches.
                defaultPatientId = String.valueOf(family.getFamilyMember().getMphrxPatientId());
                break;
            }
        }
        return defaultPatientId;
    }

    private void navigateToSelectedAppointmentDetail(int selectedId, String mStatus, int appointmentTypeId) {
        // Writes the selected appointment id, status and consult type into this fragment's own
        // arguments bundle, which is then passed on, so those keys also remain on this fragment.
        Bundle bundle = getArguments();
        bundle.putInt("selected_id", selectedId);
        bundle.putString("mStatus",mStatus);
        bundle.putInt("consult_type_id", appointmentTypeId);
        Fragment myAppointmentDetailFragment = MyAppointmentDetailFragment.getInstance(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.user_dashboard_container,myAppointmentDetailFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * A non-static inner class used only for the updates list; it changes nothing except how
     * layout errors are handled.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {
        public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // An IndexOutOfBoundsException thrown during layout is caught and that layout pass is
            // abandoned, which avoids a crash when the adapter's list changes between
            // notifications.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                // ignored: the list can change while a layout pass is running
            }
        }
    }
}
