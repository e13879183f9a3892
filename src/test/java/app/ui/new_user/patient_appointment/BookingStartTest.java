/*
 * Drives the start of booking in a Robolectric activity against the backend of BackendTestBase,
 * from a doctor's contact screen through sign-in or sign-up, OTP, patient choice and consult type.
 * Each test builds MainActivity, puts screens into R.id.container, and waits with idleUntil for
 * the next fragment, view state or snackbar before acting, because screen changes and server
 * answers arrive only after the looper runs. Assertions read both the widgets and backend.store,
 * so a test checks what a screen shows and what the server recorded. The helpers view, type and
 * click act on whichever fragment is on top, so they are only meaningful after showing has
 * confirmed which screen that is.
 */
package app.ui.new_user.patient_appointment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.List;

import app.BackendTestBase;
import app.model.search_doctor.DoctorDto;
import app.prefs.Prefs;
import app.ui.new_user.home.MainActivity;
import app.ui.new_user.home.SearchForAppointmentFragment;
import app.ui.new_user.login.ForgotPasswordFragment;

import com.mds.medanta.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Booking from a doctor row: contact detail, sign-up and OTP, patient choice, consult type. */
public class BookingStartTest extends BackendTestBase {

    /**
     * E-mail with no account in the seeded store, so proceeding with it leads to sign-up; tests
     * assert the account is absent or created under this userName.
     */
    private static final String NEW_EMAIL = "neha.singh@example.com";
    /**
     * Set by openContactDetail; every helper that finds views goes through this activity's
     * fragment manager.
     */
    private MainActivity main;

    /** Opens the home screen, then the contact screen for a doctor as a doctor row of the search does. */
    private void openContactDetail(String doctorId) {
        // A fresh activity per call, so a test that calls this twice works on the second activity
        // only.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The doctor's stored JSON is turned into the same DTO the search row would pass; the name
        // is joined first, middle, last with single spaces, as a row would build it.
        DoctorDto dto = new Gson().fromJson(backend.store.find("doctors", "id", doctorId), DoctorDto.class);
        Bundle bundle = new Bundle();
        bundle.putString("selected_doctor", dto.getFirstName() + " " + dto.getMiddleName() + " " + dto.getLastName());
        bundle.putString("doctor_id", doctorId);
        bundle.putSerializable("specialization", dto.getSpecializations().get(0));
        bundle.putSerializable("doctor_dto", dto);
        // Hiding the current screen and adding, instead of replacing, keeps it underneath; the
        // back-stack entry lets popBackStack and back buttons return to it.
        main.getFragmentManager().beginTransaction().hide(shown(main, R.id.container))
                .add(R.id.container, ContactDetailFragment.getInstance(bundle), SearchForAppointmentFragment.SEARCH_FOR_APPOINTMENT)
                .addToBackStack(SearchForAppointmentFragment.SEARCH_FOR_APPOINTMENT).commit();
        // Blocks until the contact screen is on top and has a view, so callers can look up its
        // widgets at once.
        showing(ContactDetailFragment.class);
    }

    private Fragment showing(Class<? extends Fragment> screen) {
        // Waits for both the screen type and a created view, because the fragment can be current
        // before onCreateView has run and findViewById would then fail on a null view.
        idleUntil(screen.getSimpleName(), () -> screen.isInstance(shown(main, R.id.container)) && top().getView() != null);
        return top();
    }

    /** The fragment last added to the container (added screens stack up there). */
    private Fragment top() {
        return shown(main, R.id.container);
    }

