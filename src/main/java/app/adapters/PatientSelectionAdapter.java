/*
 * RecyclerView adapter that shows each patient as a radio button labelled with name, gender and,
 * when present, patient ID. setSelectedItem records the old and new selection and asks only those
 * two rows to rebind. Binding then checks a row only when it is the new selection.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Patient;

import com.mds.medanta.R;

import java.util.List;

public class PatientSelectionAdapter extends RecyclerView.Adapter<PatientSelectionAdapter.ViewHolder> {
    /**
     * Currently selected position; -1 means nothing is selected.
     */
    private int mSelectedItem = -1;
    /**
     * Position that was selected before the latest change; that row is forced unchecked when it
     * rebinds.
     */
    private int prevSelect = -1;
    private Context mContext;
    List<Patient> patientList;

    @Override
    public PatientSelectionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.patient_selection_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    public PatientSelectionAdapter(Context context, List<Patient> patientList) {
        this.mContext = context;
        this.patientList = patientList;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        // The patient is looked up by the holder's absolute position, while the checked state uses
        // the position argument.
        Patient patient = patientList.get(holder.getAbsoluteAdapterPosition());
        // Example: selecting 2 and then 5 leaves prevSelect at 2 and mSelectedItem at 5, so row 2
        // binds unchecked and row 5 binds checked.
        if (position == prevSelect)
            holder.patientSelection.setChecked(false);
        else
            holder.patientSelection.setChecked(mSelectedItem == position);

        holder.patientSelection.setText(patient.getPatientName());
        holder.patientSelection.append("\n" + mContext.getResources().getString(R.string.gender) + ": " + patient.getGender());
        if (patient.getPatientId() != null && !patient.getPatientId().toString().isEmpty()) {
            holder.patientSelection.append("\n" + mContext.getResources().getString(R.string.patient_id) + ": " + patient.getPatientId().toString());
        }
    }

    @Override
    public int getItemCount() {
        return patientList.size();
    }

    public void setSelectedItem(int selectedItem) {
        // Picking the row that is already selected does nothing, so no rows are redrawn.
        if (mSelectedItem == selectedItem) {
            return;
        } else {
            prevSelect = mSelectedItem;
            mSelectedItem = selectedItem;
            notifyItemChanged(selectedItem);
            notifyItemChanged(prevSelect);
        }
    }

    // Binding is done in the payload overload above
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public RadioButton patientSelection;

        public ViewHolder(View v) {
            super(v);
            patientSelection = (RadioButton) v.findViewById(R.id.patientSelection);
        }
    }
}
