/*
 * Lists the signed-in user and their family members, built from a profile and a JSON family list
 * passed in the fragment arguments. Row 0 is the user and row n is family entry n-1; setListView
 * builds this order and the item click relies on it. Tapping a row opens the detail screen for
 * that person with the matching bundle key. The add button logs in again with stored credentials,
 * saves the new token and only then opens the add-family-member screen.
 */
package app.ui.medanta_user.family_members;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import app.adapters.MyFamilyMembersListAdapter;
import app.analytics.FireBaseAnalyticsHandler;
import app.api.APIHandler;
import app.listeners.APIListener;
import app.model.Login;
import app.model.Profile;
import app.model.family_members.Family;
import app.model.search_doctor.Image;
import app.prefs.Prefs;
import app.ui.medanta_user.medanta_user_dashboard.MedantaDashboardActivity;
import app.utils.SnackBarHandler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mds.medanta.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyFamilyMemberFragment extends Fragment {
    private Activity mActivity;
    private ListView mFamilyMemberListView;
    /**
     * Parsed from the arguments. Its index is one less than the list row, because the user's own
     * row comes first.
     */
    private List<Family> mFamilyList;
    /**
     * Bundle keys used when opening FamilyMemberDetailFragment: PATIENT with INDEX for the user's
     * row, FAMILY for a member's row.
     */
    public static final String PATIENT = "patient";
    public static final String FAMILY = "family";
    public static final String INDEX = "index";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    public static Fragment getInstance(Bundle bundle) {
        Fragment fragment = new MyFamilyMemberFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout params are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.my_family_members, null);

        FireBaseAnalyticsHandler.logCustomEvent("my_family_member_clicked", "my_family_member_clicked");

        mFamilyMemberListView = view.findViewById(R.id.family_member_listview);
        Button addFamilyMember = view.findViewById(R.id.add_family_member);
        // The MY_FAMILY_MEMBERS argument carries a JSON array of Family, parsed with a
        // TypeToken to keep the element type.
        String familyListJson = getArguments().getString(MedantaDashboardActivity.MY_FAMILY_MEMBERS);
        mFamilyList = new Gson().fromJson(familyListJson, new TypeToken<List<Family>>() {
        }.getType());

        // The profile may be absent. setListView handles a null profile, but the row click passes
        // it on unchanged.
        final Profile profile = (Profile) getArguments().getSerializable("profile");
        setListView(mFamilyList, profile);

        mFamilyMemberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Bundle bundle = new Bundle();
                // The first row is the user's own profile, family members follow it
                if (position == 0) {
                    bundle.putSerializable(PATIENT, profile);
                    // INDEX is set only for the user's row, and there it is always 0.
                    bundle.putInt(INDEX, position);
                } else {
                    // Row p maps to family entry p-1. For example, row 2 opens the second member,
                    // at index 1.
                    bundle.putSerializable(FAMILY, mFamilyList.get(position - 1));
                }

                FireBaseAnalyticsHandler.logCustomEvent("family_member_switched", "family_member_switched");
                Fragment fragment = FamilyMemberDetailFragment.getInstance(bundle);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.user_dashboard_container, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commitAllowingStateLoss();
            }
        });

        addFamilyMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Credentials come from Prefs; the token from this login is stored before the add
                // screen opens.
                String username = Prefs.getUserNameID(mActivity);
                String password = Prefs.getUserPassword(mActivity);
                callLoginAPI(username, password);
            }
        });

        ImageView backImage = view.findViewById(R.id.back_to_dashboard);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();

            }
        });

        return view;
    }

    /**
     * Builds three parallel lists, one entry per row: full name, relation label ("Self" for the
     * user) and image URL, or null when there is no image. When profile is null, only the "Self"
     * label is added and the name and image lists stay empty.
     */
    private void setListView(List<Family> families, Profile profile) {
        ArrayList<String> fullName = new ArrayList<>();
        ArrayList<String> familyMemberType = new ArrayList<>();
        ArrayList<String> imageUrls=new ArrayList<>();
        familyMemberType.add("Self");
        Image profileImage = profile != null ? profile.getImage() : null;
        if (profile != null) {
            if(profileImage!=null) {
                imageUrls.add(profileImage.getUrl());
            } else {
                imageUrls.add(null);
            }
            fullName.add(profile.getFirstName() + " " + profile.getLastName());
            if (families.size() > 0) {
                for (int i = 0; i < families.size(); i++) {
                    Family family = families.get(i);
                    familyMemberType.add(family.getRelation());

                    Profile member = family.getFamilyMember();
                    // Each member's name is its first and last name joined by a single space,
                    // matching the user's own row.
                    fullName.add(member.getFirstName() + " " + member.getLastName());
                    Image image=member.getImage();
                    if(image!=null) {
                        imageUrls.add(image.getUrl());
                    } else {
                        imageUrls.add(null);
                    }
                }
            }
        }
        MyFamilyMembersListAdapter listAdapter = new MyFamilyMembersListAdapter(mActivity,fullName, familyMemberType,imageUrls);
        mFamilyMemberListView.setAdapter(listAdapter);
    }

    private void callLoginAPI(String username, String password) {
        APIHandler<Login> apiHandler = new APIHandler<Login>();
        apiHandler.callLoginApi(mActivity, username, password, new APIListener<Login>() {
            @Override
            public void onSuccess(Login object, int statusCode) {
                // Only status 200 saves the token and opens the add screen; any other status shows
                // a server error.
                if (statusCode == 200) {
                    Prefs.setToken(mActivity, object.getToken());
                    AddFamilyMembersFragment addFamilyMembersFragment = new AddFamilyMembersFragment();
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.user_dashboard_container, addFamilyMembersFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commitAllowingStateLoss();


                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.server_error), mActivity.getString(R.string.ok));
                }
            }

            @Override
            public void onFailed(Throwable cause) {
                // Only network failures show a message; other failures are silent.
                if (cause instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }
}
