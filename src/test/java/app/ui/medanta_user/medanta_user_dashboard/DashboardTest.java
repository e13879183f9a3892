/*
 * Robolectric tests for the signed-in dashboard's update feed, built on SignedInTestBase's
 * openDashboard, signIn, idleUntil, text, shown, snackbar and the in-memory backend.store. Each
 * test clicks real views and then polls with idleUntil, because the feed and its network calls
 * finish asynchronously. It then checks both what is on screen and the records in backend.store
 * that the activity changed, such as an update's read flag. The card helper turns a feed position
 * into its laid-out row, so the tests can click that card's buttons.
 */
package app.ui.medanta_user.medanta_user_dashboard;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import android.Manifest;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.medanta_user.my_appointments.MyAppointmentDetailFragment;
import app.ui.new_user.patient_appointment.AppointmentWithPrepaymentDetailFragment;
import us.zoom.sdk.ZoomSDK;


import com.mds.medanta.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DashboardTest extends SignedInTestBase {

    @Test
    public void feedLoadsMarksShownUpdatesReadAndLoadsMore() {
        MedantaDashboardActivity dashboard = openDashboard("asha.verma@example.com");
        RecyclerView feed = dashboard.findViewById(R.id.updates_user_recylerview);
        // Waiting for the bell count first means the first page has arrived, so the counts and
        // flags below are settled.
        idleUntil("the bell count", () -> text(dashboard, R.id.notification_count).equals("1"));
        // The first page holds 7 updates and the store holds 8, so one is left over, and the
        // load-more label reports it as "1 new".
        assertEquals(7, feed.getAdapter().getItemCount());
        // Showing an update writes its read flag back to the store, so the test reads the stored
        // record rather than the screen.
        assertTrue(backend.store.find("updates", "id", "903").get("read").getAsBoolean());
        TextView loadMore = dashboard.findViewById(R.id.unread_updates);
        assertEquals("Load more (1 new)", loadMore.getText().toString());

        loadMore.performClick();
        // 7 from the first page plus the single remaining update gives 8.
        idleUntil("the last update", () -> feed.getAdapter().getItemCount() == 8);
        // Once update 908 is read, nothing is unread, so the bell badge is hidden rather than
        // showing zero.
        idleUntil("the bell to clear", () -> dashboard.findViewById(R.id.notification_count).getVisibility() == View.GONE);
        assertTrue(backend.store.find("updates", "id", "908").get("read").getAsBoolean());
        assertEquals(View.GONE, loadMore.getVisibility());

        // Back from another screen the feed starts again at its first page, and goes on from there.
        card(dashboard, 1).findViewById(R.id.view_button).performClick();
        // popBackStackImmediate pops synchronously, so the dashboard fragment is back before the
        // wait below starts.
        dashboard.getFragmentManager().popBackStackImmediate();
        idleUntil("the first page again", () -> feed.getAdapter().getItemCount() == 7);
        // Looked up by id again instead of reusing loadMore, and it must be visible again for the
        // click to load the eighth update.
        dashboard.<TextView>findViewById(R.id.unread_updates).performClick();
        idleUntil("the last update again", () -> feed.getAdapter().getItemCount() == 8);
    }

    @Test
    public void dashboardOpenedForAMemberShowsThatMembersUpdates() {
        // As the booking screens open it after booking for a family member.
        signIn("asha.verma@example.com", true);
        // These are the extras a booking screen passes: 11 is the family member's profile id, and
        // the flag says the profile was switched.
        Intent intent = new Intent().putExtra("selected_profile", 11).putExtra("is_profile_switched", true);
        // setup() takes the activity through create, start and resume, so the feed request starts
        // here.
        MedantaDashboardActivity dashboard = Robolectric.buildActivity(MedantaDashboardActivity.class, intent).setup().get();
        RecyclerView feed = dashboard.findViewById(R.id.updates_user_recylerview);
        // The adapter is null until the first response arrives, so it is checked before
        // getItemCount is called.
        idleUntil("the feed", () -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0);
        assertEquals(1, feed.getAdapter().getItemCount());
        // patientId is a static field on the activity, read directly here, and it follows the
        // selected profile.
        assertEquals(11, MedantaDashboardActivity.patientId);
    }

    @Test
    public void pullToRefreshShowsANewUpdateFirst() throws Exception {
        MedantaDashboardActivity dashboard = openDashboard("asha.verma@example.com");
        idleUntil("the feed", () -> card(dashboard, 0) != null);
        // deepCopy is needed so that changing the id does not also change the stored update 902.
        JsonObject update = backend.store.find("updates", "id", "902").deepCopy();
        update.addProperty("id", 920);
        update.addProperty("createdTime", "06/03/2025 09:00:00");
        update.addProperty("read", false);
        // Added straight to the store's list, so the next feed request returns it.
        backend.store.list("updates").add(update);

        SwipeRefreshLayout swipe = dashboard.findViewById(R.id.swipeContainer);
        // No swipe gesture is simulated; the private mListener field of SwipeRefreshLayout is read
        // by reflection and its onRefresh is called directly. This depends on that library keeping
        // the field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The wait needs both conditions, refreshing has stopped and card 0 has the new text,
        // because the old first card exists throughout.
        idleUntil("the new update", () -> !swipe.isRefreshing() && card(dashboard, 0) != null
                && ((TextView) card(dashboard, 0).findViewById(R.id.update_text)).getText().toString().startsWith("Your appointment"));
        // The page size stays at 7, so with the new update on top one older update falls off the
        // first page.
        assertEquals(7, ((RecyclerView) dashboard.findViewById(R.id.updates_user_recylerview)).getAdapter().getItemCount());
    }

    @Test
    public void updateCardsOpenTheAppointmentPayAndJoinTheVideoConsultation() {
        // The audio permission is granted to the shadow application before the dashboard opens,
        // because the join button on card 0 is used later.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MedantaDashboardActivity dashboard = openDashboard("asha.verma@example.com");
        idleUntil("the feed", () -> card(dashboard, 1) != null);

        card(dashboard, 1).findViewById(R.id.view_button).performClick();
        assertTrue(shown(dashboard, R.id.user_dashboard_container) instanceof MyAppointmentDetailFragment);
        // The detail screen receives the appointment id as an int under selected_id.
        assertEquals(501, shown(dashboard, R.id.user_dashboard_container).getArguments().getInt("selected_id"));

        dashboard.getFragmentManager().popBackStackImmediate();
        idleUntil("the feed again", () -> card(dashboard, 1) != null);
        card(dashboard, 1).findViewById(R.id.pay_now).performClick();
        assertTrue(shown(dashboard, R.id.user_dashboard_container) instanceof AppointmentWithPrepaymentDetailFragment);
        // The prepayment screen receives the same appointment 501, but as a String under
        // appointmentId.
        assertEquals("501", shown(dashboard, R.id.user_dashboard_container).getArguments().getString("appointmentId"));

        dashboard.getFragmentManager().popBackStackImmediate();
        idleUntil("the feed again", () -> card(dashboard, 0) != null);
        card(dashboard, 0).findViewById(R.id.join_button).performClick();
        // The meeting SDK keeps the last join of any earlier test, so wait for this meeting's.
        idleUntil("the meeting join", () -> backend.store.find("appointments", "id", "502").has("meetingId"));
        // The first wait checks has("meetingId") because Gson's get returns null for a missing
        // key, and getAsString on that would throw.
        idleUntil("the meeting join", () -> backend.store.find("appointments", "id", "502").get("meetingId").getAsString()
                .equals(ZoomSDK.getInstance().getLastMeetingNumber()));
    }

    @Test
    public void contactPopupNotifiesTheCoordinator() {
        MedantaDashboardActivity dashboard = openDashboard("asha.verma@example.com");
        dashboard.findViewById(R.id.contact_us).performClick();
        // The popup comes from the shadow application's latest popup window, not from a view
        // lookup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.click_here_textview).performClick();
        String notified = dashboard.getString(R.string.successfully_notified_to_the_cordinator);
        idleUntil("the confirmation", () -> snackbar(dashboard, notified) != null);
        // The request is recorded with accountId "1", and it is the first request in the store, so
        // its id is 1.
        assertEquals(1, backend.store.find("coordinatorRequests", "accountId", "1").get("id").getAsInt());

        dashboard.findViewById(R.id.contact_us).performClick();
        View again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // When the popup opens a second time it shows the confirmation text in place of the
        // prompt.
        assertEquals(notified, ((TextView) again.findViewById(R.id.call_you_shortly_label_textview)).getText().toString());
        // With the click-here link hidden, the second popup offers no way to send the request
        // again.
        assertEquals(View.GONE, again.findViewById(R.id.click_here_textview).getVisibility());
    }

    /** The card at a position of the feed on screen, or null before it is laid out. */
    private static View card(Activity dashboard, int position) {
        RecyclerView.ViewHolder holder = ((RecyclerView) dashboard.findViewById(R.id.updates_user_recylerview)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }
}
