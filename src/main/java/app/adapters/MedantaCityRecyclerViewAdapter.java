/*
 * Shows each location code as a button and reports taps through a CitySelectionListener.
 * onBindViewHolder turns a code into a display name with getLocationFromFacilityIdAndClinicCode
 * and colours the tapped row, or the only row when the list has one entry, with the theme colour.
 * On click it passes the raw code to the listener, records the position and rebinds all rows.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.mds.medanta.R;

import java.util.List;

public class MedantaCityRecyclerViewAdapter extends RecyclerView.Adapter<MedantaCityRecyclerViewAdapter.CityViewHolder>
{
    private final Context mContext;
    private List<String> mDoctorLocations;
    /**
     * -1 means no button has been tapped yet, so no row is highlighted unless the list has exactly
     * one entry.
     */
    private int mSelectedPosition = -1;

    public void setSelected()
    {

    }

    public void setCitySelectionListener(CitySelectionListener citySelectionListener)
    {
        this.mCitySelectionListener = citySelectionListener;
    }

    /**
     * Must be set before any button is tapped, since the click handler calls it without a null
     * check.
     */
    private CitySelectionListener mCitySelectionListener;

    public MedantaCityRecyclerViewAdapter(Context context, List<String> locationList)
    {
        this.mContext = context;
        this.mDoctorLocations = locationList;
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.city_item, null);
        CityViewHolder viewHolder = new CityViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CityViewHolder holder, int position)
    {
        String facilityId = mDoctorLocations.get(position);
        String modifiedFacilityId;
        // Codes starting with "CC" and the exact code "C004" are treated as clinic codes under
        // facility "GH"; any other code is looked up as a facility code with an empty clinic code.
        if (facilityId.startsWith("CC"))
        {
             modifiedFacilityId =   getLocationFromFacilityIdAndClinicCode("GH","CC");
        }
        else
            {
                if (facilityId.equals("C004"))
                {
                     modifiedFacilityId=getLocationFromFacilityIdAndClinicCode("GH","C004");
                }
                else
                    {
                    modifiedFacilityId = getLocationFromFacilityIdAndClinicCode(mDoctorLocations.get(position),"");
                }
        }
        holder.mItem.setText(modifiedFacilityId);
        if (mSelectedPosition == position)
        {
            holder.mItem.setBackgroundColor(mContext.getResources().getColor(R.color.theme_color));
            holder.mItem.setTextColor(Color.WHITE);
        }
        else
            {
            holder.mItem.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.mItem.setTextColor(Color.BLACK);
        }
        // A single location is always drawn as selected, overriding the colours chosen above.
        if (mDoctorLocations.size() == 1)
        {
            holder.mItem.setBackgroundColor(mContext.getResources().getColor(R.color.theme_color));
            holder.mItem.setTextColor(Color.WHITE);
        }

        holder.mItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The listener receives the stored code, not the display text shown on the button.
                mCitySelectionListener.citySelected(mDoctorLocations.get(position));
                mSelectedPosition = position;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Facility codes are compared ignoring case, and clinic codes by prefix. For example, ("gh",
     * "CC12") gives the first GH name, ("GH", "") falls through to the last GH name, and a null or
     * unknown facility code returns an empty string.
     */
    public static String getLocationFromFacilityIdAndClinicCode(String facilityId, String clinicCode)
    {

        String location = "";
        if (facilityId != null && facilityId.equalsIgnoreCase("GH"))
        {
            if(clinicCode!=null && clinicCode.startsWith("CC"))
            {
                location = "DLF Cyber City";
            }else if (clinicCode!=null && clinicCode.startsWith("C004"))
            {
                location = "Medanta Moolchand Heart centre, Delhi";
            }
            else
            {
                location = "Medanta Gurugram";
            }
        }
        else if (facilityId != null && facilityId.equalsIgnoreCase("DL"))
        {
            location = "South Delhi";
        }
        else if (facilityId != null && facilityId.equalsIgnoreCase("ML"))
        {
            location = "Medanta Lucknow";
        }
        else if (facilityId != null && facilityId.equalsIgnoreCase("UL"))
        {
            location = "Mediclinic Lucknow";
        }

        return location;
    }

    @Override
    public int getItemCount()
    {
        return mDoctorLocations.size();
    }

    class CityViewHolder extends RecyclerView.ViewHolder
    {
        public Button mItem;

        public CityViewHolder(View view)
        {
            super(view);
            mItem = (Button) view.findViewById(R.id.item);
        }
    }

    public interface CitySelectionListener
    {
        void citySelected(String location);
    }
}
