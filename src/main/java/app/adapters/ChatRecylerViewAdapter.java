/*
 * Shows chat messages in a RecyclerView, placing patient messages in the left layout and doctor
 * messages in the right layout. getItemViewType picks the type from each message's postedBy value.
 * onCreateViewHolder inflates the matching layout and widens its card relative to the parent.
 * onBindViewHolder fills in a sender label with the date, the time and the message text, using the
 * doctor name given at construction for doctor messages.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.model.my_appointment_detail.ChatResponse;
import app.utils.Utils;

import com.mds.medanta.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChatRecylerViewAdapter extends RecyclerView.Adapter<ChatRecylerViewAdapter.ChatHolderView> {

    private Context mContext;
    private List<ChatResponse> mChatResponseList;
    private String mDoctorName = "";
    /**
     * Written in onCreateViewHolder, then overwritten in onBindViewHolder from the row's own view
     * type, so the label chosen at bind time never depends on which holder was created last.
     */
    private boolean isReplyByDoctor = false;
    private static final int PATIENT_REPLY_CODE = 1;
    private static final int DOCTOR_REPLY_CODE  = 2;
    private static final String DOCTOR = "Doctor";
    public ChatRecylerViewAdapter(Context context, List<ChatResponse> chatResponseList, String doctorName) {
        mContext = context;
        mChatResponseList = chatResponseList;
        mDoctorName = doctorName;
    }

    @Override
    public ChatHolderView onCreateViewHolder(ViewGroup parent, int viewType) {

        // getItemViewType only returns the two codes below, so one of the branches always inflates
        // a layout.
        View view = null;
        if(viewType == PATIENT_REPLY_CODE){

            view = LayoutInflater.from (mContext).inflate (R.layout.chat_layout_left, null);
            CardView cardView = view.findViewById (R.id.card_view_chat_adapter);
            // The card width follows the parent's measured width when the holder is created; a
            // parent 1080 px wide gives 1080 / 1.2 = 900 px.
            double quarterWidthOfScreen = (double) ((int) parent.getMeasuredWidth()/1.2);
            cardView.getLayoutParams ().width = (int) quarterWidthOfScreen;
            cardView.requestFocus ();
            isReplyByDoctor = false;

        }else if(viewType == DOCTOR_REPLY_CODE){

            view = LayoutInflater.from (mContext).inflate (R.layout.chat_layout_right, null);
            CardView cardView = view.findViewById (R.id.card_view_chat_adapter);
            double quarterWidthOfScreen = (double) ((int) parent.getMeasuredWidth()/1.2);
            cardView.getLayoutParams ().width = (int) quarterWidthOfScreen;
            cardView.requestFocus ();
            isReplyByDoctor = true;
        }

        return new ChatHolderView (view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatHolderView holder, int position) {

        ChatResponse chatResponse = mChatResponseList.get (position);
        String queryOrReply = chatResponse.getQueryOrReply ();
        String postedOn = chatResponse.getPostedQueryOn ();

        // postedOn must have its date part before the first space; that part feeds the date label,
        // while the full string is parsed by Utils into a Date for the time.
        String[] splitPosted = postedOn.split (" ");
        Date date = Utils.setTimeZone (postedOn);
        Calendar cal = Calendar.getInstance ();
        cal.setTime (date);
        // A time of 14:05 is shown as "2:05 PM"; a new formatter is built on every bind.
        SimpleDateFormat timeFormat = new SimpleDateFormat ("h:mm a");
        String formatTime = timeFormat.format(date);

        // Only the text before the first comma of the formatted date is used in the label.
        String[] simpleSplit = Utils.getDateInSimpleFormatForUserUpdate (splitPosted[0]).split (",");

        isReplyByDoctor = getItemViewType (position) == DOCTOR_REPLY_CODE;
        if(isReplyByDoctor){

            // The date piece follows the message string with no separator added here.
            holder.postedOn.setText (mDoctorName+ " "+mContext.getString (R.string.message)+ simpleSplit[0]);
        }else {

            holder.postedOn.setText (mContext.getString  (R.string.your_message)+" " +simpleSplit[0]);
        }

        holder.time.setText (formatTime);
        holder.patientMessage.setText (queryOrReply);
    }

    @Override
    public int getItemViewType(int position) {

        int returnViewcode = 0;
        ChatResponse chatResponse = mChatResponseList.get (position);
        String postedBy = chatResponse.getPostedBy ();

        // Only the exact, case-sensitive value "Doctor" selects the doctor layout; null, "doctor"
        // or any other value falls through to the patient layout.
        if(postedBy != null && postedBy.equals (DOCTOR)) {
            returnViewcode = DOCTOR_REPLY_CODE;
        }else {
            returnViewcode = PATIENT_REPLY_CODE;
        }

        return returnViewcode;
    }

    @Override
    public int getItemCount() {
        return mChatResponseList.size ();
    }

    public static class ChatHolderView extends RecyclerView.ViewHolder {

        public TextView patientMessage;
        public TextView postedOn;
        public TextView time;
        private CardView chatAdapterCardView;

        public ChatHolderView(View itemView) {
            super (itemView);

            patientMessage = (TextView) itemView.findViewById (R.id.message);
            postedOn       = (TextView) itemView.findViewById (R.id.posted_on);
            time           = (TextView) itemView.findViewById (R.id.time);

        }
    }
}
