/*
 * Drives the second half of booking in Robolectric against the backend of BackendTestBase: problem
 * description and uploads, slot choice and the server-side hold, payment and the confirmation
 * screens. Each test opens a fragment directly in MainActivity's container with a Bundle built
 * like the one the previous screen passes, then waits with idleUntil for screens, snackbars or
 * store changes. The device time zone is fixed for every test, and counts of seeded appointments
 * and uploads taken after sign-in serve as baselines, so assertions compare added records rather
 * than totals. Payment outcomes are steered through a static answer on the payment service, and
 * hold expiry through the looper clock or a store setting.
 */
package app.ui.new_user.patient_appointment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mds.medanta.R;
import com.paytm.pgsdk.PaytmPGService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import app.BackendTestBase;
import app.model.Profile;
import app.model.search_doctor.DoctorDto;
import app.prefs.Prefs;
import app.ui.medanta_user.medanta_user_dashboard.MedantaDashboardActivity;
import app.ui.new_user.home.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking, second half: problem and files, slots and hold, payment, confirmation. */
public class SlotsAndPaymentTest extends BackendTestBase {

    /**
     * The seeded account (id 1) that signs in before every test and books for herself.
     */
    private static final String ASHA = "asha.verma@example.com";
    private MainActivity main;
    /**
     * The zone in force before the test, put back in restoreZone so later test classes see the
     * original default.
     */
    private TimeZone zone;
    /** The seeded appointments and uploads of the other areas, which these lists start with. */
    private int seededAppointments;
    /**
     * Uploads present before the test; upload waits compare against this count plus the files
     * added.
     */
    private int seededUploads;

