/*
 * Supplies only the slot_remarks_fragment layout to BaseFragment; initializeViews binds nothing,
 * so the inflated views get no listeners or data.
 */
package app.ui.new_user.patient_appointment;

import android.app.Activity;
import android.view.View;

import com.mds.medanta.R;

public class SlotAndRemarksForAppointmentFragment extends BaseFragment {

    @Override
    protected int initializeLayoutId() {
        return R.layout.slot_remarks_fragment;
    }

    @Override
    protected Activity getFragmentActivity() {
        return null;
    }

    @Override
    protected void initializeViews(View mContentView) {

    }
}
