/*
 * Binds a list of payment entries to rows. Each row shows the doctor's name and photo, a
 * consultation type icon and label, the billing and paid dates, the amount, and either a pay
 * button or a receipt button. Items are read by position from the list passed to the constructor.
 * Taps go back through the PayNowClickListener given there: a pay tap passes the item's
 * appointment id, and a receipt tap passes the row position. Button visibility is decided in three
 * steps, applied in order so that later ones override earlier ones: whether a bill-cum-receipt
 * exists, then the facilitator flag, then the paid flag.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.my_appointments.DoctorImage;
import app.model.payment_and_reciepts.BillCumRecipt;
import app.model.payment_and_reciepts.PaymentItem;
import app.model.user_updates.ConsultType;
import app.utils.Constants;
import app.utils.Utils;

import com.bumptech.glide.Glide;
import com.mds.medanta.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class PaymentRecyclerViewAdapter extends RecyclerView.Adapter<PaymentRecyclerViewAdapter.PaymentViewHolder> {

    private Context mContext;
    private List<PaymentItem> mPaymentItemList;
    /**
     * Called from both click handlers without a null check, so a listener must be supplied before
     * any row can be tapped.
     */
    public PayNowClickListener mPayNowClickListener;


    /**
     * The two callbacks take different keys: payNowClicked gets the item's appointment id, while
     * viewReceiptClicked gets the adapter position, which the caller must map back into its own
     * list.
     */
    public interface PayNowClickListener{
        public void payNowClicked(int id);
        public void viewReceiptClicked(int pos);
    }


    /**
     * The list is stored by reference, so the caller's later changes to it are what get bound once
     * the adapter is notified.
     */
    public PaymentRecyclerViewAdapter(Context context,List<PaymentItem> paymentItemList,PayNowClickListener payNowClickListener)
    {
        this.mContext = context;
        this.mPaymentItemList = paymentItemList;
        this.mPayNowClickListener = payNowClickListener;
    }


    @Override
    public PaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching lets the RecyclerView's layout params
        // apply to the row while leaving attachment to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_recycler_view_adapter_item,parent,false);
        return new PaymentViewHolder(view);
    }
    @Override
    public void onBindViewHolder(PaymentViewHolder paymentViewHolder, int position) {

        // Declared final so the pay-button listener below can capture it.
        final PaymentItem paymentItem = mPaymentItemList.get(position);

        // Null prefix falls back to the R.string.dr text, empty prefix means no title at all, and
        // any other prefix is used as given; for example prefix "Prof." with names "A" and "B"
        // gives "Prof. A B".
        if(paymentItem.getPrefix()!= null) {
            if (paymentItem.getPrefix().equals("")) {
                paymentViewHolder.doctorName.setText(paymentItem.getDoctorFirstName() + " " + paymentItem.getDoctorLastName());
            } else {
                paymentViewHolder.doctorName.setText(paymentItem.getPrefix() + " " + paymentItem.getDoctorFirstName() + " " + paymentItem.getDoctorLastName());
            }
        }else{
            paymentViewHolder.doctorName.setText(mContext.getString(R.string.dr) + " " + paymentItem.getDoctorFirstName() + " " + paymentItem.getDoctorLastName());

        }

        final ConsultType consultationType = paymentItem.getConsultationType();
        DoctorImage doctorImage = paymentItem.getDoctorImage();
        // getDoctorImage() must not return null here, since its URL is read directly for Glide.
        Glide.with(mContext).load(doctorImage.getUrl()).into(paymentViewHolder.doctorImage);

        // The server-provided name set here is replaced below by the label from
        // Constants.consultTypeArray.
        paymentViewHolder.consultType.setText(consultationType.getName());

        // Consult type ids are treated as 1-based: id 1 reads index 0 of both Constants arrays. An
        // id of 0 or one above the array length throws ArrayIndexOutOfBoundsException.
        int id = consultationType.getId();
        paymentViewHolder.consultImage.setBackgroundResource(Constants.consultImageIArrayForHeader[id-1]);
        paymentViewHolder.consultType.setText(Constants.consultTypeArray[id - 1]);
        String billingOn = paymentItem.getBillingDate();
        if(billingOn != null) {
            // Only the part before the first space is kept, so a date followed by a time is
            // reduced to the date before Utils reformats it.
            String[] strArray = billingOn.split(" ");
            String date = strArray[0];

            String dateBill = Utils.getDateInSimpleFormat(date);

            paymentViewHolder.billingOn.setText(dateBill);
        }

        String paidOn = paymentItem.getPaidDate();
        final BillCumRecipt billCumRecipt = paymentItem.getBillcumReciept();

        // The amount is always written first; the facilitator branch below may replace it with " -
        // ".
        paymentViewHolder.amount.setText(mContext.getString(R.string.amount) + " " + mContext.getString(R.string.Rs) + " " + String.valueOf(paymentItem.getAmount()));

        // A bill-cum-receipt means the bill is settled: the paid date is shown, and normally the
        // receipt button replaces the pay button.
        if(billCumRecipt != null)
        {
            if(paidOn != null) {
                String[] strArray = paidOn.split(" ");
                String date = strArray[0];
                paidOn = Utils.getDateInSimpleFormat(date);
                paymentViewHolder.painOn.setText(paidOn);
            }
            // With the facilitator flag, the receipt is hidden and the pay button is shown
            // disabled at 60% opacity.
            if(paymentItem.isFacilitatorGlobalLevelViewOpdNotes()){
                paymentViewHolder.viewRecipt.setVisibility(View.GONE);
                paymentViewHolder.payNow.setVisibility(View.VISIBLE);
                paymentViewHolder.payNow.setEnabled(false);
                paymentViewHolder.payNow.setAlpha((float) 0.6);
                paymentViewHolder.amount.setText(" - ");
            }else {
                paymentViewHolder.viewRecipt.setVisibility(View.VISIBLE);
                paymentViewHolder.payNow.setVisibility(View.GONE);
            }
        }else
        {
            // Enabled state and alpha are reset here because a recycled holder may still carry the
            // disabled, faded state set by the receipt branch.
            paymentViewHolder.viewRecipt.setVisibility(View.GONE);

            paymentViewHolder.payNow.setVisibility(View.VISIBLE);
            paymentViewHolder.payNow.setEnabled(true);
            paymentViewHolder.payNow.setAlpha((float) 1.0);

            // Cleared so a recycled row does not keep another item's paid date.
            paymentViewHolder.painOn.setText("");
            // With the facilitator flag and no receipt, both buttons are hidden.
            if(paymentItem.isFacilitatorGlobalLevelViewOpdNotes()){
                paymentViewHolder.viewRecipt.setVisibility(View.GONE);
                paymentViewHolder.payNow.setVisibility(View.GONE);
            }
        }

        // Checked last, so a paid item always hides the pay button whatever the branches above
        // chose. INVISIBLE keeps the button's space in the layout, unlike GONE.
        if(paymentItem.isPaid())
        {
            paymentViewHolder.payNow.setVisibility(View.INVISIBLE);
        }

        // Listeners are replaced on every bind so a recycled holder reports the item it now shows.
        paymentViewHolder.payNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mPayNowClickListener.payNowClicked(paymentItem.getAppointmentId());
            }
        });

        paymentViewHolder.viewRecipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the bind parameter; it is never reassigned, which lets the anonymous
                // class capture it.
                mPayNowClickListener.viewReceiptClicked(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPaymentItemList.size();
    }

    /**
     * Looks up each child view once per inflated row so binds can reuse the references.
     */
    public class PaymentViewHolder extends RecyclerView.ViewHolder {

        public TextView doctorName;
        public CircleImageView doctorImage;
        public ImageView consultImage;
        public TextView consultType;
        public TextView billingOn;
        public TextView painOn;
        public TextView amount;
        public Button payNow;
        public Button viewRecipt;

        public PaymentViewHolder(@NonNull View itemView) {
            super(itemView);

            doctorName = (TextView) itemView.findViewById(R.id.doctor_name);
            doctorImage = (CircleImageView) itemView.findViewById(R.id.doctor_image);
            consultImage = (ImageView) itemView.findViewById(R.id.consult_image);
            consultType = (TextView) itemView.findViewById(R.id.consult_type);
            billingOn = (TextView) itemView.findViewById(R.id.billing_date);
            painOn = (TextView) itemView.findViewById(R.id.paid_on);
            amount = (TextView) itemView.findViewById(R.id.amount_due);
            payNow = (Button) itemView.findViewById(R.id.pay_now);
            viewRecipt = (Button) itemView.findViewById(R.id.view_recipt);
        }
    }
}
