/*
 * Shows payment entries for the current profile, or for the selected profile when the arguments
 * mark it as switched, and lets the user filter them, pay an outstanding entry through the Paytm
 * SDK, and save a receipt PDF into app storage. onCreateView wires the views and makes the first
 * unfiltered list request. Every later list load goes through callPaymentsAPI, whose success
 * handler replaces mPaymentItemList and rebuilds the adapter in updateUI. Filter choices live in
 * fields that the apply button turns into query parameters and that reset clears. Paying chains
 * checkPreviousPayments, getOrderResponse, initPayTm and callTransactionResponseAPI, which reloads
 * the list; a receipt tap chains downloadFile, a storage-permission check and SaveFileTask.
 */
package app.ui.medanta_user.payment_and_reciept;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.DataAdapterForAutoCompleteTextView;
import app.adapters.PaymentRecyclerViewAdapter;
import app.analytics.FireBaseAnalyticsHandler;
import app.api.APIHandler;
import app.api.PaytmServer;
import app.helpers.DividerItemDecoration;
import app.helpers.RuntimePermissionCallback;
import app.listeners.APIListener;
import app.model.payment_and_reciepts.BillCumRecipt;
import app.model.payment_and_reciepts.OrderResponse;
import app.model.payment_and_reciepts.PaymentItem;
import app.model.payment_and_reciepts.PaymentReciptResponse;
import app.model.payment_and_reciepts.PreviousPaymentResponse;
import app.model.search_doctor.DoctorDto;
import app.model.search_doctor.DoctorList;
import app.model.search_doctor.SearchedDoctors;
import app.utils.AndroidRuntimePermissionsHandler;
import app.utils.Constants;
import app.utils.SnackBarHandler;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mds.medanta.R;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * Serves as the list adapter's listener, receiving payNowClicked and viewReceiptClicked, and as
 * the autocomplete adapter's data source through getData.
 */
