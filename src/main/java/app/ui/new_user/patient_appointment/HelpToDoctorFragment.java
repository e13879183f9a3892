/*
 * Collects a patient's answers to a questionnaire for one appointment and lets them attach
 * prescription files before submitting. The view wires yes/no buttons, a duration spinner, text
 * fields and four condition checkboxes. Picked files come back through onActivityResult and are
 * uploaded one at a time. The server ids they receive are kept in a list alongside the list of
 * displayed file names. Submitting sends the answers for the appointment id taken from the
 * arguments; on status 200 it either opens AppointmentCompleteFragment at once or first links the
 * uploaded file ids to the appointment.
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
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.adapters.UploadedItemsAdapter;
import app.api.APIHandler;
import app.helpers.ProgressRequestBody;
import app.helpers.RuntimePermissionCallback;
import app.listeners.APIListener;
import app.model.appointment.FileUpload;
import app.model.appointment.HelpToDoctorResponse;
import app.model.appointment.QuestionnaireForAppointment;
import app.utils.AndroidRuntimePermissionsHandler;
import app.utils.FilePath;
import app.utils.SnackBarHandler;
import app.utils.Utils;

import com.mds.medanta.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Receives row-cancel taps from UploadedItemsAdapter through cancelUpload, and upload progress
 * from ProgressRequestBody through onProgressUpdate, onError and onFinish.
 */
public class HelpToDoctorFragment extends Fragment implements UploadedItemsAdapter.CancelUploadListener, ProgressRequestBody.UploadCallbacks {

