/*
 * Shows the details of either a linked family member or the signed-in user's own profile,
 * depending on whether a "family" entry is present in the fragment arguments. onCreateView reads
 * those arguments and fills the views through updateUI. It also wires four click handlers: edit
 * opens EditProfileFragment with the same arguments, switch updates the drawer labels and asks the
 * drawer fragment to switch profile, back pops the back stack, and unlink asks for confirmation
 * before calling the unlink API. mActivity is set in onAttach and is used for strings, dialogs,
 * image loading and restarting the dashboard, so it must be attached before the view is built.
 */
package app.ui.medanta_user.family_members;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.APIHandler;
import app.listeners.APIListener;
import app.model.Profile;
import app.model.family_members.Family;
import app.model.family_members.Unlink;
import app.model.family_members.UnlinkMemberResponse;
import app.model.search_doctor.Image;
import app.ui.medanta_user.medanta_user_dashboard.MedantaDashboardActivity;
import app.ui.medanta_user.medanta_user_dashboard.PostLoginDrawerFragment;
import app.utils.SnackBarHandler;

import com.bumptech.glide.Glide;
import com.mds.medanta.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;

public class FamilyMemberDetailFragment extends Fragment {
    private int mSelectedIndex;
    private CircleImageView mSelectedProfileImage;
    private TextView mFamilyMemberName, mRelation, mMobileNumber, mEmail, mMedantaId, mDateOfBirth, mAddress, mEditProfile, mUnlinkFamilyMember;
    private Button mSwitchToThisProfileButton;
    private LinearLayout mUnlinkLayout;
    /**
     * Host activity captured in onAttach. It serves as the Context for strings, Glide, the dialog
     * and the API call, and is cast to the drawer listener type when switching profile.
     */
    private Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * The bundle is expected to hold an "index" int and a serializable "patient" and/or "family".
     * The same bundle is later handed unchanged to EditProfileFragment.
     */
    public static Fragment getInstance(Bundle bundle) {
        Fragment fragment = new FamilyMemberDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.family_member_detail, null);
        // getInt yields 0 when "index" is absent from the arguments.
        mSelectedIndex = getArguments().getInt("index");
        mFamilyMemberName = view.findViewById(R.id.family_member_name);
        mRelation = view.findViewById(R.id.relation);
        mMobileNumber = view.findViewById(R.id.mobile_number);
        mEmail = view.findViewById(R.id.email);
        mMedantaId = view.findViewById(R.id.medanta_id);
        mSelectedProfileImage = view.findViewById(R.id.selected_profile_image);
        mUnlinkLayout = view.findViewById(R.id.unlink_layout);
        mSwitchToThisProfileButton = view.findViewById(R.id.switch_to_this_profile_btn);
        mDateOfBirth = view.findViewById(R.id.date_of_birth);
        mAddress = view.findViewById(R.id.address);
        mEditProfile = view.findViewById(R.id.edit_profile);
        mUnlinkFamilyMember = view.findViewById(R.id.unlink_family_member);
        TextView screenTitle = view.findViewById(R.id.screen_title);
        ImageView backButton = view.findViewById(R.id.back_to_family_members);
        final Profile patient = (Profile) getArguments().getSerializable("patient");
        final Family family = (Family) getArguments().getSerializable("family");
        // A non-null family selects member mode: the relation comes from the family and the unlink
        // and switch controls are shown. Otherwise self mode labels the relation as self, hides
        // both controls and retitles the screen.
        if (family != null) {
            mRelation.setText(family.getRelation());
            updateUI(family.getFamilyMember());
            mUnlinkLayout.setVisibility(View.VISIBLE);
            mSwitchToThisProfileButton.setVisibility(View.VISIBLE);
        } else {
            mRelation.setText(mActivity.getString(R.string.self));
            mUnlinkLayout.setVisibility(View.GONE);
            mSwitchToThisProfileButton.setVisibility(View.GONE);
            screenTitle.setText(mActivity.getString(R.string.my_profile));
            updateUI(patient);
        }
        mEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment;
                // Passing the same arguments lets the edit screen see the same patient and family
                // objects shown here.
                fragment = EditProfileFragment.getInstance(getArguments());
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.user_dashboard_container, fragment);
                // Adding to the back stack makes the back action return to this detail screen.
                // commitAllowingStateLoss lets the commit run even after the activity saved its
                // state, at the cost of the transaction being dropped on restore.
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
            }
        });
        mSwitchToThisProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostLoginDrawerFragment.DrawerEventListener listener = (PostLoginDrawerFragment.DrawerEventListener) mActivity;
                if (family != null) {
                    // The drawer's name and id labels are written directly through static weak
                    // references. get() must still return a live view here, or setText is called
                    // on null.
                    PostLoginDrawerFragment.mUserNameWeakReference.get().setText(family.getFamilyMember().getFirstName() + " " + family.getFamilyMember().getLastName());
                    PostLoginDrawerFragment.mMedantaIdWeakReference.get().setText(mActivity.getString(R.string.medanta_id_label) + " " + family.getFamilyMember().getMedantaId());
                    // The drawer fragment is looked up by the tag "Drawer_Fragment". It is given
                    // the family link id and an empty string to perform the switch.
                    PostLoginDrawerFragment drawerFragment = (PostLoginDrawerFragment) getFragmentManager()
                            .findFragmentByTag("Drawer_Fragment");
                    drawerFragment.switchProfileAndUpdateUI(family.getId(), "");
                } else {
                    if (patient != null) {
                        if (patient.getFirstName() != null) {
                            PostLoginDrawerFragment.mUserNameWeakReference.get().setText(patient.getFirstName() + " " + patient.getLastName());
                        }
                    }
                    // In self mode a missing Medanta id is shown as the label followed by the "na"
                    // string, rather than being left unchanged.
                    if (patient.getMedantaId() != null) {
                        PostLoginDrawerFragment.mMedantaIdWeakReference.get().setText(mActivity.getString(R.string.medanta_id_label) + " " + patient.getMedantaId());
                    } else {
                        PostLoginDrawerFragment.mMedantaIdWeakReference.get().setText(mActivity.getString(R.string.medanta_id_label) + " " + mActivity.getString(R.string.na));
                    }
                    PostLoginDrawerFragment drawerFragment = (PostLoginDrawerFragment) getFragmentManager()
                            .findFragmentByTag("Drawer_Fragment");
                    // Profile ids are strings, so the id is parsed to an int. A non-numeric id
                    // such as "abc" throws NumberFormatException.
                    drawerFragment.switchProfileAndUpdateUI(Integer.parseInt(patient.getId()), "");
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the top back stack entry, returning to whichever screen added this one.
                getFragmentManager().popBackStack();
            }
        });
        mUnlinkFamilyMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // family is null in self mode, so the click does nothing there. The unlink layout
                // is also hidden in that mode.
                if (family != null) {
                    int id = family.getId();
                    final Unlink unlinkMembersDetail = new Unlink(id);
                    raiseUnlinkFamilyMemberDialog(unlinkMembersDetail);
                }
            }
        });
        return view;
    }

    /**
     * Builds a confirmation dialog from a custom layout. It is not cancelable, so only the yes or
     * no controls close it.
     */
    private void raiseUnlinkFamilyMemberDialog(final Unlink unlinkData) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.unlink_family_member_dialog, null);
        builder.setView(view);
        Button yesButton = view.findViewById(R.id.yes_button);
        TextView noButton = view.findViewById(R.id.no);
        final AlertDialog alertDialog = builder.create();
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the request starts, so it cannot be confirmed
                // twice while the call is running.
                alertDialog.dismiss();
                unlinkFamilyMember(unlinkData);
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
     * Sends the unlink request through APIHandler. Only status 200 is treated as success; every
     * other status shows the message carried in the response body.
     */
    private void unlinkFamilyMember(final Unlink unlinkData) {
        APIHandler<UnlinkMemberResponse> apiHandler = new APIHandler<>();
        apiHandler.callUnlinkFamilyMember(mActivity, unlinkData, new APIListener<UnlinkMemberResponse>() {
            @Override
            public void onSuccess(UnlinkMemberResponse unlinkMemberResponse, int status) {
                switch (status) {
                    case 200:
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.you_have_successfully_unlinked_label), mActivity.getString(R.string.ok));
                        // After a successful unlink, a new dashboard activity is started and the
                        // current one finished, so the user lands on a freshly created dashboard
                        // rather than this screen.
                        Intent intent = new Intent(mActivity, MedantaDashboardActivity.class);
                        mActivity.startActivity(intent);
                        mActivity.finish();
                        break;
                    default:
                        SnackBarHandler.getSnackBar().raiseSnackBar(unlinkMemberResponse.getMessage(), mActivity.getString(R.string.ok));
                        break;
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                // An IOException, taken as no connection, shows the no-connection message. Other
                // failures show a general error.
                if (throwable instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.something_went_wrong), mActivity.getString(R.string.ok));
                }
            }
        });
    }

    /**
     * Fills the detail views from a profile. A null profile leaves every view as inflated, and
     * fields guarded by null checks keep their layout text when missing.
     */
    private void updateUI(Profile patient) {
        if (patient != null) {
            mFamilyMemberName.setText(patient.getFirstName() + " " + patient.getLastName());
            Image image = patient.getImage();
            if (image != null) {
                // Glide loads the URL into the circular view asynchronously. Without an image
                // object, the view keeps its layout drawable.
                Glide.with(mActivity).load(image.getUrl()).into(mSelectedProfileImage);
            }
            String isdCode = patient.getIsdCode();
            if (isdCode != null) {
                // When an ISD code exists, it is prefixed with a space. For example, "+1" and
                // "5550100" display as "+1 5550100".
                mMobileNumber.setText(isdCode + " " + patient.getContactNumber());
            } else {
                mMobileNumber.setText(patient.getContactNumber());
            }
            mEmail.setText(patient.getEmail());
            if (patient.getMedantaId() != null) {
                mMedantaId.setText(patient.getMedantaId());
            }
            mDateOfBirth.setText(patient.getBirthDate());
            // Country is joined with a space, not a comma. City "Pune", state "MH" and country
            // "India" give "Pune, MH India".
            if (patient.getCity() != null && patient.getState() != null && patient.getCountry() != null) {
                mAddress.setText(patient.getCity() + ", " + patient.getState() + " " + patient.getCountry());
            }
            // With no country, city and state are shown as "Pune, MH".
            if (patient.getCity() != null && patient.getState() != null && patient.getCountry() == null) {
                mAddress.setText(patient.getCity() + ", " + patient.getState());
            }
            // Only a city alone is handled as a further case. Any combination with a null city, or
            // a city and country without a state, leaves the address view unchanged.
            if (patient.getCity() != null && patient.getState() == null && patient.getCountry() == null) {
                mAddress.setText(patient.getCity());
            }
        }
    }
}
