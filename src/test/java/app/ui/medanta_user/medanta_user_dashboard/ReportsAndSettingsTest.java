/*
 * Drives the signed-in dashboard's reports page and settings screen against the in-process test
 * backend. Each test checks both what the screen shows and what `backend.store` holds afterwards.
 * Every test opens the dashboard through the inherited `openDashboard` and waits for asynchronous
 * work with `idleUntil`. The settings tests share `openSettings`, which also asserts that the
 * settings fragment is in the dashboard container before any settings view is clicked.
 */
package app.ui.medanta_user.medanta_user_dashboard;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;

import com.google.gson.JsonNull;

import org.junit.Test;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.api.ApiConstants;
import app.prefs.Prefs;
import app.ui.new_user.login.ChangePasswordFragment;
import app.ui.new_user.home.MainActivity;

import com.mds.medanta.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReportsAndSettingsTest extends SignedInTestBase {

    @Test
    public void reportsOpenThePageAndSaveADownloadTheyAskFor() throws Exception {
        MedantaDashboardActivity dashboard = openDashboard("asha.verma@example.com");
        Prefs.setUserPassword(dashboard, "Asha@1234");
        dashboard.findViewById(R.id.my_reports_layout).performClick();
        assertTrue(shown(dashboard, R.id.user_dashboard_container) instanceof MyReportsFragment);
        WebView page = dashboard.findViewById(R.id.my_reports_view);
        // The reports URL is known only after an asynchronous request, so the test waits until the
        // WebView has loaded some URL before comparing it.
        idleUntil("the reports page", () -> shadowOf(page).getLastLoadedUrl() != null);
        // The expected URL ends with the first stored report token, cut at its first colon: an
        // entry "abc:xyz" would give "abc".
        String token = backend.store.list("reportTokens").get(0).getAsString().split(":")[0];
        assertEquals(ApiConstants.BASE_URL_REPORTS_PATIENT + token, shadowOf(page).getLastLoadedUrl());

        // Calls the page's JavaScript bridge, registered under the name "Android", directly as the
        // page script would, passing a JSON object with the file name and the server path to
        // fetch.
        WebAppInterface android = (WebAppInterface) shadowOf(page).getJavascriptInterface("Android");
        android.downloadLabTestReport("{\"fileName\":\"cbc.pdf\",\"apiUrl\":\"/documentReference/downloadUploadedDocument/701\"}");
        idleUntil("the saved report", () -> snackbar(dashboard, dashboard.getString(R.string.file_downloaded_successfully)) != null);
        // The saved name has a varying prefix, so the file is found by its "_Lab_" plus file-name
        // suffix, and exactly one such file must exist.
        File[] saved = dashboard.getFilesDir().listFiles((dir, name) -> name.endsWith("_Lab_cbc.pdf"));
        assertEquals(1, saved.length);
        // The content check proves that the bytes written come from the backend's download answer
        // for this patient, not just that an empty file was created.
        assertTrue(new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8).contains("Complete blood count for MM0010001"));
    }

    @Test
    public void reportsOfAMemberWithoutAnIdShowTheirMessageThenSelfsOpenAgain() {
        // Giving account 2 a JSON null `medantaId` makes the family member a profile without an
        // id.
        backend.store.find("accounts", "id", "2").add("medantaId", JsonNull.INSTANCE);
        MedantaDashboardActivity dashboard = openDashboard("asha.verma@example.com");
        ListView family = dashboard.findViewById(R.id.family_member_listview);
        // Position 0 of the family list selects the member here and the account holder after the
        // second tap, as the two name checks show, so the first row depends on who is selected.
        family.performItemClick(null, 0, 0);
        assertEquals("Ravi Verma", text(dashboard, R.id.user));
        dashboard.findViewById(R.id.my_reports_layout).performClick();
        idleUntil("the message", () -> snackbar(dashboard, dashboard.getString(R.string.no_reports_available)) != null);
        // The dashboard fragment stays in the container: a profile without an id gets only the
        // message, never the reports page.
        assertTrue(shown(dashboard, R.id.user_dashboard_container) instanceof UserDashboardFragment);

        family.performItemClick(null, 0, 0);
        assertEquals("Asha Verma", text(dashboard, R.id.user));
        dashboard.findViewById(R.id.my_reports_layout).performClick();
        assertTrue(shown(dashboard, R.id.user_dashboard_container) instanceof MyReportsFragment);
    }

    private MedantaDashboardActivity openSettings() {
        MedantaDashboardActivity dashboard = openDashboard("asha.verma@example.com");
        dashboard.findViewById(R.id.settings).performClick();
        assertTrue(shown(dashboard, R.id.user_dashboard_container) instanceof SettingsFragment);
        return dashboard;
    }

    @Test
    public void notificationSwitchRegistersAndRemovesTheDevice() {
        MedantaDashboardActivity dashboard = openSettings();
        Switch notifications = dashboard.findViewById(R.id.notification_switch);
        notifications.setChecked(true);
        idleUntil("the device registered", () -> Prefs.getFirebaseToken(dashboard) != null);
        // The device row stored for account 1 must carry the same token the messaging library
        // hands out on this host.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), backend.store.find("devices", "accountId", "1").get("deviceToken").getAsString());

        notifications.setChecked(false);
        // Switching off clears the stored token, and then no device row of any account may remain.
        idleUntil("the device removed", () -> Prefs.getFirebaseToken(dashboard) == null);
        assertEquals(0, backend.store.list("devices").size());
    }

    @Test
    public void signOutEndsTheSessionAndOpensTheSignedOutHome() {
        MedantaDashboardActivity dashboard = openSettings();
        // The session token is read before signing out so the test can check afterwards that the
        // backend no longer maps it to an account.
        String token = Prefs.getToken(dashboard);
        dashboard.findViewById(R.id.sign_out_arrow).performClick();
        idleUntil("the signed-out home", () -> shadowOf(dashboard).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertNull(Prefs.getToken(dashboard));
        assertNull(backend.store.accountByToken(token));
    }

    @Test
    public void failedSignOutKeepsTheSession() throws Exception {
        MedantaDashboardActivity dashboard = openSettings();
        String token = Prefs.getToken(dashboard);
        // Binding to port 0 takes a free port, and leaving the try block closes the socket again,
        // so the base URL points at a local port where nothing listens and every request fails to
        // connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            ApiConstants.BASEURL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        dashboard.findViewById(R.id.sign_out_arrow).performClick();
        idleUntil("the message", () -> snackbar(dashboard, dashboard.getString(R.string.no_internet_connection)) != null);
        // A failed sign-out must leave the stored token unchanged and start no activity.
        assertEquals(token, Prefs.getToken(dashboard));
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void changePasswordHelpAndPrivacy() {
        MedantaDashboardActivity dashboard = openSettings();
        dashboard.findViewById(R.id.help_support_layout).performClick();
        // Help and support opens an outside viewer through an ACTION_VIEW intent rather than a
        // screen of the app.
        assertEquals(Intent.ACTION_VIEW, shadowOf(dashboard).getNextStartedActivity().getAction());
        dashboard.findViewById(R.id.privacy_policy).performClick();
        // Each click starts its own activity, so the next started intent here is the privacy one,
        // and its URL must contain "termsAndConditions".
        assertTrue(shadowOf(dashboard).getNextStartedActivity().getDataString().contains("termsAndConditions"));
        dashboard.findViewById(R.id.change_password_arrow).performClick();
        assertTrue(shown(dashboard, R.id.user_dashboard_container) instanceof ChangePasswordFragment);
    }
}
