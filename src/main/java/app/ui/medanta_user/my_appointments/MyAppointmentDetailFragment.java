/*
 * Shows one appointment's detail screen and handles the actions on it: loading the detail,
 * uploading and removing patient files, downloading documents and recommendations, cancelling,
 * rescheduling, paying and joining a video call. Cancel, reschedule, upload and payment requests
 * finish by calling callMyAppointmentDetailApi, which stores the response in
 * mMyAppointmentDetailResponse and passes it to updateUI. The all-uploaded call instead stores the
 * detail it gets back and passes that to updateUI. updateUI redraws the doctor, dates, status
 * buttons and file lists, and feeds the child DoctorConsultFragment. Uploads run from the picker
 * dialog through onActivityResult to callFileUploadAPI and then uploadFilesToTheServer, with
 * mStatus choosing whether the AWAITING widgets or the patient-file widgets show progress.
 * Downloads first set mTypeOfFile and mOriginalFileName, then downloadFile fetches the bytes and
 * SaveFileTask writes them to the app's files directory.
 */
package app.ui.medanta_user.my_appointments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.adapters.AwaitingDetailListAdapter;
import app.adapters.AwaitingUploadedItemsAdapter;
import app.adapters.PatientFileUploadedAdapter;
import app.analytics.FireBaseAnalyticsHandler;
import app.api.APIHandler;
import app.helpers.ProgressRequestBody;
import app.helpers.RuntimePermissionCallback;
import app.listeners.APIListener;
import app.model.AppointmentConsultationType;
import app.model.BookedByUser;
import app.model.Doctor;
import app.model.appointment.FileUpload;
import app.model.family_members.ReasonType;
import app.model.my_appointment_detail.AllUpdoadedBody;
import app.model.my_appointment_detail.AppointmentRequest;
import app.model.my_appointment_detail.AwaitingDetail;
import app.model.my_appointment_detail.FollowUpUploads;
import app.model.my_appointment_detail.MyAppointmentDetailResponse;
import app.model.my_appointment_detail.RescheduleAndCancelPost;
import app.model.my_appointment_detail.Schedule;
import app.model.my_appointment_detail.UploadEntity;
import app.model.my_appointments.DoctorImage;
import app.model.search_doctor.Image;
import app.model.search_doctor.Qualification;
import app.model.search_doctor.Specilazation;
import app.ui.new_user.patient_appointment.AppointmentWithPrepaymentDetailFragment;
import app.utils.AndroidRuntimePermissionsHandler;
import app.utils.FileDownloadManager;
import app.utils.FilePath;
import app.utils.SnackBarHandler;
import app.utils.Utils;
import app.zoom_sdk.ZoomVideoCallHandler;

import com.bumptech.glide.Glide;
import com.mds.medanta.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Implements four callback interfaces, so the file adapters, the progress-reporting upload body
 * and the consult fragment all report clicks and upload progress back into this one fragment.
 */
