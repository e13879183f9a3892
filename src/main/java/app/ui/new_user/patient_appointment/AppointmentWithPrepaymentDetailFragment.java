/*
 * Shows a doctor appointment's details and fee, then books it and takes payment through the Paytm
 * SDK. Arguments choose one of three modes: an existing appointment id (details are fetched, then
 * a fee query map is built from them), a preferred-date request with no fixed slot, or a held slot
 * described by a JSON query map and a block reference. The fee API result, kept in
 * mAppointmentFollowUpModel, decides button labels and which booking path the proceed button
 * takes. Paid paths run payment request, optional document upload, Paytm transaction and
 * transaction-response API, then open the confirmation screen. A held slot is guarded by a
 * five-minute counter that releases it on expiry, back or a failed payment.
 */
package app.ui.new_user.patient_appointment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.adapters.UploadedItemsAdapter;
import app.analytics.FireBaseAnalyticsHandler;
import app.api.APIHandler;
import app.api.ApiConstants;
import app.api.PaytmServer;
import app.listeners.APIListener;
import app.model.BookedByUser;
import app.model.Doctor;
import app.model.appointment.Appointment;
import app.model.appointment.AppointmentFollowUpModel;
import app.model.appointment.AppointmentScheduleModel;
import app.model.appointment.CouponCodeDTO;
import app.model.appointment.PaymentRequestQueryModel;
import app.model.appointment.PaymentRequestResponse;
import app.model.my_appointment_detail.MyAppointmentDetailResponse;
import app.model.my_appointment_detail.Schedule;
import app.model.patient_condition_post.AppointmentRequestsPayment;
import app.model.patient_condition_post.BookForFamilyMember;
import app.model.patient_condition_post.BookedForMedantaUserResponse;
import app.model.patient_condition_post.ConsultType;
import app.model.patient_condition_post.PatientQueryPost;
import app.model.patient_condition_post.PatientResponse;
import app.model.payment_and_reciepts.OrderResponse;
import app.model.payment_and_reciepts.PreviousPaymentResponse;
import app.model.search_doctor.DoctorDto;
import app.model.search_doctor.Image;
import app.model.search_doctor.Qualification;
import app.model.search_doctor.Specilazation;
import app.prefs.Prefs;
import app.ui.medanta_user.medanta_user_dashboard.MedantaDashboardActivity;
import app.ui.new_user.home.MainActivity;
import app.ui.new_user.login.ChangeNewPasswordFragment;
import app.utils.SnackBarHandler;
import app.utils.TermsAndConditionDialog;
import app.utils.Utils;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mds.medanta.R;
import com.paytm.pgsdk.PaytmMerchant;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

/**
 * Also acts as the upload adapter's cancel listener, so removing a file row here updates both the
 * name and id lists that are later sent with the booking.
 */
public class AppointmentWithPrepaymentDetailFragment extends Fragment implements UploadedItemsAdapter.CancelUploadListener {

    /**
     * View references are bound in onCreateView; the String and flag fields below carry booking
     * state between the argument parsing, the API callbacks and the button handlers.
     */
    private RelativeLayout mProceedLayout;
    private TextView mPayNowButton;
    private String mQueryOfPatient = "";
    private TextView mQualificationTextView, mSpecilityTextView;
    private TextView mPatientNameTextView, mConsultionDateTextView, mConsultationModeTextView, mRemarksTextView, mConsultationFeesTextView, mConsulType;
    private TextView mOriginalFeeTextView, mDiscountFeeTextView;
    private CircleImageView mDoctorImage;
    private TextView mDoctorName;
    private Activity mActivity;
    private LinearLayout mCounterLayout;
    private Button mPayLaterButton;
    private TextView mCounterTextView, mConsultationFeesAfterCouponTextView;
    private CountDownTimer mCountDownTimer;
    private View mLineView;
    private LinearLayout mDiscountFeeLayout;
    private CardView mPaymentCardView;
    private ListView mUploadedFileListView;
    private UploadedItemsAdapter mUploadedItemsAdapter;
    private String mCouponCode, mDiscountAfterCoupnCode, mAppointmentDate, mAppointmentTime, mEclinicCode, mClinicCode;
    /**
     * Overwritten from the isPrepaymentEnabled argument; when false the proceed button only
     * updates the coupon and fee of an existing appointment.
     */
    private boolean mIsPrePaymentEnabled = true;
    private String mPreferredDate;
    /**
     * This flag and mSwitchedId are passed to the previous-payment check so it queries for the
     * selected profile rather than the logged-in user.
     */
    private boolean misProfileSwitched = false;
    private int mSwitchedId;
    /**
     * Holds "Y" or "N" from the isPrePayment argument and is set only in held-slot mode; it stays
     * null in the other two modes.
     */
    private String mIsPrePaymentMendatory = null;
    /**
     * False in preferred-date mode and true in held-slot mode; it is passed unchanged to the
     * appointment-creation API call.
     */
    private boolean mIsSelfSchedule = false;
    /**
     * Query parameters for the fee API; the apply-coupon handler later adds couponCode, patientId,
     * facilitatorId and visitDate to the same map before sending it again.
     */
    private HashMap<String, String> mMap;
    private String mRemarks, mSlotType;
    /**
     * The name and id lists are parallel: index i in one describes the same uploaded file as index
     * i in the other, so cancelUpload removes from both together.
     */
    private ArrayList<String> mUploadedFileNameArray = new ArrayList<>();
    private ArrayList<String> mListofFileIdsArray = new ArrayList<>();
    private TermsAndConditionDialog mTermsAndConditionDialog;
    private MyAppointmentDetailResponse mMyAppointmentDetailResponse;
    /**
     * mAppointmentIdInInt comes from the appointmentId argument or from the created appointment;
     * mPrePaymentAppointmentid is the id returned by the payment request and is the one the
     * confirmation screen receives after payment.
     */
    private int mAppointmentIdInInt, mFees, mPrePaymentAppointmentid;
    /**
     * Stays null until the fee API answers with status 200; the proceed and pay-later handlers
     * check it before reading the applicable fee.
     */
    private AppointmentFollowUpModel mAppointmentFollowUpModel;
    private String mAppointmentFees, mDiscountFee;
    /**
     * mBlockIdReference identifies the held slot released by unblockSlot; mAppointmentId is
     * non-null only when an existing appointment is being shown.
     */
    private String mBlockIdReference, mAppointmentId;
    /**
     * mIsAppOnForeground is cleared in onPause; when an unblock finishes while it is false,
     * isNavigateToBackWhenResumeCalled defers the back navigation to onResume.
     */
    private boolean mIsAppOnForeground = true;
    private boolean isNavigateToBackWhenResumeCalled = false;
    private String mAppointmentLocation, mFacilityId;
    private boolean mIsChooseDoctorForMeEnable;
    private TextView mConsultionDate, mRequestOnDate, mStatusTextView, mPatientQuery, mPreferredDateTime;
    private String mChargeableVisitType, mIsRefundApplicable, mPatientId, mConsultType;

    public AppointmentWithPrepaymentDetailFragment() {

    }

