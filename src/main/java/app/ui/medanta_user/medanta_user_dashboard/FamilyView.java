/*
 * A vertical LinearLayout that builds one row per family member: createView inflates the item
 * layout, fills in the photo, the full name and the relation from a FamilyMembers object, and
 * returns the row without attaching it.
 */
package app.ui.medanta_user.medanta_user_dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.family_members.FamilyMembers;

import com.bumptech.glide.Glide;
import com.mds.medanta.R;

public class FamilyView extends LinearLayout {
    public FamilyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(LinearLayout.VERTICAL);
    }

    public FamilyView(Context context, AttributeSet attrs,
                      int defStyle) {
        super(context, attrs, defStyle);
        this.setOrientation(LinearLayout.VERTICAL);
    }

    public View createView(FamilyMembers familyMember) {

        // Inflating with a null parent returns a detached row, and the XML layout params of its
        // root are dropped; the caller adds it, and the vertical orientation set in both
        // constructors stacks the rows.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.family_member_layout_item, null);
        ImageView image = (ImageView) v.findViewById(R.id.family_member_profile_image);
        TextView name = (TextView) v.findViewById(R.id.family_member);
        TextView relation = (TextView) v.findViewById(R.id.relation);
        String imageCopy = familyMember.getImage();
        Glide.with(getContext())
                .load(imageCopy)
                .into(image);
        name.setText(familyMember.getFirstName() + " " + familyMember.getLastName());
        relation.setText(familyMember.getRelation());

        return v;
    }
}
