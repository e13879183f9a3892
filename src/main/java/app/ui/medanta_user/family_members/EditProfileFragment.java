/*
 * Lets the signed-in user, or a family member passed in the arguments, change contact email, phone
 * number and address, upload an ID proof file, and replace the profile picture. onCreateView loads
 * the Profile from the arguments, fills the fields through updateUI, and attaches text watchers
 * that compare each field with the stored profile value to set per-field edited flags, show edit
 * icons and enable the ID-proof spinner and upload row. Picked or captured files come back through
 * onActivityResult and go to callFileUploadAPI, whose returned file id either becomes the ID proof
 * used on submit or is applied as the profile image. Submit runs changeContactDetail, which
 * validates, copies edited fields into the shared Profile and calls the change-contact API; a
 * phone change then opens the OTP screen, any other change restarts the dashboard.
 */
package app.ui.medanta_user.family_members;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.adapters.DataAdapterForAutoCompleteTextView;
import app.api.APIHandler;
import app.country_with_flag.BaseFlagFragment;
import app.helpers.ProgressRequestBody;
import app.helpers.RuntimePermissionCallback;
import app.listeners.APIListener;
import app.model.Profile;
import app.model.appointment.FileUpload;
import app.model.family_members.Cities;
import app.model.family_members.Family;
import app.model.family_members.IdProofFile;
import app.model.family_members.UserImageUploadResponse;
import app.model.search_doctor.Image;
import app.prefs.Prefs;
import app.ui.medanta_user.medanta_user_dashboard.MedantaDashboardActivity;
import app.utils.AndroidRuntimePermissionsHandler;
import app.utils.Constants;
import app.utils.FilePath;
import app.utils.SnackBarHandler;
import app.utils.Utils;
import app.utils.ValidationUtil;

import com.android.camera.CropImageIntentBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.mds.medanta.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;

/**
 * Fragment for editing a profile's contact details
 */
