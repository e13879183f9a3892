/*
 * Lets a patient type a query about their condition, attach files, and then either book an
 * appointment directly or go on to a slot or preferred-time screen. Each file picked through the
 * camera, gallery or file-manager dialog is uploaded at once. The upload's progress drives one row
 * of the list, and the ids the server returns are kept in a list parallel to the displayed names.
 * Proceed chooses one of three paths. The first creates the appointment, links the stored file ids
 * to it, then opens the confirmation screen. The second forwards the query and both file lists to
 * the slot-booking screen. The third forwards them to the preferred date-and-time screen. Every
 * screen change writes into the same arguments bundle this fragment received and hands it on, so
 * keys set here build on the ones already passed in.
 */
package app.ui.new_user.patient_appointment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import app.adapters.UploadedItemsAdapter;
import app.api.APIHandler;
import app.helpers.ProgressRequestBody;
import app.helpers.RuntimePermissionCallback;
import app.listeners.APIListener;
import app.model.appointment.Appointment;
import app.model.appointment.AppointmentScheduleModel;
import app.model.appointment.DoctorSlots;
import app.model.appointment.DoctorSlotsModel;
import app.model.appointment.FileUpload;
import app.model.patient_condition_post.AppointmentRequestsPayment;
import app.model.patient_condition_post.BookForFamilyMember;
import app.model.patient_condition_post.BookedForMedantaUserResponse;
import app.model.patient_condition_post.ConsultType;
import app.model.patient_condition_post.Doctor;
import app.model.patient_condition_post.PatientQueryPost;
import app.model.patient_condition_post.PatientResponse;
import app.utils.AndroidRuntimePermissionsHandler;
import app.utils.FilePath;
import app.utils.SnackBarHandler;
import app.utils.Utils;
import app.utils.ValidationUtil;

import com.mds.medanta.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Serves as click listener for its own buttons, as cancel listener for the uploaded-items adapter,
 * and as progress callback for upload request bodies, so one instance receives events from all
 * three sources.
 */
public class PatientConditionFragment extends BaseFragment implements View.OnClickListener, UploadedItemsAdapter.CancelUploadListener, ProgressRequestBody.UploadCallbacks {

    /**
     * Activity captured on attach; strings, dialogs, permission checks and every API call in this
     * class go through it rather than getActivity().
     */
    private Activity mActivity;

    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the three sources
     * apart by these values, so they must stay distinct.
     */
    public static final int CAMERA_REQUEST = 1;
    public static final int GALLERY_REQUEST = 2;
    private static final int PICK_FILE_REQUEST = 3;

    private Button mBack;

    private RelativeLayout mProceedLayout;

    private EditText mPatientQueryEdittext;

    /**
     * When true, the back button is disabled and its click is ignored, so the user cannot pop back
     * from this screen.
     */
    private boolean mIsNavigatedFromNOnExisting;

    private boolean mIsChooseDoctorForMeEnable;

    private LinearLayout mUploadFile;

    /**
     * Index of the list row that receives upload progress. It goes up by one on each successful
     * upload and down by one on each cancel, so after two successful uploads a third file's
     * progress goes to row 2, the third row.
     */
    private int mImageIndex = 0;

    private AlertDialog alertDialog;

    /**
     * Absolute path of the temp file handed to the camera, read back in onActivityResult because
     * the camera writes to that file rather than returning a data URI.
     */
    private String mCurrentPhotoPath;

    private String mSelectedFilePath;

    /**
     * Every picked file with a known MIME type is appended here, duplicates included; entries are
     * never removed.
     */
    private ArrayList<File> mFiles = new ArrayList<>();

    private UploadedItemsAdapter mUploadedItemsAdapter;

    private int mFileIndex = 0;

    /**
     * Names shown in the uploaded list, one per picked file, in pick order; a name is added before
     * its upload starts and removed if the upload fails.
     */
    private ArrayList<String> mFileUploadedItemsArray = new ArrayList<>();

