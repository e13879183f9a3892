/*
 * Base for the screens of an appointment-booking flow that pass an arguments Bundle from one
 * screen to the next. It inflates each screen's layout, wires a back button, and offers init
 * methods that fill shared header rows (patient, ailment, consult type, doctor) and attach edit
 * icons to them. Most edit and back clicks branch on the Bundle's "is_from_no_existing" flag. When
 * the flag is false they pop the fragment back stack to a named earlier screen. When it is true
 * they either open another screen or ask the server to delete the user by the Bundle's email, then
 * pop once the delete returns 200.
 */
package app.ui.new_user.patient_appointment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.APIHandler;
import app.country_with_flag.BaseFlagFragment;
import app.listeners.APIListener;
import app.model.search_doctor.DoctorDto;
import app.model.user_updates.DeleteUser;
import app.ui.new_user.home.SearchForAppointmentFragment;
import app.utils.Constants;
import app.utils.SnackBarHandler;

import com.mds.medanta.R;

/**
 * Subclasses supply the layout and view wiring through the three abstract methods; onCreateView
 * calls initializeLayoutId and onActivityCreated calls initializeViews, so the second sees the
 * view the first inflated.
 */
public abstract class BaseFragment extends BaseFlagFragment {

    private static String TAG = BaseFragment.class.getSimpleName();

    /**
     * Header views are kept as fields because updateUI rewrites them later; initConsultView and
     * initDoctorView set them, so updateUI needs both to have run first.
     */
    private ImageView mConsultImage;
    private TextView mSelectedConsultTypeTextView;
    private TextView mSelectedDoctorTextView;
    /**
     * Root view inflated in onCreateView; it stays null until then, so getFragmentView and
     * initializeViews get null if used earlier.
     */
    private View mView;
    /**
     * Activity captured in onAttach; click listeners and the delete call use it to reach the
     * activity's fragment manager and window.
     */
    private Activity mActivity;
    /**
     * Each screen's own: its onCreateView sets it from its flow's "is_ailment" argument, so only
     * screens of an ailment flow take the ailment branch on doctor-edit and back clicks, also when
     * a screen of another flow was shown above them.
     */
    private boolean isAilmentViewInitiated = false;

    /**
     * Called in onActivityCreated before initializeViews, and its return value is dropped there,
     * so anything a subclass needs must come from the call itself.
     */
    protected abstract Activity getFragmentActivity();

    /**
     * The returned layout must contain a view with id back, because onCreateView sets a click
     * listener on it without a null check.
     */
    protected abstract int initializeLayoutId();

    /**
     * Receives the root view from onCreateView once the activity exists; subclasses call the init
     * methods below to build their headers.
     */
    protected abstract void initializeViews(View view);

