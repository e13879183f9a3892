package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.FamilyData;

import com.bumptech.glide.Glide;
import com.mds.medanta.R;

import java.util.List;

/**
 * getItem returns null and getItemId returns 0, so callers must read members from their own list
 * by position.
 */
public class FamilyMemberListAdapter extends BaseAdapter
{
    private Context mContext;
    private List<FamilyData> mFamilyDataList;
    private LayoutInflater mLayoutInflater;

    public FamilyMemberListAdapter(Context context, List<FamilyData> familyDataList)
    {
        this.mContext = context;
        this.mFamilyDataList = familyDataList;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return mFamilyDataList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Reuses convertView when given. The child views are still looked up on every call.
        final View view = (convertView == null) ? mLayoutInflater.inflate(R.layout.family_member_layout_item, null) : convertView;

        ImageView profileImage=(ImageView)view.findViewById(R.id.family_member_profile_image);
        TextView nameTextView = (TextView) view.findViewById(R.id.family_member);
        TextView relationTextView = (TextView) view.findViewById(R.id.relation);
        TextView notificationTextView = (TextView) view.findViewById(R.id.family_member_notification_text);
        FamilyData data = mFamilyDataList.get(position);
        notificationTextView.setText(String.valueOf(data.getUnreadUpdatesCount()));

        String imageUrl=data.getImageUrl();
        // The image is loaded only for a non-null, non-empty URL. Otherwise the ImageView keeps
        // whatever drawable it already holds.
        if(imageUrl!=null &&!imageUrl.equals("")){

            // mContext must be an Activity or this cast throws. Glide.with on a destroyed Activity
            // throws, hence the isDestroyed check.
            Activity activity=(Activity) mContext;
            if(activity!=null && !activity.isDestroyed())
            {
                Glide.with(mContext).load(imageUrl).into(profileImage);
            }
        }



        nameTextView.setText(data.getName());
        relationTextView.setText(data.getRelation());


        return view;

    }
}
