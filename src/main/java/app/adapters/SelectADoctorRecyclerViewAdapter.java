/*
 * Shows a list of doctors, with each row giving the name, a photo or gender placeholder,
 * qualifications, specialisations and cities, and highlights at most one selected row. The
 * selection is a single index in mSelectedItem, where -1 means none. It is changed only from
 * outside through setSelectedItem, which rebinds every row. The adapter sets no click listeners
 * itself, so tap handling lives with whoever calls setSelectedItem.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.search_doctor.DoctorDto;
import app.model.search_doctor.DoctorList;
import app.model.search_doctor.DoctorLocations;
import app.model.search_doctor.Qualification;
import app.model.search_doctor.Specilazation;

import com.bumptech.glide.Glide;
import com.mds.medanta.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SelectADoctorRecyclerViewAdapter extends RecyclerView.Adapter<SelectADoctorRecyclerViewAdapter.DoctorHolder> {

    private Context mContext;
    private List<DoctorList> mDoctorLists;
    /**
     * -1 matches no position, so no row starts checked.
     */
    private int mSelectedItem = -1;
    /**
     * Compared against the lowercased gender, so "Male" and "MALE" also match.
     */
    private static final String MALE = "male";

    public SelectADoctorRecyclerViewAdapter(Context context, List<DoctorList> doctorLists) {

        this.mContext = context;
        this.mDoctorLists = doctorLists;
    }

    @Override
    public DoctorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.select_a_doctor_recyclerview_layout_item, parent, false);
        return new DoctorHolder(view);
    }

    @Override
    public void onBindViewHolder(DoctorHolder holder, final int position) {

        // The grey background is reset on every bind before the selected row is switched to white,
        // so a recycled holder never keeps a previous row's highlight.
        holder.parentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.very_light_grey));
        if (mSelectedItem == position) {
            holder.itemCheckedLayout.setVisibility(View.VISIBLE);
            holder.parentLayout.setBackgroundColor(Color.WHITE);
        }
        else {
            holder.itemCheckedLayout.setVisibility(View.GONE);
        }

        // getDoctorDto() and getImage() must be non-null here, since both are dereferenced right
        // away.
        DoctorDto doctorDto = mDoctorLists.get(position).getDoctorDto();
        String firstName = doctorDto.getFirstName();
        String lastName = doctorDto.getLastName();
        String url = doctorDto.getImage().getUrl();
        String gender = doctorDto.getGender();

        List<Qualification> qualificationList = doctorDto.getQualifications();
        List<Specilazation> specilazationList = doctorDto.getSpecializations();
        List<DoctorLocations> doctorLocationsList = doctorDto.getLocations();
        String experience = doctorDto.getExperience();

        // The title is the prefix when non-null, otherwise the R.string.dr text, and a non-null
        // middle name is placed between first and last. For example, a null prefix with names "A",
        // "M", "B" gives the dr string followed by " A M B". An empty prefix is not replaced,
        // unlike a null one.
        String middleName = doctorDto.getMiddleName();
        if(middleName == null) {
            if (doctorDto.getPrefix() != null) {
                holder.doctorsName.setText(doctorDto.getPrefix() + " " + firstName + " " + lastName);
            }else {
                holder.doctorsName.setText(mContext.getString(R.string.dr) + " " + firstName + " " + lastName);
            }
        }else {
            if (doctorDto.getPrefix() != null) {
                holder.doctorsName.setText(doctorDto.getPrefix() + " " + firstName + " " + middleName + " " + lastName);
            }else{
                holder.doctorsName.setText(mContext.getString(R.string.dr) + " " + firstName + " " + middleName + " " + lastName);
            }
            }

        // Without a URL, the placeholder depends on gender, which must then be non-null. Only
        // "male" in any case gets the male image; every other value gets the female one.
        if (url != null) {
            Glide.with(mContext).load(url).into(holder.profileImage);
        } else {
            if (gender.toLowerCase().equals(MALE)) {
                holder.profileImage.setImageResource(R.drawable.male_place_holder);
            } else {
                holder.profileImage.setImageResource(R.drawable.female_place_holder);
            }
        }

        // This experience text is replaced near the end of the bind by the specialisation names.
        holder.doctorSpecilization.setText(experience + " " + mContext.getString(R.string.of_exp_label));
        String specilization = "";
        String occupation = "";
        // Each entry is appended after a space, so qualifications "X" and "Y" give " X Y". Both
        // lists must be non-null for these loops.
        for (int quali = 0; quali < qualificationList.size(); quali++) {
            occupation = occupation + " " + qualificationList.get(quali).getDescription();
        }
        for (int specl = 0; specl < specilazationList.size(); specl++) {
            specilization = specilization + " " + specilazationList.get(specl).getName();
        }

        //set doctorLocations text view
        List<String> locationsArray = new ArrayList<>();
        // The view is made visible first so that a recycled row hidden earlier can show again. A
        // null or empty location list hides it.
        if(doctorLocationsList != null) {
            holder.mDoctorLocationsTextView.setVisibility(View.VISIBLE);
        for(int i=0; i< doctorLocationsList.size(); i++)
        {
            locationsArray.add(doctorLocationsList.get(i).getCity());
        }
           // Cities are joined with a comma and space, so "P" and "Q" give "P, Q".
           String locationsStr = TextUtils.join(", ",locationsArray);
           if(locationsArray.size() > 0)
           {
               holder.mDoctorLocationsTextView.setText(locationsStr);
           }else
           {
               holder.mDoctorLocationsTextView.setVisibility(View.GONE);
           }
        }
        else
        {
            holder.mDoctorLocationsTextView.setVisibility(View.GONE);
        }
        holder.doctorOccupation.setText(occupation);
        holder.doctorSpecilization.setText(specilization);
    }

    @Override
    public int getItemCount() {
        return mDoctorLists.size();
    }

   /**
    * No range check is made; any index outside the list simply highlights nothing.
    * notifyDataSetChanged rebinds every row, which clears the previous highlight as well as
    * drawing the new one.
    */
   public void  setSelectedItem(int selectedItem)
    {
        mSelectedItem = selectedItem;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views, found once when the row is inflated.
     */
    class DoctorHolder extends RecyclerView.ViewHolder {

        public CircleImageView profileImage;
        public TextView doctorsName;
        public TextView doctorOccupation;
        public TextView doctorSpecilization;
        public RelativeLayout itemCheckedLayout;
        public RelativeLayout parentLayout;
        public TextView mDoctorLocationsTextView;

        public DoctorHolder(@NonNull View itemView) {
            super(itemView);

            profileImage = (CircleImageView) itemView.findViewById(R.id.profile_image);
            doctorsName = (TextView) itemView.findViewById(R.id.doctor_name);
            doctorOccupation = (TextView) itemView.findViewById(R.id.doctor_occupation);
            doctorSpecilization = (TextView) itemView.findViewById(R.id.specilization);
            itemCheckedLayout = (RelativeLayout) itemView.findViewById(R.id.checked_item_layout);
            parentLayout = (RelativeLayout) itemView.findViewById(R.id.parent_layout);
            mDoctorLocationsTextView = (TextView) itemView.findViewById(R.id.doctor_locations);
        }
    }
}
