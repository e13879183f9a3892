/*
 * Collects a delivery address, a city, an order choice and one or more prescription files, then
 * submits them as a new order. The fragment arguments can prefill the form from a saved address
 * ("group_order") or from the user's profile ("profile"). Typing a city asks the adapter for
 * suggestions through getData, which queries the cities API. Picking a suggestion reveals the
 * order section. Files come from the camera, gallery or file chooser via onActivityResult and are
 * uploaded one at a time. Each successful upload adds a prescription id and URL, and submit
 * validates the form before sending those pairs with the address.
 */
package app.ui.medanta_user.one_mg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.adapters.DataAdapterForAutoCompleteTextView;
import app.adapters.UploadedItemsAdapter;
import app.api.APIHandler;
import app.country_with_flag.BaseFlagFragment;
import app.helpers.ProgressRequestBody;
import app.helpers.RuntimePermissionCallback;
import app.listeners.APIListener;
import app.model.CitiesFoOneMg;
import app.model.Profile;
import app.model.medication.Address;
import app.model.medication.GroupOrder;
import app.model.one_mg.FileUploadForOneMg;
import app.model.one_mg.PlaceNewOrderBody;
import app.model.one_mg.PlaceNeworderFileBody;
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
 * Serves as the city suggestion source for the autocomplete adapter, receives upload progress
 * callbacks from ProgressRequestBody, and handles row cancellation from UploadedItemsAdapter.
 */
public class PlaceNewOrderFragment extends BaseFlagFragment implements DataAdapterForAutoCompleteTextView.GetData, ProgressRequestBody.UploadCallbacks ,UploadedItemsAdapter.CancelUploadListener{

    /**
     * This value and CAMERA_REQUEST (1) and GALLERY_REQUEST (2) are distinct request codes, so
     * onActivityResult can tell which picker returned.
     */
    private static final int PICK_FILE_REQUEST = 3;
    private Activity mActivity;
    private Spinner mOrderPrescriptionTimeSpinner;
    /**
     * Incremented by galleryIntent to build a file name and again after each successful upload,
     * where it is also the row index passed to updateProgressBar.
     */
    private int mImageIndex = 0;
    public static final int CAMERA_REQUEST = 1;
    public static final int GALLERY_REQUEST = 2;
    private Uri imageUri;
    /**
     * Kept as a field so the listeners inside the picker dialog can dismiss it. It is assigned
     * before show(), so it is set by the time any button can be tapped.
     */
    private AlertDialog alertDialog;

    private String[] mTimeSpinner = {"Week", "Month"};
    /**
     * Receives every file that passes the MIME check, including files later rejected as duplicate
     * names.
     */
    private ArrayList<File> mFiles = new ArrayList<>();
    private int mFileIndex = 0;
    /**
     * File names shown in the uploaded-files list. A name is added before its upload finishes and
     * removed if the upload does not succeed.
     */
    private ArrayList<String> mFileUploadedItemsArray = new ArrayList<>();
    /**
     * Prescription ids of successful uploads, appended in the same callback that appends to
     * mListOfFileUploadedUrls.
     */
    private ArrayList<String> mFileUploadedItemIdArraylist = new ArrayList<>();
    /**
     * Suggestion strings currently backing the autocomplete. onItemClick indexes this list by
     * adapter position, so it must be the same list the adapter was built from.
     */
    private ArrayList<String> mCityList = new ArrayList<>();

    private LinearLayout mUploadViewButton;
    private ListView mUploadedViewsListView;
    private AutoCompleteTextView mCityAutoCompleteTextView;
    private EditText mCountryEditText;
    private DataAdapterForAutoCompleteTextView mDataAdapterForAutoCompleteTextView;
    private Button mCheckAvailabilityButton;
    private LinearLayout mServiceAvailableLayout;

    private EditText mNameEditText;
    private EditText mPhoneEditText;
    private RadioButton mHomeRadioButton;
    private RadioButton mOfficeRadioButton;
    private EditText mStreetOneEdittext;
    private EditText mStreetTwoEdittext;
    private EditText mStateEdittext;
    private EditText mPinCodeEditText;

