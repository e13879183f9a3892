/*
 * Lists follow-up uploads as rows, each showing the upload's segregation label in upper case plus
 * a download control and a view control. Both controls report only the row position to the
 * listener passed in at construction, so the caller must map that position back into its own
 * upload list and decide what to do. getItem returns null and getItemId returns 0 for every row,
 * so all lookups go through the position.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.my_appointment_detail.FollowUpUploads;

import com.mds.medanta.R;

import java.util.List;

public class AdditionalFileListViewAdapter extends BaseAdapter {

    private Context mContext;
    private List<FollowUpUploads> mFollowUpUploads;
    private LayoutInflater mLayoutInflater;

    private ViewAndDownloadListenerForAdditionalFile mViewAndDownloadListenerForAdditionalFile;

    public AdditionalFileListViewAdapter(Context context, List<FollowUpUploads> followUpUploads, ViewAndDownloadListenerForAdditionalFile viewAndDownloadListenerForAdditionalFile) {
        mContext = context;
        mFollowUpUploads = followUpUploads;
        mViewAndDownloadListenerForAdditionalFile = viewAndDownloadListenerForAdditionalFile;
        // The inflater is fetched once from the context and reused for every row inflated later.
        mLayoutInflater = (LayoutInflater) mContext.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mFollowUpUploads.size ();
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

        // Rows are recycled, so a layout is inflated only when the list offers no view to reuse,
        // and every widget below is rebound on each call.
        if(convertView == null){
            convertView = mLayoutInflater.inflate (R.layout.addendum_listview_item, null);
        }

        TextView fileType = (TextView) convertView.findViewById (R.id.file_type);
        // Each upload is expected to have a non-null segregation value, since it is upper-cased
        // directly.
        fileType.setText (mFollowUpUploads.get (position).getFileSegregation ().toUpperCase ());

        TextView download = (TextView) convertView.findViewById (R.id.download_file);
        TextView mViewFile = (TextView) convertView.findViewById (R.id.view_file);


        // New listeners replace the old ones on every bind so a recycled row reports its current
        // position; both controls send the same position to the same callback.
        download.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewAndDownloadListenerForAdditionalFile.fileViewAndDownload (position);
            }
        });

        mViewFile.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewAndDownloadListenerForAdditionalFile.fileViewAndDownload (position);

            }
        });

        return convertView;
    }

    public interface ViewAndDownloadListenerForAdditionalFile{

        public void fileViewAndDownload(int position);
    }
}
