/*
 * Drives the signed-out doctor search end to end under Robolectric, against the backend that
 * BackendTestBase provides. Each test builds the home activity and clicks a tile, then reads the
 * fragment in the container. Name-search tests type into the search field, idle until the doctor
 * RecyclerView reaches an exact row count, and tap rows with real touch events. The number of
 * searches is counted from the backend's log lines for the rank endpoint. Term-search tests go
 * through the help tile, may tick filter checkboxes, type part of a term, read the term list's
 * rows and pick one to reach the doctor selection screen. Real spinner selection is switched on
 * before each test and cleared after it.
 */
package app.ui.new_user.home;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import app.BackendTestBase;
import app.ui.new_user.ailment.ProvidingIllnessInformationFragment;
import app.ui.new_user.ailment.SelectDoctorFragment;
import app.ui.new_user.patient_appointment.ContactDetailFragment;
import app.ui.new_user.patient_appointment.UserExistingFragment;

import com.mds.medanta.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding a doctor signed out: by name, or by ailment, treatment or speciality, then choosing one. */
public class DoctorSearchTest extends BackendTestBase {

    /**
     * Set by open; nameSearch and the tests read the shown fragment from it, so open must run
     * before any of them.
     */
    private MainActivity home;

    /**
     * Runs before each test body, so spinners built during the test already see the property.
     */
    @Before
    public void realSpinnerSelection() {
        // A picked spinner item is selected as on a device, with one selection callback.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void defaultSpinners() {
        // Clearing the property after each test stops it from reaching other test classes that run
        // in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Opens a home tile and returns the screen it shows. */
    private View open(int tile) {
        // setup() takes the activity through create, start and resume, so the tile's view exists
        // before it is clicked.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(tile).performClick();
        // The screen is the root view of the fragment that the click put into the container.
        return shown(home, R.id.container).getView();
    }

    /** The doctor-name search, once its location spinner is filled. */
    private View nameSearch() {
        View screen = open(R.id.find_a_doctor_layout);
        SearchForAppointmentFragment search = (SearchForAppointmentFragment) shown(home, R.id.container);
        // Readiness needs both three location entries and a cleared mIsFirstTimeLoad, so a test
        // types only after the fragment has finished its first load.
        idleUntil("the locations, shown", () -> ((Spinner) screen.findViewById(R.id.location_spinner)).getCount() == 3
                && !search.mIsFirstTimeLoad);
        return screen;
    }

    /**
     * setText fires the field's TextWatchers just as typing would, which is what starts a search.
     */
    private static void type(View screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static RecyclerView doctors(View screen) {
        return screen.findViewById(R.id.recycler_view);
    }

    /**
     * The count must equal rows exactly, so a list that overshoots never satisfies the condition.
     */
    private static void waitForRows(View screen, int rows) {
        idleUntil(rows + " doctor rows", () -> doctors(screen).getAdapter() != null
                && doctors(screen).getAdapter().getItemCount() == rows);
        // Another 100 ms on the main looper lets work posted after the count change run, such as
        // laying out the rows, before rows are read or tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String rowText(RecyclerView list, int position) {
        // findViewByPosition returns null for a row that is not laid out, so this works only for
        // positions already on screen.
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(R.id.doctor_name)).getText().toString();
    }

    /** Taps a row as a finger would, through the list's touch listener. */
    private static void tapRow(RecyclerView list, int position) {
        // The row's left and top are relative to the list, so the centre computed next is in the
        // list's own coordinates. For example, left 0, width 480, top 120 and height 96 give x 240
        // and y 168.
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The DOWN and the UP share one point and are 50 ms apart, so the list's touch handling
        // sees a short tap rather than a drag or a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns null while no snackbar text view exists, so a caller can poll this before a snackbar
     * appears.
     */
    private static String snackbar(Activity activity) {
        View text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    private long searches() {
        // Counts the rank requests the backend logged, which lets a test prove that a search did
        // or did not go out.
        return backend.logLines().stream().filter(line -> line.startsWith("GET /rest/api/doctors/rank")).count();
    }

    @Test
    public void typedNameListsDoctorsAndARowOpensTheirContactStep() {
        View screen = nameSearch();
        // Index 2 is the location that later tests select to narrow a search.
        assertEquals("Lucknow", ((Spinner) screen.findViewById(R.id.location_spinner)).getItemAtPosition(2));
        type(screen, R.id.search_doctor, "Sandra");
        waitForRows(screen, 1);
        assertEquals("Dr. Sandra Mehta", rowText(doctors(screen), 0));

        // The tap goes through touch dispatch, not performClick, so the row is chosen by the
        // list's touch listener.
        tapRow(doctors(screen), 0);
        assertTrue(shown(home, R.id.container) instanceof ContactDetailFragment);
        assertEquals("Dr. Sandra Mehta", text(shown(home, R.id.container).getView(), R.id.selected_doctor));
    }

    @Test
    public void aPickedLocationNarrowsTheSearchAndNoMatchShowsTheNoDoctorPanel() {
        View screen = nameSearch();
        type(screen, R.id.search_doctor, "Kapoor");
        waitForRows(screen, 1);
        ((Spinner) screen.findViewById(R.id.location_spinner)).setSelection(2);
        // Picking location 2 runs the search again; one row is left, the matching doctor at that
        // location.
        waitForRows(screen, 1);
        assertEquals("Dr. Arjun Kapoor", rowText(doctors(screen), 0));

        type(screen, R.id.search_doctor, "Mehta");
        // A name with no match at the picked location shows the no-doctor panel, and the list is
        // hidden.
        idleUntil("the no-doctor panel", () -> screen.findViewById(R.id.found_no_doctors_layout).isShown());
        assertEquals(View.GONE, doctors(screen).getVisibility());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        // Adds twelve copies of doctor 102 with ids 201 to 212 and first names from 'a'+1 = 'b' to
        // 'a'+12 = 'm'. deepCopy leaves the seeded record unchanged.
        for (int i = 1; i <= 12; i++) {
            JsonObject doctor = backend.store.find("doctors", "id", "102").deepCopy();
            doctor.addProperty("id", 200 + i);
            doctor.addProperty("firstName", "Kiran" + (char) ('a' + i));
            backend.store.list("doctors").add(doctor);
        }
        View screen = nameSearch();
        type(screen, R.id.search_doctor, "Kiran");
        // Ten rows come back first; scrolling to position 9, the last of them, leads to twelve
        // rows and two rank requests, one per page.
        waitForRows(screen, 10);
        doctors(screen).scrollToPosition(9);
        waitForRows(screen, 12);
        assertEquals(2, searches());
    }

    @Test
    public void shortNamesStartNoSearchAndADoctorLabelIsSkipped() {
        View screen = nameSearch();
        type(screen, R.id.search_doctor, "Sa");
        // A full second of idling gives any delayed search time to fire, so the zero count below
        // means that no search started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Once the doctor label is dropped, only one letter is left, which is too short to search.
        type(screen, R.id.search_doctor, "Dr. S");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, searches());

        // The label without a dot is also dropped, and the rest of the text matches a single
        // doctor.
        type(screen, R.id.search_doctor, "Dr Sandra");
        waitForRows(screen, 1);
        assertEquals("Dr. Sandra Mehta", rowText(doctors(screen), 0));
        // A lower-case label with no space is dropped too; the wait on the request count makes
        // sure the row check sees this second search and not the first.
        type(screen, R.id.search_doctor, "dr.Mehta");
        idleUntil("the second search", () -> searches() == 2);
        waitForRows(screen, 1);
    }

    @Test
    public void withoutANetworkTheSearchSaysSo() {
        View screen = nameSearch();
        // With the backend stopped, the search request fails and the screen reports it as a lost
        // connection.
        backend.stop();
        type(screen, R.id.search_doctor, "Sandra");
        idleUntil("the no-internet message", () -> "No internet connection.".equals(snackbar(home)));
    }

    // By ailment, treatment or speciality, then choosing a doctor.

    /** Opens the ailment, treatment or speciality search from the help tile, ticking the given filters. */
    private View termSearch(int tile, int... filters) {
        // The help tile opens the choice screen, and the filters are ticked before a tile is
        // chosen so that they apply to the search that follows.
        View choices = open(R.id.need_help_when_no_doctor_found);
        for (int filter : filters) {
            ((CheckBox) choices.findViewById(filter)).setChecked(true);
        }
        choices.findViewById(tile).performClick();
        assertTrue(shown(home, R.id.container) instanceof ProvidingIllnessInformationFragment);
        return shown(home, R.id.container).getView();
    }

    private static ListView terms(View screen, int rows) {
        ListView list = screen.findViewById(R.id.ailment_listview);
        // The list is returned only when the adapter count equals rows exactly.
        idleUntil(rows + " rows", () -> list.getAdapter().getCount() == rows);
        return list;
    }

    private static String termRow(ListView list, int position) {
        // Builds the row from the adapter with no view to reuse, so the text can be read without
        // laying out the list.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    /** Taps a term row and returns the doctor list it opens, once it has loaded. */
    private View pick(ListView list, int position) {
        // A null view and id 0 are passed, so the list's click listener acts on the position
        // alone.
        list.performItemClick(null, position, 0);
        assertTrue(shown(home, R.id.container) instanceof SelectDoctorFragment);
        View screen = shown(home, R.id.container).getView();
        // The doctor header starts with "Found" only after the doctors have loaded.
        idleUntil("the doctors", () -> text(screen, R.id.found_doctors).startsWith("Found"));
        return screen;
    }

    @Test
    public void ailmentTermListsMatchesByNameOrAliasAndARowListsItsDoctors() {
        View screen = termSearch(R.id.ailment_illness_layout);
        type(screen, R.id.disease_auto_complete, "pain");
        // The last of the four rows is the can't-find entry, placed after the matches.
        ListView list = terms(screen, 4);
        assertEquals("Knee pain", termRow(list, 1));
        assertEquals("Can't find the right ailments?", termRow(list, 3));
        // The typed text matches only the part in parentheses, so two rows come back: the match
        // and the can't-find entry.
        type(screen, R.id.disease_auto_complete, "migr");
        list = terms(screen, 2);
        assertEquals("Headache (Migraine)", termRow(list, 0));

        View doctors = pick(list, 0);
        assertEquals("Found 1 doctors", text(doctors, R.id.found_doctors));
        // The selected ailment is shown without the part in parentheses that matched the search.
        assertEquals("Headache", text(doctors, R.id.selected_ailment));
    }

    @Test
    public void filtersAndSeeAllListEveryMatchingSpecialitysDoctors() {
        // Both filters are ticked before the speciality tile is chosen, so the doctor list that
        // opens later is narrowed by them.
        View screen = termSearch(R.id.specility_layout, R.id.female_checkbox, R.id.pediatric_checkbox);
        type(screen, R.id.disease_auto_complete, "ics");
        ListView list = terms(screen, 4);
        assertEquals("Orthopaedics", termRow(list, 0));
        assertEquals("See all doctors", termRow(list, 2));

        // The see-all row lists the doctors of every matching speciality, and with both filters
        // one doctor is left.
        View doctors = pick(list, 2);
        assertEquals("Found 1 doctors", text(doctors, R.id.found_doctors));
        assertEquals("Dr. Meera Rao", text(doctors(doctors).getLayoutManager().findViewByPosition(0), R.id.doctor_name));
    }

    @Test
    public void aRowOpensTheTermItShowsWhenOthersMatchOnlyByDescription() {
        View screen = termSearch(R.id.specicial_treatment_layout);
        type(screen, R.id.disease_auto_complete, "art");
        ListView list = terms(screen, 2);
        // Row 0 shows the one term whose name contains the text; the next check proves that
        // tapping it opens that term and not another.
        assertEquals("Cartilage repair", termRow(list, 0));
        assertEquals("Cartilage repair", text(pick(list, 0), R.id.selected_ailment));
    }

    @Test
    public void cantFindGoesBackToTheChoices() {
        View screen = termSearch(R.id.specicial_treatment_layout);
        // Text that matches nothing leaves only the can't-find row.
        type(screen, R.id.disease_auto_complete, "xyz");
        ListView list = terms(screen, 1);
        assertEquals("Can't find the right treatments?", termRow(list, 0));
        // The can't-find row goes back to the doctor search screen instead of opening a doctor
        // list.
        list.performItemClick(null, 0, 0);
        assertTrue(shown(home, R.id.container) instanceof SearchForAppointmentFragment);
    }

    /** The doctors for the ailment "Back pain": Arjun Kapoor (both locations) and Vikram Sandhu. */
    private View backPainDoctors() {
        View screen = termSearch(R.id.ailment_illness_layout);
        type(screen, R.id.disease_auto_complete, "back");
        // The two rows are the match and the can't-find entry, and the match is opened.
        return pick(terms(screen, 2), 0);
    }

    @Test
    public void aChosenDoctorAtAPickedLocationProceedsToTheContactStep() {
        View screen = backPainDoctors();
        assertEquals("Found 2 doctors", text(screen, R.id.found_doctors));
        ((Spinner) screen.findViewById(R.id.location_spinner)).setSelection(2);
        idleUntil("the Lucknow doctors", () -> text(screen, R.id.found_doctors).equals("Found 1 doctors"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // Tapping a row only chooses the doctor; proceed is what moves on to the contact step.
        tapRow(doctors(screen), 0);
        screen.findViewById(R.id.proceed).performClick();
        assertTrue(shown(home, R.id.container) instanceof ContactDetailFragment);
        assertEquals("Dr. Arjun Kapoor", text(shown(home, R.id.container).getView(), R.id.selected_doctor));
    }

    @Test
    public void signedInAChosenDoctorLeadsToThePatientChoiceEvenWhenTappedTwice() {
        signIn("asha.verma@example.com", true);
        View screen = backPainDoctors();
        tapRow(doctors(screen), 0);
        // A quick second tap, before the answers to the first come back.
        screen.findViewById(R.id.proceed).performClick();
        screen.findViewById(R.id.proceed).performClick();
        // Both clicks get their family-member request answered, and the shown screen is checked
        // only after both replies and a further 100 ms.
        idleUntil("both family lists", () -> backend.logLines().stream().filter(l -> l.startsWith("GET /rest/api/family/members")).count() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(shown(home, R.id.container) instanceof UserExistingFragment);
    }

    @Test
    public void chooseADoctorForMeProceedsWithoutAChosenDoctor() {
        View screen = backPainDoctors();
        // With no row tapped, this option still moves on, and the contact step shows the
        // fragment's CHOOSE_DOCTOR_FOR_ME constant as the doctor.
        screen.findViewById(R.id.choose_doctor_for_me).performClick();
        assertTrue(shown(home, R.id.container) instanceof ContactDetailFragment);
        assertEquals(SelectDoctorFragment.CHOOSE_DOCTOR_FOR_ME, text(shown(home, R.id.container).getView(), R.id.selected_doctor));
    }
}
