/*
 * Suggests disease names for a text field by handing the typed text, once it is at least three
 * characters long, to the GetDisease callback and swapping the returned list into the adapter.
 * getCount and getItem read that list rather than ArrayAdapter's internal storage, which is why
 * the super constructor receives no items. The list supplied at construction shows until the first
 * non-null result arrives.
 */
package app.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

public class DiseaseAdapter extends ArrayAdapter<String> implements Filterable
{
    private ArrayList<String> mDiseaseArrayList;
    private Context mContext;
    private GetDisease mGetDisease;


    public DiseaseAdapter(Context context, int resourceId, ArrayList<String> diseaseList,GetDisease getDisease)
    {
        super(context, resourceId);
        this.mDiseaseArrayList = diseaseList;
        this.mContext = context;
        mGetDisease = getDisease;
    }



    @Override
    public int getCount()
    {
        return mDiseaseArrayList.size();
    }

    @Override
    public String getItem(int position)
    {
        return mDiseaseArrayList.get(position);
    }

    @Override
    public Filter getFilter()
    {
        return new Filter()
        {
            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults filterResult = new FilterResults();
                // Only look up diseases once at least three characters are typed
                if (constraint != null && constraint.length() >= 3)
                {
                    // The new list is handed to publishResults, which swaps it in on the UI thread.
                    ArrayList<String> diseaseList = mGetDisease.getDiseaseList(constraint.toString());
                    filterResult.values = diseaseList;
                    filterResult.count = diseaseList.size();
                }
                // With fewer than three characters, for example "ab", the result keeps values null
                // and count 0, so the shown list is not replaced and the view is invalidated.
                return filterResult;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                if (results != null && results.values != null)
                {
                    mDiseaseArrayList = (ArrayList<String>) results.values;
                }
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

    /**
     * The caller implements this to return the matches for a substring; it is called on the
     * filtering thread.
     */
    public interface GetDisease
    {
        ArrayList<String> getDiseaseList(String subString);
    }

}
