/*
 * Renders the uploaded files of one awaiting item, each row showing the file's original name and a
 * cancel icon. The name text and the icon both carry the upload's id as their tag. On a click the
 * id is read back, the matching entity is found with getSelectedUploadEntity, and it is passed to
 * the listener's view or cancel callback.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.my_appointment_detail.UploadEntity;

import com.mds.medanta.R;

import java.util.List;

public class AwaitingUploadedItemsAdapter extends BaseAdapter {

    private Context mContext;
    private List<UploadEntity> mUploadEntityList;
    private AwaitingViewAndCancelListener mAwaitingViewAndCancelListener;

    public AwaitingUploadedItemsAdapter(Context context, List<UploadEntity> uploadEntityList, AwaitingViewAndCancelListener awaitingViewAndCancelListener) {
        mContext = context;
        mUploadEntityList = uploadEntityList;
        mAwaitingViewAndCancelListener = awaitingViewAndCancelListener;
    }

    @Override
    public int getCount() {
        return mUploadEntityList.size ();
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
            // The inflater is obtained from the context on each inflation instead of being cached
            // in a field.
            convertView = LayoutInflater.from (mContext).inflate (R.layout.awaiting_file_uploaded_list_item, null);
        }

        UploadEntity uploadEntity = mUploadEntityList.get (position);

        TextView uploadedItem = convertView.findViewById (R.id.uploaded_item);
        ImageView cancelUpload = convertView.findViewById (R.id.cancel_upload);

        uploadedItem.setText (uploadEntity.getOriginalName ());
        // The click handlers cast these tags back to int, so getId must yield an Integer value for
        // the casts to succeed.
        uploadedItem.setTag (uploadEntity.getId ());
        cancelUpload.setTag (uploadEntity.getId ());

        cancelUpload.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The id is read from the tag at click time and turned into a string because the
                // lookup compares string forms of ids.
                int getItemId = (int) cancelUpload.getTag ();
                UploadEntity uploadEntitySelected  = getSelectedUploadEntity (String.valueOf(getItemId));
                mAwaitingViewAndCancelListener.awaitingFileCancelClicked (uploadEntitySelected);
            }
        });

        uploadedItem.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int getItemId = (int) uploadedItem.getTag ();
                UploadEntity uploadEntitySelected  = getSelectedUploadEntity (String.valueOf(getItemId));
                mAwaitingViewAndCancelListener.awaitingFileViewClicked (uploadEntitySelected);
            }
        });

        return convertView;
    }

    /**
     * Scans the list in order and stops at the first entity whose id, as a string, equals the
     * argument, so with duplicate ids the earliest wins. With ids 7, 9 and 12, asking for "9"
     * stops at index 1. When nothing matches, the variable still holds the last entity scanned, so
     * asking for "5" returns the entity with id 12. Only an empty list gives null.
     */
    private UploadEntity getSelectedUploadEntity(String id) {

        UploadEntity uploadEntity = null;
        for (int i =0; i < mUploadEntityList.size (); i++){

            uploadEntity = mUploadEntityList.get (i);
            if(id.equals (String.valueOf (uploadEntity.getId()))){
                break;
            }
        }

        return uploadEntity;
    }

    /**
     * Both callbacks receive the entity found by id lookup, not a position.
     */
    public interface AwaitingViewAndCancelListener{

        public void awaitingFileViewClicked(UploadEntity uploadEntity);

        public void awaitingFileCancelClicked(UploadEntity uploadEntity);
    }
}