    /**
     * Keys into the arguments Bundle handed from screen to screen; lookups match the string
     * values, not the constant names, so a value such as "is_custom_slots_applied" for
     * IS_REQUEST_FOR_SCHEDULE_APPLIED must stay the same for writers and readers to agree.
     */
    public static final String COVID_LOCATION_ID = "covid_location_id";
    public static final String SELECTED_DOCTOR_ID = "doctor_id";
    public static final String SELECTED_CONSULT_ID = "selected_consultId";
    public static final String SELECTED_CONSULT_MODE = "selected_consult_mode";
    public static final String SELECTED_PATIENT = "selected_patient";
    public static final String SELECTED_PATIENT_ID = "patient_id";
    public static final String SELECTED_DOCTOR = "selected_doctor";
    public static final String CONSULT_FRAGMENT = "consult_fragment";
    public static final String SELECTED_CONSULT_TYPE_ID = "selected_consult_type";
    public static final String IS_SEE_ALL_DOCTORS_ENABLED = "is_see_all_doctors_enabled";
    public static final String IS_INSTANT_BOOKING = "is_instant_booking";
    public static final String IS_AILMENT_OR_TREATMENT_OR_SPECILIZATION = "is_ailment";
    public static final String IS_APPOINTMENT_FOR_MYSELF = "is_appointment_for_myself";
    public static final String IS_APPOINTMNE_FOR_FAMILY_MEMBERS = "is_appointment_for_family_members";
    public static final String CHOOSE_DOCTOR_FOR_ME = "choose_doctor_for_me";
    public static final String DOCTOR_DTO = "doctor_dto";
    public static final String IS_COVID_VACCINATION = "is_covid_vaccination";
    public static final String IS_FIRST_LOGIN = "is_first_login";
    protected static final String CONSULTATION_FEE = "consultation_fee";
    public static final String PREFERRED_DATE = "preferred_date";
    public static final String PREFERRED_TIME_SLOT = "preferred_slot_time";
    public static final String SELECTED_PREFERRED_DATE = "selected_preferred_date";
    public static final String IS_REQUEST_FOR_SCHEDULE_APPLIED = "is_custom_slots_applied";
    public static final String SPECIALIZATION = "specialization";
    public static final String SCHEDULE_MODEL_FOR_APPOINTMENT = "schedule_model_for_appointment";
    public static final String IS_FROM_NON_EXISTING = "is_from_no_existing";
    public static final String MEDANTA_ID = "mphrx_id";
    public static final String TERM = "term";
    public static final String LIST_OF_FAMILY = "list_of_family";
    public static final String PROFILE = "profile";
    public static final String EMAIL = "email";
    public static final String ECLINIC_CODE = "eclinic_code";
    public static final String PHONE = "phone";
    public static final String USER_TYPE = "user_type";
    public static final String QUALIFICATION = "qualification";
    public static final String REMARKS = "remarks";
    protected static final String IS_PRE_PAYMENT = "isPrePayment";
    protected static final String REFUND_APPLICABLE = "refundApplicable";

    protected static final String SLOT_NOT_AVAILABLE = "slots_not_available";

    protected static final String PATIENT_QUERY = "pateint_query";
    protected static final String FACILITY_ID = "facility_id";
    protected static final String BLOCK_ID_REF = "block_ref_id";
    protected static final String SLOT_TIME = "instant_booking_time";
    protected static final String SLOT_TIME_IST = "instant_booking_time_ist";
    protected static final String SLOT_DATE = "slot_date";
    protected static final String FILE_IDS_ARRAY = "file_ids_array";
    protected static final String FILE_NAME_ARRAY = "file_name_array";
    protected static final String QUERY_MAP = "queryMap";

    public static final String OTP = "otp";

