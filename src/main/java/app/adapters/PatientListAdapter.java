/*
 * Adapter that fills list rows with a patient's name, email, mobile number, an optional patient ID
 * line, gender in upper case and an age worked out from the date of birth, plus a radio button.
 * Tapping a row records its position, calls the ItemClickListener with that position, and redraws
 * all rows so only that row is checked.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import app.listeners.ItemClickListener;
import app.model.Patient;

import com.mds.medanta.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PatientListAdapter extends ArrayAdapter<Patient> {
    /**
     * Same list that is passed to the superclass, so getCount and getItem read from one source.
     */
    ArrayList<Patient> patients;
    Context context;
    ItemClickListener itemClickListener;
    /**
     * Position of the checked row; -1 means no row is checked until the first tap.
     */
    int selectedPosition = -1;

    public PatientListAdapter(Context context, ArrayList<Patient> users, ItemClickListener itemClickListener) {
        super(context, 0, users);
        this.patients = users;
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.patient_item, parent, false);

        }
        Patient patient = getItem(position);
        RadioButton radioButton = convertView.findViewById(R.id.select);
        radioButton.setChecked(selectedPosition == position);
        TextView patientName = convertView.findViewById(R.id.patientName);
        TextView phone = convertView.findViewById(R.id.phone);
        TextView email = convertView.findViewById(R.id.email);
        TextView details = convertView.findViewById(R.id.details);
        patientName.setText(patient.getPatientName());
        email.setText(patient.getEmailId());
        phone.setText((patient.getMobileNo()));
        details.setText("");

        // The ID line is added only when the ID is present and its text is non-empty.
        if (patient.getPatientId() != null && !patient.getPatientId().toString().isEmpty()) {
            details.append(context.getResources().getString(R.string.patient_id) + ": " + patient.getPatientId().toString() + "\n");
        }

        details.append(patient.getGender().toUpperCase());
        details.append(", " + getAge(patient.getDateOfBirth()));

        // The listener is set on every bind so a recycled view reports its current position, not
        // the position it was first built for.
        convertView.setOnClickListener(v -> {
            selectedPosition = position;
            itemClickListener.onItemClicked(position);
            notifyDataSetChanged();// redraw the rows so only the selected one is checked
        });
        return convertView;
    }

    /**
     * Parses a yyyy-MM-dd string and counts whole years up to today, taking one off when this
     * year's birthday has not come yet. For example, born in month 6 on day 15 and today month 6
     * day 10, with 24 years between them, gives 23. Returns null if parsing fails.
     */
    private String getAge(String dob) {
        String date = dob;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date1 = dateFormat.parse(date);
            Calendar dob1 = Calendar.getInstance();
            dob1.setTime(date1);
            Calendar today = Calendar.getInstance();
            int age = today.get(Calendar.YEAR) - dob1.get(Calendar.YEAR);
            if (today.get(Calendar.MONTH) < dob1.get(Calendar.MONTH)) {
                age--;
            } else if (today.get(Calendar.MONTH) == dob1.get(Calendar.MONTH)
                    && today.get(Calendar.DAY_OF_MONTH) < dob1.get(Calendar.DAY_OF_MONTH)) {
                age--;
            }
            return (age + " " + (age > 1 ? "years" : "year"));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getCount() {
        return patients.size();
    }
}