    /**
     * One comma-joined string of server ids per successfully uploaded file, aligned by index with
     * the names above; its size is what cancelUpload and the booking path check.
     */
    private ArrayList<String> mFileUploadedItemIdArraylist = new ArrayList<>();

    private ListView mUploadedViews;

    private String mDoctorId;

    private DoctorSlots mDoctorSlots;

    private String mSelectedConsultTypeLabel;

    private int mAppointmentId;

    /**
     * Handle of the most recent upload request, kept so onDestroy can cancel it; earlier uploads
     * are not tracked once a new one starts.
     */
    private Call<List<FileUpload>> mCall;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * The bundle becomes the fragment's arguments; initializeViews and the booking code read many
     * keys from it without null checks on getArguments itself, so it must be supplied.
     */
    public static Fragment getInstance(Bundle bundle) {
        Fragment fragment = new PatientConditionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void initializeViews(View view) {
        mProceedLayout = (RelativeLayout) view.findViewById(R.id.proceed);
        // Choose-doctor-for-me mode hides the consult section, skips slot lookup, and sends
        // proceed straight to appointment creation.
        mIsChooseDoctorForMeEnable = getArguments().getBoolean("choose_doctor_for_me", false);
        mBack = (Button) view.findViewById(R.id.back);
        mUploadFile = (LinearLayout) view.findViewById(R.id.upload_file);
        View ailment = (View) view.findViewById(R.id.ailment_item);
        mUploadedViews = (ListView) view.findViewById(R.id.uploaded_views);
        if(getArguments().getBoolean("is_ailment")) {
            ailment.setVisibility(View.VISIBLE);
            initAilmentView(view);
        }
        initPatientConditionView(view);
        LinearLayout doctorView = (LinearLayout) view.findViewById(R.id.doctor_view);
        LinearLayout consultView = (LinearLayout) view.findViewById(R.id.consult_view);
        initDoctorView(view);
        if(mIsChooseDoctorForMeEnable) {
            consultView.setVisibility(View.GONE);
        } else {
            initConsultView(view);
        }
        // These three arguments decide what proceed does: the doctor id and consult label feed the
        // slot query, and the last flag locks the back button.
        mDoctorId = (String) getArguments().getString("doctor_id");
        mSelectedConsultTypeLabel = getArguments().getString("selected_consult_mode");
        mIsNavigatedFromNOnExisting = getArguments().getBoolean("is_from_no_existing");
        setmIsNavigatedFromNOnExisting(mIsNavigatedFromNOnExisting);
        if(mIsNavigatedFromNOnExisting) {
            mBack.setEnabled(false);
        }
        mPatientQueryEdittext = (EditText) view.findViewById(R.id.patient_query_edit_text);
        mBack.setOnClickListener(this);
        mProceedLayout.setOnClickListener(this);
        mUploadFile.setOnClickListener(this);
    }

    @Override
    protected View getFragmentView() {
        return super.getFragmentView();
    }

    /**
     * Proceed only acts when the query text is non-empty. Choose-doctor-for-me books at once. An
     * "offline" consult label, in any case, goes to the preferred date-time screen. Any other
     * label first asks the server for doctor slots starting from today.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.proceed:
                if(ValidationUtil.checkForNonEmpty(mPatientQueryEdittext.getText().toString())) {
                    if(mIsChooseDoctorForMeEnable) {
                        createDataForAppointment();
                    } else {
                        if(mSelectedConsultTypeLabel.toLowerCase().equals("offline")) {
                            navigateToPreferredDateTime(true);
                        } else {
                            getDoctorSlotsAvailability(new Date());
                        }
                    }
                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_add_patient_query), mActivity.getString(R.string.ok));
                }
                break;
            case R.id.back:
                // The disabled button already blocks this, but the flag check also keeps back from
                // popping when the screen was reached from the non-existing flow.
                if(!mIsNavigatedFromNOnExisting) {
                    mActivity.getFragmentManager().popBackStack();
                }
                break;

            case R.id.upload_file:
                raiseFilePickerDialog(mActivity);
                break;
        }
    }

    public boolean ismIsNavigatedFromNOnExisting() {
        return mIsNavigatedFromNOnExisting;
    }

    public void setmIsNavigatedFromNOnExisting(boolean mIsNavigatedFromNOnExisting) {
        this.mIsNavigatedFromNOnExisting = mIsNavigatedFromNOnExisting;
    }

    /**
     * Controls are disabled while a request is in flight so a second pick, proceed or back cannot
     * interleave with the upload; both callbacks enable them again. The request body reports
     * progress to this fragment through the UploadCallbacks methods below.
     */
    private void callFileUploadAPI(File file) {
        mUploadFile.setClickable(false);
        mUploadFile.setEnabled(false);
        mProceedLayout.setEnabled(false);
        mBack.setEnabled(false);
        // A file whose URI yields no MIME type is not sent and only a snackbar is shown.
        if(Utils.getMimeType(Uri.fromFile(file)) != null) {
            ProgressRequestBody requestFile = new ProgressRequestBody(file, this);
            MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
            APIHandler<List<FileUpload>> apiHandler = new APIHandler<>();
            mCall = apiHandler.fileUploadAPI(mActivity, body, new APIListener<List<FileUpload>>() {
                @Override
                public void onSuccess(List<FileUpload> response, int responseCode) {
                    mUploadFile.setClickable(true);
                    mUploadFile.setEnabled(true);
                    mProceedLayout.setEnabled(true);
                    mBack.setEnabled(true);
                    if (responseCode == 200) {
                        // The server may return several records for one file, and every returned
                        // id is kept for attaching to the appointment later, as one comma-joined
                        // entry per file so ids stay in step with names.
                        List<String> fileIds = new ArrayList<>();
                        for(int i = 0; i < response.size(); i++) {
                            fileIds.add(String.valueOf(response.get(i).getId()));
                        }
                        mFileUploadedItemIdArraylist.add(TextUtils.join(",", fileIds));
                        // The finished file's row is set to 100% before mImageIndex advances, so
                        // the next upload reports progress to the following row.
                        mUploadedItemsAdapter.updateProgressBar(mImageIndex, 100);
                        mUploadedItemsAdapter.setAllFilesUploaded(true);
                        mImageIndex = mImageIndex + 1;
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.file_uploaded_successfully), mActivity.getString(R.string.ok));
                    } else {
                        // A file the server refused is dropped from the list, as after a failure.
                        onFailed(new IOException("upload refused: " + responseCode));
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.error_in_uploading), mActivity.getString(R.string.ok));
                    }
                }

                @Override
                public void onFailed(Throwable t) {
                    mUploadFile.setClickable(true);
                    mUploadFile.setEnabled(true);
                    mProceedLayout.setEnabled(true);
                    mBack.setEnabled(true);
                    // Only network failures and refused uploads remove the entry: the name of the
                    // file that failed is dropped from the displayed list, and the list is rebuilt.
                    if (t instanceof IOException) {
                        mFileUploadedItemsArray.remove(file.getName());
                        setAdapter();
                    }
                }
            });
        } else {
            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_select_valid_file), mActivity.getString(R.string.ok));
        }
    }

    /**
     * Joins the per-file id strings with commas, so entries "5,6" and "9" become "5,6,9", and
     * links them all to mAppointmentId in one call. mAppointmentId must already be set by a
     * successful appointment response.
     */
    private void uploadFilestoTheServer(ArrayList<String> fileArray) {
        String fileIds = TextUtils.join(",", fileArray);
        APIHandler<ResponseBody> apiHandler = new APIHandler<>();
        apiHandler.callDocumentUploadAPI(mActivity, mAppointmentId, fileIds, new APIListener<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody response, int responseCode) {
                if(responseCode == 200) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.file_uploaded_successfully), mActivity.getString(R.string.ok));
                    // The confirmation screen opens here only in choose-doctor-for-me mode; in any
                    // other mode success shows only the snackbar.
                    if(mIsChooseDoctorForMeEnable) {
                        navigateToAppointmentConfirmation(mAppointmentId);
                    }
                }
            }

            @Override
            public void onFailed(Throwable t) {
                if (t instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }


    /**
     * Builds the appointment request from the arguments bundle and posts it. patient_id, and
     * doctor_id outside choose-doctor-for-me mode, are parsed as integers, so a missing or
     * non-numeric value throws NumberFormatException.
     */
    private void createDataForAppointment() {
        Doctor doctor = null;
        AppointmentRequestsPayment appointmentRequestsPayment = null;
        ConsultType consultType = null;
        String userType = getArguments().getString("user_type");
        int patientId = Integer.parseInt(getArguments().getString("patient_id"));
        if(!mIsChooseDoctorForMeEnable) {
            int doctoId = Integer.parseInt(getArguments().getString("doctor_id"));
            doctor = new Doctor(doctoId);
            // The stored consult index is shifted by one before it becomes the ConsultType value,
            // so a stored 0 is sent as 1.
            int selectedType = getArguments().getInt("selected_consult_type");
            consultType = new ConsultType(selectedType + 1);
        } else {
            // Only choose-doctor-for-me requests carry a payment object; the others carry a doctor
            // and consult type, and their payment stays null.
            appointmentRequestsPayment = new AppointmentRequestsPayment();
        }
        PatientQueryPost patientQueryPost = null;
        // The flag is stored as a string and compared with "true". Booking for oneself sends a
        // PatientResponse. A null user type, or type "user", sends a BookForFamilyMember with the
        // final argument "true". Any other user type sends a BookedForMedantaUserResponse with
        // "false".
        if(getArguments().getString("is_appointment_for_myself").equals("true")) {
            PatientResponse patientResponse = new PatientResponse(patientId);
            patientQueryPost = new PatientQueryPost(null, mPatientQueryEdittext.getText().toString(), patientResponse, doctor, consultType, null, "false");
        } else {
            boolean appointmentForFamily = getArguments().getBoolean("is_appointment_for_family_members", false);
            if(userType == null) {
                BookForFamilyMember bookForFamilyMember = new BookForFamilyMember(patientId);
                patientQueryPost = new PatientQueryPost(bookForFamilyMember, mPatientQueryEdittext.getText().toString(), null, doctor, consultType, null, "true");
            } else {
                if(userType.equals("user")) {
                    BookForFamilyMember bookForFamilyMember = new BookForFamilyMember(patientId);
                    patientQueryPost = new PatientQueryPost(bookForFamilyMember, mPatientQueryEdittext.getText().toString(), null, doctor, consultType, null, "true");
                } else {
                    BookedForMedantaUserResponse bookedForMedantaUserResponse = new BookedForMedantaUserResponse(patientId);
                    patientQueryPost = new PatientQueryPost(null, mPatientQueryEdittext.getText().toString(), null, doctor, consultType, bookedForMedantaUserResponse, "false");
                }
            }
        }
        // Preferred date, time slot and remarks are set only when earlier screens put them in the
        // bundle; otherwise the request leaves them unset.
        patientQueryPost.setAppointmentRequestsPayment(appointmentRequestsPayment);
        String preferredDate = getArguments().getString("preferred_date");
        if (preferredDate != null) {
            patientQueryPost.setPreferredDate(preferredDate);
        }
        String prefferedSlot = getArguments().getString("preferred_slot_time");
        boolean isDoctorSlotsEnable = getArguments().getBoolean("is_custom_slots_applied", false);
        if (prefferedSlot != null) {
            patientQueryPost.setPreferredTimeSlot(prefferedSlot);
        }
        String remarks = (String) getArguments().getString("remarks");
        if (remarks != null) {
            patientQueryPost.setRemarks(remarks);
        }
        callAppointmentForSelfScheduleAPI(patientQueryPost);
    }

    /**
     * Posts the request and stores the new appointment id on a 200. On a 400 it shows the server's
     * message; other codes produce no visible result.
     */
    private void callAppointmentAPI(PatientQueryPost patientQueryPost) {
        APIHandler<Appointment> appointmentAPIHandler = new APIHandler<>();
        appointmentAPIHandler.callAppointmentAPI(mActivity, patientQueryPost, new APIListener<Appointment>() {
            @Override
            public void onSuccess(Appointment response, int responseCode) {
                if (responseCode == 200) {
                    mAppointmentId = response.getId();
                    if(mIsChooseDoctorForMeEnable) {
                        navigateToAppointmentConfirmation(mAppointmentId);
                    }
                } else if(responseCode == 400) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(response.getMessage(), mActivity.getString(R.string.ok));
                }
            }

            @Override
            public void onFailed(Throwable t) {
                if (t instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }

    private void callAppointmentForSelfScheduleAPI(PatientQueryPost patientQueryPost) {
        APIHandler<Appointment> appointmentAPIHandler = new APIHandler<>();
        appointmentAPIHandler.callAppointmentForSelfScheduleAPI(mActivity,false,patientQueryPost, new APIListener<Appointment>() {
            @Override
            public void onSuccess(Appointment response, int responseCode) {
                // When no file ids were collected the confirmation opens at once. Otherwise the
                // ids are linked first, and uploadFilestoTheServer opens the confirmation on
                // success.
                if (responseCode == 200) {
                    mAppointmentId = response.getId();
                    if(mFileUploadedItemIdArraylist.size() == 0) {
                        navigateToAppointmentConfirmation(mAppointmentId);
                    } else {
                        uploadFilestoTheServer(mFileUploadedItemIdArraylist);
                    }
                } else if(responseCode == 400) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(response.getMessage(), mActivity.getString(R.string.ok));
                }
            }

            @Override
            public void onFailed(Throwable t) {
                if (t instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }

    /**
     * With custom slots applied, the serialized schedule model from the arguments is posted for
     * the appointment before confirmation; without them the confirmation opens directly.
     */
    private void checkForAppointmentScheduleCall(int appointmentId) {
        if(getArguments().getBoolean("is_custom_slots_applied", false)) {
            AppointmentScheduleModel appointmentScheduleModel = (AppointmentScheduleModel) getArguments().getSerializable("schedule_model_for_appointment");
            callAppointmentScheduleAPI(appointmentId, appointmentScheduleModel);
        } else {
            navigateToAppointmentConfirmation(appointmentId);
        }
    }

    private void callAppointmentScheduleAPI(int appointmentId, AppointmentScheduleModel appointmentScheduleModel) {
        APIHandler<ResponseBody> apiHandler = new APIHandler<ResponseBody>();
        apiHandler.callAppointmentScheduleAPI(mActivity, appointmentId, appointmentScheduleModel, new APIListener<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody response, int responseCode) {
                if(responseCode == 200) {
                   navigateToAppointmentConfirmation(appointmentId);
                }
            }

            @Override
            public void onFailed(Throwable t) {
                if (t instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }

    /**
     * Requests a 28-day slot window. The date is moved to the 1st of its month; if that moment is
     * already past, the window starts now instead. Called on the 15th, fromDate is the 15th and
     * toDate the 15th plus 28 days, both formatted yyyy/MM/dd.
     */
    private void getDoctorSlotsAvailability(Date selectedPreferredDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        Calendar instance = Calendar.getInstance();
        instance.setTime(selectedPreferredDate);
        instance.set(Calendar.DATE, 1);
        boolean hasBefore = new Date().compareTo(instance.getTime()) > 0;
        if(hasBefore) {
            instance.setTime(new Date());
        } else {
            instance.set(Calendar.DATE, 1);
        }
        String fromDate = sdf.format(instance.getTime());
        instance.add(Calendar.DAY_OF_YEAR, 28);
        String toDate = sdf.format(instance.getTime());
        Map<String, String> params = new HashMap<>();
        params.put("doctor", mDoctorId);
        params.put("fromDate", fromDate);
        params.put("toDate", toDate);
        // Video and phone consultations query with clinicCode "ALL"; other labels send no clinic
        // code.
        if (mSelectedConsultTypeLabel != null &&
                (mSelectedConsultTypeLabel.toLowerCase().equals("video call") || mSelectedConsultTypeLabel.toLowerCase().equals("phone call"))) {
            params.put("clinicCode", "ALL");
        }
        params.put("consultationType", mSelectedConsultTypeLabel);
        APIHandler<DoctorSlotsModel> apiHandler = new APIHandler<DoctorSlotsModel>();
        apiHandler.callDoctorSlotsAvaiablityAPI(mActivity, params, new APIListener<DoctorSlotsModel>() {
            @Override
            public void onSuccess(DoctorSlotsModel response, int responseCode) {
                // The response can arrive after the view is gone, and the navigation below needs
                // the view's parent container, so late responses are dropped.
                if (getView() == null) {
                    return;
                }
                if (responseCode == 200) {
                    if (response.getData() != null) {
                        // A non-empty availability list opens slot booking. An empty one falls
                        // back to the preferred date-time screen with the slots-not-available
                        // flag. A 200 with null data does nothing.
                        if (response.getData().getAvailability().size() > 0) {
                            mDoctorSlots = response.getData();
                            if (mDoctorSlots.getAvailability().size() > 0) {
                                navigateToDoctorSlotsFragment(mDoctorSlots);
                            }
                        } else {
                            navigateToPreferredDateTime(true);
                        }
                    }
                }
            }

            @Override
            public void onFailed(Throwable t) {
                if (t instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }

    /**
     * Writes the slot data, query text and both file lists into the shared arguments bundle. It
     * then adds the slot screen on top of this one in the same container, on the back stack so
     * back returns here. commitAllowingStateLoss lets the commit go through even after state is
     * saved, at the cost of the change being lost if the activity is restored.
     */
    private void navigateToDoctorSlotsFragment(DoctorSlots doctorSlots) {
        Bundle bundle = getArguments();
        bundle.putSerializable(TypeOfConsultToDoctorFragment.DOCTOR_SLOTS_DATA, doctorSlots);
        bundle.putString("doctor_id", mDoctorId);
        bundle.putSerializable("selected_preferred_date", new Date());
        bundle.putString("pateint_query", mPatientQueryEdittext.getText().toString());
        bundle.putStringArrayList("file_name_array", mFileUploadedItemsArray);
        bundle.putStringArrayList("file_ids_array", mFileUploadedItemIdArraylist);
        BookSlotsFragment bookSlotsFragment = new BookSlotsFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        int container_id = ((ViewGroup) this.getView().getParent()).getId();
        bookSlotsFragment.setArguments(bundle);
        fragmentTransaction.add(container_id, bookSlotsFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Replaces this fragment without adding to the back stack, so back from the confirmation does
     * not return to this form.
     */
    private void navigateToAppointmentConfirmation(final int appointmentId) {
        Bundle bundle = getArguments();
        Fragment fragment = new AppointmentConfirmationFragment();
        bundle.putInt("id", appointmentId);
        bundle.putInt("selected_consult_type", getArguments().getInt("selected_consult_type"));
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        int container_id = ((ViewGroup) this.getView().getParent()).getId();
        transaction.replace(container_id, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Added on top with a back-stack entry, like the slot screen, so this form and its uploaded
     * list survive underneath.
     */
    private void navigateToPreferredDateTime(boolean isSlotsNotAvailable) {
        Fragment fragment = new PrefrredSlotAndRemarksFragment();
        Bundle bundle = getArguments();
        bundle.putStringArrayList("file_name_array", mFileUploadedItemsArray);
        bundle.putStringArrayList("file_ids_array", mFileUploadedItemIdArraylist);
        bundle.putBoolean("slots_not_available", isSlotsNotAvailable);
        bundle.putString("pateint_query", mPatientQueryEdittext.getText().toString());
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        int container_id = ((ViewGroup) this.getView().getParent()).getId();
        transaction.add(container_id, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * The dialog offers camera, gallery and file manager. Each option first checks its own runtime
     * permission, camera, read storage or write storage, and on denial shows a snackbar with a
     * settings action. The alertDialog field is assigned before show, so every click handler can
     * dismiss it.
     */
    private void raiseFilePickerDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.upload_file_dialog_layout, null);
        builder.setView(view);

        LinearLayout cameraRequestLayout = (LinearLayout) view.findViewById(R.id.camera_reuest_layout);
        // Devices without any camera never see the camera option.
        if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)){
            cameraRequestLayout.setVisibility(View.GONE);
        }
        cameraRequestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                AndroidRuntimePermissionsHandler.isCameraPermissionEnabled(mActivity, new RuntimePermissionCallback() {
                    @Override
                    public void permissionGranted() {
                        cameraIntent();
                    }

                    @Override
                    public void denied() {
                        SnackBarHandler.getSnackBar().raiseSnackBarForRuntimePermissions(mActivity, mActivity.getString(R.string.camera_permission_desc), getString(R.string.settings));
                    }
                });
            }
        });

        LinearLayout galleryRequestLayout = (LinearLayout) view.findViewById(R.id.gallery_request_image);
        galleryRequestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                AndroidRuntimePermissionsHandler.isReadExternalPermissionEnabled(mActivity, new RuntimePermissionCallback() {
                    @Override
                    public void permissionGranted() {
                        galleryIntent();
                    }

                    @Override
                    public void denied() {
                        SnackBarHandler.getSnackBar().raiseSnackBarForRuntimePermissions(mActivity, mActivity.getString(R.string.read_storage_permission_desc), getString(R.string.settings));
                    }
                });
            }
        });

        LinearLayout fileManagerRequestLayout = (LinearLayout) view.findViewById(R.id.file_manager_request);
        fileManagerRequestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                AndroidRuntimePermissionsHandler.isWriteExternalPermissionEnabled(mActivity, new RuntimePermissionCallback() {
                    @Override
                    public void permissionGranted() {
                        openFileChooser();
                    }

                    @Override
                    public void denied() {
                        SnackBarHandler.getSnackBar().raiseSnackBarForRuntimePermissions(mActivity, mActivity.getString(R.string.write_storage_permission_desc), getString(R.string.settings));
                    }
                });
            }
        });

        Button cancel = (Button) view.findViewById(R.id.cancel_dialog);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Nothing happens when no app can handle the capture intent. The photo goes to a file shared
     * through a FileProvider URI, and the result is handled under CAMERA_REQUEST.
     */
    private void cameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.unable_to_find_file), mActivity.getString(R.string.ok));
            }
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(mActivity,
                        "com.mds.medanta.provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, CAMERA_REQUEST);
            }
        }
    }

    /**
     * createTempFile adds a unique part between prefix and suffix, so two captures in the same
     * second still get distinct files in the app's own pictures directory.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private Uri imageUri;
    /**
     * The target name uses mImageIndex + 1, so with two uploads done it is Pic3.jpg.
     * onActivityResult still takes the picked image from the returned data URI, not from imageUri.
     */
    private void galleryIntent() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        File file = new File(Environment.getExternalStorageDirectory(), "Pic" + String.valueOf(mImageIndex + 1) + ".jpg");
        photoPickerIntent.putExtra("output", Uri.fromFile(file));
        imageUri = Uri.fromFile(file);
        startActivityForResult(photoPickerIntent, GALLERY_REQUEST);
    }


    public void openFileChooser() {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);

        startActivityForResult(Intent.createChooser(intent, "Choose File to Upload.."), PICK_FILE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Uri mImageUri = null;
            // For file-manager picks, SDK 24 and above resolve the path with getRealPathFromURI
            // and lower versions with getPath.
            boolean mIsKitKat = Build.VERSION.SDK_INT >= 24;
            if (requestCode == PICK_FILE_REQUEST) {
                mImageUri = data.getData();
                if (mIsKitKat) {
                    mSelectedFilePath = FilePath.getRealPathFromURI(mActivity, mImageUri);
                } else {
                    mSelectedFilePath = FilePath.getPath(mActivity, mImageUri);
                }
            } else if (requestCode == CAMERA_REQUEST) {
                mSelectedFilePath = mCurrentPhotoPath;
            } else if (requestCode == GALLERY_REQUEST) {
                mImageUri = data.getData();
                mSelectedFilePath = FilePath.getRealPathFromURI(mActivity, mImageUri);
            }
            File file = null;
            // When no filesystem path could be resolved, the content is copied out through
            // Utils.downloadFileFromUri; a null result ends in the unable-to-find-file snackbar.
            if (mSelectedFilePath == null)
                file = Utils.downloadFileFromUri(mImageUri, mActivity);
            else
                file = new File(mSelectedFilePath);
            if (file != null) {
                if (Utils.getMimeType(file.toString()) != null) {
                    mFiles.add(file);
                    // Duplicates are judged by file name alone, so a different file with the same
                    // name as a listed one is refused.
                    boolean isFileAlreadyUploaded = Utils.checkForSameNameFile(file.getName(), mFileUploadedItemsArray);
                    if(isFileAlreadyUploaded) {
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.this_file_already_uploaded), mActivity.getString(R.string.ok));
                    } else {
                        // The name is added before the upload starts so the failure handler can
                        // remove it. The adapter is rebuilt right after, so the row exists for
                        // progress callbacks.
                        mFileUploadedItemsArray.add(file.getName());
                        callFileUploadAPI(file);
                        setAdapter();
                    }
                }else {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.plz_upload_valid_file), mActivity.getString(R.string.ok));
                }
            } else {
                SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.unable_to_find_file), mActivity.getString(R.string.ok));
            }
        }
    }

    /**
     * Rebuilds the adapter from the current name list instead of notifying the old one. Any
     * progress the old adapter held is discarded, and the list height is recomputed because the
     * ListView is sized to its children.
     */
    public void setAdapter() {
        mUploadedItemsAdapter = new UploadedItemsAdapter(mActivity, mFileUploadedItemsArray, this);
        mUploadedViews.setAdapter(mUploadedItemsAdapter);
        Utils.setListViewHeightBasedOnChildren(mUploadedViews);
    }

    @Override
    public void cancelUpload(int index) {
        // Only rows whose upload has finished, meaning index below the id-list size, can be
        // removed. Both lists are removed by value, so with equal values the first match goes.
        // mImageIndex drops by one to keep progress aligned with the next row.
        if (index < mFileUploadedItemIdArraylist.size()) {
            String removeFileName = mFileUploadedItemsArray.get(index);
            mFileUploadedItemsArray.remove(removeFileName);
            String removeFileId = mFileUploadedItemIdArraylist.get(index);
            mFileUploadedItemIdArraylist.remove(removeFileId);
            mImageIndex = mImageIndex - 1;
            setAdapter();
            mUploadedItemsAdapter.cancelFileUpload();
        }
    }

    @Override
    public void onProgressUpdate(int percentage) {
        // Progress always goes to row mImageIndex, the row after all completed uploads.
        mUploadedItemsAdapter.updateProgressBar(mImageIndex, percentage);
    }

    @Override
    public void onError() {
        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.error_in_uploading), mActivity.getString(R.string.ok));
    }

    @Override
    public void onFinish() {
        // Marks the current row complete as soon as the body has been written; the success handler
        // marks it again before advancing the index.
        mUploadedItemsAdapter.updateProgressBar(mImageIndex, 100);
        mUploadedItemsAdapter.setAllFilesUploaded(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the latest upload call is cancelled, so a response cannot arrive for this fragment
        // after it is destroyed.
        if(mCall!= null) {
            mCall.cancel();
        }
    }

    @Override
    protected Activity getFragmentActivity() {
        return null;
    }

    @Override
    protected int initializeLayoutId() {
        return R.layout.patient_condition;
    }
}
