/*
 * Shows a list of doctors as cards and highlights one chosen row. For each position,
 * onBindViewHolder reads the DoctorDto inside the DoctorList entry and fills the card. The card
 * gets a display name built from prefix, first, middle and last name, a photo loaded by Glide or a
 * gender placeholder, qualification and specialization text, and a comma-separated city list.
 * setSelectedItem stores the chosen position and rebinds every row, so the old highlight is
 * cleared and the new one drawn.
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

import androidx.cardview.widget.CardView;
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

public class DoctorsRecyclerViewAdapter extends RecyclerView.Adapter<DoctorsRecyclerViewAdapter.DoctorHolder>
{
    private Context mContext;
    private static final String MALE = "male";
    private List<DoctorList> mDoctorLists;
    /**
     * -1 means no row is selected; any row whose position equals this value gets the check layout
     * and a white card.
     */
    private int mSelectedItem = -1;


    public DoctorsRecyclerViewAdapter(Context context, List<DoctorList> doctorLists)
    {
        this.mContext = context;
        this.mDoctorLists = doctorLists;
    }

    @Override
    public DoctorHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.doctor_list_custom_view, parent, false);
        DoctorHolder holder = new DoctorHolder(view);
        return holder;
    }

    /**
     * Payload-based partial updates are not used; the base implementation falls through to the
     * two-argument bind, so every update redraws the whole card.
     */
    @Override
    public void onBindViewHolder(DoctorHolder holder, int position, List<Object> payloads)
    {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(DoctorHolder holder, int position)
    {
        // The background is reset before the selection check because holders are recycled and may
        // still carry the white colour of a previously selected row.
        holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.app_background));
        if (mSelectedItem == position)
        {
            holder.itemCheckedLayout.setVisibility(View.VISIBLE);
            holder.cardView.setCardBackgroundColor(Color.WHITE);
        }
        else
            {
            holder.itemCheckedLayout.setVisibility(View.GONE);
        }
        DoctorList doctors = mDoctorLists.get(position);
        DoctorDto doctor = doctors.getDoctorDto();
        String firstName = doctor.getFirstName();
        String lastName = doctor.getLastName();
        String imageUrl = doctor.getImage().getUrl();
        String gender = doctor.getGender();
        List<Qualification> qualifications = doctor.getQualifications();
        List<Specilazation> specilazation = doctor.getSpecializations();


        List<DoctorLocations> locations = doctor.getLocations();

        String exp = doctor.getExperience();
        String middleNmae = doctor.getMiddleName();

        // A null prefix falls back to the dr string resource, an empty prefix is left out, and the
        // middle name appears only when it is non-null. For example, prefix "Prof.", first "A",
        // middle null and last "B" give "Prof. A B".
        if (middleNmae == null)
        {
            if (doctor.getPrefix() != null)
            {
                if (doctor.getPrefix().equals(""))
                {
                    /*No Prefix Condition*/
                    holder.doctorsName.setText(firstName + " " + lastName);
                }
                else
                    {
                    holder.doctorsName.setText(doctor.getPrefix() + " " + firstName + " " + lastName);
                }
            }
            else
                {
                holder.doctorsName.setText(mContext.getString(R.string.dr) + " " + firstName + " " + lastName);
            }
        }
        else
            {
            if (doctor.getPrefix() != null)
            {
                if (doctor.getPrefix().equals(""))
                {
                    holder.doctorsName.setText(firstName + " " + middleNmae + " " + lastName);
                }
                else
                    {
                    holder.doctorsName.setText(doctor.getPrefix() + " " + firstName + " " + middleNmae + " " + lastName);
                }
            }
            else
                {
                holder.doctorsName.setText(mContext.getString(R.string.dr) + " " + firstName + " " + middleNmae + " " + lastName);
            }
        }
        // Without an image URL, the placeholder is chosen by comparing the lower-cased gender with
        // "male"; any other value, such as "Other", shows the female placeholder.
        if (imageUrl != null)
        {
            Glide.with(mContext).asBitmap().load(imageUrl).into(holder.profileImage);
        }
        else
            {
            if (gender.toLowerCase().equals(MALE))
            {
                holder.profileImage.setImageResource(R.drawable.male_place_holder);
            }
            else
                {
                holder.profileImage.setImageResource(R.drawable.female_place_holder);
            }
        }

        holder.doctorSpecilization.setText(exp + " " + mContext.getString(R.string.of_exp_label));

        String docOccupation = "";
        // Each qualification description is appended with a leading space, so ["X", "Y"] yields "
        // X Y"; the specializations below are joined the same way.
        for (int i = 0; i < qualifications.size(); i++)
        {
            docOccupation += " " + qualifications.get(i).getDescription();
        }

        String speciilzation = "";
        for (int i = 0; i < specilazation.size(); i++)
        {
            speciilzation += " " + specilazation.get(i).getName();
        }

        List<String> cities=new ArrayList<>();
        // Null locations and a list with no entries both hide the locations view. Otherwise the
        // cities are joined with ", ", so cities "A" and "B" show as "A, B".
        if (locations != null)
        {
            holder.mDoctorLocationsTextView.setVisibility(View.VISIBLE);
            for (int i = 0; i < locations.size(); i++)
            {
                cities.add(locations.get(i).getCity());

            }

            String  citiessss=TextUtils.join(", ",cities);

            if (cities.size() > 0)
            {
                holder.mDoctorLocationsTextView.setText(citiessss);
            }
            else
                {
                holder.mDoctorLocationsTextView.setVisibility(View.GONE);
            }
        }
        else
            {
            holder.mDoctorLocationsTextView.setVisibility(View.GONE);
        }

        holder.doctorOccupation.setText(docOccupation);
        holder.doctorSpecilization.setText(speciilzation);
    }

    @Override
    public int getItemCount()
    {
        return mDoctorLists.size();
    }

    /**
     * Caches the card's child views once per inflated item, so binding does not repeat
     * findViewById lookups.
     */
    class DoctorHolder extends RecyclerView.ViewHolder
    {
        public CircleImageView profileImage;
        public TextView doctorsName, doctorOccupation, doctorSpecilization;
        public RelativeLayout itemCheckedLayout, parentLayout;
        public TextView mDoctorLocationsTextView;
        public CardView cardView;

        public DoctorHolder(View itemView)
        {
            super(itemView);

            profileImage = (CircleImageView) itemView.findViewById(R.id.profile_image);
            doctorsName = (TextView) itemView.findViewById(R.id.doctor_name);
            doctorOccupation = (TextView) itemView.findViewById(R.id.doctor_occupation);
            doctorSpecilization = (TextView) itemView.findViewById(R.id.specilization);
            itemCheckedLayout = (RelativeLayout) itemView.findViewById(R.id.checked_item_layout);
            parentLayout = (RelativeLayout) itemView.findViewById(R.id.parent_layout);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            mDoctorLocationsTextView = (TextView) itemView.findViewById(R.id.doctor_locations);

        }
    }

    /**
     * Pass -1 to clear the selection; notifyDataSetChanged is used because both the previous and
     * the new row must be redrawn.
     */
    public void setSelectedItem(int selectedItem)
    {
        this.mSelectedItem = selectedItem;
        notifyDataSetChanged();
    }
}
