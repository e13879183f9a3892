/*
 * Lists a doctor's consultation types as selectable rows, each showing an image, a name and a fee.
 * The constructor reverses the caller's list in place, so positions used here and in the caller's
 * list both follow the reversed order. setmSelectedItem records a position and redraws, and
 * getView then shows the checked marker and a white background on that row alone. Row images are
 * taken by position from Constants.consultImageArray, and inactive consultations are dimmed.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.doctor.DoctorConsultation;
import app.model.user_updates.ConsultType;
import app.utils.Constants;

import com.mds.medanta.R;

import java.util.Collections;
import java.util.List;

public class ConsultListViewAdapter extends BaseAdapter {

    private Context mContext;
    private List<DoctorConsultation> mDoctorConsultationList;
    private LayoutInflater mLayoutInflater;
    /**
     * These fields are reassigned on every getView call, so they only ever refer to the most
     * recently bound row's views.
     */
    private ImageView mConsultImage;
    private TextView mConsultType;
    private TextView mConsultFee;

    /**
     * -1 matches no position, so no row is marked until setmSelectedItem is called.
     */
    private int mSelectedItem = -1;



    public ConsultListViewAdapter(Context context, List<DoctorConsultation> doctorConsultation) {
        mContext = context;
        mDoctorConsultationList = doctorConsultation;
        reverseAppointmentList();
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mDoctorConsultationList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null){

            convertView = mLayoutInflater.inflate (R.layout.consult_custom_view, null);
        }
        // Looked up on every call, so a recycled row is bound to its new position.
        mConsultImage  = (ImageView) convertView.findViewById (R.id.consult_image);
        mConsultType   = (TextView) convertView.findViewById (R.id.consult_type);
        mConsultFee    = (TextView) convertView.findViewById (R.id.consult_fee);

        RelativeLayout checkedItemLayout = convertView.findViewById(R.id.checked_item_layout);
        RelativeLayout viewLayout        = convertView.findViewById(R.id.view_layout);
        if (mSelectedItem == position) {
            checkedItemLayout.setVisibility(View.VISIBLE);
            viewLayout.setBackgroundColor(Color.WHITE);
        } else {
            checkedItemLayout.setVisibility(View.GONE);

            viewLayout.setBackgroundColor(mContext.getResources().getColor(R.color.very_light_grey));


        }

        DoctorConsultation doctorConsultation = mDoctorConsultationList.get (position);

        // The image array is indexed by row position, so it needs at least as many entries as
        // there are consultations.
        int backgroundResource = Constants.consultImageArray[position];
        mConsultImage.setBackgroundResource (backgroundResource);

        ConsultType consultType = doctorConsultation.getConsultationType ();

        String name = consultType.getName ();
        mConsultType.setText (name);

        boolean active = doctorConsultation.isActive ();
        String fee = doctorConsultation.getFee ();

        // Inactive consultations are drawn at half opacity and active ones fully opaque; the fee
        // branch below can override this.
        if (!active) {

            convertView.setClickable (true);
            convertView.setEnabled (true);
            convertView.setAlpha (.5f);

        } else {

            convertView.setEnabled (false);
            convertView.setClickable (false);
            convertView.setAlpha (1.0f);
        }

        // A null fee shows a single space and "0" shows the free label. Any other value shows the
        // fee label, a space, the currency string and the value, so "500" ends in the currency
        // string followed by 500. That last branch also resets opacity to 1, so only inactive rows
        // with a null or "0" fee stay dimmed.
        if (fee == null) {

            mConsultFee.setText (" ");

        } else if (fee.equals ("0")) {

            mConsultFee.setText (mContext.getString (R.string.fee_free));

        } else {

            mConsultFee.setText (mContext.getString (R.string.fee) + " " + mContext.getString (R.string.Rs) + doctorConsultation.getFee ());
            convertView.setAlpha (1.0f);
        }

        return convertView;
    }

    private void reverseAppointmentList() {

        // Reverses the same list object the caller passed in, not a copy.
        Collections.reverse (mDoctorConsultationList);
    }

    /**
     * The position refers to the reversed order. The full redraw clears the marker from the
     * previously selected row.
     */
    public void setmSelectedItem(int selectedItem) {
        this.mSelectedItem = selectedItem;
        notifyDataSetChanged ();         //Has to be called to reflect change
    }
}
