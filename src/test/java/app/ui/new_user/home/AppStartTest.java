/*
 * Checks which screen the app reaches from the splash screen when run against the test backend. A
 * new user reaches home, a matching forced-update rule brings up an update dialog, a stored
 * sign-in without accepted terms brings up the terms dialog, and a stored sign-in with accepted
 * terms goes to the dashboard. launch plays the system's part by building the activity that the
 * splash started, from the intent it sent. Tests prepare the backend store, or the stored sign-in
 * through signIn, before launching.
 */
package app.ui.new_user.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import app.BackendTestBase;
import app.prefs.Prefs;
import app.ui.medanta_user.medanta_user_dashboard.MedantaDashboardActivity;

import com.mds.medanta.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends BackendTestBase {

    /** Launches the splash screen and returns the screen it opens, started as the app would. */
    private Activity launch() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // peek waits without removing the intent, and getNextStartedActivity then takes it off the
        // queue.
        idleUntil("the next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        try {
            // The class named in the started intent is loaded by name and built with that same
            // intent, so the intent's extras reach the new activity.
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            // A class that cannot be found fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    @Test
    public void launchReachesHomeWithTilesAndDrawer() {
        Activity home = launch();
        assertTrue(home instanceof MainActivity);
        assertTrue(shown(home, R.id.container) instanceof DashBoardFragmentNew);
        assertEquals(View.VISIBLE, home.findViewById(R.id.find_a_doctor_layout).getVisibility());
        assertNotNull(home.findViewById(R.id.login_layout));
    }

    @Test
    public void updateFlagForThisVersionShowsTheServersFeatureText() {
        // A rule for device AndroidPatient at version 1.0 with updateFlag 1 makes the splash show
        // the rule's featureText and start no other screen.
        JsonObject rule = new JsonObject();
        rule.addProperty("deviceName", "AndroidPatient");
        rule.addProperty("versionNum", "1.0");
        rule.addProperty("updateFlag", 1);
        rule.addProperty("featureText", "Please update: booking now needs version 1.1");
        backend.store.list("forcedUpdates").add(rule);

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        idleUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Please update: booking now needs version 1.1",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // A null here means the splash started no screen while the dialog is showing.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void storedTokenWithoutTermsAskForThemAndAcceptOpensTheDashboard() {
        JsonObject account = signIn("asha.verma@example.com", false);
        // account is the backend's record for the user, so setting termsAccepted to false there
        // makes the app ask again; accepting must set it back to true on the server and in Prefs.
        account.addProperty("termsAccepted", false);
        Activity main = launch();
        assertTrue(main instanceof MainActivity);
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(terms.isShowing());

        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil("the dashboard", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(MedantaDashboardActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Prefs.getIsTersmAccepted(main));
        assertTrue(account.get("termsAccepted").getAsBoolean());
        // MainActivity finishes once it has started the dashboard.
        assertTrue(main.isFinishing());
    }

    @Test
    public void cancellingTheTermsClosesTheApp() {
        signIn("asha.verma@example.com", false);
        Activity main = launch();
        // The negative button must close MainActivity without storing acceptance and without
        // starting another screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleUntil("the screen to close", main::isFinishing);
        assertFalse(Prefs.getIsTersmAccepted(main));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void storedTokenWithAcceptedTermsOpensTheDashboard() {
        signIn("asha.verma@example.com", true);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        idleUntil("the next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MedantaDashboardActivity.class.getName(), next.getComponent().getClassName());
        // Using -1 as the default makes a missing extra fail the check, because the splash must
        // pass selected_profile 1.
        assertEquals(1, next.getIntExtra("selected_profile", -1));
    }
}
