/*
 * Shows a list of file names, each row with a progress bar and a cancel icon. Every row before the
 * last shows a full bar and its icon. The last row hides its icon and shows the progress value
 * stored by updateProgressBar. The flags set by cancelFileUpload and setAllFilesUploaded override
 * this layout for every row. All three setters call notifyDataSetChanged so getView runs again,
 * and tapping a row's icon passes that row's position to the CancelUploadListener given to the
 * constructor.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mds.medanta.R;

import java.util.ArrayList;

//Adapter for uploaded items listview.
public class UploadedItemsAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> mItemsArrayList;
    private CancelUploadListener mCancelUploadListener;
    private int position;
    private int mProgress;
    /**
     * Set by cancelFileUpload and cleared by updateProgressBar; while true, getView shows every
     * row's icon with a full bar.
     */
    private boolean isCancelEnabled = false;
    /**
     * Set through setAllFilesUploaded and cleared by updateProgressBar; while true, every row
     * hides its bar and shows its icon.
     */
    private boolean mIsAllFilesUploaded = false;

    public UploadedItemsAdapter(Context mContext, ArrayList<String> mItemsArrayList, CancelUploadListener mCancelUploadListener) {
        this.mContext = mContext;
        this.mItemsArrayList = mItemsArrayList;
        this.mCancelUploadListener = mCancelUploadListener;
    }

    @Override
    public int getCount() {
        return mItemsArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row keeps its earlier visibility and progress, so both branches below set
        // every view explicitly.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.uploaded_item_layout, null);
        }

        TextView mTitle = (TextView) convertView.findViewById(R.id.uploaded_item);
        ImageView mCancelImage = (ImageView) convertView.findViewById(R.id.cancel_upload);
        ProgressBar mProgressbar = convertView.findViewById(R.id.progressbar);

        // Only the last item counts as in progress: with 3 items, positions 0 and 1 show 100 and
        // position 2 shows getProgress().
        if (position < mItemsArrayList.size() - 1) {
            mCancelImage.setVisibility(View.VISIBLE);
            mProgressbar.setVisibility(View.VISIBLE);
            mProgressbar.setProgress(100);
        } else {
            mProgressbar.setVisibility(View.VISIBLE);
            mCancelImage.setVisibility(View.GONE);
            mProgressbar.setProgress(getProgress());
        }

        //Status update on uploading cancel.
        if (isCancelEnabled) {
            mCancelImage.setVisibility(View.VISIBLE);
            mProgressbar.setProgress(100);
        }

        if (mIsAllFilesUploaded) {
            mCancelImage.setVisibility(View.VISIBLE);
            mProgressbar.setVisibility(View.GONE);
        }

        mTitle.setText(mItemsArrayList.get(position));

        // The listener is replaced on each bind so a recycled row reports its current position,
        // not the one it was first bound to.
        mCancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCancelUploadListener.cancelUpload(position);
            }
        });

        return convertView;
    }

    //Updates progress of the file being uploaded.
    public void updateProgressBar(int position, int progress) {
        // Clearing both flags sends rows back to the normal layout once a new progress value
        // arrives.
        mIsAllFilesUploaded = false;
        isCancelEnabled = false;
        this.position = position;
        this.mProgress = progress;
        notifyDataSetChanged();
    }

    public int getProgress() {
        return mProgress;
    }

    //call upload cancelled.
    public void cancelFileUpload() {
        isCancelEnabled = true;
        notifyDataSetChanged();
    }

    public interface CancelUploadListener {

        void cancelUpload(int position);
    }

    //call on all files upload complete.
    public void setAllFilesUploaded(boolean isAllFilesUploaded) {
        mIsAllFilesUploaded = isAllFilesUploaded;
        notifyDataSetChanged();
    }
}
