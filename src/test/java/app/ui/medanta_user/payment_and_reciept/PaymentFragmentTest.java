/*
 * Checks the payments screen of the signed-in dashboard against the test backend: its list, the
 * filter panel, paying a due bill and downloading a receipt. openPayments builds the dashboard,
 * and tapDrawerPayments opens the screen from the drawer and stores the shown fragment's view in
 * mScreen. The other helpers read their views from mScreen, so one of those two must run first. A
 * reload of the list is detected by a new adapter object, and messages are found by walking the
 * window's view tree for snackbar text. Some tests edit backend.store first, and the pay test sets
 * the payment service's static test answer to decide the payment result.
 */
package app.ui.medanta_user.payment_and_reciept;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.paytm.pgsdk.PaytmPGService;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.BackendTestBase;
import app.prefs.Prefs;
import app.ui.medanta_user.medanta_user_dashboard.MedantaDashboardActivity;

import com.mds.medanta.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaymentFragmentTest extends BackendTestBase {

    private Activity mDashboard;
    /**
     * The view of the PaymentFragment found by the last tapDrawerPayments; it is replaced when the
     * drawer opens the screen again.
     */
    private View mScreen;

    /** Signs Asha in, opens the dashboard and taps the drawer's payments item. */
    private void openPayments() {
        signIn("asha.verma@example.com", true);
        mDashboard = Robolectric.buildActivity(MedantaDashboardActivity.class,
                new Intent().putExtra("selected_profile", 1)).setup().get();
        tapDrawerPayments();
    }

    private void tapDrawerPayments() {
        // The current view is kept so that a second tap, after a profile switch, waits for a new
        // fragment view instead of accepting the old one.
        View before = mScreen;
        mDashboard.findViewById(R.id.payment_and_recipt).performClick();
        idleUntil("the payments list", () -> {
            Fragment shown = shown(mDashboard, R.id.user_dashboard_container);
            mScreen = shown instanceof PaymentFragment ? shown.getView() : null;
            // A count text ending in "entries found" is taken as the sign that the list request
            // has filled the screen.
            return mScreen != null && mScreen != before && text(mScreen, R.id.total_items_found).endsWith("entries found");
        });
    }

    /** Taps a view of the screen and waits for the list to load again. */
    private void tapAndReload(View view) {
        // Filtering and pay-now are expected to set a new adapter when the list reloads, so the
        // old adapter object is compared by identity.
        RecyclerView.Adapter<?> before = list().getAdapter();
        view.performClick();
        idleUntil("the list to reload", () -> list().getAdapter() != before);
    }

    private RecyclerView list() {
        return mScreen.findViewById(R.id.payments_recyclerview);
    }

    /** The row at a position, laid out as on screen. */
    private View row(int position) {
        // A height spec of 0 is UNSPECIFIED, so the list can grow to show every row, and the
        // 4000-pixel layout attaches rows far down the list so findViewByPosition can find them by
        // adapter position.
        list().measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), 0);
        list().layout(0, 0, 720, 4000);
        return list().getLayoutManager().findViewByPosition(position);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private List<String> snackbars() {
        List<String> texts = new ArrayList<>();
        // The whole decor view is searched instead of one layout, so a snackbar under any parent
        // is found.
        collect(mDashboard.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void pickDate(int imageId, int year, int month, int day) {
        mScreen.findViewById(imageId).performClick();
        // executePendingTransactions lets the dialog fragment added by the click be found by its
        // tag at once.
        mDashboard.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) mDashboard.getFragmentManager().findFragmentByTag("DatePickerDiaog");
        // The month is zero-based: the pick of 2024, 5, 30 below is shown as "Jun 30,2024".
        picker.onDayOfMonthSelected(year, month, day);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        // This lets the dismissal after OK finish before the next pick.
        mDashboard.getFragmentManager().executePendingTransactions();
    }

    @Test
    public void listShowsTheUsersPaymentsAndThoseOfASwitchedProfile() {
        openPayments();
        // This account has five seeded payments: row 2 is an unpaid bill that shows pay-now, and
        // row 3 is a paid one that shows its receipt.
        assertEquals("5 entries found", text(mScreen, R.id.total_items_found));
        assertEquals("Dr. Meera Rao", text(row(1), R.id.doctor_name));
        assertEquals("Video Call", text(row(2), R.id.consult_type));
        assertEquals("12 Apr, 2024", text(row(2), R.id.billing_date));
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.pay_now).getVisibility());
        assertEquals(View.VISIBLE, row(3).findViewById(R.id.view_recipt).getVisibility());

        ListView members = mDashboard.findViewById(R.id.family_member_listview);
        idleUntil("the family list", () -> members.getAdapter() != null && members.getAdapter().getCount() > 0);
        // Clicking family member 0 switches the profile, and the drawer item is tapped again so
        // the screen reloads for that member, who has two payments.
        members.performItemClick(null, 0, 0);
        tapDrawerPayments();
        assertEquals("2 entries found", text(mScreen, R.id.total_items_found));
        assertEquals("Dr. Sandra Mehta", text(row(0), R.id.doctor_name));
        assertEquals("Dr. Vikram Sandhu", text(row(1), R.id.doctor_name));
    }

    @Test
    public void filterRefinesTheListAndResetClearsIt() {
        openPayments();
        mScreen.findViewById(R.id.filter_data).performClick();
        mScreen.findViewById(R.id.in_person_button).performClick();
        AutoCompleteTextView doctor = mScreen.findViewById(R.id.search_doctor_autocomplete);
        doctor.setText("San");
        idleUntil("doctor suggestions", () -> doctor.getAdapter().getCount() > 0);
        assertEquals("Sandra Mehta", doctor.getAdapter().getItem(0));
        doctor.setText("Sandra Mehta");
        // The text and the item listener are set by hand, in the same way a picked suggestion
        // would set them.
        doctor.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Month 2 is March, so the range runs from 1 Mar to 30 Jun 2024; together with in-person
        // and the doctor it leaves one entry, billed 05 Mar, 2024.
        pickDate(R.id.requested_on_from_date_image, 2024, 2, 1);
        pickDate(R.id.requested_on_to_date_image, 2024, 5, 30);
        assertEquals("Jun 30,2024", text(mScreen, R.id.requested_on_date_to_textview));
        tapAndReload(mScreen.findViewById(R.id.apply_filter));
        assertEquals("1 entries found", text(mScreen, R.id.total_items_found));
        assertEquals("05 Mar, 2024", text(row(0), R.id.billing_date));

        mScreen.findViewById(R.id.filter_data).performClick();
        // Reset clears the doctor text and the from-date text, as the checks below confirm.
        mScreen.findViewById(R.id.reset).performClick();
        assertEquals("", doctor.getText().toString());
        assertEquals("", text(mScreen, R.id.requestes_date_from_textview));
        mScreen.findViewById(R.id.in_person_button).performClick();
        mScreen.findViewById(R.id.videocall_button).performClick();
        tapAndReload(mScreen.findViewById(R.id.apply_filter));
        assertEquals("4 entries found", text(mScreen, R.id.total_items_found));
    }

    @Test
    public void payingADueKeepsItDueWhenUnpaidAndShowsItPaidOncePaid() {
        openPayments();
        // Before any test answer is set, the payment comes back unpaid: one payment order is still
        // created on the backend, bill 302 stays unpaid and pay-now stays visible.
        row(2).findViewById(R.id.pay_now).performClick();
        idleUntil("the unpaid answer", () -> snackbars().contains("Payment failed. Please try again."));
        assertEquals(1, backend.store.list("paymentOrders").size());
        assertFalse(backend.store.find("payments", "appointmentId", "302").get("paid").getAsBoolean());
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.pay_now).getVisibility());

        Bundle paid = new Bundle();
        paid.putString("STATUS", "TXN_SUCCESS");
        paid.putString("TXNAMOUNT", "800.00");
        // The field is set on the class, so it is static and holds for the next pay tap.
        PaytmPGService.sTestAnswer = paid;
        row(2).findViewById(R.id.pay_now).performClick();
        // A success both marks bill 302 paid on the backend and reloads the list, after which
        // pay-now is INVISIBLE and the receipt button is visible.
        idleUntil("the bill paid and the list reloaded", () -> snackbars().contains("Payment successful.")
                && row(2).findViewById(R.id.pay_now).getVisibility() == View.INVISIBLE);
        assertTrue(backend.store.find("payments", "appointmentId", "302").get("paid").getAsBoolean());
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.view_recipt).getVisibility());
    }

    @Test
    public void aDuePaidElsewhereReloadsTheListAsPaid() {
        openPayments();
        // Bill 302 is marked paid in the store before the tap, so pay-now reloads the list instead
        // of starting a payment, and no payment order is created.
        backend.store.find("payments", "appointmentId", "302").addProperty("paid", true);
        tapAndReload(row(2).findViewById(R.id.pay_now));
        assertEquals(View.INVISIBLE, row(2).findViewById(R.id.pay_now).getVisibility());
        assertEquals(0, backend.store.list("paymentOrders").size());
    }

    @Test
    public void receiptIsSavedAsAPdfAndOpenedWithTheViewAction() throws Exception {
        openPayments();
        row(3).findViewById(R.id.view_recipt).performClick();
        // The receipt file is named after the bill id, 301 here, and is saved in the files
        // directory.
        File receipt = new File(mDashboard.getFilesDir(), "Receipt_301.pdf");
        // peek leaves the intent in the queue, so it can be read below.
        idleUntil("the viewer", () -> shadowOf(mDashboard).peekNextStartedActivity() != null);
        String pdf = new String(Files.readAllBytes(receipt.toPath()), "US-ASCII");
        // The bytes are read as ASCII and checked for the PDF header, the doctor's name and the
        // end-of-file marker.
        assertTrue(pdf.startsWith("%PDF-") && pdf.contains("Dr. Sandra Mehta") && pdf.endsWith("%%EOF\n"));
        Intent view = shadowOf(mDashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue(view.getData().toString().endsWith("Receipt_301.pdf"));
    }

    @Test
    public void aReceiptTheServerLacksShowsAServerError() {
        openPayments();
        // Row 1 holds bill 303, so the error must appear and no receipt file may be written for
        // it.
        row(1).findViewById(R.id.view_recipt).performClick();
        idleUntil("the error", () -> snackbars().contains("Server error. Please try again."));
        assertFalse(new File(mDashboard.getFilesDir(), "Receipt_303.pdf").exists());
    }

    @Test
    public void anEmptyListShowsNoEntries() {
        // JsonObject.add replaces the seeded payments array with an empty one before the screen
        // opens, which gives the zero case: the adapter is set but holds no items.
        backend.store.data.add("payments", new JsonArray());
        openPayments();
        assertEquals("0 entries found", text(mScreen, R.id.total_items_found));
        assertEquals(0, list().getAdapter().getItemCount());
    }

    @Test
    public void aFilterWithNoMatchShowsNoEntries() {
        openPayments();
        mScreen.findViewById(R.id.filter_data).performClick();
        // The offline choice matches none of this account's payments.
        mScreen.findViewById(R.id.offline_button).performClick();
        tapAndReload(mScreen.findViewById(R.id.apply_filter));
        assertEquals("0 entries found", text(mScreen, R.id.total_items_found));
        assertEquals(0, list().getAdapter().getItemCount());
    }
}
