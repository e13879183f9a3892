/*
 * Shows one medication order in detail and lets the user download and save its uploaded
 * prescriptions. The order arrives as JSON under the "medication_data" argument and is parsed into
 * a GroupOrder. Its group id drives a detail request, and the response fills the status, amount
 * and prescription list. Tapping a prescription downloads its bytes and stores a file extension
 * guessed from them in the mTypeOfFile field. After a write-storage permission check, the bytes go
 * to SaveFileTask, which writes them into the app's files directory and offers to open the file.
 * mTypeOfFile must be set before the task starts, because the task reads it on its worker thread.
 */
package app.ui.medanta_user.one_mg;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.UploadedPrecriptionRecyclerViewAdapter;
import app.api.APIHandler;
import app.helpers.DividerItemDecoration;
import app.helpers.RuntimePermissionCallback;
import app.listeners.APIListener;
import app.model.medication.GroupOrder;
import app.model.medication.MedicationOrderDetailResponse;
import app.utils.AndroidRuntimePermissionsHandler;
import app.utils.SnackBarHandler;

import com.google.gson.Gson;
import com.mds.medanta.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import okhttp3.ResponseBody;

public class MedicationDetailFragment extends Fragment {
    private TextView mOrderedOnTextView;
    private TextView mOrderedPrescriptionTextView;
    private TextView mStatusTextView;
    private TextView mOrderIdTextView;
    private TextView mDeliveryTextView;
    private TextView mTotalPayableAmountTextView;
    private TextView mAddressTextView;
    /**
     * Order parsed from the fragment arguments; it supplies the header id, order date and address,
     * while status, amount and prescriptions come from the detail response.
     */
    private GroupOrder mGroupOrder;

