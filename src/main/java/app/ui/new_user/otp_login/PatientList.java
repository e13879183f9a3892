/*
 * Shows the patients passed in as a JSON list in the fragment arguments, lets the user pick one,
 * and runs an OTP login for that patient. The proceed button either logs in with the entry's id
 * or, when the entry has no id, registers it first and then logs in with the id the server
 * returns. A successful login starts a chain of callbacks: the token and user details go to Prefs,
 * the profile is fetched, the Firebase device token is registered, and user attributes are pushed
 * to the MceSdk client. The last step either opens the dashboard activity or, when the arguments
 * carry the instant-physician flag, books an instant slot and adds the appointment confirmation
 * fragment. mSelectedPatientId, mSelectedMember and mProfile are written early in this chain and
 * read by later callbacks, so the steps depend on running in this order.
 */
package app.ui.new_user.otp_login;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.adapters.PatientListAdapter;
import app.analytics.FireBaseAnalyticsHandler;
import app.api.APIHandler;
import app.country_with_flag.BaseFlagFragment;
import app.listeners.APIListener;
import app.listeners.IOnBackPressed;
import app.model.DeviceToken;
import app.model.Login;
import app.model.NewPatient;
import app.model.Patient;
import app.model.Profile;
import app.model.appointment.AppointmentScheduleModel;
import app.model.appointment.DoctorId;
import app.model.appointment.ScheduleForAppointment;
import app.model.instant_booking.InstantBookingResponse;
import app.model.patient_condition_post.ConsultType;
import app.prefs.Prefs;
import app.ui.medanta_user.medanta_user_dashboard.MedantaDashboardActivity;
import app.ui.new_user.home.DashBoardFragmentNew;
import app.ui.new_user.home.MainActivity;
import app.ui.new_user.patient_appointment.AppointmentWithPrepaymentDetailFragment;
import app.utils.SnackBarHandler;
import app.utils.TermsAndConditionDialog;
import app.utils.Utils;

import co.acoustic.mobile.push.sdk.api.MceSdk;
import co.acoustic.mobile.push.sdk.api.attribute.Attribute;
import co.acoustic.mobile.push.sdk.api.attribute.StringAttribute;

import com.google.common.reflect.TypeToken;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;

/**
 * Patient picker inside the OTP login flow; it also handles back presses through IOnBackPressed by
 * swapping in Generate_Otp.
 */
public class PatientList extends BaseFlagFragment implements IOnBackPressed {

    Activity mActivity;
    Profile mProfile;
    /**
     * Read from the arguments and forwarded unchanged to both otpLogin and registerPatient.
     */
    String contactNumber, otp;
    /**
     * Parsed from the "patient_list" argument; when that key is absent the "[]" default gives an
     * empty list, which switches the screen to the empty message.
     */
    List<Patient> patientList;
    PatientListAdapter adapter;
    ListView patientListView;
    RelativeLayout proceed;
    /**
     * Set before login starts, either from the chosen list entry or from the registration
     * response; callInstantBookAPI and the confirmation arguments read both fields later.
     */
    String mSelectedMember;
    String mSelectedPatientId;
    /**
     * Index into patientList reported by the adapter callback; -1 means nothing is chosen, and
     * proceed then only shows a toast.
     */
    int selectedPatientIndex = -1;
    private TermsAndConditionDialog mTermsAndConditionDialog;

    @Override
    public void onAttach(Activity mActivity) {
        super.onAttach(mActivity);
        // Kept for the API callbacks, which use it for Prefs, strings and finishing the host after
        // the fragment is created.
        this.mActivity = mActivity;
    }

    /**
     * Expected keys are patient_list (a JSON array), otp and contactNumber, plus the optional
     * INSTANT_PHYSICIAN boolean read after login; the same Bundle is later reused as the
     * confirmation fragment's arguments.
     */
    public static PatientList newInstance(Bundle args) {
        PatientList fragment = new PatientList();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Gson patients = new Gson();
            // The TypeToken carries the generic type so Gson builds a List<Patient> rather than a
            // list of plain maps.
            patientList = patients.fromJson(getArguments().getString("patient_list", "[]"), new TypeToken<List<Patient>>() {
            }.getType());
            otp = getArguments().getString("otp");
            contactNumber = getArguments().getString("contactNumber");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.mds.medanta.R.layout.fragment_patient_list, container, false);

