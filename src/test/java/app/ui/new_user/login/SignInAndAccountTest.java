/*
 * Tests sign-in and account recovery through the real screens, with the backend store and log as
 * the source of truth. Helpers type into fields, click and then look up the container fragment,
 * wait for a screen class, and find snackbar text anywhere in the window's view tree. The backend
 * logs each OTP it sends, and otp reads the latest one back for a given purpose. The tests cover
 * sign-in and terms, forgot and reset password, a contact-number change with an uploaded proof,
 * activation with a first-login password, retrieving a patient ID, session expiry, and the refusal
 * paths.
 */
package app.ui.new_user.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mds.medanta.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.BackendTestBase;
import app.prefs.Prefs;
import app.ui.medanta_user.medanta_user_dashboard.MedantaDashboardActivity;
import app.ui.new_user.home.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInAndAccountTest extends BackendTestBase {

    private MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // The result of shown is dropped; it is called only for its effect on the container after
        // each click.
        shown(activity, R.id.container);
    }

    private static boolean has(View view, int id, String text) {
        // Matches only a TextView with both the id and exactly this text.
        if (view.getId() == id && view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        // Walks the children depth-first, so any number of views sharing the id are all checked,
        // not just the first one.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (has(((ViewGroup) view).getChildAt(i), id, text)) {
                return true;
            }
        }
        return false;
    }

    /** Waits for a snackbar with this text. */
    private static void snackbar(Activity activity, String text) {
        // Searching the whole decor view matters because findViewById stops at the first view with
        // the id, which may be an older snackbar.
        idleUntil("snackbar " + text, () -> has(activity.getWindow().getDecorView(),
                com.google.android.material.R.id.snackbar_text, text));
    }

    private static void snackbar(Activity activity, int stringId) {
        snackbar(activity, activity.getString(stringId));
    }

    private static void waitFor(Activity activity, Class<?> screen) {
        // Waits until the container holds an instance of the class, subclasses included.
        idleUntil(screen.getSimpleName(), () -> screen.isInstance(shown(activity, R.id.container)));
    }

    private static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The last OTP the stand-in sent for this purpose. */
    private String otp(String purpose) {
        List<String> lines = backend.logLines();
        // Scans from the newest line back, so after a resend the latest code is returned. A line
        // of the form "OTP 123456 (reset)" gives 123456 for purpose "reset".
        for (int i = lines.size() - 1; i >= 0; i--) {
            Matcher m = Pattern.compile("OTP (\\d{6}) \\(" + purpose + "\\)").matcher(lines.get(i));
            if (m.find()) {
                return m.group(1);
            }
        }
        // Fails the test when no OTP for this purpose was logged.
        throw new AssertionError("no " + purpose + " OTP sent");
    }

    private static Intent dashboardStarted(Activity activity) {
        // peek leaves the intent in place while polling, and get then takes it off the list.
        idleUntil("the dashboard", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MedantaDashboardActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void acceptTerms() {
        // Waits for the terms dialog and then accepts it with the positive button.
        idleUntil("the terms", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void signInByPatientIdAcceptsTermsAndOpensTheDashboard() {
        JsonObject asha = backend.store.find("accounts", "id", "1");
        // Clearing the flag makes sign-in ask for the terms; afterwards the flag is true and a
        // device record exists for the account.
        asha.addProperty("termsAccepted", false);
        MainActivity main = home();
        click(main, R.id.login);
        assertTrue(shown(main, R.id.container) instanceof LoginFragment);
        type(main, R.id.username_input, "MM0010001");
        type(main, R.id.password_input, "Asha@1234");
        click(main, R.id.login);
        acceptTerms();
        // The dashboard is opened for profile 1, the id of the account that signed in.
        assertEquals(1, dashboardStarted(main).getIntExtra("selected_profile", -1));
        assertTrue(asha.get("termsAccepted").getAsBoolean());
        assertNotNull(backend.store.find("devices", "accountId", "1"));
    }

    /** Home, sign-in, forgot password: asks an OTP for a user and phone. */
    private MainActivity forgotPassword(String user, String phone) {
        MainActivity main = home();
        click(main, R.id.login);
        click(main, R.id.forgot_password_textview);
        type(main, R.id.username_input, user);
        type(main, R.id.phone_input, phone);
        click(main, R.id.submit);
        return main;
    }

    private MainActivity resetScreen(String user) {
        // This phone belongs to the account, so an OTP is sent and the screen moves on to entering
        // it.
        MainActivity main = forgotPassword(user, "9876500001");
        snackbar(main, R.string.temp_password_sent);
        type(main, R.id.otp_for_forgot_password, otp("reset"));
        click(main, R.id.submit);
        waitFor(main, ResetPasswordFragment.class);
        return main;
    }

    @Test
    public void forgotPasswordSendsResendsAndVerifiesTheOtp() {
        MainActivity main = forgotPassword("asha.verma@example.com", "9876500001");
        snackbar(main, R.string.temp_password_sent);
        assertTrue(visible(main, R.id.otp_layout));
        String first = otp("reset");
        click(main, R.id.resend_otp);
        snackbar(main, R.string.temp_pass_sent);
        // A resend replaces the stored OTP instead of adding one, and the newest logged code
        // differs from the first.
        assertEquals(1, backend.store.list("otps").size());
        assertNotEquals(first, otp("reset"));
        type(main, R.id.otp_for_forgot_password, otp("reset"));
        click(main, R.id.submit);
        waitFor(main, ResetPasswordFragment.class);
    }

    @Test
    public void resetPasswordAskedByPhoneWithTheOtpEndsOnSuccessThenSignIn() {
        // An empty user name shows that the phone and OTP alone are enough to reach the reset
        // screen.
        MainActivity main = resetScreen("");
        type(main, R.id.new_password, "Asha@5678");
        type(main, R.id.confirm_password, "Asha@5678");
        click(main, R.id.update_password);
        waitFor(main, SuccessfullyResetPasswordFragment.class);
        assertEquals("Asha@5678", backend.store.find("accounts", "id", "1").get("password").getAsString());
        click(main, R.id.login_to_app);
        assertTrue(shown(main, R.id.container) instanceof LoginFragment);
    }

    @Test
    public void contactNumberChangeRequestWithOneUploadedProof() throws Exception {
        // A phone that does not match the account makes the update-number link appear.
        MainActivity main = forgotPassword("asha.verma@example.com", "9999900000");
        idleUntil("update-number link", () -> visible(main, R.id.update_new_number_layout));
        click(main, R.id.update_new_number_layout);
        assertTrue(shown(main, R.id.container) instanceof UpdateNewNumberFragment);
        type(main, R.id.first_name, "Asha");
        type(main, R.id.lastname, "Verma");
        type(main, R.id.contact_number, "9999900000");
        ((Spinner) main.findViewById(R.id.select_id_type_spinner)).setSelection(2);
        click(main, R.id.upload_file_for_change_phone_number);
        // The gallery option starts a picker; the test answers it with a four-byte file from the
        // cache folder.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.gallery_request_image).performClick();
        File proof = new File(main.getCacheDir(), "passport.jpg");
        Files.write(proof.toPath(), new byte[]{1, 2, 3, 4});
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(proof)));
        snackbar(main, R.string.file_uploaded_successfully);
        click(main, R.id.update_phone_number_layout);
        snackbar(main, R.string.change_request_raised);
        JsonObject change = backend.store.list("contactChangeRequests").get(0).getAsJsonObject();
        assertEquals("PASSPORT", change.get("idProofType").getAsString());
        assertEquals("9999900000", change.get("contactNumber").getAsString());
        assertEquals("MM0010001", change.get("medantaId").getAsString());
        // The stored upload is 4 bytes, the length of the file written above, so the whole file
        // was sent.
        assertEquals(4, backend.store.find("uploads", "id", change.getAsJsonObject("idProofFile").get("id").getAsString())
                .get("size").getAsInt());
    }

    private MedantaDashboardActivity changePasswordScreen() {
        signIn("asha.verma@example.com", true);
        // The dashboard is built directly for profile 1 after signing in, rather than reached
        // through the sign-in screens.
        MedantaDashboardActivity dashboard = Robolectric.buildActivity(MedantaDashboardActivity.class,
                new Intent().putExtra("selected_profile", 1)).setup().get();
        dashboard.findViewById(R.id.settings).performClick();
        // Settings and then change-password load after the click, so each step waits for its views
        // to exist.
        idleUntil("settings", () -> dashboard.findViewById(R.id.change_password_arrow) != null);
        dashboard.findViewById(R.id.change_password_arrow).performClick();
        idleUntil("change password", () -> dashboard.findViewById(R.id.current_password) != null);
        return dashboard;
    }

    @Test
    public void changePasswordFromSettings() {
        MedantaDashboardActivity dashboard = changePasswordScreen();
        type(dashboard, R.id.current_password, "Asha@1234");
        type(dashboard, R.id.new_password, "Asha@9999");
        type(dashboard, R.id.confirm_password, "Asha@9999");
        dashboard.findViewById(R.id.update_password).performClick();
        snackbar(dashboard, "Password updated successfully");
        assertEquals("Asha@9999", backend.store.find("accounts", "id", "1").get("password").getAsString());
    }

    /** Fills the activation form with Meera's record from the home screen, up to its OTP screen. */
    private MainActivity requestActivationOtp() {
        MainActivity main = home();
        click(main, R.id.activate_using_patient_id);
        type(main, R.id.medanta_input, "MM0010003");
        type(main, R.id.contact_number, "9876500003");
        type(main, R.id.email_edittext, "meera.kapoor@example.com");
        click(main, R.id.activate_medanta_id_layout);
        waitFor(main, app.ui.new_user.medanta_id.MedantaIdOtpFragment.class);
        return main;
    }

    /** Activates Meera's record and signs in with the OTP through the terms, up to the first-login password. */
    private MainActivity activateToFirstLogin() {
        MainActivity main = requestActivationOtp();
        // After the resend, otp returns the newer code, so verification uses the code sent last.
        click(main, R.id.resend_otp);
        snackbar(main, R.string.resend_otp_desc);
        type(main, R.id.otp_for_medanta_id, otp("activate"));
        click(main, R.id.layout_for_verify_otp);
        acceptTerms();
        waitFor(main, ChangeNewPasswordFragment.class);
        return main;
    }

    @Test
    public void activatePatientIdVerifiesTheOtpAndSignsInToFirstLogin() {
        activateToFirstLogin();
        JsonObject meera = backend.store.find("accounts", "medantaId", "MM0010003");
        assertEquals("meera.kapoor@example.com", meera.get("userName").getAsString());
        assertTrue(meera.get("termsAccepted").getAsBoolean());
        assertNotNull(backend.store.find("devices", "accountId", meera.get("id").getAsString()));
    }

    @Test
    public void firstLoginPasswordThenTheDashboard() {
        MainActivity main = activateToFirstLogin();
        type(main, R.id.new_password, "Meera@2024");
        type(main, R.id.confirm_password, "Meera@2024");
        click(main, R.id.update_password_for_medanta);
        snackbar(main, "Password updated successfully");
        JsonObject meera = backend.store.find("accounts", "medantaId", "MM0010003");
        // The dashboard opens for the activated account's own id, and first login is cleared once
        // the password is saved.
        assertEquals(meera.get("id").getAsInt(), dashboardStarted(main).getIntExtra("selected_profile", -1));
        assertEquals("Meera@2024", meera.get("password").getAsString());
        assertFalse(meera.get("firstLogin").getAsBoolean());
    }

    @Test
    public void retrieveForgottenPatientIdByNameAndBirthDate() {
        MainActivity main = home();
        click(main, R.id.login);
        click(main, R.id.retrieve_medanta_id);
        type(main, R.id.first_name_for_medanta_id, "Asha");
        type(main, R.id.last_name_for_medanta_id, "Verma");
        type(main, R.id.day_edit_text, "12");
        type(main, R.id.month_edit_text, "4");
        type(main, R.id.year_edit_text, "1985");
        click(main, R.id.retrieve_medanta_id_button);
        waitFor(main, app.ui.new_user.medanta_id.MedantaIdSuccessFulSentFragment.class);
        // The retrieval is checked through the backend log line, which names the patient ID and
        // where it was sent.
        assertTrue(backend.logLines().contains("Patient ID MM0010001 sent to +91 9876500001 and asha.verma@example.com"));
        click(main, R.id.login_to_app);
        assertTrue(shown(main, R.id.container) instanceof LoginFragment);
    }

    @Test
    public void sessionExpiryReopensSignInWithTheUserName() {
        MedantaDashboardActivity dashboard = changePasswordScreen();
        // Dropping the token on the server makes the next request fail as an expired session.
        backend.store.dropToken(Prefs.getToken(dashboard));
        type(dashboard, R.id.current_password, "Asha@1234");
        type(dashboard, R.id.new_password, "Asha@9999");
        type(dashboard, R.id.confirm_password, "Asha@9999");
        dashboard.findViewById(R.id.update_password).performClick();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Sign-in is started on the application, not on the dashboard, so the application's shadow
        // is polled.
        idleUntil("sign-in", () -> app.peekNextStartedActivity() != null);
        Intent next = app.getNextStartedActivity();
        // The saved token is cleared, and building MainActivity from that intent opens sign-in
        // with the user name filled in.
        assertNull(Prefs.getToken(dashboard));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(shown(main, R.id.container) instanceof LoginFragment);
        assertEquals("asha.verma@example.com", ((EditText) main.findViewById(R.id.username_input)).getText().toString());
    }

    @Test
    public void wrongCredentialsAndUnknownUsersShowTheirPanels() {
        MainActivity main = home();
        click(main, R.id.login);
        type(main, R.id.username_input, "asha.verma@example.com");
        type(main, R.id.password_input, "Asha@0000");
        click(main, R.id.login);
        idleUntil("invalid credentials", () -> visible(main, R.id.invalid_cred_layout));
        // A failed sign-in saves no token.
        assertNull(Prefs.getToken(main));

        click(main, R.id.forgot_password_textview);
        type(main, R.id.username_input, "nobody@example.com");
        click(main, R.id.submit);
        idleUntil("not found", () -> visible(main, R.id.data_not_found_layout));
        // For an unknown user, the submit button is hidden while the not-found panel shows.
        assertFalse(visible(main, R.id.submit));

        click(main, R.id.back_to_home_screen);
        click(main, R.id.retrieve_medanta_id);
        click(main, R.id.contact_number_btn);
        type(main, R.id.first_name_for_medanta_id, "Asha");
        type(main, R.id.last_name_for_medanta_id, "Verma");
        // A contact number that matches no record leads to the not-found screen.
        type(main, R.id.contact_number_for_retrive_medanta_id, "9000000000");
        click(main, R.id.retrieve_medanta_id_button);
        waitFor(main, app.ui.new_user.medanta_id.MedantaIdNotFoundFragment.class);
    }

    @Test
    public void emptyOrInvalidFieldsStopEachFormWithItsMessage() {
        MainActivity main = home();
        click(main, R.id.login);
        click(main, R.id.login);
        snackbar(main, R.string.invalid_email_or_password);
        click(main, R.id.forgot_password_textview);
        click(main, R.id.submit);
        snackbar(main, R.string.please_fill_all_mendatory_fields);
        click(main, R.id.back_to_home_screen);
        click(main, R.id.retrieve_medanta_id);
        type(main, R.id.first_name_for_medanta_id, "Asha");
        type(main, R.id.last_name_for_medanta_id, "Verma");
        // 31 February is not a real date, so the form refuses it.
        type(main, R.id.day_edit_text, "31");
        type(main, R.id.month_edit_text, "2");
        type(main, R.id.year_edit_text, "1985");
        click(main, R.id.retrieve_medanta_id_button);
        snackbar(main, R.string.invalid_date);
        click(main, R.id.activate);
        type(main, R.id.medanta_input, "MM0010003");
        type(main, R.id.contact_number, "9876500003");
        type(main, R.id.email_edittext, "meera.kapoor@");
        click(main, R.id.activate_medanta_id_layout);
        snackbar(main, "Please provide valid email");
        // None of the refusals above sent a request, as the backend log is still empty.
        assertEquals(0, backend.logLines().size());

        MainActivity other = forgotPassword("asha.verma@example.com", "9999900000");
        idleUntil("update-number link", () -> visible(other, R.id.update_new_number_layout));
        click(other, R.id.update_new_number_layout);
        click(other, R.id.update_phone_number_layout);
        // Each missing piece is refused in turn: first the empty fields, then the missing upload,
        // and no change request is stored.
        snackbar(other, R.string.please_fill_all_fields);
        type(other, R.id.first_name, "Asha");
        type(other, R.id.lastname, "Verma");
        type(other, R.id.contact_number, "9999900000");
        click(other, R.id.update_phone_number_layout);
        snackbar(other, R.string.please_upload_file);
        assertEquals(0, backend.store.list("contactChangeRequests").size());
    }

    @Test
    public void wrongOrExpiredResetOtpIsRefused() {
        MainActivity main = forgotPassword("asha.verma@example.com", "9876500001");
        snackbar(main, R.string.temp_password_sent);
        String otp = otp("reset");
        // Changes only the last digit, to 0 if it was 9 and to 9 otherwise, so the code always
        // differs: 123459 becomes 123450 and 123456 becomes 123459.
        type(main, R.id.otp_for_forgot_password, otp.substring(0, 5) + (otp.charAt(5) == '9' ? '0' : '9'));
        click(main, R.id.submit);
        snackbar(main, R.string.verification_failed);
        // An expiry of 0 lies in the past, so the correct code is refused as well; the wait for a
        // second 400 line makes sure that refusal was received.
        backend.store.list("otps").get(0).getAsJsonObject().addProperty("expiresAt", 0);
        type(main, R.id.otp_for_forgot_password, otp);
        click(main, R.id.submit);
        idleUntil("second refusal", () -> backend.logLines().stream()
                .filter(l -> l.equals("POST /rest/api/password/forgot/verifyotp -> 400")).count() == 2);
        snackbar(main, R.string.verification_failed);
        assertTrue(shown(main, R.id.container) instanceof ForgotPasswordFragment);
    }

    @Test
    public void usedActivationOtpIsRefusedOnASecondTry() {
        MainActivity main = requestActivationOtp();
        type(main, R.id.otp_for_medanta_id, otp("activate"));
        click(main, R.id.layout_for_verify_otp);
        idleUntil("the terms", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Declining the terms leaves the user on the OTP screen, and verifying the same code again
        // gets a 400 because it has already been used.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        click(main, R.id.layout_for_verify_otp);
        snackbar(main, R.string.verification_failed);
        assertTrue(backend.logLines().contains("POST /rest/api/verifyotp -> 400"));
    }

    @Test
    public void mismatchedNewPasswordsOrWrongCurrentPasswordAreRefused() {
        MainActivity main = resetScreen("asha.verma@example.com");
        type(main, R.id.new_password, "Asha@5678");
        type(main, R.id.confirm_password, "Asha@5679");
        click(main, R.id.update_password);
        snackbar(main, R.string.new_password_and_confirm_password_should_be_same);

        MedantaDashboardActivity dashboard = changePasswordScreen();
        type(dashboard, R.id.current_password, "Asha@1234");
        type(dashboard, R.id.new_password, "Asha@9999");
        type(dashboard, R.id.confirm_password, "Asha@9990");
        dashboard.findViewById(R.id.update_password).performClick();
        snackbar(dashboard, R.string.new_password_and_confirm_password_should_be_same);
        // The confirmation is retyped to match the new password, so this time only the wrong
        // current password is to blame.
        type(dashboard, R.id.current_password, "Asha@0000");
        type(dashboard, R.id.confirm_password, "Asha@9999");
        dashboard.findViewById(R.id.update_password).performClick();
        snackbar(dashboard, "Current password is incorrect");
        // Neither refused attempt changed the stored password.
        assertEquals("Asha@1234", backend.store.find("accounts", "id", "1").get("password").getAsString());
    }
}
