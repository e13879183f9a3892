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
        idleUntil("the list", () -> shown(dashboard, R.id.user_dashboard_container) instanceof MyAppointmentFragment
                && text(dashboard, R.id.total_items_found).length() > 0);
        return dashboard;
    }

    private static View view(Activity activity, int id) {
        return shown(activity, R.id.user_dashboard_container).getView().findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        view(activity, id).performClick();
    }

    /** The doctor names of the list's rows, in order. */
    private static String rows(Activity activity) {
        RecyclerView list = (RecyclerView) view(activity, R.id.my_appointments_recyclerview);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(names.length() == 0 ? "" : ", ").append(((TextView) list.getChildAt(i).findViewById(R.id.doctor_name)).getText());
        }
        return names.toString();
    }

    /** Taps the row of the given doctor, or its pay button, and waits for what it opens. */
    private static void tapRow(Activity activity, String doctor, int viewId) {
        RecyclerView list = (RecyclerView) view(activity, R.id.my_appointments_recyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.doctor_name)).getText().toString().equals(doctor)) {
                list.getChildAt(i).findViewById(viewId).performClick();
                return;
            }
        }
        throw new AssertionError("No row for " + doctor + " in " + rows(activity));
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
        TextView text = find(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
        return text == null ? "" : text.getText().toString();
    }

    private static TextView find(View view, int id) {
        TextView found = view.getId() == id ? (TextView) view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView child = find(((ViewGroup) view).getChildAt(i), id);
            found = child != null ? child : found;
        }
        return found;
    }

    private String status(int appointmentId) {
        return backend.store.find("appointments", "id", String.valueOf(appointmentId)).get("status").getAsString();
    }

    /** A video consultation of Asha with Dr. Vikram Sandhu, starting the given minutes from now. */
    private void videoConsultIn(int minutes, String status) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        String[] start = format.format(new Date(System.currentTimeMillis() + minutes * 60_000L + 30_000L)).split(" ");
        JsonObject appt = JsonParser.parseString("{id: 50, patientId: 1, bookedById: 1, doctorId: 104, consultationTypeId: 3,"
                + " createdDateTime: '01/06/2024 09:00:00', fee: 1800, paymentStatus: 'PREPAID', uploadIds: [], awaitingDetails: []}").getAsJsonObject();
        appt.addProperty("status", status);
        appt.addProperty("scheduledDate", start[0]);
        appt.addProperty("scheduledTime", start[1]);
        backend.store.list("appointments").add(appt);
    }

    private static void pickDate(Activity activity, int imageId, int year, int month, int day) {
        click(activity, imageId);
        activity.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("DatePickerDiaog") != null
                ? (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("DatePickerDiaog")
                : (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("DatePickerDialog");
        picker.onDayOfMonthSelected(year, month, day);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        activity.getFragmentManager().executePendingTransactions();
    }

    @Test
    public void listHasUpcomingAndPastTabsWithCountsRefreshesAndDialsTheHelpLine() throws Exception {
        Activity dashboard = openAppointments();
        assertEquals("4 appointments found", text(dashboard, R.id.total_items_found));
        assertEquals("Dr. Vikram Sandhu, Dr. Sandra Mehta, Dr. Arjun Kapoor, Yet to be assigned", rows(dashboard));
        click(dashboard, R.id.past_appointments);
        assertEquals("3 appointments found", text(dashboard, R.id.total_items_found));

        videoConsultIn(60 * 24 * 3, "SCHEDULED");
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view(dashboard, R.id.swipeContainer))).onRefresh();
        idleUntil("the refreshed upcoming tab", () -> text(dashboard, R.id.total_items_found).startsWith("5 "));

        click(dashboard, R.id.call_us_number);
        Intent dial = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + text(dashboard, R.id.call_us_number), dial.getData().toString());
    }
}