    public static final String SELECTED_DISEASE = "selected_disease";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the inflater does not apply the layout root's own
        // layout params, and the container argument is ignored.
        mView = inflater.inflate(initializeLayoutId(), null);
        // getArguments() must be non-null for every subclass, since it is read without a check; a
        // missing key yields false, so screens outside an ailment flow start on the non-ailment
        // branch.
        isAilmentViewInitiated = getArguments().getBoolean(IS_AILMENT_OR_TREATMENT_OR_SPECILIZATION);
        initUI(mView);
        Button backButton = mView.findViewById(R.id.back);
        // Adjust-pan is set on the activity's window, so it stays in effect for later screens in
        // the same activity until something changes it.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is re-read on each click rather than cached, so once a successful
                // delete clears it in the shared Bundle, the same button simply pops the stack.
                if (!getArguments().getBoolean(IS_FROM_NON_EXISTING, false)) {
                    mActivity.getFragmentManager().popBackStack();
                } else {
                    String email = getArguments().getString(EMAIL);
                    // This path pops only after the server answers 200; with the ailment flag set
                    // it pops back to AILMENT_VIEW instead of one entry.
                    callDeleteUserAPI(mActivity, email, isAilmentViewInitiated);

                }
            }
        });
        return mView;
    }

    public void initAilmentView(View view) {
        // Once this runs after onCreateView, the screen counts as ailment flow even when its
        // is_ailment argument was false, which changes where the doctor-edit icons send the user.
        isAilmentViewInitiated = true;
        TextView textView = view.findViewById(R.id.selected_ailment);
        if (getArguments().getBoolean(IS_SEE_ALL_DOCTORS_ENABLED, false)) {
            textView.setText(getString(R.string.see_all_doctors_label));
        } else {
            String term = getArguments().getString(TERM);
            textView.setText(term);
        }

        ImageView mEditDoctor = view.findViewById(R.id.ailment_edit);
        mEditDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = getArguments().getString(EMAIL);
                // For an existing user the edit pops back to and including the AILMENT_VIEW entry;
                // a new user's sign-up is deleted first, with true so the delete callback pops to
                // the same place.
                if (!getArguments().getBoolean(IS_FROM_NON_EXISTING, false)) {
                    navigateToAilmentView();
                } else {
                    callDeleteUserAPI(mActivity, email, true);

                }
            }
        });
    }

    public void initTypeOfConsultView(View view) {
        TextView textView = view.findViewById(R.id.for_appointment);
        String patient = getArguments().getString(SELECTED_PATIENT);
        textView.setText(patient);

        ImageView mEditForSelf = view.findViewById(R.id.edit_myself);
        mEditForSelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new user goes to the contact-detail screen to change their details; an
                // existing user goes back one entry.
                if (getArguments().getBoolean(IS_FROM_NON_EXISTING, false)) {
                    navigateToCheckEmailFragment();
                } else {
                    mActivity.getFragmentManager().popBackStack();
                }
            }
        });

        ImageView mEditDoctor = view.findViewById(R.id.doctor_edit);
        mEditDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = getArguments().getString(EMAIL);
                boolean isFromNonExisting = getArguments().getBoolean(IS_FROM_NON_EXISTING, false);
                // Four outcomes from two flags: ailment plus new user opens a fresh search tagged
                // "ailment_seached"; ailment plus existing user pops to SELECT_A_DOCTOR; otherwise
                // a new user gets a search tagged "doctor_searched" and an existing user pops back
                // to the dashboard. Neither new-user branch deletes the sign-up.
                if (isAilmentViewInitiated) {
                    if (isFromNonExisting) {
                        navigateToAilment("ailment_seached");
                    } else
                        navigateToSelectDoctorView();
                } else {

                    if (isFromNonExisting) {
                        navigateToSearchForAppointment("doctor_searched");
                    } else {

                        navigateToDashBoard();
                    }
                }

            }
        });
    }

    /**
     * Works like initTypeOfConsultView except for the "myself" edit, which for an existing user
     * pops to and including the UserExistingFragment entry instead of one step.
     */
    public void initPatientConditionView(View view) {
        TextView textView = view.findViewById(R.id.for_appointment);
        String patient = getArguments().getString(SELECTED_PATIENT);
        textView.setText(patient);

        ImageView mEditForSelf = view.findViewById(R.id.edit_myself);
        mEditForSelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getArguments().getBoolean(IS_FROM_NON_EXISTING, false)) {
                    navigateToCheckEmailFragment();
                } else {
                    mActivity.getFragmentManager().popBackStack(UserExistingFragment.USER_EXISTED_FRAGMENT, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        });

        ImageView mEditDoctor = view.findViewById(R.id.doctor_edit);
        mEditDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = getArguments().getString(EMAIL);
                boolean isFromNonExisting = getArguments().getBoolean(IS_FROM_NON_EXISTING, false);
                if (isAilmentViewInitiated) {
                    if (isFromNonExisting) {
                        navigateToAilment("ailment_seached");
                    } else
                        navigateToSelectDoctorView();
                } else {

                    if (isFromNonExisting) {
                        navigateToSearchForAppointment("doctor_searched");
                    } else {

                        navigateToDashBoard();
                    }
                }

            }
        });
    }

    public void navigateToCheckEmailFragment() {
        // setArguments then gives the new screen this screen's Bundle object itself, so flag
        // changes made there, such as clearing is_from_no_existing, are seen here too.
        Fragment fragment = ContactDetailFragment.getInstance(getArguments());
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragment.setArguments(getArguments());
        Fragment existingFragment = mActivity.getFragmentManager().findFragmentById(R.id.container);
        // Only a SearchForAppointmentFragment in the container is hidden; any other screen there
        // stays visible under the added one.
        if (existingFragment instanceof SearchForAppointmentFragment) {
            fragmentTransaction.hide(existingFragment);

        }
        // Added into the container holding this screen's view, so getView() must be non-null and
        // attached; the tag and back-stack name are SEARCH_FOR_APPOINTMENT, the same name
        // navigateToDashBoard pops to.
        fragmentTransaction.add(((ViewGroup) (getView().getParent())).getId(), fragment, SearchForAppointmentFragment.SEARCH_FOR_APPOINTMENT);
        fragmentTransaction.addToBackStack(SearchForAppointmentFragment.SEARCH_FOR_APPOINTMENT);
        // commitAllowingStateLoss lets this run even after the activity saved its state, at the
        // cost that the transaction may be lost if the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void initConsultView(View view) {
        mConsultImage = view.findViewById(R.id.consult_image);
        mSelectedConsultTypeTextView = view.findViewById(R.id.selected_consult);
        int consultId = getArguments().getInt(SELECTED_CONSULT_TYPE_ID);
        // The consult type id indexes two parallel arrays in Constants; it defaults to 0 when
        // absent and must be below both lengths, or an ArrayIndexOutOfBoundsException is thrown.
        // Example: id 2 picks the third header image and the third label.
        mConsultImage.setBackgroundResource(Constants.consultImageIArrayForHeader[consultId]);
        mSelectedConsultTypeTextView.setText(Constants.consultTypeArray[consultId]);
        ImageView editConsultImage = view.findViewById(R.id.edit_consult);
        editConsultImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToConsultView();
            }
        });
    }

    public void initDoctorView(View view) {

        initUI(view);
        mSelectedDoctorTextView = view.findViewById(R.id.selected_doctor);
        String selectedDoc = getArguments().getString(SELECTED_DOCTOR);
        DoctorDto doctorDto = (DoctorDto) getArguments().getSerializable(DOCTOR_DTO);
        // With choose-for-me the name is shown as given. Otherwise an empty prefix shows the bare
        // name, and a non-empty prefix is joined with a space, so prefix "Prof." and name "N" give
        // "Prof. N". A missing DoctorDto or null prefix falls back to the dr string resource plus
        // a space.
        if (getArguments().getBoolean(CHOOSE_DOCTOR_FOR_ME)) {
            mSelectedDoctorTextView.setText(selectedDoc);
        } else {
            if (doctorDto != null && doctorDto.getPrefix() != null) {
                if (doctorDto.getPrefix().equals(""))
                    mSelectedDoctorTextView.setText(selectedDoc);
                else
                    mSelectedDoctorTextView.setText(doctorDto.getPrefix() + " " + selectedDoc);
            } else {
                mSelectedDoctorTextView.setText(getString(R.string.dr) + " " + selectedDoc);
            }

        }


        ImageView mEditDoctor = view.findViewById(R.id.doctor_edit);
        mEditDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = getArguments().getString(EMAIL);
                // Unlike the other doctor-edit icons, a new user here has the sign-up deleted
                // rather than a new search opened, and the delete then pops one entry since false
                // is passed.
                if (!getArguments().getBoolean(IS_FROM_NON_EXISTING, false)) {
                    if (isAilmentViewInitiated) {
                        navigateToSelectDoctorView();
                    } else {
                        navigateToDashBoard();
                    }
                } else {
                    callDeleteUserAPI(mActivity, email, false);

                }

            }
        });
    }

    /**
     * Header for a screen whose only edit icon pops to and including the USER_EXISTED_FRAGMENT
     * entry for an existing user, or deletes the new user and pops one entry.
     */
    public void initViewForOTPorPatientCondition(View view) {
        TextView textView = view.findViewById(R.id.for_appointment);
        String patient = getArguments().getString(SELECTED_PATIENT);
        textView.setText(patient);
        ImageView mEditForSelf = view.findViewById(R.id.edit_myself);
        mEditForSelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = getArguments().getString(EMAIL);
                if (!getArguments().getBoolean(IS_FROM_NON_EXISTING, false)) {
                    mActivity.getFragmentManager().popBackStack(UserExistingFragment.USER_EXISTED_FRAGMENT, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                } else {
                    callDeleteUserAPI(mActivity, email, false);

                }
            }
        });
    }

    public void navigateToDashBoard() {
        // Pops the most recent SEARCH_FOR_APPOINTMENT entry and every entry above it; if no entry
        // has that name, nothing is popped.
        mActivity.getFragmentManager().popBackStack(SearchForAppointmentFragment.SEARCH_FOR_APPOINTMENT, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Starts a fresh SearchForAppointmentFragment whose only argument is "searched_type"; none of
     * the current flow's arguments are carried over.
     */
    public void navigateToSearchForAppointment(String searchType) {
        Bundle bundle = new Bundle();
        bundle.putString("searched_type",
                searchType);
        Fragment fragment = SearchForAppointmentFragment.getInstance(bundle);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        // A null name leaves the entry unnamed, so it is left only by a plain pop or by popping to
        // a named entry beneath it.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Builds the same transaction as navigateToSearchForAppointment; only the value callers pass
     * differs, "ailment_seached" here against "doctor_searched".
     */
    public void navigateToAilment(String searchType) {
        Bundle bundle = new Bundle();
        bundle.putString("searched_type",
                searchType);
        Fragment fragment = SearchForAppointmentFragment.getInstance(bundle);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void navigateToConsultView() {
        // Pops back to and including the consultation-type entry, so the user lands on the screen
        // below it.
        mActivity.getFragmentManager().popBackStack(TypeOfConsultToDoctorFragment.CONSULTATION_TYPE_FRAGMENT, FragmentManager.POP_BACK_STACK_INCLUSIVE);

    }

    public void navigateToAilmentView() {
        // These literal names must equal the back-stack names given when those screens were added;
        // with no match the pop does nothing and the click has no visible effect.
        mActivity.getFragmentManager().popBackStack("AILMENT_VIEW", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void navigateToSelectDoctorView() {
        mActivity.getFragmentManager().popBackStack("SELECT_A_DOCTOR", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Rewrites the header from the current arguments, taking the image from
     * Constants.consultImageArray and the doctor text without any prefix; it needs initConsultView
     * and initDoctorView to have set the three fields, else a NullPointerException is thrown.
     */
    public void updateUI() {
        String selectedDoc = getArguments().getString(SELECTED_DOCTOR);
        mSelectedDoctorTextView.setText(selectedDoc);
        int consultType = getArguments().getInt(SELECTED_CONSULT_TYPE_ID);
        mConsultImage.setBackgroundResource(Constants.consultImageArray[consultType]);
        mSelectedConsultTypeTextView.setText(Constants.consultTypeArray[consultType]);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getFragmentActivity();
        // onActivityCreated follows onCreateView in the fragment lifecycle, so mView is already
        // inflated here.
        initializeViews(mView);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returns the view built in onCreateView, or null before it runs.
     */
    protected View getFragmentView() {
        return mView;
    }

    /**
     * Deletes the not-yet-registered user by email through APIHandler; the listener decides what
     * happens next, and a failure only shows a server-error snackbar and leaves the stack
     * unchanged.
     */
    private void callDeleteUserAPI(Context context, String email, boolean isAilment) {
        APIHandler<DeleteUser> handler = new APIHandler<>();
        handler.callDeleteUserAPI(mActivity, email, new APIListener<DeleteUser>() {
            @Override
            public void onSuccess(DeleteUser responseModel, int statusCode) {
                // A success with any other status code does nothing: no pop, no message, and the
                // flag stays set, so the next click tries the delete again.
                if (statusCode == 200) {
                    // The sign-up is gone, so the screens sharing this Bundle leave without a delete.
                    getArguments().putBoolean(IS_FROM_NON_EXISTING, false);
                    if (isAilment)
                        navigateToAilmentView();
                    else getFragmentManager().popBackStack();
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                SnackBarHandler.getSnackBar().raiseSnackBar(getString(R.string.server_error), getString(R.string.ok));
            }
        });

    }


}
