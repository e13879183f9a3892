package app.country_with_flag;

import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.mds.medanta.R;

/**
 * Base of the screens that take a phone number. It binds the country picker shown beside the
 * number (a Spinner with id country_code_spinner) and keeps the chosen ISD code, such as "+91",
 * in mLastEnteredPhone. A screen with a second number binds that picker (id
 * country_code_spinner_for_non_existing) through initUIForNonExisting and initCodes1, and its code
 * is kept in mLastEnterPhoneForNonExisting. Without a picker in the layout the code stays "+91".
 * initUI must run on the view before initCodes fills the picker.
 */
public class BaseFlagFragment extends Fragment {

    protected String mLastEnteredPhone = CountryAdapter.DEFAULT_ISD_CODE;
    protected String mLastEnterPhoneForNonExisting = CountryAdapter.DEFAULT_ISD_CODE;
    private Spinner mCountryCodeSpinner;
    private Spinner mCountryCodeSpinnerForNonExisting;

    /**
     * Keeps the ISD code of the country picked in any spinner filled by a CountryAdapter.
     */
    protected AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            mLastEnteredPhone = CountryAdapter.getIsdCode((String) parent.getItemAtPosition(position));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemSelectedListener mOnItemSelectedListenerForNonExisting = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            mLastEnterPhoneForNonExisting = CountryAdapter.getIsdCode((String) parent.getItemAtPosition(position));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    public void initUI(View view) {
        Spinner spinner = view.findViewById(R.id.country_code_spinner);
        if (spinner != null) {
            mCountryCodeSpinner = spinner;
        }
    }

    public void initUIForNonExisting(View view) {
        Spinner spinner = view.findViewById(R.id.country_code_spinner_for_non_existing);
        if (spinner != null) {
            mCountryCodeSpinnerForNonExisting = spinner;
        }
    }

    public void initCodes(Context context) {
        mLastEnteredPhone = fillCountryPicker(context, mCountryCodeSpinner, mOnItemSelectedListener, mLastEnteredPhone);
    }

    public void initCodes1(Context context) {
        mLastEnterPhoneForNonExisting = fillCountryPicker(context, mCountryCodeSpinnerForNonExisting,
                mOnItemSelectedListenerForNonExisting, mLastEnterPhoneForNonExisting);
    }

    /**
     * Fills a picker once, so a repeated call keeps the user's choice, and returns the ISD code now
     * selected in it. A missing picker leaves the code as it was.
     */
    private String fillCountryPicker(Context context, Spinner spinner, AdapterView.OnItemSelectedListener listener, String isdCode) {
        if (spinner == null) {
            return isdCode;
        }
        if (spinner.getAdapter() == null) {
            spinner.setAdapter(new CountryAdapter(context));
            spinner.setOnItemSelectedListener(listener);
        }
        return CountryAdapter.getIsdCode((String) spinner.getSelectedItem());
    }
}
