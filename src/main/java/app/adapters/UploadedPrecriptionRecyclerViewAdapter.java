/*
 * Binds a list of Prescription objects to a RecyclerView, labelling each row by its position
 * rather than by any field of the item. Tapping a row's view icon passes that item's URL and
 * position to the ViewUploadedPrescriptionListener supplied at construction. The list is held by
 * reference, so its size drives getItemCount.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.medication.Prescription;

import com.mds.medanta.R;

import java.util.List;

public class UploadedPrecriptionRecyclerViewAdapter extends RecyclerView.Adapter<UploadedPrecriptionRecyclerViewAdapter.PrescriptionViewHolder> {

    private List<Prescription> mPrescriptionList;
    private ViewUploadedPrescriptionListener mViewUploadedPrescriptionListener;

    public UploadedPrecriptionRecyclerViewAdapter(List<Prescription> mPrescriptionList,
                                                  ViewUploadedPrescriptionListener mViewUploadedPrescriptionListener) {
        this.mPrescriptionList = mPrescriptionList;
        this.mViewUploadedPrescriptionListener = mViewUploadedPrescriptionListener;
    }

    @NonNull
    @Override
    public PrescriptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.uploaded_prescription_recyclerview_item, null);

        PrescriptionViewHolder mPrescriptionViewHolder = new PrescriptionViewHolder(view);

        return mPrescriptionViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull PrescriptionViewHolder holder, int position) {

        // Numbering starts at one: position 0 reads "Prescription 1" and position 2 reads
        // "Prescription 3".
        holder.mPrescriptionName.setText("Prescription "+(position+1));

        holder.mViewPrescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read from the list when the click happens, using the position
                // captured at bind time.
                mViewUploadedPrescriptionListener.viewPrescription(mPrescriptionList.get(position).getUrl(),position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPrescriptionList.size();
    }

    /**
     * Caches the name text and view icon so findViewById runs once per inflated row, not on every
     * bind.
     */
    class PrescriptionViewHolder extends RecyclerView.ViewHolder {

        public TextView mPrescriptionName;
        public ImageView mViewPrescription;

        public PrescriptionViewHolder(@NonNull View itemView) {
            super(itemView);
            mViewPrescription = itemView.findViewById(R.id.view_prescription);
            mPrescriptionName = itemView.findViewById(R.id.file_name);
        }
    }

    /**
     * Implemented by the screen that opens a prescription; it receives the item's URL and its list
     * position.
     */
    public interface ViewUploadedPrescriptionListener {

        void viewPrescription(String url,int position);
    }

}