    @Before
    public void deviceInIndia() {
        zone = TimeZone.getDefault();
        // App and test both compute "tomorrow" with the default zone, so fixing it keeps the held
        // date and LocalDate.now() in step.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(ASHA, true);
        // Counted after sign-in so the baseline includes everything the store held before the test
        // books anything.
        seededAppointments = backend.store.list("appointments").size();
        seededUploads = backend.store.list("uploads").size();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The arguments TypeOfConsult passes on for Asha booking for herself. */
    private Bundle booking(int doctorId, int typeId, String fee) {
        JsonObject doctor = backend.store.find("doctors", "id", String.valueOf(doctorId));
        Bundle args = new Bundle();
        // patient_id "1" is the signed-in account itself, matching is_appointment_for_myself.
        args.putString("patient_id", "1");
        args.putString("is_appointment_for_myself", "true");
        args.putString("selected_patient", "MySelf");
        args.putString("doctor_id", String.valueOf(doctorId));
        args.putSerializable("doctor_dto", new Gson().fromJson(doctor, DoctorDto.class));
        args.putString("selected_doctor", doctor.get("firstName").getAsString() + " " + doctor.get("lastName").getAsString());
        // The consult mode is the stored name of the consultation type, as the previous screen
        // would show it.
        args.putString("selected_consult_mode", backend.store.find("consultationTypes", "id", String.valueOf(typeId)).get("name").getAsString());
        // Type ids start at 1 while the list position starts at 0, e.g. typeId 3 becomes position
        // 2.
        args.putInt("selected_consult_type", typeId - 1);
        args.putString("consultation_fee", fee);
        return args;
    }

    private Fragment open(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        // Added on top with a back-stack entry, so back on the opened screen returns to what was
        // beneath it.
        main.getFragmentManager().beginTransaction().add(R.id.container, fragment).addToBackStack(null).commit();
        return shown(main, R.id.container);
    }

    private Fragment top() {
        return shown(main, R.id.container);
    }

    private View view(int id) {
        return top().getView().findViewById(id);
    }

    private void showing(Class<?> screen) {
        // Waits for the type only, not for the view; callers that look up widgets right after rely
        // on the view being created together with the switch.
        idleUntil(screen.getSimpleName(), () -> screen.isInstance(top()));
    }

    private List<String> snackbars() {
        List<String> texts = new ArrayList<>();
        collect(main.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Gathers every snackbar text in the tree, including ones still leaving, so a message is found
     * even if another shows over it.
     */
    private static void collect(View v, List<String> texts) {
        if (v.getId() == com.google.android.material.R.id.snackbar_text) {
            texts.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }

    private void snackbarSays(String text) {
        idleUntil("snackbar " + text, () -> snackbars().contains(text));
    }

    private JsonObject last(String list) {
        int n = backend.store.list(list).size();
        // Returns the most recently added record of the list, or null when it is empty.
        return n == 0 ? null : backend.store.list(list).get(n - 1).getAsJsonObject();
    }

    /** PatientCondition with a query, on to BookSlots with the stand-in's slots. */
    private void toSlots(Bundle args) {
        // Opening the condition screen first and proceeding makes it pass the query on to the
        // slots screen with its own arguments.
        open(new PatientConditionFragment(), args);
        ((EditText) view(R.id.patient_query_edit_text)).setText("Chest pain when climbing stairs");
        view(R.id.proceed).performClick();
        showing(BookSlotsFragment.class);
    }

    /** Taps tomorrow in the date strip (its first slot is picked) and books it. */
    private void holdTomorrowsFirstSlot() {
        RecyclerView dates = (RecyclerView) view(R.id.date_recycler_view);
        // The date strip lays out its rows only when the looper runs; without this the holder
        // lookup below returns null.
        shadowOf(Looper.getMainLooper()).idle();
        // Adapter position 1 is the day after the first date of the strip.
        dates.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item).performClick();
        // Runs the click's effects, including choosing the first slot, before booking.
        shadowOf(Looper.getMainLooper()).idle();
        view(R.id.book_appointment).performClick();
    }

    private void toReview(Bundle args) {
        toSlots(args);
        holdTomorrowsFirstSlot();
        showing(AppointmentWithPrepaymentDetailFragment.class);
        // The fee text appears once the review screen has loaded the booking, recognised by its
        // "Rs" prefix.
        idleUntil("the fee", () -> ((TextView) view(R.id.consultation_fees)).getText().toString().startsWith("Rs"));
    }

    /** The first file attached to an appointment, as the stand-in keeps it. */
    private JsonObject upload(JsonObject appointment) {
        // Only the first upload id is read, so tests with several files check only the first.
        return backend.store.find("uploads", "id", appointment.getAsJsonArray("uploadIds").get(0).getAsString());
    }

    private File document(String name, String content) throws Exception {
        File file = new File(main.getCacheDir(), name);
        // Content is written in the default charset; an empty string gives a zero-byte file, which
        // the server refuses.
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    /** Picks a document through the upload dialog's file-manager row. */
    private void attach(int uploadView, File file) {
        view(uploadView).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.file_manager_request).performClick();
        // Confirms the app started a chooser for the file manager before a result is handed back.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        // The result goes straight to the top fragment's onActivityResult with a file URI, without
        // routing through the activity.
        top().onActivityResult(3, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void chooseDoctorForMeBooksAtOnceThenAttachesTheDocuments() throws Exception {
        Bundle args = booking(101, 1, "1500");
        // With this flag the condition screen books directly, without the slot and payment
        // screens.
        args.putBoolean("choose_doctor_for_me", true);
        open(new PatientConditionFragment(), args);
        ((EditText) view(R.id.patient_query_edit_text)).setText("Pain in both knees");
        attach(R.id.upload_file, document("knee-xray.pdf", "%PDF-1.4 x-ray report"));
        // The file is uploaded as soon as it is picked, before the booking exists; it is linked to
        // the appointment when that is created.
        idleUntil("the upload", () -> backend.store.list("uploads").size() == seededUploads + 1);
        snackbarSays(main.getString(R.string.file_uploaded_successfully));

        view(R.id.proceed).performClick();
        showing(AppointmentConfirmationFragment.class);
        JsonObject booked = last("appointments");
        // A choose-doctor booking is stored as requested, with the query and the uploaded file
        // attached.
        assertEquals("REQUESTED", booked.get("status").getAsString());
        assertEquals("Pain in both knees", booked.get("patientQuery").getAsString());
        assertEquals("knee-xray.pdf", upload(booked).get("originalName").getAsString());
        assertEquals(main.getString(R.string.appointment_confirmation_for_choose_doctor),
                ((TextView) view(R.id.appointment_confirm_with_textview)).getText().toString());
    }

    @Test
    public void aRefusedUploadRemovesThatFileOnly() throws Exception {
        open(new PatientConditionFragment(), booking(101, 1, "1500"));
        attach(R.id.upload_file, document("report.pdf", "blood report"));
        idleUntil("the upload", () -> backend.store.list("uploads").size() == seededUploads + 1);
        // The empty file is refused; the list keeps only the first, earlier upload.
        attach(R.id.upload_file, document("empty.pdf", ""));
        snackbarSays(main.getString(R.string.error_in_uploading));
        ListView files = (ListView) view(R.id.uploaded_views);
        assertEquals(1, files.getAdapter().getCount());
        assertEquals("report.pdf", ((TextView) files.getAdapter().getView(0, null, files).findViewById(R.id.uploaded_item)).getText().toString());
    }

    /** Picks a row of the upload dialog and answers the app's request with result. */
    private Intent pick(int row, Intent result) {
        view(R.id.upload_file).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(row).performClick();
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        // A null result means a camera request: the camera returns no data, so an 8x8 JPEG is
        // written to the URI the app supplied in EXTRA_OUTPUT.
        if (result == null) {
            try (java.io.OutputStream out = main.getContentResolver().openOutputStream(asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
        // Unlike attach, the result is delivered through the activity, so the fragment gets it as
        // it would from a real start.
        shadowOf(main).receiveResult(asked, android.app.Activity.RESULT_OK, result);
        return asked;
    }

    @Test
    public void aCameraPhotoAndAGalleryPickAreUploadedAndListed() throws Exception {
        // The FileProvider must be registered under the app's authority for getUriForFile and for
        // writing to the camera output URI.
        Robolectric.buildContentProvider(FileProvider.class).create(main.getPackageManager()
                .resolveContentProvider("com.mds.medanta.provider", PackageManager.GET_META_DATA));
        // Camera feature, permission and an activity answering ACTION_IMAGE_CAPTURE are all set
        // up, so the capture intent resolves.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ComponentName camera = new ComponentName("com.example.camera", "Capture");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(camera, capture);
        open(new PatientConditionFragment(), booking(101, 1, "1500"));

        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick(R.id.camera_reuest_layout, null).getAction());
        idleUntil("the photo", () -> backend.store.list("uploads").size() == seededUploads + 1);
        // The gallery pick returns a content URI from the same provider, as a gallery app would.
        Uri picked = FileProvider.getUriForFile(main, "com.mds.medanta.provider", document("beach.png", "\u0089PNG picture"));
        assertEquals(Intent.ACTION_PICK, pick(R.id.gallery_request_image, new Intent().setData(picked)).getAction());
        idleUntil("the picture", () -> backend.store.list("uploads").size() == seededUploads + 2);

        ListView files = (ListView) view(R.id.uploaded_views);
        assertEquals(2, files.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            String shown = ((TextView) files.getAdapter().getView(i, null, files).findViewById(R.id.uploaded_item)).getText().toString();
            JsonObject stored = backend.store.list("uploads").get(seededUploads + i).getAsJsonObject();
            assertEquals(shown, stored.get("originalName").getAsString());
            // The app names the photo JPEG_ plus an 8-digit and a 6-digit part and a number, and
            // the gallery file MyFile plus a number, keeping the extension.
            assertTrue(shown, shown.matches(i == 0 ? "JPEG_\\d{8}_\\d{6}_\\d+\\.jpg" : "MyFile\\d+\\.png"));
            assertTrue(stored.get("size").getAsInt() > 0);
        }
    }

    @Test
    public void slotsComeFromTheScheduleAndBookingHoldsOneForFiveMinutes() {
        toSlots(booking(101, 1, "1500"));
        RecyclerView hospitals = (RecyclerView) view(R.id.medanta_city_recycler_view);
        shadowOf(Looper.getMainLooper()).idle();
        // Hospitals are listed too; position 0 must be laid out by the looper run first.
        assertEquals("Medanta Gurugram", ((TextView) hospitals.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item)).getText().toString());
        holdTomorrowsFirstSlot();
        showing(AppointmentWithPrepaymentDetailFragment.class);
        JsonObject hold = last("slotHolds");
        assertEquals("09:00", hold.get("time").getAsString());
        assertEquals(java.time.LocalDate.now().plusDays(1).toString(), hold.get("date").getAsString());
        long left = hold.get("expiresAt").getAsLong() - System.currentTimeMillis();
        // The hold lasts five minutes: the remaining time must be above 290000 ms and at most
        // 300000 ms, allowing ten seconds of test time.
        assertTrue(left > 290_000 && left <= 300_000);
        // A running hold shows the countdown.
        assertEquals(View.VISIBLE, view(R.id.counter_time_layout).getVisibility());
        idleUntil("the fee", () -> ((TextView) view(R.id.consultation_fees)).getText().toString().equals("Rs 1500"));
    }

    @Test
    public void aSlotTakenMeanwhileGivesTheServersMessage() {
        toSlots(booking(101, 1, "1500"));
        JsonObject other = new JsonObject();
        other.addProperty("blockedRefId", "BLK-OTHER");
        other.addProperty("accountId", 2);
        other.addProperty("doctorId", 101);
        other.addProperty("date", java.time.LocalDate.now().plusDays(1).toString());
        other.addProperty("time", "09:00");
        other.addProperty("expiresAt", System.currentTimeMillis() + 60_000);
        // Another account already holds the same doctor, date and 09:00 slot for a minute, so
        // booking that slot is refused.
        backend.store.list("slotHolds").add(other);
        holdTomorrowsFirstSlot();
        snackbarSays("This slot is no longer available. Please choose another slot.");
        assertTrue(top() instanceof BookSlotsFragment);
    }

    @Test
    public void preferredDateRequestIsBookedWithoutPaymentOrHold() {
        Bundle args = booking(101, 3, "1000");
        args.putBoolean("slots_not_available", true);
        open(new PrefrredSlotAndRemarksFragment(), args);
        // The date picker's dialog can't be drawn here (its library assets are not packaged for
        // Robolectric), so the date it would set is put in place as its listener does.
        java.time.LocalDate day = java.time.LocalDate.now().plusDays(3);
        // Zero-padded day/month/year, e.g. day 7 of March gives "07/03/" and the year.
        String date = String.format("%02d/%02d/%d", day.getDayOfMonth(), day.getMonthValue(), day.getYear());
        setField(top(), "preferredDate", date);
        // getDeclaredField looks only at the fragment's own class, so both fields must be declared
        // there, not in a superclass.
        setField(top(), "mSelectedDate", java.sql.Date.valueOf(day));
        view(R.id.evening_slot_layout).performClick();
        ((EditText) view(R.id.time_slot_edit_text)).setText("After 5 pm please");
        view(R.id.proceed).performClick();
        showing(AppointmentWithPrepaymentDetailFragment.class);
        // A preferred-date request holds no slot, so no countdown shows.
        assertEquals(View.GONE, view(R.id.counter_time_layout).getVisibility());

        view(R.id.proceed).performClick();
        showing(AppointmentConfirmationFragment.class);
        JsonObject booked = last("appointments");
        assertEquals("REQUESTED", booked.get("status").getAsString());
        // The server stores the preferred date with a midnight time appended.
        assertEquals(date + " 00:00:00", booked.get("preferredDate").getAsString());
        assertEquals("After 5 pm please", booked.get("remarks").getAsString());
        // No hold was ever created for this request.
        assertEquals(0, backend.store.list("slotHolds").size());
    }

    private static void setField(Object target, String name, Object value) {
        try {
            java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void unpaidPaymentLeavesTheBookingUnpaidAndReleasesTheSlot() {
        toReview(booking(101, 1, "1500"));
        ((EditText) view(R.id.coupen_code_edit_text)).setText("NOPE");
        view(R.id.apply_coupen_code).performClick();
        snackbarSays(main.getString(R.string.invalid_coupon_code));
        assertEquals("Rs 1500", ((TextView) view(R.id.consultation_fees)).getText().toString());
        assertEquals("", ((TextView) view(R.id.consultation_fees_after_coupon)).getText().toString());
        ((EditText) view(R.id.coupen_code_edit_text)).setText("WELCOME20");
        view(R.id.apply_coupen_code).performClick();
        // WELCOME20 takes 20% off 1500, giving 1200.
        idleUntil("the coupon", () -> ((TextView) view(R.id.consultation_fees_after_coupon)).getText().toString().equals("Rs 1200"));

        // With no test answer set on the payment service, payment fails: the booking stays unpaid
        // at the discounted fee, its order pending, the hold released and the user back on the
        // slots.
        view(R.id.proceed).performClick();
        snackbarSays(main.getString(R.string.payment_transaction_failed));
        showing(BookSlotsFragment.class);
        JsonObject booked = last("appointments");
        assertEquals("UNPAID", booked.get("paymentStatus").getAsString());
        assertEquals(1200, booked.get("fee").getAsInt());
        assertEquals("PENDING", last("paymentOrders").get("status").getAsString());
        assertEquals(0, backend.store.list("slotHolds").size());
    }

    @Test
    public void aTestsPaidAnswerConfirmsTheBooking() {
        toReview(booking(101, 1, "1500"));
        Bundle paid = new Bundle();
        paid.putString("STATUS", "TXN_SUCCESS");
        paid.putString("TXNID", "TXN778899");
        // A success answer set on the payment service's static field makes the payment return as
        // paid.
        PaytmPGService.sTestAnswer = paid;
        view(R.id.proceed).performClick();
        showing(AppointmentConfirmationFragment.class);
        JsonObject booked = last("appointments");
        assertEquals("SCHEDULED", booked.get("status").getAsString());
        assertEquals("PAID", booked.get("paymentStatus").getAsString());
        assertEquals("SUCCESS", last("paymentOrders").get("status").getAsString());
        // A paid booking shows the no-refund notice.
        assertEquals(View.VISIBLE, view(R.id.refund_wont_allowed).getVisibility());
    }

    @Test
    public void payLaterOrAZeroFeeSchedulesTheHeldSlotWithoutPayment() {
        toReview(booking(101, 3, "1000"));
        // Pay later schedules the held 14:00 slot without payment.
        view(R.id.pay_later_button).performClick();
        showing(AppointmentConfirmationFragment.class);
        JsonObject later = last("appointments");
        assertEquals("SCHEDULED", later.get("status").getAsString());
        assertEquals("UNPAID", later.get("paymentStatus").getAsString());
        assertEquals("14:00:00", later.get("scheduledTime").getAsString());
        assertEquals("Your appointment is booked with Dr. Sandra Mehta",
                ((TextView) view(R.id.appointment_confirm_with_textview)).getText().toString());

        // With fee "0" the payment card is hidden and proceeding books without an order.
        toReview(booking(102, 2, "0"));
        assertEquals(View.GONE, view(R.id.payment_cardview).getVisibility());
        view(R.id.proceed).performClick();
        showing(AppointmentConfirmationFragment.class);
        assertEquals("NOT_REQUIRED", last("appointments").get("paymentStatus").getAsString());
        assertEquals("SCHEDULED", last("appointments").get("status").getAsString());
        // Both lists empty: the sum is 0 only if no order and no hold remain.
        assertEquals(0, backend.store.list("paymentOrders").size() + backend.store.list("slotHolds").size());
    }

    @Test
    public void leavingOrTheHoldRunningOutReleasesTheSlot() {
        toReview(booking(101, 1, "1500"));
        // Back from the review releases the hold at once.
        view(R.id.back_layout).performClick();
        showing(BookSlotsFragment.class);
        assertEquals(0, backend.store.list("slotHolds").size());

        holdTomorrowsFirstSlot();
        showing(AppointmentWithPrepaymentDetailFragment.class);
        // Advancing the looper clock five minutes runs the countdown out, which returns to the
        // slots and releases the hold.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        showing(BookSlotsFragment.class);
        assertEquals(0, backend.store.list("slotHolds").size());

        // Holds now expire immediately on the server, so proceeding finds the hold gone and no
        // appointment is added.
        backend.store.data.addProperty("slotHoldSeconds", 0);
        holdTomorrowsFirstSlot();
        showing(AppointmentWithPrepaymentDetailFragment.class);
        view(R.id.proceed).performClick();
        snackbarSays("Your time has elapsed. Please pick the slot again.");
        showing(BookSlotsFragment.class);
        assertEquals(seededAppointments, backend.store.list("appointments").size());
    }

    /** An appointment booked earlier, as the stand-in keeps it. */
    private JsonObject appointment(String status, String paymentStatus) {
        // JsonParser accepts the single-quoted JSON because it parses leniently.
        JsonObject a = JsonParser.parseString("{'id': 41, 'bookedById': 1, 'patientId': 1, 'doctorId': 101, 'consultationTypeId': 1,"
                + "'scheduledDate': '20/01/2031', 'scheduledTime': '09:30:00',"
                + "'clinicCode': 'CARD1', 'facilityId': 'GH', 'fee': 1500, 'uploadIds': []}").getAsJsonObject();
        a.addProperty("status", status);
        a.addProperty("paymentStatus", paymentStatus);
        backend.store.list("appointments").add(a);
        return a;
    }

    @Test
    public void confirmationQuestionsThenRequestSubmittedAndLaterOnFirstLoginAsksForTerms() throws Exception {
        JsonObject booked = appointment("SCHEDULED", "PAID");
        Bundle args = booking(101, 1, "1500");
        // The id matches the appointment stored above, so the confirmation screen loads it.
        args.putInt("id", 41);
        args.putBoolean("is_slot_booked", true);
        open(new AppointmentConfirmationFragment(), args);
        view(R.id.help_to_doctor_layout).performClick();
        showing(HelpToDoctorFragment.class);
        // Yes answers the first question; answers is stored in question order, with the allergy at
        // index 3.
        view(R.id.yes_button).performClick();
        ((EditText) view(R.id.days_edit_text)).setText("3");
        ((EditText) view(R.id.allergy_editbox)).setText("Penicillin");
        attach(R.id.upload_prescription, document("old-prescription.pdf", "Rx: aspirin"));
        idleUntil("the upload", () -> backend.store.list("uploads").size() == seededUploads + 1);
        view(R.id.proceed).performClick();
        showing(AppointmentCompleteFragment.class);
        assertEquals("Yes", booked.getAsJsonArray("answers").get(0).getAsString());
        assertEquals("Penicillin", booked.getAsJsonArray("answers").get(3).getAsString());
        assertEquals("old-prescription.pdf", upload(booked).get("originalName").getAsString());

        // With the first-login flag set, do it later asks for the terms and then opens password
        // change.
        Prefs.setIsUserFirstLogin(main, true);
        view(R.id.do_it_later).performClick();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        showing(app.ui.new_user.login.ChangeNewPasswordFragment.class);
        assertTrue(top().getArguments().getBoolean("is_first_login"));
    }

    @Test
    public void doItLaterOtherwiseOpensTheDashboard() {
        Bundle args = booking(101, 1, "1500");
        args.putInt("id", 41);
        open(new AppointmentConfirmationFragment(), args);
        view(R.id.do_it_later).performClick();
        // Without that flag do it later starts the dashboard activity.
        assertEquals(MedantaDashboardActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** UserExisting as the signed-in doctor search opens it, with one of its booking flags. */
    private void fromSignedInSearch(String flag, int locationId) {
        JsonElement account = backend.store.find("accounts", "id", "1");
        Bundle args = new Bundle();
        args.putSerializable("profile", new Gson().fromJson(account, Profile.class));
        // An empty family list, so only myself can be chosen.
        args.putString("list_of_family", "[]");
        args.putString("email", ASHA);
        args.putBoolean(flag, true);
        // Location id chosen from the search; 2 selects the vaccination centre.
        args.putInt("covid_location_id", locationId);
        open(new UserExistingFragment(), args);
        view(R.id.myself).performClick();
        view(R.id.proceed).performClick();
    }

    @Test
    public void instantConsultationHoldsTheEarliestSlotAndOpensTheReview() {
        fromSignedInSearch("is_instant_booking", 0);
        showing(AppointmentWithPrepaymentDetailFragment.class);
        JsonObject hold = last("slotHolds");
        // Instant booking holds the earliest slot of doctor 104 and opens the review at once, with
        // fee Rs 1800 and Video Call.
        assertEquals(104, hold.get("doctorId").getAsInt());
        idleUntil("the fee", () -> ((TextView) view(R.id.consultation_fees)).getText().toString().equals("Rs 1800"));
        assertEquals("Video Call", ((TextView) view(R.id.consultation_mode)).getText().toString());
    }

    @Test
    public void vaccinationOpensTheCentresSlots() {
        fromSignedInSearch("is_covid_vaccination", 2);
        showing(BookSlotsFragment.class);
        assertEquals("103", top().getArguments().getString("doctor_id"));
        // Vaccination opens the centre doctor's slots with the VACC1 clinic code and no
        // preferred-slot option.
        assertEquals("VACC1", top().getArguments().getString("eclinic_code"));
        assertEquals(View.GONE, view(R.id.preferred_slot_layout).getVisibility());
    }

    @Test
    public void payingAnExistingAppointmentAppliesTheCouponThenTheSdk() {
        JsonObject booked = appointment("SCHEDULED", "UNPAID");
        Bundle args = new Bundle();
        args.putString("appointmentId", "41");
        // The screen is opened for an existing appointment by id, with prepayment off.
        args.putBoolean("isPrepaymentEnabled", false);
        open(new AppointmentWithPrepaymentDetailFragment(), args);
        idleUntil("the fee", () -> ((TextView) view(R.id.consultation_fees)).getText().toString().equals("Rs 1500"));
        ((EditText) view(R.id.coupen_code_edit_text)).setText("FLAT300");
        view(R.id.apply_coupen_code).performClick();
        // FLAT300 takes 300 off 1500, giving 1200.
        idleUntil("the coupon", () -> ((TextView) view(R.id.consultation_fees_after_coupon)).getText().toString().equals("Rs 1200"));

        view(R.id.proceed).performClick();
        snackbarSays(main.getString(R.string.payment_transaction_failed));
        // The coupon and the reduced amount due are saved on the appointment and the order is for
        // 1200, yet with no test answer the payment fails and the appointment stays unpaid.
        assertEquals(1200, booked.get("amountDue").getAsInt());
        assertEquals("FLAT300", booked.get("couponCode").getAsString());
        assertEquals("1200", String.valueOf(last("paymentOrders").get("amount").getAsInt()));
        assertEquals("UNPAID", booked.get("paymentStatus").getAsString());
        assertNull(PaytmPGService.sTestAnswer);
    }
}
