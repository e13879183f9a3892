/*
 * A ListView adapter showing one text line per linked entry. The line is the patient's first and
 * last name, or, when there is no patient, a facilitator label followed by the facilitator's first
 * name, or empty text when neither is present. Rows are reused through convertView.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.family_members.Patient;
import app.model.user_updates.Facilitator;
import app.model.user_updates.SelfLinkResponse;

import com.mds.medanta.R;

import java.util.List;

public class SelfLinkListViewAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<SelfLinkResponse> mSelfLinkResponses;

    public SelfLinkListViewAdapter(Context context,List<SelfLinkResponse> selfLinkResponses)
    {

        mSelfLinkResponses = selfLinkResponses;

        this.mContext = context;

        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return mSelfLinkResponses.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers must read entries from the list they passed
        // in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null)
        {
            // Inflates only when ListView offers no recycled row.
            convertView = mLayoutInflater.inflate(R.layout.self_link_list_item,null);
        }

        TextView textView = convertView.findViewById(R.id.linked_member);

        // A patient takes precedence; the facilitator is consulted only when the patient is null.
        Patient patient = mSelfLinkResponses.get(position).getPatient();
        if(patient != null)
        textView.setText(patient.getFirstName()+ " " + patient.getLastName());
        else {
            Facilitator facilitator = mSelfLinkResponses.get(position).getFacilitator();
            if(facilitator!= null)
            textView.setText(mContext.getString(R.string.linked_with_facilitator) + " " + facilitator.getFirstName());
            else
            textView.setText("");
        }
        return convertView;
    }
    }