public class EditProfileFragment extends BaseFlagFragment implements ProgressRequestBody.UploadCallbacks
        , DataAdapterForAutoCompleteTextView.GetData {
    /**
     * Request codes for startActivityForResult; onActivityResult branches on them, so the values
     * used there must stay distinct from one another.
     */
    public static final int CAMERA_REQUEST = 1;
    private static final int CHANGE_NUMBER_UPLOAD_FILE_REQUEST = 6;
    private static final int CROP_IMAGE = 4;
    private static final int CROP_IMAGE_REQUEST = 5;
    public static final int GALLERY_REQUEST = 2;
    /**
     * Bundle keys read by ChangedPhoneOtpFragment; navigateToOtpFragment fills all three.
     */
    public static final String PHONE_NUMBER = "phone_number";
    public static final String PROFILE_ID = "profile_id";

    public static final String EMAIL = "email";
    private static final int PICK_FILE_REQUEST = 3;
    private CircleImageView mFamilyMemberImage;
    private TextView mFamilyMemberName;
    private TextView mUploadedItem;
    private ProgressBar mProgressBar;
    private TextView mRelation;
    private CircleImageView mUserImage;
    private EditText mCommunicationEmail;
    private EditText mPhoneNumber;
    private EditText mStreetAddress;
    private Activity mActivity;
    private EditText mPostalCode;
    private Button mSubmit;
    private AutoCompleteTextView mCity;
    private EditText mState;
    private EditText mCountryEditText;
    private String mCountry = "Indian";
    private Uri imageUri;
    private Uri mImageUri;
    private int mImageIndex = 0;
    private TextView mLoginId;
    private DataAdapterForAutoCompleteTextView mDataAdapterForAutoCompleteTextView;
    /**
     * True unless a "family" argument is present; when false the submit adds the member's id as
     * "switchedId" so the change is applied to that member.
     */
    private boolean mIsMySelfViewed = true;
    /**
     * Each edited flag is true only while its field differs from the stored profile value;
     * changeContactDetail copies only flagged fields into mProfile.
     */
    private boolean mIsCommunicationEmailEdited = false;
    private boolean mIsContactNumberEdited = false;
    private boolean mIsCityEdited = false;
    private boolean mIsPostalCodeEdited = false;
    private boolean mIsStreetAddressEdit = false;
    private Profile mProfile;
    private Family mFamily;
    /**
     * Set true when the avatar is tapped and false when the ID-proof upload row is tapped; it
     * decides whether an upload becomes the profile image or the ID proof, and it hides the camera
     * and file-manager options in the picker.
     */
    private boolean mIsProfileImageSelected = false;
    /**
     * City names in the same order as mListCities, so dropdown position i maps to
     * mListCities.get(i); both are replaced together when a city fetch succeeds.
     */
    private ArrayList<String> mCityList = new ArrayList<>();
    private List<Cities> mListCities = new ArrayList<>();
    /**
     * Picker dialog built by raiseFilePickerDialog; every option dismisses it through this field
     * before acting.
     */
    private AlertDialog alertDialog;
    private String mSelectedFilePath;
    /**
     * -1 means no ID proof has been uploaded; a successful non-avatar upload stores the server
     * file id here and cancelling the upload resets it.
     */
    private int mUploadedFileId = -1;
    private File mFile = null;
    private LinearLayout mChangeNUmberProgressBarLayout;
    private LinearLayout uploadFileForUpdateContactNumber;

    /**
     * The in-flight upload, kept so the cancel icon and onDestroy can stop it.
     */
    private Call<List<FileUpload>> mCall;

    /**
     * This variable is set true when the user selects image from gallery otherwise it is set false when
     * the user selects the image from camera request. This Boolean variable is used to pick how the
     * path of the cropped image is resolved.
     */
    private boolean mIsImageSelectedFromGallery = false;

    /**
     * Progress dialog shown during avatar uploads, separate from the picker in alertDialog;
     * dismissDialog closes it.
     */
    private AlertDialog mAlertDialog;
    /**
     * Set from the spinner position through Constants.IDS_ARRAY and sent as the ID proof type on
     * submit.
     */
    private String mSelectedTypeId;
    private File photoFile;
    /**
     * Absolute path of the temporary camera file, written by createImageFile and read when
     * CAMERA_REQUEST returns.
     */
    private String mCurrentPhotoPath;


    /**
     * The bundle must hold a Profile under "patient" or a Family under "family"; onCreateView
     * reads both keys.
     */
    public static Fragment getInstance(Bundle bundle) {
        Fragment fragment = new EditProfileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for strings, dialogs, preferences and API calls throughout, since every later step
        // goes through this reference.
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.edit_profile, null);
        initUI(view);
        mFamilyMemberName = (TextView) view.findViewById(R.id.family_member_name);
        mRelation = (TextView) view.findViewById(R.id.relation);
        // Same view id as mFamilyMemberImage below, so both fields refer to one avatar view:
        // updateUI loads the server image into it and the crop result previews into it.
        mUserImage = (CircleImageView) view.findViewById(R.id.family_member_image);
        mStreetAddress = (EditText) view.findViewById(R.id.street_address);
        mCity = (AutoCompleteTextView) view.findViewById(R.id.city_edit_box);
        // The dropdown starts only after three characters are typed; the adapter then asks getData
        // for matching cities.
        mCity.setThreshold(3);
        mState = (EditText) view.findViewById(R.id.state_edit_box);
        mPostalCode = (EditText) view.findViewById(R.id.postal_code_edit_box);
        mSubmit = (Button) view.findViewById(R.id.submit_btn);
        // Submit starts disabled and half transparent; only an email change or a successful upload
        // enables it.
        mSubmit.setEnabled(false);
        mSubmit.setAlpha(0.5f);
        mLoginId = (TextView) view.findViewById(R.id.login_id);
        LinearLayout mLoginIDLayout = (LinearLayout) view.findViewById(R.id.login_id_layout);

        mCommunicationEmail = (EditText) view.findViewById(R.id.communication_email);
        mPhoneNumber = (EditText) view.findViewById(R.id.phone_edit_box);
        mChangeNUmberProgressBarLayout = (LinearLayout) view.findViewById(R.id.change_number_progressbar_layout);
        mUploadedItem = (TextView) view.findViewById(R.id.uploaded_item);
        mProgressBar = (ProgressBar) view.findViewById(R.id.change_number_file_progressbar);
        final TextView cancel = (TextView) view.findViewById(R.id.cancel);
        // The login id comes from preferences and is shown only for the user's own profile.
        mLoginId.setText(Prefs.getUserName(mActivity));
        mFamilyMemberImage = (CircleImageView) view.findViewById(R.id.family_member_image);
        final ImageView mCommunicationEmailEdit = (ImageView) view.findViewById(R.id.communication_email_edit);
        final ImageView mContactNumberEdit = (ImageView) view.findViewById(R.id.contact_number_edit);
        final ImageView mStreetAddressEdit = (ImageView) view.findViewById(R.id.street_address_edit);
        final ImageView mPostalCodeEdit = (ImageView) view.findViewById(R.id.postal_code_edit);
        final ImageView mCityEdit = (ImageView) view.findViewById(R.id.city_edit_image);
        final ImageView mStateEdit = (ImageView) view.findViewById(R.id.state_edit_image);
        final ImageView mCountryEdit = (ImageView) view.findViewById(R.id.country_edit_image);
        final ImageView mCancelUpload = (ImageView) view.findViewById(R.id.cancel_upload);
        uploadFileForUpdateContactNumber = (LinearLayout) view.findViewById(R.id.upload_file_for_change_phone_number);
        // The ID-proof upload row stays disabled until the phone number or an address field is
        // changed.
        uploadFileForUpdateContactNumber.setEnabled(false);

        // The user's own profile comes from "patient"; when "family" is present the member's
        // profile replaces it, the relation label changes and the login id row is hidden.
        mProfile = (Profile) getArguments().getSerializable("patient");
        mRelation.setText("Self");
        mFamily = (Family) getArguments().getSerializable("family");
        if (mFamily != null) {
            mIsMySelfViewed = false;
            mRelation.setText(mFamily.getRelation());
            mProfile = mFamily.getFamilyMember();
            mLoginIDLayout.setVisibility(View.GONE);
        }
        // Resize mode shrinks the window when the keyboard opens so the lower address fields and
        // submit can still be reached.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_ADJUST_RESIZE);

        mCountryEditText = (EditText) view.findViewById(R.id.country);
        // Starts the autocomplete with the empty list; later fetches replace the adapter with
        // results.
        setAdapterForCities(mCityList);

        final Spinner idProofTypeSpinner = (Spinner) view.findViewById(R.id.select_id_type_spinner);
        // Spinner position indexes Constants.IDS_ARRAY, so that array needs at least as many
        // entries as select_id_type_array; picking position 2 stores IDS_ARRAY[2].
        String[] countryArray = mActivity.getResources().getStringArray(R.array.select_id_type_array);
        ArrayAdapter countryAdapter = new ArrayAdapter<>(mActivity,
                R.layout.simple_spinner_item_country, countryArray);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        idProofTypeSpinner.setAdapter(countryAdapter);
        idProofTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                mSelectedTypeId = Constants.IDS_ARRAY[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

 /* Communication Email editing listeners to detect user is changing email id or not */
        mCommunicationEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Compared with the stored email on every change. Typing the stored value back
                // hides the icon and disables submit again unless an ID proof has been uploaded.
                if (mProfile != null) {
                    String mEmail = mProfile.getEmail();
                    if (mCommunicationEmail.getText().toString().equals(mEmail)) {
                        mIsCommunicationEmailEdited = false;
                        mCommunicationEmailEdit.setVisibility(View.GONE);
                        idProofTypeSpinner.setEnabled(false);
                        idProofTypeSpinner.setAlpha(0.5f);
                        // With no upload yet, mUploadedFileId is -1, so restoring the stored email
                        // leaves submit disabled at alpha 0.5; after an upload it stays enabled.
                        mSubmit.setEnabled(mUploadedFileId != -1);
                        mSubmit.setAlpha(mUploadedFileId != -1 ? 1f : 0.5f);
                    } else {
                        mIsCommunicationEmailEdited = true;
                        mCommunicationEmailEdit.setVisibility(View.VISIBLE);
                        idProofTypeSpinner.setEnabled(true);
                        idProofTypeSpinner.setAlpha(1.0f);
                        mSubmit.setEnabled(true);
                        mSubmit.setAlpha(1f);
                    }
                }
            }
        });
       /* Phone number editing listeners to detect if user is changing phone number */
        mPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mProfile != null) {
                    // Reverting the phone keeps the upload row enabled while any address flag is
                    // still set, e.g. phone restored but postal code changed leaves the row
                    // usable.
                    if (mProfile.getContactNumber().equals(mPhoneNumber.getText().toString())) {
                        mIsContactNumberEdited = false;
                        mContactNumberEdit.setVisibility(View.GONE);
                        uploadFileForUpdateContactNumber.setEnabled(mIsStreetAddressEdit || mIsPostalCodeEdited || mIsCityEdited);
                        idProofTypeSpinner.setEnabled(false);
                        idProofTypeSpinner.setAlpha(0.5f);
                    } else {
                        mIsContactNumberEdited = true;
                        mContactNumberEdit.setVisibility(View.VISIBLE);
                        uploadFileForUpdateContactNumber.setEnabled(true);
                        idProofTypeSpinner.setEnabled(true);
                        idProofTypeSpinner.setAlpha(1.0f);
                    }
                }
            }
        });
 /* Address editing listeners to detect if user is changing address or not */

        mStreetAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mProfile != null) {
                    String mAddress = mProfile.getStreetAddress();
                    // Runs only when the profile has a stored street address; with a null stored
                    // address this watcher never changes mIsStreetAddressEdit.
                    if (mAddress != null) {
                        if (mAddress.equals(mStreetAddress.getText().toString())) {
                            mIsStreetAddressEdit = false;
                            // The contact-number edit icon also acts as the marker for address
                            // changes, so it is hidden or shown here too.
                            mContactNumberEdit.setVisibility(View.GONE);
                            uploadFileForUpdateContactNumber.setEnabled(mIsContactNumberEdited || mIsPostalCodeEdited || mIsCityEdited);
                            mStreetAddressEdit.setVisibility(View.GONE);
                            idProofTypeSpinner.setEnabled(false);
                            idProofTypeSpinner.setAlpha(0.5f);
                        } else {
                            mIsStreetAddressEdit = true;
                            mStreetAddressEdit.setVisibility(View.VISIBLE);
                            mContactNumberEdit.setVisibility(View.VISIBLE);
                            uploadFileForUpdateContactNumber.setEnabled(true);
                            idProofTypeSpinner.setEnabled(true);
                            idProofTypeSpinner.setAlpha(1.0f);
                        }
                    }
                }
            }
        });
        mPostalCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same rule as the street address: the comparison happens only when a postal code
                // is stored.
                String mPincode = mProfile.getPostalCode();
                if (mPincode != null) {
                    if (mPincode.equals(mPostalCode.getText().toString())) {
                        mIsPostalCodeEdited = false;
                        mPostalCodeEdit.setVisibility(View.GONE);
                        mContactNumberEdit.setVisibility(View.GONE);
                        uploadFileForUpdateContactNumber.setEnabled(mIsContactNumberEdited || mIsStreetAddressEdit || mIsCityEdited);
                        idProofTypeSpinner.setEnabled(false);
                        idProofTypeSpinner.setAlpha(0.5f);
                    } else {
                        mIsPostalCodeEdited = true;
                        mPostalCodeEdit.setVisibility(View.VISIBLE);
                        mContactNumberEdit.setVisibility(View.VISIBLE);
                        uploadFileForUpdateContactNumber.setEnabled(true);
                        idProofTypeSpinner.setEnabled(true);
                        idProofTypeSpinner.setAlpha(1.0f);
                    }
                }
            }
        });
        mCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i comes from the adapter built on mCityList, which setDataForCities
                // fills in mListCities order, so both lists must be kept aligned.
                if (mListCities.size() > 0) {
                    Cities mCities = mListCities.get(i);
                    // The city counts as edited only when a suggestion is chosen; typing a name
                    // without choosing one leaves the flag false and the city is not sent.
                    mIsCityEdited = true;
                    mCity.setText(mCities.getCity());
                 /* Selecting a city also fills in its state and country */
                    String state = mCities.getState();
                    String country = mCities.getCountry();
                    mState.setText(state);
                    idProofTypeSpinner.setEnabled(true);
                    idProofTypeSpinner.setAlpha(1.0f);
                    mCityEdit.setVisibility(View.VISIBLE);
                    mStateEdit.setVisibility(View.VISIBLE);
                    mCountryEdit.setVisibility(View.VISIBLE);
                    mCountryEditText.setText(country);
                    mContactNumberEdit.setVisibility(View.VISIBLE);
                    uploadFileForUpdateContactNumber.setEnabled(true);
                }
            }
        });

        uploadFileForUpdateContactNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the flag routes the next upload to the ID proof rather than the avatar.
                mIsProfileImageSelected = false;
                raiseFilePickerDialog(mActivity);
            }
        });
        mCancelUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the upload if one is running and forgets any earlier id, so a phone change
                // will ask for a new ID proof on submit.
                if (mCall != null) {
                    mCall.cancel();
                }
                mChangeNUmberProgressBarLayout.setVisibility(View.GONE);
                mUploadedFileId = -1;

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        // Filling the fields fires every watcher once; each field then equals its stored value, so
        // all edited flags stay false and submit stays disabled.
        updateUI(mProfile);

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeContactDetail();
            }
        });

        ImageView mBackToFamilyMembers = (ImageView) view.findViewById(R.id.back_to_family_members);
        mBackToFamilyMembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getFragmentManager().popBackStack();
            }
        });
        mFamilyMemberImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the flag first makes the picker hide camera and file manager and makes
                // the upload result become the profile image.
                mIsProfileImageSelected = true;
                raiseFilePickerDialog(mActivity);
            }
        });
        // Disabled again after updateUI, whatever the watchers did during filling; a later edit
        // enables it.
        idProofTypeSpinner.setEnabled(false);
        idProofTypeSpinner.setAlpha(0.5f);
        return view;
    }

    /**
     * raise post change contact detail api. Param(post profile object)
     */
    private void changeContactDetail() {
        // Email is checked first and any failure returns before mProfile is changed.
        boolean isValidEmail = ValidationUtil.isValidEmail(mCommunicationEmail.getText().toString());

        if (!isValidEmail) {
            SnackBarHandler.getSnackBar().raiseSnackBar(
                    mActivity.getString(R.string.invalid_email),
                    mActivity.getString(R.string.ok));
            return;
        }
        String contactNumber = mPhoneNumber.getText().toString();
        if (contactNumber != null) {
            // Numbers shorter than ten characters are rejected, e.g. "98765" (five characters)
            // shows the invalid phone message.
            if (contactNumber.length() < 10) {
                SnackBarHandler.getSnackBar().raiseSnackBar(
                        mActivity.getString(R.string.invalid_patient_phone_number),
                        mActivity.getString(R.string.ok));
                return;
            }
        }

        // Only flagged fields are written, and they are written into mProfile itself, so the same
        // object is then sent to the API.
        if (mIsCommunicationEmailEdited) {
            String mEmail = mCommunicationEmail.getText().toString();
            mProfile.setEmail(mEmail);
        }
        if (mIsPostalCodeEdited) {
            String mPincode = mPostalCode.getText().toString();
            mProfile.setPostalCode(mPincode);
        }

        // City, state and country are copied together because choosing a city fills all three.
        if (mIsCityEdited) {
            String mCityName = mCity.getText().toString();
            mProfile.setCity(mCityName);
            mProfile.setState(mState.getText().toString());
            mProfile.setCountry(mCountryEditText.getText().toString());
        }
        if (mIsStreetAddressEdit) {
            mProfile.setStreetAddress(mStreetAddress.getText().toString());
        }
        // An uploaded ID proof is attached whenever one exists, even if the phone number did not
        // change.
        if (mUploadedFileId != -1) {
            mProfile.setIdProofType(mSelectedTypeId);
            mProfile.setIdProofFile(new IdProofFile(mUploadedFileId));
        }
        // A phone change needs an uploaded file; without one the method returns here, after the
        // earlier setters have already updated mProfile.
        if (mIsContactNumberEdited) {
            mProfile.setIdProofType(mSelectedTypeId);
            mProfile.setContactNumber(mPhoneNumber.getText().toString());
            if (mUploadedFileId != -1) {
                IdProofFile mIdProofFile = new IdProofFile(mUploadedFileId);
                mProfile.setIdProofFile(mIdProofFile);

            }else{
              /* A changed phone number needs an uploaded ID proof */
                SnackBarHandler.getSnackBar().raiseSnackBar(
                        mActivity.getString(R.string.please_upload_id)
                        , mActivity.getString(R.string.ok));
                return;
            }

        }

        // Both branches build the same flags; the family branch adds "switchedId". For example a
        // self email change sends {changedEmail=true}, a member's phone change sends
        // {changedPhone=true, switchedId=<member id>}.
        if (mIsMySelfViewed) {
            Map<String, String> mChangedPhoneAndEmail = new HashMap<>();
            if (mIsContactNumberEdited) {
                mChangedPhoneAndEmail.put("changedPhone", "true");
            }
            if (mIsCommunicationEmailEdited) {
                mChangedPhoneAndEmail.put("changedEmail", "true");
            }

            callChangeContactAPI(mProfile, mChangedPhoneAndEmail);

        } else {
            Map<String, String> mChangedPhoneAndEmail = new HashMap<>();
            if (mIsContactNumberEdited) {
                mChangedPhoneAndEmail.put("changedPhone", "true");
            }
            if (mIsCommunicationEmailEdited) {
                mChangedPhoneAndEmail.put("changedEmail", "true");
            }

            mChangedPhoneAndEmail.put("switchedId", mProfile.getId());

            callChangeContactAPI(mProfile, mChangedPhoneAndEmail);

        }


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initCodes(mActivity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled picker or camera leaves all state
        // unchanged.
        if (resultCode == mActivity.RESULT_OK) {
            // File-manager result: the path is resolved with a method chosen by SDK level, and
            // when no path resolves the content is copied through downloadFileFromUri.
            if (requestCode == PICK_FILE_REQUEST) {
                mIsImageSelectedFromGallery = false;
                if (data == null) {
                    return;
                }

                Uri uri = data.getData();
                boolean isabove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
                if (isabove) {
                    mSelectedFilePath = FilePath.getRealPathFromURI(mActivity, uri);
                } else {
                    mSelectedFilePath = FilePath.getPath(mActivity, uri);
                }
                if (mSelectedFilePath == null) {
                    mFile = Utils.downloadFileFromUri(uri, mActivity);
                } else {
                    mFile = new File(uri.getPath());
                }
                if (mFile != null) {
                    if (mIsProfileImageSelected) {
                        // Cropping happens only for the avatar; ID-proof files fall through to the
                        // block after the branches, which uploads them directly.
                        CropImageIntentBuilder cropImage = new CropImageIntentBuilder(200, 200, Uri.fromFile(mFile));
                        cropImage.setOutlineColor(0xFF03A9F4);
                        cropImage.setSourceImage(data.getData());
                        startActivityForResult(cropImage.getIntent(mActivity), CROP_IMAGE_REQUEST);
                    }

                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar(
                            mActivity.getString(R.string.plz_upload_valid_file)
                            , mActivity.getString(R.string.ok));
                    return;
                }
            } else if (requestCode == CAMERA_REQUEST) {
                mIsImageSelectedFromGallery = false;
                Uri imageUri = this.imageUri;
                // Setting the path here lets the final block upload the photo as an ID proof when
                // the avatar flag is false.
                mSelectedFilePath = mCurrentPhotoPath;
                if (mIsProfileImageSelected) {
                    mFile = new File(mCurrentPhotoPath);
                    CropImageIntentBuilder cropImage = new CropImageIntentBuilder(200, 200, Uri.fromFile(mFile));
                    cropImage.setOutlineColor(0xFF03A9F4);
                    cropImage.setSourceImage(imageUri);
                    startActivityForResult(cropImage.getIntent(mActivity), CROP_IMAGE_REQUEST);
                }
            } else if (requestCode == GALLERY_REQUEST) {

                // Gallery result: the real path is read first and used for ID proofs; the avatar
                // path always works on a copy.
                Uri uri = data.getData();
                mIsImageSelectedFromGallery = true;
                mSelectedFilePath = FilePath.getRealPathFromURI(mActivity, uri);
                if (mIsProfileImageSelected) {
                    // A copy in the app's files, which the crop then overwrites, not the picked original.
                    mFile = Utils.downloadFileFromUri(uri, mActivity);
                    if (mFile != null) {
                        CropImageIntentBuilder cropImage = new CropImageIntentBuilder(200, 200, Uri.fromFile(mFile));
                        cropImage.setOutlineColor(0xFF03A9F4);
                        cropImage.setSourceImage(data.getData());
                        startActivityForResult(cropImage.getIntent(mActivity), CROP_IMAGE_REQUEST);
                    }
                } else {
                    // For an ID proof the picked file is used directly when its path resolves,
                    // otherwise a copy is made.
                    mFile = mSelectedFilePath != null ? new File(mSelectedFilePath) : Utils.downloadFileFromUri(uri, mActivity);
                }
            } else if (requestCode == CROP_IMAGE) {
                Uri uri = data.getData();
                // Uses the gallery flag to choose how the returned URI is turned into a path.
                if (mIsImageSelectedFromGallery) {
                    mSelectedFilePath = FilePath.getRealPathFromURI(mActivity, uri);
                } else {
                    mSelectedFilePath = FilePath.getPath(mActivity, uri);
                }

                if (mIsProfileImageSelected) {
                    mFile = new File(uri.getPath());
                    CropImageIntentBuilder cropImage = new CropImageIntentBuilder(200, 200, Uri.fromFile(mFile));
                    cropImage.setOutlineColor(0xFF03A9F4);
                    cropImage.setSourceImage(data.getData());
                    startActivityForResult(cropImage.getIntent(mActivity), CROP_IMAGE_REQUEST);
                }
            } else if (requestCode == CROP_IMAGE_REQUEST) {
                // Crop finished: the progress dialog is shown, the cropped file in mFile is
                // previewed, and it is uploaded only if a MIME type can be derived from its name.
                showProgressDialog(mActivity);
                mFamilyMemberImage.setImageBitmap(BitmapFactory.decodeFile(mFile.getAbsolutePath()));

          /*If the file is valid then call upload file API*/
                String mAcceptableFile = Utils.getMimeType(mFile.toString());
                if (mAcceptableFile != null) {
                    callFileUploadAPI(mFile);
                } else {
                    // The dialog shown just above is closed before the invalid-file message.
                    dismissDialog();
                    SnackBarHandler.getSnackBar().raiseSnackBar(
                            mActivity.getString(R.string.plz_upload_valid_file)
                            , mActivity.getString(R.string.ok));
                }

            }

            // Runs after any handled result while the ID-proof flag is active: the resolved path,
            // when present, replaces mFile, the progress row appears, and the file uploads if its
            // MIME type is known. E.g. a picked document with no resolvable path keeps the copied
            // mFile and uploads that.
            if (!mIsProfileImageSelected) {
                if (mSelectedFilePath != null) {
                    mFile = new File(mSelectedFilePath);
                }
                mChangeNUmberProgressBarLayout.setVisibility(View.VISIBLE);
                String mAcceptableFile = mFile != null ? Utils.getMimeType(mFile.toString()) : null;
                if (mAcceptableFile != null) {
                    mUploadedItem.setText(mFile.getName());
                    callFileUploadAPI(mFile);
                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar(
                            mActivity.getString(R.string.plz_upload_valid_file)
                            , mActivity.getString(R.string.ok));
                }
            }
        }
    }

    /**
     * Shows a dialog to pick a file from camera, gallery or file manager
     *
     * @param context context
     **/
    private void raiseFilePickerDialog(Context context) {

        // Builds the upload source dialog; each option checks its runtime permission before
        // launching its intent.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(mActivity.getString(R.string.upload));
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogLayout = inflater.inflate(R.layout.upload_file_dialog_layout, null);
        builder.setView(dialogLayout);

        LinearLayout cameraRequest = (LinearLayout) dialogLayout.findViewById(R.id.camera_reuest_layout);

        /*Boolean to check if the phone has camera*/
        boolean result = mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);

        LinearLayout filemanager = (LinearLayout) dialogLayout.findViewById(R.id.file_manager_request);
        /*Hide camera icon if the phone has no camera*/
        if (!result) {
            cameraRequest.setVisibility(View.GONE);
        }
        // For the avatar only the gallery option remains.
        if (mIsProfileImageSelected) {
            cameraRequest.setVisibility(View.GONE);
            filemanager.setVisibility(View.GONE);
        }
        cameraRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The camera intent starts only after permission is granted; a denial shows a
                // snackbar leading to settings.
                AndroidRuntimePermissionsHandler.isCameraPermissionEnabled(mActivity, new RuntimePermissionCallback() {
                    @Override
                    public void permissionGranted() {
                        cameraIntent();
                    }

                    @Override
                    public void denied() {
                        SnackBarHandler.getSnackBar().raiseSnackBarForRuntimePermissions(mActivity
                                , mActivity.getString(R.string.camera_permission_desc)
                                , mActivity.getString(R.string.settings));
                    }
                });
            }
        });
        LinearLayout galleryRequest = (LinearLayout) dialogLayout.findViewById(R.id.gallery_request_image);
        galleryRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Gallery needs read-storage permission, while the file manager below asks for
                // write-storage permission.
                AndroidRuntimePermissionsHandler.isReadExternalPermissionEnabled(mActivity, new RuntimePermissionCallback() {
                    @Override
                    public void permissionGranted() {
                        galleryIntent();
                    }

                    @Override
                    public void denied() {
                        SnackBarHandler.getSnackBar().raiseSnackBarForRuntimePermissions(mActivity
                                , mActivity.getString(R.string.write_storage_permission_desc)
                                , mActivity.getString(R.string.settings));
                    }
                });

            }
        });

        filemanager.setOnClickListener(new View.OnClickListener() {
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
                        SnackBarHandler.getSnackBar().raiseSnackBarForRuntimePermissions(mActivity
                                , mActivity.getString(R.string.write_storage_permission_desc)
                                , getString(R.string.settings));
                    }
                });

            }
        });
        Button cancel = (Button) dialogLayout.findViewById(R.id.cancel_dialog);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        // The field is assigned before the dialog is shown, and the click listeners read it only
        // when clicked, so it is set by then.
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The MIME check uses mFile while the request body uses the file argument; every caller passes
     * mFile, so both refer to the same file.
     */
    public void callFileUploadAPI(File file) {

        Uri uri = Uri.fromFile(mFile);
        String mimeType = Utils.getMimeType(uri);
        if (mimeType != null) {
            // Wrapping the file with this fragment as callbacks makes onProgressUpdate, onError
            // and onFinish drive mProgressBar during the send.
            ProgressRequestBody requestFile = new ProgressRequestBody(file, this);

            // Sent as a multipart part named "file" with the file's own name.
            MultipartBody.Part body =
                    MultipartBody.Part.createFormData("file", file.getName(), requestFile);

            // The call is kept in mCall so the cancel icon and onDestroy can stop it.
            mCall = new APIHandler<List<FileUpload>>().fileUploadAPI(mActivity,
                    body, new APIListener<List<FileUpload>>() {
                        @Override
                        public void onSuccess(List<FileUpload> pojo, int statusCode) {
                            // The progress dialog is shown only on the avatar path, so it is
                            // closed only when it is showing.
                            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                                dismissDialog();
                            }
                            if (statusCode == 200) {
                                // Any 200 upload enables submit, for both avatar and ID proof.
                                mSubmit.setEnabled(true);
                                mSubmit.setAlpha(1f);
                                mProgressBar.setProgress(100);
                                // Only the first returned entry's id is used.
                                FileUpload mFileUpload = pojo.get(0);
                                // The flag decides the target: an ID proof keeps the id for
                                // changeContactDetail, an avatar id goes to callUserImageUpload.
                                if (!mIsProfileImageSelected) {
                                    mUploadedFileId = mFileUpload.getId();
                                } else {
                                    callUserImageUpload(mFileUpload.getId());
                                }

                                SnackBarHandler.getSnackBar().raiseSnackBar(
                                        mActivity.getString(R.string.file_updated_successfully)
                                        , mActivity.getString(R.string.ok));

                            }
                        }

                        @Override
                        public void onFailed(Throwable error) {
                            // Failure only closes the dialog; the progress row and any earlier id
                            // stay as they were.
                            dismissDialog();
                        }
                    });
        } else {
            dismissDialog();
            SnackBarHandler.getSnackBar().raiseSnackBar(
                    mActivity.getString(R.string.please_select_valid_file)
                    , mActivity.getString(R.string.ok));
        }
    }

    /* Sets the uploaded file as the user's profile image */
    private void callUserImageUpload(int id) {
        // Links the uploaded file id to the user's profile image; the local preview was already
        // set from the cropped file.
        new APIHandler<UserImageUploadResponse>().callUserImageUpload(mActivity, id, new APIListener<UserImageUploadResponse>() {
            @Override
            public void onSuccess(UserImageUploadResponse pojo, int statusCode) {
                if (statusCode == 200) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(
                            mActivity.getString(R.string.image_updated_successfully)
                            , mActivity.getString(R.string.ok));
                }
            }

            @Override
            public void onFailed(Throwable error) {
                // Only IOException failures are reported, as no internet; other errors pass
                // silently.
                if (error instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(
                            mActivity.getResources().getString(R.string.no_internet_connection)
                            , mActivity.getString(R.string.ok));
                }
            }
        });
    }

    private void cameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Proceeds only if some app can handle image capture; otherwise the tap does nothing.
        if (takePictureIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            photoFile = null;
            try {
                // If the temp file cannot be created the exception is swallowed, photoFile stays
                // null and no camera launches.
                photoFile = createImageFile();

            } catch (IOException ex) {
            }
            if (photoFile != null) {
                // A FileProvider content URI lets the camera app write into this app's private
                // pictures folder.
                mImageUri = FileProvider.getUriForFile(mActivity,
                        "com.mds.medanta.provider",
                        photoFile);

                // EXTRA_OUTPUT makes the camera save the full-size image to photoFile instead of
                // returning a thumbnail.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                startActivityForResult(takePictureIntent, CAMERA_REQUEST);

            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The prefix is "JPEG_" plus the timestamp and an underscore; createTempFile appends
        // random digits and the ".jpg" suffix, so names do not collide.
        String imageFileName = "JPEG_" + timeStamp + "_";
        // App-specific pictures directory on external storage, reachable through the FileProvider
        // URI.
        File storageDir = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save a file: path for use with ACTION_VIEW intents
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }


    //create a function to handle choose image event
    private void galleryIntent() {
        //create an intent
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Limits the picker to images; the result arrives as GALLERY_REQUEST.
        intent.setType("image/*");
        //launch the image selection
        startActivityForResult(intent, GALLERY_REQUEST);
    }

    /**
     * Method for choosing file using file manager
     */
    public void openFileChooser() {
        Intent intent = new Intent();
        // Any MIME type may be picked; validity is judged later by Utils.getMimeType on the file
        // name.
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // A chooser lets the user pick which app supplies the file; the result arrives as
        // PICK_FILE_REQUEST.
        startActivityForResult(Intent.createChooser(intent, "Choose File to Upload.."), PICK_FILE_REQUEST);

    }

   /* API call to submit the changed contact details */

    private void callChangeContactAPI(Profile mProfile, Map<String, String> mChangedPhoneAndEmail) {
        // On 200 the branch depends on mIsContactNumberEdited: a phone change goes to OTP
        // verification, otherwise the screen is refilled and the dashboard restarted.
        new APIHandler<Profile>().callChangeContactDetailAPI(mActivity, mProfile, mChangedPhoneAndEmail, new APIListener<Profile>() {
            @Override
            public void onSuccess(Profile pojo, int statusCode) {
                if (statusCode == 200) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(
                            mActivity.getString(R.string.change_request_raised), mActivity.getString(R.string.ok));
                    if (mIsContactNumberEdited) {
                        navigateToOtpFragment(pojo);

                    } else {
                        updateUI(pojo);
                        // Posting defers the restart to a later message on the handler's looper,
                        // after the current callback and the snackbar call return.
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(mActivity, MedantaDashboardActivity.class);
                                // The dashboard opens on the signed-in user's id from preferences,
                                // even after editing a family member, and this activity is
                                // finished.
                                intent.putExtra("selected_profile", Prefs.getUserId(mActivity));
                                startActivity(intent);
                                mActivity.finish();
                            }
                        });

                    }
                }
            }

            @Override
            public void onFailed(Throwable error) {

                if (error instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(
                            mActivity.getResources().getString(R.string.no_internet_connection)
                            , mActivity.getString(R.string.ok));
                }
            }
        });
    }

    /**
     * Method to navigate user to OTP screen
     *
     * @param pojo
     */
    private void navigateToOtpFragment(Profile pojo) {

        // Profile id and phone come from the server response, while the email is taken from the
        // field as typed.
        Bundle bundle2 = new Bundle();
        bundle2.putString(PROFILE_ID, pojo.getId());
        bundle2.putString(EMAIL, mCommunicationEmail.getText().toString());
        bundle2.putString(PHONE_NUMBER, pojo.getContactNumber());
        ChangedPhoneOtpFragment verficationFragment = new ChangedPhoneOtpFragment();
        FragmentTransaction fmt2 = getFragmentManager().beginTransaction();
        verficationFragment.setArguments(bundle2);
        // Replaces whatever is in the dashboard container with the OTP screen.
        fmt2.replace(R.id.user_dashboard_container, verficationFragment);

        // Allows the commit even after the activity saved its state; that transaction may then be
        // missing if state is later restored.
        fmt2.commitAllowingStateLoss();
    }

    /**
     * Fills the screen with the given profile's details
     *
     * @param pojo
     */
    private void updateUI(Profile pojo) {
        // A null profile leaves all fields as they are.
        if (pojo != null) {
            mFamilyMemberName.setText(pojo.getFirstName() + " " + pojo.getLastName());
            Image mImage = pojo.getImage();
            if (mImage != null) {
                // Loads the server image URL into the avatar view only when the profile has an
                // image.
                Glide.with(mActivity).load(mImage.getUrl()).into(mUserImage);
            }
            mStreetAddress.setText(pojo.getStreetAddress());
            mState.setText(pojo.getState());
            mPostalCode.setText(pojo.getPostalCode());
            mCity.setText(pojo.getCity());
            mCountryEditText.setText(pojo.getCountry());
            // Setting email and phone text fires their watchers, which compare with mProfile, not
            // with the passed profile.
            mCommunicationEmail.setText(pojo.getEmail());
            mPhoneNumber.setText(pojo.getContactNumber());
        }
    }

    /**
     * Show progress bar on file upload on patient's profile
     *
     * @param percentage
     */
    @Override
    public void onProgressUpdate(int percentage) {
        // Percentage reported by ProgressRequestBody while the file is sent.
        mProgressBar.setProgress(percentage);
    }

    @Override
    public void onError() {
        // Reported by ProgressRequestBody on an upload error; only a toast is shown.
        Toast.makeText(mActivity, mActivity.getString(R.string.invalid_file), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFinish() {
        // Forces the bar full when the body finishes sending, before the server reply.
        mProgressBar.setProgress(100);
    }

    /**
     * Fetches the cities matching the typed text.
     */
    private ArrayList<String> getAllCitiesList(String cityFileName) {
        // The request is asynchronous: the method returns the current mCityList at once, and the
        // fetched list replaces it and the adapter later in onSuccess.
        new APIHandler<List<Cities>>().callGetCitiesAPI(mActivity, cityFileName, new APIListener<List<Cities>>() {
            @Override
            public void onSuccess(List<Cities> pojo, int statusCode) {
                if (statusCode == 200) {
                    // Both lists are replaced together so dropdown positions keep matching Cities
                    // objects.
                    mListCities = pojo;
                    mCityList = setDataForCities(pojo);
                    setAdapterForCities(mCityList);
                }
            }

            // Failures are ignored; the previous suggestions stay.
            @Override
            public void onFailed(Throwable error) {

            }
        });
        return mCityList;
    }

    /**
     * Builds a fresh adapter each time with this fragment as its data source, so typing calls back
     * into getData.
     */
    private void setAdapterForCities(ArrayList<String> mCities) {
        mDataAdapterForAutoCompleteTextView = new DataAdapterForAutoCompleteTextView(mActivity, R.layout.simple_spinner_item_country, mCities, this);
        mCity.setAdapter(mDataAdapterForAutoCompleteTextView);
        mDataAdapterForAutoCompleteTextView.notifyDataSetChanged();
    }

    /**
     * Collects getCity from each entry in order, e.g. three Cities give three names in the same
     * positions.
     */
    private ArrayList<String> setDataForCities(List<Cities> pojo) {
        ArrayList<String> mCountryPinCodes = new ArrayList<>();
        for (int i = 0; i < pojo.size(); i++) {
            String pincode = pojo.get(i).getCity();
            mCountryPinCodes.add(pincode);
        }
        return mCountryPinCodes;
    }

    @Override
    public ArrayList<String> getData(String keyword) {
        // Called by the adapter with the typed text; it starts a fetch and returns whatever list
        // is current.
        mCityList = getAllCitiesList(keyword);
        return mCityList;
    }

    public void showProgressDialog(Context activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so the user cannot dismiss it by tapping outside or pressing back while
        // an avatar upload runs; it closes through dismissDialog.
        builder.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View mProgressDialogLayout = inflater.inflate(R.layout.progress_dialog, null);
        ImageView imageView = (ImageView) mProgressDialogLayout.findViewById(R.id.gif_spinner);
        DrawableImageViewTarget imageViewTarget = new DrawableImageViewTarget(imageView);
        // DrawableImageViewTarget lets Glide play the animated spinner resource in the view.
        Glide.with(activity)
                .load(R.raw.spinner)
                .into(imageViewTarget);
        builder.setView(mProgressDialogLayout);
        mAlertDialog = builder.create();
        // Dim removed and background made transparent so only the spinner shows over the screen.
        mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mAlertDialog.show();
    }

    public void dismissDialog() {
        // Dismisses only while the fragment is attached and its activity is not finishing, since
        // upload callbacks may arrive after the screen is gone.
        if (isAdded() && mActivity != null) {
            if (!mActivity.isFinishing()) {
                if (mAlertDialog != null) {
                    if (mAlertDialog.isShowing()) {
                        mAlertDialog.dismiss();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any running upload when the fragment is destroyed so its callbacks do not keep
        // working on this screen.
        if (mCall != null) {
            mCall.cancel();
        }
    }
}
