/*
 * An activity whose setContentView override always finishes by setting the appointment info
 * layout, replacing any layout the caller passed.
 */
package app.ui.new_user.patient_appointment;

import androidx.appcompat.app.AppCompatActivity;

import com.mds.medanta.R;

public class AppointmentInfoFragment extends AppCompatActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        super.setContentView(R.layout.appointment_info_activity);
    }

}