    /**
     * Keeps the activity so API callbacks can reach resources and the fragment manager through
     * mActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * Binds views, reads the arguments to pick the mode, starts the matching API call and wires
     * the coupon, proceed, back and pay-later buttons; the hold counter is started last, only for
     * held online slots.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.appointment_info_activity, null);
        // Reset so a deferred back navigation left from an earlier view does not fire on the next
        // onResume.
        isNavigateToBackWhenResumeCalled = false;
        mDoctorImage = view.findViewById(R.id.assigned_doctor_image);
        mDoctorName = view.findViewById(R.id.doctor_name);
        mConsulType = view.findViewById(R.id.consult_type);
        mQualificationTextView = view.findViewById(R.id.qualifications);
        mSpecilityTextView = view.findViewById(R.id.speciality);
        mPaymentCardView = view.findViewById(R.id.payment_cardview);
        mPatientNameTextView = view.findViewById(R.id.patient_name);
        mConsultionDateTextView = view.findViewById(R.id.consultation_date);
        mConsultationModeTextView = view.findViewById(R.id.consultation_mode);
        mRemarksTextView = view.findViewById(R.id.remarks);
        mConsultationFeesTextView = view.findViewById(R.id.consultation_fees);
        mCounterLayout = view.findViewById(R.id.counter_time_layout);
        mPayNowButton = view.findViewById(R.id.paynow);
        mPayLaterButton = view.findViewById(R.id.pay_later_button);
        mUploadedFileListView = view.findViewById(R.id.uploaded_files_listview);
        mLineView = view.findViewById(R.id.line_view_after_coupon_code);
        mConsultationFeesAfterCouponTextView = view.findViewById(R.id.consultation_fees_after_coupon);
        mProceedLayout = view.findViewById(R.id.proceed);
        mDiscountFeeLayout = view.findViewById(R.id.discount_fee_layout);
        mOriginalFeeTextView = view.findViewById(R.id.original_fee);
        mDiscountFeeTextView = view.findViewById(R.id.discount_fee);
        mRequestOnDate = view.findViewById(R.id.request_on_date);
        mStatusTextView = view.findViewById(R.id.status);
        mConsultionDate = view.findViewById(R.id.consultion_date);
        mPatientQuery = view.findViewById(R.id.patient_query);
        mPreferredDateTime = view.findViewById(R.id.preferred_date_time);

        final EditText coupenCodeEditText = view.findViewById(R.id.coupen_code_edit_text);
        TextView applyCouponButton = view.findViewById(R.id.apply_coupen_code);
        mCounterTextView = view.findViewById(R.id.counter);
        mRemarksTextView = view.findViewById(R.id.remarks);

        // Every getArguments() call here needs the caller to have supplied an arguments bundle;
        // there is no fallback when it is absent.
        String consultationMode = getArguments().getString("selected_consult_mode");
        mQueryOfPatient = getArguments().getString("pateint_query");

        mConsultationModeTextView.setText(consultationMode);
        mPreferredDate = getArguments().getString("preferred_date");
        mIsPrePaymentEnabled = getArguments().getBoolean("isPrepaymentEnabled", true);
        misProfileSwitched = getArguments().getBoolean("is_profile_switched", false);
        mSwitchedId = getArguments().getInt("selected_profile", -1);
        mAppointmentId = getArguments().getString("appointmentId");
        // Existing appointment mode: the string id must parse as an int, and the detail API
        // callback goes on to build the fee query map and call the fee API.
        if (mAppointmentId != null) {
            mAppointmentIdInInt = Integer.parseInt(mAppointmentId);
            // A switched profile passes its selected_profile id (default -1) so details are
            // fetched for that profile; otherwise -1 is sent.
            if (getArguments().getBoolean("is_profile_switched")) {
                int patientId = getArguments().getInt("selected_profile", -1);
                callMyAppointmentDetailApi(mAppointmentIdInInt, patientId);
            } else {
                callMyAppointmentDetailApi(mAppointmentIdInInt, -1);
            }
        } else {
            // Both new-booking modes fill the doctor, patient name, query text and uploaded-file
            // list from the arguments before anything else.
            updateUI();
            // Preferred-date mode: the patient asks for a date and a slot type rather than a fixed
            // time.
            if (mPreferredDate != null) {
                mIsSelfSchedule = false;
                mRemarks = getArguments().getString("remarks");
                mSlotType = getArguments().getString("preferred_slot_time");
                mConsultType = getArguments().getString("selected_consult_mode");
                mClinicCode = getArguments().getString("eclinic_code");
                mPatientId = getArguments().getString("patient_id");
                mFacilityId = getArguments().getString("facility_id");
                DoctorDto doctorDto = (DoctorDto) getArguments().getSerializable("doctor_dto");

                // Shown as the formatted date followed by the slot type text, since no exact time
                // exists in this mode.
                mConsultionDateTextView.setText(Utils.getDateInFormatUsingDateOnly(mPreferredDate) + " " + mSlotType);
                mRemarksTextView.setText(mRemarks);
                // No payment card is shown; pay-later is relabelled as back and the main button as
                // pay later until the fee answer changes it.
                mPaymentCardView.setVisibility(View.GONE);

                mPayLaterButton.setText(mActivity.getString(R.string.back_label));
                mPayNowButton.setText(mActivity.getString(R.string.pay_later));

                mAppointmentDate = mPreferredDate;
                // The time is fixed at midnight because only the date is known in this mode.
                mAppointmentTime = "00:00:00";

                // Builds the fee query from arguments; the patient acts as their own facilitator,
                // and facilityId falls back to "GH" when the argument is missing.
                mMap = new HashMap<>();
                mMap.put("clinicCode", mClinicCode);
                mMap.put("doctorId", String.valueOf(doctorDto.getId()));
                mMap.put("patientId", mPatientId);
                mMap.put("facilitatorId", mPatientId);
                mMap.put("visitMode", mConsultType);
                if (mFacilityId != null) {
                    mMap.put("facilityId", mFacilityId);
                } else {
                    mMap.put("facilityId", "GH");
                }
                mMap.put("followUpVisit", "false");

                // Only offline requests ask the fee API; other modes skip it and show proceed,
                // leaving mAppointmentFollowUpModel null. The selected_consult_mode argument must
                // be non-null here.
                if (mConsultType.toLowerCase().equals("offline")) {
                    appointmentFollowUpModelAPI(mMap);
                } else {
                    mPayNowButton.setText(mActivity.getString(R.string.proceed));
                }
            } else {
                // Held-slot mode: the caller sends the fee query as a JSON string, decoded with a
                // TypeToken because the generic HashMap type cannot be taken from a class literal.
                mIsSelfSchedule = true;
                String map = getArguments().getString("queryMap");
                Type type = new TypeToken<HashMap<String, String>>() {
                }.getType();
                mConsultType = getArguments().getString("selected_consult_mode");
                mMap = new Gson().fromJson(map, type);
                // The clinic code is kept in both fields because createDataForAppointment reads
                // mEclinicCode while other paths read mClinicCode.
                mClinicCode = mEclinicCode = mMap.get("clinicCode");
                mFacilityId = mMap.get("facilityId");
                mAppointmentDate = mMap.get("appointmentDate");
                mAppointmentTime = mMap.get("appointmentTime");

                // visitTime is copied before appointmentTime is removed from the map further down,
                // so the fee API still receives the time.
                mMap.put("visitTime", mAppointmentTime);

                // With AM_PM present the time gets the upper-cased suffix, for example time 10:30
                // and "pm" give "10:30 PM IST"; instant_booking_time_ist, when given, replaces the
                // map time on screen.
                String amPm = getArguments().getString("AM_PM");
                if (amPm != null) {
                    String reschedule_time = getArguments().getString("instant_booking_time_ist");
                    if (reschedule_time != null) {
                        mConsultionDateTextView.setText(Utils.getDateInFormatUsingDateWithAppFormat(mAppointmentDate) + " \n" + reschedule_time + " " + amPm.toUpperCase() + " IST");
                    } else {
                        mConsultionDateTextView.setText(Utils.getDateInFormatUsingDateWithAppFormat(mAppointmentDate) + " \n" + mAppointmentTime + " " + amPm.toUpperCase() + " IST");
                    }

                } else {
                    mConsultionDateTextView.setText(Utils.getDateInFormatUsingDateWithAppFormat(mAppointmentDate) + " \n" + mAppointmentTime + " IST");
                }

                mIsChooseDoctorForMeEnable = getArguments().getBoolean("choose_doctor_for_me", false);
                mIsPrePaymentMendatory = getArguments().getString("isPrePayment");
                mIsRefundApplicable = getArguments().getString("refundApplicable");

                mBlockIdReference = getArguments().getString("block_ref_id");

                mPatientQuery.setText(mQueryOfPatient);

                // These keys are dropped so the fee API does not receive them; their values live
                // on in mAppointmentDate and mAppointmentTime for the booking request.
                mMap.remove("appointmentDate");
                mMap.remove("appointmentTime");

                // Expects the isPrePayment argument in this mode; when payment is mandatory, pay
                // later only offers going back.
                if (mIsPrePaymentMendatory.equals("Y")) {
                    mPayLaterButton.setText(getString(R.string.back_label));
                }
                appointmentFollowUpModelAPI(mMap);
            }
        }

        // Adds the coupon and the patient identity to mMap, normalises visitDate and asks the
        // server for the discounted fee; an empty field only shows a snackbar.
        applyCouponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View applyView) {
                String coupenCode = coupenCodeEditText.getText().toString();
                if (!coupenCode.isEmpty()) {
                    // For an existing appointment the booking user's id is used, staying 0 when
                    // the detail has no booking user; new bookings parse the patient_id argument.
                    int patientId = 0;
                    if (mAppointmentId != null) {
                        if (mMyAppointmentDetailResponse.getBookedByUser() != null) {
                            patientId = mMyAppointmentDetailResponse.getBookedByUser().getId();
                        }
                    } else {
                        patientId = Integer.parseInt(getArguments().getString("patient_id"));
                    }
                    if (!coupenCode.equals("")) {
                        mMap.put("couponCode", coupenCode);
                    }
                    if (mAppointmentId != null && mMyAppointmentDetailResponse.getBookedByUser() != null) {
                        mMap.put("facilitatorId", String.valueOf(mMyAppointmentDetailResponse.getBookedByUser().getId()));
                        mMap.put("patientId", String.valueOf(mMyAppointmentDetailResponse.getBookedByUser().getId()));
                    } else {
                        mMap.put("patientId", String.valueOf(patientId));
                        mMap.put("facilitatorId", String.valueOf(patientId));
                    }

                    // Offline requests use today at midnight. Otherwise visitDate, from the
                    // held-slot JSON or from the appointment detail, gets " 00:00:00" appended
                    // once; a second apply finds the suffix and leaves it.
                    if (mConsultType != null && mConsultType.toLowerCase().equals("offline")) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        String date = simpleDateFormat.format(new Date());
                        mMap.put("visitDate", date + " 00:00:00");
                    } else {
                        if (!mMap.get("visitDate").contains("00:00:00")) {
                            mMap.put("visitDate", mMap.get("visitDate") + " 00:00:00");
                        }
                    }
                    applyCoupenCodeAPI(mMap);
                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.please_enter_coupen_code), mActivity.getString(R.string.ok));
                }
            }
        });

        // Chooses the booking path. New offline requests with a non-zero fee go to
        // createDataForAppointmentOffline. With prepayment enabled, preferred-date requests and
        // zero-fee slots are booked without payment, and other held slots go to
        // createDataForAppointment. With prepayment off, the existing appointment's fee is
        // updated. Example: held online slot with fee "500" takes the paid path; fee "0" takes the
        // unpaid one.
        view.findViewById(R.id.proceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mAppointmentFollowUpModel != null && mAppointmentId == null && mConsultType != null && mConsultType.toLowerCase().equals("offline") && !mAppointmentFollowUpModel.getData().getApplicableFee().equals("0")) {
                    // The hold counter is stopped before a payment request so it cannot release
                    // the slot mid-payment; the failure and cancel callbacks restart it.
                    cancelCountDownTimer();
                    createDataForAppointmentOffline();
                } else if (mIsPrePaymentEnabled == true) {
                    if (mPreferredDate != null) {
                        createDataForAppointmentRaise();
                    } else {
                        cancelCountDownTimer();
                        if (mAppointmentFollowUpModel != null && mAppointmentFollowUpModel.getData().getApplicableFee().equals("0")) {
                            createDataForAppointmentRaise();
                        } else {
                            createDataForAppointment();
                        }
                    }
                } else {
                    updateCoupenCode();
                }
            }
        });

        // Leaving a held slot releases it first; unblockSlot performs the back navigation when its
        // call returns.
        view.findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelCountDownTimer();
                if (mAppointmentId != null) {
                    getFragmentManager().popBackStack(); // Here is the case from the appointment list.
                } else if (mPreferredDate != null) {
                    getFragmentManager().popBackStack(); // Here is the case from the self schedule.
                } else {
                    unblockSlot(mBlockIdReference, mFacilityId); // This is the case from the instant booking and reschedule.
                }
            }
        });

        // In held-slot mode with payment not mandatory and a non-zero fee, pay later books the
        // slot without paying through createDataForAppointmentRaise; otherwise it releases the
        // held slot or just goes back.
        mPayLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelCountDownTimer();
                if (mAppointmentId != null) {
                    getFragmentManager().popBackStack(); // Here is the case from the appointment list.
                } else {
                    if (mPreferredDate != null) {
                        getFragmentManager().popBackStack(); // Here is the case from the self schedule.
                    } else {
                        if ((mIsPrePaymentMendatory.equals("N") && mAppointmentFollowUpModel != null && mAppointmentFollowUpModel.getData() != null && !mAppointmentFollowUpModel.getData().getApplicableFee().equals("0"))) {
                            createDataForAppointmentRaise();
                        } else if (mBlockIdReference != null) {
                            unblockSlot(mBlockIdReference, mFacilityId); // This is the case from the instant booking and reschedule.
                        } else {
                            getFragmentManager().popBackStack();
                        }
                    }
                }
            }
        });

        // The hold counter runs for any new booking on a held slot whose mode is not "offline".
        // Existing appointments, preferred-date requests and offline bookings hide it.
        if (mAppointmentId == null && mPreferredDate == null && mConsultType != null && !mConsultType.toLowerCase().equals("offline")) {
            startCounter();
            System.out.println("counter_started");
        } else {
            mCounterLayout.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * mCountDownTimer is null whenever the counter was never started, as in existing-appointment,
     * preferred-date and offline modes.
     */
    private void cancelCountDownTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    /**
     * Completes a back navigation that an unblock callback deferred while the fragment was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        mIsAppOnForeground = true;
        if (isNavigateToBackWhenResumeCalled) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsAppOnForeground = false;
    }

    /**
     * Hits the api to fetch appointment.
     *
     * @param appointmentId - identifies the appointment.
     * @param patientId     - identifies for which patient appointment booked.
     */
    public void callMyAppointmentDetailApi(int appointmentId, int patientId) {
        // Status 200 stores the detail, fills the screen and then builds the fee query, so the fee
        // request always follows the detail. Any other status leaves the screen; among failures
        // only IOException does so, along with a no-connection message.
        APIHandler<MyAppointmentDetailResponse> apiHandler = new APIHandler<>();
        apiHandler.callMyAppointmentDetailAPI(mActivity, appointmentId, patientId, new APIListener<MyAppointmentDetailResponse>() {
            @Override
            public void onSuccess(MyAppointmentDetailResponse myAppointmentDetailResponse, int status) {
                if (status == 200) {
                    mMyAppointmentDetailResponse = myAppointmentDetailResponse;
                    updateUIWithAPI(mMyAppointmentDetailResponse);
                    createMapForFollowUpAPI(mMyAppointmentDetailResponse);
                } else {
                    exit();
                }
            }

            @Override
            public void onFailed(Throwable e) {
                if (e instanceof IOException) {
                    exit();
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }

    /**
     * Rebuilds mMap for an existing appointment: the schedule date is reparsed from dd/MM/yyyy
     * into yyyy-MM-dd for visitDate, and if parsing fails visitDate is simply left out. The
     * patient is chosen in order: family member, other booked-for user, then the booking user.
     */
    private void createMapForFollowUpAPI(MyAppointmentDetailResponse appointmentDetailResponse) {
        mMap = new HashMap<>();
        int doctorId = appointmentDetailResponse.getDoctor().getId();
        mMap.put("doctorId", String.valueOf(doctorId));
        mMap.put("clinicCode", appointmentDetailResponse.getClinicCode());
        mMap.put("facilityId", appointmentDetailResponse.getFacilityId());
        // currentBooking "false" and the appointmentId mark this fee query as one for an
        // appointment that already exists.
        mMap.put("followUpVisit", "false");
        mMap.put("appointmentId", String.valueOf(mAppointmentId));
        mMap.put("currentBooking", "false");

        String visitDate = appointmentDetailResponse.getSchedule().getDate();
        SimpleDateFormat parseFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        Date date = null;
        try {
            date = parseFormat.parse(visitDate);
            SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd");
            String finalDate = displayFormat.format(date);
            mMap.put("visitDate", finalDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (appointmentDetailResponse.getBookedForFamilyMember() != null) {
            if (appointmentDetailResponse.getBookedByUser() != null) {
                mMap.put("facilitatorId", String.valueOf(appointmentDetailResponse.getBookedByUser().getId()));
            }
            mMap.put("patientId", String.valueOf(appointmentDetailResponse.getBookedForFamilyMember().getId()));
        } else if (appointmentDetailResponse.getBookedForMedantaUser() != null) {
            if (appointmentDetailResponse.getBookedByUser() != null) {
                mMap.put("facilitatorId", String.valueOf(appointmentDetailResponse.getBookedByUser().getId()));
            }
            mMap.put("patientId", String.valueOf(appointmentDetailResponse.getBookedForMedantaUser().getId()));
        } else if (appointmentDetailResponse.getBookedByUser() != null) {
            mMap.put("facilitatorId", String.valueOf(appointmentDetailResponse.getBookedByUser().getId()));
            mMap.put("patientId", String.valueOf(appointmentDetailResponse.getBookedByUser().getId()));
        } else {
            // Fallback when the detail names no patient at all; getInt returns 0 if
            // selected_profile is absent.
            int switchUserId = getArguments().getInt("selected_profile");
            mMap.put("patientId", String.valueOf(switchUserId));
        }
        mMap.put("visitMode", appointmentDetailResponse.getConsultationType().getName());

        appointmentFollowUpModelAPI(mMap);
    }

    /**
     * Fills the doctor card and booking details from the fetched appointment; only the first
     * specialization and first qualification are shown.
     */
    private void updateUIWithAPI(MyAppointmentDetailResponse myAppointmentDetailResponse) {
        BookedByUser bookedByUser = myAppointmentDetailResponse.getBookedByUser();
        BookForFamilyMember bookForFamilyMember = myAppointmentDetailResponse.getBookedForFamilyMember();
        BookedForMedantaUserResponse bookForMedantaUser = myAppointmentDetailResponse.getBookedForMedantaUser();
        String preferredDate = myAppointmentDetailResponse.getPreferredDate();
        String patientQuery = myAppointmentDetailResponse.getPatientQuery();
        String timeSlot = myAppointmentDetailResponse.getPreferredTimeSlot();
        String remarks = myAppointmentDetailResponse.getRemarks();
        String date = myAppointmentDetailResponse.getSchedule().getDate();
        String consultationMode = myAppointmentDetailResponse.getConsultationType().getName();
        Doctor doctor = myAppointmentDetailResponse.getDoctor();
        String prefix = mActivity.getString(R.string.dr) + " ";
        String firstName = doctor.getFirstName();
        String lastName = doctor.getLastName();
        String doctorName = prefix + firstName + " " + lastName;

        if (doctor.getSpecializations() != null && doctor.getSpecializations().size() > 0) {
            Specilazation specilazation = doctor.getSpecializations().get(0);
            String specialityName = specilazation.getName();
            mSpecilityTextView.setText(specialityName);
        }
        if (doctor.getQualifications() != null && doctor.getQualifications().size() > 0) {
            Qualification qualification = doctor.getQualifications().get(0);
            String qualificationName = qualification.getName();
            mQualificationTextView.setText(qualificationName);
        }
        String image = doctor.getDoctorImage().getUrl();
        mDoctorName.setText(doctorName);
        Glide.with(mActivity).load(image).into(mDoctorImage);

        mPatientQuery.setText(patientQuery);
        mConsultationModeTextView.setText(consultationMode);
        // Requests with a preferred date show date plus slot text; if the app formatter returns an
        // empty string the raw date is shown instead.
        if (preferredDate != null) {
            String changeDateFormat = Utils.getDateInFormatUsingDateWithAppFormat(preferredDate);
            if (!changeDateFormat.equals("")) {
                mConsultionDateTextView.setText(changeDateFormat + " " + timeSlot);
            } else {
                mConsultionDateTextView.setText(preferredDate + " " + timeSlot);
            }
            if (remarks != null) {
                mRemarksTextView.setText(remarks);
            }
        } else {
            if (date != null) {
                // Scheduled appointments join the schedule date and time, convert them through
                // Utils.setTimeZone and show the time as h:mm a with " IST", for example "3:05 PM
                // IST".
                String scheduleDate = myAppointmentDetailResponse.getSchedule().getDate() + " " + myAppointmentDetailResponse.getSchedule().getTime();
                Date date_inst = Utils.setTimeZone(scheduleDate);
                Calendar newScheduleCal = Calendar.getInstance();
                newScheduleCal.setTime(date_inst);
                SimpleDateFormat timeformat = new SimpleDateFormat("h:mm a");
                String slot = timeformat.format(date_inst);
                mConsultionDateTextView.setText(Utils.getDateInSimpleFormat(scheduleDate) + "\n" + slot + " IST");
            }
        }

        // Checked in sequence, so the last non-null record wins: the other-user record overrides
        // the family member, which overrides the booking user.
        if (bookedByUser != null) {
            String patientName = bookedByUser.getFirstName() + " " + bookedByUser.getLastName();
            mPatientNameTextView.setText(patientName);
        }
        if (bookForFamilyMember != null) {
            String patientNameFamily = bookForFamilyMember.getFirstName() + " " + bookForFamilyMember.getLastName();
            mPatientNameTextView.setText(patientNameFamily);
        }
        if (bookForMedantaUser != null) {
            String patientNameMedantaUser = bookForMedantaUser.getFirstName() + " " + bookForMedantaUser.getLastName();
            mPatientNameTextView.setText(patientNameMedantaUser);
        }
        if (preferredDate != null && myAppointmentDetailResponse.getPreferredTimeSlot() != null) {
            mPreferredDateTime.setText(Utils.getDateInFormatUsingDateOnly(myAppointmentDetailResponse.getPreferredDate()) + " " + myAppointmentDetailResponse.getPreferredTimeSlot());
        }
    }

    /**
     * Hits the api to fetch appointment fees.
     */
    public void appointmentFollowUpModelAPI(HashMap<String, String> map) {
        // On status 200 stores the fee model and sets the fee, discount and button labels from it;
        // otherwise shows the server message, if any, and leaves the screen.
        APIHandler<AppointmentFollowUpModel> apiHandler = new APIHandler<>();
        apiHandler.callAppointmentFollowUp(mActivity, map, new APIListener<AppointmentFollowUpModel>() {
            @Override
            public void onSuccess(AppointmentFollowUpModel appointmentFollowUpModel, int status) {
                if (status == 200) {
                    mAppointmentFollowUpModel = appointmentFollowUpModel;
                    mAppointmentFees = mAppointmentFollowUpModel.getData().getApplicableFee();
                    mDiscountFee = mAppointmentFollowUpModel.getData().getDiscountedFee();
                    mChargeableVisitType = mAppointmentFollowUpModel.getData().getChargeableVisitType();
                    // When both fees are present the applicable fee is struck through and the
                    // discounted one shown beside it, for example 500 struck through next to "Only
                    // Rs.400".
                    if (mDiscountFee != null && mAppointmentFees != null) {
                        mDiscountFeeLayout.setVisibility(View.VISIBLE);
                        mOriginalFeeTextView.setText(mAppointmentFollowUpModel.getData().getApplicableFee());
                        mOriginalFeeTextView.setPaintFlags(mOriginalFeeTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        mDiscountFeeTextView.setText("Only Rs." + mAppointmentFollowUpModel.getData().discountedFee);
                    }
                    // Without an applicable fee nothing can be charged or shown, so the screen is
                    // left after the exit delay.
                    if (mAppointmentFees == null) {
                        exit();
                        return;
                    }

                    mConsultationFeesTextView.setText(String.valueOf("Rs " + mAppointmentFollowUpModel.getData().getApplicableFee()));
                    // The fee text is compared as a string, so only exactly "0" counts as free;
                    // free bookings hide the payment card and show proceed.
                    if (appointmentFollowUpModel.getData().getApplicableFee().equals("0")) {
                        mPaymentCardView.setVisibility(View.GONE);
                        mPayNowButton.setText(mActivity.getString(R.string.proceed));
                        mPayLaterButton.setText(mActivity.getString(R.string.back_label));
                    } else if (mPreferredDate == null) {
                        mPaymentCardView.setVisibility(View.VISIBLE);
                        mPayNowButton.setText(mActivity.getString(R.string.pay_now));

                    } else if (mPreferredDate != null && mConsultType != null && mConsultType.toLowerCase().equals("offline")) {
                        mPaymentCardView.setVisibility(View.VISIBLE);
                        mPayNowButton.setText(mActivity.getString(R.string.pay_now));
                    } else {
                        mPayNowButton.setText(mActivity.getString(R.string.proceed));
                    }
                } else {
                    if (appointmentFollowUpModel != null && appointmentFollowUpModel.getMessage() != null) {
                        SnackBarHandler.getSnackBar().raiseSnackBar(appointmentFollowUpModel.getMessage(), "OK");
                    }
                    exit();
                }
            }

            @Override
            public void onFailed(Throwable e) {
                exit();
            }
        });
    }

    /**
     * Pops the back stack after 2000 ms, so a snackbar raised in the same callback shows while the
     * screen is still up; it falls back to the fragment's own manager when mActivity is null.
     */
    private void exit() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null) {
                    mActivity.getFragmentManager().popBackStack();
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        }, 2000);
    }

    /**
     * Hits the api to apply coupeon code.
     */
    private void applyCoupenCodeAPI(HashMap<String, String> map) {
        // On status 200 the body string is the discounted fee; it and the coupon code read back
        // from the map are kept for the booking request, and pay later is disabled once a coupon
        // is applied.
        APIHandler<String> apiHandler = new APIHandler<>();
        apiHandler.callApplyCoupenCodeAPI(getActivity(), map, new APIListener<String>() {
            @Override
            public void onSuccess(String jsonObject, int status) {
                if (status == 200) {
                    mLineView.setVisibility(View.VISIBLE);
                    mCouponCode = map.get("couponCode");
                    mDiscountAfterCoupnCode = jsonObject;
                    mConsultationFeesTextView.setTextColor(getResources().getColor(R.color.grey_color));
                    mConsultationFeesAfterCouponTextView.setText(String.valueOf("Rs " + jsonObject));
                    mPayLaterButton.setClickable(false);
                    mPayLaterButton.setAlpha(0.5f);
                    mPayLaterButton.setTextColor(Color.GRAY);
                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.invalid_coupon_code), mActivity.getString(R.string.ok));
                }
            }

            @Override
            public void onFailed(Throwable e) {

            }
        });
    }

    /**
     * Used for existing appointments when prepayment is off. The fee sent is the coupon result if
     * a coupon was applied, else the discounted fee, else the applicable fee: with 500 applicable
     * and 400 discounted, 400 is sent; after a coupon giving 350, 350 is sent with the code.
     */
    private void updateCoupenCode() {
        HashMap<String, String> map = new HashMap<>();
        map.put("appointmentId", mAppointmentId);
        if (mCouponCode != null) {
            map.put("couponCode", mCouponCode);
            map.put("appointmentFees", mDiscountAfterCoupnCode);
        } else {
            if (mDiscountFee != null) {
                map.put("appointmentFees", mDiscountFee);
            } else {
                map.put("appointmentFees", mAppointmentFees);
            }
        }
        APIHandler<ResponseBody> apiHandler = new APIHandler<>();
        apiHandler.callUpdateCoupnCode(mActivity, map, new APIListener<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody jsonObject, int status) {
                // Any success status moves on to the previous-payment check, which decides whether
                // a Paytm order is fetched.
                checkPreviousPayments(mAppointmentIdInInt);
            }

            @Override
            public void onFailed(Throwable e) {
                if (e instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }

    /**
     * Builds the payment request for a new offline preferred-date booking: patient target, doctor,
     * coupon and fee amounts, preferred date with midnight time, and an empty schedule. Example:
     * fee "500" and coupon result "450" send original 500, discounted 450 and appointment fee
     * "450".
     */
    private void createDataForAppointmentOffline() {
        app.model.patient_condition_post.Doctor doctor = new app.model.patient_condition_post.Doctor();
        ConsultType consultType = new ConsultType();

        String userType = getArguments().getString("user_type");
        String patientId = getArguments().getString("patient_id");
        // patient_id must be a numeric string; Integer.parseInt throws on anything else, including
        // null.
        int patientIdInt = Integer.parseInt(patientId);

        // With choose-doctor-for-me the doctor and consult type are sent as null; otherwise the
        // zero-based selected_consult_type index is shifted by one, so index 0 sends consult type
        // 1.
        if (!mIsChooseDoctorForMeEnable) {
            String doctorId = getArguments().getString("doctor_id");
            int doctorIdInt = Integer.parseInt(doctorId);
            doctor = new app.model.patient_condition_post.Doctor(doctorIdInt);

            int consultTypeIndex = getArguments().getInt("selected_consult_type");
            consultType = new ConsultType(consultTypeIndex + 1);
        } else {
            doctor = null;
            consultType = null;
        }

        BookForFamilyMember bookForFamilyMember;
        BookedForMedantaUserResponse bookedForMedantaUserResponse;
        PatientResponse patientResponse;
        String isAppointmentForMyself = getArguments().getString("is_appointment_for_myself");

        PaymentRequestQueryModel paymentRequestQueryModel1 = new PaymentRequestQueryModel();
        if (mQueryOfPatient != null) {
            paymentRequestQueryModel1.setPatientQuery(mQueryOfPatient);
        } else {
            paymentRequestQueryModel1.setPatientQuery("");
        }
        paymentRequestQueryModel1.setClinicCode(mClinicCode);
        paymentRequestQueryModel1.setDoctor(doctor);
        paymentRequestQueryModel1.setConsultationType(consultType);
        paymentRequestQueryModel1.setFacilityId(mFacilityId);
        // The myself flag is the string "true", not a boolean; any other non-null value is treated
        // as booking for someone else.
        if (isAppointmentForMyself.equals("true")) {
            patientResponse = new PatientResponse(patientIdInt);
            paymentRequestQueryModel1.setBookedForFamilyMember(null);
            paymentRequestQueryModel1.setPatient(patientResponse);
            paymentRequestQueryModel1.setBookedForMedantaUser(null);
            paymentRequestQueryModel1.setOthersFamily("false");
        } else {
            boolean isAppointmentForFamilyMember = getArguments().getBoolean("is_appointment_for_family_members", false);
            // A null user type and "user" are handled alike as a family member with othersFamily
            // "true"; any other user type uses the other-user record with othersFamily "false".
            if (userType == null) {
                bookForFamilyMember = new BookForFamilyMember(patientIdInt);
                patientResponse = new PatientResponse(patientIdInt);
                paymentRequestQueryModel1.setBookedForFamilyMember(bookForFamilyMember);
                paymentRequestQueryModel1.setPatient(null);
                paymentRequestQueryModel1.setBookedForMedantaUser(null);
                paymentRequestQueryModel1.setOthersFamily("true");
            } else if (userType.equals("user")) {
                bookForFamilyMember = new BookForFamilyMember(patientIdInt);
                patientResponse = new PatientResponse(patientIdInt);
                paymentRequestQueryModel1.setBookedForFamilyMember(bookForFamilyMember);
                paymentRequestQueryModel1.setPatient(null);
                paymentRequestQueryModel1.setBookedForMedantaUser(null);
                paymentRequestQueryModel1.setOthersFamily("true");
            } else {
                bookedForMedantaUserResponse = new BookedForMedantaUserResponse(patientIdInt);
                patientResponse = new PatientResponse(patientIdInt);
                paymentRequestQueryModel1.setBookedForFamilyMember(null);
                paymentRequestQueryModel1.setPatient(null);
                paymentRequestQueryModel1.setBookedForMedantaUser(bookedForMedantaUserResponse);
                paymentRequestQueryModel1.setOthersFamily("false");
            }
        }

        AppointmentRequestsPayment appointmentRequestsPayment = new AppointmentRequestsPayment();

        if (mCouponCode != null) {
            // The coupon result must be an integer string, since it is parsed into the discounted
            // amount; a missing result sends 0.
            appointmentRequestsPayment.setDiscountedAmount(mDiscountAfterCoupnCode != null ? Integer.parseInt(mDiscountAfterCoupnCode) : 0);
            CouponCodeDTO couponCodeDTO = new CouponCodeDTO();
            couponCodeDTO.setCouponCode(mCouponCode);
            appointmentRequestsPayment.setCouponCodeDTO(couponCodeDTO);
        }

        // The applicable fee must parse as an int; this path is reached only when the fee model is
        // non-null.
        appointmentRequestsPayment.setOriginalAmount(Integer.parseInt(mAppointmentFollowUpModel.getData().getApplicableFee()));

        paymentRequestQueryModel1.setAppointmentRequestsPayment(appointmentRequestsPayment);

        if (mCouponCode != null) {
            paymentRequestQueryModel1.setAppointmentfees(mDiscountAfterCoupnCode);
        } else {
            paymentRequestQueryModel1.setAppointmentfees(mAppointmentFollowUpModel.getData().getApplicableFee());
        }

        Schedule schedule = new Schedule();

        paymentRequestQueryModel1.setSchedule(schedule);
        paymentRequestQueryModel1.setPreferredDate(mPreferredDate + " 00:00:00");
        paymentRequestQueryModel1.setPreferredTimeSlot(mSlotType);

        if (mRemarks != null) {
            paymentRequestQueryModel1.setRemarks(mRemarks);
        }

        // An empty visit-type code is sent when the fee API gave no chargeable visit type.
        if (mChargeableVisitType == null) {
            paymentRequestQueryModel1.setVisitTypeCode("");
        } else {
            paymentRequestQueryModel1.setVisitTypeCode(mChargeableVisitType);
        }

        APIHandler<PaymentRequestResponse> apiHandler = new APIHandler<>();
        apiHandler.callPaymentRequestAPI(mActivity, paymentRequestQueryModel1, new APIListener<PaymentRequestResponse>() {
            @Override
            public void onSuccess(PaymentRequestResponse paymentRequestResponse, int status) {
                // Status 200 returns the new appointment id and the Paytm order parameters; any
                // chosen files are attached to that appointment before the payment screen opens.
                if (status == 200) {
                    mPrePaymentAppointmentid = paymentRequestResponse.getAppointmentId();
                    if (mUploadedFileNameArray != null && mUploadedFileNameArray.size() > 0) {
                        uploadFilestoTheServerIncaseofPayNow(mListofFileIdsArray, mPrePaymentAppointmentid, paymentRequestResponse.getPaymentRequestParameters());
                    } else {
                        OrderResponse orderResponse = paymentRequestResponse.getPaymentRequestParameters();

                        initPayTm(orderResponse);
                    }
                } else if (status == 400) {
                    if (paymentRequestResponse != null && paymentRequestResponse.getMessage() != null) {
                        if (paymentRequestResponse.getMessage().startsWith("Your time has elapsed") || paymentRequestResponse.getMessage().startsWith("It has been more than")) {
                            SnackBarHandler.getSnackBar().raiseSnackBar(paymentRequestResponse.getMessage(), "OK");
                            mActivity.getFragmentManager().popBackStack();
                        } else {
                            SnackBarHandler.getSnackBar().raiseSnackBar(paymentRequestResponse.getMessage(), "OK");
                        }
                    }
                }
            }

            @Override
            public void onFailed(Throwable e) {

            }
        });
    }

    /**
     * Builds the payment request for a held slot: patient target, block reference, prepayment and
     * refund flags, coupon data, fees and the slot schedule, then starts the same payment chain as
     * the offline request.
     */
    private void createDataForAppointment() {
        app.model.patient_condition_post.Doctor doctor = new app.model.patient_condition_post.Doctor();
        ConsultType consultType = new ConsultType();

        String userType = getArguments().getString("user_type");
        String patientId = getArguments().getString("patient_id");
        int patientIdInt = Integer.parseInt(patientId);

        if (!mIsChooseDoctorForMeEnable) {
            String doctorId = getArguments().getString("doctor_id");
            int doctorIdInt = Integer.parseInt(doctorId);
            doctor = new app.model.patient_condition_post.Doctor(doctorIdInt);

            int consultTypeIndex = getArguments().getInt("selected_consult_type");
            consultType = new ConsultType(consultTypeIndex + 1);
        } else {
            doctor = null;
            consultType = null;
        }

        BookForFamilyMember bookForFamilyMember;
        BookedForMedantaUserResponse bookedForMedantaUserResponse;
        PatientResponse patientResponse;
        String isAppointmentForMyself = getArguments().getString("is_appointment_for_myself");

        PaymentRequestQueryModel paymentRequestQueryModel1 = new PaymentRequestQueryModel();
        if (mQueryOfPatient != null) {
            paymentRequestQueryModel1.setPatientQuery(mQueryOfPatient);
        } else {
            paymentRequestQueryModel1.setPatientQuery("");
        }
        // mEclinicCode is set only in held-slot mode, the only mode whose proceed path reaches
        // here.
        paymentRequestQueryModel1.setClinicCode(mEclinicCode);
        paymentRequestQueryModel1.setDoctor(doctor);
        paymentRequestQueryModel1.setConsultationType(consultType);
        paymentRequestQueryModel1.setFacilityId(mFacilityId);
        if (isAppointmentForMyself.equals("true")) {
            patientResponse = new PatientResponse(patientIdInt);
            paymentRequestQueryModel1.setBookedForFamilyMember(null);
            paymentRequestQueryModel1.setPatient(patientResponse);
            paymentRequestQueryModel1.setBookedForMedantaUser(null);
            paymentRequestQueryModel1.setOthersFamily("false");
        } else {
            boolean isAppointmentForFamilyMember = getArguments().getBoolean("is_appointment_for_family_members", false);
            if (userType == null) {
                bookForFamilyMember = new BookForFamilyMember(patientIdInt);
                patientResponse = new PatientResponse(patientIdInt);
                paymentRequestQueryModel1.setBookedForFamilyMember(bookForFamilyMember);
                paymentRequestQueryModel1.setPatient(null);
                paymentRequestQueryModel1.setBookedForMedantaUser(null);
                paymentRequestQueryModel1.setOthersFamily("true");
            } else if (userType.equals("user")) {
                bookForFamilyMember = new BookForFamilyMember(patientIdInt);
                patientResponse = new PatientResponse(patientIdInt);
                paymentRequestQueryModel1.setBookedForFamilyMember(bookForFamilyMember);
                paymentRequestQueryModel1.setPatient(null);
                paymentRequestQueryModel1.setBookedForMedantaUser(null);
                paymentRequestQueryModel1.setOthersFamily("true");
            } else {
                bookedForMedantaUserResponse = new BookedForMedantaUserResponse(patientIdInt);
                patientResponse = new PatientResponse(patientIdInt);
                paymentRequestQueryModel1.setBookedForFamilyMember(null);
                paymentRequestQueryModel1.setPatient(null);
                paymentRequestQueryModel1.setBookedForMedantaUser(bookedForMedantaUserResponse);
                paymentRequestQueryModel1.setOthersFamily("false");
            }
        }

        AppointmentRequestsPayment appointmentRequestsPayment = new AppointmentRequestsPayment();

        appointmentRequestsPayment.setBlockReferenceId(mBlockIdReference);
        appointmentRequestsPayment.setPrepaymentMandatory(mIsPrePaymentMendatory);
        appointmentRequestsPayment.setRefundApplicable(mIsRefundApplicable);

        if (mCouponCode != null) {
            appointmentRequestsPayment.setDiscountedAmount(mDiscountAfterCoupnCode != null ? Integer.parseInt(mDiscountAfterCoupnCode) : 0);
            CouponCodeDTO couponCodeDTO = new CouponCodeDTO();
            couponCodeDTO.setCouponCode(mCouponCode);
            appointmentRequestsPayment.setCouponCodeDTO(couponCodeDTO);
        }

        // The original amount is set only when the fee model carries a fee, unlike the offline
        // request which expects it.
        if (mAppointmentFollowUpModel != null && mAppointmentFollowUpModel.getData() != null) {
            if (mAppointmentFollowUpModel.getData().getApplicableFee() != null)
                appointmentRequestsPayment.setOriginalAmount(Integer.parseInt(mAppointmentFollowUpModel.getData().getApplicableFee()));
        }

        paymentRequestQueryModel1.setAppointmentRequestsPayment(appointmentRequestsPayment);

        if (mCouponCode != null) {
            paymentRequestQueryModel1.setAppointmentfees(mDiscountAfterCoupnCode);
        } else {
            paymentRequestQueryModel1.setAppointmentfees(mAppointmentFees);
        }

        paymentRequestQueryModel1.setDiscountedFromHis("N");

        Schedule schedule = new Schedule();
        try {
            // A dashed date is parsed as yyyy-MM-dd HH:mm and written back as dd/MM/yyyy plus
            // HH:mm:ss, so time 14:30 becomes 14:30:00. Instant bookings then replace the time
            // with instant_booking_time plus ":00", for example 09:15 becomes 09:15:00.
            if (mAppointmentDate.contains("-")) {
                String scheduleDate = mAppointmentDate + " " + mAppointmentTime;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date date = simpleDateFormat.parse(scheduleDate);
                SimpleDateFormat newFormat = new SimpleDateFormat("dd/MM/yyyy");
                schedule.setDate(newFormat.format(date));
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
                schedule.setTime(timeFormat.format(date));

                boolean isInstantBooking = (boolean) getArguments().getBoolean("is_instant_booking", false);
                if (isInstantBooking) {
                    String scheduleData = newFormat.format(date);
                    String reschedule_time = getArguments().getString("instant_booking_time");
                    schedule.setDate(scheduleData);
                    schedule.setTime(reschedule_time + ":00");
                }
            } else {
                // A date without a dash is taken as already formatted and no time is set; any
                // parse error leaves the schedule partly filled and the request still goes out.
                schedule.setDate(mAppointmentDate);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        paymentRequestQueryModel1.setSchedule(schedule);

        if (mChargeableVisitType == null) {
            paymentRequestQueryModel1.setVisitTypeCode("");
        } else {
            paymentRequestQueryModel1.setVisitTypeCode(mChargeableVisitType);
        }

        APIHandler<PaymentRequestResponse> apiHandler = new APIHandler<>();
        apiHandler.callPaymentRequestAPI(mActivity, paymentRequestQueryModel1, new APIListener<PaymentRequestResponse>() {
            @Override
            public void onSuccess(PaymentRequestResponse paymentRequestResponse, int status) {
                if (status == 200) {
                    mPrePaymentAppointmentid = paymentRequestResponse.getAppointmentId();
                    if (mUploadedFileNameArray != null && mUploadedFileNameArray.size() > 0) {
                        uploadFilestoTheServerIncaseofPayNow(mListofFileIdsArray, mPrePaymentAppointmentid, paymentRequestResponse.getPaymentRequestParameters());
                    } else {
                        OrderResponse orderResponse = paymentRequestResponse.getPaymentRequestParameters();
                        initPayTm(orderResponse);
                    }
                } else if (status == 400) {
                    if (paymentRequestResponse != null && paymentRequestResponse.getMessage() != null) {
                        if (paymentRequestResponse.getMessage().startsWith("Your time has elapsed") || paymentRequestResponse.getMessage().startsWith("It has been more than")) {
                            SnackBarHandler.getSnackBar().raiseSnackBar(paymentRequestResponse.getMessage(), "OK");
                            mActivity.getFragmentManager().popBackStack();
                        } else {
                            SnackBarHandler.getSnackBar().raiseSnackBar(paymentRequestResponse.getMessage(), "OK");
                        }
                    }
                }
            }

            // The counter was cancelled before the request, so it is restarted here;
            // CountDownTimer.start begins again from the full five minutes.
            @Override
            public void onFailed(Throwable e) {
                if (e instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
                if (mCountDownTimer != null) {
                    mCountDownTimer.start();
                }
            }
        });
    }

    /**
     * Hits the api to check previous payments.
     *
     * @param appointmentId - for which payment is initialised.
     */
    private void checkPreviousPayments(final int appointmentId) {
        // Sends the switched-profile flag and id so the payment history of the selected profile is
        // checked.
        APIHandler<PreviousPaymentResponse> apiHandler = new APIHandler<>();
        apiHandler.callPreviousPaymentAPI(mActivity, appointmentId, mSwitchedId, misProfileSwitched, new APIListener<PreviousPaymentResponse>() {
            @Override
            public void onSuccess(PreviousPaymentResponse previousPaymentResponse, int status) {
                if (status == 200) {
                    String message = previousPaymentResponse.getMessage();
                    // The server's message text drives the branch and is matched exactly; only
                    // "Proceed For Payment" fetches an order, "Already Paid" and anything else
                    // just show a notice.
                    if (message.equals("Proceed For Payment")) {
                        // The appointment-details path is passed with the order request, built
                        // from the appointment id.
                        String url = "/dashboard/myAppointments/appointmentDetails/" + appointmentId;
                        getOrderResponse(appointmentId, url);
                    } else if (message.equals("Already Paid")) {
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.already_paid), mActivity.getString(R.string.ok));
                    } else {
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.payment_pending), mActivity.getString(R.string.ok));
                    }
                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar(previousPaymentResponse.getMessage(), mActivity.getString(R.string.ok));
                }
            }

            @Override
            public void onFailed(Throwable e) {
                SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.server_error), mActivity.getString(R.string.ok));
            }
        });
    }

    /**
     * Hits the api to fetch orderResponse.
     *
     * @param appointmentId - identifies the appointment.
     */
    private void getOrderResponse(int appointmentId, String url) {
        // Only status 200 opens the Paytm screen; other statuses end silently.
        APIHandler<OrderResponse> apiHandler = new APIHandler<>();
        apiHandler.getOrderResponse(mActivity, appointmentId, url, new APIListener<OrderResponse>() {
            @Override
            public void onSuccess(OrderResponse orderResponse, int status) {
                if (status == 200) {
                    initPayTm(orderResponse);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.server_error), mActivity.getString(R.string.ok));
            }
        });
    }