    private View view(int id) {
        // Looks only inside the top fragment's view, so an id that exists on a hidden screen
        // underneath is not found.
        return top().getView().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void click(int id) {
        view(id).performClick();
    }

    /** Whether a snackbar with this text shows (an earlier one may still be leaving). */
    private static boolean snackbarShows(View v, String text) {
        // The Material snackbar text view is matched by its library id, wherever in the window
        // tree it sits.
        if (v.getId() == com.google.android.material.R.id.snackbar_text) {
            return text.equals(((TextView) v).getText().toString());
        }
        boolean found = false;
        // The instanceof check is part of the loop condition, so a plain view runs no iterations
        // and returns false; every child is visited even after a match.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found |= snackbarShows(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }

    private void awaitSnackbar(String text) {
        // Searches the whole decor view because snackbars attach to the window, not to the
        // fragment's own view.
        idleUntil("snackbar " + text, () -> snackbarShows(main.getWindow().getDecorView(), text));
    }

    /** Types the start of a city and picks the first suggestion. */
    private void pickCity(int id, String start) {
        AutoCompleteTextView city = (AutoCompleteTextView) view(id);
        // Focus comes first, so that the suggestion filtering triggered by setText shows a list
        // for a focused field.
        city.requestFocus();
        city.setText(start);
        // Suggestions arrive later, so the first row is only clicked once the adapter holds at
        // least one entry.
        idleUntil("city suggestions", () -> city.getAdapter().getCount() > 0);
        // Calls the listener directly with null parent and view and position 0; this works only as
        // long as the listener reads the position alone.
        city.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    /** Answers the shown birth date dialog with 12 April of the year, Female and Gurugram, and proceeds. */
    private void answerBirthDateDialog(String year) {
        // The latest dialog is the one the proceed click just opened; asserting it shows fails
        // fast if no dialog appeared.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.day_edit_box_dialog)).setText("12");
        ((EditText) dialog.findViewById(R.id.month_edit_box_dialog)).setText("4");
        ((EditText) dialog.findViewById(R.id.year_edit_box_dialog)).setText(year);
        // Gender is set by clicking its section, as a user would, rather than by a field.
        dialog.findViewById(R.id.female_section_dialog).performClick();
        AutoCompleteTextView city = dialog.findViewById(R.id.city_edit_box_pop_up);
        city.requestFocus();
        city.setText("Gur");
        idleUntil("city suggestions", () -> city.getAdapter().getCount() > 0);
        city.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Proceeding sends the answers; the caller then waits for either a snackbar or the next
        // screen.
        dialog.findViewById(R.id.proceed_button_dialog).performClick();
    }

    private String otpOf(String email) {
        // The log is read from the end, so after a resend the newest code for the address wins.
        List<String> lines = backend.logLines();
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).startsWith("OTP for " + email)) {
                // The code is the last space-separated word of the line, e.g. a line ending in "
                // 482913" gives "482913".
                return lines.get(i).substring(lines.get(i).lastIndexOf(' ') + 1);
            }
        }
        // Fails the test outright when no code was logged, instead of typing a null.
        throw new AssertionError("no OTP for " + email);
    }

    /** A signed-in user (a stored session) goes from the doctor straight to the patient choice. */
    private UserExistingFragment choosePatient(String doctorId) {
        // The account holder signed in before the contact screen opens, so proceeding skips the
        // e-mail step.
        signIn("asha.verma@example.com", true);
        openContactDetail(doctorId);
        return (UserExistingFragment) showing(UserExistingFragment.class);
    }

    /** Fills the sign-up form of an unknown e-mail for the account holder. */
    private void fillSignUp(String phone) {
        type(R.id.first_name_edit_box, "Neha");
        type(R.id.last_name_edit_box, "Singh");
        type(R.id.phone_edit_text, phone);
        type(R.id.day_edit_box, "5");
        type(R.id.month_edit_box, "3");
        type(R.id.year_edit_box, "1990");
        // City is chosen from suggestions, so the stored value is the full suggestion, e.g. "Gur"
        // becomes "Gurugram" in the account.
        pickCity(R.id.city_edit_box, "Gur");
    }

    private void signUpToOtp() {
        // Shared setup for the OTP tests: known doctor, unknown e-mail, sign-up form, then the OTP
        // screen.
        openContactDetail("101");
        type(R.id.email_edit_box, NEW_EMAIL);
        click(R.id.proceed);
        showing(NonExistingFragment.class);
        fillSignUp("9876500003");
        click(R.id.proceed);
        showing(OtpFragment.class);
    }

    private ListView consultList() {
        ListView list = (ListView) view(R.id.consult_list);
        // The list adapter is set only when the consultation types have loaded, so it is null
        // until then.
        idleUntil("consultations", () -> list.getAdapter() != null);
        return list;
    }

