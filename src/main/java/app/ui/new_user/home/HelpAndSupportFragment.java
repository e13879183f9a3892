/*
 * Shows the help and support layout as a static page with no fields, listeners or state, inflating
 * with a null parent so params on the layout's root are ignored.
 */
package app.ui.new_user.home;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.mds.medanta.R;

public class HelpAndSupportFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView =  inflater.inflate(R.layout.help_and_support, null);
        return rootView;
    }
}
