/*
 * Shows vaccination locations in a RecyclerView with single selection. Tapping a row stores its
 * index, redraws every row so that only the stored one shows the checked marker and a white
 * background, and then tells the listener which index was chosen. The listener is supplied through
 * setLocationClickListener and has to be set before the first tap.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.covid_vaccination.CovidLocation;

import com.mds.medanta.R;

import java.util.List;

public class CovidLocationRecyclerViewAdapter extends RecyclerView.Adapter<CovidLocationRecyclerViewAdapter.LocationViewHolder> {
    private Context mContext;
    private List<CovidLocation> mLocationList;
    /**
     * -1 means no location is selected, so every row starts unmarked.
     */
    private int mSelectedItemIndex = -1;
    private LocationClickListener mLocationClickListener;

    public CovidLocationRecyclerViewAdapter(Context context, List<CovidLocation> locationList) {
        mContext = context;
        mLocationList = locationList;
    }

    public void setLocationClickListener(LocationClickListener listener) {
        this.mLocationClickListener = listener;
    }

    @NonNull
    @Override
    public LocationViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType ) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.location_item, parent, false);
        return new LocationViewHolder(view);
    }

    @Override
    public void onBindViewHolder( @NonNull final LocationViewHolder holder, final int position ) {
        final CovidLocation location = mLocationList.get(position);

        holder.mLocationLabel.setText(location.getName());

        if (position == mSelectedItemIndex) {
            holder.mCheckedLayout.setVisibility(View.VISIBLE);
            holder.mContentLayout.setBackgroundColor(Color.WHITE);
        } else {
            holder.mCheckedLayout.setVisibility(View.GONE);
            holder.mContentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.app_background));
        }

        // The listener captures the position from bind time; every tap redraws all rows, which
        // rebinds them and refreshes these listeners.
        holder.mParentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // The index is stored and the redraw requested before the listener runs, so the
                // listener sees the new selection already recorded.
                mSelectedItemIndex = position;
                notifyDataSetChanged();
                mLocationClickListener.itemClicked(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mLocationList.size();
    }

    /**
     * Each holder looks up its four views once, when its view is created, and keeps them for every
     * later bind.
     */
    public class LocationViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mCheckedLayout;
        public TextView mLocationLabel;
        public RelativeLayout mContentLayout;
        public LinearLayout mParentLayout;

        public LocationViewHolder(View itemView) {
            super(itemView);
            mCheckedLayout = (RelativeLayout) itemView.findViewById(R.id.checked_item_layout);
            mLocationLabel = itemView.findViewById(R.id.location_label);
            mContentLayout = itemView.findViewById(R.id.content_layout);
            mParentLayout = (LinearLayout) itemView.findViewById(R.id.parent_layout);
        }
    }

    public interface LocationClickListener {
        void itemClicked(int selectedIndex);
    }
}
