/*
 * Drives the signed-in dashboard in Robolectric against the test backend to check the
 * medication-order screens. The home tile opens the order list, a row opens an order's detail, and
 * the list's button opens a new-order form whose upload and submit write into the backend store.
 * Each test builds its own activity through dashboard, keeps it in controller and activity, and
 * reaches views through the small helpers; close tears the activity down after each test. Waits go
 * through idleUntil on conditions of the view tree or of the fragment shown in the dashboard
 * container. Several tests edit backend.store before opening the screens, so the counts they
 * expect depend on those edits.
 */
package app.ui.medanta_user.one_mg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.BackendTestBase;
import app.api.ApiConstants;
import app.ui.medanta_user.medanta_user_dashboard.MedantaDashboardActivity;
import app.ui.medanta_user.medanta_user_dashboard.PostLoginDrawerFragment;
import app.ui.medanta_user.medanta_user_dashboard.UserDashboardFragment;

import com.mds.medanta.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MedicationOrdersTest extends BackendTestBase {

    /**
     * Base64 text that is decoded into the bytes written for uploads and compared with a saved
     * download, and that the backend is expected to keep unchanged as a prescription's data field.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGM4IScHRAwQCgAfJgQRoo8irwAAAABJRU5ErkJggg==";

    /**
     * Kept so close can pause, stop and destroy the activity; it stays null when a test never
     * reaches dashboard.
     */
    private ActivityController<MedantaDashboardActivity> controller;
    private MedantaDashboardActivity activity;

    /** Closes the screen, so that no snackbar of this test stays queued for the next one. */
    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
            // Idling the main looper after destroy runs the callbacks posted during teardown
            // before the next test starts.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The signed-in dashboard, once the drawer has loaded this user's profile. */
    private void dashboard(String userName) {
        // The field is static, so it is cleared here; a value left over from an earlier test would
        // end the wait below at once, before this user's drawer has loaded.
        PostLoginDrawerFragment.listOfFamilyInString = null;
        signIn(userName, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MedantaDashboardActivity.class)
                .putExtra("selected_profile", 1);
        // setup takes the activity through create, start, resume and visible before the wait
        // below.
        controller = Robolectric.buildActivity(MedantaDashboardActivity.class, intent).setup();
        activity = controller.get();
        idleUntil("the drawer's profile and family", () -> PostLoginDrawerFragment.listOfFamilyInString != null);
    }

    /** Asha's order list, opened from the home tile. */
    private void orderList() {
        // This account shows the medication tile, unlike the account used by the not-allowed
        // tests.
        dashboard("asha.verma@example.com");
        activity.findViewById(R.id.my_medication_layout).performClick();
        // The fragment alone is not enough, because the tests read rows, and rows exist only once
        // the adapter has been set.
        idleUntil("the order list", () -> shown(activity, R.id.user_dashboard_container) instanceof MyMedicationFragment
                && list().getAdapter() != null);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.medication_recyclerview);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private View row(RecyclerView list, int position) {
        // A RecyclerView creates child views only when it is laid out, so the list is measured and
        // laid out at a fixed 720 by 1280 first. Position is a child index, which matches the
        // adapter position only while the first row sits at the top.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.getChildAt(position);
    }

    private List<String> snackbars() {
        List<String> texts = new ArrayList<>();
        // Only views under the coordinator layout are searched.
        collect(activity.findViewById(R.id.coordinatorLayout), texts);
        return texts;
    }

    private void collect(View view, List<String> texts) {
        // A depth-first walk that gathers the text of every snackbar text view under the given
        // view, so a snackbar shown behind another one is also seen.
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void waitForSnackbar(String text) {
        // Ends on any snackbar whose text equals the given text exactly; a snackbar that has
        // already left the view tree is missed.
        idleUntil("the message: " + text, () -> snackbars().contains(text));
    }

    private PlaceNewOrderFragment placeNewOrder() {
        activity.findViewById(R.id.place_new_order).performClick();
        idleUntil("the order form", () -> shown(activity, R.id.user_dashboard_container) instanceof PlaceNewOrderFragment);
        return (PlaceNewOrderFragment) shown(activity, R.id.user_dashboard_container);
    }

    /** Picks a file through the form's file-manager choice and waits for its upload to end. */
    private void upload(String name, byte[] bytes) throws Exception {
        // The file is written to the cache directory so it can be handed back as a file Uri, as a
        // picker would hand one back.
        File file = new File(activity.getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        activity.findViewById(R.id.upload_file).performClick();
        // The upload button is expected to open an alert dialog that offers the file-manager
        // choice; getLatestAlertDialog returns the most recent one.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        picker.findViewById(R.id.file_manager_request).performClick();
        // The chooser intent is taken from the started-for-result queue and answered with
        // RESULT_OK and the file Uri, which feeds the activity's result handling.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Submit being enabled again is the only sign of the end that this helper waits for,
        // whether the upload worked or not; the empty-file test relies on this.
        idleUntil("the upload to end", () -> activity.findViewById(R.id.submit).isEnabled());
    }

    private int orders() {
        // Counts the orders in the backend store, not on screen, so it shows whether a submit
        // reached the server.
        return backend.store.list("medicationOrders").size();
    }

    @Test
    public void tileOpensTheListOfTheAllowedProfile() {
        orderList();
        assertEquals("2 orders found", text(R.id.total_medication_found));
        // The seeded data gives this account two orders, and row 0 holds the newer one, MED-2.
        View newest = row(list(), 0);
        assertEquals("MED-2", ((TextView) newest.findViewById(R.id.order_id)).getText().toString());
        assertEquals("Out for delivery", ((TextView) newest.findViewById(R.id.status)).getText().toString());
        assertEquals("18 Apr 2026", ((TextView) newest.findViewById(R.id.uploaded_on)).getText().toString());
    }

    @Test
    public void profileNotAllowedHasNoTileAndTheListCloses() {
        dashboard("ravi.verma@example.com");
        assertEquals(View.GONE, activity.findViewById(R.id.my_medication_layout).getVisibility());

        // This profile hides the tile, so the list fragment is opened by a direct transaction, to
        // check that the fragment itself refuses and closes.
        FragmentTransaction open = activity.getFragmentManager().beginTransaction();
        open.replace(R.id.user_dashboard_container, new MyMedicationFragment(), "user_dashboard");
        open.addToBackStack("user_dashboard").commit();
        waitForSnackbar("Medication orders are not available for this profile.");
        idleUntil("the screen to close", () -> shown(activity, R.id.user_dashboard_container) instanceof UserDashboardFragment);
        // No order request may appear in the backend log, so the fragment must refuse before it
        // asks for any orders.
        assertFalse(backend.logLines().toString().contains("GET /rest/api/medication/order "));
    }

    @Test
    public void leavingBeforeTheNotAllowedListClosesKeepsTheDashboard() {
        dashboard("ravi.verma@example.com");
        FragmentTransaction open = activity.getFragmentManager().beginTransaction();
        open.replace(R.id.user_dashboard_container, new MyMedicationFragment(), "user_dashboard");
        open.addToBackStack("user_dashboard").commit();
        waitForSnackbar("Medication orders are not available for this profile.");
        // The back stack is popped right after the message, and idling two seconds then lets any
        // delayed close run; the dashboard must still be shown afterwards.
        activity.getFragmentManager().popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shown(activity, R.id.user_dashboard_container) instanceof UserDashboardFragment);
    }

    @Test
    public void withoutNetworkTheProfileAndTheListOfferRetry() throws Exception {
        dashboard("asha.verma@example.com");
        String server = ApiConstants.BASEURL;
        String noServer;
        // Port 0 takes a free port, and closing the socket at once leaves an address where nothing
        // listens, so requests sent to it fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            noServer = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        String noNetwork = activity.getString(R.string.no_internet_connection);
        // The test relies on the app reading ApiConstants.BASEURL for each request, so changing it
        // switches servers partway through the test.
        ApiConstants.BASEURL = noServer;
        activity.findViewById(R.id.my_medication_layout).performClick();
        waitForSnackbar(noNetwork);

        // The profile is fetched again from the server, and the list request after it finds none.
        View first = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        ApiConstants.BASEURL = server;
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        ApiConstants.BASEURL = noServer;
        idleUntil("the list's message", () -> {
            View message = activity.findViewById(com.google.android.material.R.id.snackbar_text);
            // Comparing against the first snackbar view tells the new message apart from the
            // earlier one, which has the same text.
            return message != null && message != first && ((TextView) message).getText().toString().equals(noNetwork);
        });
        // Here contains is called on the log lines themselves, so one entry must match this exact
        // text, status included.
        assertTrue(backend.logLines().contains("GET /rest/api/user/profile -> 200"));

        ApiConstants.BASEURL = server;
        // With the real address kept this time, the second retry loads the list.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idleUntil("the order list", () -> list().getAdapter() != null);
        assertEquals("2 orders found", text(R.id.total_medication_found));
    }

    @Test
    public void orderDetailShowsStatusAmountAddressAndDownloadsThePrescription() throws Exception {
        orderList();
        // Row 1 is the older order, MED-1.
        row(list(), 1).findViewById(R.id.view_btn).performClick();
        idleUntil("the order detail", () -> shown(activity, R.id.user_dashboard_container) instanceof MedicationDetailFragment
                && text(R.id.status).equals("Delivered"));
        assertEquals("MED-1", text(R.id.order_id));
        assertEquals("842.5", text(R.id.total_payable_amount));
        assertEquals("Asha Verma\n9876500001\n14 Sector 44, Near Huda City Centre\nGurugram, Haryana, Haryana 122003 India",
                text(R.id.address));

        // The prescription list is its own RecyclerView, so it is laid out and read row by row
        // like the order list.
        row(activity.findViewById(R.id.uploaded_precription_recyclerview), 0).findViewById(R.id.view_prescription).performClick();
        waitForSnackbar("File downloaded successfully.");
        // Only .png files in the files directory are counted, so a count of one shows the download
        // wrote a single file, whose bytes must equal the decoded constant.
        File[] saved = activity.getFilesDir().listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, saved.length);
        assertArrayEquals(Base64.decode(PNG, Base64.DEFAULT), Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void mailUsOpensAMailToTheCareTeam() {
        orderList();
        activity.findViewById(R.id.contact_us_layout).performClick();
        // getNextStartedActivity takes the intent off the queue; the send action with the
        // message/rfc822 type asks for a mail app.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        // Both sides are wrapped as lists because assertEquals on two arrays compares the
        // references, not the contents.
        assertEquals(Arrays.asList("care@1mg.com"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
    }

    @Test
    public void newOrderWithCitySearchAndUploadedPrescriptionAppearsInTheList() throws Exception {
        // Removing index 1 before index 0 keeps both indexes valid and leaves the account with no
        // orders, so the new order will be the only row.
        backend.store.list("medicationOrders").remove(1);
        backend.store.list("medicationOrders").remove(0);
        orderList();
        placeNewOrder();
        // The form starts filled with the profile's name and phone.
        assertEquals("Asha Verma", text(R.id.name_edittext));
        assertEquals("9876500001", text(R.id.phone_edit_text));

        AutoCompleteTextView city = activity.findViewById(R.id.city_edit_box);
        city.setText("Gu");
        // Typing the two letters must produce exactly one suggestion from the backend's city data.
        idleUntil("the city suggestions", () -> city.getAdapter().getCount() == 1);
        // Picking the suggestion: the text is replaced unfiltered and the item listener is told.
        city.setText((String) city.getAdapter().getItem(0), false);
        // The listener is called with null views; position 0 matches the suggestion just set.
        city.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("Gurugram, Haryana", city.getText().toString());
        assertEquals("We deliver to this area.", text(R.id.we_serve_this_area));
        ((EditText) activity.findViewById(R.id.street_one_edittext)).setText("22 Golf Course Road");
        ((EditText) activity.findViewById(R.id.state_edit_text)).setText("Haryana");
        ((EditText) activity.findViewById(R.id.pincode_editext)).setText("122002");
        // upload waits only until submit is enabled again, so the success message is waited on
        // separately.
        upload("rx-april.png", Base64.decode(PNG, Base64.DEFAULT));
        waitForSnackbar("File uploaded successfully.");

        activity.findViewById(R.id.submit).performClick();
        waitForSnackbar("Your order has been placed.");
        // The form returns to the list by itself after the order is placed; the count text reads
        // "1 orders found", with no singular form.
        idleUntil("the list again", () -> shown(activity, R.id.user_dashboard_container) instanceof MyMedicationFragment
                && text(R.id.total_medication_found).equals("1 orders found"));
        assertEquals("Order placed", ((TextView) row(list(), 0).findViewById(R.id.status)).getText().toString());
        // With the seeded orders removed, index 0 of the store is the new order, and its addressId
        // and prescriptionIds point into the address and prescription stores.
        JsonObject order = backend.store.list("medicationOrders").get(0).getAsJsonObject();
        JsonObject address = backend.store.find("medicationAddresses", "id", order.get("addressId").getAsString());
        assertEquals("22 Golf Course Road", address.get("street1").getAsString());
        assertEquals("Gurugram, Haryana", address.get("city").getAsString());
        JsonObject prescription = backend.store.find("medicationPrescriptions", "id",
                order.getAsJsonArray("prescriptionIds").get(0).getAsString());
        assertEquals("rx-april.png", prescription.get("fileName").getAsString());
        assertEquals(PNG, prescription.get("data").getAsString());
    }

    @Test
    public void formTakesTheLastOrdersAddressAndAnOrderNeedsAPrescription() {
        // Address 501 is given the office type before the screens open, so the radio buttons below
        // show that the form reads the type from the last order's address.
        backend.store.find("medicationAddresses", "id", "501").addProperty("address_type", "office");
        orderList();
        placeNewOrder();
        assertEquals("Gurugram, Haryana", text(R.id.city_edit_box));
        assertEquals("14 Sector 44", text(R.id.street_one_edittext));
        assertEquals("122003", text(R.id.pincode_editext));
        assertTrue(((android.widget.RadioButton) activity.findViewById(R.id.office_radio_button)).isChecked());
        assertFalse(((android.widget.RadioButton) activity.findViewById(R.id.home_radio_button)).isChecked());

        // A submit with no upload must be refused on the device: the message appears and the store
        // still holds only the two seeded orders.
        activity.findViewById(R.id.submit).performClick();
        waitForSnackbar("Please upload a prescription.");
        assertEquals(2, orders());
    }

    @Test
    public void leavingBeforeThePlacedOrderClosesKeepsTheList() throws Exception {
        orderList();
        placeNewOrder();
        upload("rx.png", Base64.decode(PNG, Base64.DEFAULT));
        activity.findViewById(R.id.submit).performClick();
        waitForSnackbar("Your order has been placed.");
        // Leaving the form right after the success message and then idling two seconds checks that
        // a delayed return to the list still works once the form is gone; the list then shows the
        // 2 seeded orders plus the new one, which makes 3.
        activity.getFragmentManager().popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idleUntil("the list with the new order", () -> shown(activity, R.id.user_dashboard_container) instanceof MyMedicationFragment
                && text(R.id.total_medication_found).equals("3 orders found"));
    }

    @Test
    public void failedUploadIsDroppedAndARefusedOrderKeepsTheForm() throws Exception {
        orderList();
        placeNewOrder();
        // An empty file makes the upload fail, as the error message shows, and the form must drop
        // that file from its list of uploaded files.
        upload("blank.png", new byte[0]);
        waitForSnackbar("Error while uploading. Please try again after some time.");
        assertEquals(0, ((android.widget.ListView) activity.findViewById(R.id.uploaded_views)).getAdapter().getCount());
        // The store still holds only its single seeded prescription, so the failed file was not
        // kept.
        assertEquals(1, backend.store.list("medicationPrescriptions").size());

        upload("rx.png", Base64.decode(PNG, Base64.DEFAULT));
        waitForSnackbar("File uploaded successfully.");
        // Removing the prescription just uploaded, at index 1 after the seeded one, makes the
        // server refuse the order; the form must then stay open and the order count stay at 2.
        backend.store.list("medicationPrescriptions").remove(1);
        activity.findViewById(R.id.submit).performClick();
        waitForSnackbar("Unable to place the order. Please try again.");
        assertEquals(2, orders());
        assertTrue(shown(activity, R.id.user_dashboard_container) instanceof PlaceNewOrderFragment);
    }
}