    /**
     * Books without a payment step, used for preferred-date requests, zero-fee slots and pay-later
     * on optional-payment slots. Unlike the paid builders it always reads doctor_id and
     * selected_consult_type, so doctor_id must be a numeric string here.
     */
    private void createDataForAppointmentRaise() {
        app.model.patient_condition_post.Doctor doctor = new app.model.patient_condition_post.Doctor();
        ConsultType consultType = new ConsultType();

        String userType = getArguments().getString("user_type");
        String patientId = getArguments().getString("patient_id");
        int patientIdInt = Integer.parseInt(patientId);
        String doctorId = getArguments().getString("doctor_id");
        int doctorIdInt = Integer.parseInt(doctorId);
        doctor = new app.model.patient_condition_post.Doctor(doctorIdInt);
        int consultTypeIndex = getArguments().getInt("selected_consult_type");
        consultType = new ConsultType(consultTypeIndex + 1);

        BookForFamilyMember bookForFamilyMember;
        BookedForMedantaUserResponse bookedForMedantaUserResponse;
        PatientResponse patientResponse;
        PatientQueryPost patientQueryPost = null;
        String isAppointmentForMyself = getArguments().getString("is_appointment_for_myself");
        if (isAppointmentForMyself.equals("true")) {
            patientResponse = new PatientResponse(patientIdInt);
            // The constructor takes family member, query, patient, doctor, consult type,
            // other-user record and the othersFamily flag, in that order.
            patientQueryPost = new PatientQueryPost(null, mQueryOfPatient, patientResponse, doctor, consultType, null, "false");
        } else {
            boolean isAppointmentForFamilyMember = getArguments().getBoolean("is_appointment_for_family_members", false);
            if (userType == null) {
                bookForFamilyMember = new BookForFamilyMember(patientIdInt);
                patientQueryPost = new PatientQueryPost(bookForFamilyMember, mQueryOfPatient, null, doctor, consultType, null, "true");
            } else if (userType.equals("user")) {
                bookForFamilyMember = new BookForFamilyMember(patientIdInt);
                patientQueryPost = new PatientQueryPost(bookForFamilyMember, mQueryOfPatient, null, doctor, consultType, null, "true");
            } else {
                bookedForMedantaUserResponse = new BookedForMedantaUserResponse(patientIdInt);
                patientQueryPost = new PatientQueryPost(null, mQueryOfPatient, null, doctor, consultType, bookedForMedantaUserResponse, "false");
            }
        }

        // The midnight suffix is written back into mPreferredDate, so repeated calls see it and do
        // not append it twice.
        if (mPreferredDate != null && !mPreferredDate.equals("")) {
            if (!mPreferredDate.contains("00:00:00")) {
                mPreferredDate = mPreferredDate + " 00:00:00";
            }
            patientQueryPost.setPreferredDate(mPreferredDate);
        }

        if (mSlotType != null && !mSlotType.equals("")) {
            patientQueryPost.setPreferredTimeSlot(mSlotType);
        }

        if (mRemarks != null && !mRemarks.equals("")) {
            patientQueryPost.setRemarks(mRemarks);
        }

        // The fee from the fee API wins; preferred-date online requests that skipped that API fall
        // back to the consultation_fee argument, and neither present leaves the fee unset.
        if (mAppointmentFees != null) {
            patientQueryPost.setAppointmentfees(Integer.parseInt(mAppointmentFees));
        } else {
            String consultaitonFee = getArguments().getString("consultation_fee");
            if (consultaitonFee != null) {
                patientQueryPost.setAppointmentfees(Integer.parseInt(consultaitonFee));
            }
        }
        if (mClinicCode != null) {
            patientQueryPost.setClinicCode(mClinicCode);
        }

        if (mFacilityId != null) {
            patientQueryPost.setFacilityId(mFacilityId);
        }

        // Only non-null payment flags and the block reference are copied, so preferred-date
        // requests send an empty payment object.
        AppointmentRequestsPayment appointmentRequestsPayment = new AppointmentRequestsPayment();

        if (mIsRefundApplicable != null) {
            appointmentRequestsPayment.setRefundApplicable(mIsRefundApplicable);
        }

        if (mIsPrePaymentMendatory != null) {
            appointmentRequestsPayment.setPrepaymentMandatory(mIsPrePaymentMendatory);
        }

        if (mBlockIdReference != null) {
            appointmentRequestsPayment.setBlockReferenceId(mBlockIdReference);
        }
        patientQueryPost.setAppointmentRequestsPayment(appointmentRequestsPayment);

        if (mChargeableVisitType == null) {
            patientQueryPost.setVisitTypeCode("");
        } else {
            patientQueryPost.setVisitTypeCode(mChargeableVisitType);
        }
        callAppointmentAPI(patientQueryPost);
    }

