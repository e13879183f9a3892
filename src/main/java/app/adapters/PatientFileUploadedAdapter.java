/*
 * Lists file names in a ListView, each row with a cancel icon. Tapping the icon sends that row's
 * position to CancelUploadListener, so the caller decides how to drop the file and refresh the
 * list. getCount reads the list the caller passed in, so the row count follows whatever that list
 * holds when the list is redrawn.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mds.medanta.R;

import java.util.ArrayList;

public class PatientFileUploadedAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> mItemsArrayList;
    private CancelUploadListener mCancelUploadListener;
    private int position;
    private boolean isCancelEnabled = false;
    private boolean mIsAllFilesUploaded = false;
    private int mProgress;

    public PatientFileUploadedAdapter(Context applicationContext,
                                      ArrayList<String> items,
                                      CancelUploadListener cancelUploadListener) {
        this.mContext = applicationContext;
        this.mItemsArrayList = items;
        this.mCancelUploadListener = cancelUploadListener;
    }

    @Override
    public int getCount() {
        return mItemsArrayList.size();
    }

    /**
     * Returns null here and 0 from getItemId for every position; rows are addressed only by
     * position.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A row is inflated only when no recycled view is passed in.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.patient_file_uploaded_adapter, null);
        }

        TextView uploadedItem = (TextView) view.findViewById(R.id.uploaded_item);
        ImageView cancelUpload = (ImageView) view.findViewById(R.id.cancel_upload);

        uploadedItem.setText(mItemsArrayList.get(position));

        // A new listener is attached on each call so a reused row reports the position it is
        // currently showing.
        cancelUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCancelUploadListener.cancelUpload(position);
            }
        });


        return view;
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Stores the flag, then calls notifyDataSetChanged so the list redraws its visible rows
     * through getView.
     */
    public void setAllFilesUploaded(boolean IsAllFilesUploaded) {
        this.mIsAllFilesUploaded = IsAllFilesUploaded;

        // Sometimes refreshing UI require using notifyDataSetChanged to let the framework know that data has changed and the view should be redrawn.
        notifyDataSetChanged();
    }

    public interface CancelUploadListener {
        void cancelUpload(int position);
    }

}
