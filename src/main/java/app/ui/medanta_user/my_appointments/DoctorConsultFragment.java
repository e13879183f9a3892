/*
 * Shows one appointment's consultation screen: fee and pay button, recommendation view and
 * download, addendum files, and a query chat with the doctor. The host builds it with getInstance,
 * and onCreateView binds the views. After that, setSelectedAppointmentId must run to supply the
 * appointment, the detail response and the host listener, and to choose which sections are
 * visible. Paying runs checkPreviousPayments, then getOrderResponse, initPayTm and
 * callTransactionResponseAPI, each started from the previous one's success callback, with results
 * reported to the host listener. Chat history and new queries use the profile-switch values held
 * in static fields of MyAppointmentDetailFragment.
 */
package app.ui.medanta_user.my_appointments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AdditionalFileListViewAdapter;
import app.adapters.ChatRecylerViewAdapter;
import app.api.APIHandler;
import app.api.ApiConstants;
import app.api.PaytmServer;
import app.helpers.DividerItemDecoration;
import app.listeners.APIListener;
import app.model.Doctor;
import app.model.my_appointment_detail.ChatQuery;
import app.model.my_appointment_detail.ChatResponse;
import app.model.my_appointment_detail.ConsultionQueries;
import app.model.my_appointment_detail.FollowUpSuggestedResponse;
import app.model.my_appointment_detail.FollowUpUploads;
import app.model.my_appointment_detail.MyAppointmentDetailResponse;
import app.model.payment_and_reciepts.OrderResponse;
import app.model.payment_and_reciepts.PreviousPaymentResponse;
import app.utils.SnackBarHandler;

import com.mds.medanta.R;
import com.paytm.pgsdk.PaytmMerchant;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Also acts as the addendum-file adapter's callback, so row taps reach the host through
 * fileViewAndDownload.
 */
