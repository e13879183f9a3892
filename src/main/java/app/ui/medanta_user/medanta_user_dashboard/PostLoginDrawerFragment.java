/*
 * Builds the post-login navigation drawer: a header for the profile now shown, a collapsible list
 * for switching between the account holder and linked family members, a list of self-link records
 * that can be unlinked, and menu rows that are forwarded to the host activity. Creating the view
 * starts a chain of calls: load the profile, then load the family members, then fill the header
 * and the list. The self-link request starts separately. Switching profile moves entries through
 * the shared static mFamilyDataList so the entry shown in the header stays out of that list, and
 * each switch is reported through DrawerEventListener.
 */
package app.ui.medanta_user.medanta_user_dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapters.FamilyMemberListAdapter;
import app.adapters.SelfLinkListViewAdapter;
import app.analytics.FireBaseAnalyticsHandler;
import app.analytics.GoogleAnalyticsHandler;
import app.api.APIHandler;
import app.helpers.RuntimePermissionCallback;
import app.listeners.APIListener;
import app.model.FamilyData;
import app.model.Profile;
import app.model.family_members.Family;
import app.model.family_members.Unlink;
import app.model.search_doctor.Image;
import app.model.user_updates.SelfLinkResponse;
import app.model.user_updates.UnlinkResponse;
import app.network.NetworkHelper;
import app.prefs.Prefs;
import app.ui.medanta_user.family_members.FamilyMemberDetailFragment;
import app.utils.AndroidRuntimePermissionsHandler;
import app.utils.SnackBarHandler;
import app.utils.Utils;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mds.medanta.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class PostLoginDrawerFragment extends Fragment implements View.OnClickListener {
    private static String TAG = PostLoginDrawerFragment.class.getSimpleName();

    private CircleImageView mProfileCircleImageView;
    private TextView mYouAreLinkedWithLabel;
    /**
     * These view references are static and shared with other classes, so they are held weakly;
     * get() returns null once the drawer's views are collected.
     */
    public static WeakReference<TextView> mUserNameWeakReference;
    public static WeakReference<TextView> mMedantaIdWeakReference;
    private LinearLayout mMyReportsLayout;
    private LinearLayout mSwitchProfileLayout;
    private ListView mListView;
    private ImageView mDownAndUpArrow;
    /**
     * Whether the switch-profile list is expanded; the arrow click flips it along with the list
     * visibility and the arrow icon.
     */
    private boolean mIsListVisible;
    private LinearLayout mSupportEmailLayot;
    private LinearLayout mSupportContactNumberlayout;
    private TextView mSupportPhoneNumber;
    private TextView mSupportEmailAddress;
    private Activity mActivity;
    private ListView mSelfLinksListview;
    /**
     * The host activity seen as DrawerEventListener, set in onCreateView; profileSwitchListener
     * holds the same object, set in onAttach.
     */
    private DrawerEventListener mDrawerEventListener;
    /**
     * Keys passed to DrawerEventListener.callFragment so the host knows which screen to open.
     */
    public static final String CHANGE_PASSWORD = "change_password";
    public static final String HOME = "home";
    public static final String MY_APPOINTMENTS = "my_appointments";
    public static final String MY_FAMILY_MEMBERS = "my_family_members";
    public static final String MY_REPORTS = "my_reports";
    public static final String MY_PAYMENT_RECIEPT = "my_payment_reciept";
    public static final String SETTINGS = "settings";
    private LinearLayout mMyFamilyMembers;
    /**
     * JSON of the last family-member response; updateUI parses it back into mFamilyList.
     */
    public static String listOfFamilyInString;
    private LinearLayout mSettings;
    private LinearLayout mPaymentAndReciptLayout;
    /**
     * The entry shown in the header. It is kept out of mFamilyDataList and put back at the top of
     * the list when another entry is chosen.
     */
    private FamilyData mSelectedFamilyData;
    private FamilyMemberListAdapter mFamilyMemberListAdapter;
    /**
     * Static flags read outside this class for the profile now shown: whether it has an ID, and
     * whether medication is allowed.
     */
    public static boolean mIsMedantaIdAvailable = false;
    public static boolean mIsMedicationAllowed = false;
    private RelativeLayout mProfileView;
    /**
     * The account holder's profile from the last successful profile call; switching back to Self
     * restores the header and flags from it.
     */
    public static Profile profile;
    private boolean mIsSwitchProfileEnabled = false;

    public List<Family> mFamilyList = new ArrayList<>();
    private List<SelfLinkResponse> mSelfLinkResponseList = new ArrayList<>();
    private Profile mSelectedProfile = null;
    /**
     * Family record of the member now shown; it is null for Self and is passed to the detail
     * screen.
     */
    private Family mFamily;
    public String mRelationSelected;
    private Bundle bundle;
    /**
     * Static list behind the family adapter. createData fills it and returns this same list, so
     * in-place edits followed by notifyDataSetChanged appear in the ListView.
     */
    public static List<FamilyData> mFamilyDataList = new ArrayList<FamilyData>();
    private DrawerEventListener profileSwitchListener;


    /**
     * Runs before onCreateView, so mActivity is already set when the view is built. The cast
     * throws ClassCastException if the host does not implement DrawerEventListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        profileSwitchListener = (DrawerEventListener) activity;
    }


    public PostLoginDrawerFragment() {
        // Required empty public constructor
    }

    /**
     * Finds the views, wires the clicks, and then starts the profile and self-link requests; both
     * callbacks write into the views found here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.post_login_drawer, null);
        mProfileCircleImageView = view.findViewById(R.id.profile_image);
        mUserNameWeakReference = new WeakReference<>(view.findViewById(R.id.user));
        mMedantaIdWeakReference = new WeakReference<>(view.findViewById(R.id.medanta_id));
        mMyReportsLayout = view.findViewById(R.id.my_reports_layout);
        mSwitchProfileLayout = view.findViewById(R.id.switch_profile_parent_layout);
        mListView = view.findViewById(R.id.family_member_listview);
        mDownAndUpArrow = view.findViewById(R.id.down_and_up_arrow);
        mSupportEmailLayot = view.findViewById(R.id.support_email_layout);
        mSupportContactNumberlayout = view.findViewById(R.id.support_phone_number_layout);
        mSupportPhoneNumber = view.findViewById(R.id.support_phone_number);
        mSupportEmailAddress = view.findViewById(R.id.support_email_address);
        mSelfLinksListview = view.findViewById(R.id.self_link_listview);
        mYouAreLinkedWithLabel = view.findViewById(R.id.you_are_linked_with_label);

        mDrawerEventListener = (DrawerEventListener) mActivity;
        mSettings = view.findViewById(R.id.settings);
        mPaymentAndReciptLayout = view.findViewById(R.id.payment_and_recipt);
        mMyFamilyMembers = view.findViewById(R.id.my_family_members);
        LinearLayout homeLayout = view.findViewById(R.id.home_layout);
        LinearLayout myAppointmentslayout = view.findViewById(R.id.my_appointments_layout);
        mProfileView = view.findViewById(R.id.profile_view);

        mDownAndUpArrow.setOnClickListener(this);

        mProfileView.setOnClickListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the static list directly, which is the same list the
                // adapter shows.
                FamilyData familyData = mFamilyDataList.get(position);
                switchProfileAndUpdateUI(familyData.getId(), "");
            }
        });

        mSelfLinksListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The unlink request carries the link record's id. The confirmation text names the
                // patient when one is attached, and uses a generic string otherwise.
                Unlink unlink = new Unlink(mSelfLinkResponseList.get(position).getId());
                if (mSelfLinkResponseList.get(position).getPatient() != null) {
                    String danger = mActivity.getString(R.string.are_you_sure_for_unlnk) + " " + mSelfLinkResponseList.get(position).getPatient().getFirstName() + " "
                            + mSelfLinkResponseList.get(position).getPatient().getLastName() + " from your family member list?";
                    raiseUnlinkMemberDialog(danger, unlink);
                } else {
                    String danger = mActivity.getString(R.string.are_you_sure_about_unlink_when_no_patient_name);
                    raiseUnlinkMemberDialog(danger, unlink);
                }


            }
        });

        mSettings.setOnClickListener(this);
        homeLayout.setOnClickListener(this);
        mMyFamilyMembers.setOnClickListener(this);
        mSupportContactNumberlayout.setOnClickListener(this);
        mSupportEmailLayot.setOnClickListener(this);
        mPaymentAndReciptLayout.setOnClickListener(this);
        mMyReportsLayout.setOnClickListener(this);
        myAppointmentslayout.setOnClickListener(this);

        // Starts the chain profile, then family members, then list and header.
        callGetProfileAPI(Prefs.getToken(mActivity));

        callSelfLinksAPI();

        return view;
    }

    /**
     * On status 200, starts the dashboard activity again and finishes this one so it reloads
     * without the removed link. Other statuses show the server message. Of the failures, only
     * IOException is reported.
     */
    private void callSelfUnlinkAPI(Unlink unlink) {
        APIHandler apiHandler = new APIHandler();
        apiHandler.callSelfUnLinkAPI(mActivity, unlink, new APIListener<UnlinkResponse>() {
            @Override
            public void onSuccess(UnlinkResponse data, int status) {
                if (status == 200) {

                    Intent intent = new Intent(mActivity, MedantaDashboardActivity.class);
                    startActivity(intent);
                    mActivity.finish();
                } else {

                    SnackBarHandler.getSnackBar().raiseSnackBar(data.getMessage(), mActivity.getResources().getString(R.string.ok));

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
     * Makes the entry with this id the shown profile: it updates the header, flags and image,
     * swaps the entry with the previous one in the shared list, and notifies the host. The
     * profileName argument is not read.
     */
    public void switchProfileAndUpdateUI(int id, String profileName) {
        FamilyData fd = getFamilyData(id);

        if (fd != null) {

            mRelationSelected = fd.getRelation();
            int indexOfType = getIndexOfSelected(id);

            // Switching back to the account holder restores the static profile and its flags and
            // clears mFamily. Example: member 7 is shown and the list is [Self(1), A(5)]. Choosing
            // id 1 removes index 0, leaving [A]; member 7 is then inserted at 0, giving [7, A].
            if (mRelationSelected == "Self") {
                mSelectedProfile = profile;
                mFamily = null;
                mIsMedantaIdAvailable = profile.getMedantaId() != null;
                mIsMedicationAllowed = profile.isMedicationAllowed();

                mFamilyDataList.remove(indexOfType);
                mUserNameWeakReference.get().setText(fd.getName());
                mMedantaIdWeakReference.get().setText(mActivity.getString(R.string.medanta_id_label) + fd.getMedantaId());
                // the previously selected member goes back to the top of the list
                mFamilyDataList.add(0, mSelectedFamilyData);
                mSelectedFamilyData = fd;
                mFamilyMemberListAdapter.notifyDataSetChanged();

                int medantaId = fd.getId();
                String defaultStr = fd.getImageUrl();

                if (defaultStr != null && !defaultStr.isEmpty()) {
                    Glide.with(mActivity).load(defaultStr).into(mProfileCircleImageView);
                } else {
                    mProfileCircleImageView.setBackgroundResource(R.drawable.male_place_holder);
                }

                // Passes the entry id as both the first and the last argument, with false as the
                // flag; the member branch passes true.
                profileSwitchListener.profileSwitch(medantaId, false, id);
            } else {
                mUserNameWeakReference.get().setText(fd.getName());
                // Finds the member's full profile by full name. See getProfileFromName for what it
                // leaves in mFamily.
                mSelectedProfile = getProfileFromName(fd.getMedantaId(), fd.getName());
                if (fd.getMedantaId() != null) {
                    mMedantaIdWeakReference.get().setText(mActivity.getString(R.string.medanta_id_label) + fd.getMedantaId());
                    mIsMedantaIdAvailable = true;
                } else {
                    mIsMedantaIdAvailable = false;
                    mMedantaIdWeakReference.get().setText(mActivity.getString(R.string.medanta_id_na));
                }
                fd.setSelectedFamilyMember(fd);

                mFamilyDataList.remove(indexOfType);

                String defaultStr = fd.getImageUrl();
                if (defaultStr != null && !defaultStr.isEmpty()) {
                    Glide.with(mActivity)
                            .load(defaultStr).into(mProfileCircleImageView);
                } else {
                    mProfileCircleImageView.setBackgroundResource(R.drawable.male_place_holder);
                }
                // A copy of the previous entry goes to the top of the list. Example: Self(1) is
                // shown and the list is [A(5), B(7)]. Choosing 7 removes index 1, leaving [A],
                // then gives [Self, A], and B is now shown.
                FamilyData ed = new FamilyData(mSelectedFamilyData.getId(), mSelectedFamilyData.getName(), mSelectedFamilyData.getRelation(), mSelectedFamilyData.getImageUrl(), mSelectedFamilyData.getMedantaId(), mSelectedFamilyData.getUnreadUpdatesCount());
                mFamilyDataList.add(0, ed);

                mFamilyMemberListAdapter.notifyDataSetChanged();
                int medantaId = fd.getId();
                profileSwitchListener.profileSwitch(medantaId, true, id);
                // Set after the callback; the next switch puts this entry back into the list.
                mSelectedFamilyData = fd;
            }


        } else {
            // Reached when the id is not in the list, which is the case for the profile already
            // shown in the header.
            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.already_on_this_profile), mActivity.getString(R.string.ok));
        }
    }

    /**
     * Linear search by id; returns null when no entry matches.
     */
    private FamilyData getFamilyData(int id) {
        for (int i = 0; i < mFamilyDataList.size(); i++) {
            int currentIndexID = mFamilyDataList.get(i).getId();
            if (id == currentIndexID) {
                return mFamilyDataList.get(i);
            }
        }

        return null;
    }

    /**
     * Returns the first matching position, or 0 when none matches. It is only called after
     * getFamilyData has found the id.
     */
    private int getIndexOfSelected(int id) {
        for (int i = 0; i < mFamilyDataList.size(); i++) {
            int currentIndexID = mFamilyDataList.get(i).getId();
            if (id == currentIndexID) {
                return i;
            }
        }

        return 0;
    }


    /**
     * Matches on the "first last" name and never reads the ID argument. As a side effect, mFamily
     * ends up holding the matching family on success. When nothing matches, null is returned and
     * mFamily holds the last family checked.
     */
    private Profile getProfileFromName(String medantaId, String name) {
        if (mFamilyList != null) {
            for (int i = 0; i < mFamilyList.size(); i++) {
                mFamily = mFamilyList.get(i);
                Profile patientProfile = mFamily.getFamilyMember();
                String patientName = patientProfile.getFirstName() + " " + patientProfile.getLastName();

                if (name.equals(patientName)) {
                    return patientProfile;
                }
            }
        }
        return null;
    }


    /**
     * A custom dialog that cannot be cancelled. Yes dismisses it and calls the unlink API; no only
     * dismisses it.
     */
    private void raiseUnlinkMemberDialog(String dangerLabel, Unlink unlink) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.unlink_family_member_dialog, null);

        TextView dangerousLabel = layout.findViewById(R.id.unlink_member_label);
        dangerousLabel.setText(dangerLabel);

        builder.setView(layout);

        Button yesButton = layout.findViewById(R.id.yes_button);

        TextView noButton = layout.findViewById(R.id.no);

        final AlertDialog alertDialog = builder.create();

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                callSelfUnlinkAPI(unlink);
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });

        alertDialog.show();
    }


    /**
     * On status 200, replaces the list read by the self-link click handler. It shows the
     * linked-with label only when at least one link exists, and sets the ListView height to fit
     * its rows.
     */
    private void callSelfLinksAPI() {
        APIHandler apiHandler = new APIHandler();
        apiHandler.callSelfLinkAPI(mActivity, new APIListener<List<SelfLinkResponse>>() {
            @Override
            public void onSuccess(List<SelfLinkResponse> data, int status) {
                if (status == 200) {
                    mSelfLinkResponseList = data;
                    if (mSelfLinkResponseList.size() > 0) {
                        mYouAreLinkedWithLabel.setVisibility(View.VISIBLE);
                    }
                    if (mActivity != null) {
                        SelfLinkListViewAdapter selfLinkListViewAdapter = new SelfLinkListViewAdapter(mActivity, data);
                        mSelfLinksListview.setAdapter(selfLinkListViewAdapter);
                        Utils.setListViewHeightBasedOnChildren(mSelfLinksListview);
                    }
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
     * On status 200, stores the shared profile and builds the Self entry, then requests family
     * members with the same token. The entry id is parsed from the profile's string id, and
     * parseInt throws on a non-numeric id. A non-200 status offers a retry of this call; a failure
     * offers one only while the fragment is attached.
     */
    private void callGetProfileAPI(final String token) {
        APIHandler apiHandler = new APIHandler();
        apiHandler.callGetProfileAPI(mActivity, token, new APIListener<Profile>() {
            @Override
            public void onSuccess(Profile data, int status) {
                if (status == 200) {
                    Log.d(TAG, data.toString());
                    profile = data;
                    mSelectedProfile = profile;
                    mSelectedFamilyData = new FamilyData(Integer.parseInt(profile.getId()), profile.getFirstName() + " " + profile.getLastName(), "Self", "", profile.getMedantaId(), 0);
                    callGetFamilyMembersAPI(token);
                } else {

                    SnackBarHandler.getSnackBar().raiseSnackBarForRetry(mActivity.getString(R.string.no_internet_connection), mActivity.getString(R.string.retry), new SnackBarHandler.RetryCallListener() {
                        @Override
                        public void retryClicked() {
                            callGetProfileAPI(token);
                        }
                    });
                }
            }

            @Override
            public void onFailed(Throwable error) {
                if (isAdded()) {
                    SnackBarHandler.getSnackBar().raiseSnackBarForRetry(mActivity.getString(R.string.no_internet_connection), mActivity.getString(R.string.retry), new SnackBarHandler.RetryCallListener() {
                        @Override
                        public void retryClicked() {
                            callGetProfileAPI(token);
                        }
                    });
                }

            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Expands or collapses the switch-profile list.
            case R.id.down_and_up_arrow:


                if (mIsListVisible) {
                    mIsListVisible = false;
                    mListView.setVisibility(View.GONE);
                    mDownAndUpArrow.setBackgroundResource(R.drawable.down_arrow);

                } else {
                    mIsListVisible = true;
                    mListView.setVisibility(View.VISIBLE);
                    mDownAndUpArrow.setBackgroundResource(R.drawable.up_arrow);
                }

                break;
            case R.id.support_email_layout:
                sendEmail(mSupportEmailAddress.getText().toString());
                break;
            case R.id.support_phone_number_layout:

                // Dialing only goes ahead after the permission helper reports CALL_PHONE as
                // granted. A denial shows a snackbar that points to settings.
                AndroidRuntimePermissionsHandler.isCallPhonePermissionEnabled(mActivity, new RuntimePermissionCallback() {
                    @Override
                    public void permissionGranted() {
                        dialNumber(mSupportPhoneNumber.getText().toString());
                    }

                    @Override
                    public void denied() {
                        SnackBarHandler.getSnackBar().raiseSnackBarForRuntimePermissions(mActivity, getString(R.string.call_phone_permission_desc), mActivity.getString(R.string.settings));
                    }

                });


                break;
            case R.id.profile_view:

                ((MedantaDashboardActivity) mActivity).mDrawerLayout.closeDrawer(Gravity.LEFT);
                Bundle familyMemberData = new Bundle();
                familyMemberData.putString("Relation", mRelationSelected);
                // For Self this passes a null family and the account profile. For a member it
                // passes the family and profile found by getProfileFromName.
                familyMemberData.putSerializable("family", mFamily);
                familyMemberData.putSerializable("patient", mSelectedProfile);
                Fragment fragment = FamilyMemberDetailFragment.getInstance(familyMemberData);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.user_dashboard_container, fragment);
                transaction.addToBackStack(null);
                // commitAllowingStateLoss does not throw if the activity state was already saved,
                // but the transaction can then be lost on restore.
                transaction.commitAllowingStateLoss();
                break;

            case R.id.my_reports_layout:
                GoogleAnalyticsHandler.setLabel("Android", "Reports", "Reports");
                mDrawerEventListener.callFragment(MY_REPORTS);
                break;
            case R.id.home_layout:
                mDrawerEventListener.callFragment(HOME);
                break;
            case R.id.my_appointments_layout:
                mDrawerEventListener.callFragment(MY_APPOINTMENTS);
                break;
            case R.id.my_family_members:
                // Of the menu rows, only this one checks connectivity before navigating.
                if(NetworkHelper.isOnline(mActivity))
                {
                mDrawerEventListener.callFragment(MY_FAMILY_MEMBERS);
                }
                else
                {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
                break;

            case R.id.payment_and_recipt:
                mDrawerEventListener.callFragment(MY_PAYMENT_RECIEPT);
                break;
            case R.id.settings:
                mDrawerEventListener.callFragment(SETTINGS);
                break;

        }

    }

    /**
     * On status 200, fills the header from profile, stores the response as JSON, and then rebuilds
     * the list. A retry after a non-200 status restarts from the profile call with the stored
     * token; a retry after a failure repeats only this call.
     */
    private void callGetFamilyMembersAPI(final String token) {
        APIHandler apiHandler = new APIHandler();
        apiHandler.callGetFamilyMembers(mActivity, token, new APIListener<List<Family>>() {
            @Override
            public void onSuccess(List<Family> data, int status) {
                if (status == 200) {

                    updateProfileData();
                    Log.d(TAG, data.toString());
                    // Serialized before updateUI, which reads this JSON back.
                    listOfFamilyInString = new Gson().toJson(data);
                    updateUI();

                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBarForRetry(mActivity.getString(R.string.no_internet_connection), mActivity.getString(R.string.retry), new SnackBarHandler.RetryCallListener() {
                        @Override
                        public void retryClicked() {
                            callGetProfileAPI(Prefs.getToken(mActivity));
                        }
                    });
                }
            }

            @Override
            public void onFailed(Throwable error) {
                if (isAdded()) {
                    SnackBarHandler.getSnackBar().raiseSnackBarForRetry(mActivity.getString(R.string.no_internet_connection), mActivity.getString(R.string.retry), new SnackBarHandler.RetryCallListener() {
                        @Override
                        public void retryClicked() {
                            callGetFamilyMembersAPI(token);
                        }
                    });
                }

            }
        });
    }

    /**
     * The list is cleared first because createData appends to it. The adapter receives that same
     * list, so later in-place switches show up in the view.
     */
    private void updateUI() {
        Gson gson = new Gson();
        String jsonInString = listOfFamilyInString;
        mFamilyDataList.clear();
        mFamilyList = gson.fromJson(jsonInString, new TypeToken<List<Family>>() {
        }.getType());
        List<FamilyData> familyData = createData(mFamilyList);
        mFamilyMemberListAdapter = new FamilyMemberListAdapter(mActivity, familyData);
        mListView.setAdapter(mFamilyMemberListAdapter);
        Utils.setListViewHeightBasedOnChildren(mListView);

        // A switch requested through the fragment arguments is applied once the list exists.
        // getArguments must be non-null at this point.
        if (getArguments().getBoolean("is_profile_switched", false)) {
            switchProfileAndUpdateUI(this.getArguments().getInt("selected_profile"), "");
        }
        // Switching removes one entry and adds one, so the size is 0 only when the account has no
        // family members.
        if (mFamilyDataList != null && mFamilyDataList.size() == 0) {
            mSwitchProfileLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the header to the account holder, sets the static flags, and tells the host to show
     * or hide the medication tab. profile must already be set. The image loads only when its URL
     * is non-empty and the fragment is attached.
     */
    private void updateProfileData() {
        //update self details
        String userName = profile.getFirstName() + " " + profile.getLastName();
        mRelationSelected = "Self";
        mUserNameWeakReference.get().setText(userName);
        if (profile.getMedantaId() != null) {
            mIsMedantaIdAvailable = true;
            mIsMedicationAllowed = profile.isMedicationAllowed();
            // The weak reference is checked for null only in this branch.
            if (mMedantaIdWeakReference.get() != null) {
                mMedantaIdWeakReference.get().setText(mActivity.getString(R.string.medanta_id_label) + " " + profile.getMedantaId());
            }
        } else {
            mIsMedantaIdAvailable = false;
            mIsMedicationAllowed = profile.isMedicationAllowed();
            mMedantaIdWeakReference.get().setText(mActivity.getString(R.string.medanta_id_na));
        }

        if (profile.isMedicationAllowed()) {
            mDrawerEventListener.showMyMedicationTab();
        } else {
            mDrawerEventListener.hideMedicationTab();
        }
        Image image = profile.getImage();
        if (image != null && image.getUrl() != null) {
            if (!image.getUrl().isEmpty()) {
                if (isAdded()) {
                    String imageUrl = image.getUrl();
                    Glide.with(mActivity)
                            .load(imageUrl).into(mProfileCircleImageView);
                }
            }
        }
    }

    /**
     * Appends one entry per family, using the family record id and an empty image URL, so
     * switching to a member shows the placeholder image. Returns the shared static list, not a new
     * one.
     */
    private List<FamilyData> createData(List<Family> mFamilys) {

        for (int i = 0; i < mFamilys.size(); i++) {
            Family family = mFamilys.get(i);
            int medantaId = family.getId();
            Profile patientProfile = family.getFamilyMember();
            String name = patientProfile.getFirstName() + " " + patientProfile.getLastName();
            String relation = family.getRelation();
            String medantaNo = patientProfile.getMedantaId();

            FamilyData familyData = new FamilyData(medantaId, name, relation, "", medantaNo,family.getUnreadUpdatesCount());

            mFamilyDataList.add(familyData);
        }
        return mFamilyDataList;
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call.
     * resolveActivity checks that a dialer exists before starting it.
     */
    private void dialNumber(String supportNumber) {

        FireBaseAnalyticsHandler.logCustomEvent("call_to_help_number_dialed", "call_to_help_number_dialed");

        final Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri uri = Uri.parse("tel:" + supportNumber);
        intent.setData(uri);

        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(intent);
        } else {
            SnackBarHandler.getSnackBar().raiseSnackBar("No Apps Found", "OK");
        }


    }


    /**
     * The message/rfc822 type asks for apps that handle email. If none is installed, startActivity
     * throws ActivityNotFoundException, which is caught here.
     */
    private void sendEmail(String sendTo) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{sendTo});
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.setType("message/rfc822");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            SnackBarHandler.getSnackBar().raiseSnackBar("No Apps Found", "OK");
        }
    }

    /**
     * Implemented by the host activity. callFragment receives one of the key constants above.
     */
    public interface DrawerEventListener {
        public void callFragment(String fragmentValue);

        public void showMyMedicationTab();

        public void hideMedicationTab();

        /**
         * In this file, both int arguments receive the same entry id.
         */
        public void profileSwitch(int id, boolean isSelfAccount, int medantaId);
    }

}