    private void callAppointmentAPI(PatientQueryPost patientQueryPost) {
        APIHandler<Appointment> apiHandler = new APIHandler<>();
        // Status 200 records the new id and fills a missing location from the facility code.
        // Held-slot bookings next confirm the slot through the schedule API; preferred-date
        // requests go straight to file upload or confirmation.
        apiHandler.callAppointmentForSelfScheduleAPI(mActivity, mIsSelfSchedule, patientQueryPost, new APIListener<Appointment>() {
            @Override
            public void onSuccess(Appointment appointment, int status) {
                if (status == 200) {
                    mAppointmentIdInInt = appointment.getId();

                    mAppointmentLocation = appointment.getAppointmentLocation();
                    if (mAppointmentLocation == null || mAppointmentLocation.equals("")) {
                        String facilityID = appointment.getFacilityId();
                        mAppointmentLocation = createAppointmentLocation(facilityID);
                    }

                    if (mPreferredDate == null) {
                        AppointmentScheduleModel appointmentScheduleModel = (AppointmentScheduleModel) getArguments().getSerializable("schedule_model_for_appointment");
                        callAppointmentScheduleAPI(mAppointmentIdInInt, appointmentScheduleModel);
                    } else {
                        if (mUploadedFileNameArray != null && mUploadedFileNameArray.size() > 0) {
                            uploadFilestoTheServer(mListofFileIdsArray);
                        } else {
                            navigateToAppointmentConfirmation(mAppointmentIdInInt);
                        }
                    }
                } else if (status == 400) {
                    if (appointment != null && appointment.getMessage() != null) {
                        if (appointment.getMessage().startsWith("Your time has elapsed") || appointment.getMessage().startsWith("It has been more than")) {
                            SnackBarHandler.getSnackBar().raiseSnackBar(appointment.getMessage(), mActivity.getString(R.string.ok));
                            mActivity.getFragmentManager().popBackStack();
                        } else {
                            SnackBarHandler.getSnackBar().raiseSnackBar(appointment.getMessage(), mActivity.getString(R.string.ok));
                        }
                    }
                }
            }

            @Override
            public void onFailed(Throwable e) {
                if (e instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }

    /**
     * Turns a facility code into a display label. The facility match ignores case but the clinic
     * code match does not: "GH" splits by clinic code into C004, other codes starting with "CC",
     * and the rest; "DL" and "ML"/"UL" each have one label; null or other codes give "".
     */
    public String createAppointmentLocation(String facilityID) {
        String appointmentLocation = "";
        if (facilityID != null && facilityID.equalsIgnoreCase("GH")) {
            if (mEclinicCode != null && mEclinicCode.equals("C004")) {
                appointmentLocation = "Carewell Heart Center, Partner Hospital, Delhi";
            } else if (mEclinicCode != null && mEclinicCode.startsWith("CC")) {
                appointmentLocation = "Carewell Cybercity";
            } else {
                appointmentLocation = "Carewell Gurgaon";
            }
        } else if (facilityID != null && facilityID.equalsIgnoreCase("DL")) {
            appointmentLocation = "Carewell Delhi";
        } else if ((facilityID != null && facilityID.equalsIgnoreCase("ML")) || (facilityID != null && facilityID.equalsIgnoreCase("UL"))) {
            appointmentLocation = "Carewell Lucknow";
        }
        return appointmentLocation;
    }

    private void callAppointmentScheduleAPI(final int appointmentId, AppointmentScheduleModel appointmentScheduleModel) {
        APIHandler<ResponseBody> apiHandler = new APIHandler<>();
        // Confirms the held slot for the created appointment; on 200 files are attached or
        // confirmation opens, and other statuses stop without a message.
        apiHandler.callAppointmentScheduleAPI(mActivity, appointmentId, appointmentScheduleModel, new APIListener<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody, int status) {
                if (status == 200) {
                    if (mUploadedFileNameArray != null && mUploadedFileNameArray.size() > 0) {
                        uploadFilestoTheServer(mListofFileIdsArray);
                    } else {
                        navigateToAppointmentConfirmation(appointmentId);
                    }
                }
            }

            @Override
            public void onFailed(Throwable e) {
                if (e instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }

    /**
     * Counts 300000 ms in 1000 ms ticks. Each tick formats hours, minutes and seconds and drops
     * the first three characters, so 299000 ms gives "00:04:59" then "04:59". Running out releases
     * the held slot.
     */
    private void startCounter() {
        mCountDownTimer = new CountDownTimer(5 * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String value = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                mCounterTextView.setText(String.valueOf(value.substring(3, value.length())));
            }

            @Override
            public void onFinish() {
                unblockSlot(mBlockIdReference, mFacilityId);
            }
        }.start();
    }

    /**
     * Sends mBlockIdReference and the given facility id. Every outcome, success, error status or
     * failure, goes back, or defers that to onResume when the fragment is paused or the activity
     * is finishing; only status 200 logs the analytics event.
     */
    private void unblockSlot(String referenceId, String facilityId) {
        APIHandler<ResponseBody> apiHandler = new APIHandler<>();
        apiHandler.callUnblockSlotAPI(mActivity, mBlockIdReference, facilityId, new APIListener<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody response, int status) {
                if (status == 200) {
                    FireBaseAnalyticsHandler.logCustomEvent("slot_unblocked", "slot_unblocked");
                    if (mIsAppOnForeground && !mActivity.isFinishing()) { // Call the popbackstack only if the app is in foreground.
                        mActivity.getFragmentManager().popBackStack();
                    } else {
                        isNavigateToBackWhenResumeCalled = true; // The flag checks after being called the onresume whether the navigateBack should be called or not.
                    }
                } else {
                    if (mIsAppOnForeground && !mActivity.isFinishing()) { // Call the popbackstack only if the app is in foreground.
                        mActivity.getFragmentManager().popBackStack();
                    } else {
                        isNavigateToBackWhenResumeCalled = true; // The flag checks after being called the onresume whether the navigateBack should be called or not.
                    }
                }
            }

            @Override
            public void onFailed(Throwable e) {
                if (mIsAppOnForeground && !mActivity.isFinishing()) { // Call the popbackstack only if the app is in foreground.
                    mActivity.getFragmentManager().popBackStack();
                } else {
                    isNavigateToBackWhenResumeCalled = true; // The flag checks after being called the onresume whether the navigateBack should be called or not.
                }
            }
        });
    }

    // Method to setup the connection with the paytm and show paytm ui for payment at the time of booking.
    private void initPayTm(OrderResponse orderResponse) {
        // Copies the server-built order fields, including the checksum, into the parameter map
        // Paytm expects, then initialises the service and opens its payment screen.
        final PaytmPGService paytmPGService = PaytmServer.getPaytmService();
        final HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("CALLBACK_URL", orderResponse.getCALLBACK_URL());
        paramMap.put("CHANNEL_ID", orderResponse.getCHANNEL_ID());
        paramMap.put("CHECKSUMHASH", orderResponse.getCHECKSUMHASH());
        paramMap.put("CUST_ID", orderResponse.getCUST_ID());
        paramMap.put("INDUSTRY_TYPE_ID", orderResponse.getINDUSTRY_TYPE_ID());
        paramMap.put("MID", orderResponse.getMID());
        paramMap.put("ORDER_ID", orderResponse.getORDER_ID());
        paramMap.put("TXN_AMOUNT", orderResponse.getTXN_AMOUNT());
        paramMap.put("WEBSITE", orderResponse.getWEBSITE());

        PaytmOrder paytmOrder = new PaytmOrder(paramMap);
        PaytmMerchant merchant = new PaytmMerchant(
                ApiConstants.CHECKSUM_GENERATE,
                ApiConstants.CHECKSUM_VALIDATE);

        paytmPGService.initialize(paytmOrder, null);

        paytmPGService.startPaymentTransaction(mActivity, true, true,
                new PaytmPaymentTransactionCallback() {
                    @Override
                    public void someUIErrorOccurred(String s) {
                        System.out.println();
                    }

                    @Override
                    public void onTransactionResponse(Bundle bundle) {
                        // The status key is read directly, so the response bundle must carry
                        // STATUS. On success ORDER_ID is dropped and WEBSITE replaced by "WEB_URL"
                        // before the bundle's own keys are merged in, after a 1000 ms delay.
                        if (bundle.getString("STATUS").equals("TXN_SUCCESS")) {
                            FireBaseAnalyticsHandler.logCustomEvent("payment_successful", "payment_successful");
                            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.payment_transaction_successful), mActivity.getString(R.string.ok));
                            paramMap.remove("ORDER_ID");
                            paramMap.put("WEBSITE", "WEB_URL");
                            final Bundle finalBundle = bundle;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    callTransactionResponseAPI(paramMap, finalBundle);
                                }
                            }, 1000);
                        } else {
                            // A declined payment releases the held slot when there is one;
                            // preferred-date and existing-appointment flows have no block
                            // reference.
                            FireBaseAnalyticsHandler.logCustomEvent("payment_declined", "payment_declined");
                            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.payment_transaction_failed), mActivity.getString(R.string.ok));
                            if (mBlockIdReference != null) {
                                unblockSlot(mBlockIdReference, mFacilityId);
                            }
                        }
                    }

                    // The counter was cancelled before payment began; network loss, back press and
                    // cancel restart it from five minutes so the held slot can still expire.
                    @Override
                    public void networkNotAvailable() {
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                        if (mCountDownTimer != null) {
                            mCountDownTimer.start();
                        }
                    }

                    @Override
                    public void clientAuthenticationFailed(String s) {
                        System.out.println();
                    }

                    @Override
                    public void onErrorLoadingWebPage(int i, String s, String s1) {
                    }

                    @Override
                    public void onBackPressedCancelTransaction() {
                        if (mCountDownTimer != null) {
                            mCountDownTimer.start();
                        }
                    }

                    @Override
                    public void onTransactionCancel(String s, Bundle bundle) {
                        FireBaseAnalyticsHandler.logCustomEvent("payment_cancelled", "payment_cancelled");
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.transaction_cancelled), mActivity.getString(R.string.ok));
                        if (mCountDownTimer != null) {
                            mCountDownTimer.start();
                        }
                    }
                });
    }

    /**
     * Merges every key of the Paytm response bundle into the order map as strings and posts it; a
     * null bundle sends nothing.
     */
    private void callTransactionResponseAPI(HashMap<String, String> map, Bundle inResponse) {
        if (inResponse != null) {
            Set<String> key = inResponse.keySet();
            for (String keyItem : key) {
                map.put(keyItem, inResponse.get(keyItem).toString());
            }

            APIHandler<String> apiHandler = new APIHandler<>();
            apiHandler.callTransactionResponseAPI(mActivity, map, new APIListener<String>() {
                @Override
                public void onSuccess(String jsonObject, int status) {
                    // For an existing appointment, status 200 just goes back if the fragment is in
                    // the foreground. For a new booking the response text is parsed as a URI and
                    // its status query value decides: SUCCESS opens confirmation for the paid
                    // appointment id; EOPD_FAILURE or anything else shows the error message and,
                    // after 1500 ms, runs the first-login or home flow.
                    if (status == 200) {
                        if (mAppointmentId != null) {
                            if (mIsAppOnForeground) {
                                getFragmentManager().popBackStack();
                            }
                        } else {
                            String statusResponse = Uri.parse(jsonObject).getQueryParameter("status");
                            if (statusResponse != null && statusResponse.equals("SUCCESS")) {
                                FireBaseAnalyticsHandler.logCustomEvent("appointment_scheduled", "appointment_scheduled");
                                navigateToAppointmentConfirmation(mPrePaymentAppointmentid);
                            } else if (statusResponse != null && statusResponse.equals("EOPD_FAILURE")) {
                                FireBaseAnalyticsHandler.logCustomEvent("error_in_appointment_schedule", statusResponse);
                                SnackBarHandler.getSnackBar().raiseSnackBar("Something went wrong. Please contact 0000-0000000 or support@carewell.example", "OK");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        actionOnWillDoLater();
                                    }
                                }, 1500);
                            } else {
                                SnackBarHandler.getSnackBar().raiseSnackBar("Something went wrong. Please contact 0000-0000000 or support@carewell.example", "OK");
                                FireBaseAnalyticsHandler.logCustomEvent("error_in_appointment_schedule", "Something went wrong. Please contact 0000-0000000 or support@carewell.example");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        actionOnWillDoLater();
                                    }
                                }, 1500);
                            }
                        }
                    } else {
                        // A non-200 answer is read the same way, so a status=SUCCESS query value
                        // still opens confirmation; only the last branch also calls
                        // paymentProcessError for an existing appointment.
                        String statusResponse = Uri.parse(jsonObject).getQueryParameter("status");
                        if (statusResponse != null && statusResponse.equals("SUCCESS")) {
                            FireBaseAnalyticsHandler.logCustomEvent("appointment_scheduled", "appointment_scheduled");
                            navigateToAppointmentConfirmation(mPrePaymentAppointmentid);
                        } else if (statusResponse != null && statusResponse.equals("EOPD_FAILURE")) {
                            SnackBarHandler.getSnackBar().raiseSnackBar("Something went wrong. Please contact 0000-0000000 or support@carewell.example", "OK");
                            FireBaseAnalyticsHandler.logCustomEvent("error_in_appointment_schedule", statusResponse);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    actionOnWillDoLater();
                                }
                            }, 1500);
                        } else {
                            SnackBarHandler.getSnackBar().raiseSnackBar("Something went wrong. Please contact 0000-0000000 or support@carewell.example", "OK");
                            FireBaseAnalyticsHandler.logCustomEvent("error_in_appointment_schedule", "Something went wrong. Please contact 0000-0000000 or support@carewell.example");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    actionOnWillDoLater();
                                }
                            }, 1500);
                            if (mAppointmentId != null) {
                                paymentProcessError(mPrePaymentAppointmentid);
                            }
                        }
                    }
                }

                @Override
                public void onFailed(Throwable e) {
                    // A failed call after a successful payment still moves on through
                    // paymentProcessError.
                    paymentProcessError(mPrePaymentAppointmentid);
                }
            });
        }
    }

    /**
     * After 1000 ms an existing appointment goes back, while a new booking opens its confirmation,
     * since the payment already went through.
     */
    private void paymentProcessError(final int prePaymentAppointmentid) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mAppointmentId != null) {
                    getFragmentManager().popBackStack();
                } else {
                    navigateToAppointmentConfirmation(prePaymentAppointmentid);
                }
            }
        }, 1000);
    }

    /**
     * Fills the screen for new bookings from arguments. The doctor name uses the prefix when
     * given, nothing extra for an empty prefix, and the Dr string when the prefix is null. A
     * patient of "for myself", in any case, shows the stored user name.
     */
    private void updateUI() {
        String selectedPatient = getArguments().getString("selected_patient");
        DoctorDto doctorDto = (DoctorDto) getArguments().getSerializable("doctor_dto");
        if (doctorDto != null) {
            Image image = doctorDto.getImage();
            if (image != null && image.getUrl() != null) {
                Glide.with(this).load(image.getUrl()).into(mDoctorImage);
            }

            String firstName = doctorDto.getFirstName();
            String lastName = doctorDto.getLastName();
            if (doctorDto != null && doctorDto.getPrefix() != null) {
                if (doctorDto.getPrefix().equals("")) {
                    mDoctorName.setText(firstName + " " + lastName);
                } else {
                    mDoctorName.setText(doctorDto.getPrefix() + " " + firstName + " " + lastName);
                }
            } else {
                mDoctorName.setText(getString(R.string.dr) + " " + firstName + " " + lastName);
            }

            if (doctorDto.getSpecializations() != null && doctorDto.getSpecializations().size() > 0) {
                Specilazation specilazation = doctorDto.getSpecializations().get(0);
                mSpecilityTextView.setText(specilazation.getName());
            }
            if (doctorDto.getQualifications() != null && doctorDto.getQualifications().size() > 0) {
                Qualification qualification = doctorDto.getQualifications().get(0);
                mQualificationTextView.setText(qualification.getName());
            }
        }

        if (selectedPatient != null) {
            if (selectedPatient.toLowerCase().equals("for myself")) {
                mPatientNameTextView.setText(Prefs.getUserNameInfo(mActivity));
            } else {
                mPatientNameTextView.setText(selectedPatient);
            }
        }

        // The file name list is replaced by the argument value, which may be null; the ids are
        // read only when names exist, keeping the two lists paired.
        mUploadedFileNameArray = getArguments().getStringArrayList("file_name_array");
        if (mUploadedFileNameArray != null && mUploadedFileNameArray.size() > 0) {
            mListofFileIdsArray = getArguments().getStringArrayList("file_ids_array");
            setAdapter();
        }

        if (mQueryOfPatient != null) {
            mPatientQuery.setText(mQueryOfPatient);
        }
    }

    // This method is for upload the files to the server.
    private void uploadFilestoTheServer(ArrayList<String> fileIdlist) {
        // File ids are sent as one comma-joined string, for example ids 12 and 34 become "12,34",
        // attached to mAppointmentIdInInt; on 200 confirmation opens.
        String commaSeparatedFileIdsList = TextUtils.join(",", fileIdlist);
        APIHandler<ResponseBody> apiHandler = new APIHandler<>();
        apiHandler.callDocumentUploadAPI(mActivity, mAppointmentIdInInt, commaSeparatedFileIdsList, new APIListener<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody, int status) {
                if (status == 200) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.file_uploaded_successfully), mActivity.getString(R.string.ok));
                    navigateToAppointmentConfirmation(mAppointmentIdInInt);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                if (e instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }

    // This method is for upload the files to the server.
    private void uploadFilestoTheServerIncaseofPayNow(ArrayList<String> fileIdlist, int appointmentId, final OrderResponse orderResponse) {
        // Same upload as above but for the id returned by the payment request, and on 200 it opens
        // Paytm with the order from that request instead of confirming.
        String commaSeparatedFileIdsList = TextUtils.join(",", fileIdlist);
        APIHandler<ResponseBody> apiHandler = new APIHandler<>();
        apiHandler.callDocumentUploadAPI(mActivity, appointmentId, commaSeparatedFileIdsList, new APIListener<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody, int status) {
                if (status == 200) {
                    // At the time of booking.
                    initPayTm(orderResponse);

                }
            }

            @Override
            public void onFailed(Throwable e) {
                if (e instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }

    /**
     * Rebuilds the adapter from the current name list, sizes the list view to its rows through
     * Utils and marks every file as uploaded.
     */
    private void setAdapter() {
        mUploadedItemsAdapter = new UploadedItemsAdapter(mActivity, mUploadedFileNameArray, this);
        mUploadedFileListView.setAdapter(mUploadedItemsAdapter);
        Utils.setListViewHeightBasedOnChildren(mUploadedFileListView);
        mUploadedItemsAdapter.setAllFilesUploaded(true);
    }

    /**
     * Cancels the hold counter so it cannot release the slot after booking, then replaces this
     * fragment in its parent container with the confirmation screen. The same arguments bundle is
     * reused with the id added; consult type 3 also gets a location from mFacilityId.
     * commitAllowingStateLoss lets this run from callbacks that arrive after state is saved.
     */
    private void navigateToAppointmentConfirmation(int appointmentId) {
        cancelCountDownTimer();
        Bundle args = getArguments();
        Fragment fragment = new AppointmentConfirmationFragment();
        args.putInt("id", appointmentId);
        if (mPreferredDate != null) {
            args.putBoolean("is_slot_booked", false);
        } else {
            int consultaitonMode = getArguments().getInt("selected_consult_type");
            if (consultaitonMode == 3) {
                mAppointmentLocation = createAppointmentLocation(mFacilityId);
                args.putString("appointment_location", mAppointmentLocation);
            }
            args.putBoolean("is_slot_booked", true);
        }
        args.putInt("selected_consult_type", getArguments().getInt("selected_consult_type"));
        fragment.setArguments(args);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(((ViewGroup) getView().getParent()).getId(), fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void cancelUpload(int index) {
        // The index is checked against the id list; both entries are removed and the adapter
        // rebuilt so the list on screen matches the ids that will be sent.
        if (index < mListofFileIdsArray.size()) {
            String fileName = mUploadedFileNameArray.get(index);
            mUploadedFileNameArray.remove(fileName);

            String fileId = mListofFileIdsArray.get(index);
            mListofFileIdsArray.remove(fileId);

            setAdapter();
            mUploadedItemsAdapter.cancelFileUpload();
        }
    }

    /**
     * Follows the same three cases as the back button and always returns true, meaning the back
     * press is handled here.
     */
    public boolean onBackPressed() {
        cancelCountDownTimer();
        if (mAppointmentId != null) {
            getFragmentManager().popBackStack(); // Here is the case from the appointment list.
        } else if (mPreferredDate != null) {
            getFragmentManager().popBackStack(); // Here is the case from the self schedule.
        } else {
            unblockSlot(mBlockIdReference, mFacilityId); // This is the case from the instant booking and reschedule.
        }
        return true;
    }

    /**
     * user will not proceed to pay for the appointment.
     */
    private void actionOnWillDoLater() {
        // On a first login the terms dialog decides: accepting opens the password change screen,
        // cancelling clears the token and restarts at the main activity. Any later login goes
        // home.
        if (Prefs.getIsUserFirstLogin(mActivity)) {
            Prefs.setIsUserFirstLogin(mActivity, false);
            mTermsAndConditionDialog = new TermsAndConditionDialog();
            mTermsAndConditionDialog.raiseAlertDialog(mActivity, new TermsAndConditionDialog.TermsAndConditionsAccepted() {
                @Override
                public void successFulLAccepted() {
                    Prefs.setIsTermsAccepted(mActivity, true);
                    navigateToChangePassword();
                }

                @Override
                public void cancelTermsAndCondition() {
                    Prefs.setToken(mActivity, null);
                    Intent intent = new Intent(mActivity, MainActivity.class);
                    startActivity(intent);
                    mActivity.finish();
                }
            });
        } else {
            navigateToHome();
        }
    }

    /**
     * Opens the dashboard for the logged-in user; when a profile was switched, the extras bundle
     * overrides selected_profile with that profile's id.
     */
    private void navigateToHome() {
        Bundle arguments = new Bundle();
        Intent intent = new Intent(mActivity, MedantaDashboardActivity.class);
        intent.putExtra("selected_profile", Prefs.getUserId(mActivity));
        boolean isProfileSwitched = getArguments().getBoolean("is_profile_switched");
        if (isProfileSwitched) {
            arguments.putInt("selected_profile", getArguments().getInt("selected_profile"));
            arguments.putBoolean("is_profile_switched", isProfileSwitched);
        }
        intent.putExtras(arguments);
        startActivity(intent);
        mActivity.finish();
    }

    /**
     * Reuses this fragment's arguments, adding is_first_login, so the password screen receives the
     * same booking context.
     */
    private void navigateToChangePassword() {
        Bundle args = getArguments();
        Fragment fragment = new ChangeNewPasswordFragment();
        args.putBoolean("is_first_login", true);
        fragment.setArguments(args);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(((ViewGroup) getView().getParent()).getId(), fragment);
        transaction.commitAllowingStateLoss();
    }
}
