/*
 * Robolectric tests for the dashboard's side drawer, built on SignedInTestBase. They check the
 * account header and the family list, the navigation rows that each replace the fragment in
 * user_dashboard_container, and the retry snackbar shown when the API address has no server. They
 * also switch to a family member and back while checking the feed, the read flags and the static
 * patientId, unlink a self-link, which restarts the activity, and open the dial and send intents
 * from the support rows. Started activities are read from the shadow activity, and dialogs and
 * popups from Robolectric's shadows.
 */
package app.ui.medanta_user.medanta_user_dashboard;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;

import app.api.ApiConstants;
import app.ui.medanta_user.family_members.FamilyMemberDetailFragment;
import app.ui.medanta_user.family_members.MyFamilyMemberFragment;
import app.ui.medanta_user.my_appointments.MyAppointmentFragment;
import app.ui.medanta_user.payment_and_reciept.PaymentFragment;

import com.mds.medanta.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends SignedInTestBase {

    @Test
    public void drawerShowsTheUserAndFamilyAndOpensEachScreen() {
        MedantaDashboardActivity dashboard = openDashboard("asha.verma@example.com");
        // endsWith allows for a label written in front of the id in the same view.
        assertTrue(text(dashboard, R.id.medanta_id).endsWith("MM0010001"));
        ListView family = dashboard.findViewById(R.id.family_member_listview);
        // Row 0 is built straight from the adapter, so no list layout pass is needed.
        View ravi = family.getAdapter().getView(0, null, family);
        assertEquals("Ravi Verma", ((TextView) ravi.findViewById(R.id.family_member)).getText().toString());
        // Ravi's badge reads "1", his one update that is not yet read.
        assertEquals("1", ((TextView) ravi.findViewById(R.id.family_member_notification_text)).getText().toString());

        // items and screens are parallel arrays: clicking items[i] must show exactly screens[i].
        // getClass is compared for equality, so a subclass would not pass. Home comes last and
        // returns to UserDashboardFragment.
        int[] items = {R.id.my_appointments_layout, R.id.my_family_members, R.id.my_reports_layout, R.id.payment_and_recipt, R.id.settings, R.id.home_layout};
        Class<?>[] screens = {MyAppointmentFragment.class, MyFamilyMemberFragment.class, MyReportsFragment.class, PaymentFragment.class,
                SettingsFragment.class, UserDashboardFragment.class};
        for (int i = 0; i < items.length; i++) {
            dashboard.findViewById(items[i]).performClick();
            assertEquals(screens[i], shown(dashboard, R.id.user_dashboard_container).getClass());
        }
    }

    @Test
    public void withoutNetworkTheDrawerOffersRetry() throws Exception {
        // Signing in happens before the base URL is changed, so it still reaches the working
        // backend.
        JsonObject account = signIn("asha.verma@example.com", true);
        // Port 0 asks for any free port, and try-with-resources closes the socket right away, so
        // the URL points at a local port with no listener.
        try (ServerSocket closed = new ServerSocket(0)) {
            // BASEURL is a static field, so every request the activity makes after this goes to
            // the closed port.
            ApiConstants.BASEURL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        MedantaDashboardActivity dashboard = launch(account);
        String noNetwork = dashboard.getString(R.string.no_internet_connection);
        idleUntil("the retry panel", () -> snackbar(dashboard, noNetwork) != null);
        // The action button is found by Material's snackbar_action id, and its text must be Retry.
        assertEquals("Retry", ((TextView) snackbar(dashboard, noNetwork).findViewById(com.google.android.material.R.id.snackbar_action)).getText().toString());
    }

    @Test
    public void switchToAMemberAndBack() {
        MedantaDashboardActivity dashboard = openDashboard("asha.verma@example.com");
        ListView family = dashboard.findViewById(R.id.family_member_listview);
        // The arrow opens the family list, which is tested for visibility.
        dashboard.findViewById(R.id.down_and_up_arrow).performClick();
        assertEquals(View.VISIBLE, family.getVisibility());

        // performItemClick with a null view, position 0 and id 0 calls the list's item listener
        // for row 0 without needing a laid-out row.
        family.performItemClick(null, 0, 0);
        assertEquals("Ravi Verma", text(dashboard, R.id.user));
        // Ravi's feed has a single update, 911, and showing it marks it read in the store.
        idleUntil("Ravi's feed", () -> feedSize(dashboard) == 1);
        idleUntil("Ravi's update read", () -> backend.store.find("updates", "id", "911").get("read").getAsBoolean());
        assertEquals(11, MedantaDashboardActivity.patientId);

        // The member's profile page offers to switch to the profile already shown.
        dashboard.findViewById(R.id.profile_view).performClick();
        assertTrue(shown(dashboard, R.id.user_dashboard_container) instanceof FamilyMemberDetailFragment);
        dashboard.findViewById(R.id.switch_to_this_profile_btn).performClick();
        idleUntil("the message", () -> snackbar(dashboard, dashboard.getString(R.string.already_on_this_profile)) != null);

        // With Ravi now the shown profile, the first row of the family list is Asha.
        assertEquals("Asha Verma", ((TextView) family.getAdapter().getView(0, null, family).findViewById(R.id.family_member)).getText().toString());
        family.performItemClick(null, 0, 0);
        assertEquals("Asha Verma", text(dashboard, R.id.user));
        // Switching back reloads Asha's first page of 7, and her one unread update brings the bell
        // back with "1".
        idleUntil("Asha's feed", () -> feedSize(dashboard) == 7);
        idleUntil("Asha's unread count", () -> dashboard.findViewById(R.id.notification_count).getVisibility() == View.VISIBLE
                && text(dashboard, R.id.notification_count).equals("1"));
        assertEquals(1, MedantaDashboardActivity.patientId);
    }

    /**
     * Expects the feed to have an adapter already; callers use it only after the dashboard has
     * opened.
     */
    private static int feedSize(MedantaDashboardActivity dashboard) {
        return ((RecyclerView) dashboard.findViewById(R.id.updates_user_recylerview)).getAdapter().getItemCount();
    }

    @Test
    public void unlinkASelfLink() {
        // Ravi's account is the one linked to Asha, so his drawer lists the self-link.
        MedantaDashboardActivity dashboard = openDashboard("ravi.verma@example.com");
        ListView links = dashboard.findViewById(R.id.self_link_listview);
        // The self-link adapter is set only after its request completes.
        idleUntil("the self-link", () -> links.getAdapter() != null);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.you_are_linked_with_label).getVisibility());

        links.performItemClick(null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation dialog names the member being unlinked.
        assertTrue(((TextView) dialog.findViewById(R.id.unlink_member_label)).getText().toString().contains("Asha Verma"));
        dialog.findViewById(R.id.yes_button).performClick();
        // peekNextStartedActivity waits without taking the intent, so getNextStartedActivity below
        // still finds it.
        idleUntil("the dashboard to restart", () -> shadowOf(dashboard).peekNextStartedActivity() != null);
        assertEquals(MedantaDashboardActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        // The only link in the store is removed.
        assertEquals(0, backend.store.list("familyLinks").size());
    }

    @Test
    public void profileDetailsAndSupportRows() {
        // The call permission is granted before the dashboard opens, since the support phone row
        // is clicked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        MedantaDashboardActivity dashboard = openDashboard("asha.verma@example.com");
        dashboard.findViewById(R.id.profile_view).performClick();
        assertTrue(shown(dashboard, R.id.user_dashboard_container) instanceof FamilyMemberDetailFragment);
        assertTrue(text(dashboard, R.id.family_member_name).contains("Asha"));

        String number = text(dashboard, R.id.support_phone_number);
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new android.content.pm.ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dialer";
        // Registering a resolver for this exact dial intent gives it a handler in the shadow
        // package manager.
        shadowOf(dashboard.getPackageManager()).addResolveInfoForIntent(dial, dialer);
        dashboard.findViewById(R.id.support_phone_number_layout).performClick();
        // getNextStartedActivity takes each intent off the queue, so the next call returns the
        // mail intent and not this one.
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:" + number, started.getDataString());

        dashboard.findViewById(R.id.support_email_layout).performClick();
        Intent mail = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // EXTRA_EMAIL must hold exactly one address, the one shown in the support row.
        assertArrayEquals(new String[]{text(dashboard, R.id.support_email_address)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
