/*
 * Lists the time slots for one date as buttons. Only six are shown at first, the sixth being
 * turned into a "more slots.." toggle that expands the list to every slot. Each slot string is cut
 * at its first comma, split on "-" into start and end, joined with the selected date, and parsed
 * through Utils.setTimeZoneForCalender before being formatted. The selected position starts at 0.
 * Every bind of the selected row calls the SlotClickListener, so the listener must be set before
 * the list is bound. Taps either expand the list or move the selection, and both are followed by a
 * full rebind.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import app.utils.Utils;

import com.mds.medanta.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SelectSlotsRecyclerViewAdapter extends RecyclerView.Adapter<SelectSlotsRecyclerViewAdapter.SlotViewHolder> {

    private final Context mContext;
    /**
     * Starting at 0 means the first slot is selected, and reported to the listener, as soon as it
     * is bound.
     */
    private int mSelectedPosition = 0;
    private List<String> mSlotsArray;
    private SlotClickListener mSlotClickListener;
    private String mSelectedDate;
    /**
     * Read by getItemCount and by the bind logic; setting it to true from outside shows all slots
     * on the next rebind.
     */
    public boolean isShowAll = false;


    public void setSlotClickListener(SlotClickListener slotClickListener) {
        mSlotClickListener = slotClickListener;
    }

    public SelectSlotsRecyclerViewAdapter(Context context, List<String> slotsArray, String date) {
        mContext = context;
        mSlotsArray = slotsArray;
        mSelectedDate = date;
    }

    @Override
    public SlotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the RecyclerView's layout params are not applied to the
        // root of slot_item.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.slot_item, null);
        return new SlotViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SlotViewHolder holder, int position) {

        // A slot such as "S-E,extra" becomes "S-E", with start S and end E. A slot without "-"
        // throws ArrayIndexOutOfBoundsException when the end is read.
        String slot = mSlotsArray.get(position).split(",")[0];

        String[] slotArray = slot.split("-");


        String startTime = mSelectedDate+" "+slotArray[0];
        String endTime = mSelectedDate+" "+slotArray[1];


        Calendar startTimeCalendar = Calendar.getInstance();
        startTimeCalendar.setTime(Utils.setTimeZoneForCalender(startTime));

        Date endTimeDate = Utils.setTimeZoneForCalender(endTime);
        Calendar endTimeCalendar = Calendar.getInstance();
        endTimeCalendar.setTime(endTimeDate);


        // For a start of 14:30 these give "14:30" (24-hour), "02:30" (12-hour, no marker) and
        // "2:30 PM", which fill the listener's actualTime, headerTime and displayTime
        // respectively.
        SimpleDateFormat desiredTimeFormat = new SimpleDateFormat("HH:mm");
        String desiredStartTime = desiredTimeFormat.format(startTimeCalendar.getTime());

        SimpleDateFormat desiredHeaderTimeFormat = new SimpleDateFormat("hh:mm");
        String desiredHeaderStartTime = desiredHeaderTimeFormat.format(startTimeCalendar.getTime());

        SimpleDateFormat desiredEndTimeFormat = new SimpleDateFormat("hh:mm");
        String desiredEndTime = desiredEndTimeFormat.format(endTimeCalendar.getTime());

        SimpleDateFormat desiredPeriodFormat = new SimpleDateFormat("h:mm a");
        String desiredPeriodStartTime = desiredPeriodFormat.format(startTimeCalendar.getTime());


        holder.mItem.setText(desiredPeriodStartTime);

        if (mSelectedPosition == position) {
            holder.mItem.setBackgroundColor(mContext.getResources().getColor(R.color.theme_color));
            holder.mItem.setTextColor(Color.WHITE);
            // Because this runs during binding, the listener fires again whenever the selected row
            // is rebound, for example after notifyDataSetChanged or when it scrolls back into
            // view.
            mSlotClickListener.slotClicked(mSlotsArray.get(mSelectedPosition),desiredStartTime,desiredHeaderStartTime, desiredPeriodStartTime);
        } else {
            holder.mItem.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.mItem.setTextColor(Color.BLACK);
        }

        // when collapsed, the sixth item acts as a "more slots" toggle
        if(isShowAll == false && position == 5)
        {
            // Position 5 is the sixth item. This styling overrides the selection colours set just
            // above.
            holder.mItem.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            holder.mItem.setText("more slots..");
            holder.mItem.setAllCaps(false);
            holder.mItem.setTextSize(15);
            holder.mItem.setTextColor(mContext.getResources().getColor(R.color.theme_color));
        }else {
            // Caps and size are restored because a recycled holder may previously have been the
            // toggle.
            holder.mItem.setAllCaps(true);
            holder.mItem.setTextSize(14);
        }



        holder.mItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The toggle only expands: after isShowAll becomes true, position 5 is treated as
                // an ordinary slot and no collapse path exists.
                if(isShowAll == false && position == 5)
                {
                    isShowAll = true;

                    notifyDataSetChanged();

                }else {
                    // The rebind calls slotClicked for the newly selected row.
                    mSelectedPosition = position;
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {

        // Collapsed, the count is capped at 6: ten slots show 6 until expanded, while four slots
        // show all 4 and no toggle appears.
        if(isShowAll)
        return mSlotsArray.size();
        else
        {
            if(mSlotsArray.size() >= 6)
            {
                return 6;
            }else
                return mSlotsArray.size();
        }
    }

    class SlotViewHolder extends RecyclerView.ViewHolder {
        public Button mItem;

        public SlotViewHolder(View itemView) {
            super(itemView);

            mItem = (Button) itemView.findViewById(R.id.item);
        }
    }

    /**
     * slot is the raw string as given, including anything after its comma; the three times are the
     * HH:mm, hh:mm and h:mm a forms of the start.
     */
    public interface SlotClickListener {

        void  slotClicked(String slot, String actualTime, String headerTime, String displayTime);
    }
}