    private void chooseConsult(int position) {
        ListView list = consultList();
        // Builds the row view for the position and passes it to performItemClick, so the click
        // listener gets a real row as on a device.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    @Test
    public void knownEmailAsksForThePasswordAndSignsInToChooseThePatient() {
        openContactDetail("101");
        // The doctor name shown is prefixed with a title, so only the start is compared.
        assertTrue(((TextView) view(R.id.selected_doctor)).getText().toString().startsWith("Dr. Sandra"));
        type(R.id.email_edit_box, "asha.verma@example.com");
        click(R.id.proceed);
        // For a known e-mail the password block becomes visible on the same screen instead of a
        // new screen opening.
        idleUntil("password field", () -> view(R.id.user_is_existed_layout).getVisibility() == View.VISIBLE);
        type(R.id.password_edit_box, "Asha@1234");
        click(R.id.proceed);

        showing(UserExistingFragment.class);
        assertEquals("Asha Verma", ((TextView) view(R.id.user_name)).getText().toString());
        // Index 2 of the patient dropdown is the linked family member; index 1 opens the
        // new-member form (see aNewMemberIsRegisteredAndLinked).
        assertEquals("Ravi Verma", ((Spinner) view(R.id.saved_patient_dropdown)).getAdapter().getItem(2));
        assertNotNull(Prefs.getToken(main));
        // Signing in also registers the device for account 1 in the store.
        assertNotNull(backend.store.find("devices", "accountId", "1"));
    }

    @Test
    public void unknownEmailGoesToSignUpAndForgotPasswordOpensItsScreen() {
        openContactDetail("101");
        click(R.id.forgot_password);
        showing(ForgotPasswordFragment.class);
        // Popping the back stack returns to the contact screen that was hidden, not a new one.
        main.getFragmentManager().popBackStack();
        showing(ContactDetailFragment.class);

        type(R.id.email_edit_box, NEW_EMAIL);
        click(R.id.proceed);
        showing(NonExistingFragment.class);
        // The sign-up screen receives the typed e-mail already filled in.
        assertEquals(NEW_EMAIL, ((EditText) view(R.id.email_edit_box)).getText().toString());
    }

    @Test
    public void invalidEmailsAndAWrongPasswordAreRefused() {
        openContactDetail("101");
        type(R.id.email_edit_box, "asha.verma@");
        click(R.id.proceed);
        // An address missing the domain is refused before any screen change.
        awaitSnackbar(main.getString(R.string.invalid_email));
        assertTrue(top() instanceof ContactDetailFragment);

        type(R.id.email_edit_box, "asha.verma@example.com");
        click(R.id.proceed);
        idleUntil("password field", () -> view(R.id.user_is_existed_layout).getVisibility() == View.VISIBLE);
        type(R.id.password_edit_box, "wrong");
        click(R.id.proceed);
        awaitSnackbar(main.getString(R.string.wrong_password));
        // A failed sign-in stores no token.
        assertNull(Prefs.getToken(main));
    }

    @Test
    public void signUpForMyselfThenTheOtpSignsInAndOpensTheConsultType() {
        signUpToOtp();
        JsonObject account = backend.store.find("accounts", "userName", NEW_EMAIL);
        // Day 5, month 3, year 1990 are stored zero-padded as day/month/year: "05/03/1990".
        assertEquals("05/03/1990", account.get("birthDate").getAsString());
        assertEquals("Gurugram", account.get("city").getAsString());

        type(R.id.otp_edit_box, otpOf(NEW_EMAIL));
        click(R.id.proceed);
        showing(TypeOfConsultToDoctorFragment.class);
        // Four consultation types are offered for this doctor.
        assertEquals(4, consultList().getAdapter().getCount());
        // The new account is both the booker and the patient, so its id travels on as patient_id.
        assertEquals(account.get("id").getAsString(), top().getArguments().getString("patient_id"));
        assertTrue(account.get("verified").getAsBoolean());
        assertNotNull(Prefs.getToken(main));
    }

    @Test
    public void signUpForSomeoneElseRegistersThePatientToo() {
        openContactDetail("101");
        type(R.id.email_edit_box, NEW_EMAIL);
        click(R.id.proceed);
        showing(NonExistingFragment.class);
        // Choosing others adds the patient fields; the day, month and year typed afterwards
        // overwrite the holder's, so the patient's birth date is the one sent last.
        click(R.id.others);
        fillSignUp("9876500003");
        type(R.id.patient_first_name_edit_box, "Kabir");
        type(R.id.patient_last_name_edit_box, "Singh");
        type(R.id.day_edit_box, "1");
        type(R.id.month_edit_box, "6");
        type(R.id.year_edit_box, "1960");
        click(R.id.proceed);

        showing(OtpFragment.class);
        // A separate account is created for the patient, and its id, not the holder's, is passed
        // on.
        JsonObject patient = backend.store.find("accounts", "firstName", "Kabir");
        assertEquals(patient.get("id").getAsString(), top().getArguments().getString("patient_id"));
        assertEquals("Kabir", ((TextView) view(R.id.for_appointment)).getText().toString());
    }

    @Test
    public void aWrongOtpIsRefusedAndResendSendsANewOne() {
        signUpToOtp();
        String first = otpOf(NEW_EMAIL);
        // Picks a code guaranteed to differ from the real one: if the real code is "000000" it
        // types "111111", otherwise "000000".
        type(R.id.otp_edit_box, first.equals("000000") ? "111111" : "000000");
        click(R.id.proceed);
        awaitSnackbar(main.getString(R.string.incorrect_temp_pass));
        assertTrue(top() instanceof OtpFragment);

        click(R.id.resend_otp);
        // Resend logs a fresh code; the wait ends only when the newest logged code differs from
        // the first.
        idleUntil("a new OTP", () -> !otpOf(NEW_EMAIL).equals(first));
        type(R.id.otp_edit_box, otpOf(NEW_EMAIL));
        click(R.id.proceed);
        showing(TypeOfConsultToDoctorFragment.class);
    }

    @Test
    public void invalidPhoneNumbersAreRefused() {
        openContactDetail("101");
        type(R.id.email_edit_box, NEW_EMAIL);
        click(R.id.proceed);
        showing(NonExistingFragment.class);
        // Five digits are refused by the app's own check, shown with a string resource.
        fillSignUp("98765");
        click(R.id.proceed);
        awaitSnackbar(main.getString(R.string.invalid_patient_phone_number));

        // Eleven digits pass that first check but are refused with a literal message, and no
        // account is created.
        type(R.id.phone_edit_text, "12345678901");
        click(R.id.proceed);
        awaitSnackbar("Please enter a valid mobile number.");
        assertNull(backend.store.find("accounts", "userName", NEW_EMAIL));
        assertTrue(top() instanceof NonExistingFragment);
    }

    @Test
    public void abandoningTheSignUpDeletesTheAccountAndStepsBack() {
        signUpToOtp();
        // Going back from the OTP screen removes the just-created, unverified account.
        click(R.id.back);
        showing(NonExistingFragment.class);
        assertNull(backend.store.find("accounts", "userName", NEW_EMAIL));

        // A second back steps further to the contact screen.
        click(R.id.back);
        showing(ContactDetailFragment.class);
    }

    @Test
    public void aFamilyMemberIsChosenForTheConsultation() {
        choosePatient("101");
        Spinner patients = (Spinner) view(R.id.saved_patient_dropdown);
        patients.setSelection(2);
        // The selected member's name fills in after the spinner selection is handled, hence the
        // wait before proceeding.
        idleUntil("member shown", () -> "Ravi Verma".equals(((TextView) view(R.id.selected_patient_name)).getText().toString()));
        click(R.id.proceed);
        showing(TypeOfConsultToDoctorFragment.class);
        // The seeded family member's account id is "2".
        assertEquals("2", top().getArguments().getString("patient_id"));
        assertEquals("Ravi Verma", ((TextView) view(R.id.for_appointment)).getText().toString());
    }

    @Test
    public void aNewMemberIsRegisteredAndLinked() {
        choosePatient("101");
        ((Spinner) view(R.id.saved_patient_dropdown)).setSelection(1);
        // Selection 1 of the dropdown shows the new-member form.
        idleUntil("new member form", () -> view(R.id.patient_info_layout).getVisibility() == View.VISIBLE);
        type(R.id.patient_first_name_edit_box, "Meera");
        type(R.id.patient_last_name_edit_box, "Verma");
        type(R.id.day_edit_box, "9");
        type(R.id.month_edit_box, "11");
        type(R.id.year_edit_box, "1958");
        pickCity(R.id.city_edit_box, "Luck");
        click(R.id.proceed);

        showing(TypeOfConsultToDoctorFragment.class);
        JsonObject member = backend.store.find("accounts", "firstName", "Meera");
        assertEquals("Lucknow", member.get("city").getAsString());
        assertEquals(member.get("id").getAsString(), top().getArguments().getString("patient_id"));
        // A family link naming the new account records that it belongs to the signed-in holder.
        assertNotNull(backend.store.find("familyLinks", "familyMemberId", member.get("id").getAsString()));
    }

    @Test
    public void aProfileWithoutBirthDateAndGenderAsksForThemFirst() {
        JsonObject asha = backend.store.find("accounts", "id", "1");
        // The stored account is edited before the session opens; later assertions on this object
        // rely on find returning the stored object that the server updates.
        asha.remove("birthDate");
        asha.remove("gender");
        choosePatient("101");
        click(R.id.myself);
        click(R.id.proceed);
        // A birth date still to come is refused by the server, which says why.
        answerBirthDateDialog("2085");
        awaitSnackbar("Please give a valid date of birth and gender.");
        // A refused date leaves the profile without a birth date, and the second proceed asks
        // again.
        assertFalse(asha.has("birthDate"));

        click(R.id.proceed);
        answerBirthDateDialog("1985");

        showing(TypeOfConsultToDoctorFragment.class);
        // Day 12, month 4 and year 1985 are stored as "12/04/1985".
        assertEquals("12/04/1985", asha.get("birthDate").getAsString());
        assertEquals("Female", asha.get("gender").getAsString());
    }

    @Test
    public void consultTypesShowFeesAndInPersonLeadsToTheSlots() {
        choosePatient("101");
        click(R.id.proceed);
        showing(TypeOfConsultToDoctorFragment.class);
        ListView list = consultList();
        View inPerson = list.getAdapter().getView(0, null, list);
        assertEquals("In Person", ((TextView) inPerson.findViewById(R.id.consult_type)).getText().toString());
        // The fee text carries a currency prefix, so only its ending is checked.
        assertTrue(((TextView) inPerson.findViewById(R.id.consult_fee)).getText().toString().endsWith("1500"));
        // Scrolling hands a row's view back to the list for another position.
        View second = list.getAdapter().getView(1, null, list);
        // Passing the first row's view back for position 1 must rebind it; the assertion fails if
        // the adapter reuses stale text.
        View recycled = list.getAdapter().getView(1, inPerson, list);
        assertEquals(((TextView) second.findViewById(R.id.consult_type)).getText().toString(),
                ((TextView) recycled.findViewById(R.id.consult_type)).getText().toString());
        // The time-slot spinner offers three entries.
        assertEquals(3, ((Spinner) view(R.id.time_slot_spinner)).getAdapter().getCount());

        chooseConsult(0);
        click(R.id.proceed);
        BookSlotsFragment slots = (BookSlotsFragment) showing(BookSlotsFragment.class);
        // The in-person choice passes the doctor's clinic code on to the slots screen.
        assertEquals("CARD1", slots.getArguments().getString("eclinic_code"));
    }

    @Test
    public void videoCallPassesTheAccessCheckToTheProblemDescription() {
        choosePatient("101");
        click(R.id.proceed);
        showing(TypeOfConsultToDoctorFragment.class);
        // Row 2 is Video Call; for the account holder the booking access check passes.
        chooseConsult(2);
        click(R.id.proceed);
        showing(PatientConditionFragment.class);
        assertEquals("Video Call", top().getArguments().getString("selected_consult_mode"));
    }

    @Test
    public void bookingAccessRefusedKeepsTheUserOnTheConsultType() {
        choosePatient("101");
        ((Spinner) view(R.id.saved_patient_dropdown)).setSelection(2);
        idleUntil("member shown", () -> "Ravi Verma".equals(((TextView) view(R.id.selected_patient_name)).getText().toString()));
        click(R.id.proceed);
        showing(TypeOfConsultToDoctorFragment.class);
        chooseConsult(2);
        click(R.id.proceed);
        awaitSnackbar("Video consultations can be booked only for patients aged 18 or above.");
        assertTrue(top() instanceof TypeOfConsultToDoctorFragment);
    }

    @Test
    public void aDateWithoutAvailabilityLeadsToThePreferredTimeRequest() {
        // Doctor 102 has no availability on the chosen date, which opens the preferred-time
        // screen.
        choosePatient("102");
        click(R.id.proceed);
        showing(TypeOfConsultToDoctorFragment.class);
        // Row 1 is Phone Call, which the preferred-time screen receives as the consult mode.
        chooseConsult(1);
        click(R.id.select_date_type_consult);
        // Running pending transactions makes the date picker fragment findable by its tag straight
        // after the click.
        main.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) main.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // TemporalAdjusters.next is strictly after, so a date two months on that is already a
        // Monday moves a week further.
        LocalDate day = LocalDate.now().plusMonths(2).with(TemporalAdjusters.next(DayOfWeek.MONDAY));
        // The month is passed minus one because the picker counts months from zero.
        picker.onDayOfMonthSelected(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getView().findViewById(R.id.mdtp_ok).performClick();

        Fragment preferred = showing(PrefrredSlotAndRemarksFragment.class);
        assertTrue(preferred.getArguments().getBoolean("slots_not_available"));
        assertEquals("Phone Call", preferred.getArguments().getString("selected_consult_mode"));
    }
}
