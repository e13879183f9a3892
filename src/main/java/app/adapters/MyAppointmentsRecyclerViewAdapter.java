/*
 * Binds a list of MyAppointments to card rows in a RecyclerView, one card per appointment.
 * onCreateViewHolder inflates the card, and the view holder caches its child views.
 * onBindViewHolder then calls updateUI to fill in the doctor name and photo, consultation type,
 * requested and scheduled dates and a status label, and it wires the card and pay-now clicks. User
 * actions and the video-call prompt go back to the ViewListenerForMyAppointments given to the
 * constructor, so the owning screen decides what each action does.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.model.AppointmentConsultationType;
import app.model.my_appointments.DoctorImage;
import app.model.my_appointments.MyAppointments;
import app.utils.Constants;
import app.utils.Utils;

import com.bumptech.glide.Glide;
import com.mds.medanta.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * @summary This recyclerview adapter is responsible to show list of Appointments.
 */
public class MyAppointmentsRecyclerViewAdapter extends
        RecyclerView.Adapter<MyAppointmentsRecyclerViewAdapter.MyAppointmentsViewHolder> {

    /**
     * Same list object the caller passed in; every position handed to the listener indexes into
     * it.
     */
    private List<MyAppointments> mMyAppointmentsList;
    /**
     * Used for string resources and for Glide loads inside updateUI.
     */
    private Context mContext;
    private ViewListenerForMyAppointments mViewListener;

    public MyAppointmentsRecyclerViewAdapter(Context context,
                                             List<MyAppointments> myAppointmentsList,
                                             ViewListenerForMyAppointments viewListener) {
        this.mContext = context;
        this.mMyAppointmentsList = myAppointmentsList;
        this.mViewListener = viewListener;
    }

    @NonNull
    @Override
    public MyAppointmentsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so RecyclerView adds the row itself, while the parent's
        // layout params still apply to the card's root.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_appointments_recylerview_items,
                parent, false);
        return new MyAppointmentsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyAppointmentsViewHolder holder, final int position) {

        // Final so the click listeners below can capture the appointment bound to this row.
        final MyAppointments myAppointments = mMyAppointmentsList.get(position);

        // A ParseException from the scheduled-date parsing is only printed; the click listeners
        // are still attached, and the fields updateUI had not reached yet keep whatever the
        // recycled holder showed before.
        try {
            updateUI(holder, myAppointments);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Listeners are replaced on every bind so a recycled holder reports its new position and
        // appointment.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewListener.containerClicked(position);
            }
        });

        // Two pay routes: SCHEDULED and SCHEDULED_WO_UHID call prePaymentPayNow with the id and
        // row position, and any other status, such as a COMPLETED row whose button is shown, calls
        // payNowClicked with only the id.
        holder.mPayNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myAppointments.getAppointmentStatus().equals("SCHEDULED") ||
                        myAppointments.getAppointmentStatus().equals("SCHEDULED_WO_UHID")) {
                    mViewListener.prePaymentPayNow(myAppointments.getId(), position);
                } else {
                    mViewListener.payNowClicked(myAppointments.getId());
                }
            }
        });


    }

    /**
     * The base implementation forwards to the two-argument onBindViewHolder, so a payload-only
     * update still rebinds the whole row.
     */
    @Override
    public void onBindViewHolder(@NonNull MyAppointmentsViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        return mMyAppointmentsList.size();
    }

    /**
     * Looks up each child view once per inflated card, so binding does not repeat findViewById.
     */
    public class MyAppointmentsViewHolder extends RecyclerView.ViewHolder {

        public TextView doctorName;
        public CircleImageView doctorImage;
        public ImageView consultImage;
        public TextView consultType;
        public TextView requestedOn;
        public TextView appointmentOn;
        public TextView appointmentStatus;
        public LinearLayout mParentlayout;
        public ImageView appointmentStatusImage;
        private Button mPayNow;
        private CardView cardView;


        public MyAppointmentsViewHolder(View itemView) {
            super(itemView);
            doctorName = (TextView) itemView.findViewById(R.id.doctor_name);
            doctorImage = (CircleImageView) itemView.findViewById(R.id.doctor_image);
            consultImage = (ImageView) itemView.findViewById(R.id.consult_image);
            consultType = (TextView) itemView.findViewById(R.id.consult_type);
            requestedOn = (TextView) itemView.findViewById(R.id.requested_on);
            appointmentOn = (TextView) itemView.findViewById(R.id.appointment_on);
            appointmentStatus = (TextView) itemView.findViewById(R.id.appointment_status);
            mParentlayout = (LinearLayout) itemView.findViewById(R.id.parent_layout_of_my_appoinment_recylerview);
            appointmentStatusImage = (ImageView) itemView.findViewById(R.id.appointment_status_image);
            mPayNow = itemView.findViewById(R.id.paynow);
            cardView = itemView.findViewById(R.id.card_view);
        }
    }


    /**
     * method to update UI
     *
     * @param holder
     * @param appointments
     * @throws ParseException
     */
    public void updateUI(MyAppointmentsViewHolder holder, MyAppointments appointments) throws ParseException {

        // Only a null first name triggers the placeholder; the last name is not checked.
        String doctorName = appointments.getDoctorFirstName();

        String doctor;

        // Name rules: a null first name gives the "yet to be assigned" text, an empty prefix gives
        // "First Last", a prefix such as "Prof" gives "Prof First Last", and a null prefix puts
        // the R.string.dr text before the name.
        if (doctorName == null) {
            doctor = mContext.getString(R.string.yet_to_be_assigned);
        } else if (appointments.getPrefix() != null) {
            if (appointments.getPrefix().equals("")) {
                doctor = appointments.getDoctorFirstName()
                        + " "
                        + appointments.getDoctorLastName();
            } else {
                doctor = appointments.getPrefix()
                        + " "
                        + appointments.getDoctorFirstName()
                        + " "
                        + appointments.getDoctorLastName();
            }
        } else {
            doctor = this.mContext.getString(R.string.dr)
                    + " " +
                    appointments.getDoctorFirstName()
                    + " "
                    + appointments.getDoctorLastName();
        }

        DoctorImage doctorImage = appointments.getDoctorImage();

        // Stays empty when the appointment has no DoctorImage, and that empty string is what Glide
        // is asked to load below.
        String image = "";

        if (doctorImage != null) {
            image = doctorImage.getUrl();
        }

        AppointmentConsultationType consultType = appointments.getConsultationType();

        // Consultation ids are treated as 1-based: id 3 reads index 2 of both Constants arrays, so
        // id 0 or an id past the array length throws ArrayIndexOutOfBoundsException.
        if (consultType != null) {

            int imageType = consultType.getId();

            holder.consultImage.setBackgroundResource(Constants.consultImageIArrayForHeader[imageType - 1]);
            holder.consultType.setText(Constants.consultTypeArray[imageType - 1]);
        } else {
            holder.consultType.setText(mContext.getString(R.string.na));
        }

        String createdDate = appointments.getCreatedDateTime();

        String date = "";
        String time;

        // Without a scheduled date the row shows the placeholder, and the video-call check further
        // down is skipped.
        if (appointments.getScheduledDate() == null) {
            date = mContext.getString(R.string.yet_to_be_assigned);
            holder.appointmentOn.setText(date);
        } else {
            // Date and time are joined with a space. The same string is parsed below with
            // "dd/MM/yyyy HH:mm:ss", so it must follow that pattern or updateUI throws
            // ParseException.
            date = appointments.getScheduledDate() + " " + appointments.getScheduledTime();

            Date d = new Date();
            // Utils.setTimeZone turns the joined string into the Date that is shown; the new
            // Date() above is replaced.
            d = Utils.setTimeZone(date);

            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            // 12-hour clock with an AM/PM marker, e.g. 14:05 becomes "2:05 PM", formatted in the
            // device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
            time = sdf.format(d);

            // Date text from Utils goes on the first line, and the time with a literal " IST"
            // suffix goes on the second.
            holder.appointmentOn.setText(Utils.getDateInSimpleFormat(date) + " " + "\n" + time + " IST");
        }


        String appointmentStatus = appointments.getAppointmentStatus();

        holder.doctorName.setText(doctor);
        // Hidden on every bind so a recycled card never keeps a previous row's pay button; only
        // the SCHEDULED and COMPLETED branches below can show it again.
        holder.mPayNow.setVisibility(View.GONE);
        if (this.mContext != null) {
            Glide.with(mContext)
                    .load(image)
                    .into(holder.doctorImage);
        }

        // The creation timestamp goes through the same Utils formatter as the scheduled date.
        holder.requestedOn.setText(Utils.getDateInSimpleFormat(createdDate));

        // appointmentStatus must be non-null because equals is called on it. RAISED is checked in
        // its own if, outside the chain below; no later branch matches it, so its settings stand.
        if (appointmentStatus.equals("RAISED")) {
            holder.appointmentStatusImage.setVisibility(View.GONE);
            holder.appointmentStatus.setText(mContext.getString(R.string.appointment_raised));
            // Orange "#FF9966" marks waiting, pending and failed states; green "#149F48" marks
            // scheduled, completed and paid ones.
            holder.appointmentStatus.setTextColor(Color.parseColor("#FF9966"));
        }

        if (appointmentStatus.equals("INPROGRESS")) {
            holder.appointmentStatusImage.setVisibility(View.GONE);
            holder.appointmentStatus.setText(mContext.getString(R.string.appointment_is_in_progress));
            holder.appointmentStatus.setTextColor(Color.parseColor("#FF9966"));
        } else if (appointmentStatus.equals("SCHEDULED") || appointmentStatus.equals("SCHEDULED_WO_UHID")) {
            holder.appointmentStatusImage.setVisibility(View.VISIBLE);
            holder.appointmentStatus.setTextColor(Color.parseColor("#149F48"));
            holder.appointmentStatus.setText(mContext.getString(R.string.appontment_rescheduled));

            // A null consultType skips the offline check. "offline" is compared in lower case, so
            // any casing of the name hides the button.
            if (consultType != null && consultType.getName().toLowerCase().equals("offline")) {
                holder.mPayNow.setVisibility(View.GONE);
            } else if (appointments.isShowPayNowButton()) {
                holder.mPayNow.setVisibility(View.VISIBLE);
            } else {
                holder.mPayNow.setVisibility(View.GONE);
            }


        } else if (appointmentStatus.equals("COMPLETED")) {


            // For COMPLETED, the button shows only when a recommendation is uploaded and the
            // facilitator flag is false; in every other case it stays hidden from the default set
            // above.
            if (appointments.isRecommendationUploaded()) {

                if (appointments.isFacilitatorGlobalLevelViewOpdNotes()) {
                    holder.mPayNow.setVisibility(View.GONE);
                } else {
                    holder.mPayNow.setVisibility(View.VISIBLE);
                }


            }

            holder.appointmentStatusImage.setBackgroundResource(R.drawable.tick);
            holder.appointmentStatusImage.setVisibility(View.VISIBLE);
            holder.appointmentStatus.setTextColor(Color.parseColor("#149F48"));
            holder.appointmentStatus.setText(mContext.getString(R.string.completed));

        } else if (appointmentStatus.equals("PENDING_FOR_RESCHEDULE")) {
            holder.appointmentStatusImage.setVisibility(View.GONE);
            holder.appointmentStatus.setTextColor(Color.parseColor("#FF9966"));
            holder.appointmentStatus.setText(mContext.getString(R.string.pending_for_reschedule));


        } else if (appointmentStatus.equals("PENDING_FOR_CANCEL")) {
            holder.appointmentStatusImage.setVisibility(View.GONE);
            holder.appointmentStatus.setTextColor(Color.parseColor("#FF9966"));
            holder.appointmentStatus.setText(mContext.getString(R.string.pending_for_cancel));


        } else if (appointmentStatus.equals("MISSED")) {
            holder.appointmentStatusImage.setVisibility(View.GONE);
            holder.appointmentStatus.setTextColor(Color.parseColor("#FF9966"));
            holder.appointmentStatus.setText(mContext.getString(R.string.appointment_missed_label));


        } else if (appointmentStatus.equals("PAID")) {
            // PAID shows the appointment icon with the recommendation-uploaded label.
            holder.appointmentStatusImage.setBackgroundResource(R.drawable.appointment_icon);
            holder.appointmentStatus.setTextColor(Color.parseColor("#149F48"));
            holder.appointmentStatus.setText(mContext.getString(R.string.recomendation_uploaded));
            holder.appointmentStatusImage.setVisibility(View.VISIBLE);

        } else if (appointmentStatus.equals("UNSUCCESSFULL")) {
            holder.appointmentStatusImage.setVisibility(View.GONE);
            holder.appointmentStatus.setTextColor(Color.parseColor("#FF9966"));
            holder.appointmentStatus.setText(mContext.getString(R.string.end_unsuccessful));

        } else if (appointmentStatus.equals("AWAITING")) {
            holder.appointmentStatusImage.setVisibility(View.GONE);
            holder.appointmentStatus.setTextColor(Color.parseColor("#FF9966"));
            holder.appointmentStatus.setText(mContext.getString(R.string.appointment_awaiting));
        } else if (appointmentStatus.equals("RESUBMITTED")) {

            holder.appointmentStatusImage.setVisibility(View.GONE);
            holder.appointmentStatus.setTextColor(Color.parseColor("#FF9966"));
            holder.appointmentStatus.setText(mContext.getString(R.string.appointment_resubmited));

        }


        // show start videocall
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        // The current time and the scheduled time are both read in the IST zone, so their
        // difference does not depend on the device's zone.
        sdf.setTimeZone(TimeZone.getTimeZone("IST"));

        // Formatting and parsing back drops milliseconds, so both sides are compared at
        // whole-second precision.
        String currentTime = sdf.format(new Date());

        Date currentDate = sdf.parse(currentTime);

        if (appointments.getScheduledDate() != null) {

            String scheduleDate = appointments.getScheduledDate() + " " + appointments.getScheduledTime();

            // Throws ParseException when the scheduled date and time do not match "dd/MM/yyyy
            // HH:mm:ss"; onBindViewHolder catches it.
            Date complete_date = sdf.parse(scheduleDate);

            long diff = complete_date.getTime() - currentDate.getTime();

            // toMinutes truncates: 15 min 59 s gives 15, and 59 s gives 0.
            long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);

            if (consultType != null) {

                // The prompt fires only when start is more than 0 and at most 15 whole minutes
                // away and the consultation id is 3. Example: scheduled 10:30:00 and now 10:20:00
                // give 600000 ms, which is 10 minutes, so showVideocall is called. This runs
                // during binding, so it fires again each time the row is rebound within the
                // window.
                if (diffMinutes > 0 && diffMinutes <= 15 && consultType.getId() == 3) {
                    mViewListener.showVideocall(doctor, appointments.getId());
                }
            }

        }

        // Enabled state is set separately from visibility, so the button can be visible yet
        // disabled when the patient is not allowed to pay.
        if (appointments.isPatientAllowedToPay()) {
            holder.mPayNow.setEnabled(true);
        } else {
            holder.mPayNow.setEnabled(false);
        }


    }

    /**
     * Interface to handle click listeners
     */
    public interface ViewListenerForMyAppointments {
        void containerClicked(int position);

        void payNowClicked(int appointmentId);

        void prePaymentPayNow(int appointmentId, int position);

        /**
         * Called from updateUI while a row is being bound, not from a click.
         */
        void showVideocall(String doctorName, int appintmentId);


    }


}
