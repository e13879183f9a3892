package app.ui.medanta_user.medanta_user_dashboard;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import android.Manifest;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.medanta_user.my_appointments.MyAppointmentDetailFragment;
import app.ui.new_user.patient_appointment.AppointmentWithPrepaymentDetailFragment;
import us.zoom.sdk.ZoomSDK;
import org.robolectric.Robolectric;

import app.BackendTestBase;

import com.mds.medanta.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DashboardTest extends BackendTestBase {

    /** Signs Asha in and opens the dashboard as the app does, once the drawer shows her. */
    MedantaDashboardActivity openDashboard() {
        JsonObject account = signIn("asha.verma@example.com", true);
        Intent intent = new Intent().putExtra("selected_profile", account.get("id").getAsInt());
        MedantaDashboardActivity dashboard = Robolectric.buildActivity(MedantaDashboardActivity.class, intent).setup().get();
        idleUntil("the drawer header", () -> text(dashboard, R.id.user).equals("Asha Verma"));
        return dashboard;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether a snackbar with this text is on screen. */
    static boolean snackbar(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static boolean find(View view, String text) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void feedLoadsMarksShownUpdatesReadAndLoadsMore() {
        MedantaDashboardActivity dashboard = openDashboard();
        RecyclerView feed = dashboard.findViewById(R.id.updates_user_recylerview);
        idleUntil("the bell count", () -> text(dashboard, R.id.notification_count).equals("1"));
        assertEquals(7, feed.getAdapter().getItemCount());
        assertTrue(backend.store.find("updates", "id", "903").get("read").getAsBoolean());
        TextView loadMore = dashboard.findViewById(R.id.unread_updates);
        assertEquals("Load more (1 new)", loadMore.getText().toString());

        loadMore.performClick();
        idleUntil("the last update", () -> feed.getAdapter().getItemCount() == 8);
        idleUntil("the bell to clear", () -> dashboard.findViewById(R.id.notification_count).getVisibility() == View.GONE);
        assertTrue(backend.store.find("updates", "id", "908").get("read").getAsBoolean());
        assertEquals(View.GONE, loadMore.getVisibility());
    }

    @Test
    public void pullToRefreshShowsANewUpdateFirst() throws Exception {
        MedantaDashboardActivity dashboard = openDashboard();
        RecyclerView feed = dashboard.findViewById(R.id.updates_user_recylerview);
        idleUntil("the feed", () -> feed.getAdapter().getItemCount() == 7);
        JsonObject update = backend.store.find("updates", "id", "902").deepCopy();
        update.addProperty("id", 920);
        update.addProperty("createdTime", "06/03/2025 09:00:00");
        update.addProperty("read", false);
        backend.store.list("updates").add(update);

        SwipeRefreshLayout swipe = dashboard.findViewById(R.id.swipeContainer);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idleUntil("the new update", () -> feed.getAdapter().getItemCount() == 7 && !swipe.isRefreshing()
                && ((TextView) feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.update_text)).getText().toString()
                .startsWith("Your appointment"));
    }

    @Test
    public void updateCardsOpenTheAppointmentPayAndJoinTheVideoConsultation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MedantaDashboardActivity dashboard = openDashboard();
        idleUntil("the feed", () -> card(dashboard, 1) != null);

        card(dashboard, 1).findViewById(R.id.view_button).performClick();
        assertTrue(shown(dashboard, R.id.user_dashboard_container) instanceof MyAppointmentDetailFragment);
        assertEquals(501, shown(dashboard, R.id.user_dashboard_container).getArguments().getInt("selected_id"));

        dashboard.getFragmentManager().popBackStackImmediate();
        idleUntil("the feed again", () -> card(dashboard, 1) != null);
        card(dashboard, 1).findViewById(R.id.pay_now).performClick();
        assertTrue(shown(dashboard, R.id.user_dashboard_container) instanceof AppointmentWithPrepaymentDetailFragment);
        assertEquals("501", shown(dashboard, R.id.user_dashboard_container).getArguments().getString("appointmentId"));

        dashboard.getFragmentManager().popBackStackImmediate();
        idleUntil("the feed again", () -> card(dashboard, 0) != null);
        card(dashboard, 0).findViewById(R.id.join_button).performClick();
        idleUntil("the meeting join", () -> ZoomSDK.getInstance().getLastMeetingNumber() != null);
        assertEquals(backend.store.find("appointments", "id", "502").get("meetingId").getAsString(),
                ZoomSDK.getInstance().getLastMeetingNumber());
    }

    /** The card at a position of the feed on screen, or null before it is laid out. */
    private static View card(Activity dashboard, int position) {
        RecyclerView.ViewHolder holder = ((RecyclerView) dashboard.findViewById(R.id.updates_user_recylerview)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }
}