    private TextView mCancelButton;
    private Button mSubmitButton;
    private EditText mLetMeSpecifyEditText;
    private LinearLayout mNewOrderDetailLayout;

    private RadioButton mOrderedAsPrescriptionRadioButton;
    private RadioButton mCallMeForTheDetailRadioButton;
    private RadioButton mLetMeSpecifyRadioButton;

    private List<CitiesFoOneMg> mListCities;
    /**
     * Id/URL pairs of uploaded prescriptions. Submit refuses to proceed while this is empty and
     * sends it as the prescription list.
     */
    private List<PlaceNeworderFileBody> mListOfFileUploadedUrls = new ArrayList<>();

    /**
     * Holds "home" or "office" once chosen. The empty string means no type is chosen yet, and
     * submit rejects that.
     */
    private String mSelectedAddressType = "";
    /**
     * 1 = order as prescription, 2 = call me for the details, 3 = let me specify. The default 1
     * matches the radio button that onCreateView checks.
     */
    private int mOrderChoice = 1;
    /**
     * Set only when a suggestion is picked or a saved address is loaded. Submit requires the city
     * field text to equal it exactly.
     */
    private String mSelectedCity;
    private String mSelectedFilePath;
    /**
     * Saved address from the "group_order" argument. Submit compares the form with it to decide
     * whether mAddressId can be sent.
     */
    private Address mAddress;
    /**
     * Sent with the order only while the form still matches mAddress field for field. Submit and
     * any city edit reset it to null.
     */
    private String mAddressId;
    private TextView mWeServeThisAreaTextView;
    private ImageView mTickImageView;
    /**
     * Written by createImageFile before the camera is launched and read back for CAMERA_REQUEST.
     * The camera writes to the EXTRA_OUTPUT location and returns no file URI of its own.
     */
    private String mCurrentPhotoPath;
    private Call<FileUploadForOneMg> mCall;
    /**
     * Replaced with a new instance on every setAdapter call; upload callbacks update whichever
     * instance is current.
     */
    private UploadedItemsAdapter mUploadedItemsAdapter;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as the Context for API calls, dialogs and snackbars that run later from callbacks.
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.place_new_order_fragment, null);
        mCityAutoCompleteTextView = (AutoCompleteTextView) view.findViewById(R.id.city_edit_box);
        mCheckAvailabilityButton = (Button) view.findViewById(R.id.check_availablity);
        mServiceAvailableLayout = (LinearLayout) view.findViewById(R.id.service_available_layout);
        mNameEditText = (EditText) view.findViewById(R.id.name_edittext);
        mPhoneEditText = (EditText) view.findViewById(R.id.phone_edit_text);
        mHomeRadioButton = (RadioButton) view.findViewById(R.id.home_radio_button);
        mOfficeRadioButton = (RadioButton) view.findViewById(R.id.office_radio_button);
        mStreetOneEdittext = (EditText) view.findViewById(R.id.street_one_edittext);
        mStreetTwoEdittext = (EditText) view.findViewById(R.id.street_two_edittext);
        mStateEdittext = (EditText) view.findViewById(R.id.state_edit_text);
        mPinCodeEditText = (EditText) view.findViewById(R.id.pincode_editext);
        mUploadViewButton = (LinearLayout) view.findViewById(R.id.upload_file);
        mUploadedViewsListView = (ListView) view.findViewById(R.id.uploaded_views);
        mCountryEditText = (EditText) view.findViewById(R.id.country_edit_text);
        mWeServeThisAreaTextView = (TextView) view.findViewById(R.id.we_serve_this_area);
        mTickImageView = (ImageView) view.findViewById(R.id.tick);
        // India is fixed and the field disabled. updateUI runs after this, so a saved address's
        // country overwrites it.
        mCountryEditText.setText("India");
        mCountryEditText.setEnabled(false);

        mLetMeSpecifyEditText = (EditText) view.findViewById(R.id.let_me_specify_edittext);
        // Hidden until the "let me specify" choice (3) is selected.
        mLetMeSpecifyEditText.setVisibility(View.GONE);
        mNewOrderDetailLayout = (LinearLayout) view.findViewById(R.id.new_order_detail_layout);

        mOrderedAsPrescriptionRadioButton = (RadioButton) view.findViewById(R.id.order_as_prescription_radio_button);
        mOrderedAsPrescriptionRadioButton.setChecked(true);
        mCallMeForTheDetailRadioButton = (RadioButton) view.findViewById(R.id.call_me_for_the_detail_radio_button);
        mLetMeSpecifyRadioButton = (RadioButton) view.findViewById(R.id.let_me_spicify_radio_button);
        mSubmitButton = (Button) view.findViewById(R.id.submit);
        mCancelButton = (TextView) view.findViewById(R.id.cancel);

        // getArguments() must not be null here. The saved address is applied first and the profile
        // second, so when both are present the profile's name, phone and the "home" address type
        // win. The city TextWatcher is attached further down, so setting the city here does not
        // wipe the prefilled street, state and pincode.
        GroupOrder groupOrder = (GroupOrder) getArguments().getSerializable("group_order");
        if (groupOrder != null) {
            updateUI(groupOrder);
        }
        Profile profile = (Profile) getArguments().getSerializable("profile");
        if (profile != null) {
            updateUIWithProfile(profile);
        }

        mCheckAvailabilityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Each address-type handler checks its own button and unchecks the other by hand, so only
        // one type is selected and mSelectedAddressType follows the last tap.
        mHomeRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelectedAddressType = "home";
                mHomeRadioButton.setChecked(true);
                mOfficeRadioButton.setChecked(false);
            }
        });


        mOfficeRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelectedAddressType = "office";
                mOfficeRadioButton.setChecked(true);
                mHomeRadioButton.setChecked(false);
            }
        });

        // The three order-choice handlers set mOrderChoice to 1, 2 or 3. They show the comment box
        // only for choice 3 and uncheck the other two buttons.
        mOrderedAsPrescriptionRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOrderChoice = 1;
                mLetMeSpecifyEditText.setVisibility(View.GONE);
                mOrderedAsPrescriptionRadioButton.setChecked(true);
                mCallMeForTheDetailRadioButton.setChecked(false);
                mLetMeSpecifyRadioButton.setChecked(false);
            }
        });

        mCallMeForTheDetailRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOrderChoice = 2;
                mLetMeSpecifyEditText.setVisibility(View.GONE);
                mOrderedAsPrescriptionRadioButton.setChecked(false);
                mCallMeForTheDetailRadioButton.setChecked(true);
                mLetMeSpecifyRadioButton.setChecked(false);
            }
        });

        mLetMeSpecifyRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOrderChoice = 3;
                mLetMeSpecifyEditText.setVisibility(View.VISIBLE);
                mOrderedAsPrescriptionRadioButton.setChecked(false);
                mCallMeForTheDetailRadioButton.setChecked(false);
                mLetMeSpecifyRadioButton.setChecked(true);
            }
        });


        // Position i is looked up in mCityList, which is the list the current adapter was built
        // from. Picking a suggestion records the city and reveals both the availability and the
        // order-detail sections.
        mCityAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mTickImageView.setBackgroundResource(R.drawable.tick);
                mWeServeThisAreaTextView.setText(getString(R.string.we_serve_this_area_desc));
                mSelectedCity = mCityList.get(i).toString();
                mServiceAvailableLayout.setVisibility(View.VISIBLE);
                mNewOrderDetailLayout.setVisibility(View.VISIBLE);

            }
        });

        // Opens the source picker. Upload is disabled while a file is in flight, so a second
        // upload cannot start until the first returns.
        mUploadViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                raiseFilePickerDialog(mActivity);

            }
        });


        // Checks run in a fixed order, and only the first failing one is reported: city match,
        // mandatory fields, 6-character pincode, comment for choice 3, at least one uploaded
        // prescription, then address type. Only after all pass is the order body built and sent.
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The city text must equal the picked suggestion exactly. Editing the text after
                // picking, for example deleting one letter, makes it differ and shows the
                // invalid-city message.
                if (mSelectedCity.equals(mCityAutoCompleteTextView.getText().toString())) {
                    String name = mNameEditText.getText().toString();
                    String phone = mPhoneEditText.getText().toString();
                    String street_arr_1 = mStreetOneEdittext.getText().toString();
                    String street_arr_2 = mStreetTwoEdittext.getText().toString();
                    String state = mStateEdittext.getText().toString();
                    String country = mCountryEditText.getText().toString();
                    String pincode = mPinCodeEditText.getText().toString();
                    String comments = mLetMeSpecifyEditText.getText().toString();

                    // The saved address id is reused only if all eight compared values are
                    // unchanged, with a null saved street 2 treated as empty. For example,
                    // changing only the pincode sets mAddressId to null, so the body carries no
                    // address id.
                    if (mAddress != null) {
                        String savedStreet2 = mAddress.getStreet2();
                        if (savedStreet2 == null) {
                            savedStreet2 = "";
                        }

                        if (mAddress.getName().equals(name) &&
                                mAddress.getContactNumber().equals(phone) &&
                                mAddress.getStreet1().equals(street_arr_1) &&
                                savedStreet2.equals(street_arr_2) &&
                                mAddress.getState().equals(state) &&
                                mAddress.getCountry().equals(country) &&
                                mAddress.getAddressType().equals(mSelectedAddressType) &&
                                mAddress.getPincode().equals(pincode)) {

                            mAddressId = mAddress.getId();

                        } else {
                            mAddressId = null;
                        }

                    }

                    // Street 2 is optional. The comment is checked separately and only for choice
                    // 3.
                    if (name.equals("") || phone.equals("") || street_arr_1.equals("") ||
                            state.equals("") || pincode.equals("")) {
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().
                                getString(R.string.please_fill_all_mendatory_fields), mActivity.getString(R.string.ok));

                    } else {
                        // Only the length is checked. "11001" (5 characters) fails with the
                        // 6-digit message, while any 6 characters pass.
                        if (pincode.length() == 6) {
                            if (mOrderChoice == -1) {
                                SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().
                                        getString(R.string.please_provide_order_choice), mActivity.getString(R.string.ok));

                            } else if (mOrderChoice == 3 && comments.equals("")) {
                                SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().
                                        getString(R.string.please_provide_let_me_specify_comment), mActivity.getString(R.string.ok));

                            } else if (mListOfFileUploadedUrls.size() == 0) {
                                SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().
                                        getString(R.string.please_upload_prescription), mActivity.getString(R.string.ok));
                            } else if (mSelectedAddressType.equals("")) {
                                SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().
                                        getString(R.string.please_select_address_type), mActivity.getString(R.string.ok));
                            } else {
                                // The comment is attached only for choice 3 and the address id
                                // only when it was kept above. The city comes from the picked
                                // suggestion, not from the field text, although the two are equal
                                // at this point.
                                PlaceNewOrderBody placeNewOrderBody = new PlaceNewOrderBody();
                                placeNewOrderBody.setAddressName(name);
                                placeNewOrderBody.setContactNumber(phone);
                                placeNewOrderBody.setAddressStreet1(street_arr_1);
                                placeNewOrderBody.setAddressStreet2(street_arr_2);
                                placeNewOrderBody.setCountry(country);
                                placeNewOrderBody.setState(state);
                                placeNewOrderBody.setPinCode(pincode);
                                placeNewOrderBody.setPrescriptionDTOList(mListOfFileUploadedUrls);
                                placeNewOrderBody.setOrderChoice(String.valueOf(mOrderChoice));
                                placeNewOrderBody.setAddressType(mSelectedAddressType);
                                if (mOrderChoice == 3) {
                                    placeNewOrderBody.setComments(comments);
                                }
                                if (mAddressId != null) {
                                    placeNewOrderBody.setAddressId(mAddressId);
                                }
                                placeNewOrderBody.setCity(mSelectedCity);

                                callPlaceNewOrderAPI(placeNewOrderBody);

                            }

                        } else {
                            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().
                                    getString(R.string.pin_code_must_be_6_digit), mActivity.getString(R.string.ok));

                        }

                    }


                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().
                            getString(R.string.invalid_city), mActivity.getString(R.string.ok));

                }

            }
        });

        // Any change to the city text hides both sections, clears the street, state and pincode
        // fields and drops the saved address id. Picking a suggestion also replaces the text, so
        // this runs then too, and the item click listener shows the sections again.
        mCityAutoCompleteTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                mServiceAvailableLayout.setVisibility(View.GONE);
                mNewOrderDetailLayout.setVisibility(View.GONE);
                mStreetOneEdittext.setText("");
                mStreetTwoEdittext.setText("");
                mStateEdittext.setText("");
                mPinCodeEditText.setText("");
                mAddressId = null;

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });


        view.findViewById(R.id.back_to_dashboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        // This is the same view as mCancelButton, which callFileUploadAPI disables, so the user
        // cannot leave through it while an upload is running.
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });


        // Starts with an empty suggestion list. getData replaces it once the cities API answers.
        setAdapterForCities(mCityList);
        return view;
    }

    /**
     * Fills the name from first and last name and defaults the address type to home.
     */
    private void updateUIWithProfile(Profile profile) {

        mNameEditText.setText(profile.getFirstName() + " " + profile.getLastName());
        mHomeRadioButton.setChecked(true);
        mSelectedAddressType = "home";
        // A 13-character number carries a 3-character country code prefix
        if (profile.getContactNumber().length() == 13) {
            // For example, "+911234567890" has 13 characters, so substring(3) leaves "1234567890".
            // Any other length is used unchanged.
            String contactNumber = profile.getContactNumber().substring(3, profile.getContactNumber().length());
            mPhoneEditText.setText(contactNumber);
        } else {
            mPhoneEditText.setText(profile.getContactNumber());
        }
    }

    /**
     * Shows the order section even when the group order has no address. With an address, it marks
     * the city as chosen, keeps its id and fills every field. The address type is matched
     * case-insensitively, so a value other than home or office leaves no type selected and submit
     * will ask for one.
     */
    private void updateUI(GroupOrder groupOrder) {

        mAddress = groupOrder.getAddress();
        mNewOrderDetailLayout.setVisibility(View.VISIBLE);
        if (mAddress != null) {
            mServiceAvailableLayout.setVisibility(View.VISIBLE);
            mSelectedCity = mAddress.getCity();
            mAddressId = mAddress.getId();
            mCityAutoCompleteTextView.setText(mAddress.getCity());
            mNameEditText.setText(mAddress.getName());
            if(mAddress.getContactNumber().length() == 13) {
                String contactNumber = mAddress.getContactNumber().substring(3, mAddress.getContactNumber().length());
                mPhoneEditText.setText(contactNumber);
            } else {
                mPhoneEditText.setText(mAddress.getContactNumber());
            }
            String addressType = mAddress.getAddressType();
            if (addressType.toLowerCase().equals("home")) {
                mSelectedAddressType = "home";
                mHomeRadioButton.setChecked(true);
            }

            if (addressType.toLowerCase().equals("office")) {
                mSelectedAddressType = "office";
                mOfficeRadioButton.setChecked(true);
            }

            mStreetOneEdittext.setText(mAddress.getStreet1());
            if (mAddress.getStreet2() != null) {
                mStreetTwoEdittext.setText(mAddress.getStreet2());
            }
            mCountryEditText.setText(mAddress.getCountry());
            mStateEdittext.setText(mAddress.getState());
            mPinCodeEditText.setText(mAddress.getPincode());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Sends the validated order. Only a status of 200 counts as created.
     */
    private void callPlaceNewOrderAPI(PlaceNewOrderBody placeNewOrderBody) {
        APIHandler<ResponseBody> apiHandler = new APIHandler<>();
        apiHandler.callPlaceNewOrderAPI(mActivity, placeNewOrderBody, new APIListener<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody, int statusCode) {
                if (statusCode == 200) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.new_order_created), mActivity.getString(R.string.ok));
                    // Leaves the screen after 1000 ms, so the confirmation is shown first, unless
                    // the user has left it by then. Any status other than 200 keeps the user here
                    // with an error.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                getFragmentManager().popBackStack();
                            }

                        }
                    }, 1000);

                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.error_in_creating_new_order),
                            mActivity.getString(R.string.ok));
                }
            }

            @Override
            public void onFailed(Throwable e) {

            }
        });
    }

    /**
     * The API call is asynchronous, so this returns the suggestions already held in mCityList. The
     * new results arrive later in onSuccess, which replaces mCityList and rebuilds the adapter so
     * the dropdown shows them.
     */
    private ArrayList<String> getAllCitiesList(String searchName) {
        APIHandler<List<CitiesFoOneMg>> apiHandler = new APIHandler<>();
        apiHandler.callGetCitiesAPIForOneMg(mActivity, searchName, new APIListener<List<CitiesFoOneMg>>() {
            @Override
            public void onSuccess(List<CitiesFoOneMg> citiesFoOneMgs, int statusCode) {
                if (statusCode == 200) {
                    mListCities = citiesFoOneMgs;
                    mCityList = setDataForCities(citiesFoOneMgs);
                    setAdapterForCities(mCityList);

                }
            }

            @Override
            public void onFailed(Throwable e) {

            }
        });


        return mCityList;
    }

    /**
     * Builds a new adapter over the given list with this fragment as its data source, so the
     * adapter's filtering calls back into getData.
     */
    private void setAdapterForCities(ArrayList<String> cityList) {
        mDataAdapterForAutoCompleteTextView = new DataAdapterForAutoCompleteTextView(mActivity,
                R.layout.simple_spinner_item_country,
                cityList,
                this);

        mCityAutoCompleteTextView.setAdapter(mDataAdapterForAutoCompleteTextView);
        mDataAdapterForAutoCompleteTextView.notifyDataSetChanged();
    }

    /**
     * Keeps each city's getCityState string in the same order as the API list, so position i here
     * matches mListCities.get(i).
     */
    private ArrayList<String> setDataForCities(List<CitiesFoOneMg> citiesFoOneMgList) {
        ArrayList<String> cities = new ArrayList<>();
        for (int i = 0; i < citiesFoOneMgList.size(); i++) {
            cities.add(citiesFoOneMgList.get(i).getCityState());
        }
        return cities;
    }

    /**
     * Invoked by the suggestion adapter with the typed text; see getAllCitiesList for why the
     * returned list lags one query behind.
     */
    @Override
    public ArrayList<String> getData(String filter_text) {

        mCityList = getAllCitiesList(filter_text);
        return mCityList;
    }

    /**
     * Offers camera, gallery and file manager. Each option dismisses the dialog and then asks for
     * its own runtime permission: camera, read storage or write storage. Denial shows a snackbar
     * with a settings action instead of launching. The camera option is hidden on devices without
     * any camera.
     */
    private void raiseFilePickerDialog(final Context mContext) {
        AlertDialog.Builder builderd = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View dialogView = inflater.inflate(R.layout.upload_file_dialog_layout, null);
        builderd.setView(dialogView);

        LinearLayout camera_reuest_image_button = (LinearLayout) dialogView.findViewById(R.id.camera_reuest_layout);
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            camera_reuest_image_button.setVisibility(View.GONE);
        }
        camera_reuest_image_button.setOnClickListener(new View.OnClickListener() {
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
                        SnackBarHandler.getSnackBar().raiseSnackBarForRuntimePermissions(mActivity,
                                mActivity.getString(R.string.camera_permission_desc), getString(R.string.settings));

                    }
                });
            }
        });


        LinearLayout gallery_reuest_image_button = (LinearLayout) dialogView.findViewById(R.id.gallery_request_image);
        gallery_reuest_image_button.setOnClickListener(new View.OnClickListener() {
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
                        SnackBarHandler.getSnackBar().raiseSnackBarForRuntimePermissions(mActivity,
                                mActivity.getString(R.string.read_storage_permission_desc), getString(R.string.settings));

                    }
                });
            }
        });


        LinearLayout file_manager_request = (LinearLayout) dialogView.findViewById(R.id.file_manager_request);
        file_manager_request.setOnClickListener(new View.OnClickListener() {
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
                        SnackBarHandler.getSnackBar().raiseSnackBarForRuntimePermissions(mActivity,
                                mActivity.getString(R.string.write_storage_permission_desc), getString(R.string.settings));

                    }
                });
            }
        });

        Button cancel_btn = (Button) dialogView.findViewById(R.id.cancel_dialog);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog = builderd.create();
        alertDialog.show();
    }


    /**
     * Launches only when some app can handle the capture intent. The photo goes to a file created
     * up front and shared through the FileProvider authority, which must match the provider
     * declared for the app. If the file cannot be created, nothing is launched and no message is
     * shown.
     */
    private void cameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {

                Uri photoURI = FileProvider.getUriForFile(mActivity,
                        "com.mds.medanta.provider",
                        photoFile);


                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(cameraIntent, CAMERA_REQUEST);
            }
        }
    }

    /**
     * The name is "JPEG_" plus a yyyyMMdd_HHmmss timestamp and "_". createTempFile appends
     * characters to make it unique and adds ".jpg". The file sits in the app-specific external
     * pictures directory, and its path is kept for the camera result.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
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
     * Picks any image. The result is taken from the returned data URI in onActivityResult. The
     * first call names the output file "Pic1.jpg", since the index is incremented before use.
     */
    private void galleryIntent() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        File file = new File(Environment.getExternalStorageDirectory(), "Pic" + String.valueOf(++mImageIndex) + ".jpg");
        photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        imageUri = Uri.fromFile(file);
        startActivityForResult(photoPickerIntent, GALLERY_REQUEST);

    }

    /**
     * Accepts any MIME type here. Files are filtered afterwards in onActivityResult by
     * Utils.getMimeType.
     */
    public void openFileChooser() {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Choose File to Upload.."), PICK_FILE_REQUEST);
    }

    /**
     * Cancelled or failed picks (not RESULT_OK) are ignored. Each request code yields a path: a
     * resolved path for files and gallery images, and the stored photo path for the camera. The
     * chosen file then goes through the MIME and duplicate-name checks before it is uploaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri fileUri = null;
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == PICK_FILE_REQUEST) {

                fileUri = data.getData();
                // On API 24 and above the file-chooser URI is resolved with getRealPathFromURI;
                // below that with FilePath.getPath.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mSelectedFilePath = FilePath.getRealPathFromURI(mActivity, fileUri);

                } else {
                    mSelectedFilePath = FilePath.getPath(mActivity, fileUri);
                }
            } else if (requestCode == CAMERA_REQUEST) {
                mSelectedFilePath = mCurrentPhotoPath;
            } else if (requestCode == GALLERY_REQUEST) {

                fileUri = data.getData();
                mSelectedFilePath = FilePath.getRealPathFromURI(mActivity, fileUri);

            }
            File file = null;
            // When no filesystem path could be resolved, the content is copied from the URI
            // through Utils.downloadFileFromUri, which may return null.
            if (mSelectedFilePath == null) {
                file = Utils.downloadFileFromUri(fileUri, mActivity);
            } else {
                file = new File(mSelectedFilePath);
            }


            // A null MIME type (or a copy that failed) rejects the file before it is listed or uploaded.
            String mime = file == null ? null : Utils.getMimeType(file.toString());
            if (mime != null) {

                mFiles.add(file);
                // Duplicates are detected by file name against the names already listed, so a
                // different file with the same name is also rejected and not uploaded.
                boolean flag = Utils.checkForSameNameFile(file.getName(), mFileUploadedItemsArray);
                if (flag) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.this_file_already_uploaded),
                            mActivity.getString(R.string.ok));
                } else {
                    // The name is listed before the upload finishes so the row shows at once. It
                    // is removed again if the server answers with a status other than 200, or if
                    // the upload fails.
                    mFileUploadedItemsArray.add(file.getName());

                    // setAdapter builds the adapter that the upload's success callback later
                    // updates.
                    callFileUploadAPI(file);
                    setAdapter();
                }

            } else {
                SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.plz_upload_valid_file),
                        mActivity.getString(R.string.ok));
            }
        }
    }

    /**
     * Upload, submit and cancel are disabled for the duration of the upload and re-enabled in both
     * callbacks. This keeps one upload in flight and prevents submitting or leaving mid-upload.
     * The file is sent as a multipart part named "file", wrapped in ProgressRequestBody, which
     * reports back to this fragment.
     */
    private void callFileUploadAPI(final File file) {
        mUploadViewButton.setClickable(false);
        mUploadViewButton.setEnabled(false);
        mSubmitButton.setEnabled(false);
        mCancelButton.setEnabled(false);
        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.file_uploading_please_wait),
                mActivity.getString(R.string.ok));
        final ProgressRequestBody fileBody = new ProgressRequestBody(file, this);
        MultipartBody.Part fileUpload = MultipartBody.Part.createFormData("file", file.getName(), fileBody);
        APIHandler<FileUploadForOneMg> apiHandler = new APIHandler<>();
        mCall = apiHandler.fileUploadAPIForOneMg(mActivity, fileUpload, new APIListener<FileUploadForOneMg>() {
            @Override
            public void onSuccess(FileUploadForOneMg fileUploadForOneMg, int statusCode) {
                mUploadViewButton.setClickable(true);
                mUploadViewButton.setEnabled(true);
                mSubmitButton.setEnabled(true);
                mCancelButton.setEnabled(true);

                // Only a 200 status records the prescription id and URL. Anything else removes the
                // listed name and shows the retry message.
                if (statusCode == 200) {
                    PlaceNeworderFileBody placeNeworderFileBody = new PlaceNeworderFileBody();
                    placeNeworderFileBody.setPrescriptionId(fileUploadForOneMg.getPrescription_id());
                    placeNeworderFileBody.setPrescriptionURL(fileUploadForOneMg.getPrescription_url());
                    mListOfFileUploadedUrls.add(placeNeworderFileBody);
                    mFileUploadedItemIdArraylist.add(fileUploadForOneMg.getPrescription_id());
                    mUploadedItemsAdapter.updateProgressBar(mImageIndex, 100);
                    mUploadedItemsAdapter.setAllFilesUploaded(true);
                    ++mImageIndex;
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.file_uploaded_successfully),
                            mActivity.getString(R.string.ok));
                } else {
                    // List.remove(Object) drops the first entry with this name. The duplicate
                    // check in onActivityResult keeps names unique.
                    mFileUploadedItemsArray.remove(file.getName());
                    setAdapter();
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.error_in_uploading_try_again_after_some_time),
                            mActivity.getString(R.string.ok));


                }

            }

            @Override
            public void onFailed(Throwable e) {
                mUploadViewButton.setClickable(true);
                mUploadViewButton.setEnabled(true);
                mSubmitButton.setEnabled(true);
                mCancelButton.setEnabled(true);
                SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.error_in_uploading),
                        mActivity.getString(R.string.ok));
                // Every failure removes the row, so the names stay aligned with the uploaded ids.
                mFileUploadedItemsArray.remove(file.getName());
                setAdapter();
            }
        });
    }

    /**
     * Recreates the adapter over the current name list and then resizes the list view to its rows.
     */
    public void setAdapter() {
        mUploadedItemsAdapter = new UploadedItemsAdapter(mActivity, mFileUploadedItemsArray, this);
        mUploadedViewsListView.setAdapter(mUploadedItemsAdapter);
        Utils.setListViewHeightBasedOnChildren(mUploadedViewsListView);
    }

    /**
     * Called back from ProgressRequestBody and reported to the user as an invalid file.
     */
    @Override
    public void onError() {
        Toast.makeText(mActivity, mActivity.getString(R.string.invalid_file), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onProgressUpdate(int percentage) {
    }

    @Override
    public void onFinish() {

    }

    /**
     * The same row index is removed from the upload list, the name list and the id list, so the
     * remaining entries shift down together. For example, cancelling row 1 of three moves the old
     * row 2 to index 1 in all three lists.
     */
    @Override
    public void cancelUpload(int index) {
        mListOfFileUploadedUrls.remove(index);
        mFileUploadedItemsArray.remove(index);
        mFileUploadedItemIdArraylist.remove(index);
        setAdapter();

    }
}
