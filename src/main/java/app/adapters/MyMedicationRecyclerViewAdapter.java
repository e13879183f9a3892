/*
 * Lists a patient's grouped medication orders in a RecyclerView, one row per GroupOrder showing
 * its date, group id, status and contact number. The only action is the view button, which passes
 * the row position back through ViewNowClickListener so the caller can open that group from its
 * own list.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.medication.GroupOrder;
import app.model.medication.Order;

import com.mds.medanta.R;

import java.util.List;

/**
 * @summary Adapter to show all the orders of the Patient
 */
public class MyMedicationRecyclerViewAdapter extends RecyclerView.Adapter<MyMedicationRecyclerViewAdapter.MyMedicationViewHolder> {

    /**
     * Same list object the caller passed in; positions reported to the listener index into it.
     */
    private List<GroupOrder> mListOfGroupOrderList;
    private ViewNowClickListener mViewNowClickListener;

    public MyMedicationRecyclerViewAdapter(List<GroupOrder> listOfGroupOrderList, ViewNowClickListener viewNowClickListener) {
        this.mListOfGroupOrderList = listOfGroupOrderList;
        this.mViewNowClickListener = viewNowClickListener;
    }

    @NonNull
    @Override
    public MyMedicationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null parent, so layout attributes on the item layout's root element are
        // not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_medication_recycler_view_adapter_item, null);
        return new MyMedicationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyMedicationViewHolder holder, final int position) {
        GroupOrder groupOrder = mListOfGroupOrderList.get(position);
        // A null entry leaves the recycled row's text as it was, but the click listener below is
        // still attached for this position.
        if (groupOrder != null) {
            holder.mUploadedOnTextView.setText(groupOrder.getFormattedOrderDate());
            holder.mOrderIdTextView.setText(groupOrder.getGroupId());
            // Status comes from the first order in the group, so the group's order list must not
            // be empty; the element is cast to Order.
            holder.mStatusTextView.setText(((Order) groupOrder.getOrders().get(0)).getStatus());
            // getAddress must return non-null here.
            holder.mPhoneTextView.setText(groupOrder.getAddress().getContactNumber());

        }

        // Replaced on each bind so a click reports the position currently shown in this row.
        holder.mViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewNowClickListener.viewNowClicked(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mListOfGroupOrderList.size();
    }

    public interface ViewNowClickListener {
        void viewNowClicked(int position);
    }

    /**
     * Caches the row's five child views once per inflated row.
     */
    class MyMedicationViewHolder extends RecyclerView.ViewHolder {
        public TextView mUploadedOnTextView;
        public TextView mOrderIdTextView;
        public TextView mStatusTextView;
        public TextView mPhoneTextView;
        public Button mViewButton;


        public MyMedicationViewHolder(View itemView) {
            super(itemView);
            mUploadedOnTextView = itemView.findViewById(R.id.uploaded_on);
            mOrderIdTextView = itemView.findViewById(R.id.order_id);
            mStatusTextView = itemView.findViewById(R.id.status);
            mViewButton = itemView.findViewById(R.id.view_btn);
            mPhoneTextView = itemView.findViewById(R.id.phone);

        }
    }
}
