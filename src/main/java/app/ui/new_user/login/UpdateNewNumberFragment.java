/*
 * Collects a first name, last name, new phone number and ID-proof type, and sends them with the
 * server id of an uploaded proof document as a change-of-number request. The proof file comes from
 * the camera, the gallery or a document picker, each opened from a dialog after a
 * runtime-permission check. onActivityResult turns the returned item into a File, shows its name
 * in the list and uploads it as multipart form data. A successful upload stores the server id in
 * mUploadedFileId, which the submit click needs to be other than -1; cancelUpload sets it back to
 * -1. Upload progress callbacks move the adapter's progress bar at row mImageIndex.
 */
package app.ui.new_user.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import app.adapters.UploadedItemsAdapter;
import app.api.APIHandler;
import app.country_with_flag.BaseFlagFragment;
import app.helpers.ProgressRequestBody;
import app.helpers.RuntimePermissionCallback;
import app.listeners.APIListener;
import app.model.appointment.FileUpload;
import app.model.forgot_and_change_password.ChangePhoneNumber;
import app.model.forgot_and_change_password.ChangePhoneResponse;
import app.model.forgot_and_change_password.IdProofFile;
import app.utils.AndroidRuntimePermissionsHandler;
import app.utils.Constants;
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

import retrofit2.Call;

/**
 * responsible for updating contact number
 */
