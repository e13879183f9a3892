/*
 * Shows country rows from strings containing a comma, each row displaying the country name for the
 * region code after the comma together with a flag drawable named by that code in lower case.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mds.medanta.R;

import java.util.Locale;

public class CountriesListAdapter extends ArrayAdapter<String> {

    private Activity mContext;
    private String [] mValues;

    public CountriesListAdapter(Activity context, int resource, String[] values) {

        super (context, resource, values);
        mContext = context;
        mValues = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is never reused.
        View view = ((LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.country_list_item, parent, false);

        TextView textView = (TextView) view.findViewById(R.id.txtViewCountryName);
        ImageView imageView = (ImageView) view.findViewById(R.id.imgViewFlag);

        // Each value must contain a comma; for "x,IN" the name comes from region IN and the flag
        // from the drawable named "in".
        String[] valueSplit = mValues[position].split(",");
        textView.setText(GetCountryZipCode(valueSplit[1]).trim());
        String finalString = valueSplit[1].trim().toLowerCase();
        // The drawable is looked up by name at run time, so each code needs a drawable resource of
        // the same lower-case name in this package.
        int flagId = mContext.getResources().getIdentifier("drawable/" + finalString, null, mContext.getPackageName());
        imageView.setImageResource(flagId);

        return view;
    }

    /**
     * Builds a Locale with an empty language and the given region, then returns that region's
     * display name in the device's default locale, trimmed.
     */
    private String GetCountryZipCode(String CountryID) {

        String CountryZipCode = "";
        Locale loc = new Locale("", CountryID);
        CountryZipCode = loc.getDisplayCountry ().trim();
        return CountryZipCode;
    }
}
