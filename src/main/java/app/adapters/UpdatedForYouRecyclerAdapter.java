/*
 * Turns a list of user update records into cards in a RecyclerView. Each record's message code
 * picks the card's text, which image view shows, which buttons appear and the card colour. Its
 * created time is shown either as a today label with a time or as a formatted date.
 * onBindViewHolder formats that time, wires click listeners that pass the appointment id to a
 * ViewAppointmentListener, then calls updateStatus for the layout that depends on the message.
 * Some messages also read or change state outside the list: the drawer fragment's static family
 * list and its id text view, and the host activity, which can rebuild the drawer at most once per
 * adapter. The Context passed in must be that dashboard activity, because the constructor casts
 * it.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.model.family_members.Patient;
import app.model.my_appointments.DoctorImage;
import app.model.user_updates.AppointmentRequestDTO;
import app.model.user_updates.Facilitator;
import app.model.user_updates.FamilyMember;
import app.model.user_updates.FamilyMemberDTO;
import app.model.user_updates.UserUpdates;
import app.ui.medanta_user.medanta_user_dashboard.MedantaDashboardActivity;
import app.ui.medanta_user.medanta_user_dashboard.PostLoginDrawerFragment;
import app.utils.Utils;

import com.bumptech.glide.Glide;
import com.mds.medanta.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Cards are built from string codes compared in updateStatus. Holders are recycled, so the
 * branches set visibility and colour themselves instead of relying on the layout defaults.
 */
public class UpdatedForYouRecyclerAdapter extends RecyclerView.Adapter<UpdatedForYouRecyclerAdapter.UpdatedUserViewHolder> {

    /**
     * The list is kept by reference, and both binding and getItemCount read it directly, so
     * whoever owns it must call a RecyclerView notify method after changing it.
     */
    private List<UserUpdates> mUserUpdates;
    /**
     * These are message codes matched against UserUpdates.getMessage() in updateStatus. HIGH and
     * IMMEDIATE are instead severity values, and they are tested only together with
     * APPOINTMENT_TIME_NOTIFY.
     */
    public final static String APPOINTMENT_ACKNOWLEDGE = "APPOINTMENT_ACKNOWLEDGE";
    public final static String APPOINTMENT_SCHEDULED = "APPOINTMENT_SCHEDULED";
    public final static String APPOINTMENT_CANCELLED = "APPOINTMENT_CANCELLED";
    public final static String DOCTOR_CHANGED = "DOCTOR_CHANGED";
    public final static String HIGH = "HIGH";
    public final static String NEED_MORE_REPORTS = "NEED_MORE_REPORTS";
    public final static String FAMILY_MEMBER_SUCCESS = "FAMILY_MEMBER_SUCCESS";
    public final static String LINK_MEMBER_SUCCESS = "LINK_MEMBER_SUCCESS";
    public final static String APPOINTMENT_ACKNOWLEDGE_FAMILY = "APPOINTMENT_ACKNOWLEDGE_FAMILY";
    public final static String APPOINTMENT_ACKNOWLEDGE_OTHERS = "APPOINTMENT_ACKNOWLEDGE_OTHERS";
    public final static String APPOINTMENT_DATE_TIME_CHANGED = "APPOINTMENT_DATE_TIME_CHANGED";
    public final static String SCHEDULED_PREPAID_APPOINTMENT = "SCHEDULED_PREPAID_APPOINTMENT";
    public final static String REVERIFICATION_FROM_PAYTM_FAILED = "REVERIFICATION_FROM_PAYTM_FAILED";
    public final static String APPOINTMENT_MISSED = "APPOINTMENT_MISSED";
    public final static String IMMEDIATE = "IMMEDIATE";
    public final static String APPOINTMENT_TIME_NOTIFY = "APPOINTMENT_TIME_NOTIFY";
    public final static String PATIENT_LINKED_BY_FACILITATOR = "PATIENT_LINKED_BY_FACILITATOR";
    public final static String RECOMMENDATIONUPLOADED_BYDOCTOR = "RECOMMENDATIONUPLOADED_BYDOCTOR";
    public final static String UNLINK_MEMBER_REQUEST = "UNLINK_MEMBER_REQUEST";
    public final static String LINK_MEMBER_REQUEST = "LINK_MEMBER_REQUEST";
    public final static String UHID_GENERATED = "UHID_GENERATED";
    public final static String PENDING_PAYMENT_USER = "PENDING_PAYMENT_USER";
    public final static String LINK_MEMBER_BY_REQUEST = "LINK_MEMBER_BY_REQUEST";
    public final static String APPOINTMENT_MODE_CHANGE = "APPOINTMENT_MODE_CHANGE";
    public final static String DOCTOR_REQUEST_FOR_CHANGE_MODE = "DOCTOR_REQUEST_FOR_CHANGE_MODE";
    public final static String CONTACT_DETAILS_CHANGED = "CONTACT_DETAILS_CHANGED";
    public final static String UPDATE_PATIENT_ADDRESS = "UPDATE_PATIENT_ADDRESS";
    /**
     * Used to look up string and colour resources and as the Glide context for loading doctor
     * photos.
     */
    private Context mContext;
    /**
     * Receives every button and card tap, always with the appointment id taken from the bound
     * record.
     */
    private ViewAppointmentListener viewAppointmentListener;
    /**
     * Rewritten on each bind with the created time in h:mm a form, or an empty string when no Date
     * could be made from it.
     */
    private String formattedTime;
    /**
     * This is the same object as mContext, cast to the dashboard type so
     * checkRefreshForLinkAndUnlinkMember can call initDrawerFragment on it.
     */
    private MedantaDashboardActivity medantaDashboardActivity;
    /**
     * Set to true after a success branch has run the drawer check, or after the UHID branch has
     * found the id label still unset. Nothing in this class sets it back to false, so those side
     * effects happen at most once for the adapter's lifetime.
     */
    private boolean mIsDataRefreshed = false;