public class PaymentFragment extends Fragment implements View.OnClickListener,PaymentRecyclerViewAdapter.PayNowClickListener  ,
        DataAdapterForAutoCompleteTextView.GetData{
    /**
     * Set in onAttach and used as the Context for views, API calls, strings and snack bars, so it
     * is null until the fragment is attached.
     */
    private Activity mActivity;
    private RecyclerView mPaymentRecyclerView;
    /**
     * Each of these four flags mirrors whether its appointment-type chip is selected; onClick
     * keeps each flag in step with the presence of its string in mAppointmentTypesList.
     */
    private  boolean mIsOfflineEnable=false;
    private  boolean mIsPhoneCallEnable=false;
    private  boolean mIsVideocallEnable=false;
    private  boolean mIsInpersonEnable=false;
    private TextView mCloseButton;
    private View mRefineLayout;
    private Button mApplyFilter;
    private Button mOfflineButton;
    private Button mPhoneCallButton;
    private Button mVideocallButton;
    private Button mInPersonButton;
    private TextView mReset;
    private TextView mTotalAppointmentFound;
    /**
     * The four type strings are sent to the server unchanged as values of the appointmentType
     * parameter.
     */
    public static final String PHONE = "Phone Call";
    private ImageView mRequestedOnFromDate;
    private ImageView mRequestedOnToDate;
    /**
     * Per fragment instance, so a new payments screen starts with no hidden date filter. An empty
     * string means no date bound.
     */
    private String REQUESTED_DATE_FROM="";
    /**
     * Written by the date pickers as dd-MM-yyyy text and sent as invoiceDateTo only when not
     * empty; reset sets it back to empty.
     */
    private String REQUESTED_DATE_TO="";
    private TextView mRequestdDateFromTextView;
    private TextView mRequestdateToTextView;
    private AutoCompleteTextView mSearchDoctorAutocompleteView;
    private  DataAdapterForAutoCompleteTextView mSearchDoctorAdapter;
    private SearchedDoctors mSearchedDoctors;
    /**
     * Doctors from the last search that returned at least one result; the dropdown item-click
     * handler reads from it by position.
     */
    private List<DoctorList> mListOfDoctors;
    /**
     * Selected appointment types in the order they were tapped; the contains checks in onClick
     * keep each type in it at most once.
     */
    private List<String>mAppointmentTypesList=new ArrayList<>();
    /**
     * The list last shown in the recycler view; viewReceiptClicked reads from it by adapter
     * position.
     */
    private List<PaymentItem>mPaymentItemList=new ArrayList<>();
    private Dialog mProgressDialog;
    /**
     * Zero means no doctor filter, and apply_filter then leaves out the doctor parameter.
     */
    private int mSelectedDoctorId;
    private ImageView mBack;
    /**
     * Display names offered by the autocomplete, rebuilt as a new list on each search response.
     */
    private ArrayList<String> mDoctorsList=new ArrayList<>();
    private BottomSheetBehavior mBottomSheetBehavior;
    private static final String OFFLINE="Offline";
    private static final String IN_PERSON="In Person";
    private static final String VIDEO_CALL="Video Call";
    private File mMedantaFolder=null;
    private static final String DOCUMENTS = "documents";
    /**
     * Extension that SaveFileTask appends to the saved name; empty means the name is used as is.
     */
    private String mTypeOfFile="";
    private String mOriginalFileName;
    /**
     * Full name of the doctor last picked from the dropdown, compared with the text box when
     * filters are applied.
     */
    private String mSelectedDoctor="";
    public int mAppointmentId;
    /**
     * Both read from the arguments in onCreateView and sent with the list and previous-payment
     * requests.
     */
    private boolean mIsProfileSwitched;
    private int mSelectedId;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity=activity;
    }

    public PaymentFragment() {
    }

    /**
     * The arguments must not be null, because onCreateView reads from getArguments(); a missing
     * key reads as false or 0 under the Bundle defaults.
     */
    public static Fragment getInstance(Bundle args)
    {
        Fragment paymentFragment=new PaymentFragment();
        paymentFragment.setArguments(args);
        return paymentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so layout parameters from the container are not applied to
        // the root view.
        View view=inflater.inflate(R.layout.payment,null);
        FireBaseAnalyticsHandler.logCustomEvent("payment_and_reciept_clicked","payment_and_reciept_clicked");
        // Sets pan mode on the host activity's window, so the setting holds for the whole activity
        // and not only for this fragment.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        mIsProfileSwitched=getArguments().getBoolean("is_profile_switched");
        mSelectedId=getArguments().getInt("selected_profile");

        mRefineLayout = view.findViewById(R.id.refine_layout);
        mCloseButton=view.findViewById(R.id.close);
        mApplyFilter=view.findViewById(R.id.apply_filter);
        mReset=view.findViewById(R.id.reset);
        LinearLayout refineLayoutClick =view.findViewById(R.id.filter_data);
        mOfflineButton=view.findViewById(R.id.offline_button);
        mPhoneCallButton=view.findViewById(R.id.phone_button);
        mVideocallButton=view.findViewById(R.id.videocall_button);
        mInPersonButton=view.findViewById(R.id.in_person_button);
        mTotalAppointmentFound=view.findViewById(R.id.total_items_found);
        mPaymentRecyclerView=view.findViewById(R.id.payments_recyclerview);
        LinearLayoutManager mLayoutManager=new LinearLayoutManager(mActivity);
        mPaymentRecyclerView.setLayoutManager(mLayoutManager);
        mPaymentRecyclerView.addItemDecoration(new DividerItemDecoration(mActivity,LinearLayoutManager.VERTICAL));
        mPaymentRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mPaymentRecyclerView.setHasFixedSize(false);
        mSearchDoctorAutocompleteView=view.findViewById(R.id.search_doctor_autocomplete);
        mSearchDoctorAdapter=new DataAdapterForAutoCompleteTextView(mActivity,R.layout.search_doctor_item_for_filter,mDoctorsList,this);
        mSearchDoctorAutocompleteView.setAdapter(mSearchDoctorAdapter);
        // The autocomplete asks its adapter for suggestions only after this many characters have
        // been typed.
        mSearchDoctorAutocompleteView.setThreshold(Constants.THRESHOULD);

        mRequestedOnFromDate=view.findViewById(R.id.requested_on_from_date_image);
        mRequestedOnToDate=view.findViewById(R.id.requested_on_to_date_image);
        mRequestdDateFromTextView=view.findViewById(R.id.requestes_date_from_textview);
        mRequestdateToTextView=view.findViewById(R.id.requested_on_date_to_textview);

        // The filter panel is a bottom sheet; it is hidden at start and opened by the filter_data
        // row in onClick.
        mBottomSheetBehavior = BottomSheetBehavior.from(mRefineLayout);
        mOfflineButton.setOnClickListener(this);
        mPhoneCallButton.setOnClickListener(this);
        mVideocallButton.setOnClickListener(this);
        mInPersonButton.setOnClickListener(this);
        mApplyFilter.setOnClickListener(this);
        mReset.setOnClickListener(this);
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        refineLayoutClick.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);

        mBack=view.findViewById(R.id.back_to_dashboard);
        initClicks();
        // The first load carries no filters, only the profile and paging parameters.
        prepareForPaymentAPI();
        return view;
    }


    private void initClicks()
    {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the screen by popping the activity's fragment back stack rather than
                // finishing the activity.
                mActivity.getFragmentManager().popBackStack();
            }
        });


        mSearchDoctorAutocompleteView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?>parent, View view, int position, long id) {

                // The dropdown shows mDoctorsList, and this check keeps the position inside
                // mListOfDoctors, which is replaced only when a search returns doctors.
                if(position<mListOfDoctors.size()) {
                    DoctorDto doctorDto = mListOfDoctors.get(position).getDoctorDto();
                    // Built in the same "first last" form as the dropdown strings, so apply_filter
                    // can tell whether the text box still shows this pick.
                    mSelectedDoctor=doctorDto.getFirstName() + " " + doctorDto.getLastName();
                    mSelectedDoctorId = doctorDto.getId();
                }
            }
        });

        requestDateToClicked();
        requestDateFromClicked();
    }

    private void requestDateFromClicked() {
        mRequestedOnFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on today's date, taken from this Calendar.
                final Calendar c = Calendar.getInstance();
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so day 5 of month index 2 gives "5-3-<year>";
                        // parsing and reformatting with dd-MM-yyyy then pads it to "05-03-<year>".
                        REQUESTED_DATE_FROM = String.valueOf(dayOfMonth) + "-" + String.valueOf((monthOfYear+1)) + "-" + String.valueOf(year);
                        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                        try {
                            Date date = format.parse(REQUESTED_DATE_FROM);
                            REQUESTED_DATE_FROM = format.format(date);
                            c.setTime(date);
                            // "MMM" gives the short month name in the default locale, so the label
                            // reads like "Mar 5,<year>" with no space after the comma.
                            String month = new SimpleDateFormat("MMM").format(c.getTime());
                            mRequestdDateFromTextView.setText(month+" "+String.valueOf(dayOfMonth)+","+String.valueOf(year));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                // Shown with the fragment's own manager under the tag given here; both pickers use
                // the same tag.
                datePickerDialog.show(getFragmentManager(), "DatePickerDiaog");

            }
        });
    }

    private void requestDateToClicked() {
        mRequestedOnToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar c = Calendar.getInstance();
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // Same construction as the from date: the zero-based month is raised by
                        // one, then the text is parsed and reformatted to two-digit day and month.
                        REQUESTED_DATE_TO = String.valueOf(dayOfMonth) + "-" + String.valueOf((monthOfYear+1)) + "-" + String.valueOf(year);
                        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                        try {
                            Date date = format.parse(REQUESTED_DATE_TO);
                            REQUESTED_DATE_TO = format.format(date);
                            // This local Calendar shadows the outer c, so the picker's starting
                            // date is unaffected.
                            Calendar c=Calendar.getInstance();
                            c.setTime(date);
                            String month = new SimpleDateFormat("MMM").format(c.getTime());
                            mRequestdateToTextView.setText(month+" "+String.valueOf(dayOfMonth)+","+String.valueOf(year));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show(getFragmentManager(), "DatePickerDiaog");

            }
        });
    }

    /**
     * Builds the base query used on first load and after each payment or already-paid result; no
     * filter parameters are included.
     */
    private void prepareForPaymentAPI() {
        Map<String, String> map=new HashMap<>();
        if (mIsProfileSwitched) {
            map.put("switchedId", String.valueOf(mSelectedId));
        }
        map.put("page","0");
        // One page of up to 2000 entries, so the list is fetched in a single request and the
        // screen does no paging.
        map.put("size","2000");
        // Entries come back newest first by releaseDate.
        map.put("sort","releaseDate,desc");

        callPaymentsAPI(map);
    }

    /**
     * Shared by the first load, the apply button and post-payment reloads; whatever map it gets is
     * sent as is.
     */
    private void callPaymentsAPI(Map<String, String> map) {
        new APIHandler<PaymentReciptResponse>().callPaymentRecieptAPI(mActivity, map, new APIListener<PaymentReciptResponse>() {
            @Override
            public void onSuccess(PaymentReciptResponse body, int statusCode) {
                // A success callback with any other status leaves the list and the sheet as they
                // were.
                if (statusCode == 200)
                {
                    mPaymentItemList.clear();
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    // The response list replaces the field, so viewReceiptClicked reads the same
                    // list that updateUI hands to the adapter.
                    mPaymentItemList = body.getContent();
                    updateUI(mPaymentItemList);

                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                // On failure the sheet is hidden, no message is shown and the previous list stays
                // on screen.
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
    }

    private void updateUI(List<PaymentItem>itemList) {
        // The count comes from the list passed in, so after a filtered load it shows the filtered
        // total.
        mTotalAppointmentFound.setText(String.valueOf(itemList.size())+" "+ mActivity.getString(R.string.entries_found));
        // A new adapter is made on every load, with this fragment as its click listener.
        PaymentRecyclerViewAdapter paymentRecyclerViewAdapter=new PaymentRecyclerViewAdapter(mActivity,itemList,this);
        mPaymentRecyclerView.setAdapter(paymentRecyclerViewAdapter);

    }

    /**
     * Handles the bottom sheet buttons, the four appointment-type chips, reset and apply; other
     * ids fall to the empty default.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.close :
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;
            case R.id.filter_data :
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;

            // Each chip toggles: when selected it shows white text on the theme colour and its
            // type is in the list; when cleared it shows theme-coloured text on the outlined
            // drawable and its type is removed.
            case R.id.phone_button :
                if(mIsPhoneCallEnable)
                {
                    mIsPhoneCallEnable=false;
                    if(mAppointmentTypesList.contains(PHONE))
                        mAppointmentTypesList.remove(PHONE);
                    mPhoneCallButton.setTextColor(getResources().getColor(R.color.theme_color));
                    mPhoneCallButton.setBackgroundResource(R.drawable.rectangle_shape_red);
                }
                else
                {
                    mIsPhoneCallEnable=true;
                    if(!mAppointmentTypesList.contains(PHONE))
                        mAppointmentTypesList.add(PHONE);
                    mPhoneCallButton.setTextColor(getResources().getColor(R.color.white));
                    mPhoneCallButton.setBackgroundColor(getResources().getColor(R.color.theme_color));
                }
                break;
            case R.id.videocall_button:
                if(mIsVideocallEnable)
                {
                    mIsVideocallEnable=false;
                    if(mAppointmentTypesList.contains(VIDEO_CALL))
                        mAppointmentTypesList.remove(VIDEO_CALL);
                    mVideocallButton.setTextColor(getResources().getColor(R.color.theme_color));
                    mVideocallButton.setBackgroundResource(R.drawable.rectangle_shape_red);
                }
                else
                {
                    mIsVideocallEnable=true;
                    if(!mAppointmentTypesList.contains(VIDEO_CALL))
                        mAppointmentTypesList.add(VIDEO_CALL);
                    mVideocallButton.setTextColor(getResources().getColor(R.color.white));
                    mVideocallButton.setBackgroundColor(getResources().getColor(R.color.theme_color));
                }
                break;
            case R.id.in_person_button :
                if(mIsInpersonEnable)
                {
                    mIsInpersonEnable=false;
                    if(mAppointmentTypesList.contains(IN_PERSON))
                        mAppointmentTypesList.remove(IN_PERSON);
                    mInPersonButton.setTextColor(getResources().getColor(R.color.theme_color));
                    mInPersonButton.setBackgroundResource(R.drawable.rectangle_shape_red);
                }
                else
                {
                    mIsInpersonEnable=true;
                    if(!mAppointmentTypesList.contains(IN_PERSON))
                        mAppointmentTypesList.add(IN_PERSON);
                    mInPersonButton.setTextColor(getResources().getColor(R.color.white));
                    mInPersonButton.setBackgroundColor(getResources().getColor(R.color.theme_color));
                }
                break;
            case R.id.offline_button :
                if(mIsOfflineEnable)
                {
                    mIsOfflineEnable=false;
                    if(mAppointmentTypesList.contains(OFFLINE))
                        mAppointmentTypesList.remove(OFFLINE);
                    mOfflineButton.setTextColor(getResources().getColor(R.color.theme_color));
                    mOfflineButton.setBackgroundResource(R.drawable.rectangle_shape_red);
                }
                else
                {
                    mIsOfflineEnable=true;
                    if(!mAppointmentTypesList.contains(OFFLINE))
                        mAppointmentTypesList.add(OFFLINE);

                    mOfflineButton.setTextColor(getResources().getColor(R.color.white));
                    mOfflineButton.setBackgroundColor(getResources().getColor(R.color.theme_color));
                }
                break;
            // Reset clears every filter field and chip style but sends no request; the shown list
            // changes only on the next apply.
            case R.id.reset:
                mAppointmentTypesList.clear();
                mInPersonButton.setTextColor(getResources().getColor(R.color.theme_color));
                mInPersonButton.setBackgroundResource(R.drawable.rectangle_shape_red);
                mOfflineButton.setTextColor(getResources().getColor(R.color.theme_color));
                mOfflineButton.setBackgroundResource(R.drawable.rectangle_shape_red);
                mVideocallButton.setTextColor(getResources().getColor(R.color.theme_color));
                mVideocallButton.setBackgroundResource(R.drawable.rectangle_shape_red);
                mPhoneCallButton.setTextColor(getResources().getColor(R.color.theme_color));
                mPhoneCallButton.setBackgroundResource(R.drawable.rectangle_shape_red);
                mSearchDoctorAutocompleteView.setText("");
                mRequestdDateFromTextView.setText("");
                mRequestdateToTextView.setText("");
                REQUESTED_DATE_FROM="";
                REQUESTED_DATE_TO="";
                // mSelectedDoctor keeps its old name, but since the text box is emptied the check
                // at apply time keeps the id at zero unless a doctor is picked again.
                mSelectedDoctorId=0;
                mIsInpersonEnable=mIsOfflineEnable=mIsVideocallEnable=mIsPhoneCallEnable=false;
                break;

            case R.id.apply_filter:

                // If the text was edited after a pick, the id is dropped; for example, picking a
                // doctor and then deleting part of the name sends no doctor parameter.
                if(!mSelectedDoctor.equals(mSearchDoctorAutocompleteView.getText().toString()))
                    mSelectedDoctorId=0;

                Map<String, String> map = new HashMap<>();
                // Reads the arguments again; the values match mIsProfileSwitched and mSelectedId
                // set in onCreateView.
                boolean is_profile_switched=getArguments().getBoolean("is_profile_switched");
                if (is_profile_switched) {
                    map.put("switchedId", String.valueOf(getArguments().getInt("selected_profile")));
                }
                map.put("page","0");
                map.put("size","2000");
                map.put("sort","releaseDate,desc");
                if(mSelectedDoctorId!=0)
                    map.put("doctor",String.valueOf(mSelectedDoctorId));

                // For example, tapping Phone Call and then Video Call gives "Phone Call,Video
                // Call"; with no chips selected the join is empty and the parameter is left out.
                String allSelectedFilters = TextUtils.join(",", mAppointmentTypesList);
                if(!allSelectedFilters.isEmpty())
                    map.put("appointmentType",allSelectedFilters);
                if(!REQUESTED_DATE_FROM.isEmpty())
                    map.put("invoiceDateFrom",REQUESTED_DATE_FROM);
                if(!REQUESTED_DATE_TO.isEmpty())
                    map.put("invoiceDateTo",REQUESTED_DATE_TO);

                // The sheet is hidden here at once and again in the response callbacks, so it
                // closes whether the request succeeds or fails.
                callPaymentsAPI(map);
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;
            default: break;
        }

    }

    //This code is for Paytm integration
    private void initPayTm(OrderResponse orderResponse) {

        // Copies the server's order fields, including its checksum, into the map the Paytm SDK
        // takes, then starts the payment screen. The map is final so the result callback can reuse
        // it when reporting back to the server.
        PaytmPGService paytmPGService = PaytmServer.getPaytmService();
        final HashMap paramMap = new HashMap();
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

        // Initialises the payment service with this order; the second argument is passed as null.
        paytmPGService.initialize(paytmOrder, null);

        paytmPGService.startPaymentTransaction(mActivity, true, true, new PaytmPaymentTransactionCallback() {
            @Override
            /*Call Backs*/
            public void someUIErrorOccurred(String inErrorMessage) {
                System.out.print("uier");
            }

            @Override
            public void onTransactionResponse(Bundle inResponse) {
                // Only a "TXN_SUCCESS" status is reported to the server; any other status just
                // shows the failure message.
                if (inResponse.getString("STATUS").equals("TXN_SUCCESS")) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.payment_transaction_successful), mActivity.getString(R.string.ok));
                    // Before reporting, ORDER_ID is removed and WEBSITE is overwritten;
                    // callTransactionResponseAPI then adds every key from the response bundle on
                    // top of these values.
                    paramMap.remove("ORDER_ID");
                    paramMap.put("WEBSITE", "WEB_URL");
                    callTransactionResponseAPI(paramMap, inResponse);
                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.payment_transaction_failed), mActivity.getString(R.string.ok));
                }
            }

            // This and the remaining SDK callbacks only print to standard output and show nothing
            // to the user.
            @Override
            public void networkNotAvailable() {

                System.out.print("");
            }

            @Override
            public void clientAuthenticationFailed(String inErrorMessage) {
                System.out.print("");
            }

            @Override
            public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
                System.out.print("");
            }

            @Override
            public void onBackPressedCancelTransaction() {
                System.out.print("");
            }

            @Override
            public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
                System.out.print("");
            }
        });
    }

    /**
     * Adds each bundle entry to the map as a string, replacing any key already present, and posts
     * the result; a null bundle sends nothing.
     */
    private void callTransactionResponseAPI(HashMap<String, String> orderResponse, Bundle inResponse) {
        if (inResponse != null) {
            for (String key : inResponse.keySet()) {
                orderResponse.put(key, inResponse.get(key).toString());
            }

            new APIHandler<String>().callTransactionResponseAPI(mActivity, orderResponse, new APIListener<String>() {
                @Override
                public void onSuccess(String body, int statusCode) {
                    // A 200 reloads the list so the entry shows its new state; any other status
                    // shows a contact message and reloads after 1500 ms.
                    if (statusCode == 200)
                    {
                        prepareForPaymentAPI();
                    } else {
                        SnackBarHandler.getSnackBar().raiseSnackBar("Something went wrong. Please contact 0000-0000000 or support@clinic.example", "OK");
                        // Handler() with no argument posts to the looper of the thread this
                        // callback runs on.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                prepareForPaymentAPI();
                            }
                        }, 1500);
                    }
                }

                @Override
                public void onFailed(Throwable throwable) {
                    // On a failed report no reload happens, so the list keeps showing the entry as
                    // it was before payment.
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
                }
            });
        }
    }

    /**
     * Asks the server to create an order for the appointment with the given return path; only a
     * 200 opens Paytm, and any other status just logs an analytics event with no message.
     */
    private void getOrderResponse(int appointmentId,String url) {
        new APIHandler<OrderResponse>().getOrderResponse(mActivity, appointmentId,url, new APIListener<OrderResponse>() {
            @Override
            public void onSuccess(OrderResponse body, int statusCode) {
                if (statusCode == 200) {

                    initPayTm(body);
                } else {
                    FireBaseAnalyticsHandler.logCustomEvent("error_in_payments", "error_in_payments");
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
            }
        });
    }

    /**
     * The search is asynchronous, so this returns the list held before this query's response;
     * updateAutoCompleteTextView later swaps in a new list and adapter.
     */
    public ArrayList<String> callSearchDoctorsAPI(String query)
    {
        // Searches by name only; order and specialty criteria are sent empty.
        String searchType="NAME",orderBy="",specialization="",specialty="";
        new APIHandler<SearchedDoctors>().callSearchDoctorForFilterAPI(mActivity,query, searchType,orderBy,specialization,specialty, new APIListener<SearchedDoctors>() {
            @Override
            public void onSuccess(SearchedDoctors body, int statusCode) {
                if(statusCode==200)
                {
                    mSearchedDoctors=body;
                    updateAutoCompleteTextView(mSearchedDoctors);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {

                // Only an IOException raises the no-connection message; other failures are silent.
                if(throwable instanceof IOException)
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
            }
        });
        return mDoctorsList;
    }
    /**
     * mDoctorsList is always rebuilt, but mListOfDoctors changes only when the result is
     * non-empty, so an empty result leaves the earlier doctors in place for the item-click
     * handler.
     */
    public ArrayList<String> updateAutoCompleteTextView(SearchedDoctors searchedDoctors)
    {
        List<DoctorList>listOfDoctors=searchedDoctors.getDoctorsList();
        if(listOfDoctors.size()>0) {
            mListOfDoctors = listOfDoctors;
        }
        mDoctorsList=new ArrayList<>();
        for(int i=0;i<listOfDoctors.size();i++) {
            DoctorDto doctorDto = listOfDoctors.get(i).getDoctorDto();
            mDoctorsList.add(doctorDto.getFirstName() + " " + doctorDto.getLastName());
        }
        // A new adapter is set on each response so the dropdown shows the new names; it gets this
        // fragment as its data source for later queries.
        mSearchDoctorAdapter=new DataAdapterForAutoCompleteTextView(mActivity,R.layout.search_doctor_item_for_filter,mDoctorsList,this);
        mSearchDoctorAutocompleteView.setAdapter(mSearchDoctorAdapter);
        return mDoctorsList;
    }

    /**
     * Asks the server whether the appointment can be paid and picks the next step by matching the
     * exact message text of the reply.
     */
    private void checkPreviousPayments(final int appointment_id) {

        new APIHandler<PreviousPaymentResponse>().callPreviousPaymentAPI(mActivity, appointment_id,mSelectedId,mIsProfileSwitched, new APIListener<PreviousPaymentResponse>() {
            @Override
            public void onSuccess(PreviousPaymentResponse body, int statusCode) {
                if(statusCode==200)
                {
                    if(body.getMessage().equals("Proceed For Payment"))
                    {
                        // The return path ends in the appointment id; for example, id 42 gives
                        // "/dashboard/myAppointments/appointmentDetails/42".
                        getOrderResponse(appointment_id,"/dashboard/myAppointments/appointmentDetails/"+appointment_id);
                    }else if(body.getMessage().equals("Already Paid")){
                        // An entry that is already paid triggers a full list reload instead of a
                        // payment.
                        prepareForPaymentAPI();
                    }else{
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.payment_pending), mActivity.getString(R.string.ok));
                    }

                }
                else
                {
                    // For a non-200 response the server's own message text is shown.
                    SnackBarHandler.getSnackBar().raiseSnackBar(body.getMessage(), mActivity.getString(R.string.ok));
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));

            }
        });
    }

    @Override
    public void payNowClicked(int position) {
        checkPreviousPayments(position);
    }

    @Override
    public void viewReceiptClicked(int position) {
        // Reads the item by position from mPaymentItemList, which is the same list the adapter was
        // built with in updateUI.
        BillCumRecipt billCumRecipt=mPaymentItemList.get(position).getBillcumReciept();
            if(billCumRecipt!=null) {
                mOriginalFileName = billCumRecipt.getOriginalName();
                // The type is always "pdf", so SaveFileTask saves the receipt under its original
                // name plus ".pdf".
                mTypeOfFile = "pdf";
                prepareForDownload(billCumRecipt.getName(),mTypeOfFile,DOCUMENTS);
            }
            else
                SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.unable_to_get_reciept_now),mActivity.getString(R.string.ok));

    }

    /**
     * Forwards only the name and folder to downloadFile; the saved file's type comes from
     * mTypeOfFile.
     */
    public void prepareForDownload(String fileName,String fileType,String folder)
    {
        downloadFile(fileName, folder);

    }
    public void downloadFile(String fileName, String folder)
    {
        // Copied now so a second receipt tap before this response arrives cannot change the name
        // this download is saved under.
        final String originalFileName = mOriginalFileName;
        new APIHandler<ResponseBody>().downloadFile(mActivity, fileName,folder, new APIListener<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body, int statusCode) {

                if (statusCode == 200)
                {
                    try {
                            // Held in a local so the permission callback, which may fire later, hands
                            // this download's bytes and name to the save task.
                            final byte[] fileBytes = body.bytes();
                            // The task starts only once write permission is granted; if it is
                            // denied, a snack bar points the user to settings.
                            AndroidRuntimePermissionsHandler.isWriteExternalPermissionEnabled(mActivity, new RuntimePermissionCallback() {
                                @Override
                                public void permissionGranted() {
                                    SaveFileTask saveFileTask = new SaveFileTask();
                                    saveFileTask.mFileName = originalFileName;
                                    saveFileTask.execute(fileBytes);
                                }

                                @Override
                                public void denied() {
                                    SnackBarHandler.getSnackBar().raiseSnackBarForRuntimePermissions(mActivity, mActivity.getResources().getString(R.string.write_storage_permission_desc),mActivity.getString(R.string.settings));
                                }
                            });
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A body read error shows the retry message and returns, so the
                        // downloading notice below is skipped.
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_try_to_download_again), mActivity.getString(R.string.ok));
                        return;
                    }
                    // The downloading notice is raised on every 200 response whose body was read,
                    // whatever happens to the permission request above.
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.file_downloading), mActivity.getString(R.string.ok));
                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.server_error), mActivity.getString(R.string.ok));
                }
            }
            @Override
            public void onFailed(Throwable throwable) {
                SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
            }
        });
    }

    /**
     * Writes the downloaded bytes into the app's internal files folder, showing the progress
     * dialog for the duration of the task. As an inner class it reads mActivity and mTypeOfFile
     * from the fragment when it runs, and its result is always null.
     */
    class SaveFileTask extends AsyncTask<byte[],String,String> {

        /**
         * Starts from the fragment's current name; downloadFile replaces it with the name it
         * captured before executing.
         */
        private String mFileName = mOriginalFileName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread, so the dialog is shown before the background
            // write starts.
            showProgressDialog(mActivity);

        }

        @Override
        protected String doInBackground(byte[]... bytes) {


            File file;
            // With an empty type the name is used unchanged; otherwise the type is appended, so
            // "receipt" with "pdf" gives "receipt.pdf".
            if(mTypeOfFile.equals(""))
            {
                file= new File(mActivity.getFilesDir(), mFileName);
            }
            else {
                file = new File(mActivity.getFilesDir(), mFileName + "." + mTypeOfFile);
            }
            // The name comes from the server and could contain separators or "..", so any path
            // that resolves outside the files folder is rejected before any file is touched.
            if (!isInsideFolder(mActivity.getFilesDir(), file)) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_try_to_download_again), mActivity.getString(R.string.ok));
                    }
                });
                return null;
            }
            // An existing file with the same name is deleted, so a new download replaces it.
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file.getPath());
                // Write in background
                fileOutputStream.write(bytes[0]);
                fileOutputStream.close();

                final File finalFile = file;
                // Snack bars are raised through runOnUiThread because doInBackground runs off the
                // UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SnackBarHandler.getSnackBar().raiseSnackBarForFileView(mActivity.getString(R.string.file_downloaded_successfully), mActivity.getString(R.string.view_label), finalFile.getPath(),mActivity,true);
                    }
                });
            } catch (IOException e) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_try_to_download_again), mActivity.getString(R.string.ok));
                    }
                });
            } finally {
                // Closes the stream again if the write failed before the close above; closing an
                // already closed FileOutputStream has no effect.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the UI thread after every outcome, including the early null return, so the
            // dialog is always dismissed.
            dismissDialog();
        }

        /**
         * Compares canonical paths, so "..", "." and symbolic links are resolved first. The added
         * separator stops a sibling with the same prefix, such as ".../files2/x" against
         * ".../files", from passing; a path that cannot be resolved counts as outside.
         */
        private boolean isInsideFolder(File folder, File file) {
            try {
                String folderPath = folder.getCanonicalPath();
                String filePath = file.getCanonicalPath();
                return filePath.startsWith(folderPath + File.separator);
            } catch (IOException e) {
                return false;
            }
        }
    }

    public void showProgressDialog(Context context) {
        // A new dialog is made on each call and the field keeps only the latest, which is the one
        // dismissDialog closes.
        mProgressDialog = new Dialog(context, R.style.DialogTheme);
        mProgressDialog.getWindow().setSoftInputMode(3);
        mProgressDialog.setContentView(R.layout.progress_dialog);
        // Not cancellable, so the dialog stays up until onPostExecute dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public void dismissDialog()
    {
        // The null check covers a dismiss call made before any dialog was shown.
        if(mProgressDialog!=null&&mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    @Override
    public ArrayList<String> getData(String query) {
        mDoctorsList=callSearchDoctorsAPI(query);
        return mDoctorsList;
    }
}
