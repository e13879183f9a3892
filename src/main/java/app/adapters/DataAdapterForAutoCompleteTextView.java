/*
 * Feeds an AutoCompleteTextView from a lookup that the caller supplies. Each time the text
 * changes, the filter passes the typed text to the GetData callback, and the returned list
 * replaces the adapter's own list. getCount and getItem read that list rather than ArrayAdapter's
 * internal storage.
 */
package app.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

public class DataAdapterForAutoCompleteTextView extends ArrayAdapter<String> implements Filterable
{
    private ArrayList<String> mDataAray;
    private Context mContext;
    private GetData mGetData;
    public DataAdapterForAutoCompleteTextView(Context mContext, int lineResource, ArrayList<String> mDataAray,GetData data)
    {
        super(mContext, lineResource);
        this.mDataAray = mDataAray;
        this.mContext = mContext;
        this.mGetData = data;
    }

    @Override
    public int getCount()
    {
        return mDataAray.size();
    }

    @Override
    public String getItem(int position)
    {
        return mDataAray.get(position);
    }

    @Override
    public Filter getFilter()
    {
        // performFiltering runs off the UI thread, so the GetData lookup may block there;
        // publishResults then swaps the list in on the UI thread.
        return new Filter()
        {
            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults filterResult = new FilterResults();
                // A null constraint leaves values null and count 0, so publishResults keeps the
                // old list and invalidates the view.
                if (constraint != null)
                {
                    ArrayList<String> data = mGetData.getData(constraint.toString());
                    filterResult.values = data;
                    filterResult.count = data.size();
                }
                return filterResult;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                if (results != null && results.values != null) mDataAray = (ArrayList<String>) results.values;
                // A non-empty result refreshes the dropdown; an empty or missing one invalidates
                // it instead.
                if (results != null && results.count > 0)
                {
                    notifyDataSetChanged();
                }
                else
                    {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    public interface GetData
    {
        ArrayList<String> getData(String subString);
    }
}
