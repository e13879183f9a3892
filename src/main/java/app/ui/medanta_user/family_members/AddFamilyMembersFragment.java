package app.ui.medanta_user.family_members;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mds.medanta.R;

/**
 * Adds a family member with LinkNewMemberFragment's form, which signs the member up and then
 * links them to the signed-in user. The form's button that opens this screen is hidden here.
 */
public class AddFamilyMembersFragment extends LinkNewMemberFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(R.id.add_family_member_button).setVisibility(View.GONE);
        return view;
    }
}
