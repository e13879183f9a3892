/*
 * Exercises the appointments list and the appointment detail screens of the dashboard against the
 * in-process test backend. `openAppointments` signs in, launches the dashboard for profile 1,
 * opens the list and waits until both tabs hold server data; `openDetail` builds on it and taps
 * one row. Small helpers read the views of whichever fragment is in the dashboard container, read
 * private fields of the list fragment by reflection, and seed or read appointments in
 * `backend.store`. Each test then clicks through a flow and checks both the screen and the stored
 * appointment, upload or device state.
 */
package app.ui.medanta_user.my_appointments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import app.BackendTestBase;
import app.ui.medanta_user.medanta_user_dashboard.MedantaDashboardActivity;

import com.mds.medanta.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so that every row of a tab is laid out. */
@Config(qualifiers = "w360dp-h1600dp-xhdpi")
public class MyAppointmentsTest extends BackendTestBase {

    /** Signs Asha in, opens the dashboard and picks "appointments" in its drawer. */
    private Activity openAppointments() {
        signIn("asha.verma@example.com", true);
        Intent intent = new Intent().putExtra("selected_profile", 1);
        Activity dashboard = Robolectric.buildActivity(MedantaDashboardActivity.class, intent).setup().get();
        idleUntil("the drawer", () -> dashboard.findViewById(R.id.my_appointments_layout) != null);
        dashboard.findViewById(R.id.my_appointments_layout).performClick();
        // Besides the shown fragment and a filled count, the wait needs exactly two logged GET
        // requests to the appointments endpoint; later tab switches read the counts without
        // waiting, so both answers must already be in.
        idleUntil("the list", () -> shown(dashboard, R.id.user_dashboard_container) instanceof MyAppointmentFragment
                && text(dashboard, R.id.total_items_found).length() > 0
                && backend.logLines().stream().filter(l -> l.startsWith("GET /rest/api/patientappointments")).count() == 2);
        // The past tab's rows come from a separate list field, which is filled after the count
        // text, so the test also waits for that list to be non-empty.
        idleUntil("the past tab's list", () -> !((java.util.List<?>) kept(dashboard, "mMyPastAppointmentsList")).isEmpty());
        return dashboard;
    }

