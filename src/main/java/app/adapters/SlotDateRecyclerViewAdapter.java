/*
 * Shows up to 28 dates as cells giving the weekday and day of month, and greys out dates whose
 * slot list in the map is empty. Each date string is parsed as yyyy-MM-dd. Tapping a date with at
 * least one slot makes it the single selected position, rebinds every row, and passes the date
 * string to dateClicked. Tapping a date whose entry is empty or missing calls noSlotDateClicked
 * instead. No date is selected at first.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mds.medanta.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SlotDateRecyclerViewAdapter extends RecyclerView.Adapter<SlotDateRecyclerViewAdapter.SlotDateViewHolder> {

    private final Context mContext;
    private int mSelectedPosition = -1;
    private List<String> mDateArrays;
    /**
     * Keyed by the same strings as mDateArrays. A missing key is not greyed out, but a tap on it
     * is still treated as a date without slots.
     */
    private HashMap<String, List<String>> mIsSlotsAvailableMap;
    public DateClickListener mDateClickListener;

    public void setDateClickListener(DateClickListener dateClickListener) {
        mDateClickListener = dateClickListener;
    }

    public SlotDateRecyclerViewAdapter(Context context, List<String> slotsArray,HashMap<String, List<String>> isSlotsAvailableMap) {
        mContext = context;
        mDateArrays = slotsArray;
        mIsSlotsAvailableMap = isSlotsAvailableMap;

    }

    @Override
    public SlotDateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.slot_date_item, null);
        return new SlotDateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SlotDateViewHolder holder, final int position) {

        String givenDateString = mDateArrays.get(position);
        // EEE gives the abbreviated weekday and dd the two-digit day, both in the default locale.
        // If parsing fails, the stack trace is printed and the row gets no text, colours or click
        // listener.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat df = null;
        try {
            Date mDate = sdf.parse(givenDateString);
            df = new SimpleDateFormat("EEE");
            DateFormat dateDf = new SimpleDateFormat("dd");
            String formattedWeekDay = df.format(mDate);
            String formattedDate = dateDf.format(mDate);

            holder.mWeekDayTextView.setText(formattedWeekDay);
            holder.mDayTextView.setText(formattedDate);

            if (mSelectedPosition == position) {
                holder.mItem.setBackgroundColor(mContext.getResources().getColor(R.color.theme_color));
                holder.mWeekDayTextView.setTextColor(Color.WHITE);
                holder.mDayTextView.setTextColor(Color.WHITE);
            } else {
                holder.mWeekDayTextView.setTextColor(Color.BLACK);
                holder.mDayTextView.setTextColor(Color.BLACK);

                holder.mItem.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            }

            // Applied after the selection styling, so grey wins. A greyed date cannot become
            // selected through a tap anyway, because the tap handler requires at least one slot.
            if(mIsSlotsAvailableMap.get(mDateArrays.get(position)) != null && mIsSlotsAvailableMap.get(mDateArrays.get(position)).size() == 0)
            {

                holder.mWeekDayTextView.setTextColor(Color.GRAY);
                holder.mDayTextView.setTextColor(Color.GRAY);
                holder.mItem.setBackgroundColor(mContext.getResources().getColor(R.color.very_light_gray));

            }

            holder.mItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only a present, non-empty slot list makes the date selectable.
                    if(mIsSlotsAvailableMap.get(mDateArrays.get(position))!= null && mIsSlotsAvailableMap.get(mDateArrays.get(position)).size() > 0)
                    {
                        mSelectedPosition = position;
                        notifyDataSetChanged();
                        // mDateClickListener must be set before the first tap; it receives the
                        // date string exactly as given.
                        mDateClickListener.dateClicked(mDateArrays.get(mSelectedPosition));
                    }else {
                        mDateClickListener.noSlotDateClicked();
                    }


                }
            });



        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {


        // Dates past the 28th are never shown, so a list of 35 dates displays only the first 28.
        if (mDateArrays.size() > 28)
            return 28;
        else {

        return mDateArrays.size();
      }
    }

    class SlotDateViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mItem;
        public TextView mWeekDayTextView, mDayTextView;

        public SlotDateViewHolder(View itemView) {
            super(itemView);

            mItem = (LinearLayout) itemView.findViewById(R.id.item);
            mWeekDayTextView = (TextView) itemView.findViewById(R.id.week_day);
            mDayTextView = (TextView) itemView.findViewById(R.id.day);


        }


    }



    /**
     * dateClicked carries the chosen date string. noSlotDateClicked carries nothing, so the caller
     * cannot tell which empty date was tapped.
     */
    public interface DateClickListener {
         void dateClicked(String date);
         void noSlotDateClicked();
    }


}
