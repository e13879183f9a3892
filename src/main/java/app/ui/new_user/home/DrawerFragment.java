/*
 * Builds a navigation drawer whose rows act as a single-selection list. Tapping login, help and
 * support, FAQ, click-to-call or activate repaints every selectable row so that the tapped one
 * alone shows the theme colour. It then either reports a position to the host activity or opens a
 * web page. The host must implement DrawerItemClickListener and receives 1 for login, 2 for
 * click-to-call and 5 for activation. The click-to-call row also reveals a contact panel whose two
 * rows dial the number shown in their text after a phone-permission check.
 */
package app.ui.new_user.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.helpers.RuntimePermissionCallback;
import app.utils.AndroidRuntimePermissionsHandler;
import app.utils.SnackBarHandler;
import app.utils.Utils;

import com.mds.medanta.R;

public class DrawerFragment extends Fragment implements View.OnClickListener {

    /**
     * Row containers; onClick repaints each selectable row together with its label and icon.
     */
    private LinearLayout mLoginLayout, mFaqLayout, mContactLayout, mHelpAndSupportlayout;

    private TextView mLoginLabel, mFaqLabel, mClickToCallLabel, mHelpandSupportLabel;

    private ImageView mLoginImage, mHelpAndSupportIcon, mFaqIcon, mClickToCallIcon, mMedantaLogo;

    private ImageView mActivateMedantaImage;
    private TextView mActivateMedantaIdLabel;
    private LinearLayout mActivateMedantaIdLayout;

    /**
     * Host activity captured in onAttach and used for resources, intents and the listener cast, so
     * it is null until the fragment is attached.
     */
    private Activity mActivity;
    private LinearLayout mClickToCalllayout;
    private LinearLayout mGenralEnquiriesLayout;
    private LinearLayout mEmergencyLayout;
    /**
     * The text shown in these views is the number dialled when the matching row is tapped, so it
     * must be a dialable number.
     */
    private TextView mGeneralEnquiriesTextView;
    private TextView mEmergencyContactTextView;


    /**
     * Assigned in onCreateView from mActivity, which relies on onAttach having run first as the
     * fragment lifecycle orders it.
     */
    private DrawerItemClickListener mDrawerItemClickListener;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment after a
     * configuration change or process restart.
     */
    public DrawerFragment() {

    }

