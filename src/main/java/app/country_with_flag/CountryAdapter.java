package app.country_with_flag;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.adapters.CountriesListAdapter;

import com.mds.medanta.R;

/**
 * Spinner adapter of the countries a phone number can belong to. Each item is "callingCode,REGION",
 * for example "91,IN"; a dropdown row shows the flag, the country name and the ISD code, such as
 * "India +91". India comes first and is the default selection.
 */
public class CountryAdapter extends CountriesListAdapter {

    public static final String DEFAULT_ISD_CODE = "+91";

    private static final String[] COUNTRIES = {
            "91,IN", "93,AF", "61,AU", "973,BH", "880,BD", "975,BT", "1,CA", "251,ET", "964,IQ",
            "254,KE", "965,KW", "960,MV", "95,MM", "977,NP", "234,NG", "968,OM", "974,QA",
            "966,SA", "65,SG", "94,LK", "255,TZ", "971,AE", "44,GB", "1,US", "998,UZ"
    };

    /**
     * The context must be an Activity; its inflater builds the rows.
     */
    public CountryAdapter(Context context) {
        super((Activity) context, R.layout.country_list_item, COUNTRIES);
    }

    /**
     * The ISD code of an item, for example "+91" for "91,IN".
     */
    public static String getIsdCode(String item) {
        return "+" + item.split(",")[0];
    }

    /**
     * The closed picker beside the number shows the flag and the ISD code only.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRow(position, parent, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getRow(position, parent, true);
    }

    private View getRow(int position, ViewGroup parent, boolean withName) {
        View view = super.getView(position, null, parent);
        // The flag is drawn as text, so the image slot, which only a flag drawable would fill, is
        // hidden.
        view.findViewById(R.id.imgViewFlag).setVisibility(View.GONE);
        TextView countryName = view.findViewById(R.id.txtViewCountryName);
        String item = getItem(position);
        countryName.setText(getFlag(item) + (withName ? " " + countryName.getText() : "") + " " + getIsdCode(item));
        return view;
    }

    /**
     * The flag as the pair of regional-indicator symbols of the region code, which the system
     * emoji font draws as that country's flag.
     */
    private static String getFlag(String item) {
        String region = item.split(",")[1];
        StringBuilder flag = new StringBuilder();
        for (int i = 0; i < region.length(); i++) {
            flag.appendCodePoint(0x1F1E6 + region.charAt(i) - 'A');
        }
        return flag.toString();
    }
}