public class DoctorConsultFragment extends Fragment implements View.OnClickListener,
    AdditionalFileListViewAdapter.ViewAndDownloadListenerForAdditionalFile {
  private Activity mActivity;
  private Button mPayNow;
  private int mConsultId;
  private LinearLayout mViewAndDownloadLayout;
  /**
   * Set only by setSelectedAppointmentId; the payment callbacks and file taps call it without a
   * null check, so that method must run before they can fire.
   */
  private ViewListnersForClickEvents mViewListnersForClickEvents;
  private MyAppointmentDetailResponse mMyAppointmentDetailResponse;
  private List<FollowUpUploads> mFollowUpUploadses;
  private ListView mAddendumFileListview;
  /**
   * The appointment id used for chat queries and payment; it stays 0 until
   * setSelectedAppointmentId runs.
   */
  private int mSelectedAppointmentsID;
  private TextView mAmount;
  private EditText mInputMessage;
  private ImageView mDownArrow;
  private LinearLayout mChatWindow;
  private ImageView mSubmit;
  private ChatRecylerViewAdapter mChatRecylerViewAdapter;
  /**
   * Backs the chat adapter; callConsultionQueriesAPI replaces it with the server list, and sent
   * messages are inserted at index 0, so the newest message comes first.
   */
  private List<ChatResponse> mChatResponseList = new ArrayList<>();
  private RecyclerView mChatRecyclerView;
  private JSONObject mJsonObject = new JSONObject();
  /**
   * Starts false, so the first arrow tap makes the chat panel VISIBLE and the next one sets it
   * GONE.
   */
  private boolean mIsChatWindowOpen = false;
  private boolean mIsIdSwitched = false;
  private OrderResponse mOrderResponse;
  private TextView mDisclamerTextView;
  /**
   * Built as "Dr. " plus first and last name in setSelectedAppointmentId; adapters created before
   * that call receive null.
   */
  private String mDoctorName;
  private LinearLayout mRecomdationlayout, mPaymentLayout, mPayNowLayout, mPostConsultionQueryLayout;

  /**
   * Every string lookup, snackbar text and API call here uses mActivity, so they only work while
   * the fragment is attached.
   */
  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    mActivity = activity;
  }

  /**
   * This method returns the instance of the fragment after attaching it to
   * bundle instance.
   *
   * @param bundle bundle for attaching to fragment
   * @return fragment instance
   */
  public static Fragment getInstance(Bundle bundle) {
    Fragment fragment = new DoctorConsultFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated with a null parent, so the root's layout params are not resolved against container.
    View view = inflater.inflate(R.layout.payment_option_for_appointment_detail, null);
    mDisclamerTextView = (TextView) view.findViewById(R.id.disclamer_text);
    mAmount = (TextView) view.findViewById(R.id.amount);
    mPayNow = (Button) view.findViewById(R.id.paynow);
    mRecomdationlayout = (LinearLayout) view.findViewById(R.id.recommedation_layout);
    mAddendumFileListview = (ListView) view.findViewById(R.id.additional_file_listview);
    mDownArrow = (ImageView) view.findViewById(R.id.chat_window_arrow);
    mChatWindow = (LinearLayout) view.findViewById(R.id.chat_window);
    mViewAndDownloadLayout = (LinearLayout) view.findViewById(R.id.view_and_download_layout);
    mPaymentLayout = (LinearLayout) view.findViewById(R.id.payment_layout);
    mPayNowLayout = (LinearLayout) view.findViewById(R.id.paynow_layout);
    mPostConsultionQueryLayout =
        (LinearLayout) view.findViewById(R.id.consultion_queries_layout);
    mInputMessage = (EditText) view.findViewById(R.id.input_message);
    mSubmit = (ImageView) view.findViewById(R.id.submit);
    TextView viewRecomdation = (TextView) view.findViewById(R.id.view_recomdation);
    TextView downloadRecomdation = (TextView) view.findViewById(R.id.download_recomdation);



    mChatRecyclerView = (RecyclerView) view.findViewById(R.id.chat_recylerview);
    // The adapter created here starts on the empty list and the current mDoctorName;
    // callConsultionQueriesAPI swaps in a new adapter later.
    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
    mChatRecyclerView.setLayoutManager(mLayoutManager);
    mChatRecyclerView.addItemDecoration(new DividerItemDecoration(mActivity, LinearLayoutManager.VERTICAL));
    mChatRecyclerView.setItemAnimator(new DefaultItemAnimator());
    mChatRecylerViewAdapter = new ChatRecylerViewAdapter(mActivity, mChatResponseList,mDoctorName);
    mChatRecyclerView.setAdapter(mChatRecylerViewAdapter);
    mChatRecyclerView.setHasFixedSize(false);
    // One onClick handles all five clickable views, dispatching on the view id.
    mSubmit.setOnClickListener(this);
    mDownArrow.setOnClickListener(this);
    mPayNow.setOnClickListener(this);
    viewRecomdation.setOnClickListener(this);
    downloadRecomdation.setOnClickListener(this);
    return view;
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.chat_window_arrow:
        if (mIsChatWindowOpen) {
          mChatWindow.setVisibility(View.GONE);
          mIsChatWindowOpen = false;
        } else {

          mChatWindow.setVisibility(View.VISIBLE);
          mIsChatWindowOpen = true;
        }
        break;
      case R.id.submit:
        // Only an empty string is refused; any other text, including spaces only, is sent with the
        // appointment id as a string.
        if (mInputMessage.getText().toString().isEmpty()) {
          SnackBarHandler.getSnackBar()
              .raiseSnackBar(mActivity.getString(R.string.please_provide_message),
                  mActivity.getString(R.string.ok));
        } else {
          ChatQuery query =
              new ChatQuery(String.valueOf(mSelectedAppointmentsID), mInputMessage.getText().toString());
          callConsultionQueryAPI(query);
        }
        break;


      case R.id.paynow:
        // Payment first asks the server about earlier payments instead of opening the gateway
        // directly.
        checkPreviousPayments(mSelectedAppointmentsID);
        break;

      case R.id.view_recomdation:
        // Both view and download do nothing until setSelectedAppointmentId has supplied the
        // response and the listener; the host decides what each action string does.
        if ((mMyAppointmentDetailResponse != null) && (mViewListnersForClickEvents!=null)) {
          mViewListnersForClickEvents.viewClicked("view");

        }
        break;
      case R.id.download_recomdation:
        if ((mMyAppointmentDetailResponse != null) && (mViewListnersForClickEvents!=null)) {
          mViewListnersForClickEvents.viewClicked("download");
        }
        break;
    }
  }

  /**
   * Branches on the exact message text of a 200 reply: "Proceed For Payment" creates an order,
   * "Already Paid" asks the host to refresh, and any other text shows payment pending. A non-200
   * reply shows the server's own message.
   */
  private void checkPreviousPayments(int appointmentID) {
    APIHandler<PreviousPaymentResponse> previousPaymentAPIHandler = new APIHandler<>();
    previousPaymentAPIHandler.callPreviousPaymentAPI(mActivity, appointmentID,
        MyAppointmentDetailFragment.mSwitchId, MyAppointmentDetailFragment.mIsProfileSwitch,
        new APIListener<PreviousPaymentResponse>() {
          @Override
          public void onSuccess(PreviousPaymentResponse responseBody, int statusCode) {
            if (statusCode == 200) {
              if (responseBody.getMessage().equals("Proceed For Payment")) {
                // The second argument is a path ending in the appointment id; for example, id 42
                // gives /dashboard/myAppointments/appointmentDetails/42.
                getOrderResponse(mSelectedAppointmentsID,
                    "/dashboard/myAppointments/appointmentDetails" + "/"
                        + mSelectedAppointmentsID);
              } else if (responseBody.getMessage().equals("Already Paid")) {
                mViewListnersForClickEvents.refreshAPIForPreviousPayments();
              } else {
                SnackBarHandler.getSnackBar()
                    .raiseSnackBar(mActivity.getString(R.string.payment_pending),
                        mActivity.getString(R.string.ok));
              }
            } else {
              SnackBarHandler.getSnackBar()
                  .raiseSnackBar(responseBody.getMessage(), mActivity.getString(R.string.ok));
            }
          }

          @Override public void onFailed(Throwable throwable) {
            SnackBarHandler.getSnackBar()
                .raiseSnackBar(mActivity.getString(R.string.server_error),
                    mActivity.getString(R.string.ok));
          }
        });
  }

  /**
   * Copies the order fields from the server into the gateway parameter map and starts the
   * transaction; a null order does nothing. On TXN_SUCCESS the same map is reused to report the
   * result.
   */
  private void initPayTm(OrderResponse orderResponse) {
    final PaytmPGService service = PaytmServer.getPaytmService();
    final HashMap<String, String> paramMap = new HashMap<>();
    // these are mandatory parameters
    if (orderResponse != null) {
      paramMap.put("CALLBACK_URL", orderResponse.getCALLBACK_URL()); //callback
      paramMap.put("CHANNEL_ID", orderResponse.getCHANNEL_ID());//channel
      paramMap.put("CHECKSUMHASH", orderResponse.getCHECKSUMHASH());//pass the
      // checksum generated by the server.
      paramMap.put("CUST_ID", orderResponse.getCUST_ID());
      paramMap.put("INDUSTRY_TYPE_ID",
          orderResponse.getINDUSTRY_TYPE_ID()); // industry type
      paramMap.put("MID", orderResponse.getMID()); // pass the mid provided by paytm.
      paramMap.put("ORDER_ID", orderResponse.getORDER_ID());
      paramMap.put("TXN_AMOUNT", orderResponse.getTXN_AMOUNT());
      paramMap.put("WEBSITE", orderResponse.getWEBSITE()); // pass the merchant website name given by paytm.
      PaytmOrder order = new PaytmOrder((HashMap<String, String>) paramMap);
      new PaytmMerchant(ApiConstants.CHECKSUM_GENERATE, ApiConstants.CHECKSUM_VALIDATE);
      // The service is initialized with this order before the transaction is started.
      service.initialize(order, null);
      service.startPaymentTransaction(mActivity, true, true, new PaytmPaymentTransactionCallback() {

        //Called with the result of the PayTm transaction
        @Override public void onTransactionResponse(Bundle bundle) {
          //Success in Transaction
          if (bundle.getString("STATUS").equals("TXN_SUCCESS")) {
            SnackBarHandler.getSnackBar()
                .raiseSnackBar(mActivity.getString(R.string.payment_transaction_successful),
                    mActivity.getString(R.string.ok));
            // ORDER_ID is removed and WEBSITE is overwritten; then callTransactionResponseAPI
            // writes every response key on top, so any key the gateway returns replaces the
            // order's value.
            paramMap.remove("ORDER_ID");
            paramMap.put("WEBSITE", "WEB_URL");
            callTransactionResponseAPI(paramMap, bundle);
          } else {
            SnackBarHandler.getSnackBar()
                .raiseSnackBar(mActivity.getString(R.string.payment_transaction_failed),
                    mActivity.getString(R.string.ok));
          }
        }

        // The network, page-load, authentication, UI-error, back-press and cancel outcomes all
        // have empty bodies, so the user sees no message for them.
        @Override public void networkNotAvailable() {
        }

        @Override public void onErrorLoadingWebPage(int iError, String strDescription, String strFailingUrl) {
        }

        @Override public void clientAuthenticationFailed(String inErrorMessage) {

        }

        @Override public void someUIErrorOccurred(String inErrorMessage) {

        }

        @Override public void onBackPressedCancelTransaction() {

        }

        @Override public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
        }
      });
    }
  }

  /**
   * Copies each bundle value, as a string, into paramMap, overwriting keys with the same name, and
   * posts the map; a null bundle sends nothing. A 200 reply tells the host "payment_successful".
   */
  private void callTransactionResponseAPI(HashMap<String, String> paramMap, Bundle bundle) {
    if (bundle != null) {
      for (String key : bundle.keySet()) {
        paramMap.put(key, bundle.get(key).toString());
      }
      APIHandler<String> transactionResponseAPIHandler = new APIHandler<>();
      transactionResponseAPIHandler.callTransactionResponseAPI(mActivity, paramMap,
          new APIListener<String>() {
            @Override public void onSuccess(String responseBody, int statusCode) {
              if (statusCode == 200) {
                mViewListnersForClickEvents.viewClicked("payment_successful");
              } else {
                SnackBarHandler.getSnackBar()
                    .raiseSnackBar("Something went wrong. Please contact 0000-0000000 or " +
                        "support@clinic.example", "OK");
              }
            }

            @Override public void onFailed(Throwable throwable) {
              SnackBarHandler.getSnackBar()
                  .raiseSnackBar(mActivity.getString(R.string.server_error),
                      mActivity.getString(R.string.ok));
            }
          });
    }
  }

  /**
   * On 200 the order is stored and passed straight to initPayTm; any other status shows nothing,
   * and only a failed call raises a snackbar.
   */
  private void getOrderResponse(int appointmentID, String termpID) {
    APIHandler<OrderResponse> orderResponseAPIHandler = new APIHandler<>();
    orderResponseAPIHandler.getOrderResponse(mActivity, appointmentID, termpID,
        new APIListener<OrderResponse>() {
          @Override public void onSuccess(OrderResponse responseBody, int statusCode) {
            if (statusCode == 200) {
              mOrderResponse = responseBody;
              initPayTm(mOrderResponse);
            }
          }

          @Override public void onFailed(Throwable throwable) {
            SnackBarHandler.getSnackBar()
                .raiseSnackBar(mActivity.getString(R.string.server_error),
                    mActivity.getString(R.string.ok));
          }
        });
  }

  /**
   * This method display additional file data
   */
  private void displayAddtionFileData() {
    // A null or empty list hides the addendum list, and a non-empty one gets a new adapter. The
    // list is never made visible here, so it keeps whatever visibility it already has.
    if (mFollowUpUploadses != null) {
      if (mFollowUpUploadses.size() > 0) {
        AdditionalFileListViewAdapter additionalFileListViewAdapter =
            new AdditionalFileListViewAdapter(mActivity, mFollowUpUploadses, this);
        mAddendumFileListview.setAdapter(additionalFileListViewAdapter);
      } else {
        mAddendumFileListview.setVisibility(View.GONE);
      }
    } else {
      mAddendumFileListview.setVisibility(View.GONE);
    }
  }

  /**
   * Replaces both the chat list and its adapter with the server's history; on failure the current
   * chat stays. The switch values come in as parameters here instead of from the static fields.
   */
  public void callConsultionQueriesAPI(int appointmentID, boolean isProfileSwithced,
      String switchID, String title) {
    APIHandler<ConsultionQueries> consultionQueriesAPIHandler = new APIHandler<>();
    consultionQueriesAPIHandler.callConsultationQueriesAPI(mActivity, appointmentID, switchID,
        isProfileSwithced, title, new APIListener<ConsultionQueries>() {
          @Override public void onSuccess(ConsultionQueries responseBody, int statusCode) {
            if (statusCode == 200) {
              // The returned list becomes mChatResponseList, so messages sent later are inserted
              // into it.
              mChatResponseList = responseBody.getContent();
              mChatRecylerViewAdapter =
                  new ChatRecylerViewAdapter(mActivity, mChatResponseList,  mDoctorName);
              mChatRecyclerView.setAdapter(mChatRecylerViewAdapter);
              mChatRecylerViewAdapter.notifyDataSetChanged();
            }
          }

          @Override public void onFailed(Throwable throwable) {

          }
        });
  }

  /**
   * Adds the switch id only when the shared profile-switch flag is on. A 200 reply clears the
   * input and inserts the echoed message first; a 400 shows a server error; other statuses show
   * nothing.
   */
  private void callConsultionQueryAPI(ChatQuery query) {
    if(MyAppointmentDetailFragment.mIsProfileSwitch){
      query.setSwitchId(String.valueOf(MyAppointmentDetailFragment.mSwitchId));
    }
    APIHandler<ChatResponse> chatResponseAPIHandler = new APIHandler<>();
    chatResponseAPIHandler.callConsultionQueryAPI(mActivity, query,
        new APIListener<ChatResponse>() {
          @Override public void onSuccess(ChatResponse responseBody, int statusCode) {
            if (statusCode == 200) {
              mInputMessage.setText("");
              mChatResponseList.add(0, responseBody);
              mChatRecylerViewAdapter.notifyDataSetChanged();
            } else if (statusCode == 400) {
              SnackBarHandler.getSnackBar()
                  .raiseSnackBar(mActivity.getString(R.string.server_error),
                      mActivity.getString(R.string.ok));
            }
          }

          @Override public void onFailed(Throwable throwable) {
            SnackBarHandler.getSnackBar()
                .raiseSnackBar(mActivity.getString(R.string.server_error),
                    mActivity.getString(R.string.ok));
          }
        });
  }

  /**
   * Sets fields and view state, so it must run after onCreateView, with a non-null body and
   * status. Sections are shown or hidden by status, then the fee and the pay-button state are set
   * and the addendum list is filled.
   */
  public void setSelectedAppointmentId(int appointmentId, boolean patientAllowedToViewOpdNotes,
      String status, MyAppointmentDetailResponse body,
      ViewListnersForClickEvents viewListnersForClickEvents) {
    mSelectedAppointmentsID = appointmentId;
    mViewListnersForClickEvents = viewListnersForClickEvents;
    mMyAppointmentDetailResponse = body;
    FollowUpSuggestedResponse followUpSuggestedResponse =
        mMyAppointmentDetailResponse.getFollowUpSuggested();
    if (followUpSuggestedResponse != null) {
      mFollowUpUploadses = followUpSuggestedResponse.getFollowupUploads();
    }
    Doctor doctor = mMyAppointmentDetailResponse.getDoctor();
    if(doctor!=null){
      mDoctorName = "Dr. "+doctor.getFirstName()+" "+doctor.getLastName();
    }

    // PAID shows recommendations, disclaimer, chat queries and view/download, and hides the
    // payment section.
    if (status.equals("PAID")) {
      showFragment();
      mRecomdationlayout.setVisibility(View.VISIBLE);
      mDisclamerTextView.setVisibility(View.VISIBLE);
      mPaymentLayout.setVisibility(View.GONE);
      mPostConsultionQueryLayout.setVisibility(View.VISIBLE);
      mViewAndDownloadLayout.setVisibility(View.VISIBLE);

    } else if (status.equals("COMPLETED")) {
      // COMPLETED with OPD notes allowed shows recommendations and payment but hides queries,
      // view/download and addendum files; the facilitator global flag also hides the pay-now row.
      // Without that permission everything is hidden. Any other status leaves visibility
      // unchanged.
      if (patientAllowedToViewOpdNotes) {
        showFragment();
        if (body.isFacilitatorGlobalLevelViewOpdNotes()) {
          mRecomdationlayout.setVisibility(View.VISIBLE);
          mPaymentLayout.setVisibility(View.VISIBLE);
          mPayNowLayout.setVisibility(View.GONE);
          mPostConsultionQueryLayout.setVisibility(View.GONE);
          mViewAndDownloadLayout.setVisibility(View.GONE);
          mAddendumFileListview.setVisibility(View.GONE);
        } else {
          mRecomdationlayout.setVisibility(View.VISIBLE);
          mPaymentLayout.setVisibility(View.VISIBLE);
          mPostConsultionQueryLayout.setVisibility(View.GONE);
          mViewAndDownloadLayout.setVisibility(View.GONE);
          mAddendumFileListview.setVisibility(View.GONE);
        }
      } else {
        mRecomdationlayout.setVisibility(View.GONE);
        mPaymentLayout.setVisibility(View.GONE);
        mDisclamerTextView.setVisibility(View.GONE);
        mPostConsultionQueryLayout.setVisibility(View.GONE);
        mViewAndDownloadLayout.setVisibility(View.GONE);
      }
    }

    if (mMyAppointmentDetailResponse != null) {
      // Shows the currency string resource, a space, then the appointment fee.
      mAmount.setText(
          mActivity.getString(R.string.Rs) + " " + mMyAppointmentDetailResponse.getAppointmentfees());
    }
    // The pay button is only disabled here and never re-enabled, so once disabled it stays
    // disabled on later calls.
    if (!body.isPatientAllowedToPay()) {
      mPayNow.setEnabled(false);
    }
    displayAddtionFileData();
  }

  /**
   * Finds this fragment by the tag "doctor_consult" and shows it with a fade, allowing state loss
   * so the show can still run after state is saved; the host must have added it under that tag.
   */
  private void showFragment() {
    FragmentManager manager = getFragmentManager();
    DoctorConsultFragment fragment =
        (DoctorConsultFragment) getFragmentManager().findFragmentByTag("doctor_consult");
    FragmentTransaction transaction = manager.beginTransaction();
    transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
    transaction.show(fragment).commitAllowingStateLoss();
  }

  /**
   * Passes the tapped addendum row index straight to the host.
   */
  @Override public void fileViewAndDownload(int selectedFile) {
    mViewListnersForClickEvents.additionFileClicked(selectedFile);
  }

  /**
   * Implemented by the host: viewClicked receives "view", "download" or "payment_successful",
   * refreshAPIForPreviousPayments follows an "Already Paid" reply, and additionFileClicked
   * receives an addendum row index.
   */
  public interface ViewListnersForClickEvents {
    void viewClicked(String value);

    void refreshAPIForPreviousPayments();

    void additionFileClicked(int selectedFile);
  }
}