    /**
     * Factory that takes no arguments and sets no state, so it behaves like calling the
     * constructor.
     */
    public static DrawerFragment getInstance() {
        DrawerFragment drawerFragment = new DrawerFragment();
        return drawerFragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent ignores layout params on the layout's root.
        View rootView = inflater.inflate(R.layout.drawer_fragment, null);
        mLoginLayout = (LinearLayout) rootView.findViewById(R.id.login_layout);
        mLoginLabel = (TextView) rootView.findViewById(R.id.login_label);
        mLoginImage = (ImageView) rootView.findViewById(R.id.login_image);

        mFaqLayout = (LinearLayout) rootView.findViewById(R.id.faq_layout);

        mContactLayout = (LinearLayout) rootView.findViewById(R.id.contact_layout);


        mHelpAndSupportIcon = (ImageView) rootView.findViewById(R.id.help_support_icon);

        mFaqIcon = (ImageView) rootView.findViewById(R.id.faq_icon);
        mFaqLabel = (TextView) rootView.findViewById(R.id.faq_label);

        mActivateMedantaIdLayout = (LinearLayout) rootView.findViewById(R.id.activate_layout);
        mActivateMedantaImage = (ImageView) rootView.findViewById(R.id.activate_image);
        mActivateMedantaIdLabel = (TextView) rootView.findViewById(R.id.activate_label);

        mMedantaLogo = (ImageView) rootView.findViewById(R.id.medanta_logo);
        mClickToCallLabel = (TextView) rootView.findViewById(R.id.click_to_call_label);
        mClickToCallIcon = (ImageView) rootView.findViewById(R.id.call_icon);
        mHelpandSupportLabel = (TextView) rootView.findViewById(R.id.help_and_support_label);
        mHelpAndSupportlayout = (LinearLayout) rootView.findViewById(R.id.help_support_layout);
        mClickToCalllayout = (LinearLayout) rootView.findViewById(R.id.click_to_call_layout);
        mGeneralEnquiriesTextView = (TextView) rootView.findViewById(R.id.general_enquiry_number);
        mGenralEnquiriesLayout = (LinearLayout) rootView.findViewById(R.id.general_inquiries_layout);
        mEmergencyContactTextView = (TextView) rootView.findViewById(R.id.emergency_number);
        mEmergencyLayout = (LinearLayout) rootView.findViewById(R.id.emergency_contact_layout);
        // Every row, including the two dial rows inside the contact panel, routes to the single
        // onClick below, which switches on the view id.
        mLoginLayout.setOnClickListener(this);

        mEmergencyLayout.setOnClickListener(this);

        mGenralEnquiriesLayout.setOnClickListener(this);

        mFaqLayout.setOnClickListener(this);

        mClickToCalllayout.setOnClickListener(this);

        mHelpAndSupportlayout.setOnClickListener(this);

        mActivateMedantaIdLayout.setOnClickListener(this);

        // Throws ClassCastException if the host activity does not implement
        // DrawerItemClickListener.
        mDrawerItemClickListener = (DrawerItemClickListener) mActivity;

        mMedantaLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts MainActivity and finishes the current activity, so Back does not return
                // to the activity that held this drawer.
                Intent intent = new Intent(mActivity, MainActivity.class);
                startActivity(intent);
                mActivity.finish();

            }
        });
        rootView.findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terms page through Utils.viewLink; this row changes no highlight and
                // notifies no listener.
                Utils.viewLink(mActivity, "https://care-portal.example/modules/shared/html/termsAndConditions.html?isShown=0");
            }
        });
        return rootView;
    }

    /**
     * No selected index is stored, so each selection case repaints all five selectable rows rather
     * than only the tapped and the previous one. The selected row gets a theme-colour background
     * and a white label; the rest get white backgrounds and theme-colour labels. A new selectable
     * row needs its reset lines added to every case. The two dial cases leave the highlights
     * unchanged.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_layout:
                // The contact panel holding the dial rows is hidden for every selection except
                // click-to-call.
                mContactLayout.setVisibility(View.GONE);
                v.setBackgroundColor(mActivity.getResources().getColor(R.color.theme_color));
                mLoginLabel.setTextColor(Color.WHITE);
                // Login and activate swap between white and grey icon drawables, and click-to-call
                // swaps between white and black; help and FAQ keep the same icon whether selected
                // or not.
                mLoginImage.setBackgroundResource(R.drawable.ic_login_white);

                mHelpandSupportLabel.setTextColor(mActivity.getResources().getColor(R.color.theme_color));
                mHelpAndSupportlayout.setBackgroundColor(Color.WHITE);
                mHelpAndSupportIcon.setBackgroundResource(R.drawable.info);

                mClickToCalllayout.setBackgroundColor(Color.WHITE);
                mClickToCallLabel.setTextColor(mActivity.getResources().getColor(R.color.theme_color));
                mClickToCallIcon.setBackgroundResource(R.drawable.call_black);

                mFaqLabel.setTextColor(mActivity.getResources().getColor(R.color.theme_color));
                mFaqLayout.setBackgroundColor(Color.WHITE);
                mFaqIcon.setBackgroundResource(R.drawable.faq);

                mActivateMedantaIdLayout.setBackgroundColor(Color.WHITE);
                mActivateMedantaIdLabel.setTextColor(mActivity.getResources().getColor(R.color.theme_color));
                mActivateMedantaImage.setBackgroundResource(R.drawable.ic_activate_grey);
                // Position 1 tells the host that login was chosen; what each number leads to is
                // decided by the host's drawerItemSelected.
                mDrawerItemClickListener.drawerItemSelected(1);
                break;
            case R.id.help_support_layout:

                mContactLayout.setVisibility(View.GONE);
                mLoginLayout.setBackgroundColor(Color.WHITE);
                mLoginLabel.setTextColor(getResources().getColor(R.color.theme_color));
                mLoginImage.setBackgroundResource(R.drawable.ic_login_grey);

                mClickToCalllayout.setBackgroundColor(Color.WHITE);
                mClickToCallLabel.setTextColor(mActivity.getResources().getColor(R.color.theme_color));
                mClickToCallIcon.setBackgroundResource(R.drawable.call_black);

                v.setBackgroundColor(mActivity.getResources().getColor(R.color.theme_color));
                mHelpandSupportLabel.setTextColor(Color.WHITE);
                mHelpAndSupportIcon.setBackgroundResource(R.drawable.info);

                mFaqLabel.setTextColor(mActivity.getResources().getColor(R.color.theme_color));
                mFaqLayout.setBackgroundColor(Color.WHITE);
                mFaqIcon.setBackgroundResource(R.drawable.faq);
                mActivateMedantaIdLayout.setBackgroundColor(Color.WHITE);
                mActivateMedantaIdLabel.setTextColor(mActivity.getResources().getColor(R.color.theme_color));
                mActivateMedantaImage.setBackgroundResource(R.drawable.ic_activate_grey);
                // Help and support opens a web page instead of notifying the host.
                loadHelpAndSupportUrl();
                break;
            case R.id.faq_layout:
                mContactLayout.setVisibility(View.GONE);
                mLoginLayout.setBackgroundColor(Color.WHITE);
                mLoginLabel.setTextColor(getResources().getColor(R.color.theme_color));
                mLoginImage.setBackgroundResource(R.drawable.ic_login_grey);

                mClickToCalllayout.setBackgroundColor(Color.WHITE);
                mClickToCallLabel.setTextColor(mActivity.getResources().getColor(R.color.theme_color));
                mClickToCallIcon.setBackgroundResource(R.drawable.call_black);

                mHelpandSupportLabel.setTextColor(mActivity.getResources().getColor(R.color.theme_color));
                mHelpAndSupportlayout.setBackgroundColor(Color.WHITE);
                mHelpAndSupportIcon.setBackgroundResource(R.drawable.info);

                v.setBackgroundColor(mActivity.getResources().getColor(R.color.theme_color));
                mFaqLabel.setTextColor(Color.WHITE);
                mFaqIcon.setBackgroundResource(R.drawable.faq);
                mActivateMedantaIdLayout.setBackgroundColor(Color.WHITE);
                mActivateMedantaIdLabel.setTextColor(mActivity.getResources().getColor(R.color.theme_color));
                mActivateMedantaImage.setBackgroundResource(R.drawable.ic_activate_grey);
                loadFaqUrl();
                break;
            case R.id.click_to_call_layout:
                // This case alone makes the contact panel visible, which exposes the emergency and
                // general enquiry rows handled at the end of the switch.
                mContactLayout.setVisibility(View.VISIBLE);
                mLoginLayout.setBackgroundColor(Color.WHITE);
                mLoginLabel.setTextColor(getResources().getColor(R.color.theme_color));
                mLoginImage.setBackgroundResource(R.drawable.ic_login_grey);

                v.setBackgroundColor(mActivity.getResources().getColor(R.color.theme_color));
                mClickToCallLabel.setTextColor(Color.WHITE);
                mClickToCallIcon.setBackgroundResource(R.drawable.call_white);

                mHelpandSupportLabel.setTextColor(mActivity.getResources().getColor(R.color.theme_color));
                mHelpAndSupportIcon.setBackgroundResource(R.drawable.info);
                mHelpAndSupportlayout.setBackgroundColor(Color.WHITE);

                mFaqLabel.setTextColor(mActivity.getResources().getColor(R.color.theme_color));
                mFaqLayout.setBackgroundColor(Color.WHITE);
                mFaqIcon.setBackgroundResource(R.drawable.faq);
                mActivateMedantaIdLayout.setBackgroundColor(Color.WHITE);
                mActivateMedantaIdLabel.setTextColor(mActivity.getResources().getColor(R.color.theme_color));
                mActivateMedantaImage.setBackgroundResource(R.drawable.ic_activate_grey);
                // Position 2 reports click-to-call to the host.
                mDrawerItemClickListener.drawerItemSelected(2);
                break;

            case R.id.activate_layout:
                mContactLayout.setVisibility(View.GONE);
                mLoginLayout.setBackgroundColor(Color.WHITE);
                mLoginLabel.setTextColor(getResources().getColor(R.color.theme_color));
                mLoginImage.setBackgroundResource(R.drawable.ic_login_grey);

                mClickToCalllayout.setBackgroundColor(Color.WHITE);
                mClickToCallLabel.setTextColor(mActivity.getResources().getColor(R.color.theme_color));
                mClickToCallIcon.setBackgroundResource(R.drawable.call_black);


                mHelpandSupportLabel.setTextColor(mActivity.getResources().getColor(R.color.theme_color));
                mHelpAndSupportlayout.setBackgroundColor(Color.WHITE);
                mHelpAndSupportIcon.setBackgroundResource(R.drawable.info);

                v.setBackgroundColor(mActivity.getResources().getColor(R.color.theme_color));
                mFaqLabel.setTextColor(mActivity.getResources().getColor(R.color.theme_color));
                mFaqLayout.setBackgroundColor(Color.WHITE);
                mFaqIcon.setBackgroundResource(R.drawable.faq);

                // Position 5 is reported before this row's own highlight is applied, so the host
                // callback runs while the activate row still shows its previous colours.
                mDrawerItemClickListener.drawerItemSelected(5);
                mActivateMedantaIdLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.theme_color));
                mActivateMedantaIdLabel.setTextColor(Color.WHITE);
                mActivateMedantaImage.setBackgroundResource(R.drawable.ic_activate_white);
                break;
            case R.id.emergency_contact_layout:
                // Dials whatever text the emergency number view shows; the dial rows alter no
                // highlight and notify no listener.
                dialIntent( mEmergencyContactTextView.getText().toString());
                break;
            case R.id.general_inquiries_layout:
                dialIntent( mGeneralEnquiriesTextView.getText().toString());
                break;
        }
    }

    /**
     * Both page loaders pass a fixed web address to Utils.viewLink, with the host activity as the
     * context.
     */
    private void loadHelpAndSupportUrl() {
        Utils.viewLink(mActivity, "http://www.hospital-site.example/help-desk/");
    }

    private void loadFaqUrl() {
        Utils.viewLink(mActivity, "http://www.hospital-site.example/faq-eclinic/");
    }

    /**
     * Dials only after the runtime permission helper reports the call-phone permission as granted,
     * and reports both outcomes through snackbars.
     */
    private void dialIntent(final String number) {

        AndroidRuntimePermissionsHandler.isCallPhonePermissionEnabled(mActivity, new RuntimePermissionCallback() {
            @Override
            public void permissionGranted() {
                // ACTION_DIAL opens the dialer with the number filled in for the user to confirm;
                // for example, the text 1234 becomes the URI tel:1234.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + number));
                // resolveActivity returns null when no installed app handles the dial intent, and
                // checking first avoids the ActivityNotFoundException that startActivity would
                // throw.
                if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                    mActivity.startActivity(intent);
                } else {
                    SnackBarHandler.getSnackBar().raiseSnackBar("No Apps Found", "OK");
                }
            }

            @Override
            public void denied() {
                // The denial snackbar shows the permission description and a settings action
                // label, both taken from resources.
                SnackBarHandler.getSnackBar().raiseSnackBarForRuntimePermissions(mActivity, getString(R.string.call_phone_permission_desc), mActivity.getString(R.string.settings));
            }
        });
    }

    /**
     * The host activity implements this callback; position is an int code chosen in onClick, not
     * an adapter index.
     */
    public interface DrawerItemClickListener {
        public void drawerItemSelected(int position);
    }
}