    /**
     * Set in onAttach and used as the context for every dialog, resource lookup and API call, so
     * it must be attached before the view is built.
     */
    private Activity mActivity;
    private Button mYesButton, mNoButton;
    /**
     * Request codes that let onActivityResult tell camera, gallery and document-picker results
     * apart.
     */
    public static final int CAMERA_REQUEST = 1;
    public static final int GALLERY_REQUEST = 2;
    private static final int PICK_FILE_REQUEST = 3;
    private EditText mDaysEditTextBox, mAllergyEditBox,mPrescriptionEditText;
    private Spinner mDurationSpinner;
    /**
     * Holds the text of the chosen spinner entry; it is appended after the days count in the
     * submitted answer.
     */
    private String mSelectedDuration;
    /**
     * Stays null until the yes or no button is tapped, and is sent as the first answer either way.
     */
    private String mIsYesOrNo;
    private LinearLayout mUploadPrescription;
    private UploadedItemsAdapter mUploadedItemsAdapter;
    /**
     * File names shown as rows in the list. cancelUpload reads this list and the id list at the
     * same index, so their orders are expected to match.
     */
    private ArrayList<String> mFileUploadedItemsArray = new ArrayList<>();
    /**
     * Server ids from successful upload responses, appended in response order and joined into one
     * string when the answers are submitted.
     */
    private ArrayList<String> mFileUploadedItemIdArraylist = new ArrayList<>();
    private ListView mUploadedViews;
    private int mImageIndex = 0, mFileIndex = 0;
    private Uri imageUri;
    /**
     * Written by createImageFile and read back when the camera result arrives, because the camera
     * writes to the file it was given rather than returning a path.
     */
    private String mCurrentPhotoPath;
    /**
     * Kept as a field so each option's click handler in the picker dialog can dismiss it.
     */
    private AlertDialog alertDialog;
    /**
     * Only the most recent upload call is held here; onDestroy cancels it.
     */
    private Call<List<FileUpload>> mCall;
    /**
     * Overwritten on each picker result; when it stays null, the file is copied from the returned
     * uri instead.
     */
    private String mSelectedFilePath;
    private int mAppointmentId;
    private RelativeLayout mProceedLayout;
    private CheckBox mDiabetiesCheckboxForSelf, mDiabetiesCheckboxForfamily, mHypertensionCheckboxforSelf, mHypertensionCheckboxForFamily;



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.help_to_doctor, null);

        mYesButton = view.findViewById(R.id.yes_button);
        mNoButton = view.findViewById(R.id.no_button);
        mDaysEditTextBox = view.findViewById(R.id.days_edit_text);
        mAllergyEditBox = view.findViewById(R.id.allergy_editbox);
        mDurationSpinner = view.findViewById(R.id.duration_spinner);
        mPrescriptionEditText = view.findViewById(R.id.upload_precription);
        mUploadedViews = view.findViewById(R.id.uploaded_prescription_views);
        mDiabetiesCheckboxForSelf = view.findViewById(R.id.diabeties_checkbox_for_self);
        mDiabetiesCheckboxForfamily = view.findViewById(R.id.diabeties_checkbox_for_family);
        mHypertensionCheckboxforSelf = view.findViewById(R.id.hyper_tension_checkbox_for_self);
        mHypertensionCheckboxForFamily = view.findViewById(R.id.hypertension_checkbox_for_family);
        // The arguments bundle is required here; a missing "id" key gives 0 as the appointment id.
        mAppointmentId = getArguments().getInt("id");

        mProceedLayout = view.findViewById(R.id.proceed);
        TextView proceedLabel = view.findViewById(R.id.proceed_label);
        proceedLabel.setText(mActivity.getString(R.string.submit));
        mProceedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callHelpToDoctorAPI();
            }
        });

        mUploadPrescription = view.findViewById(R.id.upload_prescription);
        mUploadPrescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                raiseFilePickerDialog(mActivity);
            }
        });

        // Android normally reports the first entry to the selection listener once the spinner is
        // laid out, so mSelectedDuration is usually set even if the user never opens the spinner.
        mDurationSpinner.setSelection(0);
        final String[] durationArray = mActivity.getResources().getStringArray(R.array.duration_array);
        ArrayAdapter durationAdapter = new ArrayAdapter(mActivity, R.layout.simple_spinner_item_country, durationArray);
        mDurationSpinner.setAdapter(durationAdapter);
        mDurationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Stores the entry's text, not its position; position 1 stores durationArray[1].
                mSelectedDuration = durationArray[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        Button backButton = view.findViewById(R.id.back);
        backButton.setText(mActivity.getString(R.string.cancel));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the previous screen without sending any answers.
                getFragmentManager().popBackStack();
            }
        });

        mPrescriptionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The last argument is the number of characters just inserted. Pasting "abc" gives
                // 3 and disables the upload option. Any deletion gives 0 and enables it again.
                // Typing a single character gives 1 and changes nothing.
                if(i2>1){
                    mUploadPrescription.setEnabled(false);
                }else if(i2==0){
                    mUploadPrescription.setEnabled(true);
                }


            }

            @Override
            public void afterTextChanged(Editable editable) {



            }
        });



        mYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps colors so the chosen button shows the theme color with white text and the
                // other shows white with black text.
                mIsYesOrNo = "Yes";
                mYesButton.setTextColor(Color.WHITE);
                mYesButton.setBackgroundColor(mActivity.getResources().getColor(R.color.theme_color));
                mNoButton.setBackgroundColor(Color.WHITE);
                mNoButton.setTextColor(Color.BLACK);
            }
        });

        mNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIsYesOrNo = "No";
                mNoButton.setBackgroundColor(mActivity.getResources().getColor(R.color.theme_color));
                mYesButton.setTextColor(Color.BLACK);
                mYesButton.setBackgroundColor(Color.WHITE);
                mNoButton.setTextColor(Color.WHITE);
            }
        });

        return view;
    }


    /**
     * Offers camera, gallery and file-manager sources. Each one checks its own runtime permission
     * and then launches its picker, whose result returns to onActivityResult.
     */
    private void raiseFilePickerDialog(Context mContext) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.upload_file_dialog_layout, null);
        dialogBuilder.setView(dialogView);

        LinearLayout cameraRequestLayout = dialogView.findViewById(R.id.camera_reuest_layout);
        // Without any camera the row is hidden, so its listener can never fire.
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            cameraRequestLayout.setVisibility(View.GONE);
        }
        cameraRequestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the permission check, so it is gone whether or not
                // permission is granted.
                alertDialog.dismiss();
                AndroidRuntimePermissionsHandler.isCameraPermissionEnabled(mActivity, new RuntimePermissionCallback() {
                    @Override
                    public void permissionGranted() {
                        cameraIntent();
                    }

                    @Override
                    public void denied() {
                        SnackBarHandler.getSnackBar().raiseSnackBarForRuntimePermissions(mActivity, mActivity.getString(R.string.read_storage_permission_desc), getString(R.string.settings));
                    }
                });

            }
        });

        LinearLayout galleryRequestLayout = dialogView.findViewById(R.id.gallery_request_image);
        galleryRequestLayout.setOnClickListener(new View.OnClickListener() {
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
                        SnackBarHandler.getSnackBar().raiseSnackBarForRuntimePermissions(mActivity, mActivity.getString(R.string.read_storage_permission_desc), getString(R.string.settings));
                    }
                });
            }
        });

        LinearLayout fileManagerLayout = dialogView.findViewById(R.id.file_manager_request);
        fileManagerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        Button cancelDialog = dialogView.findViewById(R.id.cancel_dialog);
        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        // The handlers read alertDialog when they are clicked, which is after this assignment, so
        // they dismiss this instance.
        alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Does nothing when no app handles image capture or the temp file cannot be created. Otherwise
     * it hands the camera a content uri to write the photo into.
     */
    private void cameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
            }
            if (photoFile != null) {
                // The authority string must match the FileProvider declared for the app, or
                // getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(mActivity, "com.mds.medanta.provider", photoFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(cameraIntent, CAMERA_REQUEST);
            }
        }
    }

    /**
     * Creates an empty .jpg in the app's external pictures folder. The name is JPEG_, a
     * yyyyMMdd_HHmmss timestamp and an underscore, followed by random digits that createTempFile
     * adds so the name is unique.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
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

    /**
     * The path of the picked image comes from the uri in the result data, handled under
     * GALLERY_REQUEST.
     */
    private void galleryIntent() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setType("image/*");
        File dir = Environment.getExternalStorageDirectory();
        // mImageIndex is incremented on every gallery pick. It is used only for the output file
        // name.
        File yourFile = new File(dir, "Pic" + String.valueOf(++mImageIndex) + ".jpg");
        galleryIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(yourFile));
        imageUri = Uri.fromFile(yourFile);
        startActivityForResult(galleryIntent, GALLERY_REQUEST);
    }

    /**
     * Opens the system document picker for any MIME type, limited to openable, on-device
     * documents, inside a chooser.
     */
    public void openFileChooser() {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(Intent.createChooser(intent, "Choose File to Upload.."), PICK_FILE_REQUEST);
    }

    /**
     * Turns each successful pick into a File, rejects duplicates and unrecognized types, then adds
     * the name to the list, starts its upload and rebuilds the rows. Results that are not
     * RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = null;
            if (requestCode == PICK_FILE_REQUEST) {
                if (data == null) {
                    return;
                }
                uri = data.getData();
                // On API 24 and above the path is resolved with getRealPathFromURI; older versions
                // use getPath.
                boolean isItNewApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
                if (isItNewApi) {
                    mSelectedFilePath = FilePath.getRealPathFromURI(mActivity, uri);
                } else {
                    mSelectedFilePath = FilePath.getPath(mActivity, uri);
                }
            } else if (requestCode == CAMERA_REQUEST) {
                mSelectedFilePath = mCurrentPhotoPath;

            } else if (requestCode == GALLERY_REQUEST) {
                uri = data.getData();
                mSelectedFilePath = FilePath.getRealPathFromURI(mActivity, uri);
            }
            File file=null;
            // When no path could be resolved, Utils.downloadFileFromUri builds a file from the
            // uri's content. A null result leads to the unable-to-find-file message.
            if(mSelectedFilePath==null) {
                file = Utils.downloadFileFromUri(uri,mActivity);
            }else {
                file = new File(mSelectedFilePath);
            }
            if (file!=null) {
                // The MIME type is worked out from the file name; null means the type was not
                // recognized and the file is refused.
                if (Utils.getMimeType(file.toString()) != null) {
                    // A name already in the list is refused before upload, so each name appears
                    // once. remove(fileName) elsewhere relies on that.
                    if (Utils.checkForSameNameFile(file.getName(), mFileUploadedItemsArray)) {
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.this_file_already_uploaded), mActivity.getString(R.string.ok));
                    } else {
                        // The name is added before the upload starts, so progress callbacks, which
                        // target the last row, already have that row to update.
                        mFileUploadedItemsArray.add(file.getName());
                        callFileUploadAPI(file);
                        setAdapter();
                    }
                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.plz_upload_valid_file), mActivity.getString(R.string.ok));
                }
            } else {
                SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.unable_to_find_file), mActivity.getString(R.string.ok));
            }


        }


    }

    /**
     * Builds a new adapter from the current names on every change, then has Utils resize the list
     * so every row is shown.
     */
    public void setAdapter() {
        mUploadedItemsAdapter = new UploadedItemsAdapter(mActivity, mFileUploadedItemsArray, HelpToDoctorFragment.this);
        mUploadedViews.setAdapter(mUploadedItemsAdapter);
        Utils.setListViewHeightBasedOnChildren(mUploadedViews);
    }


    /**
     * Disables the upload option and the submit button until one of the callbacks runs. This means
     * only one upload runs at a time and answers cannot be submitted during an upload.
     */
    private void callFileUploadAPI(File file) {
        mUploadPrescription.setEnabled(false);
        mUploadPrescription.setClickable(false);
        mProceedLayout.setEnabled(false);
        // A second type check on the file's uri; a null result shows the select-valid-file message
        // and sends nothing.
        String mimeType = Utils.getMimeType(Uri.fromFile(file));
        if (mimeType != null) {
            ProgressRequestBody fileBody = new ProgressRequestBody(file, this);
            // The file is sent as the multipart form field "file" under its own name, wrapped so
            // that bytes written report progress.
            MultipartBody.Part file_body = MultipartBody.Part.createFormData("file", file.getName(), fileBody);
            APIHandler apiHandler = new APIHandler();
            mCall = apiHandler.fileUploadAPI(mActivity, file_body, new APIListener<List<FileUpload>>() {
                @Override
                public void onSuccess(List<FileUpload> fileUploadList, int status) {
                    mUploadPrescription.setEnabled(true);
                    mUploadPrescription.setClickable(true);
                    mProceedLayout.setEnabled(true);
                    if (status == 200) {
                        // One response may carry several FileUpload entries, and each id is
                        // appended.
                        for (int i = 0; i < fileUploadList.size(); i++) {
                            mFileUploadedItemIdArraylist.add(String.valueOf(fileUploadList.get(i).getId()));
                        }
                        // After an upload succeeds the prescription text box is disabled;
                        // callCancelUploadFileAPI enables it again once no file names remain.
                        mPrescriptionEditText.setEnabled(false);
                        // The row is found by file name and set to full progress.
                        mUploadedItemsAdapter.updateProgressBar(mFileUploadedItemsArray.indexOf(file.getName()), 100);
                        mUploadedItemsAdapter.setAllFilesUploaded(true);
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.file_uploaded_successfully), mActivity.getString(R.string.ok));
                    } else {
                        // A file the server refused is dropped from the list, as after a failure.
                        onFailed(new IOException("upload refused: " + status));
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.error_in_uploading), mActivity.getString(R.string.ok));
                    }
                }

                @Override
                public void onFailed(Throwable throwable) {
                    mUploadPrescription.setEnabled(true);
                    mUploadPrescription.setClickable(true);
                    mProceedLayout.setEnabled(true);
                    // Every failure drops the failed file's row. Failures other than IOException
                    // also show an upload error.
                    mFileUploadedItemsArray.remove(file.getName());
                    setAdapter();
                    if (!(throwable instanceof IOException)) {
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.error_in_uploading), mActivity.getString(R.string.ok));
                    }
                }
            });
        } else {
            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_select_valid_file), mActivity.getString(R.string.ok));
        }
    }


    /**
     * Sends five answers in a fixed order: yes/no, days with duration, prescription text,
     * allergies and the condition summary. Days "3" with duration entry D gives "3 D". An empty
     * days box and no selection give " null" through string concatenation.
     */
    private void callHelpToDoctorAPI() {

        String[] helpToDoctorAnswer = {mIsYesOrNo, mDaysEditTextBox.getText().toString()+" "+mSelectedDuration, mPrescriptionEditText.getText().toString(), mAllergyEditBox.getText().toString(),getDiabatiesAndHypertension()};
        QuestionnaireForAppointment questionnaireForAppointment = new QuestionnaireForAppointment(helpToDoctorAnswer);
        APIHandler apiHandler = new APIHandler();

        apiHandler.callHelpToDoctors(mActivity, String.valueOf(mAppointmentId), questionnaireForAppointment, new APIListener<HelpToDoctorResponse>() {
            @Override
            public void onSuccess(HelpToDoctorResponse helpToDoctorResponse, int status) {
                if (status == 200) {
                    // With no uploaded ids the confirmation screen opens at once. Otherwise the
                    // files are linked first, and the screen opens only after that call returns
                    // 200.
                    if (mFileUploadedItemIdArraylist.size() == 0) {
                        navigateToAppointmentDetailConfirmation();
                    } else {
                        uploadFilesToTheServer(mFileUploadedItemIdArraylist,mAppointmentId);
                    }
                } else {
                    // A non-200 status shows the message from the server's response body.
                    SnackBarHandler.getSnackBar().raiseSnackBar(helpToDoctorResponse.getMessage(), mActivity.getString(R.string.ok));
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                // Only IOException produces a message (no internet); other failures leave the
                // screen unchanged.
                if (throwable instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            }
        });

    }

    /**
     * With only family diabetes checked this returns "Diabetes for Self:No Diabetes for Family:Yes
     * Hypertension for Self:No Hypertension for Family:No"; the last test is written negated but
     * yields the same Yes/No.
     */
    private String getDiabatiesAndHypertension() {

        String diabatiesMsg = "Diabetes for Self:"+(mDiabetiesCheckboxForSelf.isChecked() ?"Yes":"No")+" Diabetes for Family:"+(mDiabetiesCheckboxForfamily.isChecked() ? "Yes": "No")+" Hypertension for Self:"+(mHypertensionCheckboxforSelf.isChecked()?"Yes":"No") +" Hypertension for Family:"+(!mHypertensionCheckboxForFamily.isChecked()? "No": "Yes");
        return diabatiesMsg;

    }

    private void uploadFilesToTheServer(ArrayList<String> uploadFilesList, int appointmentId) {
            // Ids ["12","15"] become "12,15"; an empty list would give "", but callHelpToDoctorAPI
            // calls this only when ids exist.
            String uploadedFileIds = TextUtils.join(",", uploadFilesList);
        APIHandler apiHandler = new APIHandler();
        apiHandler.callDocumentUploadAPI(mActivity, appointmentId, uploadedFileIds, new APIListener<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody, int status) {
                // Any other status leaves the user on this screen with no message.
                if (status == 200) {
                    navigateToAppointmentDetailConfirmation();

                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
            }
        });

    }

    /**
     * Passes the same arguments bundle, with the appointment id, to AppointmentCompleteFragment
     * and puts it on the back stack. It runs from network callbacks, and commitAllowingStateLoss
     * avoids the exception a plain commit throws once the activity's state has been saved.
     */
    private void navigateToAppointmentDetailConfirmation() {
        Bundle selectedServiceBundle = getArguments();
        Fragment fragment = new AppointmentCompleteFragment();
        fragment.setArguments(selectedServiceBundle);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Needs the view to still exist; the new fragment replaces this one inside the container
        // that holds this view.
        ViewGroup parent = (ViewGroup) getView().getParent();
        transaction.replace(parent.getId(), fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Asks the server to drop one uploaded file from the appointment. The id and name are removed
     * from the lists only on a 200 response; other statuses change nothing.
     */
    private void callCancelUploadFileAPI(int fileId, int appointmentId, String fileName) {
        APIHandler apiHandler = new APIHandler();
        apiHandler.callCancelUploadAPI(mActivity,fileId, appointmentId, new APIListener<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody, int status) {
                if (status==200){
                    // Passing a String selects remove(Object), which removes the first matching
                    // id, not an index.
                    mFileUploadedItemIdArraylist.remove(String.valueOf(fileId));
                    mFileUploadedItemsArray.remove(fileName);
                    setAdapter();
                    mUploadedItemsAdapter.cancelFileUpload();
                    if (mFileUploadedItemsArray.size()==0){
                        // Once no files remain, typing a prescription becomes possible again.
                        mPrescriptionEditText.setEnabled(true);
                    }
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
            }
        });
    }

    @Override
    public void cancelUpload(int index) {
        int mFileId= Integer.parseInt(mFileUploadedItemIdArraylist.get(index));
        callCancelUploadFileAPI(mFileId, mAppointmentId, mFileUploadedItemsArray.get(index));
    }

    @Override
    public void onProgressUpdate(int percentage) {
        // Progress goes to the last row, which is the file being uploaded, because its name is
        // appended just before the upload starts.
        mUploadedItemsAdapter.updateProgressBar(mFileUploadedItemsArray.size() - 1, percentage);
    }

    @Override
    public void onError() {
        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.error_in_uploading), mActivity.getString(R.string.ok));

    }

    @Override
    public void onFinish() {
        // Marks the last row complete when the request body finishes writing, before the server
        // has answered.
        mUploadedItemsAdapter.updateProgressBar(mFileUploadedItemsArray.size() - 1, 100);
        mUploadedItemsAdapter.setAllFilesUploaded(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the latest upload is cancelled; the questionnaire, link and cancel calls are not
        // kept and keep running.
        if (mCall != null) {
            mCall.cancel();
        }
    }


}