public class MyAppointmentDetailFragment extends Fragment implements PatientFileUploadedAdapter.CancelUploadListener,
        ProgressRequestBody.UploadCallbacks, DoctorConsultFragment.ViewListnersForClickEvents,
        AwaitingUploadedItemsAdapter.AwaitingViewAndCancelListener {

    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell a camera
     * capture, a gallery pick and a document pick apart.
     */
    public static final int CAMERA_REQUEST = 1;
    public static final int GALLERY_REQUEST = 2;
    private static final int PICK_FILE_REQUEST = 3;
    /**
     * Extension given to recommendation downloads of FORM type, or with no content type, so that
     * SaveFileTask saves them as name.pdf.
     */
    private static final String PDF = "pdf";
    private static final String JPG = "png";
    /**
     * Passed as the from argument of APIHandler.downloadFile: recommendation and follow-up files
     * use RECOMMENDATIONS, and patient and awaiting uploads use DOCUMENTS.
     */
    private static final String RECOMMENDATIONS = "recommendations";
    private static final String DOCUMENTS = "documents";
    /**
     * Compared against the upper-cased consultation type name, so a name such as "Video Call" also
     * matches.
     */
    private static final String VIDEO_CALL = "VIDEO CALL";
    private static final String FORM = "FORM";
    /**
     * Bundle key constants; the two used here, SELECTED_ID and STATUS, are read from this
     * fragment's arguments.
     */
    public static final String CONSULT_TYPE_ID = "consult_type_id";
    public static final String STATUS = "mStatus";
    /**
     * PAYMENT_SUCCESSFUL, VIEW and DOWNLOAD are the action strings that viewClicked receives from
     * the consult fragment.
     */
    public static final String PAYMENT_SUCCESSFUL = "payment_successful";
    public static final String SELECTED_ID = "selected_id";
    public static final String VIEW = "view";
    public static final String DOWNLOAD = "download";
    /**
     * Static, so these two values are shared by every instance of this fragment; onCreateView
     * resets them and then reloads them from the arguments, and mSwitchId stays -1 when no profile
     * switch was passed.
     */
    public static boolean mIsProfileSwitch = false;
    /**
     * Id of the appointment being shown, taken from the SELECTED_ID argument; the detail refreshes
     * and the join and pay actions use it.
     */
    public int mAppointmentId;
    public static int mSwitchId = -1;
    private CircleImageView mDoctorImage, mPatientImage;
    private View view;
    private TextView mDoctorName, mConsulType, mQualificationTextView,
            mSpecilaityTextView, mSpecilityTextView, mRequestOnDate, mUploadReports,
            mStatusTextView, mCancelRequest, mConsultionDate,
            mPatientQuery, mPreferredDateTime,mRemarks;
    private Button mRescheduleAppointment, mAllUploadedButton, mNoMoreReportsButton,mPayNow;
    private ListView mUploadedViews, mAwatingDetailListview;
    private LinearLayout mDoctorDetailLayout, mPatientFileProgressbarLayout, mAwaitingProgressbarLayout,
            mAwatingDetailLayout;
    private Activity mActivity;
    private TextView mPatientFileUploadedItem, mAwaitingFileUploadedItem;
    private ProgressBar mPatientProgressbar, mAwaitingProgressbar;
    private Uri imageUri;
    private PatientFileUploadedAdapter mUploadedItemsAdapter;
    private int mImageIndex = 0;
    private ArrayList<File> mFiles = new ArrayList<>();
    private int mFileIndex = 0;
    private Button mJoinNowButton;
    private String mCurrentPhotoPath;
    private File photoFile;
    /**
     * The names list and the ids list run in parallel: setUploadedFiles fills them index by index,
     * and cancelUpload relies on that, so entry n of one belongs to entry n of the other.
     */
    private ArrayList<String> mFileUploadedItemsArray = new ArrayList<>();
    private ArrayList<String> mFileUploadedItemIdArraylist = new ArrayList<>();
    private File mMedantaFolder = null;
    private String mSelectedFilePath;
    private AlertDialog alertDialog;
    private AppointmentConsultationType mAppointmentConsultationType;
    private View mVerticleView;
    /**
     * Extension for the next saved download. An empty string means the original file name is kept
     * as it is, and any other value is appended after a dot.
     */
    private String mTypeOfFile = "";
    private String mSelectedPatientId;
    /**
     * Holds the upload entities from the latest detail, in the same order as the rows of
     * mUploadedViews, so a row position indexes straight into it.
     */
    private List<UploadEntity> mUploadedEntityList = new ArrayList<>();
    /**
     * Latest detail response. It stays null until the first successful load, which is why the
     * cancel dialog checks it for null.
     */
    private MyAppointmentDetailResponse mMyAppointmentDetailResponse;
    private DoctorConsultFragment mDoctorConsultFragment;
    /**
     * Set by viewClicked and read by SaveFileTask when it shows the saved-file snack bar; VIEW
     * sets it to true and DOWNLOAD sets it to false.
     */
    private boolean mIsViewClicked = false;
    private List<AwaitingDetail> mAwaitingDetailList;
    private ArrayList<String> mUploadedFilesForAwaitingDetail;
    private ArrayList<String> mUploadedIdForAwaitingDetailArraylist;
    private AwaitingDetailListAdapter mAwaitingUploadedItemsAdapter;
    /**
     * Status from the latest detail. It is null before the first load, and while it is null
     * onActivityResult sends uploads to the patient-file widgets.
     */
    private String mStatus;
    /**
     * The in-flight upload call, kept so onDestroy can cancel it.
     */
    private Call<List<FileUpload>> mCall;
    private String mOriginalFileName;
    /**
     * Progress dialog shown while SaveFileTask writes a file; showProgressDialog replaces it on
     * each call.
     */
    private Dialog mProgressDialog;

    public MyAppointmentDetailFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as the context for dialogs, API calls, snack bars and resources throughout this
        // fragment.
        mActivity = activity;
    }

    /**
     * The arguments must carry SELECTED_ID; many methods here call getArguments() without a null
     * check.
     */
    public static Fragment getInstance(Bundle args) {
        Fragment fragmentDemo = new MyAppointmentDetailFragment();
        fragmentDemo.setArguments(args);
        return fragmentDemo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root layout's own layout params are not applied
        // against the container.
        view = inflater.inflate(R.layout.my_appointment_detail, null);
        mDoctorImage = view.findViewById(R.id.assigned_doctor_image);
        mDoctorName = view.findViewById(R.id.doctor_name);
        mConsulType = view.findViewById(R.id.consult_type);
        mQualificationTextView = view.findViewById(R.id.qualifications);
        mSpecilityTextView = view.findViewById(R.id.speciality);
        mDoctorDetailLayout = view.findViewById(R.id.doctor_detail_layout);
        mRequestOnDate = view.findViewById(R.id.request_on_date);
        mStatusTextView = view.findViewById(R.id.status);
        mUploadedViews = view.findViewById(R.id.uploaded_files_listview);
        mRescheduleAppointment = view.findViewById(R.id.reschedule_appointment_btn);
        mCancelRequest = view.findViewById(R.id.cancel_request);
        mUploadReports = view.findViewById(R.id.upload_reports);
        mVerticleView = view.findViewById(R.id.verticle_view);
        mConsultionDate = view.findViewById(R.id.consultion_date);
        mPatientQuery = view.findViewById(R.id.patient_query);
        mPreferredDateTime = view.findViewById(R.id.preferred_date_time);
        mJoinNowButton = view.findViewById(R.id.join_now);
        mRemarks=view.findViewById(R.id.remarks);
        // Lets a long patient query scroll inside its TextView instead of growing the screen.
        mPatientQuery.setMovementMethod(new ScrollingMovementMethod());
        mPatientFileProgressbarLayout = view.findViewById(R.id.patient_file_progressbar_layout);
        mAwaitingProgressbarLayout = view.findViewById(R.id.awaiting_progressbar_layout);
        mPatientFileUploadedItem = view.findViewById(R.id.patient_file_uploaded_item);
        mAwaitingFileUploadedItem = view.findViewById(R.id.awaiting_uploaded_item);
        mPatientProgressbar = view.findViewById(R.id.patient_file_progressbar);
        mAwaitingProgressbar = view.findViewById(R.id.awating_progressbar);
        mAllUploadedButton = view.findViewById(R.id.all_uploaded);
        mNoMoreReportsButton = view.findViewById(R.id.no_more_reports);
        mPatientImage = view.findViewById(R.id.patient_image);
        mPayNow=view.findViewById(R.id.pay_now);
        mAwatingDetailLayout = view.findViewById(R.id.awaiting_detail_layout);
        mAwatingDetailListview = view.findViewById(R.id.awaiting_file_listview);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mDoctorConsultFragment = (DoctorConsultFragment) getChildFragmentManager().findFragmentByTag(
                    "doctor_consult");
        } else {
            mDoctorConsultFragment = (DoctorConsultFragment) mActivity.getFragmentManager().findFragmentByTag(
                    "doctor_consult");
        }
        // Resetting the static switch fields before reading the arguments keeps a profile switch
        // from an earlier instance from carrying over to this one.
        mSwitchId = -1;
        mIsProfileSwitch = false;
        // Creates the consult fragment and hides it at once; onActivityCreated shows it again only
        // when the argument status is COMPLETED or PAID.
        initDoctorConsultFragment();
        hideFragment();
        mAppointmentId = getArguments().getInt(SELECTED_ID);
        mIsProfileSwitch = getArguments().getBoolean("is_profile_switched", false);
        if (mIsProfileSwitch) {
            mSwitchId = getArguments().getInt("selected_profile");
        }
        // First load of the detail; updateUI fills the screen when the response arrives.
        callMyAppointmentDetailApi(mAppointmentId, mSwitchId);
        mCancelRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                raiseCancelAppointmentDialog();
            }
        });
        mUploadReports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                raiseFilePickerDialog(mActivity);
            }
        });
        ImageView back = view.findViewById(R.id.back);
        mRescheduleAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the appointment id from the arguments again rather than from
                // mAppointmentId; both come from the same SELECTED_ID key.
                int appointmentDetailId = getArguments().getInt(SELECTED_ID);
                callRescheduleAPI(appointmentDetailId, mSwitchId);
            }
        });
        mUploadedViews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mUploadedEntityList, which updateUI takes from the same
                // getUploadEntity list whose names fill this adapter, so row n is entity n.
                UploadEntity mUploadEntity = mUploadedEntityList.get(position);

                // A file with a URL is handed to FileDownloadManager; one without is fetched
                // through the API by its stored name.
                if (mUploadEntity.getUrl() != null) {
                    FileDownloadManager downloadManager = new FileDownloadManager(mActivity);
                    downloadManager.downloadFile(mUploadEntity.getUrl());
                } else {
                    mTypeOfFile = mUploadEntity.getContentype();
                    mOriginalFileName = mUploadEntity.getOriginalName();

                    if (mTypeOfFile.equals("image/*")) {
                        mTypeOfFile = "";
                    } else {
                        String[] parts = mTypeOfFile.split("/");
                        mTypeOfFile = parts[1];
                    }
                    prepareForDownload(mUploadEntity.getName(), mTypeOfFile, DOCUMENTS);
                }
            }
        });

        mAllUploadedButton.setOnClickListener(new View.OnClickListener() {
            // The all-uploaded button and the no-more-reports button make the same request.
            @Override
            public void onClick(View view) {
                callAllUploadedFileAPI();
            }
        });

        mNoMoreReportsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callAllUploadedFileAPI();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                // Back pops this fragment's back stack entry.
                fm.popBackStack();
            }
        });
        mJoinNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Record-audio permission is checked first; when it is granted the video call
                // handler is started with the appointment id, and when it is denied a snack bar
                // with a settings action is shown.
                AndroidRuntimePermissionsHandler.isRecordAudioPermissionEnabled(mActivity, new RuntimePermissionCallback() {
                    @Override
                    public void permissionGranted() {
                        ZoomVideoCallHandler videoCallHandler = new ZoomVideoCallHandler(mActivity);
                        videoCallHandler.callConferenceData(String.valueOf(mAppointmentId), mActivity, mSwitchId, mIsProfileSwitch);
                    }

                    @Override
                    public void denied() {
                        SnackBarHandler.getSnackBar().raiseSnackBarForRuntimePermissions(mActivity, mActivity.getString(R.string.read_storage_permission_desc),
                                getString(R.string.settings));
                    }
                });
            }
        });

        mPayNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The appointment id is passed as a string because the payment screen reads it
                // with getString.
                navigateToAppointmentPaymentScreen(String.valueOf(mAppointmentId));
            }
        });

        return view;
    }

    /**
     * The extension reaches SaveFileTask through the mTypeOfFile field, which each caller sets
     * before this call, and not through fileType; only the file name and the from value go to
     * downloadFile.
     */
    public void prepareForDownload(String fileName, String fileType, String from) {
        downloadFile(fileName, from);
    }

    /**
     * Builds a dialog that cannot be dismissed by tapping outside it. Its yes button either starts
     * the cancel flow or, for a prepaid appointment with no refund, only closes the dialog.
     */
    private void raiseCancelAppointmentDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity);
        mBuilder.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.cancel_appointment_dialog, null);
        TextView unlinkMemberLabel = layout.findViewById(R.id.unlink_member_label);
        mBuilder.setView(layout);
        Button yesButton = layout.findViewById(R.id.yes_button);
        TextView noText = layout.findViewById(R.id.no);
        TextView refundWontBeAvailable = layout.findViewById(R.id.refund_wont_allowed);
        boolean isCancleable = false;


        // A prepaid appointment whose payment says refund applicable "N" gets the no-refund notice
        // instead of the question: the label and the no option are hidden and yes becomes OK.
        if (mMyAppointmentDetailResponse != null && mMyAppointmentDetailResponse.getAppointmentRequestsPayment() != null
                && mMyAppointmentDetailResponse.getAppointmentRequestsPayment().getRefundApplicable().equals("N")
                && mMyAppointmentDetailResponse.getPaymentStatus() != null
                && mMyAppointmentDetailResponse.getPaymentStatus().equals("PREPAID")) {
            refundWontBeAvailable.setVisibility(View.VISIBLE);
            unlinkMemberLabel.setVisibility(View.GONE);
            yesButton.setText(mActivity.getString(R.string.ok));
            noText.setVisibility(View.GONE);

        } else {
            refundWontBeAvailable.setVisibility(View.GONE);
            isCancleable = true;
        }

        AlertDialog alertDialog = mBuilder.create();
        // Copied into a final local so the anonymous click listener below can capture it.
        boolean finalIsCancleable = isCancleable;
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // Only the cancellable case goes on to fetch a cancel reason and send the
                // cancellation; in the no-refund case the click only closes the dialog.
                if (finalIsCancleable) {
                    getCancelReasonTypeArray();
                }

            }
        });


        noText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });


        alertDialog.show();
    }

    /**
     * Shows the join button only when the type, after upper-casing, is VIDEO CALL, the status is
     * INPROGRESS or SCHEDULED, and a meeting id exists. For example, "Video Call", "scheduled" and
     * meeting id "m1" make it visible, and the same with a null meeting id hides it.
     */
    private void checkForJoinVCButton() {
        String mMeetingId = mMyAppointmentDetailResponse.getMeetingid();
        String mAppointmentStatus = mMyAppointmentDetailResponse.getStatus();
        AppointmentConsultationType mAppointmentConsultationType = mMyAppointmentDetailResponse.getConsultationType();

        // A missing consultation type or status hides the button without checking the rest.
        if (mAppointmentConsultationType == null || mAppointmentStatus == null) {
            mJoinNowButton.setVisibility(View.GONE);
        } else {
            if (mAppointmentConsultationType.getName().toUpperCase().equals(VIDEO_CALL) && (mAppointmentStatus.toUpperCase().equals("INPROGRESS") || mAppointmentStatus.toUpperCase().equals("SCHEDULED")) && mMeetingId != null) {
                mJoinNowButton.setVisibility(View.VISIBLE);
            } else {
                mJoinNowButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Puts a fresh DoctorConsultFragment into doctor_consult_container through the activity's
     * fragment manager, under the tag "doctor_consult", replacing whatever was there.
     */
    private void initDoctorConsultFragment() {
        mDoctorConsultFragment = new DoctorConsultFragment();
        FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
        ft.replace(R.id.doctor_consult_container, mDoctorConsultFragment, "doctor_consult");
        ft.commit();
    }

    public void downloadFile(final String fileImageURL, final String from) {
        // The click handlers set mOriginalFileName and mTypeOfFile just before calling this
        // method; copying them into finals here fixes the name and extension for this one request.
        final String originalFileName = mOriginalFileName;
        final String typeOfFile = mTypeOfFile;
        APIHandler<ResponseBody> apiHandler = new APIHandler<>();
        apiHandler.downloadFile(mActivity, fileImageURL, from, new APIListener<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody object, int code) {
                // Only a 200 response is saved; any other code shows a server error.
                if (code == 200) {
                    try {
                        // Held in a local so the permission callback, which may fire later, hands
                        // this download's bytes to SaveFileTask.
                        final byte[] fileBytes = object.bytes();
                        // Write permission is asked for before saving; the task receives the name
                        // and type captured above and the bytes already read from the body.
                        AndroidRuntimePermissionsHandler.isWriteExternalPermissionEnabled(mActivity, new RuntimePermissionCallback() {
                            @Override
                            public void permissionGranted() {
                                SaveFileTask saveFileTask = new SaveFileTask();
                                saveFileTask.mFileName = originalFileName;
                                saveFileTask.mFileType = typeOfFile;
                                saveFileTask.execute(fileBytes);
                            }

                            @Override
                            public void denied() {
                                SnackBarHandler.getSnackBar().raiseSnackBarForRuntimePermissions(mActivity, mActivity.getResources().getString(R.string.write_storage_permission_desc),
                                        mActivity.getString(R.string.settings));
                            }
                        });
                    } catch (IOException e) {
                        // A failed body read shows a retry message and returns early, so the
                        // downloading message below is not shown.
                        e.printStackTrace();
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_try_to_download_again), mActivity.getString(R.string.ok));
                        return;
                    }
                    // Shown as soon as the permission request is made, before the file has been
                    // written.
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.file_downloading), mActivity.getString(R.string.ok));
                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.server_error), mActivity.getString(R.string.ok));
                }
            }

            @Override
            public void onFailed(Throwable t) {
                // Only network failures (IOException) produce a message; other failures are
                // silent.
                if (t instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources()
                            .getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }

    @Override
    public void awaitingFileViewClicked(UploadEntity mUploadEntity) {
        mTypeOfFile = mUploadEntity.getContentype();
        mOriginalFileName = mUploadEntity.getOriginalName();

        if (mTypeOfFile.equals("image/*")) {
            mTypeOfFile = "";
        } else {
            String[] parts = mTypeOfFile.split("/");
            mTypeOfFile = parts[1];
        }
        prepareForDownload(mUploadEntity.getName(), mTypeOfFile, DOCUMENTS);
    }

    @Override
    public void awaitingFileCancelClicked(UploadEntity position) {
        // Removes the uploaded file on the server by its id; callCancelUploadFileAPI reloads the
        // detail on success.
        callCancelUploadFileAPI(position.getId(), mAppointmentId, position.getName());
    }


    /**
     * The dialog cannot be cancelled by the user, so it stays up until dismissDialog runs from
     * SaveFileTask.onPostExecute.
     */
    public void showProgressDialog(Context mContext) {
        mProgressDialog = new Dialog(mContext, R.style.DialogTheme);
        mProgressDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mProgressDialog.setContentView(R.layout.progress_dialog);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public void dismissDialog() {
        // Guarded so that a call without a shown dialog does nothing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Offers camera, gallery and file-manager sources. Each option closes the dialog, asks for its
     * own permission, and then starts a picker whose result comes back through onActivityResult.
     */
    private void raiseFilePickerDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.upload));
        LayoutInflater inflater = LayoutInflater.from(context);
        View mView = inflater.inflate(R.layout.upload_file_dialog_layout, null);
        builder.setView(mView);

        LinearLayout cameraRequestLayout = mView.findViewById(R.id.camera_reuest_layout);
        // Devices without any camera do not see the camera option at all.
        boolean hasCamera = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        if (!hasCamera) {
            cameraRequestLayout.setVisibility(View.GONE);
        }
        cameraRequestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // alertDialog is the field assigned at the end of this method; the click can only
                // happen after show, so the field is set by then.
                alertDialog.dismiss();
                // The camera option checks camera permission; a denial shows the same read-storage
                // message used by the gallery option.
                AndroidRuntimePermissionsHandler.isCameraPermissionEnabled(mActivity, new RuntimePermissionCallback() {
                    @Override
                    public void permissionGranted() {
                        cameraIntent();
                    }

                    @Override
                    public void denied() {
                        SnackBarHandler.getSnackBar().raiseSnackBarForRuntimePermissions(mActivity, mActivity.getString(R.string.read_storage_permission_desc),
                                getString(R.string.settings));
                    }
                });
            }
        });


        LinearLayout gallertRequest = mView.findViewById(R.id.gallery_request_image);
        gallertRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                AndroidRuntimePermissionsHandler.isReadExternalPermissionEnabled(mActivity, new RuntimePermissionCallback() {
                    @Override
                    public void permissionGranted() {
                        galleryIntent();
                    }

                    @Override
                    public void denied() {
                        SnackBarHandler.getSnackBar().raiseSnackBarForRuntimePermissions(mActivity, mActivity.getString(R.string.read_storage_permission_desc),
                                getString(R.string.settings));
                    }
                });
            }
        });

        LinearLayout fileManagerRequest = mView.findViewById(R.id.file_manager_request);
        fileManagerRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The file manager option is gated on write permission, not read permission.
                AndroidRuntimePermissionsHandler.isWriteExternalPermissionEnabled(mActivity, new RuntimePermissionCallback() {
                    @Override
                    public void permissionGranted() {
                        openFileChooser();
                    }

                    @Override
                    public void denied() {
                        SnackBarHandler.getSnackBar().raiseSnackBarForRuntimePermissions(mActivity, mActivity.getString(R.string.write_storage_permission_desc),
                                getString(R.string.settings));
                    }
                });
            }
        });

        Button cancelDialog = mView.findViewById(R.id.cancel_dialog);
        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // Stored in the field so the option listeners above can dismiss it.
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Starts the camera only if some app can handle the capture intent and the target file could
     * be created; otherwise nothing happens and no error is shown.
     */
    private void cameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            // Create the File where the photo should go
            photoFile = null;
            try {
                // A failure here leaves photoFile null, so no camera intent is sent.
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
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
     * The name is "JPEG_" plus a timestamp and "_", for example JPEG_20240101_093000_, and
     * createTempFile adds a unique part before ".jpg".
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // App-specific external pictures directory, so the photo sits under this app's own
        // storage.
        File storageDir = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        // Remember the path so the captured photo can be uploaded
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void galleryIntent() {
        // Lets the user pick any image; the result arrives with GALLERY_REQUEST.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setType("image/*");
        startActivityForResult(galleryIntent, GALLERY_REQUEST);
    }

    /**
     * Opens the system document picker for any openable MIME type, limited to local files; the
     * result arrives with PICK_FILE_REQUEST.
     */
    public void openFileChooser() {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(Intent.createChooser(intent, "Choose File to Upload.."), PICK_FILE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed pickers are ignored, so no file is uploaded and no message is shown.
        if (resultCode == Activity.RESULT_OK) {
            Uri filePath = null;
            if (requestCode == PICK_FILE_REQUEST) {
                if (data == null) {
                    //no data present
                    return;
                }
                filePath = data.getData();
                // On API 24 and above the content URI is resolved with getRealPathFromURI; older
                // versions use getPath.
                boolean needToCheckUri = Build.VERSION.SDK_INT >= 24;
                if (needToCheckUri) {
                    mSelectedFilePath = FilePath.getRealPathFromURI(mActivity, filePath);
                } else {
                    mSelectedFilePath = FilePath.getPath(mActivity, filePath);
                }
            } else if (requestCode == CAMERA_REQUEST) {
                // The camera result carries no data; the photo is at the path saved by
                // createImageFile.
                mSelectedFilePath = mCurrentPhotoPath;
            } else if (requestCode == GALLERY_REQUEST) {
                filePath = data.getData();
                mSelectedFilePath = FilePath.getRealPathFromURI(mActivity, filePath);
            }

            File mFile;
            // When no file path could be resolved, the content behind the URI is turned into a
            // File by Utils.downloadFileFromUri. For the camera branch filePath is null at this
            // point.
            if (mSelectedFilePath == null) {
                mFile = Utils.downloadFileFromUri(filePath, mActivity);
            } else {
                mFile = new File(mSelectedFilePath);
            }
            if (mFile != null) {
                String type = Utils.getMimeType(mFile.toString()); //getting type of file
                // Files whose MIME type cannot be found are refused with a snack bar before any
                // upload starts.
                if (type != null) {
                    mFiles.add(mFile);
                    // While the appointment is AWAITING, progress goes to the awaiting widgets; in
                    // any other status, or before the first load, it goes to the patient-file
                    // widgets.
                    if (mStatus != null && mStatus.equals("AWAITING")) {
                        callFileUploadAPI(mFile);
                        mAwaitingProgressbarLayout.setVisibility(View.VISIBLE);
                        mAwaitingFileUploadedItem.setText(mFile.getName());
                    } else {
                        mPatientFileProgressbarLayout.setVisibility(View.VISIBLE);
                        mPatientFileUploadedItem.setText(mFile.getName());
                        callFileUploadAPI(mFile);
                    }
                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.plz_upload_valid_file), mActivity.getString(R.string.ok));
                }
            } else {
                SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.unable_to_find_file), mActivity.getString(R.string.ok));
            }
        }
    }

    private void callAllUploadedFileAPI() {
        // Uses the id of the last awaiting detail, so the list must hold at least one entry when
        // either button is pressed.
        int id = mAwaitingDetailList.get(mAwaitingDetailList.size() - 1).getId();
        // Sends an empty id array; this call only marks that no more files are coming.
        AllUpdoadedBody body = new AllUpdoadedBody(new String[0]);
        APIHandler<MyAppointmentDetailResponse> apiHandler = new APIHandler<>();
        apiHandler.callAllUploadedFileAPI(mActivity, id, body, mSwitchId, new APIListener<MyAppointmentDetailResponse>() {
            @Override
            public void onSuccess(MyAppointmentDetailResponse object, int code) {
                if (code == 200) {
                    // The response is stored first, so the pay-now check and the consult
                    // fragment inside updateUI see it.
                    mMyAppointmentDetailResponse = object;
                    updateUI(object);
                }
            }

            @Override
            public void onFailed(Throwable t) {

            }
        });
    }

    /**
     * Uploads one file as multipart, then links the returned file id to the appointment through
     * uploadFilesToTheServer.
     */
    public void callFileUploadAPI(File mSelectedFile) {
        // The upload option stays disabled until the request succeeds or fails, so only one upload
        // runs at a time from this screen.
        mUploadReports.setEnabled(false);
        mUploadReports.setEnabled(false);
        // The MIME type is checked a second time, here from the file URI, and a null type stops
        // the upload with a message.
        String type = Utils.getMimeType(Uri.fromFile(mSelectedFile)); //getting type of file
        if (type != null) {
            // The body reports progress to this fragment through onProgressUpdate, onError and
            // onFinish; the form field is named "file".
            ProgressRequestBody progressRequestBody = new ProgressRequestBody(mSelectedFile, this);
            MultipartBody.Part multipartBody = MultipartBody.Part.createFormData("file", mSelectedFile.getName(), progressRequestBody);
            APIHandler<List<FileUpload>> apiHandler = new APIHandler<>();
            // Kept in mCall so onDestroy can cancel the upload.
            mCall = apiHandler.fileUploadAPI(mActivity, multipartBody, new APIListener<List<FileUpload>>() {
                @Override
                public void onSuccess(List<FileUpload> response, int code) {
                    mUploadReports.setEnabled(true);
                    mUploadReports.setEnabled(true);
                    if (code == 200) {
                        // The server returns a list, and only its first entry is used.
                        FileUpload mFileUpload = response.get(0);
                        // In AWAITING status only the new id is linked; otherwise the new id is
                        // appended to the ids of files already on the appointment. For example,
                        // existing ids 11 and 12 plus new id 13 send "11,12,13".
                        if (mStatus != null && mStatus.equals("AWAITING")) {
                            mAwaitingProgressbarLayout.setVisibility(View.GONE);
                            mUploadedIdForAwaitingDetailArraylist = new ArrayList<String>();
                            mUploadedIdForAwaitingDetailArraylist.add(String.valueOf(mFileUpload.getId()));
                            uploadFilesToTheServer(mUploadedIdForAwaitingDetailArraylist);
                        } else {
                            mPatientFileProgressbarLayout.setVisibility(View.GONE);
                            mFileUploadedItemIdArraylist.add(String.valueOf(mFileUpload.getId()));
                            uploadFilesToTheServer(mFileUploadedItemIdArraylist);
                        }
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.file_uploaded_successfully), mActivity.getString(R.string.ok));
                    } else {
                        // Both progress layouts are hidden because either one may be showing.
                        mAwaitingProgressbarLayout.setVisibility(View.GONE);
                        mPatientFileProgressbarLayout.setVisibility(View.GONE);
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.error_in_uploading),
                                mActivity.getString(R.string.ok));
                    }
                }

                @Override
                public void onFailed(Throwable t) {
                    mUploadReports.setEnabled(true);
                    mUploadReports.setEnabled(true);
                    if (t instanceof IOException) {
                        // The refresh and message happen only while this detail screen is the
                        // fragment in user_dashboard_container, so a screen the user has left is
                        // not refreshed.
                        if (getFragmentManager() != null) {
                            Fragment fragment = getFragmentManager().findFragmentById(R.id.user_dashboard_container);
                            if (fragment instanceof MyAppointmentDetailFragment) {
                                callMyAppointmentDetailApi(mAppointmentId, mSwitchId);
                                SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources()
                                        .getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                            }
                        }
                    }
                }
            });
        } else {
            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_select_valid_file), mActivity.getString(R.string.ok));
        }
    }

    public void setAdapter() {
        // Rebuilds the patient-file list from mFileUploadedItemsArray, resizes the ListView to fit
        // all rows, and marks every file as uploaded.
        mUploadedItemsAdapter = new PatientFileUploadedAdapter(mActivity, mFileUploadedItemsArray, this);
        mUploadedViews.setAdapter(mUploadedItemsAdapter);
        Utils.setListViewHeightBasedOnChildren(mUploadedViews);
        mUploadedItemsAdapter.setAllFilesUploaded(true);
    }

    public void setAwaitingUploadedFilesAdapter() {
        // Feeds the awaiting list from mAwaitingDetailList, and the ListView is resized to fit all
        // rows.
        mAwaitingUploadedItemsAdapter = new AwaitingDetailListAdapter(mActivity, mAwaitingDetailList, this);
        mAwatingDetailListview.setAdapter(mAwaitingUploadedItemsAdapter);
        Utils.setListViewHeightBasedOnChildren(mAwatingDetailListview);
    }

    /**
     * Sends the appointment id from the arguments together with the reason; on 200 it shows a
     * message that depends on the returned status, then reloads the detail.
     */
    private void callCancelRequestAPI(int appointmentId, String reason) {
        int appointmentDetailId = getArguments().getInt(SELECTED_ID);
        AppointmentRequest appointmentRequest = new AppointmentRequest(String.valueOf(appointmentDetailId));
        APIHandler<MyAppointmentDetailResponse> apiHandler = new APIHandler<>();
        apiHandler.callCancelRequestAPI(mActivity, appointmentDetailId, mSwitchId, reason, new APIListener<MyAppointmentDetailResponse>() {
            @Override
            public void onSuccess(MyAppointmentDetailResponse object, int code) {
                if (code == 200) {
                    // Logs an analytics event for a successful cancel request.
                    FireBaseAnalyticsHandler.logCustomEvent("request_cancelled", "request_cancelled");
                    SnackBarHandler snackBarHandler = SnackBarHandler.getSnackBar();
                    // A returned status of CANCELLATION_REQUESTED shows that the cancellation is
                    // pending; any other status is reported as cancelled.
                    if (object != null && object.getStatus() != null && object.getStatus().equals("CANCELLATION_REQUESTED")) {
                        snackBarHandler.raiseSnackBar(mActivity.getResources().getString(R.string.appointment_cancelation_requested),
                                mActivity.getResources().getString(R.string.ok));
                    } else {
                        snackBarHandler.raiseSnackBar(mActivity.getResources().getString(R.string.request_cancelled_successfully),
                                mActivity.getResources().getString(R.string.ok));
                    }
                    callMyAppointmentDetailApi(getArguments().getInt(SELECTED_ID), mSwitchId);
                }
            }

            @Override
            public void onFailed(Throwable t) {
                // A network failure here shows the server-error message, not the no-internet
                // message used elsewhere.
                if (t instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources()
                            .getString(R.string.server_error), mActivity.getString(R.string.ok));
                }
            }
        });
    }

    /**
     * The first reason's description is sent as the cancel reason; without a reason nothing is
     * cancelled.
     */
    private void getCancelReasonTypeArray() {
        APIHandler<List<ReasonType>> apiHandler = new APIHandler<>();
        // Asks for the reason list of type CANCEL_APPOINTMENT_REASON_PATIENT.
        apiHandler.getReasonTypeAPI(mActivity, "CANCEL_APPOINTMENT_REASON_PATIENT",
                new APIListener<List<ReasonType>>() {
                    @Override
                    public void onSuccess(List<ReasonType> list, int code) {
                        // A non-200 code is treated the same as an empty list and shows the
                        // generic error.
                        if (code == 200 && !list.isEmpty()) {
                            String reason = list.get(0).getDescription();
                            callCancelRequestAPI(getArguments().getInt(SELECTED_ID), reason);
                        } else {
                            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.something_went_wrong),
                                    mActivity.getString(R.string.ok));
                        }
                    }

                    @Override
                    public void onFailed(Throwable t) {
                        if (t instanceof IOException) {
                            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources()
                                    .getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                        }
                    }
                });
    }

    /**
     * Sends a reschedule request with a single-space reason and the appointment id. The profile id
     * sent is always mSwitchId, whatever profileId holds.
     */
    private void callRescheduleAPI(final int appointmentDetailId, int profileId) {
        AppointmentRequest request = new AppointmentRequest(String.valueOf(appointmentDetailId));
        RescheduleAndCancelPost rescheduleAndCancelPost = new RescheduleAndCancelPost(" ", request);
        APIHandler<ResponseBody> apiHandler = new APIHandler<>();
        apiHandler.callRescheduleAPI(mActivity, rescheduleAndCancelPost, mSwitchId, new APIListener<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody object, int code) {
                if (code == 200) {
                    // The reschedule button is hidden at once on success, before the refreshed
                    // detail arrives.
                    mRescheduleAppointment.setVisibility(View.GONE);
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources()
                            .getString(R.string.appointment_reschedule_request_raised), mActivity.getResources().getString(R.string.ok));
                    callMyAppointmentDetailApi(getArguments().getInt(SELECTED_ID), mSwitchId);
                } else {
                    // Any code other than 200 is reported as not reschedulable.
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources()
                            .getString(R.string.can_not_reschedule), mActivity.getResources().getString(R.string.ok));
                }
            }

            @Override
            public void onFailed(Throwable t) {
                if (t instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources()
                            .getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }

    /**
     * Loads the detail for the given appointment and profile; switchId -1 means no profile switch.
     */
    public void callMyAppointmentDetailApi(int appointmentDetailId, int switchId) {
        APIHandler<MyAppointmentDetailResponse> apiHandler = new APIHandler<>();
        apiHandler.callMyAppointmentDetailAPI(mActivity, appointmentDetailId, switchId,
                new APIListener<MyAppointmentDetailResponse>() {
                    @Override
                    public void onSuccess(MyAppointmentDetailResponse object, int code) {
                        if (code == 200) {
                            // Storing the response here, before updateUI, is what lets updateUI,
                            // the cancel dialog and viewClicked read it. Of the shown callers,
                            // this one and callAllUploadedFileAPI store it.
                            mMyAppointmentDetailResponse = object;
                            updateUI(object);
                        }
                    }

                    @Override
                    public void onFailed(Throwable t) {
                        if (t instanceof IOException) {
                            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources()
                                    .getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                        }
                    }
                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads the status from the arguments, not from the mStatus field, because no detail has
        // arrived yet at this point.
        String mStatus = getArguments().getString(STATUS);
        // Only COMPLETED or PAID appointments show the consult fragment that onCreateView hid.
        if (mStatus != null && (mStatus.equals("COMPLETED") || mStatus.equals("PAID"))) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.show(mDoctorConsultFragment);
            ft.commit();

        }
    }

    private void hideFragment() {
        // Uses commitAllowingStateLoss so hiding does not throw if state was already saved.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.hide(mDoctorConsultFragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Clears and rebuilds mFiles, the names list and the ids list together from the response, so
     * their indexes stay aligned, then attaches a new adapter.
     */
    public void setUploadedFiles(MyAppointmentDetailResponse appointmentDetailResponse) {
        mFiles.clear();
        mFileUploadedItemsArray.clear();
        mFileUploadedItemIdArraylist.clear();
        List<UploadEntity> mUploadEntityArraylist = appointmentDetailResponse.getUploadEntity();
        for (int index = 0; index < mUploadEntityArraylist.size(); index++) {
            UploadEntity mUploadEntity = mUploadEntityArraylist.get(index);
            String fileName = mUploadEntity.getOriginalName();
            // These File objects are built from names only and do not point at files on the
            // device.
            File mFile = new File(fileName);
            mFiles.add(mFile);
            mFileUploadedItemsArray.add(fileName);
            mFileUploadedItemIdArraylist.add(String.valueOf(mUploadEntity.getId()));
        }

        mUploadedItemsAdapter = new PatientFileUploadedAdapter(mActivity, mFileUploadedItemsArray, this);
        mUploadedViews.setAdapter(mUploadedItemsAdapter);
        Utils.setListViewHeightBasedOnChildren(mUploadedViews);
        mUploadedItemsAdapter.setAllFilesUploaded(true);
    }

    /**
     * Redraws the whole screen from one detail response. The response must carry a status and a
     * schedule, and updateUI also reads mMyAppointmentDetailResponse, so callers store the
     * response there first.
     */
    public void updateUI(MyAppointmentDetailResponse response) {
        Doctor mDoctor = response.getDoctor();
        // Kept for row clicks in the uploaded-files list.
        mUploadedEntityList = response.getUploadEntity();
        // Hidden on every refresh; updateAwaitingDetailLayout shows it again only when there are
        // awaiting details.
        mAwatingDetailLayout.setVisibility(View.GONE);
        // With no doctor assigned, the doctor block is hidden and the name field says yet to be
        // assigned.
        if (mDoctor == null) {
            mDoctorDetailLayout.setVisibility(View.GONE);
            mDoctorName.setText(mActivity.getString(R.string.yet_to_be_assigned));
        } else {
            mDoctorDetailLayout.setVisibility(View.VISIBLE);
            List<Qualification> mQualificationList = mDoctor.getQualifications();
            List<Specilazation> mSpecilazationList = mDoctor.getSpecializations();
            List<String> mQualificationArray = new ArrayList<>();
            List<String> mSpecializationArray = new ArrayList<>();
            for (int index = 0; index < mQualificationList.size(); index++) {
                Qualification mQualification = mQualificationList.get(index);
                String mQualificationName = mQualification.getDescription();
                mQualificationArray.add(mQualificationName);
            }

            for (int speciIndex = 0; speciIndex < mSpecilazationList.size(); speciIndex++) {
                Specilazation mSpecilazation = mSpecilazationList.get(speciIndex);
                String mSpecialization = mSpecilazation.getDescription();
                mSpecializationArray.add(mSpecialization);
            }

            // Descriptions are joined with ", ", so "MBBS" and "MD" show as "MBBS, MD".
            mQualificationTextView.setText(TextUtils.join(", ", mQualificationArray)); //joins the list separated by ", "
            mSpecilityTextView.setText(TextUtils.join(", ", mSpecializationArray));
            String mDoctorFirstName = mDoctor.getFirstName();
            String mDoctorLastName = mDoctor.getLastName();
            // A null prefix gets the localized doctor title, an empty prefix gets none, and any
            // other prefix is used as given; for example, prefix "Prof", first "A" and last "B"
            // show "Prof A B".
            if (mDoctor.getPrefix() != null) {
                if (mDoctor.getPrefix().equals("")) {
                    mDoctorName.setText(mDoctorFirstName + " " + mDoctorLastName);


                } else {
                    mDoctorName.setText(mDoctor.getPrefix() + " " + mDoctorFirstName + " " + mDoctorLastName);
                }
            } else {
                mDoctorName.setText(mActivity.getString(R.string.dr) + " " + mDoctorFirstName + " " + mDoctorLastName);
            }
            DoctorImage mDoctorImage1 = mDoctor.getDoctorImage();
            if (mDoctorImage1 != null) {
                String mImageUrl = mDoctorImage1.getUrl();
                // Glide loads with the application context, so the load is not tied to this
                // fragment's lifecycle.
                Glide.with(mActivity.getApplicationContext()).load(mImageUrl).into(mDoctorImage);
            }
        }
        // Refills the patient-file lists and adapter from this response.
        setUploadedFiles(response);
        mAwaitingDetailList = response.getAwaitingDetails();
        mPatientQuery.setText(response.getPatientQuery());
        BookedByUser mBookedByUser = response.getBookedByUser();
        if (mBookedByUser != null) {
            Image mImage = mBookedByUser.getImage();
            if (mImage != null) {
                String mImageUrl = mImage.getUrl();
                Glide.with(mActivity.getApplicationContext()).load(mImageUrl).into(mPatientImage);
            }
        }
        String remarks=response.getRemarks();
        // Null and empty remarks both show NA.
        if(remarks!=null) {
            if(remarks.equals("")) {
                mRemarks.setText(mActivity.getString(R.string.na));
            }
            else {
                mRemarks.setText(response.getRemarks());
            }
        }

        else{
            mRemarks.setText(mActivity.getString(R.string.na));
        }

        String preferredDate = response.getPreferredDate();
        // Shows date and slot, date only, slot only, or NA, depending on which of the two are
        // present.
        if (preferredDate != null) {
            String preferredSlot = response.getPreferredTimeSlot();
            if (preferredSlot != null) {
                mPreferredDateTime.setText(Utils.getDateInFormatUsingDateOnly(response.getPreferredDate()) + " " + response.getPreferredTimeSlot());
            } else {
                mPreferredDateTime.setText(Utils.getDateInFormatUsingDateOnly(response.getPreferredDate()));
            }
        } else {
            String preferredTimeSlot = response.getPreferredTimeSlot();
            if (preferredTimeSlot != null) {
                mPreferredDateTime.setText(response.getPreferredTimeSlot());
            } else {
                mPreferredDateTime.setText(mActivity.getString(R.string.na));
            }
        }

        String mCreatedDate = response.getCreatedDateTime();
        // The request date is formatted by Utils.getDateInSimpleFormat.
        mRequestOnDate.setText(Utils.getDateInSimpleFormat(mCreatedDate));
        mAppointmentConsultationType = response.getConsultationType();
        // A missing consultation type shows NA.
        if (mAppointmentConsultationType != null) {
            mConsulType.setText(mAppointmentConsultationType.getName());
        } else {
            mConsulType.setText(mActivity.getString(R.string.na));
        }

        mStatus = response.getStatus();
        // Sets the status label and the cancel, upload and reschedule buttons for each known
        // status. The server flags checked after this chain can still hide cancel and upload.
        if (mStatus.equals("SCHEDULED") || mStatus.equals("SCHEDULED_WO_UHID")) {
            mStatusTextView.setText("Scheduled");
            mCancelRequest.setVisibility(View.VISIBLE);
            mRescheduleAppointment.setVisibility(View.GONE);

        } else if (mStatus.equals("PENDING_FOR_CANCEL")) {
            mStatusTextView.setText(mActivity.getString(R.string.pending_for_cancel));
            mCancelRequest.setVisibility(View.VISIBLE);
            mUploadReports.setVisibility(View.VISIBLE);
            mRescheduleAppointment.setVisibility(View.GONE);
            mAllUploadedButton.setVisibility(View.GONE);
            mNoMoreReportsButton.setVisibility(View.GONE);
        } else if (mStatus.equals("PENDING_FOR_RESCHEDULE")) {
            mStatusTextView.setText(mActivity.getString(R.string.pending_for_reschedule));
            mCancelRequest.setVisibility(View.VISIBLE);
            mUploadReports.setVisibility(View.VISIBLE);
            mRescheduleAppointment.setVisibility(View.GONE);
            mAllUploadedButton.setVisibility(View.GONE);
            mNoMoreReportsButton.setVisibility(View.GONE);
        } else if (mStatus.equals("UNSUCCESSFULL")) {
            mStatusTextView.setText("UNSUCCESSFUL");
            mCancelRequest.setVisibility(View.VISIBLE);
            mUploadReports.setVisibility(View.VISIBLE);
            mRescheduleAppointment.setVisibility(View.GONE);
            mAllUploadedButton.setVisibility(View.GONE);
            mNoMoreReportsButton.setVisibility(View.GONE);
        } else if (mStatus.equals("CANCELLED")) {
            mCancelRequest.setVisibility(View.GONE);
            mUploadReports.setVisibility(View.GONE);
            mStatusTextView.setText("CANCELLED");
            mRescheduleAppointment.setVisibility(View.GONE);
        } else if (mStatus.equals("CANCELLATION_REQUESTED")) {
            mCancelRequest.setVisibility(View.GONE);
            mUploadReports.setVisibility(View.GONE);
            // The newline splits the label over two lines.
            mStatusTextView.setText("CANCELLATION \nREQUESTED");
            mRescheduleAppointment.setVisibility(View.GONE);
        } else if (mStatus.equals("PAID")) {
            mCancelRequest.setVisibility(View.GONE);
            mUploadReports.setVisibility(View.GONE);
            mRescheduleAppointment.setVisibility(View.GONE);
            mStatusTextView.setText("PAID");
        } else if (mStatus.equals("COMPLETED")) {
            mCancelRequest.setVisibility(View.GONE);
            mUploadReports.setVisibility(View.GONE);
            mRescheduleAppointment.setVisibility(View.GONE);
            mStatusTextView.setText("COMPLETED");
        } else if (mStatus.equals("RAISED")) {
            mCancelRequest.setVisibility(View.VISIBLE);
            mUploadReports.setVisibility(View.VISIBLE);
            mRescheduleAppointment.setVisibility(View.GONE);
            mStatusTextView.setText("RAISED");
        } else if (mStatus.equals("AWAITING")) {
            mCancelRequest.setVisibility(View.VISIBLE);
            mUploadReports.setVisibility(View.VISIBLE);
            mRescheduleAppointment.setVisibility(View.GONE);
            mStatusTextView.setText("AWAITING");
        } else if (mStatus.equals("RESUBMITTED")) {
            mCancelRequest.setVisibility(View.VISIBLE);
            mUploadReports.setVisibility(View.VISIBLE);
            mRescheduleAppointment.setVisibility(View.GONE);
            mStatusTextView.setText("RESUBMITTED");
            mAllUploadedButton.setVisibility(View.GONE);
            mNoMoreReportsButton.setVisibility(View.GONE);
        } else if (mStatus.equals("MISSED")) {
            mCancelRequest.setVisibility(View.VISIBLE);
            mUploadReports.setVisibility(View.VISIBLE);
            mRescheduleAppointment.setVisibility(View.GONE);
            mStatusTextView.setText("MISSED");
            mAllUploadedButton.setVisibility(View.GONE);
            mNoMoreReportsButton.setVisibility(View.GONE);
        } else {
            // An unknown status is shown as it is, and the buttons keep whatever visibility they
            // already had.
            mStatusTextView.setText(mStatus);
        }

        if (response != null) {
            // Server permission flags override the status chain: if the patient may not cancel or
            // may not upload, that option and the divider are hidden whatever the status showed.
            if (!response.isPatientAllowedToCancel()) {
                mCancelRequest.setVisibility(View.GONE);
                mVerticleView.setVisibility(View.GONE);
            }
        }

        if (response != null) {
            if (!response.isPatientAllowedToUploadFiles()) {
                mUploadReports.setVisibility(View.GONE);
                mVerticleView.setVisibility(View.GONE);

            }
        }

        Schedule mSchedule = response.getSchedule();
        // With no schedule date the consultation date reads yet to be assigned.
        if (mSchedule.getDate() == null) {
            mConsultionDate.setText(mActivity.getString(R.string.yet_to_be_assigned));
        } else {
            // Date and time are joined and parsed by Utils.setTimeZone, then the time is formatted
            // with "h:mm a", so 14:30 becomes "2:30 PM" and the label ends in " IST".
            String mScheduleCompleteDate = mSchedule.getDate() + " " + mSchedule.getTime();
            Date mDate = Utils.setTimeZone(mScheduleCompleteDate);
            final Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTime(mDate);
            SimpleDateFormat mDateFormat = new SimpleDateFormat("h:mm a");
            String mTime = mDateFormat.format(mDate);
            String createdDate = Utils.getDateInSimpleFormat(mScheduleCompleteDate) + "\n" + mTime + " IST";
            mConsultionDate.setText(createdDate);
        }
        // The awaiting section appears only when there is at least one awaiting detail.
        if (mAwaitingDetailList != null && mAwaitingDetailList.size() != 0) {
            updateAwaitingDetailLayout(mAwaitingDetailList, mStatus);
        }

        boolean mIsRecommendationReleased = response.isRecommendationReleased();
        // The consult fragment receives the appointment id, the recommendation flag, the status,
        // the stored response and this fragment as its listener.
        mDoctorConsultFragment.setSelectedAppointmentId(getArguments().getInt(SELECTED_ID), mIsRecommendationReleased, mStatus, mMyAppointmentDetailResponse, this);
        if (mIsProfileSwitch) {
            // With a profile switch, the consult queries are requested for that profile id as a
            // string; otherwise an empty id and false are sent. Both requests sort by createdDate
            // descending.
            mDoctorConsultFragment.callConsultionQueriesAPI(getArguments().getInt(SELECTED_ID), true, String.valueOf(mSwitchId), "createdDate,desc");
        } else {
            mDoctorConsultFragment.callConsultionQueriesAPI(getArguments().getInt(SELECTED_ID), false, "", "createdDate,desc");
        }
        // Pay now follows the server flag on every refresh.
        if (mMyAppointmentDetailResponse.isShowPayNowButton()) {
            mPayNow.setVisibility(View.VISIBLE);
        } else {
            mPayNow.setVisibility(View.GONE);
        }
        // Runs last, after the status and consultation type are known.
        checkForJoinVCButton();
    }

    /**
     * Shows the awaiting section, resets the two awaiting upload lists, and fills the list.
     */
    private void updateAwaitingDetailLayout(List<AwaitingDetail> mAwaitingDetail, String mStatus) {
        mAwatingDetailLayout.setVisibility(View.VISIBLE);
        mUploadedFilesForAwaitingDetail = new ArrayList<>();
        mUploadedIdForAwaitingDetailArraylist = new ArrayList<>();
        if (mAwaitingDetail.size() > 0) {
            setAwaitingUploadedFilesAdapter();
        }
        // The all-uploaded and no-more-reports buttons stay visible only in AWAITING status.
        if (!mStatus.equals("AWAITING")) {
            mAllUploadedButton.setVisibility(View.GONE);
            mNoMoreReportsButton.setVisibility(View.GONE);
        }

    }

    /**
     * Links uploaded file ids to the appointment, but only while this detail screen is the
     * fragment in user_dashboard_container; a null list does nothing.
     */
    private void uploadFilesToTheServer(ArrayList<String> arrayList) {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.user_dashboard_container);
        if (fragment instanceof MyAppointmentDetailFragment) {
            if (arrayList != null) {
                // Ids are joined with commas and no spaces, so ["11", "12"] becomes "11,12".
                String mFileIdsArray = TextUtils.join(",", arrayList); //joins the ids separated by ","
                APIHandler<ResponseBody> apiHandler = new APIHandler<>();
                apiHandler.callDocumentUploadAPI(mActivity, getArguments().getInt(SELECTED_ID), mFileIdsArray, new APIListener<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody response, int code) {
                        if (code == 200) {
                            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.file_uploaded),
                                    mActivity.getString(R.string.ok));
                            // On success the detail is reloaded, and its file lists replace the
                            // local ones.
                            callMyAppointmentDetailApi(mAppointmentId, mSwitchId);
                        }
                    }

                    @Override
                    public void onFailed(Throwable t) {
                        if (t instanceof IOException) {
                            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources()
                                    .getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                        }
                    }
                });
            }
        }
    }

    /**
     * Deletes one uploaded file by id for the given appointment and reloads the detail on a 200
     * response; fileName is not sent.
     */
    private void callCancelUploadFileAPI(int fileId, int appointmentId, String fileName) {
        APIHandler<ResponseBody> apiHandler1 = new APIHandler<>();
        apiHandler1.callCancelUploadAPI(mActivity, fileId, appointmentId, new APIListener<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody response, int code) {
                if (code == 200) {
                    callMyAppointmentDetailApi(mAppointmentId, mSwitchId);
                }
            }

            @Override
            public void onFailed(Throwable t) {
                if (t instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources()
                            .getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });
    }

    @Override
    public void cancelUpload(int position) {
        // The row position indexes the parallel lists: with ids ["11", "12"] and names ["a.pdf",
        // "b.jpg"], position 1 removes file 12.
        int mFileId = Integer.parseInt(mFileUploadedItemIdArraylist.get(position));
        int appointmentId = getArguments().getInt(SELECTED_ID);
        callCancelUploadFileAPI(mFileId, appointmentId, mFileUploadedItemsArray.get(position));
    }

    @Override
    public void onProgressUpdate(int percentage) {
        // Progress goes to the bar matching the current status; before the first detail load,
        // updates are dropped.
        if (mStatus != null) {
            if (mStatus.equals("AWAITING")) {
                mAwaitingProgressbar.setProgress(percentage);
            } else {
                mPatientProgressbar.setProgress(percentage);
            }
        }
    }

    @Override
    public void onError() {
        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.error_in_uploading),
                mActivity.getString(R.string.ok));
    }

    @Override
    public void onFinish() {
        // Fills whichever bar matches the current status.
        if (mStatus.equals("AWAITING")) {
            mAwaitingProgressbar.setProgress(100);
        } else {
            mPatientProgressbar.setProgress(100);
        }
    }

    @Override
    public void viewClicked(String action) {
        // DOWNLOAD and VIEW take the same steps and differ only in mIsViewClicked, which later
        // decides how the saved-file snack bar behaves. A null recommendation type downloads
        // nothing.
        if (action.equals(DOWNLOAD)) {
            mIsViewClicked = false;
            mOriginalFileName = mMyAppointmentDetailResponse.getRecommendationFileName();
            String mType = mMyAppointmentDetailResponse.getRecommendationType();
            if (mType != null) {
                // A FORM recommendation saves as pdf; otherwise the subtype of the content type is
                // used, so "image/jpeg" gives "jpeg", and a missing content type falls back to
                // pdf.
                if (mType.equals(FORM)) {
                    mTypeOfFile = PDF;
                } else {
                    String mRecommendationFileContentType = mMyAppointmentDetailResponse.getRecommendationFileContentType();
                    if (mRecommendationFileContentType != null) {
                        mTypeOfFile = mRecommendationFileContentType.split("/")[1];
                    } else {
                        mTypeOfFile = PDF;
                    }
                }
                prepareForDownload(mOriginalFileName, mType, RECOMMENDATIONS);
            }
        } else if (action.equals(VIEW)) {
            mIsViewClicked = true;
            mOriginalFileName = mMyAppointmentDetailResponse.getRecommendationFileName();
            String mType = mMyAppointmentDetailResponse.getRecommendationType();
            if (mType != null) {
                if (mType.equals(FORM)) {
                    mTypeOfFile = PDF;
                } else {
                    String mRecommendationFileContentType = mMyAppointmentDetailResponse.getRecommendationFileContentType();
                    if (mRecommendationFileContentType != null) {
                        mTypeOfFile = mRecommendationFileContentType.split("/")[1];
                    } else {
                        mTypeOfFile = PDF;
                    }
                }
                prepareForDownload(mOriginalFileName, mType, RECOMMENDATIONS);
            }

        }else if(action.equals(PAYMENT_SUCCESSFUL)){
            // After a successful payment the detail is reloaded to show the new status.
            callMyAppointmentDetailApi(mAppointmentId,mSwitchId);
        }
    }

    @Override
    public void additionFileClicked(int position) {
        // The position comes from the consult fragment's follow-up list, and the element is cast
        // to FollowUpUploads.
        FollowUpUploads fileuploadSuggested = (FollowUpUploads) mMyAppointmentDetailResponse.getFollowUpSuggested().getFollowupUploads().get(position);
        mTypeOfFile = fileuploadSuggested.getContentype();
        mOriginalFileName = fileuploadSuggested.getOriginalName();

        // Any content type containing "image" keeps the original name; otherwise the part after
        // the slash becomes the extension.
        if (mTypeOfFile.contains("image")) {
            mTypeOfFile = "";

        } else {
            String arr[] = mTypeOfFile.split("/");
            mTypeOfFile = arr[1];
        }
        prepareForDownload(fileuploadSuggested.getName(), mTypeOfFile, RECOMMENDATIONS);
    }

    private void navigateToAppointmentPaymentScreen(String appointmentId) {
        Fragment extendedPaymentFragment = null;
        extendedPaymentFragment = new AppointmentWithPrepaymentDetailFragment();
        Bundle bundle = new Bundle();
        // The payment screen gets the appointment id, prepayment turned off, and the current
        // profile-switch state.
        bundle.putString("appointmentId", appointmentId);
        bundle.putBoolean("isPrepaymentEnabled", false);
        bundle.putBoolean("is_profile_switched", mIsProfileSwitch);
        bundle.putInt("selected_profile", mSwitchId);
        extendedPaymentFragment.setArguments(bundle);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Replaces the view container that holds this fragment, so the payment screen takes its
        // place.
        ViewGroup container = (ViewGroup) getView().getParent();
        fragmentTransaction.replace(container.getId(), extendedPaymentFragment);
        // Added to the back stack so back returns to this detail screen.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void refreshAPIForPreviousPayments() {
        callMyAppointmentDetailApi(mAppointmentId,mSwitchId);
    }

    /**
     * Writes downloaded bytes into the app's internal files directory, using the mTypeOfFile and
     * mOriginalFileName values as they were when the download was requested.
     */
    public class SaveFileTask extends AsyncTask<byte[], String, String> {

        /**
         * These defaults are read when the task is created; downloadFile then overwrites them with
         * the values it captured.
         */
        private String mFileName = mOriginalFileName;
        private String mFileType = mTypeOfFile;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the blocking progress dialog on the UI thread before the background write
            // starts.
            showProgressDialog(mActivity);
        }

        @Override
        protected String doInBackground(byte[]... byteFile) {
            final File mSavedFile;
            // An empty type keeps the name; otherwise the type is appended, so "report" with "pdf"
            // becomes "report.pdf". getName drops any directory part, so the file always lands
            // directly in getFilesDir.
            if (mFileType.equals("")) {
                mSavedFile = new File(mActivity.getFilesDir(), new File(mFileName).getName());
            } else {
                String fileName = mFileName + "." + mFileType;
                mSavedFile = new File(mActivity.getFilesDir(), new File(fileName).getName());
            }
            // An older file with the same name is deleted before the write.
            if (mSavedFile.exists() && mSavedFile.isFile()) {
                mSavedFile.delete();
            }

            try {
                FileOutputStream fos = new FileOutputStream(mSavedFile.getPath());
                // Only the first byte array passed to execute is written.
                fos.write(byteFile[0]);
                fos.close();
                // doInBackground runs on a worker thread, so the snack bars are posted to the UI
                // thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // mIsViewClicked is read when this runs, so a later viewClicked call can
                        // change it before the snack bar appears.
                        SnackBarHandler.getSnackBar().raiseSnackBarForFileView(mActivity.getString(R.string.file_downloaded_successfully), mActivity.getString(R.string.view_label),
                                mSavedFile.getPath(), mActivity, mIsViewClicked);
                    }
                });


            } catch (IOException e) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_try_to_download_again), mActivity.getString(R.string.ok));
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs after both success and failure, so the progress dialog is always removed.
            dismissDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels an upload still in flight when the fragment is destroyed.
        if (mCall != null) {
            mCall.cancel();
        }
    }
}
