/*
 * Lets the user search ailments, treatments or specializations by typing, then opens the doctor
 * list for the chosen row. Typing posts a delayed search, and the keyboard search key runs one at
 * once. Both paths call getType, which sets mPath and mProperty, before callGetDiseaseAPI. Its
 * listener rebuilds the two parallel lists through updateAdapter and swaps in a new adapter. A
 * click treats the display list's last position as the closing row; otherwise it takes the plain
 * name at the same position and passes it on through navigateToChooseDoctorFragment.
 */
package app.ui.new_user.ailment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.adapters.AilmentListViewAdapter;
import app.analytics.GoogleAnalyticsHandler;
import app.api.APIHandler;
import app.listeners.APIListener;
import app.model.ailment.AilmentAliasDTO;
import app.model.ailment.Disease;
import app.model.ailment.DiseaseItems;
import app.ui.new_user.home.MainActivity;
import app.utils.SnackBarHandler;

import com.mds.medanta.R;

import java.util.ArrayList;
import java.util.List;

public class ProvidingIllnessInformationFragment extends Fragment {

    public static final String TAG = ProvidingIllnessInformationFragment.class.getSimpleName();

    /**
     * Argument key for the search kind. getType recognizes AILMENT, TREATMENT and SPECIALIZATION,
     * and the value is also lowercased into the prompt text.
     */
    public static final String TYPE = "mType";

    private EditText mDiseaseAutoCompleteTextView;
    private ListView mAilmentListView;
    private Activity mActivity;
    /**
     * Rows shown in the list, some as "Name (alias)", plus a trailing closing row. Each successful
     * search replaces this field with a new list.
     */
    private ArrayList<String> mDiseaseListWithAlias = new ArrayList<>();
    /**
     * Plain names at the same positions as mDiseaseListWithAlias but without the closing row, so
     * this list is one element shorter.
     */
    private ArrayList<String> mDiseaseListWithoutAlias = new ArrayList<>();
    private AilmentListViewAdapter mAilmentListViewAdapter;

    /**
     * Text at the moment the last search was sent. updateAdapter matches against it, and the click
     * handler sends it as the analytics label.
     */
    private String mSelectedQuery = "";
    private String disease;
    private String mPath = null;
    private String mType;
    public static final String AILMENT_VIEW = "AILMENT_VIEW";
    private ArrayList<String> mSelectedDiseaseList = new ArrayList<>();

    /**
     * Base wait in milliseconds. The text watcher posts with DELAY - 500, so a search fires 800 ms
     * after the last edit.
     */
    private final long DELAY = 1300;
    private Handler mHandler = new Handler();
    private Runnable mRunnable;
    private String mProperty = "";

    public ProvidingIllnessInformationFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.providing_illness_info, null);

        // The shared buttons are only touched when the login reference and its target still exist.
        if (MainActivity.mLoginBtn != null && MainActivity.mLoginBtn.get() != null) {
            MainActivity.mLoginBtn.get().setVisibility(View.VISIBLE);
            MainActivity.mActivateMedanta.get().setVisibility(View.VISIBLE);
        }
        mDiseaseAutoCompleteTextView = (EditText) v.findViewById(R.id.disease_auto_complete);

        //Show the keyboard
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mDiseaseAutoCompleteTextView, InputMethodManager.SHOW_IMPLICIT);

        mAilmentListView = (ListView) v.findViewById(R.id.ailment_listview);

        final AilmentListViewAdapter allAilmentListViewAdapter = new AilmentListViewAdapter(mActivity, mDiseaseListWithAlias);
        mAilmentListView.setAdapter(allAilmentListViewAdapter);
        mAilmentListViewAdapter = allAilmentListViewAdapter;

        Bundle bundle = getArguments();
        // The arguments bundle must exist and hold TYPE, or the lowercasing below throws.
        mType = bundle.getString(TYPE);
        TextView textView = (TextView) v.findViewById(R.id.information_text);
        textView.setText("Tell us more about " + mType.toLowerCase() + " by typing below");

        mDiseaseAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d(TAG, "on Before Text Changed");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "on Text Changed");
                // Cancelling the pending search on every edit restarts the wait, so only a pause
                // in typing sends a request.
                if (mRunnable != null) {
                    mHandler.removeCallbacks(mRunnable);
                }
                // count is the number of characters inserted by this edit, not the text length.
                // Typing a single character (count 1) therefore also clears and hides the list
                // until the delayed search shows it again.
                if (count < 3) {
                    mDiseaseListWithoutAlias.clear();
                    mDiseaseListWithAlias.clear();
                    mAilmentListView.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(final Editable s) {
                Log.d(TAG, "on After Text Changed");
                if (s.length() >= 0) {
                    mRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // The length is read when the runnable runs, not when it was posted,
                            // so it reflects the text after the pause.
                            int diseaseTextLength = mDiseaseAutoCompleteTextView.getText().toString().length();
                            if (diseaseTextLength >= 3) {
                                mAilmentListView.setVisibility(View.VISIBLE);
                                String type = getType();
                                mSelectedQuery = mDiseaseAutoCompleteTextView.getText().toString();
                                callGetDiseaseAPI(type, mDiseaseAutoCompleteTextView.getText().toString());
                            } else if (diseaseTextLength < 3) {
                                mDiseaseListWithoutAlias.clear();
                                mDiseaseListWithAlias.clear();
                                mAilmentListView.setVisibility(View.GONE);
                            }
                        }
                    };
                    mHandler.postDelayed(mRunnable, DELAY - 500);
                }

            }
        });

        mDiseaseAutoCompleteTextView.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key runs the same search at once. The action is consumed even when
                // the text is shorter than three characters.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    int diseaseTextLength = mDiseaseAutoCompleteTextView.getText().toString().length();
                    if (diseaseTextLength >= 3) {
                        String type = getType();
                        mSelectedQuery = mDiseaseAutoCompleteTextView.getText().toString();
                        callGetDiseaseAPI(type, mDiseaseAutoCompleteTextView.getText().toString());
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        mAilmentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last display row is the closing "can't find" row, which has no entry in
                // mDiseaseListWithoutAlias. Picking it returns to the previous screen.
                if (position == (mDiseaseListWithAlias.size() - 1)) {
                    getFragmentManager().popBackStack();
                } else {
                    disease = mDiseaseListWithoutAlias.get(position);
                    GoogleAnalyticsHandler.setLabel("Search Doctor by " +  mType + " - Android", mSelectedQuery, disease );
                    if (disease.equals(mActivity.getString(R.string.see_all_doctors_label))) {
                        mSelectedDiseaseList = new ArrayList<>();
                        // This aliases the name list instead of copying it, so the add and remove
                        // below also change mSelectedDiseaseList. For names [A, B, SeeAll] the
                        // join gives "A&term=B&term=SeeAll&term=", and the trailing "" is then
                        // removed from the shared list again.
                        mSelectedDiseaseList = mDiseaseListWithoutAlias;
                        mSelectedDiseaseList.add("");
                        disease = TextUtils.join("&term=", mDiseaseListWithoutAlias);
                        mDiseaseListWithoutAlias.remove(mDiseaseListWithoutAlias.size() - 1);
                        if (disease != null) {
                            navigateToChooseDoctorFragment(true);
                        } else {
                            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_select_item), mActivity.getString(R.string.ok));
                        }
                    } else {
                        // A single pick is sent as the name followed by an empty string.
                        mSelectedDiseaseList = new ArrayList<>();
                        mSelectedDiseaseList.add(disease);
                        mSelectedDiseaseList.add("");
                        if (disease != null) {
                            navigateToChooseDoctorFragment(false);
                        } else {
                            SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_select_item), mActivity.getString(R.string.ok));
                        }
                    }
                }
            }
        });


        return v;
    }

    /**
     * Sets mProperty as a side effect, and callGetDiseaseAPI reads it, so this must run before
     * each search. Any other type leaves mPath and mProperty unchanged; mPath starts as null.
     */
    public String getType() {

        if (mType.equals("AILMENT")) {
            mProperty = "NAME";
            mPath = "ailments";
        } else if (mType.equals("TREATMENT")) {
            mProperty = "ALL";
            mPath = "treatments";
        } else if (mType.equals("SPECIALIZATION")) {
            mProperty = "ALL";
            mPath = "specializations";
        }
        return mPath;
    }

    /**
     * Sends the query with the path and mProperty. The returned list is whatever
     * mDiseaseListWithAlias holds when this method returns; results arrive only through the
     * listener.
     */
    public ArrayList<String> callGetDiseaseAPI(String type, String query) {
        new APIHandler<Disease>().callGetDiseaseList(mActivity, type, query, mProperty, new APIListener<Disease>() {
            @Override
            public void onSuccess(Disease disease, int responseCode) {
                // Responses other than 200 are ignored, and the old rows stay.
                if (responseCode == 200) {
                    mDiseaseListWithAlias = new ArrayList<String>();
                    mDiseaseListWithoutAlias = new ArrayList<String>();
                    mDiseaseListWithAlias = updateAdapter(disease);
                    // updateAdapter always appends the closing row, so this list is never empty
                    // here and the keyboard is hidden on every 200 response.
                    if (mDiseaseListWithAlias.size() > 0)
                        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    // A new adapter is needed because the field now points to a new list that the
                    // earlier adapter does not hold.
                    final AilmentListViewAdapter allAilmentListViewAdapter = new AilmentListViewAdapter(mActivity, mDiseaseListWithAlias);
                    mAilmentListView.setAdapter(allAilmentListViewAdapter);
                    mAilmentListViewAdapter = allAilmentListViewAdapter;
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                Log.e(TAG, "Disease search failed", throwable);
                SnackBarHandler.getSnackBar().raiseSnackBar("Unable to fetch results. Please try again.", mActivity.getString(R.string.ok));
            }
        });
        return mDiseaseListWithAlias;
    }

    /**
     * Builds the display rows. A name that contains the query (ignoring case) is shown as is.
     * Otherwise the first matching alias is shown as "Name (alias)", so query "sug" with alias
     * "Sugar" on "Diabetes" gives "Diabetes (Sugar)". Names matching neither get no row in either
     * list, so both lists keep the same positions for the click handler.
     */
    public ArrayList<String> updateAdapter(Disease disease) {

        List<DiseaseItems> temp = disease.getContent();
        mDiseaseListWithAlias = new ArrayList<>();
        mDiseaseListWithoutAlias = new ArrayList<>();
        for (int i = 0; i < temp.size(); i++) {
            DiseaseItems items = temp.get(i);
            String name = items.getName();
            if (name.toLowerCase().contains(mSelectedQuery.toLowerCase())) {
                mDiseaseListWithAlias.add(name);
                mDiseaseListWithoutAlias.add(name);
            } else {
                List<AilmentAliasDTO> ailmentAliasesDto = items.getAilmentAliasesDto();
                if (ailmentAliasesDto != null) {
                    for (int k = 0; k < ailmentAliasesDto.size(); k++) {
                        String alias = ailmentAliasesDto.get(k).getAlias();
                        if (alias.toLowerCase().contains(mSelectedQuery.toLowerCase())) {
                            alias = name + " " + "(" + alias + ")";
                            mDiseaseListWithAlias.add(alias);
                            mDiseaseListWithoutAlias.add(name);
                            break;
                        }
                    }
                }
            }
        }

        // The see-all row goes into both lists at the same position, and only for specializations
        // with at least two matching names.
        if (mPath.equals("specializations") && mDiseaseListWithoutAlias.size() > 1) {
            mDiseaseListWithAlias.add(mActivity.getResources().getString(R.string.see_all_doctors_label));
            mDiseaseListWithoutAlias.add(mActivity.getResources().getString(R.string.see_all_doctors_label));
        }
        // Only the display list gets the closing row. For example, two treatment matches give
        // three display rows and two names, and the click handler relies on that extra last
        // position.
        mDiseaseListWithAlias.add(mActivity.getResources().getString(R.string.cant_find_ailment) + " " + mPath + "?");
        return mDiseaseListWithAlias;
    }

    public void navigateToChooseDoctorFragment(boolean isSeeAllDoctorsEnabled) {
        // The fragment's own argument bundle is filled and passed on, so these keys also stay in
        // this fragment's arguments.
        Bundle bundle = getArguments();
        bundle.putString("term", disease);
        bundle.putBoolean("is_see_all_doctors_enabled", isSeeAllDoctorsEnabled);
        bundle.putStringArrayList("selected_disease", mSelectedDiseaseList);
        bundle.putString("mType", mType);
        Fragment providingDoctorInformationFragment = SelectDoctorFragment.getInstance(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment f = mActivity.getFragmentManager().findFragmentById(R.id.container);
        // Hiding this search screen instead of removing it keeps its state, and the back stack
        // entry added below shows it again on back.
        if (null != f && f instanceof ProvidingIllnessInformationFragment) {
            transaction.hide(f);
        }
        transaction.add(((ViewGroup) getView().getParent()).getId(), providingDoctorInformationFragment, ProvidingIllnessInformationFragment.AILMENT_VIEW);
        transaction.addToBackStack(ProvidingIllnessInformationFragment.AILMENT_VIEW);
        // commitAllowingStateLoss lets the commit go through even after the activity has saved its
        // state. The cost is that the change is not kept if that saved state is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping a pending search keeps it from touching views or starting a request after the
        // fragment is destroyed.
        if (null != mRunnable) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting to the view delays the focus and keyboard request until the view is attached,
        // after resume.
        mDiseaseAutoCompleteTextView.post(new Runnable() {
            @Override
            public void run() {
                mDiseaseAutoCompleteTextView.requestFocus();
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mDiseaseAutoCompleteTextView, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

}