    private RecyclerView mUploadedPrescriptionRecyclerView;
    /**
     * Extension for the file being saved, without the dot; null makes SaveFileTask save the file
     * with no extension.
     */
    private String mTypeOfFile;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.medication_detail_frag, null);

        mOrderedOnTextView = view.findViewById(R.id.ordered_on);
        mOrderedPrescriptionTextView = view.findViewById(R.id.order_prefrence);
        mStatusTextView = view.findViewById(R.id.status);
        mOrderIdTextView = view.findViewById(R.id.order_id);
        mDeliveryTextView = view.findViewById(R.id.delivery_date);
        mTotalPayableAmountTextView = view.findViewById(R.id.total_payable_amount);
        mAddressTextView = view.findViewById(R.id.address);
        mUploadedPrescriptionRecyclerView = view.findViewById(R.id.uploaded_precription_recyclerview);
        // Must come after the RecyclerView lookup above, since setUpRecyclerView configures that
        // field.
        setUpRecyclerView(getActivity());
        // The caller must set this argument; MyMedicationFragment stores the order as Gson JSON
        // under this key.
        String orderData = getArguments().getString("medication_data");
        mGroupOrder = new Gson().fromJson(orderData, GroupOrder.class);
        // The request is asynchronous, so the views stay empty until updateUI runs from the
        // callback.
        callGetOderDetailAPI(mGroupOrder.getGroupId());
        view.findViewById(R.id.contact_us_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*
                 * Opens a mail composer addressed to the care team
                 * */
                sendEmail("care@1mg.com");
            }
        });
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to whatever transaction was on the back stack, such as the order list
                // that opened this screen.
                getFragmentManager().popBackStack();
            }
        });
        return view;
    }

    /**
     * Sends email with given email address
     *
     * @param emailAddress String
     */
    private void sendEmail(String emailAddress) {

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");

        // The "message/rfc822" type narrows the chooser to apps that handle email messages; the
        // subject is left empty for the user to write.
        emailIntent.setType("message/rfc822");
        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            // startActivity throws ActivityNotFoundException when no app handles the intent; the
            // snackbar is shown in place of a crash.
            SnackBarHandler.getSnackBar().raiseSnackBar("No Apps Found", "OK");
        }
    }

    private void callGetOderDetailAPI(String orderId) {
        new APIHandler<MedicationOrderDetailResponse>().callMedicationOrderDetail(getActivity(), orderId, new APIListener<MedicationOrderDetailResponse>() {
            @Override
            public void onSuccess(MedicationOrderDetailResponse responseObject, int status) {
                // Only HTTP 200 counts as success; any other status reaching onSuccess shows a
                // generic toast and leaves the views empty.
                if (status == 200) {
                    updateUI(responseObject);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailed(Throwable error) {

            }
        });
    }

    private void updateUI(MedicationOrderDetailResponse responseObject) {
        // Id and date come from the list entry passed in, not from the detail response.
        mOrderIdTextView.setText(mGroupOrder.getGroupId());
        mOrderedOnTextView.setText(mGroupOrder.getFormattedOrderDate());
        mStatusTextView.setText(responseObject.getStatus());
        mOrderedPrescriptionTextView.setText("");
        mTotalPayableAmountTextView.setText(String.valueOf(responseObject.getPaymentDetail().getTotalPayableAmount()));
        String address;
        // street2 is optional; null becomes "" so the text never shows "null". With street1 "12
        // Main Rd" and no street2 the line reads "12 Main Rd, ".
        if (mGroupOrder.getAddress().getStreet2() != null) {
            address = mGroupOrder.getAddress().getStreet2();
        } else {
            address = "";
        }
        mAddressTextView.setText(mGroupOrder.getAddress().getName() + "\n" +
                mGroupOrder.getAddress().getContactNumber() + "\n" +
                mGroupOrder.getAddress().getStreet1() + ", " + address + "\n" +
                mGroupOrder.getAddress().getCity() + ", " + mGroupOrder.getAddress().getState() + " " +
                mGroupOrder.getAddress().getPincode() + " " + mGroupOrder.getAddress().getCountry());
        // Each row tap passes that prescription's URL; the position argument is not needed here.
        UploadedPrecriptionRecyclerViewAdapter uploadedPrecriptionRecyclerViewAdapter = new UploadedPrecriptionRecyclerViewAdapter(responseObject.getPrescriptions(), new UploadedPrecriptionRecyclerViewAdapter.ViewUploadedPrescriptionListener() {
            @Override
            public void viewPrescription(String downloadURL, int position) {
                downloadPrescriptionFile(downloadURL);
            }
        });
        mUploadedPrescriptionRecyclerView.setAdapter(uploadedPrecriptionRecyclerViewAdapter);
    }

    /**
     * * To setup recyclerviews basic properties
     *
     * @param mActivity activity used for the layout manager and the divider
     */
    private void setUpRecyclerView(Activity mActivity) {
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
        mUploadedPrescriptionRecyclerView.setLayoutManager(mLayoutManager);
        mUploadedPrescriptionRecyclerView.addItemDecoration(new DividerItemDecoration(mActivity, 1));
        mUploadedPrescriptionRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // False lets the list resize as prescription rows are added.
        mUploadedPrescriptionRecyclerView.setHasFixedSize(false);
    }

    public void downloadPrescriptionFile(String downloadUrl) {
        new APIHandler<ResponseBody>().downloadPrescription(downloadUrl, new APIListener<ResponseBody>() {
            @Override
            public void onSuccess(final ResponseBody responseObject, int status) {
                // A status other than 200 ends here with no message shown.
                if (status == 200) {
                    try {

                        // bytes() reads the whole body into memory and can throw IOException,
                        // handled in the catch below.
                        final byte[] bytes = responseObject.bytes();
                        InputStream inputStream = new ByteArrayInputStream(bytes);
                        // ByteArrayInputStream supports mark and reset, which
                        // guessContentTypeFromStream needs to peek at the leading bytes; it
                        // returns null when no known signature matches.
                        String mimeType = URLConnection.guessContentTypeFromStream(inputStream);
                        if (mimeType != null && !mimeType.equals("")) {
                            String[] typeOfFile = mimeType.split("/");
                            // Takes the subtype as the file extension, e.g. "image/png" gives
                            // "png". If no type is found, the response's content type is used,
                            // else no extension.
                            mTypeOfFile = typeOfFile[1];

                        } else if (responseObject.contentType() != null) {
                            // Example: a server type of "application/pdf" gives the extension
                            // "pdf".
                            mTypeOfFile = responseObject.contentType().subtype();
                        } else {
                            mTypeOfFile = null;
                        }

                        // Saving waits for the write-storage permission result; bytes is final so
                        // the callback can hand the same array to the task.
                        AndroidRuntimePermissionsHandler.isWriteExternalPermissionEnabled(getActivity(), new RuntimePermissionCallback() {
                            @Override
                            public void permissionGranted() {
                                new SaveFileTask().execute(bytes);
                            }

                            @Override
                            public void denied() {
                                // On denial nothing is saved; the snackbar points the user to
                                // settings to grant the permission.
                                SnackBarHandler.getSnackBar().raiseSnackBarForRuntimePermissions(getActivity(), getActivity().getResources().getString(R.string.write_storage_permission_desc), getActivity().getString(R.string.settings));
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getString(R.string.please_try_to_download_again), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailed(Throwable error) {
                Toast.makeText(getActivity(), getString(R.string.please_try_to_download_again), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Writes one downloaded byte array to app-private storage off the main thread and reports the
     * outcome through snackbars posted back to the UI thread.
     */
    public class SaveFileTask extends AsyncTask<byte[], String, String> {
        private Activity mActivity;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Captured on the UI thread before doInBackground runs, so the worker thread uses the
            // activity attached when the task started.
            mActivity = getActivity();
        }

        @Override
        protected String doInBackground(byte[]... bytes) {
            Random r = new Random();
            int max = 98999;
            int n = r.nextInt(max);
            // The name is the current time in this pattern plus ".ext" when mTypeOfFile is set, so
            // a PDF becomes "<timestamp>.pdf".
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy-HH-mm-ss");
            String currentDateAndTime = sdf.format(new Date());
            String fileName = currentDateAndTime + (mTypeOfFile != null ? "." + mTypeOfFile : "");

            // getFilesDir is the app's internal storage, so no other app can read the file
            // directly.
            final File f = new File(mActivity.getFilesDir(), fileName);
            try {
                FileOutputStream fos = new FileOutputStream(f.getPath());
                // Only the first vararg is written; execute is always called here with exactly one
                // array.
                fos.write(bytes[0]);
                fos.close();

                // Snackbars touch views, which must happen on the UI thread, not on this worker
                // thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The file path is passed so the snackbar's view action can open the saved
                        // file.
                        SnackBarHandler.getSnackBar().raiseSnackBarForFileView(mActivity.getString(R.string.file_downloaded_successfully), mActivity.getString(R.string.view_label), f.getPath(), mActivity, false);
                    }
                });
            } catch (final IOException e) {

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_try_to_download_again), mActivity.getString(R.string.ok));
                    }
                });

            }


            // No result is needed because the task does not override onPostExecute.
            return null;
        }

    }
}
