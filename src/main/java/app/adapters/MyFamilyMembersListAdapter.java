/*
 * Shows family members in a ListView from three parallel lists of names, relations and profile
 * image URLs, all read at the same index. The row count comes from the name list alone, so the
 * other two lists must be at least as long or getView throws IndexOutOfBoundsException. Rows are
 * reused through the convertView that getView receives.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.family_members.Family;

import com.bumptech.glide.Glide;
import com.mds.medanta.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MyFamilyMembersListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> mFamilyMemberList;
    private LayoutInflater mLayoutInflater;
    private ArrayList<String> mRelationArrayList;
    private ArrayList<String> mImageUrls;
    private List<Family> mFamilyList;

    public MyFamilyMembersListAdapter(Context context,
                                      ArrayList<String> familyMemberList,
                                      ArrayList<String> relationArrayList,
                                      ArrayList<String> imageUrls) {

        this.mContext = context;
        this.mFamilyMemberList = familyMemberList;
        this.mRelationArrayList = relationArrayList;
        this.mImageUrls = imageUrls;

        // The inflater is fetched once from the context and reused for every new row.
        mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return mFamilyMemberList.size();
    }

    /**
     * Returns null here and 0 from getItemId for every position, so items and stable ids cannot be
     * looked up through the adapter.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A row is inflated only when no recycled view is passed in; its children are looked up
        // again on every call.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.my_family_member_layout_listview_item, null);
        }

        TextView familyMember = (TextView) view.findViewById(R.id.family_member);
        TextView relation = (TextView) view.findViewById(R.id.relation);
        CircleImageView imageView = (CircleImageView) view.findViewById(R.id.family_member_profile_image);

        // Loads the image URL at the same index into the round profile image.
        Glide.with(mContext)
                .load(mImageUrls.get(i))
                .into(imageView);


        familyMember.setText(mFamilyMemberList.get(i));
        relation.setText(mRelationArrayList.get(i));

        return view;

    }
}