    /** A field of the list screen: what it keeps of the server's answers. */
    private static Object kept(Activity dashboard, String field) {
        // A renamed or missing field fails the test with an AssertionError instead of a reflection
        // exception further down.
        try {
            java.lang.reflect.Field kept = MyAppointmentFragment.class.getDeclaredField(field);
            kept.setAccessible(true);
            return kept.get(shown(dashboard, R.id.user_dashboard_container));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static View view(Activity activity, int id) {
        // Looks the id up inside the container fragment's own view, so ids the dashboard might
        // also use resolve to the fragment's view.
        return shown(activity, R.id.user_dashboard_container).getView().findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        view(activity, id).performClick();
        // Runs the main looper dry so that work posted by the click has finished when this
        // returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The doctor names of the list's rows, in order. */
    private static String rows(Activity activity) {
        // Only children the RecyclerView has laid out are visited, which is why the class asks for
        // a tall screen; the names are joined with ", " in on-screen order.
        RecyclerView list = (RecyclerView) view(activity, R.id.my_appointments_recyclerview);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(names.length() == 0 ? "" : ", ").append(((TextView) list.getChildAt(i).findViewById(R.id.doctor_name)).getText());
        }
        return names.toString();
    }

    /** The row of the given doctor. */
    private static View row(Activity activity, String doctor) {
        RecyclerView list = (RecyclerView) view(activity, R.id.my_appointments_recyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.doctor_name)).getText().toString().equals(doctor)) {
                return list.getChildAt(i);
            }
        }
        // The failure message lists the rows that were found, so a wrong name or a missing row is
        // easy to tell apart.
        throw new AssertionError("No row for " + doctor + " in " + rows(activity));
    }

    /** Taps the row of the given doctor, or its pay button. */
    private static void tapRow(Activity activity, String doctor, int viewId) {
        row(activity, doctor).findViewById(viewId).performClick();
    }

    private static String appointmentOn(Activity activity, String doctor) {
        return ((TextView) row(activity, doctor).findViewById(R.id.appointment_on)).getText().toString();
    }

    private Activity openDetail(String doctor, boolean past) {
        Activity dashboard = openAppointments();
        if (past) {
            click(dashboard, R.id.past_appointments);
        }
        tapRow(dashboard, doctor, R.id.card_view);
        idleUntil("the detail", () -> shown(dashboard, R.id.user_dashboard_container) instanceof MyAppointmentDetailFragment
                && text(dashboard, R.id.status).length() > 0);
        return dashboard;
    }

    /** The text of the snackbar shown last, or "". */
    private static String snackbar(Activity activity) {
        // Returns "" when no snackbar text view exists, so callers can compare with equals inside
        // `idleUntil` without a null check.
        TextView text = find(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
        return text == null ? "" : text.getText().toString();
    }

    private static TextView find(View view, int id) {
        // A match on a later child replaces an earlier one, so the search returns the last
        // matching view in depth-first order, which is the newest snackbar when several are
        // stacked.
        TextView found = view.getId() == id ? (TextView) view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView child = find(((ViewGroup) view).getChildAt(i), id);
            found = child != null ? child : found;
        }
        return found;
    }

    private String status(int appointmentId) {
        // Reads the status as the backend stored it, independent of what the screen shows.
        return backend.store.find("appointments", "id", String.valueOf(appointmentId)).get("status").getAsString();
    }

    /** A video consultation of Asha with Dr. Vikram Sandhu, starting the given minutes from now. */
    private void videoConsultIn(int minutes, String status) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        // The `L` makes the sum long. The extra 30,000 ms puts the start half a minute past the
        // requested mark: 10 minutes gives a start 630,000 ms from now. The text is formatted in
        // Asia/Kolkata time and split at the space into date and time.
        String[] start = format.format(new Date(System.currentTimeMillis() + minutes * 60_000L + 30_000L)).split(" ");
        // Every call adds an appointment with the fixed id 50, which the tests later look up by
        // that id.
        JsonObject appt = JsonParser.parseString("{id: 50, patientId: 1, bookedById: 1, doctorId: 104, consultationTypeId: 3,"
                + " createdDateTime: '01/06/2024 09:00:00', fee: 1800, paymentStatus: 'PAID', uploadIds: [], awaitingDetails: []}").getAsJsonObject();
        appt.addProperty("status", status);
        appt.addProperty("scheduledDate", start[0]);
        appt.addProperty("scheduledTime", start[1]);
        backend.store.list("appointments").add(appt);
    }

    /**
     * Opens the picker with the icon, then runs pending fragment transactions so the dialog
     * fragment can be found by tag at once.
     */
    private static void pickDate(Activity activity, int imageId, int year, int month, int day) {
        click(activity, imageId);
        activity.getFragmentManager().executePendingTransactions();
        android.app.FragmentManager fragments = activity.getFragmentManager();
        // The dialog is looked up under the tag "DatePickerDiaog" first and under
        // "DatePickerDialog" otherwise.
        DatePickerDialog picker = (DatePickerDialog) (fragments.findFragmentByTag("DatePickerDiaog") != null
                ? fragments.findFragmentByTag("DatePickerDiaog") : fragments.findFragmentByTag("DatePickerDialog"));
        // The month is zero-based, so 11 selects December, matching the "Dec 15,2030" shown
        // afterwards.
        picker.onDayOfMonthSelected(year, month, day);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        activity.getFragmentManager().executePendingTransactions();
    }

    @Test
    public void listHasUpcomingAndPastTabsWithCountsRefreshesAndDialsTheHelpLine() throws Exception {
        Activity dashboard = openAppointments();
        assertEquals("4 appointments found", text(dashboard, R.id.total_items_found));
        assertEquals("Dr. Vikram Sandhu, Dr. Sandra Mehta, Dr. Arjun Kapoor, Yet to be assigned", rows(dashboard));
        assertEquals("Yet to be assigned", appointmentOn(dashboard, "Yet to be assigned"));
        click(dashboard, R.id.past_appointments);
        assertEquals("3 appointments found", text(dashboard, R.id.total_items_found));

        // 4,320 minutes put this appointment three days ahead, in the upcoming tab.
        videoConsultIn(60 * 24 * 3, "SCHEDULED");
        // A scheduled appointment whose consultation type the server leaves out is listed too.
        backend.store.find("appointments", "id", "50").remove("consultationTypeId");
        // The layout keeps its refresh listener in a private field; calling `onRefresh` on it
        // reloads the list without simulating a pull gesture.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view(dashboard, R.id.swipeContainer))).onRefresh();
        // The count reaches "5 " once the refreshed answer includes the seeded appointment next to
        // the four earlier ones.
        idleUntil("the refreshed upcoming tab", () -> text(dashboard, R.id.total_items_found).startsWith("5 "));
        assertEquals("Yet to be assigned", appointmentOn(dashboard, "Yet to be assigned"));

        click(dashboard, R.id.call_us_number);
        Intent dial = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent must carry exactly the number shown, prefixed with "tel:".
        assertEquals("tel:" + text(dashboard, R.id.call_us_number), dial.getData().toString());
    }

    @Test
    public void filterByAPickedDoctorRefinesBothTabs() {
        Activity dashboard = openAppointments();
        click(dashboard, R.id.filter_data);
        android.widget.AutoCompleteTextView doctor = (android.widget.AutoCompleteTextView) view(dashboard, R.id.search_doctor_autocomplete);
        doctor.requestFocus();
        doctor.setText("Sandra");
        // Waits for the first search answer to be kept before narrowing the text, so the second
        // query builds on a finished first one.
        idleUntil("the first suggestions", () -> kept(dashboard, "mSearchedDoctors") != null);
        doctor.setText("Sandra M");
        idleUntil("the suggestion", () -> doctor.getAdapter().getCount() == 1);
        assertEquals("Sandra Mehta", doctor.getAdapter().getItem(0));
        // The test host gives the window no focus, so no drop-down shows: pick as the drop-down does.
        doctor.setText((String) doctor.getAdapter().getItem(0));
        // A null view and position 0 stand in for a tap on the single suggestion; the text was set
        // first, as a real pick does.
        doctor.getOnItemClickListener().onItemClick(null, null, 0, 0);
        click(dashboard, R.id.apply_filter);
        idleUntil("the refined upcoming tab", () -> rows(dashboard).equals("Dr. Sandra Mehta"));
        click(dashboard, R.id.past_appointments);
        // The past tab is read without waiting, so applying the filter must already have refined
        // both tabs.
        assertEquals("1 appointments found", text(dashboard, R.id.total_items_found));
        assertEquals("Dr. Sandra Mehta", rows(dashboard));
    }

    @Test
    public void refineSendsTheAppointmentDatesAsPicked() {
        Activity dashboard = openAppointments();
        click(dashboard, R.id.filter_data);
        // Months 11 are December, so the range covers 15 to 31 December 2030.
        pickDate(dashboard, R.id.appointment_on_from_date_image, 2030, 11, 15);
        pickDate(dashboard, R.id.appointment_on_to_date_image, 2030, 11, 31);
        assertEquals("Dec 15,2030", text(dashboard, R.id.appointment_on_from_textview));
        click(dashboard, R.id.apply_filter);
        // From today the consultation of July 2030 would be in range too.
        idleUntil("the refined upcoming tab", () -> text(dashboard, R.id.total_items_found).startsWith("1 "));
        assertEquals("Dr. Sandra Mehta", rows(dashboard));
        click(dashboard, R.id.reset_data); // the picked dates are static and would outlive this test
    }

    @Test
    public void detailShowsStatusDoctorScheduleAndFiles() {
        Activity dashboard = openDetail("Dr. Sandra Mehta", false);
        assertEquals("Scheduled", text(dashboard, R.id.status));
        assertEquals(View.GONE, view(dashboard, R.id.reschedule_appointment_btn).getVisibility());
        assertEquals("Dr. Sandra Mehta", text(dashboard, R.id.doctor_name));
        assertEquals("Heart and blood vessels", text(dashboard, R.id.speciality));
        // The date and the time sit on separate lines; only the date is fixed, the time just has
        // to end in " IST".
        assertTrue(text(dashboard, R.id.consultion_date).matches("20 Dec, 2030\n.* IST"));
        assertEquals(View.VISIBLE, view(dashboard, R.id.cancel_request).getVisibility());

        // Popping the back stack returns to the list fragment, which must show again before
        // another row can be tapped.
        dashboard.getFragmentManager().popBackStack();
        idleUntil("the list again", () -> shown(dashboard, R.id.user_dashboard_container) instanceof MyAppointmentFragment);
        tapRow(dashboard, "Yet to be assigned", R.id.card_view);
        idleUntil("the raised request", () -> shown(dashboard, R.id.user_dashboard_container) instanceof MyAppointmentDetailFragment
                && text(dashboard, R.id.status).equals("RAISED"));
        ListView files = (ListView) view(dashboard, R.id.uploaded_files_listview);
        // The row view is built from the adapter directly, so the check does not depend on the
        // ListView having laid out its children.
        assertEquals("headache_diary.pdf", ((TextView) files.getAdapter().getView(0, null, files).findViewById(R.id.uploaded_item)).getText());
    }

    @Test
    public void cancelUsesTheFirstReasonOfTheServer() {
        Activity dashboard = openDetail("Dr. Sandra Mehta", false);
        click(dashboard, R.id.cancel_request);
        // The confirmation is the latest alert dialog; its yes button sends the cancel.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.yes_button).performClick();
        idleUntil("the cancelled detail", () -> text(dashboard, R.id.status).equals("CANCELLED"));
        assertEquals(dashboard.getString(R.string.request_cancelled_successfully), snackbar(dashboard));
        assertEquals("CANCELLED", status(1));
        // The stored reason is the first patient cancel reason the backend offers, with no reason
        // picked on screen.
        assertEquals("NOT_AVAILABLE", backend.store.find("appointments", "id", "1").get("cancelReason").getAsString());
    }

    @Test
    public void cancelWithoutAReasonFromTheServerCancelsNothing() {
        com.google.gson.JsonArray values = backend.store.list("dropdowns");
        // Walking backwards keeps each removal from shifting entries not yet visited.
        for (int i = values.size() - 1; i >= 0; i--) {
            if (values.get(i).getAsJsonObject().get("type").getAsString().equals("CANCEL_APPOINTMENT_REASON_PATIENT")) {
                values.remove(i);
            }
        }
        Activity dashboard = openDetail("Dr. Sandra Mehta", false);
        click(dashboard, R.id.cancel_request);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.yes_button).performClick();
        idleUntil("the message", () -> snackbar(dashboard).equals(dashboard.getString(R.string.something_went_wrong)));
        // Without any reason from the server the cancel fails on both sides: the backend row and
        // the shown status stay scheduled.
        assertEquals("SCHEDULED", status(1));
        assertEquals("Scheduled", text(dashboard, R.id.status));
    }

    @Test
    public void pastAppointmentsOfferNoCancel() {
        // With `past` set, the past tab is opened before the row is tapped.
        Activity dashboard = openDetail("Dr. Arjun Kapoor", true);
        assertEquals("MISSED", text(dashboard, R.id.status));
        assertEquals(View.GONE, view(dashboard, R.id.cancel_request).getVisibility());
        dashboard.getFragmentManager().popBackStack();
        idleUntil("the list again", () -> shown(dashboard, R.id.user_dashboard_container) instanceof MyAppointmentFragment);
        click(dashboard, R.id.past_appointments);
        tapRow(dashboard, "Dr. Sandra Mehta", R.id.card_view);
        idleUntil("the completed one", () -> shown(dashboard, R.id.user_dashboard_container) instanceof MyAppointmentDetailFragment
                && text(dashboard, R.id.status).equals("COMPLETED"));
        assertEquals(View.GONE, view(dashboard, R.id.cancel_request).getVisibility());
    }

    @Test
    public void rescheduleIsOfferedForAConsultInProgressAndRequested() {
        // An in-progress video consultation about 40 minutes ahead makes the detail offer
        // reschedule.
        videoConsultIn(40, "INPROGRESS");
        Activity dashboard = openDetail("Dr. Vikram Sandhu", false);
        assertEquals(View.VISIBLE, view(dashboard, R.id.reschedule_appointment_btn).getVisibility());
        click(dashboard, R.id.reschedule_appointment_btn);
        idleUntil("the pending detail", () -> text(dashboard, R.id.status).equals(dashboard.getString(R.string.pending_for_reschedule)));
        // The request reaches the backend: appointment 50 is stored as pending for reschedule, and
        // the button hides afterwards.
        assertEquals("PENDING_FOR_RESCHEDULE", status(50));
        assertEquals(View.GONE, view(dashboard, R.id.reschedule_appointment_btn).getVisibility());
    }

    /** Picks the given source in the upload dialog and answers the picker with a new file. */
    private File upload(Activity dashboard, int source, String name) throws Exception {
        click(dashboard, R.id.upload_reports);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(source).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The picker request the app started is read back so the result can be delivered to the
        // same request.
        Intent request = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        // For the camera, the first file the app placed in its pictures folder is filled in. For
        // the file manager, a new file in the cache folder is used.
        File file = source == R.id.camera_reuest_layout
                ? dashboard.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).listFiles()[0]
                : new File(dashboard.getCacheDir(), name);
        // The content "report " plus the name lets later checks recognise the file after upload
        // and download.
        Files.write(file.toPath(), ("report " + name).getBytes());
        shadowOf(dashboard).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return file;
    }

    @Test
    public void reportIsUploadedOpenedAndRemoved() throws Exception {
        Activity dashboard = openDetail("Dr. Sandra Mehta", false);
        upload(dashboard, R.id.file_manager_request, "ecg.pdf");
        ListView files = (ListView) view(dashboard, R.id.uploaded_files_listview);
        idleUntil("the attached file", () -> files.getAdapter() != null && files.getAdapter().getCount() == 1);
        JsonObject stored = backend.store.find("uploads", "originalName", "ecg.pdf");
        // The new upload's id must be the first id linked to appointment 1.
        assertEquals(stored.get("id"), backend.store.find("appointments", "id", "1").getAsJsonArray("uploadIds").get(0));

        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        // The download is saved under the original name with ".pdf" appended, so "ecg.pdf" becomes
        // "ecg.pdf.pdf".
        File saved = new File(dashboard.getFilesDir(), "ecg.pdf.pdf");
        idleUntil("the downloaded file", () -> saved.exists() && snackbar(dashboard).equals(dashboard.getString(R.string.file_downloaded_successfully)));
        assertEquals("report ecg.pdf", new String(Files.readAllBytes(saved.toPath())));

        files.getAdapter().getView(0, null, files).findViewById(R.id.cancel_upload).performClick();
        idleUntil("the removed file", () -> files.getAdapter().getCount() == 0);
        // Removing the file from the list also unlinks it from the appointment in the backend.
        assertEquals(0, backend.store.find("appointments", "id", "1").getAsJsonArray("uploadIds").size());
    }

    @Test
    public void awaitingRequestIsAnsweredWithACameraPhoto() throws Exception {
        // Grants the camera permission, reports a camera, and registers an activity for the
        // image-capture intent, so the camera choice can start a capture on this host.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(
                android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true);
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Activity dashboard = openDetail("Dr. Arjun Kapoor", false);
        assertEquals(View.VISIBLE, view(dashboard, R.id.awaiting_detail_layout).getVisibility());
        upload(dashboard, R.id.camera_reuest_layout, "knee");
        // The photo must be linked to the first awaiting request of appointment 2, not to the
        // appointment itself.
        idleUntil("the attached photo", () -> backend.store.find("appointments", "id", "2").getAsJsonArray("awaitingDetails")
                .get(0).getAsJsonObject().getAsJsonArray("uploadIds").size() == 1);
        // The dashboard must not be finishing while the refreshed detail shows the status AWAITING
        // again.
        idleUntil("the refreshed detail", () -> !dashboard.isFinishing() && text(dashboard, R.id.status).equals("AWAITING"));
        click(dashboard, R.id.all_uploaded);
        idleUntil("the resubmitted request", () -> text(dashboard, R.id.status).equals("RESUBMITTED"));
        assertEquals("RESUBMITTED", status(2));
    }

    @Test
    public void paidNotesOpenAndQuestionsAreSentAndListed() {
        Activity dashboard = openDetail("Dr. Vikram Sandhu", true);
        // The notes screen is a separate fragment found by the "doctor_consult" tag, not the
        // container's fragment.
        Fragment notes = dashboard.getFragmentManager().findFragmentByTag("doctor_consult");
        idleUntil("the notes", () -> !notes.isHidden() && notes.getView().findViewById(R.id.recommedation_layout).isShown());
        notes.getView().findViewById(R.id.view_recomdation).performClick();
        File saved = new File(dashboard.getFilesDir(), "opd_notes_5.pdf");
        idleUntil("the notes file", saved::exists);
        ListView addenda = notes.getView().findViewById(R.id.additional_file_listview);
        addenda.getAdapter().getView(0, null, addenda).findViewById(R.id.view_file).performClick();
        idleUntil("the addendum", () -> new File(dashboard.getFilesDir(), "mri_advice.pdf.pdf").exists());

        notes.getView().findViewById(R.id.chat_window_arrow).performClick();
        RecyclerView chat = notes.getView().findViewById(R.id.chat_recylerview);
        // One query already exists, so sending one more makes two, and the stored list holds the
        // new text at index 1.
        assertEquals(1, chat.getAdapter().getItemCount());
        ((TextView) notes.getView().findViewById(R.id.input_message)).setText("Can I take them with coffee?");
        notes.getView().findViewById(R.id.submit).performClick();
        idleUntil("the sent question", () -> chat.getAdapter().getItemCount() == 2);
        assertEquals("Can I take them with coffee?", backend.store.list("consultationQueries").get(1).getAsJsonObject()
                .get("queryOrReply").getAsString());
    }

    @Test
    public void paymentIsUnpaidFromTheListAndPaidForNotesWhenTheSdkSaysSo() {
        Activity dashboard = openAppointments();
        click(dashboard, R.id.past_appointments);
        // With no answer prepared for the payment SDK, paying from the list fails and appointment
        // 4 keeps its status.
        tapRow(dashboard, "Dr. Sandra Mehta", R.id.paynow);
        idleUntil("the unpaid answer", () -> snackbar(dashboard).equals(dashboard.getString(R.string.payment_transaction_failed)));
        assertEquals("COMPLETED", status(4));

        tapRow(dashboard, "Dr. Sandra Mehta", R.id.card_view);
        idleUntil("the detail", () -> shown(dashboard, R.id.user_dashboard_container) instanceof MyAppointmentDetailFragment
                && text(dashboard, R.id.status).equals("COMPLETED"));
        android.os.Bundle paid = new android.os.Bundle();
        paid.putString("STATUS", "TXN_SUCCESS");
        paid.putString("ORDERID", "ORD4_2");
        paid.putString("TXNAMOUNT", "500");
        paid.putString("TXNID", "T1");
        // Sets a static answer on the payment SDK class that reports a successful transaction for
        // the pay button below.
        com.paytm.pgsdk.PaytmPGService.sTestAnswer = paid;
        dashboard.getFragmentManager().findFragmentByTag("doctor_consult").getView().findViewById(R.id.paynow).performClick();
        idleUntil("the paid notes", () -> text(dashboard, R.id.status).equals("PAID"));
        assertEquals("PAID", status(4));
    }

    @Test
    public void joinBannerShowsForAConsultDueAndJoinsItsMeeting() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // 10 minutes ahead, scheduled: the list shows the join banner for this appointment.
        videoConsultIn(10, "SCHEDULED");
        Activity dashboard = openAppointments();
        assertEquals(View.VISIBLE, view(dashboard, R.id.video_call_layout).getVisibility());
        click(dashboard, R.id.join_now_button);
        // The join is done once the meeting SDK records the expected meeting number; the display
        // name must be the signed-in account holder's.
        idleUntil("the join", () -> "8100000050".equals(us.zoom.sdk.ZoomSDK.getInstance().getLastMeetingNumber()));
        assertEquals("Asha Verma", us.zoom.sdk.ZoomSDK.getInstance().getLastDisplayName());
    }

    @Test
    public void joinBannerStaysHiddenOutsideItsWindowWhileTheDetailOffersJoinInProgress() {
        videoConsultIn(40, "INPROGRESS");
        Activity dashboard = openAppointments();
        // 40 minutes ahead the list keeps its banner hidden, yet the detail of the same
        // in-progress consultation still shows a join button.
        assertEquals(View.GONE, view(dashboard, R.id.video_call_layout).getVisibility());
        tapRow(dashboard, "Dr. Vikram Sandhu", R.id.card_view);
        idleUntil("the detail", () -> shown(dashboard, R.id.user_dashboard_container) instanceof MyAppointmentDetailFragment
                && text(dashboard, R.id.status).length() > 0);
        assertEquals(View.VISIBLE, view(dashboard, R.id.join_now).getVisibility());
    }
}