    /**
     * Throws ClassCastException unless context is the dashboard activity imported above. The same
     * object then serves both as mContext and as medantaDashboardActivity.
     */
    public UpdatedForYouRecyclerAdapter(Context context, List<UserUpdates> optionList, ViewAppointmentListener viewAppointmentListener) {
        mContext = context;
        mUserUpdates = optionList;
        this.viewAppointmentListener = viewAppointmentListener;
        medantaDashboardActivity = (MedantaDashboardActivity) context;
    }


    /**
     * Every row uses the same layout, and getItemViewType keeps the default, so viewType is not
     * used. Passing false to inflate lets RecyclerView attach the view itself while still applying
     * the parent's layout params.
     */
    @Override
    public UpdatedUserViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.updated_user_recycle_item, viewGroup, false);

        return new UpdatedUserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final UpdatedUserViewHolder holder, int position) {
        final UserUpdates userUpdate = mUserUpdates.get(position);
        // The created time is expected as a date and a time separated by a space, with the date in
        // dd/MM/yyyy form. Utils.setTimeZone turns the string into a Date and may return null.
        String time = userUpdate.getCreatedTime();
        Date date = time != null ? Utils.setTimeZone(time) : null;
        Calendar cal = Calendar.getInstance();
        if (date != null) cal.setTime(date);
        // The pattern uses the default locale, so a Date at 14:05 is shown as 2:05 PM.
        DateFormat srcDf = new SimpleDateFormat("h:mm a");
        // Empty when the created time is null or could not be converted, so the today label can
        // appear with no time after it.
        formattedTime = date != null ? srcDf.format(date) : "";

        // creationTime is written only inside this block. For a null or empty time the recycled
        // view keeps whatever text it showed last.
        if (time != null && !time.isEmpty()) {
            try {
                // parts[0] holds the date part. Parsing and then re-formatting it pads the fields,
                // so a day of 5 and a month of 3 become 05/03 before the string comparison with
                // today.
                String[] parts = time.split(" ");
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                //Created Date
                String createdDate = sdf.format(sdf.parse(parts[0]));
                //Todays date
                String todaysDate = sdf.format(new Date());
                // A match on the calendar day in the default time zone shows the today label plus
                // the h:mm time. Any other day is formatted by
                // Utils.getDateInSimpleFormatForUserUpdate from the whole raw string.
                if (createdDate.equals(todaysDate)) {
                    String[] timeSplit = parts[1].split(":");
                    holder.creationTime.setText(mContext.getString(R.string.today) + " " + formattedTime);
                } else {
                    holder.creationTime.setText(Utils.getDateInSimpleFormatForUserUpdate(time));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }


        // Listeners are created again on every bind, so each one captures this position's
        // userUpdate rather than the record a recycled holder showed before.
        holder.viewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first argument is the appointment id from the request DTO, followed by the
                // raw message code and the constant 1 as identity.
                int appointmentId = userUpdate.getAppointmentRequestsDTO().getId();
                String message = userUpdate.getMessage();
                viewAppointmentListener.viewAppointment(appointmentId, message, 1);
            }
        });

        // A card tap does what the visible button would do. The two checks are independent, but
        // updateStatus makes joinButton visible only in the IMMEDIATE time-notify branch, and that
        // branch hides viewInfo.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility is read when the tap happens, so it reflects whatever updateStatus
                // set during the most recent bind.
                if (holder.viewInfo.getVisibility() == View.VISIBLE) {
                    int appointmentId = userUpdate.getAppointmentRequestsDTO().getId();
                    String message = userUpdate.getMessage();
                    viewAppointmentListener.viewAppointment(appointmentId, message, 1);
                }

                //For Immediate Video Call
                if (holder.joinButton.getVisibility() == View.VISIBLE) {
                    int appointmentId = userUpdate.getAppointmentRequestsDTO().getId();
                    String message = userUpdate.getMessage();
                    viewAppointmentListener.joinNowClicked(appointmentId);
                }

            }
        });

        // The join action passes only the appointment id; the message is not forwarded.
        holder.joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int appointmentId = userUpdate.getAppointmentRequestsDTO().getId();
                String message = userUpdate.getMessage();
                viewAppointmentListener.joinNowClicked(appointmentId);
            }
        });

        // Whether this button can be tapped depends on the enabled state that updateStatus sets
        // from isPatientAllowedToPay at its end.
        holder.payNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int appointmentId = userUpdate.getAppointmentRequestsDTO().getId();
                viewAppointmentListener.payNowClicked(appointmentId);
            }
        });

        // Runs after the listeners are attached and sets the visibilities that the card listener
        // checks when it is tapped.
        updateStatus(holder, userUpdate);
    }

    /**
     * The base overload ignores payloads and calls the two-argument bind, so a partial update
     * still rebuilds the whole card.
     */
    @Override
    public void onBindViewHolder(UpdatedUserViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    /**
     * Works in two stages. First it takes doctor text, image choice and pay button visibility from
     * the appointment DTO; then one branch chosen by the message overrides text, visibility and
     * card colour. A message that matches no branch keeps the first stage's image and pay settings
     * along with the previous row's text.
     */
    private void updateStatus(final UpdatedUserViewHolder holder, UserUpdates userUpdates) {


        String message = userUpdates.getMessage();
        String severity = userUpdates.getSeverity();

        AppointmentRequestDTO appointmentRequestDTO = userUpdates.getAppointmentRequestsDTO();
        // These stay empty strings when the DTO is null, so sentences built from them leave those
        // parts out.
        String doctorName = "";
        String scheduledDate = "";
        String scheduledTime = "";
        String doctorFirstName = "";
        String doctorMiddleName = "";
        String doctorLastName = "";
        String consultationTypeName = "";

        if (appointmentRequestDTO != null) {
            scheduledDate = appointmentRequestDTO.getScheduledDate();
            scheduledTime = appointmentRequestDTO.getScheduledTime();
            doctorFirstName = appointmentRequestDTO.getDoctorFirstName();
            doctorMiddleName = appointmentRequestDTO.getDoctorMiddleName();
            doctorLastName = appointmentRequestDTO.getDoctorLastName();
            consultationTypeName = appointmentRequestDTO.getConsultationTypeName();

            // doctorName starts with a space. A non-empty prefix gives " <with> <prefix> <first>
            // <last>", an empty prefix drops the prefix part, and a null prefix uses
            // R.string.with_dr instead of with. A middle name is inserted only when it is
            // non-null, and a null first name leaves doctorName empty.
            if (doctorFirstName != null) {
                if (doctorMiddleName == null) {
                    if (appointmentRequestDTO.getPrefix() != null) {
                        if (appointmentRequestDTO.getPrefix().equals("")) {
                            doctorName = " " + mContext.getString(R.string.with) + " " + doctorFirstName + " " + doctorLastName;
                        } else {
                            doctorName = " " + mContext.getString(R.string.with) + " " + appointmentRequestDTO.getPrefix() + " " + doctorFirstName + " " + doctorLastName;
                        }

                    } else {
                        doctorName = " " + mContext.getString(R.string.with_dr) + " " + doctorFirstName + " " + doctorLastName;
                    }
                } else {
                    if (appointmentRequestDTO.getPrefix() != null) {
                        if (appointmentRequestDTO.getPrefix().equals("")) {
                            doctorName = " " + mContext.getString(R.string.with) + " " + doctorFirstName + " " + doctorMiddleName + " " + doctorLastName;
                        } else {
                            doctorName = " " + mContext.getString(R.string.with) + " " + appointmentRequestDTO.getPrefix() + " " + doctorFirstName + " " + doctorMiddleName + " " + doctorLastName;
                        }
                    } else {
                        doctorName = " " + mContext.getString(R.string.with_dr) + " " + doctorFirstName + " " + doctorMiddleName + " " + doctorLastName;
                    }
                }
            }

            // When the DTO has an image, Glide loads its URL into the round doctor view and the
            // icon is hidden. The message branches below may still swap these two views.
            DoctorImage image = appointmentRequestDTO.getDoctorImage();
            if (image != null) {
                String url = image.getUrl();
                holder.iconImage.setVisibility(View.GONE);
                holder.doctorImage.setVisibility(View.VISIBLE);
                Glide.with(mContext)
                        .load(url)
                        .into(holder.doctorImage);
            } else {
                holder.doctorImage.setVisibility(View.GONE);
                holder.iconImage.setVisibility(View.VISIBLE);
            }

            // This is the only place payNow is made visible; several branches below hide it again.
            if (appointmentRequestDTO.isShowPayNowButton()) {
                holder.payNow.setVisibility(View.VISIBLE);
            } else {
                holder.payNow.setVisibility(View.GONE);
            }

        } else {
            // Without a DTO the card shows only the icon and no pay button.
            holder.doctorImage.setVisibility(View.GONE);
            holder.iconImage.setVisibility(View.VISIBLE);
            holder.payNow.setVisibility(View.GONE);
        }

        // This check and the next one sit outside the else-if chain below. Because a message
        // equals only one code, they still act as alternatives to it.
        if (message.equals(APPOINTMENT_ACKNOWLEDGE_FAMILY)) {
            holder.viewInfo.setText(mContext.getString(R.string.view_now));
            // The sentence is built from the acknowledge text, the literal word appointment, the
            // family-member text, doctorName and a prompt to switch profile.
            holder.updatedInfo.setText(mContext.getString(R.string.appointment_acknowledge)
                    + " appointment " + mContext.getString(R.string.request_to_your_family_member) + " " +
                    doctorName + ". " + mContext.getString(R.string.switch_profile_to_view));
            holder.viewInfo.setVisibility(View.GONE);
            holder.joinButton.setVisibility(View.GONE);
            holder.cardView.setCardBackgroundColor(Color.WHITE);
            holder.iconImage.setVisibility(View.VISIBLE);
            holder.doctorImage.setVisibility(View.GONE);
        }

        //Patient Added by Faciliator
        if (message.equals(PATIENT_LINKED_BY_FACILITATOR)) {
            holder.viewInfo.setText(mContext.getString(R.string.view_now));
            holder.updatedInfo.setText(mContext.getString(R.string.you_have_added_by_faciliatetor));
            holder.viewInfo.setVisibility(View.GONE);
            holder.joinButton.setVisibility(View.GONE);
            holder.cardView.setCardBackgroundColor(Color.WHITE);
            holder.iconImage.setVisibility(View.VISIBLE);
            holder.doctorImage.setVisibility(View.GONE);
        }

        // The scheduled date and time are joined for Utils.setTimeZone. When that gives a Date,
        // the text ends with the date from getDateInFormatUsingDateOnly followed by an h:mm a
        // time; otherwise a fixed confirmation sentence is used without them.
        if (message.equals(APPOINTMENT_SCHEDULED)) {
            holder.viewInfo.setText(mContext.getString(R.string.view_now));
            holder.viewInfo.setVisibility(View.VISIBLE);
            holder.joinButton.setVisibility(View.GONE);
            holder.cardView.setCardBackgroundColor(Color.WHITE);
            holder.iconImage.setVisibility(View.GONE);
            holder.doctorImage.setVisibility(View.VISIBLE);
            String dateTime = scheduledDate + " " + scheduledTime;
            String convertedDate = Utils.getDateInFormatUsingDateOnly(scheduledDate);
            Date date = Utils.setTimeZone(dateTime);
            if (date != null) {
                Calendar calendarInstance = Calendar.getInstance();
                calendarInstance.setTime(date);
                DateFormat dateFormat = new SimpleDateFormat("h:mm a");
                // This local variable hides the field of the same name, so the field keeps the
                // created-time text.
                String formattedTime = dateFormat.format(date);
                holder.updatedInfo.setText(mContext.getString(R.string.appointment_confirmed_01) + doctorName + " " + mContext.getString(R.string.appointment_confirmed_02) + " " + convertedDate + " " + formattedTime);
            } else {
                holder.updatedInfo.setText(mContext.getString(R.string.appointment_confirmed_01) + doctorName + " has been confirmed");
            }
        } else if (message.equals(APPOINTMENT_CANCELLED)) {
            holder.viewInfo.setText(mContext.getString(R.string.view_now));
            holder.viewInfo.setVisibility(View.VISIBLE);
            holder.joinButton.setVisibility(View.GONE);
            holder.cardView.setCardBackgroundColor(Color.WHITE);
            holder.iconImage.setVisibility(View.VISIBLE);
            holder.doctorImage.setVisibility(View.GONE);
            holder.updatedInfo.setText(mContext.getString(R.string.appointment_cancelled_01) + doctorName + " " + mContext.getString(R.string.appointment_cancelled_02));
        } else if (message.equals(DOCTOR_CHANGED)) {
            holder.viewInfo.setText(mContext.getString(R.string.view_now));
            holder.viewInfo.setVisibility(View.VISIBLE);
            holder.joinButton.setVisibility(View.GONE);
            holder.cardView.setCardBackgroundColor(Color.WHITE);
            holder.iconImage.setVisibility(View.GONE);
            holder.doctorImage.setVisibility(View.VISIBLE);
            holder.updatedInfo.setText(mContext.getString(R.string.doctor_changed_01) + " " + consultationTypeName + " " + mContext.getString(R.string.doctor_changed_02) + doctorName);
        } else if (message.equals(LINK_MEMBER_SUCCESS)) {
            holder.viewInfo.setText(mContext.getString(R.string.view_now));
            holder.viewInfo.setVisibility(View.GONE);
            holder.joinButton.setVisibility(View.GONE);
            holder.cardView.setCardBackgroundColor(Color.WHITE);
            holder.iconImage.setVisibility(View.VISIBLE);
            holder.doctorImage.setVisibility(View.GONE);
            holder.payNow.setVisibility(View.GONE);
            FamilyMemberDTO familyMemberDTO = userUpdates.getFamilyMemberDTO();
            if (familyMemberDTO != null) {
                familyMemberDTO.getFamilyMember().getId();

                if(!mIsDataRefreshed) {
                    checkRefreshForLinkAndUnlinkMember(familyMemberDTO.getFamilyMember().getFirstName()+" "+familyMemberDTO.getFamilyMember().getLastName(),message);
                    mIsDataRefreshed = true;
                }
                String relation = familyMemberDTO.getRelation();
                FamilyMember familyMember = familyMemberDTO.getFamilyMember();
                // The text reads "<approved text> <first name> <as> <relation>." and uses only the
                // first name.
                holder.updatedInfo.setText(mContext.getString(R.string.cordinator_has_approved) + " " + familyMember.getFirstName() + " " + mContext.getString(R.string.as) + " " + relation + ".");
            } else {
                holder.updatedInfo.setText(mContext.getString(R.string.cordinator_has_approved));
            }
        } else if (message.equals(FAMILY_MEMBER_SUCCESS)) {
            holder.viewInfo.setText(mContext.getString(R.string.view_now));
            holder.viewInfo.setVisibility(View.GONE);
            holder.joinButton.setVisibility(View.GONE);
            holder.cardView.setCardBackgroundColor(Color.WHITE);
            holder.iconImage.setVisibility(View.VISIBLE);
            holder.doctorImage.setVisibility(View.GONE);
            holder.payNow.setVisibility(View.GONE);
            FamilyMemberDTO familyMemberDTO = userUpdates.getFamilyMemberDTO();
            if (familyMemberDTO != null) {
                familyMemberDTO.getFamilyMember().getId();

                if(!mIsDataRefreshed) {
                    checkRefreshForLinkAndUnlinkMember(familyMemberDTO.getFamilyMember().getFirstName()+" "+familyMemberDTO.getFamilyMember().getLastName(),message);
                    mIsDataRefreshed = true;
                }

                // With a facilitator, the success text is followed by the facilitator's name.
                Facilitator facilitator = familyMemberDTO.getFacilitator();
                if (facilitator != null)
                {
                    if(facilitator.getLastName() != null)
                        holder.updatedInfo.setText(mContext.getString(R.string.facilitator_success_msg)+" "+facilitator.getFirstName()+" "+facilitator.getLastName());
                    else
                       holder.updatedInfo.setText(mContext.getString(R.string.facilitator_success_msg)+" "+facilitator.getFirstName());
                }else
                {
                    // Without a facilitator, the patient's name is appended after R.string.by. If
                    // there is no patient either, the plain linked text is shown.
                    Patient patient = familyMemberDTO.getPatient();
                    if(patient != null)
                    {
                     String name;
                     if(patient.getLastName() != null)
                         name = patient.getFirstName()+" "+patient.getLastName();
                     else
                         name = patient.getFirstName();
                     holder.updatedInfo.setText(mContext.getString(R.string.successfully_linked_by_user)+" "+mContext.getString(R.string.by)+" "+name);
                    }else
                    {
                        holder.updatedInfo.setText(mContext.getString(R.string.successfully_linked_by_user));
                    }
                }
            } else {
                holder.updatedInfo.setText(mContext.getString(R.string.successfully_linked_by_user));
            }
        } else if (message.equals(NEED_MORE_REPORTS)) {
            holder.viewInfo.setText(mContext.getString(R.string.view_now));
            holder.viewInfo.setVisibility(View.VISIBLE);
            holder.joinButton.setVisibility(View.GONE);
            holder.cardView.setCardBackgroundColor(Color.WHITE);
            holder.iconImage.setVisibility(View.VISIBLE);
            holder.doctorImage.setVisibility(View.GONE);
            holder.payNow.setVisibility(View.GONE);
            holder.updatedInfo.setText(mContext.getString(R.string.need_more_report));
        } else if (message.equals(APPOINTMENT_ACKNOWLEDGE)) {
            holder.viewInfo.setText(mContext.getString(R.string.view_now));
            holder.viewInfo.setVisibility(View.VISIBLE);
            holder.joinButton.setVisibility(View.GONE);
            holder.cardView.setCardBackgroundColor(Color.WHITE);
            holder.iconImage.setVisibility(View.VISIBLE);
            holder.doctorImage.setVisibility(View.GONE);
            holder.payNow.setVisibility(View.GONE);
            holder.updatedInfo.setText(mContext.getString(R.string.your_request_for_appointment_label) + " " + doctorName + " " + mContext.getString(R.string.has_been_registered));
        } else if (message.equals(APPOINTMENT_ACKNOWLEDGE_OTHERS)) {
            holder.viewInfo.setText(mContext.getString(R.string.click_to_link));
            holder.viewInfo.setVisibility(View.GONE);
            holder.joinButton.setVisibility(View.GONE);
            holder.cardView.setCardBackgroundColor(Color.WHITE);
            holder.iconImage.setVisibility(View.VISIBLE);
            holder.doctorImage.setVisibility(View.GONE);
            holder.payNow.setVisibility(View.GONE);
            holder.updatedInfo.setText(mContext.getString(R.string.appointment_ackowledge_others) + " " + doctorName + " " + mContext.getString(R.string.booked_for_other_users));
        } else if (message.equals(APPOINTMENT_DATE_TIME_CHANGED)) {
            holder.updatedInfo.setText(mContext.getString(R.string.your_label) + " " + consultationTypeName + " consultation " + doctorName + " has been rescheduled to " + Utils.getDateInFormatUsingDateOnly(scheduledDate));
            holder.viewInfo.setText(mContext.getString(R.string.view_now));
            holder.joinButton.setVisibility(View.GONE);
            holder.cardView.setCardBackgroundColor(Color.WHITE);
            holder.viewInfo.setVisibility(View.VISIBLE);
            holder.iconImage.setVisibility(View.GONE);
            holder.payNow.setVisibility(View.GONE);
            holder.doctorImage.setVisibility(View.VISIBLE);
        } else if (message.equals(APPOINTMENT_MISSED)) {
            holder.updatedInfo.setText(mContext.getString(R.string.you_have_missed_your) + " " + consultationTypeName + " consultation " + doctorName);
            holder.viewInfo.setText(mContext.getString(R.string.view_now));
            holder.viewInfo.setVisibility(View.VISIBLE);
            holder.joinButton.setVisibility(View.GONE);
            holder.cardView.setCardBackgroundColor(Color.WHITE);
            holder.iconImage.setVisibility(View.GONE);
            holder.doctorImage.setVisibility(View.VISIBLE);
            holder.payNow.setVisibility(View.GONE);
        } else if (message.equals(APPOINTMENT_TIME_NOTIFY) && (severity.equals(IMMEDIATE))) {
            holder.updatedInfo.setText(mContext.getString(R.string.video_call_consultation_01) + doctorName + " " + mContext.getString(R.string.video_call_consultation_02));
            holder.viewInfo.setText(mContext.getString(R.string.join_now));
            holder.joinButton.setVisibility(View.VISIBLE);
            holder.viewInfo.setVisibility(View.GONE);
            holder.iconImage.setVisibility(View.GONE);
            holder.payNow.setVisibility(View.GONE);
            holder.doctorImage.setVisibility(View.VISIBLE);
            holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.information_background_color));
        } else if (message.equals(RECOMMENDATIONUPLOADED_BYDOCTOR)) {
            if (doctorFirstName != null) {
                if (doctorMiddleName == null) {
                    if (appointmentRequestDTO.getPrefix() != null) {
                        if (appointmentRequestDTO.getPrefix().equals("")) {
                            doctorName = " " + mContext.getString(R.string.by) + " " + doctorFirstName + " " + doctorLastName;
                        } else {
                            doctorName = " " + mContext.getString(R.string.by) + " " + appointmentRequestDTO.getPrefix() + " " + doctorFirstName + " " + doctorLastName;
                        }

                    } else {
                        doctorName = " " + mContext.getString(R.string.by_dr) + " " + doctorFirstName + " " + doctorLastName;
                    }
                } else {
                    if (appointmentRequestDTO.getPrefix() != null) {
                        if (appointmentRequestDTO.getPrefix().equals("")) {
                            doctorName = " " + mContext.getString(R.string.by) + " " + doctorFirstName + " " + doctorMiddleName + " " + doctorLastName;
                        } else {
                            doctorName = " " + mContext.getString(R.string.by) + " " + appointmentRequestDTO.getPrefix() + " " + doctorFirstName + " " + doctorMiddleName + " " + doctorLastName;
                        }
                    } else {
                        doctorName = " " + mContext.getString(R.string.by_dr) + " " + doctorFirstName + " " + doctorMiddleName + " " + doctorLastName;
                    }
                }
            }
            Utils.getDateInLocalFormat(scheduledDate + " " + scheduledTime);
            // The uploaded text is joined directly to doctorName, which supplies its own leading
            // space.
            holder.updatedInfo.setText(mContext.getString(R.string.opd_uploaded_updates_01) + doctorName);
            holder.viewInfo.setText(mContext.getString(R.string.view_now));
            holder.joinButton.setVisibility(View.GONE);
            holder.viewInfo.setVisibility(View.VISIBLE);
            holder.cardView.setCardBackgroundColor(Color.WHITE);
            holder.iconImage.setVisibility(View.GONE);
            holder.doctorImage.setVisibility(View.VISIBLE);
            holder.payNow.setVisibility(View.GONE);
        } else if (message.equals(APPOINTMENT_TIME_NOTIFY) && (severity.equals(HIGH))) {
            holder.updatedInfo.setText(mContext.getString(R.string.video_call_consultation_01) + doctorName + " " + mContext.getString(R.string.video_call_consultation_03));
            holder.viewInfo.setText(mContext.getString(R.string.view_now));
            holder.joinButton.setVisibility(View.GONE);
            holder.viewInfo.setVisibility(View.VISIBLE);
            holder.iconImage.setVisibility(View.GONE);
            holder.doctorImage.setVisibility(View.VISIBLE);
            holder.payNow.setVisibility(View.GONE);
            holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.information_background_color));
        } else if (message.equals(UNLINK_MEMBER_REQUEST)) {
            holder.updatedInfo.setText(mContext.getString(R.string.unlink_family_member));
            holder.joinButton.setVisibility(View.GONE);
            holder.viewInfo.setVisibility(View.GONE);
            holder.iconImage.setVisibility(View.VISIBLE);
            holder.doctorImage.setVisibility(View.GONE);
            holder.cardView.setCardBackgroundColor(Color.WHITE);
            holder.payNow.setVisibility(View.GONE);
        } else if (message.equals(LINK_MEMBER_REQUEST)) {
            FamilyMemberDTO familyMemberDTO = userUpdates.getFamilyMemberDTO();
            if (familyMemberDTO != null) {
                String firstName = familyMemberDTO.getFamilyMember().getFirstName();
                String lastName = familyMemberDTO.getFamilyMember().getLastName();
                String patientName;
                if (lastName != null)
                    patientName = firstName + " " + lastName;
                else
                    patientName = firstName;
                holder.updatedInfo.setText(mContext.getString(R.string.link_member_request) + " " + patientName + " as " + familyMemberDTO.getRelation());
            } else {
                holder.updatedInfo.setText(mContext.getString(R.string.link_member_request));
            }

            holder.joinButton.setVisibility(View.GONE);
            holder.viewInfo.setVisibility(View.GONE);
            holder.cardView.setCardBackgroundColor(Color.WHITE);
            holder.iconImage.setVisibility(View.VISIBLE);
            holder.doctorImage.setVisibility(View.GONE);
            holder.payNow.setVisibility(View.GONE);
        } else if (message.equals(UHID_GENERATED)) {

            if (!mIsDataRefreshed) {
                String medantaId = PostLoginDrawerFragment.mMedantaIdWeakReference.get().getText().toString();
                if (medantaId.equals(mContext.getString(R.string.medanta_id_na))) {
                    if (userUpdates.getPostedFor() != null) {
                        String uhid = userUpdates.getPostedFor().getMedantaId();
                        if (uhid != null) {
                            PostLoginDrawerFragment.mMedantaIdWeakReference.get().setText(mContext.getString(R.string.medanta_id_label) + " " + uhid);
                        }
                    }
                    mIsDataRefreshed = true;
                }
            }

            holder.updatedInfo.setText(mContext.getString(R.string.uhid_genrated_label));
            holder.viewInfo.setText(mContext.getString(R.string.view_now));
            holder.joinButton.setVisibility(View.GONE);
            holder.viewInfo.setVisibility(View.GONE);
            holder.cardView.setCardBackgroundColor(Color.WHITE);
            holder.iconImage.setVisibility(View.VISIBLE);
            holder.doctorImage.setVisibility(View.GONE);
            holder.payNow.setVisibility(View.GONE);
        } else if (message.equals(PENDING_PAYMENT_USER)) {
            holder.updatedInfo.setText(mContext.getString(R.string.payment_pending_update_label_01) + " " + doctorName + " on " + Utils.getDateInFormatUsingDateOnly(scheduledDate) + " " + mContext.getString(R.string.payment_pending_update_label_02));
            holder.viewInfo.setText(mContext.getString(R.string.view_now));
            holder.joinButton.setVisibility(View.GONE);
            holder.viewInfo.setVisibility(View.VISIBLE);
            holder.cardView.setCardBackgroundColor(Color.WHITE);
            holder.iconImage.setVisibility(View.GONE);
            holder.doctorImage.setVisibility(View.VISIBLE);
            holder.payNow.setVisibility(View.GONE);
        } else if (message.equals(APPOINTMENT_MODE_CHANGE)) {
            holder.updatedInfo.setText(mContext.getString(R.string.appointment_mode_changed_01) + " " + doctorName + " on " +
                    Utils.getDateInFormatUsingDateOnly(scheduledDate) + " " + mContext.getString(R.string.appointment_mode_changed_02) + " " +
                    appointmentRequestDTO.getConsultationTypeName());
            holder.viewInfo.setText(mContext.getString(R.string.view_now));
            holder.joinButton.setVisibility(View.GONE);
            holder.viewInfo.setVisibility(View.VISIBLE);
            holder.cardView.setCardBackgroundColor(Color.WHITE);
            holder.iconImage.setVisibility(View.GONE);
            holder.doctorImage.setVisibility(View.VISIBLE);
            holder.payNow.setVisibility(View.GONE);
        } else if (message.equals(CONTACT_DETAILS_CHANGED)) {
            holder.updatedInfo.setText(mContext.getString(R.string.contact_detail_changed_label));
            holder.viewInfo.setText(mContext.getString(R.string.view_now));
            holder.joinButton.setVisibility(View.GONE);
            holder.viewInfo.setVisibility(View.GONE);
            holder.cardView.setCardBackgroundColor(Color.WHITE);
            holder.iconImage.setVisibility(View.VISIBLE);
            holder.doctorImage.setVisibility(View.GONE);
            holder.payNow.setVisibility(View.GONE);
        } else if (message.equals(SCHEDULED_PREPAID_APPOINTMENT)) {
            holder.updatedInfo.setText(mContext.getResources().getString(R.string.scheduled_prepayment_desc) + " " + doctorName);
            holder.viewInfo.setText(mContext.getString(R.string.view_now));
            holder.joinButton.setVisibility(View.GONE);
            holder.viewInfo.setVisibility(View.VISIBLE);
            holder.cardView.setCardBackgroundColor(Color.WHITE);
            holder.iconImage.setVisibility(View.VISIBLE);
            holder.doctorImage.setVisibility(View.GONE);
        } else if (message.equals(REVERIFICATION_FROM_PAYTM_FAILED)) {
            holder.updatedInfo.setText(mContext.getResources().getString(R.string.reverification_failed) + " " + doctorName);
            holder.viewInfo.setText(mContext.getString(R.string.view_now));
            holder.joinButton.setVisibility(View.GONE);
            holder.viewInfo.setVisibility(View.GONE);
            holder.cardView.setCardBackgroundColor(Color.WHITE);
            holder.iconImage.setVisibility(View.VISIBLE);
            holder.doctorImage.setVisibility(View.GONE);
        }
        // The enabled state is set separately from visibility. Without a DTO it keeps its old
        // value, but the first stage has already hidden the button.
        if (appointmentRequestDTO != null) {
            if (appointmentRequestDTO.isPatientAllowedToPay()) {
                holder.payNow.setEnabled(true);
            } else {
                holder.payNow.setEnabled(false);
            }
        }
    }

    //reloads the drawer when the linked or unlinked member's presence in the family list doesn't match
    private void checkRefreshForLinkAndUnlinkMember(String memberName, String message) {
        //link member case
        if (message.equals(LINK_MEMBER_SUCCESS)) {
            // Finds membership by scanning the drawer's static family list for an exact string
            // match between memberName and each entry's getName(). The scan does not stop early,
            // and the flag only records whether any entry matched.
            int checkMemberExistInFamily = 0;
            // An empty drawer list skips the check entirely, so no rebuild happens in that case.
            if (PostLoginDrawerFragment.mFamilyDataList.size() > 0) {
                for (int i = 0; i < PostLoginDrawerFragment.mFamilyDataList.size(); i++) {
                    if (memberName.equals(PostLoginDrawerFragment.mFamilyDataList.get(i).getName())) {
                        checkMemberExistInFamily = 1;
                    }
                }
                // Link case: the drawer is rebuilt only when the newly linked member is not yet in
                // the list.
                if (checkMemberExistInFamily == 0) {
                    medantaDashboardActivity.initDrawerFragment();
                }
            }
        } else if (message.equals(UNLINK_MEMBER_REQUEST)) {
            // Unlink case: the same scan, with the opposite condition.
            int checkMemberExistInFamily = 0;
            if (PostLoginDrawerFragment.mFamilyDataList.size() > 0) {
                for (int i = 0; i < PostLoginDrawerFragment.mFamilyDataList.size(); i++) {
                    if (memberName.equals(PostLoginDrawerFragment.mFamilyDataList.get(i).getName())) {
                        checkMemberExistInFamily = 1;
                    }
                }
                // The drawer is rebuilt only when the member being unlinked is still listed.
                if (checkMemberExistInFamily != 0) {
                    medantaDashboardActivity.initDrawerFragment();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reads the shared list at call time, so its size must match what the adapter was last
        // told about.
        return mUserUpdates.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Keeps the base value of 0 for every position, matching the single layout inflated in
        // onCreateViewHolder.
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns RecyclerView.NO_ID, the base value, so item ids carry no meaning here.
        return super.getItemId(position);
    }


    /**
     * Looks up each child view once when the holder is created; binds then only change their text,
     * visibility and colour.
     */
    public static class UpdatedUserViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconImage;
        public TextView updatedInfo;
        public TextView creationTime;
        public Button viewInfo;
        public Button joinButton;
        public CardView cardView;
        /**
         * Private, but the enclosing adapter can still read it because this is a nested class.
         */
        private CircleImageView doctorImage;
        public Button payNow;

        public UpdatedUserViewHolder(View itemView) {
            super(itemView);
            iconImage = (ImageView) itemView.findViewById(R.id.update_type_image);
            updatedInfo = (TextView) itemView.findViewById(R.id.update_text);
            creationTime = (TextView) itemView.findViewById(R.id.creation_time);
            viewInfo = (Button) itemView.findViewById(R.id.view_button);
            joinButton = (Button) itemView.findViewById(R.id.join_button);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            doctorImage = (CircleImageView) itemView.findViewById(R.id.doctor_image);
            payNow = (Button) itemView.findViewById(R.id.pay_now);

        }
    }


    /**
     * The adapter passes an appointment id as the first argument of viewAppointment, together with
     * the raw message code and 1 as identity.
     */
    public interface ViewAppointmentListener {
        void viewAppointment(int position, String message, int identity);

        void joinNowClicked(int appointmentId);

        void payNowClicked(int appointmentId);
    }

    /**
     * A single-callback interface for drawer refreshes; this adapter itself rebuilds the drawer
     * through the dashboard activity.
     */
    public interface DrawerRefreshListener{
        void refreshDrawerLayout();
    }

}