        patientListView = (ListView) view.findViewById(com.mds.medanta.R.id.patientList);
        proceed = (RelativeLayout) view.findViewById(com.mds.medanta.R.id.proceed);
        if (!patientList.isEmpty()) {
            // The adapter gets a copy in the same order, so the index it reports addresses
            // patientList directly.
            adapter = new PatientListAdapter(getActivity(), new ArrayList<Patient>(patientList), selectedIndex -> selectedPatientIndex = selectedIndex);
            patientListView.setAdapter(adapter);
        } else {
            view.findViewById(com.mds.medanta.R.id.patientList).setVisibility(View.GONE);
            view.findViewById(com.mds.medanta.R.id.emptyPatientMessage).setVisibility(View.VISIBLE);
        }
        // With entries present there are three outcomes: no selection gives a toast, an entry with
        // a server id logs in directly, and an entry without one is registered first. An empty
        // list skips login and opens MainActivity.
        proceed.setOnClickListener(view1 -> {
            boolean isSelecting = !patientList.isEmpty();
            if (isSelecting) {
                if (selectedPatientIndex != -1) {
                    // A null id routes the entry to registerPatient, which ends in the same
                    // otpLogin call once the server returns an id.
                    if (patientList.get(selectedPatientIndex).getId() != null) {
                        mSelectedPatientId = patientList.get(selectedPatientIndex).getId().toString();
                        mSelectedMember = patientList.get(selectedPatientIndex).getPatientName();
                        otpLogin(patientList.get(selectedPatientIndex).getId().toString());
                    } else {
                        registerPatient(patientList.get(selectedPatientIndex));
                    }
                } else
                    Toast.makeText(mActivity, getActivity().getResources().getString(com.mds.medanta.R.string.please_select_a_patient), Toast.LENGTH_LONG).show();
            } else
                navigateToSearchForAppointment();
        });
        return view;
    }

    public void navigateToSearchForAppointment() {
        startActivity(new Intent(getActivity(), MainActivity.class));
        // Finishing the host after starting MainActivity removes the login screens from the back
        // stack.
        mActivity.finish();
    }


    @Override
    public boolean onBackPressed() {
        // Replaces this screen with a new Generate_Otp and returns false to the IOnBackPressed
        // caller.
        changeFragment(new Generate_Otp());
        {
            return false;
        }
    }

    public void changeFragment(Fragment targetFragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.replace(com.mds.medanta.R.id.container, targetFragment);
        // commitAllowingStateLoss lets the swap run even after the host has saved its state, at
        // the cost of losing the transaction if the activity is recreated.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Sends the phone number, OTP and chosen patient id. Only a 200 response stores the user name,
     * token, and the first-login and terms flags, then continues to updateAndNavigateToDashboard.
     * Any other code shows a generic error snackbar.
     */
    public void otpLogin(String patientId) {
        APIHandler otpLoginRequest = new APIHandler();
        otpLoginRequest.otpLogin(mActivity, contactNumber, otp, patientId, new APIListener<Login>() {
            @Override
            public void onSuccess(Login loginResponse, int responseCode) {
                SnackBarHandler snackBar = SnackBarHandler.getSnackBar();

                if (responseCode == 200) {
                    FireBaseAnalyticsHandler.logCustomEvent("login_success", "login_success");
                    String userName = loginResponse.getUserName();
                    Prefs.setUserNameId(mActivity, userName);
                    Prefs.setToken(mActivity, loginResponse.getToken());
                    Prefs.setIsUserFirstLogin(mActivity, true);
                    Prefs.setIsTermsAccepted(mActivity, true);
                    updateAndNavigateToDashboard(loginResponse);

                } else {
                    snackBar.raiseSnackBar(mActivity.getString(com.mds.medanta.R.string.something_went_wrong), mActivity.getString(com.mds.medanta.R.string.ok));
                }
            }

            @Override
            public void onFailed(Throwable t) {
                // Only IOException is reported, as a no-connection snackbar; other failures end
                // silently and the user stays on this list.
                if (t instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(com.mds.medanta.R.string.no_internet_connection), mActivity.getString(com.mds.medanta.R.string.ok));
                }
            }
        });
    }

    /**
     * Stores the name and the first role in the roles list, then continues only for ROLE_PATIENT.
     * For any other role the chain stops here and no screen change follows.
     */
    public void updateAndNavigateToDashboard(Login loginDTO) {
        String token = loginDTO.getToken();
        String role = (String) loginDTO.getRoles().get(0);
        String userName = loginDTO.getUserName();
        Prefs.setUserName(mActivity, userName);
        Prefs.setUserNameInfo(mActivity, loginDTO.getFirstName() + " " + loginDTO.getLastName());
        Prefs.setRole(mActivity, role);

        if (role.equals("ROLE_PATIENT")) {
            Prefs.setToken(mActivity.getApplicationContext(), token);
            callGetProfileAPI(token);
        }

    }

    /**
     * Stores date of birth and gender, then the user id and the Firebase token, and then registers
     * the device. profile.getId() must be a decimal string, or parseInt throws inside the
     * callback.
     */
    public void callGetProfileAPI(final String token) {
        APIHandler apiRequest = new APIHandler();
        apiRequest.callGetProfileAPI(mActivity, token, new APIListener<Profile>() {
            @Override
            public void onSuccess(Profile profile, int responseCode) {
                if (responseCode == 200) {
                    // Kept for updateAcousticData, which reads medantaId, userName and id from it
                    // after device registration.
                    mProfile = profile;
                    // A missing value is written as null, so values left from an earlier login do
                    // not survive.
                    if (profile.getBirthDate() != null) {
                        Prefs.setPatientDOB(mActivity, profile.getBirthDate());
                    } else {
                        Prefs.setPatientDOB(mActivity, null);
                    }

                    if (profile.getGender() != null) {
                        Prefs.setPatientGender(mActivity, profile.getGender());
                    } else {
                        Prefs.setPatientGender(mActivity, null);
                    }

                    Prefs.setUserId(mActivity, Integer.parseInt(profile.getId()));
                    String firebaseToken = FirebaseInstanceId.getInstance().getToken();
                    Prefs.setFirebaseToken(mActivity, firebaseToken);
                    DeviceToken deviceToken = new DeviceToken(firebaseToken, token, "ANDROID");
                    // Registration is skipped if the host is already finishing, which also ends
                    // the chain before the dashboard or booking step.
                    if (!mActivity.isFinishing()) {
                        callDeviceRegister(deviceToken);
                    }
                }
            }

            @Override
            public void onFailed(Throwable t) {
                if (t instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(com.mds.medanta.R.string.no_internet_connection), mActivity.getString(com.mds.medanta.R.string.ok));
                }
            }

        });

    }

    private void callDeviceRegister(DeviceToken deviceToken) {
        APIHandler deviceTokenRequest = new APIHandler();
        // The "register" action selects registration in the shared register/unregister call; only
        // a 200 response continues to updateAcousticData.
        deviceTokenRequest.callDeviceRegisterAndUnregister(mActivity, "register", deviceToken, new APIListener<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody, int responseCode) {
                if (responseCode == 200) {
                    updateAcousticData();
                }
            }

            @Override
            public void onFailed(Throwable t) {
                if (t instanceof IOException)
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(com.mds.medanta.R.string.no_internet_connection), mActivity.getString(com.mds.medanta.R.string.ok));
            }

        });
    }

    /**
     * Builds the sign-up JSON from the list entry plus the stored phone number and OTP. An entry
     * with no email shows an error snackbar and returns without registering.
     */
    private void registerPatient(Patient patient) {
        if (patient.getEmailId() == null) {
            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(com.mds.medanta.R.string.something_went_wrong), mActivity.getString(com.mds.medanta.R.string.ok));
            return;
        }
        // The user name joins the name, phone number, gender and the patient object's string form;
        // the patient id is appended further down when the entry has one.
        String username = patient.getPatientName() + contactNumber + patient.getGender() + patient;


        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("contactNumber", contactNumber);
        jsonObject.addProperty("otp", otp);
        jsonObject.addProperty("birthDate", patient.getDateOfBirth());
        jsonObject.addProperty("email", patient.getEmailId());
        jsonObject.addProperty("firstName", patient.getPatientName());
        jsonObject.addProperty("lastName", "");
        jsonObject.addProperty("gender", patient.getGender());
        jsonObject.addProperty("isValidMedantaId", true);
        jsonObject.addProperty("isdCode", "+91");
        // medantaExist mirrors whether the entry has a patient id, and medantaId is added only in
        // that case.
        jsonObject.addProperty("medantaExist", patient.getPatientId() != null);

        if (patient.getPatientId() != null) {
            jsonObject.addProperty("medantaId", patient.getPatientId().toString());
            username += patient.getPatientId();
        }

        // isdCode, nationality and country are fixed values and are not taken from the entry.
        jsonObject.addProperty("nationality", "Indian");
        jsonObject.addProperty("country", "India");
        jsonObject.addProperty("userName", username);

        APIHandler otpLoginRequest = new APIHandler();
        otpLoginRequest.registerPatient(mActivity, jsonObject, new APIListener<NewPatient>() {
            @Override
            public void onSuccess(NewPatient patient, int responseCode) {
                if (responseCode == 200) {
                    // On a 200 response the name and id come from the created record, so the later
                    // login and booking use the server-assigned id.
                    mSelectedMember = patient.getFirstName() + " " + patient.getLastName();
                    mSelectedPatientId = patient.getId().toString();
                    otpLogin(patient.getId().toString());
                }
            }

            @Override
            public void onFailed(Throwable t) {
                if (t instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(com.mds.medanta.R.string.no_internet_connection), mActivity.getString(com.mds.medanta.R.string.ok));
                }
            }
        });
    }

    /**
     * Pushes medantaId and userName to the queued attributes client. A JSONException is only
     * logged, so navigation still happens.
     */
    private void updateAcousticData() {
        List<Attribute> userAttrList = new LinkedList();
        userAttrList.add(new StringAttribute("medantaId", mProfile.getMedantaId()));
        userAttrList.add(new StringAttribute("userName", mProfile.getUserName()));
        try {
            MceSdk.getQueuedAttributesClient().updateUserAttributes(getActivity(), userAttrList);
        } catch (JSONException e) {
            Log.d("Attribute Error", e.toString());
        }
        Intent homeIntent = new Intent(mActivity, MedantaDashboardActivity.class);
        try {
            // getBoolean gives false when the key is missing. A null argument Bundle throws, and
            // the empty catch lets the flow fall through to the dashboard.
            boolean isInstantBooking = getArguments().getBoolean(DashBoardFragmentNew.INSTANT_PHYSICIAN);
            // On this path the dashboard intent is never started and the host is not finished,
            // because the confirmation fragment is added over this one instead.
            if (isInstantBooking) {
                callInstantBookAPI();
                homeIntent.putExtras(getArguments());
                return;
            }
        } catch (Exception e) {
        }
        // selected_profile passes the numeric profile id to the dashboard.
        homeIntent.putExtra("selected_profile", Integer.parseInt(mProfile.getId()));
        startActivity(homeIntent);
        mActivity.finish();

    }

    /**
     * Requests an instant slot for mSelectedPatientId. A non-200 response shows the server's
     * message, and a failure shows an error snackbar.
     */
    private void callInstantBookAPI() {
        HashMap<String, String> queryMap = new HashMap<>();
        queryMap.put("patientId", String.valueOf(mSelectedPatientId));
        APIHandler instantBookingAPI = new APIHandler();
        instantBookingAPI.callInstantBooking(mActivity, queryMap, new APIListener<InstantBookingResponse>() {
            @Override
            public void onSuccess(InstantBookingResponse instantBookingResponse, int responseCode) {
                if (responseCode == 200) {
                    HashMap<String, String> queryMap1 = new HashMap<>();

                    queryMap1.put("followUpVisit", "false");
                    queryMap1.put("visitDate", instantBookingResponse.getDate());
                    // The time slot is a range split on '-'. For "10:30-10:45" the start "10:30"
                    // becomes appointmentTime, and joined with the date it is passed to
                    // Utils.setTimeZoneForCalender for the hh:mm value.
                    String timeSlot = instantBookingResponse.getTimeSlot().split("-")[0];
                    String instantBookingTime = instantBookingResponse.getDate() + " " + timeSlot;

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(Utils.setTimeZoneForCalender(instantBookingTime));
                    // hh is the 12-hour clock, so the AM/PM marker is lost here; getAMPM supplies
                    // it separately.
                    SimpleDateFormat formatTime = new SimpleDateFormat("hh:mm");
                    String instantBookingTimeIst = formatTime.format(calendar.getTime());
                    queryMap1.put("appointmentTime", timeSlot);
                    queryMap1.put("appointmentDate", instantBookingResponse.getDate());
                    queryMap1.put("visitMode", instantBookingResponse.getConsultations().getConsultationType().getName());
                    queryMap1.put("patientId", String.valueOf(mSelectedPatientId));
                    queryMap1.put("facilityId", instantBookingResponse.getFacilityId());
                    queryMap1.put("doctorId", String.valueOf(instantBookingResponse.getDoctor().getId()));
                    queryMap1.put("clinicCode", instantBookingResponse.getClinicCode());
                    queryMap1.put("isOtherUser", "false");
                    navigateToAppointmentConfirmation(instantBookingResponse.getBlockedRefId(), queryMap1, instantBookingResponse, null, timeSlot, instantBookingTimeIst);
                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar(instantBookingResponse.getMessage(), "OK");
                }

            }

            @Override
            public void onFailed(Throwable t) {
                if (t instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(com.mds.medanta.R.string.no_internet_connection), mActivity.getString(com.mds.medanta.R.string.ok));
                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(com.mds.medanta.R.string.something_went_wrong), mActivity.getString(com.mds.medanta.R.string.ok));
                }
            }
        });
    }

    /**
     * Writes the booking fields into this fragment's own argument Bundle, so patient_list, otp,
     * contactNumber and the instant flag reach the confirmation fragment as well.
     */
    private void navigateToAppointmentConfirmation(String referenceId, HashMap<String, String> queryMap, InstantBookingResponse dto, String userType, String
            instantBookingTime, String instantBookingTimeIst) {
        String queryMapString = new Gson().toJson(queryMap);

        AppointmentWithPrepaymentDetailFragment appototmentConfirmationFragment = new AppointmentWithPrepaymentDetailFragment();
        Bundle args = getArguments();
        args.putBoolean("is_instant_booking", true);
        args.putString("instant_booking_time", (instantBookingTime));
        args.putString("instant_booking_time_ist", (instantBookingTimeIst));
        args.putString("block_ref_id", (referenceId));
        args.putString("queryMap", queryMapString);
        args.putString("isPrePayment", dto.getPrepaymentMandatory());
        args.putString("refundApplicable", dto.getRefundApplicable());
        args.putString("remarks", null);
        args.putSerializable("doctor_dto", dto.getDoctor());
        args.putString("preferred_date", null);
        args.putString("preferred_slot_time", null);
        args.putString("selected_consult_mode", dto.getConsultations().getConsultationType().getName());
        AppointmentScheduleModel model = null;
        // If the date is not in yyyy-MM-dd form, the ParseException is only printed and
        // schedule_model_for_appointment is left out of the arguments.
        try {
            model = createModelForAppointmentScheduleIfNeeded(dto);
            args.putSerializable("schedule_model_for_appointment", model);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        args.putBoolean("is_appointment_for_family_members", false);
        if (userType != null)
            args.putString("user_type", userType);
        args.putString("selected_patient", mSelectedMember);
        args.putString("is_appointment_for_myself", String.valueOf(true));
        System.out.println("is myself true");
        args.putString("patient_id", String.valueOf(mSelectedPatientId));
        args.putString("doctor_id", String.valueOf(dto.getDoctor().getId()));
        // The consultation type id is stored minus one, so id 2 becomes index 1;
        // createModelForAppointmentScheduleIfNeeded adds the 1 back.
        args.putInt("selected_consult_type", dto.getConsultations().getConsultationType().getId() - 1);
        args.putString("selected_doctor", dto.getDoctor().getFirstName() + " " + dto.getDoctor().getLastName());
        args.putString("AM_PM", getAMPM(dto));


        appototmentConfirmationFragment.setArguments(args);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // The fragment is added, not replaced, into the parent container of this view and pushed
        // onto the back stack, so back returns to this list.
        transaction.add(((ViewGroup) (getView().getParent())).getId(), appototmentConfirmationFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Repeats the date and start-time conversion from the booking callback, but formats with
     * pattern "a" to return only the AM or PM marker.
     */
    private String getAMPM(InstantBookingResponse dto) {
        String timeSlot = dto.getTimeSlot().split("-")[0];
        String instantBookingTime = dto.getDate() + " " + timeSlot;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(Utils.setTimeZoneForCalender(instantBookingTime));
        SimpleDateFormat formatTime = new SimpleDateFormat("a");
        return formatTime.format(calendar.getTime());
    }

    /**
     * Converts the date from yyyy-MM-dd to dd/MM/yyyy and appends seconds to the start time, so
     * "10:30-10:45" becomes "10:30:00". It throws ParseException on a malformed date.
     */
    private AppointmentScheduleModel createModelForAppointmentScheduleIfNeeded(InstantBookingResponse dto) throws ParseException {
        int consultType = 1;

        int selectedConsultType = dto.getConsultations().getConsultationType().getId() - 1;
        AppointmentScheduleModel model = new AppointmentScheduleModel();
        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(dto.getDate());

        String finalDate = new SimpleDateFormat("dd/MM/yyyy").format(date);
        ScheduleForAppointment schedule = new ScheduleForAppointment();
        String time = dto.getTimeSlot().split("-")[0] + ":00";
        schedule.setDate(finalDate);
        schedule.setTime(time);
        model.setSchedule(schedule);
        model.setClinicCode(dto.getClinicCode());
        model.setFacilityId(dto.getFacilityId());
        model.setOverbooking(false);
        model.setOriginStatus("NEW");
        DoctorId id = new DoctorId();
        id.setId(dto.getDoctor().getId());
        // consultType 1 plus (id − 1) restores the original consultation type id: for example, id
        // 3 gives 1 + 2 = 3.
        model.setConsultationType(new ConsultType(consultType + selectedConsultType));
        model.setDoctor(id);

        return model;
    }

}