public class UpdateNewNumberFragment extends BaseFlagFragment implements UploadedItemsAdapter.CancelUploadListener, ProgressRequestBody.UploadCallbacks {
    /**
     * Request codes that tell onActivityResult which picker returned; each launcher passes its own
     * code to startActivityForResult.
     */
    public static final int CAMERA_REQUEST = 1;
    public static final int GALLERY_REQUEST = 2;
    private static final int PICK_FILE_REQUEST = 3;
    /**
     * Set in onAttach and used for resources, dialogs, permission checks and snackbars throughout.
     */
    private Activity mActivity;
    private EditText mFirstName, mLastname, mContactNumber;
    private AlertDialog alertDialog;
    private LinearLayout mUploadFileForChangeNumber;
    private RelativeLayout mUpdatePhoneNumberLayout;
    private Uri imageUri;
    /**
     * mSElectedTYpeId starts as "PAN_CARD" and is replaced by the Constants.IDS_ARRAY entry for
     * the spinner position. mCurrentPhotoPath is written by createImageFile and read when the
     * camera result arrives. mSelectedFilePath holds the last resolved path, or null when it could
     * not be resolved.
     */
    private String mCurrentPhotoPath, mSelectedFilePath, mIsdCode, mSElectedTYpeId = "PAN_CARD";
    /**
     * mUploadedFileId is -1 while no proof upload has succeeded, and the submit click refuses to
     * send until it changes. mImageIndex grows by one on each galleryIntent call and is the row
     * passed to the adapter's progress updates.
     */
    private int mImageIndex = 0, mUploadedFileId = -1;
    /**
     * Every accepted file is added here; nothing else in this class reads it.
     */
    private ArrayList<File> mFiles = new ArrayList<>();
    private UploadedItemsAdapter mUploadedItemsAdapter;
    private ListView mUploadedViews;
    /**
     * The latest upload call, kept so onDestroy can cancel it.
     */
    private Call<List<FileUpload>> mCall;
    /**
     * Names shown in the uploaded-items list. onActivityResult clears it before adding, so after a
     * pick it holds one name.
     */
    private ArrayList<String> mFileUploadedItemsArray = new ArrayList<>();
    /**
     * Collects the id from each successful upload as a string.
     */
    private ArrayList<String> mFileUploadedItemIdArraylist = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the returned view is used as it is.
        View view = inflater.inflate(R.layout.update_new_number, null);
        initUI(view);
        mFirstName = view.findViewById(R.id.first_name);
        mLastname = view.findViewById(R.id.lastname);
        mContactNumber = view.findViewById(R.id.contact_number);
        mUploadFileForChangeNumber = view.findViewById(R.id.upload_file_for_change_phone_number);
        mUpdatePhoneNumberLayout = view.findViewById(R.id.update_phone_number_layout);
        mUploadedViews = view.findViewById(R.id.uploaded_views);
        Spinner mIds = view.findViewById(R.id.select_id_type_spinner);
        String[] array;
        // The spinner position is also the index into Constants.IDS_ARRAY, so this string array
        // and that array must list the ID types in the same order.
        array = mActivity.getResources().getStringArray(R.array.select_id_type_array);
        ArrayAdapter arrayAdapter = new ArrayAdapter(mActivity, R.layout.simple_spinner_item_country, array);
        mIds.setAdapter(arrayAdapter);
        mIds.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing the first spinner row stores Constants.IDS_ARRAY[0] as the ID type sent
                // with the request.
                mSElectedTYpeId = Constants.IDS_ARRAY[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // api call when user press update button
        mUpdatePhoneNumberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are read when the button is pressed, not as they change.
                String firstname = mFirstName.getText().toString();
                String lastname = mLastname.getText().toString();
                String contact_number = mContactNumber.getText().toString();
                int mUploadedId = mUploadedFileId;
                // The email comes from the fragment arguments under key "email", so the fragment
                // must be created with arguments holding that key.
                String email = getArguments().getString("email");
                // The ISD code is taken from the mLastEnteredPhone field inherited from
                // BaseFlagFragment.
                mIsdCode = mLastEnteredPhone;
                // Checks run in order: the three text fields must all be non-empty, and only then
                // is an uploaded proof required. A blank field shows the fill-all-fields message
                // even when no file is uploaded.
                if (!firstname.isEmpty() && !lastname.isEmpty() && !contact_number.isEmpty()) {
                    if (mUploadedFileId != -1) {
                        // The proof is sent by its server id only; the file itself was uploaded
                        // earlier by callFileUploadAPI.
                        IdProofFile proofFile = new IdProofFile(mUploadedId);
                        ChangePhoneNumber changePhoneNumber = new ChangePhoneNumber(firstname, lastname, contact_number, mIsdCode, mSElectedTYpeId, email, proofFile);
                        callChangePhoneNumberAPI(changePhoneNumber);
                    } else
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_upload_file), mActivity.getString(R.string.ok));
                } else
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_fill_all_fields), mActivity.getString(R.string.ok));
            }
        });

        mUploadFileForChangeNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog uses the attached activity as its context.
                raiseFilePickerDialog(mActivity);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Country codes are set up once the host activity exists, after onCreateView has built the
        // view.
        initCodes(mActivity);
    }

    private void callChangePhoneNumberAPI(ChangePhoneNumber changePhoneNumber) {
        // A 200 code shows a fixed confirmation. Any other code shows the message from the server
        // response. Every failure shows the no-internet message, whatever the throwable is.
        new APIHandler<ChangePhoneResponse>().callChangePhoneNumberAPI(mActivity, changePhoneNumber, new APIListener<ChangePhoneResponse>() {
            @Override
            public void onSuccess(ChangePhoneResponse changePhoneResponse, int i) {
                if (i == 200)
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.change_request_raised), mActivity.getString(R.string.ok));
                else
                    SnackBarHandler.getSnackBar().raiseSnackBar(changePhoneResponse.getMessage(), mActivity.getString(R.string.ok));
            }

            @Override
            public void onFailed(Throwable throwable) {
                SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
            }
        });
    }

    /**
     * Each option's click handler dismisses the dialog through the alertDialog field. The field is
     * assigned just before show, so it is set before any option can be clicked.
     */
    private void raiseFilePickerDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View dialogView = layoutInflater.inflate(R.layout.upload_file_dialog_layout, null);
        builder.setView(dialogView);
        LinearLayout cameraLayout = dialogView.findViewById(R.id.camera_reuest_layout);
        // The camera option is hidden on devices that report no camera of any kind.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY))
            cameraLayout.setVisibility(View.GONE);
        cameraLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alertDialog.dismiss();
                                                AndroidRuntimePermissionsHandler.isCameraPermissionEnabled(mActivity, new RuntimePermissionCallback() {
                                                    @Override
                                                    public void permissionGranted() {
                                                        // The permission answer can arrive after the
                                                        // activity has started closing; the camera is then
                                                        // not launched.
                                                        if (!mActivity.isDestroyed() && !mActivity.isFinishing()) {
                                                            cameraIntent();
                                                        }
                                                    }

                                                    @Override
                                                    public void denied() {
                                                        SnackBarHandler.getSnackBar().raiseSnackBarForRuntimePermissions(mActivity, mActivity.getString(R.string.camera_permission_desc), getString(R.string.settings));
                                                    }
                                                });
                                            }
                                        }
        );
        LinearLayout galleryLayout = dialogView.findViewById(R.id.gallery_request_image);
        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The gallery needs read-storage permission, while the file picker below asks for
                // write-storage permission.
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
        LinearLayout fileLayout = dialogView.findViewById(R.id.file_manager_request);
        fileLayout.setOnClickListener(new View.OnClickListener() {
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
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();

    }

    // function responsible for image capture
    private void cameraIntent() {
        // If no app can take the picture, resolveActivity returns null and nothing happens, with
        // no message.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // An IOException leaves photoFile null, so the camera is not started and the user
                // gets no message.
                photoFile = createImageFile();
            } catch (IOException ex) {
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // FileProvider gives the camera app a content URI it can write to. The authority
                // string must match a provider declared for the app, or getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(mActivity, "com.mds.medanta.provider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, CAMERA_REQUEST);
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // getExternalFilesDir can return null when shared storage is not available. createTempFile
        // then uses the system temporary directory.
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

    /**
     * function responsible for opening gallery for image select
     **/
    private void galleryIntent() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK);
        pickPhoto.setType("image/*");
        // The index is increased before use, so the first call gives Pic1.jpg and sets mImageIndex
        // to 1, which later selects the progress-bar row.
        File file = new File(Environment.getExternalStorageDirectory(), "Pic" + String.valueOf(++mImageIndex) + ".jpg");
        pickPhoto.putExtra(MediaStore.EXTRA_OUTPUT, (Uri.fromFile(file)));
        imageUri = Uri.fromFile(file);
        startActivityForResult(pickPhoto, GALLERY_REQUEST);
    }

    // function responsible for launching intent for choosing file
    public void openFileChooser() {
        Intent i = new Intent();
        // Any MIME type is allowed here; the file is checked only after it comes back, through
        // Utils.getMimeType.
        i.setType("*/*");
        i.setAction(Intent.ACTION_OPEN_DOCUMENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // Only documents on the device are offered, and the request is wrapped in a system
        // chooser.
        i.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        Intent intent = Intent.createChooser(i, "Choose File to Upload..");
        startActivityForResult(intent, PICK_FILE_REQUEST);
    }

    // function responsible to get selected file from all activities
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed pickers return a code other than RESULT_OK and are ignored.
        if (resultCode == Activity.RESULT_OK) {
            Uri imageUri = null;
            if (requestCode == PICK_FILE_REQUEST) {
                if (intent == null) {
                    return;
                }
                Uri selectedFileUri = intent.getData();
                // Below API 24 the path comes from FilePath.getPath; from API 24 on, from
                // FilePath.getRealPathFromURI.
                if (Build.VERSION.SDK_INT < 24) {
                    mSelectedFilePath = FilePath.getPath(mActivity, selectedFileUri);
                } else {
                    mSelectedFilePath = FilePath.getRealPathFromURI(mActivity, selectedFileUri);
                }
                imageUri = selectedFileUri;
            } else if (requestCode == CAMERA_REQUEST) {
                // The camera writes into the file given through EXTRA_OUTPUT, so the path saved in
                // createImageFile is used and no URI is needed.
                mSelectedFilePath = mCurrentPhotoPath;
                imageUri = null;
            } else if (requestCode == GALLERY_REQUEST) {
                imageUri = intent.getData();
                mSelectedFilePath = FilePath.getRealPathFromURI(mActivity, imageUri);
            }
            File file = null;
            // When no path could be resolved, the content is fetched through the URI into a File
            // by Utils.downloadFileFromUri. For a camera result that URI is null.
            if (mSelectedFilePath == null) {
                file = Utils.downloadFileFromUri(imageUri, mActivity);
            } else {
                file = new File(mSelectedFilePath);
            }
            // A file only goes on when Utils.getMimeType returns a type; otherwise nothing happens
            // and no message is shown. A null file shows the unable-to-find-file message.
            if (file != null) {
                String extension = Utils.getMimeType(file.toString());
                if (extension != null) {
                    mFiles.add(file);
                    mFileUploadedItemsArray.clear();
                    String fileToDisplay = file.getName();
                    mFileUploadedItemsArray.add(fileToDisplay);
                    // The upload starts before setAdapter rebuilds the list adapter that the
                    // upload's progress and success callbacks then update.
                    callFileUploadAPI(file);
                    setAdapter();
                }
            } else {
                SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.unable_to_find_file), mActivity.getString(R.string.ok));
            }
        }
    }

    public void setAdapter() {
        // A new adapter is built on each call with this fragment as its cancel listener, so the
        // list always matches mFileUploadedItemsArray. Utils then resizes the list to fit its
        // rows.
        mUploadedItemsAdapter = new UploadedItemsAdapter(mActivity, mFileUploadedItemsArray, this);
        mUploadedViews.setAdapter(mUploadedItemsAdapter);
        Utils.setListViewHeightBasedOnChildren(mUploadedViews);
    }

    /**
     * function responsible for file upload to server
     **/
    public void callFileUploadAPI(File file) {
        // Submitting is disabled while an upload is in flight. onSuccess, onFailed and a refused
        // file enable it again.
        mUpdatePhoneNumberLayout.setEnabled(false);
        // This check uses the Uri form of getMimeType, while onActivityResult uses the path
        // string.
        String extension = Utils.getMimeType(Uri.fromFile(file));
        if (extension != null) {

            // creates the request body that reports upload progress
            ProgressRequestBody fileBody = new ProgressRequestBody(file, this);
            // The server receives the file under the form field "file", with its original file
            // name.
            MultipartBody.Part uploadFile = MultipartBody.Part.createFormData("file", file.getName(), fileBody);

            mCall = new APIHandler<List<FileUpload>>().fileUploadAPI(mActivity, uploadFile, new APIListener<List<FileUpload>>() {
                        @Override
                        public void onSuccess(List<FileUpload> fileUploads, int i) {
                            mUpdatePhoneNumberLayout.setEnabled(true);
                            if (i == 200) {
                                // Only the id of the first FileUpload in the response is kept. It
                                // replaces any earlier id, and a later submit sends it.
                                mUploadedFileId = fileUploads.get(0).getId();
                                mFileUploadedItemIdArraylist.add(String.valueOf(mUploadedFileId));
                                // Marks row mImageIndex as complete, as onFinish also does.
                                mUploadedItemsAdapter.updateProgressBar(mImageIndex, 100);
                                mUploadedItemsAdapter.setAllFilesUploaded(true);
                                SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.file_uploaded_successfully), mActivity.getString(R.string.ok));
                            }
                        }

                        @Override
                        public void onFailed(Throwable throwable) {
                            mUpdatePhoneNumberLayout.setEnabled(true);
                            // Only network-level IOExceptions show a message; other failures only
                            // turn submitting back on.
                            if (throwable instanceof IOException) {
                                SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                            }
                        }
                    }
            );
        } else {
            // A file without a recognised MIME type is refused before any request is made.
            mUpdatePhoneNumberLayout.setEnabled(true);
            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_select_valid_file), mActivity.getString(R.string.ok));
        }
    }

    /**
     * function responsible for removing a file from the uploaded items list
     **/
    @Override
    public void cancelUpload(int position) {
        // Removes the first entry with that name from the displayed list and clears the stored
        // upload id. mFiles is not changed here.
        String name = mFileUploadedItemsArray.get(position);
        // remove(Object) drops the first entry equal to that name, so with duplicate names the
        // first one goes, whatever the position.
        mFileUploadedItemsArray.remove(name);
        // Clearing the id means the submit click again asks for a file to be uploaded.
        mUploadedFileId = -1;
        setAdapter();
    }

    //progress update for progress bar
    @Override
    public void onProgressUpdate(int percentage) {
        // percentage comes from ProgressRequestBody as the request body is written and is passed
        // on for row mImageIndex.
        mUploadedItemsAdapter.updateProgressBar(mImageIndex, percentage);
    }

    @Override
    public void onError() {
        // Reported by ProgressRequestBody and shown separately from the API listener's onFailed.
        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.error_in_uploading), mActivity.getString(R.string.ok));
    }

    @Override
    public void onFinish() {
        // Marks the row complete and sets the adapter's all-files-uploaded flag.
        mUploadedItemsAdapter.updateProgressBar(mImageIndex, 100);
        mUploadedItemsAdapter.setAllFilesUploaded(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels an upload still in progress when the fragment is destroyed; mCall is null if no
        // upload was ever started.
        if (mCall != null)
            mCall.cancel();
    }
}
