/*
 * Shows the not-found screen, makes the main activity's login and activate buttons visible, and
 * lets the user tap a layout to open the dialer with the number shown on screen.
 */
package app.ui.new_user.medanta_id;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.new_user.home.MainActivity;

import com.mds.medanta.R;

/**
 * This class is responsible for rendering medanta id not found UI.
 */

public class MedantaIdNotFoundFragment extends Fragment {

    public MedantaIdNotFoundFragment() {
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.medanta_id_not_found, null);

        if(MainActivity.mLoginBtn != null && MainActivity.mLoginBtn.get() != null) {
            MainActivity.mLoginBtn.get().setVisibility(View.VISIBLE);
            MainActivity.mActivateMedanta.get().setVisibility(View.VISIBLE);
        }

        LinearLayout callToCenterLayout = view.findViewById(R.id.call_to_call_center_layout);
        final TextView callCenterNumber = view.findViewById(R.id.call_center_number_textview);

        callToCenterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The number is read from the TextView at tap time, so whatever the layout
                // displays is what gets dialled. ACTION_DIAL only opens the dialer prefilled and
                // places no call, so no call permission is requested here.
                String number = callCenterNumber.getText().toString();

                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:"+number));
                startActivity(intent);

            }
        });
        return view;
    }

}
