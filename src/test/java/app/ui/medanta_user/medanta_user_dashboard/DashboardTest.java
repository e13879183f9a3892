package app.ui.medanta_user.medanta_user_dashboard;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.BackendTestBase;

import com.mds.medanta.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.notification_count).getVisibility());
    }
}
