/*
 * Drives the dashboard's family screens against the in-process backend and checks both what they
 * show and what the backend stored. Helpers open each screen on top of the last: family() signs in
 * and opens the list from the drawer, detail() taps a row, and editOwnProfile() opens the edit
 * screen from the user's own row. Each step that waits on the server goes through idleUntil.
 * Network failure comes from pointing ApiConstants.BASEURL at a port with no listener and then
 * restoring it. Snackbars are found by walking the window's view tree.
 */
package app.ui.medanta_user.family_members;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;

import app.BackendTestBase;
import app.api.ApiConstants;
import app.prefs.Prefs;
import app.ui.medanta_user.medanta_user_dashboard.MedantaDashboardActivity;
import app.ui.medanta_user.medanta_user_dashboard.PostLoginDrawerFragment;
import app.ui.medanta_user.medanta_user_dashboard.UserDashboardFragment;

import com.mds.medanta.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FamilyMembersTest extends BackendTestBase {

    /**
     * The signed-in account's record from the backend; tests read its fields after a submit to see
     * what the server saved.
     */
    private JsonObject asha;

    /** The signed-in dashboard (or the one a screen restarted) with the drawer's family screen open. */
    private MedantaDashboardActivity family(Intent intent) {
        // Cleared first, so the wait below passes only once this activity has loaded the list, not
        // on a value left by an earlier activity.
        PostLoginDrawerFragment.listOfFamilyInString = null;
        MedantaDashboardActivity activity = Robolectric.buildActivity(MedantaDashboardActivity.class, intent).setup().get();
        idleUntil("the family list", () -> PostLoginDrawerFragment.listOfFamilyInString != null);
        activity.findViewById(R.id.my_family_members).performClick();
        idleUntil("the family screen", () -> shown(activity, R.id.user_dashboard_container) instanceof MyFamilyMemberFragment);
        return activity;
    }

    private MedantaDashboardActivity family() {
        // Signs in with the terms accepted and opens the dashboard on profile 1, the same profile
        // id that otp() looks up the pending change by.
        asha = signIn("asha.verma@example.com", true);
        return family(new Intent().putExtra("selected_profile", 1));
    }

    /** Taps a row of the family list and returns the detail screen. */
    private MedantaDashboardActivity detail(int row) {
        MedantaDashboardActivity activity = family();
        ListView list = activity.findViewById(R.id.family_member_listview);
        // A fresh row view from the adapter is clicked, with position and id both set to the row;
        // row 0 is the user's own entry.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // There is no wait here, because shown() runs pending fragment transactions first, so the
        // swap the click made is already in place.
        assertTrue(shown(activity, R.id.user_dashboard_container) instanceof FamilyMemberDetailFragment);
        return activity;
    }

    /** The user's own edit-contact screen, reached from the Self row's detail. */
    private MedantaDashboardActivity editOwnProfile() {
        MedantaDashboardActivity activity = detail(0);
        activity.findViewById(R.id.edit_profile).performClick();
        assertTrue(shown(activity, R.id.user_dashboard_container) instanceof EditProfileFragment);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether a snackbar in the view tree (a dismissed one may still be leaving) shows the text. */
    private static boolean snackbar(View view, String text) {
        // Matches on both the snackbar's own text view id and the exact text, so other views with
        // the same words don't count.
        if (view.getId() == com.google.android.material.R.id.snackbar_text && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (snackbar(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static void waitForSnackbar(Activity activity, int message) {
        idleUntil("the snackbar", () -> snackbar(activity.getWindow().getDecorView(), activity.getString(message)));
    }

    /** Types into a city box and picks the first suggestion the server sends for the typed text. */
    private static void pickCity(AutoCompleteTextView city, String typed) {
        city.requestFocus();
        city.setText(typed);
        // The first suggestion must start with the typed text, ignoring case, so a list left from
        // an earlier lookup, such as the stored city's, is not taken.
        idleUntil("city suggestions", () -> city.getAdapter().getCount() > 0
                && String.valueOf(city.getAdapter().getItem(0)).toLowerCase().startsWith(typed.toLowerCase()));
        // Passing false for filter sets the chosen text without starting a new filtering pass; the
        // item click listener is then called directly for row 0, as a tap on the first suggestion
        // would call it.
        city.setText(String.valueOf(city.getAdapter().getItem(0)), false);
        city.getOnItemClickListener().onItemClick(null, city, 0, 0);
    }

    /** Picks a file in the app that the screen opened for the last started request, as the picker would. */
    private static void answerPicker(Activity activity, Uri picked) {
        // getNextStartedActivityForResult also takes the request off the queue, so a later call
        // sees the next one, which cropGalleryPhoto relies on.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
    }

    private static Uri file(Activity activity, String name) throws IOException {
        // Writes a 400 x 300 JPEG into the cache directory and returns it as a file URI; the crop
        // test later tells the crop apart from it by width.
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** A server address where nothing listens. */
    private static String noServer() throws IOException {
        // Port 0 asks for any free port, and closing the socket at the end of the try leaves that
        // port with no listener, so connections to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            return "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
    }

    /** Uploads an ID proof through the file manager option of the edit screen. */
    private static void uploadIdProof(Activity activity) throws IOException {
        activity.findViewById(R.id.upload_file_for_change_phone_number).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.file_manager_request).performClick();
        answerPicker(activity, file(activity, "aadhaar.jpg"));
        // The submit button turning enabled is the sign that the upload has finished.
        idleUntil("the upload", () -> activity.findViewById(R.id.submit_btn).isEnabled());
    }

    @Test
    public void drawerListsSelfAndMembersAndARowOpensTheMembersDetail() {
        MedantaDashboardActivity activity = family();
        ListView list = activity.findViewById(R.id.family_member_listview);
        // Two rows: the user's own and one linked member.
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the linked son; the detail opened below shows his name, number and id.
        assertEquals("Son", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.relation)).getText().toString());

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(shown(activity, R.id.user_dashboard_container) instanceof FamilyMemberDetailFragment);
        assertEquals("Ravi Verma", text(activity, R.id.family_member_name));
        assertEquals("+91 9876500002", text(activity, R.id.mobile_number));
        assertEquals("MM0010002", text(activity, R.id.medanta_id));
    }

    @Test
    public void addedMemberIsSignedUpLinkedAndListed() {
        Prefs.setUserPassword(RuntimeEnvironment.getApplication(), "Asha@1234");
        MedantaDashboardActivity activity = family();
        activity.findViewById(R.id.add_family_member).performClick();
        idleUntil("the add screen", () -> shown(activity, R.id.user_dashboard_container) instanceof AddFamilyMembersFragment);
        Spinner relation = activity.findViewById(R.id.relationship);
        idleUntil("the relations", () -> relation.getAdapter() != null);
        // Index 1 of the loaded relations is the one the backend later stores as Daughter.
        relation.setSelection(1);
        String[][] form = {{"" + R.id.first_name, "Meera"}, {"" + R.id.last_name, "Verma"}, {"" + R.id.email_edit_box, "meera.verma@example.com"},
                {"" + R.id.phone_edit_box, "9876500003"}, {"" + R.id.day_edit_box, "5"}, {"" + R.id.month_edit_box, "3"}, {"" + R.id.year_edit_box, "2015"},
                {"" + R.id.street_address, "12 Park Lane"}, {"" + R.id.postal_code_edit_box, "122001"}};
        // Each pair holds a view id as text and the value to type into that view.
        for (String[] field : form) {
            ((TextView) activity.findViewById(Integer.parseInt(field[0]))).setText(field[1]);
        }
        // The first suggestion for Gur is the city that the detail check below expects, Gurugram
        // in Haryana.
        pickCity(activity.findViewById(R.id.city_edit_box), "Gur");
        activity.findViewById(R.id.sumbit_to_server).performClick();
        // The snackbar confirms the link request; the backend must then hold the new account and a
        // family link with the chosen relation.
        waitForSnackbar(activity, R.string.family_member_linked_request_sent_msg);
        JsonObject meera = backend.store.find("accounts", "email", "meera.verma@example.com");
        assertEquals("Daughter", backend.store.find("familyLinks", "familyMemberId", meera.get("id").getAsString()).get("relation").getAsString());

        // Tapping the snackbar's action finishes the dashboard and starts a new one, which is then
        // built from its intent.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertTrue(activity.isFinishing());
        MedantaDashboardActivity again = family(shadowOf(activity).getNextStartedActivity());
        ListView list = again.findViewById(R.id.family_member_listview);
        // Three rows now: the user, the son, and the new member at index 2.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Meera Verma", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.family_member)).getText().toString());
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        // The address arrives after a server call, so the test waits for it instead of reading it
        // at once.
        idleUntil("Meera's address", () -> text(again, R.id.address).equals("Gurugram, Haryana India"));
        assertEquals("12 Park Lane", meera.get("streetAddress").getAsString());
        assertEquals("122001", meera.get("postalCode").getAsString());
    }

    @Test
    public void switchFromTheDetailShowsTheMembersHome() {
        MedantaDashboardActivity activity = detail(1);
        activity.findViewById(R.id.switch_to_this_profile_btn).performClick();
        idleUntil("the member's home", () -> shown(activity, R.id.user_dashboard_container) instanceof UserDashboardFragment);
        assertEquals("Ravi Verma", text(activity, R.id.user));
        // The switch id 11 must be set both on the activity and in the home fragment's
        // selected_profile argument.
        assertEquals(11, activity.mSwitchId);
        assertEquals(11, shown(activity, R.id.user_dashboard_container).getArguments().getInt("selected_profile"));
    }

    @Test
    public void unlinkRemovesTheLinkAndRestartsTheDashboard() {
        MedantaDashboardActivity activity = detail(1);
        activity.findViewById(R.id.unlink_family_member).performClick();
        // Confirms in the dialog that the unlink tap raised.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.yes_button).performClick();
        // The activity finishing is the sign that the dashboard is restarting.
        idleUntil("the restart", activity::isFinishing);
        assertEquals(0, backend.store.list("familyLinks").size());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MedantaDashboardActivity.class.getName(), restart.getComponent().getClassName());
        // The restarted dashboard has no profile chosen; its bell still counts the user's unread updates.
        MedantaDashboardActivity again = Robolectric.buildActivity(MedantaDashboardActivity.class, restart).setup().get();
        // The bell must become visible with a count of 1.
        idleUntil("the bell's count", () -> again.findViewById(R.id.notification_count).getVisibility() == View.VISIBLE
                && text(again, R.id.notification_count).equals("1"));
    }

    @Test
    public void unlinkOfALinkTheServerNoLongerHoldsIsRefused() {
        MedantaDashboardActivity activity = detail(1);
        // Meanwhile the member left the family from his own account.
        backend.store.list("familyLinks").remove(backend.store.find("familyLinks", "id", "11"));
        activity.findViewById(R.id.unlink_family_member).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.yes_button).performClick();
        // The backend's refusal text is shown as it comes, and the screen neither restarts nor
        // leaves the detail.
        idleUntil("the refusal", () -> snackbar(activity.getWindow().getDecorView(), "No such family link"));
        assertFalse(activity.isFinishing());
        assertTrue(shown(activity, R.id.user_dashboard_container) instanceof FamilyMemberDetailFragment);
    }

    @Test
    public void addressAndCityChangeWithIdProofAreSaved() throws IOException {
        MedantaDashboardActivity activity = editOwnProfile();
        ((TextView) activity.findViewById(R.id.street_address)).setText("7 Lake Road, Sector 18");
        // The screen looks up the stored city when it fills in; that answer comes first.
        AutoCompleteTextView city = activity.findViewById(R.id.city_edit_box);
        idleUntil("the stored city's lookup", () -> city.getAdapter().getCount() > 0);
        pickCity(city, "Noi");
        // The state is filled in from the picked city.
        assertEquals("Uttar Pradesh", text(activity, R.id.state_edit_box));
        uploadIdProof(activity);
        String server = ApiConstants.BASEURL;
        // String.valueOf keeps a missing field comparable, as the text null.
        String storedAddress = String.valueOf(asha.get("streetAddress"));
        // A submit to an address with no listener must show the no-connection message and leave
        // the stored street address as it was.
        ApiConstants.BASEURL = noServer();
        activity.findViewById(R.id.submit_btn).performClick();
        waitForSnackbar(activity, R.string.no_internet_connection);
        assertEquals(storedAddress, String.valueOf(asha.get("streetAddress")));

        // With the real URL back, a second submit from the same screen goes through and restarts
        // the dashboard.
        ApiConstants.BASEURL = server;
        activity.findViewById(R.id.submit_btn).performClick();
        idleUntil("the restart", activity::isFinishing);
        assertEquals("7 Lake Road, Sector 18", asha.get("streetAddress").getAsString());
        assertEquals("Noida", asha.get("city").getAsString());
        assertEquals("Uttar Pradesh", asha.get("state").getAsString());
    }

    /** Asks for a new number with an ID proof and returns the OTP screen's activity. */
    private MedantaDashboardActivity requestNewNumber() throws IOException {
        MedantaDashboardActivity activity = editOwnProfile();
        ((TextView) activity.findViewById(R.id.phone_edit_box)).setText("9876500011");
        ((Spinner) activity.findViewById(R.id.select_id_type_spinner)).setSelection(1);
        uploadIdProof(activity);
        // An e-mail touched and typed back to the stored one leaves the number with its proof to submit.
        TextView email = activity.findViewById(R.id.communication_email);
        email.setText("asha.v@example.com");
        email.setText(asha.get("email").getAsString());
        assertTrue(activity.findViewById(R.id.submit_btn).isEnabled());
        activity.findViewById(R.id.submit_btn).performClick();
        // A new number is not saved at once; the screen moves on to the OTP step.
        idleUntil("the OTP screen", () -> shown(activity, R.id.user_dashboard_container) instanceof ChangedPhoneOtpFragment);
        return activity;
    }

    private String otp() {
        // The OTP the backend holds for profile 1's pending change, read afresh on each call.
        return backend.store.find("pendingContactChanges", "profileId", "1").get("otp").getAsString();
    }

    @Test
    public void newPhoneNumberIsApprovedWithTheOtpSentToIt() throws IOException {
        MedantaDashboardActivity activity = requestNewNumber();
        // The backend log must hold a line with both the new number and the OTP, the message sent
        // to that number.
        assertTrue(backend.logLines().stream().anyMatch(l -> l.contains("9876500011") && l.contains(otp())));
        ((TextView) activity.findViewById(R.id.otp_for_changed_phone)).setText(otp());
        activity.findViewById(R.id.verify_changed_phone_otp).performClick();
        idleUntil("the restart", activity::isFinishing);
        assertEquals("9876500011", asha.get("contactNumber").getAsString());
    }

    @Test
    public void wrongOtpIsRefusedAndResendSendsANewOne() throws IOException {
        MedantaDashboardActivity activity = requestNewNumber();
        String first = otp();
        ((TextView) activity.findViewById(R.id.otp_for_changed_phone)).setText(first.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.verify_changed_phone_otp).performClick();
        waitForSnackbar(activity, R.string.invalid_otp);
        // The stored number stays the old one after the refusal.
        assertEquals("9876500001", asha.get("contactNumber").getAsString());

        activity.findViewById(R.id.resend_otp).performClick();
        waitForSnackbar(activity, R.string.resend_otp_desc);
        // Two messages to the new number: one from the request, one from the resend.
        assertEquals(2, backend.logLines().stream().filter(l -> l.startsWith("SMS to 9876500011")).count());
    }

    @Test
    public void invalidEmailOrPhoneIsNotSent() {
        MedantaDashboardActivity activity = editOwnProfile();
        TextView email = activity.findViewById(R.id.communication_email);
        // Fails the e-mail pattern, because nothing follows the @.
        email.setText("asha.verma@");
        activity.findViewById(R.id.submit_btn).performClick();
        waitForSnackbar(activity, R.string.invalid_email);

        // The e-mail is valid this time, but the number has five digits, and with +91
        // ValidationUtil.isValidPhoneNumber needs exactly ten.
        email.setText("asha.v@example.com");
        ((TextView) activity.findViewById(R.id.phone_edit_box)).setText("98765");
        activity.findViewById(R.id.submit_btn).performClick();
        waitForSnackbar(activity, R.string.invalid_patient_phone_number);
        // Neither refused submit changed the account: its stored e-mail is the same.
        assertEquals("asha.verma@example.com", asha.get("email").getAsString());
    }

    /** Picks a gallery photo for the profile image and answers the crop screen with a 200 x 200 crop. */
    private static void cropGalleryPhoto(Activity activity) throws IOException {
        activity.findViewById(R.id.family_member_image).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The picker must offer no camera option here.
        assertEquals(View.GONE, picker.findViewById(R.id.camera_reuest_layout).getVisibility());
        picker.findViewById(R.id.gallery_request_image).performClick();
        Uri picked = file(activity, "holiday.jpg");
        answerPicker(activity, picked);

        // The crop screen: writes a 200 x 200 crop of the picked image where it was asked to.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The crop request must name this component and ask for its output at a URI other than the
        // picked file.
        assertEquals("com.android.camera.CropImage", crop.getComponent().getClassName());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertFalse(picked.equals(output));
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(output));
    }

    @Test
    public void galleryPhotoIsCroppedUploadedAndShown() throws IOException {
        MedantaDashboardActivity activity = editOwnProfile();
        // The file goes up to the server; setting it as the image then finds none.
        String server = ApiConstants.BASEURL;
        cropGalleryPhoto(activity);
        // The base URL is swapped only after the crop result is delivered; the failure message
        // must follow, and the account must still have no image.
        ApiConstants.BASEURL = noServer();
        waitForSnackbar(activity, R.string.no_internet_connection);
        assertFalse(asha.has("image"));

        ApiConstants.BASEURL = server;
        cropGalleryPhoto(activity);
        waitForSnackbar(activity, R.string.image_updated_successfully);
        // The second attempt stores an image whose URL ends with the image path for user 1.
        assertTrue(asha.getAsJsonObject("image").get("url").getAsString().endsWith("/rest/api/user/image/1"));
        ViewGroup root = activity.findViewById(R.id.user_dashboard_container);
        // The profile view must show a bitmap 200 wide, the crop, not the 400-wide picked file.
        assertEquals(200, ((BitmapDrawable) ((de.hdodenhof.circleimageview.CircleImageView)
                root.findViewById(R.id.family_member_image)).getDrawable()).getBitmap().getWidth());
    }
}
