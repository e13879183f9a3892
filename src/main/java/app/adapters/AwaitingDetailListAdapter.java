/*
 * Lists awaiting items, each row showing the item's query text above a nested ListView of that
 * item's uploaded files. Every bind builds a fresh AwaitingUploadedItemsAdapter over the item's
 * upload entities and hands it the listener given to this adapter. View and cancel clicks inside a
 * nested row therefore reach the caller directly as UploadEntity callbacks, without going through
 * this class. After the nested adapter is attached, the nested list is sized through Utils so its
 * rows fit inside the outer row.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.model.my_appointment_detail.AwaitingDetail;
import app.model.my_appointment_detail.UploadEntity;
import app.utils.Utils;

import com.mds.medanta.R;

import java.util.ArrayList;
import java.util.List;

public class AwaitingDetailListAdapter extends BaseAdapter {

    private Context mContext;
    private List<AwaitingDetail> mAwaitingDetailList;
    private LayoutInflater mLayoutInflater;
    /**
     * Not called here; it is only forwarded to each nested adapter.
     */
    private AwaitingUploadedItemsAdapter.AwaitingViewAndCancelListener mAwaitingViewAndCancelListener;

    public AwaitingDetailListAdapter(Context context, List<AwaitingDetail> awaitingDetail, AwaitingUploadedItemsAdapter.AwaitingViewAndCancelListener awaitingViewAndCancelListener) {
        mContext = context;
        mAwaitingDetailList = awaitingDetail;
        mAwaitingViewAndCancelListener = awaitingViewAndCancelListener;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mAwaitingDetailList.size ();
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

        if(convertView == null){
            // The outer row is recycled, but the nested list's adapter is replaced below on every
            // bind, so a reused row never keeps another item's uploads.
            convertView = mLayoutInflater.inflate (R.layout.awaiting_detaill_list_item, null);
        }

        AwaitingDetail awaitingDetail = mAwaitingDetailList.get (position);

        TextView query = convertView.findViewById (R.id.awaiting_query);
        query.setText (awaitingDetail.getQuery ());

        ListView uploadedItems = convertView.findViewById (R.id.uploaded_files_awaiting_listview);
        List<UploadEntity> uploadEntityList = awaitingDetail.getUploadEntity ();

        ArrayList<String> names = new ArrayList<> ();
        for(int i = 0; i < uploadEntityList.size (); i++){

            String name = uploadEntityList.get (i).getOriginalName ();
            names.add (name);
        }
        // One nested adapter is created per bind, each owning a reference to this item's upload
        // list.
        uploadedItems.setAdapter (new AwaitingUploadedItemsAdapter (mContext, uploadEntityList, mAwaitingViewAndCancelListener));
        // Runs after setAdapter so the sizing uses this item's uploads rather than those of a
        // previous binding.
        Utils.setListViewHeightBasedOnChildren (uploadedItems);

        return convertView;
    }
}
