package app.ui.medanta_user.medanta_user_dashboard;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;

import app.BackendTestBase;

import com.mds.medanta.R;

/** Opens the signed-in dashboard against the backend stand-in, and reads what it shows. */
public abstract class SignedInTestBase extends BackendTestBase {

    /** Signs the user in and opens the dashboard as the app does, once the drawer shows the user. */
    protected MedantaDashboardActivity openDashboard(String userName) {
        JsonObject account = signIn(userName, true);
        MedantaDashboardActivity dashboard = launch(account);
        String name = account.get("firstName").getAsString() + " " + account.get("lastName").getAsString();
        idleUntil("the drawer header", () -> text(dashboard, R.id.user).equals(name));
        return dashboard;
    }

    protected static MedantaDashboardActivity launch(JsonObject account) {
        Intent intent = new Intent().putExtra("selected_profile", account.get("id").getAsInt());
        return Robolectric.buildActivity(MedantaDashboardActivity.class, intent).setup().get();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The snackbar with this text on screen, or null. */
    protected static View snackbar(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text && ((TextView) view).getText().toString().equals(text)) {
            return (View) view.getParent();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
