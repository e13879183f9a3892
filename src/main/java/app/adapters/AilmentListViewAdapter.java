/*
 * Shows a list of disease names as plain black rows, with the last name in the list drawn in
 * capitals and the theme colour.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mds.medanta.R;

import java.util.ArrayList;

public class AilmentListViewAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The empty list set here is replaced by the constructor argument, so the adapter shares the
     * caller's list.
     */
    private ArrayList<String> mDiseaseList = new ArrayList<> ();
    private LayoutInflater mLayoutInflater;

    public AilmentListViewAdapter(Context context, ArrayList<String> diseaseList) {
        mContext = context;
        mDiseaseList = diseaseList;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mDiseaseList.size ();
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
            convertView = mLayoutInflater.inflate (R.layout.ailment_list_item, null);
        }

        TextView textView = convertView.findViewById (R.id.ailment_item);
        textView.setText (mDiseaseList.get (position));
        // Colour and caps are reset on every bind because a recycled view may have been the styled
        // last row; with five names, the view used for position 4 gets capitals and the theme
        // colour, and if it is reused for position 1 these lines restore black mixed case.
        textView.setTextColor (Color.BLACK);
        textView.setAllCaps (false);

        // Only the final index, size minus one, gets the highlighted style.
        if(position == mDiseaseList.size () -1){
            textView.setAllCaps (true);
            textView.setTextColor (mContext.getResources ().getColor (R.color.theme_color));
        }

        return convertView;
    }
}
