/*
 * Robolectric tests for the Meet a Doctor screen opened from the dashboard. They cover paged
 * search, filtering by location, booking a chosen doctor, instant booking, the vaccination
 * location dialog and the can't-find link. openMeetADoctor opens the screen and waits until its
 * three locations are loaded and the fragment's first load has finished, and every test starts
 * from it. tap sends a real down and up touch pair, because doctor rows react to touches. Booking
 * checks read the arguments of the fragment that top returns from user_dashboard_container.
 */
package app.ui.medanta_user.medanta_user_dashboard;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Fragment;

import app.ui.new_user.home.SearchForAppointmentFragment;
import app.ui.new_user.patient_appointment.UserExistingFragment;

import com.mds.medanta.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MeetToDoctorTest extends SignedInTestBase {

    private MedantaDashboardActivity openMeetADoctor() {
        MedantaDashboardActivity dashboard = openDashboard("asha.verma@example.com");
        dashboard.findViewById(R.id.meet_to_doctor).performClick();
        assertTrue(shown(dashboard, R.id.user_dashboard_container) instanceof MeetToDoctorFragment);
        Spinner locations = dashboard.findViewById(R.id.location_spinner);
        // The adapter must be set and hold 3 locations, and the fragment's own mIsFirstTimeLoad
        // flag must be false, before a test changes the search or the location.
        idleUntil("the locations", () -> locations.getAdapter() != null && locations.getAdapter().getCount() == 3
                && !((MeetToDoctorFragment) top(dashboard)).mIsFirstTimeLoad);
        return dashboard;
    }

    private static RecyclerView doctors(MedantaDashboardActivity dashboard) {
        return dashboard.findViewById(R.id.doctor_recylerview);
    }

    /** Taps a row as a finger does: the list takes rows by touch, not by click. */
    private static void tap(RecyclerView list, int position) {
        // The row must already be laid out, or findViewHolderForAdapterPosition returns null and
        // this line throws, so callers wait for the holder first.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The touch lands at the row's centre in the list's coordinates; a row with left 0 and
        // width 1080 gives x = 0 + 540 = 540.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down event at the same point, so the pair reads as a
        // tap rather than a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static Fragment top(MedantaDashboardActivity dashboard) {
        return shown(dashboard, R.id.user_dashboard_container);
    }

    @Test
    public void searchPagesAndFiltersByLocationThenBooksTheChosenDoctor() {
        // Adds 11 copies of doctor 101 with ids 201 to 211. Each copy keeps 101's other fields and
        // only its last name is changed, so together with 101 the search below finds 12 doctors.
        for (int i = 1; i <= 11; i++) {
            JsonObject doctor = backend.store.find("doctors", "id", "101").deepCopy();
            doctor.addProperty("id", 200 + i);
            doctor.addProperty("lastName", "Mehta " + i);
            backend.store.list("doctors").add(doctor);
        }
        MedantaDashboardActivity dashboard = openMeetADoctor();
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.book_instant_appointment).getVisibility());
        // The vaccination button stays hidden unless the VACCINE_CONSULTATION_APP constant is
        // enabled.
        assertEquals(View.GONE, dashboard.findViewById(R.id.covid_vaccination_button).getVisibility());

        ((EditText) dashboard.findViewById(R.id.search_doctor_input)).setText("Sandra");
        // Results come in pages of 10, so the first page shows 10 of the 12.
        idleUntil("the first page", () -> doctors(dashboard).getAdapter().getItemCount() == 10);
        // Scrolling to position 9, the last row of the first page, makes the list ask for the next
        // page: 10 + 2 = 12.
        doctors(dashboard).scrollToPosition(9);
        idleUntil("the second page", () -> doctors(dashboard).getAdapter().getItemCount() == 12);

        ((Spinner) dashboard.findViewById(R.id.location_spinner)).setSelection(2);
        // The list is hidden and the can't-find link is shown when the chosen location has no
        // doctors.
        idleUntil("no doctor in Lucknow", () -> dashboard.findViewById(R.id.cant_find_doctors).getVisibility() == View.VISIBLE
                && doctors(dashboard).getVisibility() == View.GONE);

        ((Spinner) dashboard.findViewById(R.id.location_spinner)).setSelection(1);
        idleUntil("the doctors in Gurugram", () -> doctors(dashboard).getVisibility() == View.VISIBLE
                && doctors(dashboard).getAdapter().getItemCount() >= 10);
        // Scrolls back to the top so that row 0 exists before it is tapped.
        doctors(dashboard).scrollToPosition(0);
        idleUntil("the first doctor", () -> doctors(dashboard).findViewHolderForAdapterPosition(0) != null);
        tap(doctors(dashboard), 0);
        idleUntil("the booking screen", () -> top(dashboard) instanceof UserExistingFragment);
        // The booking screen receives the tapped doctor's id, 101, as a String, with instant
        // booking off.
        assertEquals("101", top(dashboard).getArguments().getString("doctor_id"));
        assertFalse(top(dashboard).getArguments().getBoolean("is_instant_booking"));
    }

    @Test
    public void instantConsultationVaccinationAndCantFind() {
        // The constant is switched on in the store before the screen opens, so the first load
        // already sees it.
        backend.store.find("constants", "type", "VACCINE_CONSULTATION_APP").addProperty("enabled", true);
        MedantaDashboardActivity dashboard = openMeetADoctor();
        idleUntil("the vaccination button", () -> dashboard.findViewById(R.id.covid_vaccination_button).getVisibility() == View.VISIBLE);

        dashboard.findViewById(R.id.book_instant_appointment).performClick();
        idleUntil("the instant booking", () -> top(dashboard) instanceof UserExistingFragment);
        assertTrue(top(dashboard).getArguments().getBoolean("is_instant_booking"));
        // Pops back to Meet a Doctor so the next button can be clicked.
        dashboard.getFragmentManager().popBackStackImmediate();

        dashboard.findViewById(R.id.covid_vaccination_button).performClick();
        idleUntil("the locations dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Button ok = dialog.findViewById(R.id.ok_button);
        // OK with no place chosen only shows a toast, and the dialog stays open for the choice
        // below.
        ok.performClick();
        assertEquals("Please Select Location", ShadowToast.getTextOfLatestToast());
        RecyclerView places = dialog.findViewById(R.id.location_recyclerview);
        idleUntil("the places", () -> places.findViewHolderForAdapterPosition(1) != null);
        // A place is chosen by clicking the parent_layout inside its row.
        places.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.parent_layout).performClick();
        ok.performClick();
        idleUntil("the vaccination booking", () -> top(dashboard) instanceof UserExistingFragment);
        assertTrue(top(dashboard).getArguments().getBoolean("is_covid_vaccination"));
        // Choosing the second place in the list gives location id 2.
        assertEquals(2, top(dashboard).getArguments().getInt("covid_location_id"));
        dashboard.getFragmentManager().popBackStackImmediate();

        dashboard.findViewById(R.id.cant_find_doctors).performClick();
        // The can't-find link opens the general appointment search.
        assertTrue(top(dashboard) instanceof SearchForAppointmentFragment);
    }
}
