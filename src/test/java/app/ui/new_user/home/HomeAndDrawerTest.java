/*
 * Checks the navigation of the signed-out home screen under Robolectric. Tiles, toolbar buttons
 * and drawer rows either swap the fragment in the container, start another activity for a page, or
 * restart the home activity. The toolbar is white on home and takes the theme colour on the search
 * screen. back pops the framework fragment back stack, which is the one holding these screens. The
 * call test registers a dialer and takes the runtime permission request through to the dial
 * intent.
 */
package app.ui.new_user.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.BackendTestBase;
import app.ui.new_user.login.LoginFragment;
import app.ui.new_user.medanta_id.ActivateMedantaIdFragment;

import com.mds.medanta.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeAndDrawerTest extends BackendTestBase {

    private MainActivity home() {
        // Each test builds its own resumed home activity, so no state from an earlier test is
        // carried over.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static int toolbarColour(Activity activity) {
        // Assumes the toolbar background is a ColorDrawable; any other drawable makes the cast
        // throw.
        return ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor();
    }

    /** Back as the platform does it (Robolectric's Activity.onBackPressed only finishes). */
    private static void back(Activity activity) {
        // The pop runs at once, so the next assertion already sees the screen under it.
        activity.getFragmentManager().popBackStackImmediate();
    }

    @Test
    public void homeTilesToolbarIconsAndMenuOpenTheirScreens() {
        MainActivity home = home();
        assertEquals(Color.WHITE, toolbarColour(home));

        home.findViewById(R.id.find_a_doctor_layout).performClick();
        assertTrue(shown(home, R.id.container) instanceof SearchForAppointmentFragment);
        // The search screen switches the toolbar to the theme colour, and the pop below brings
        // back white.
        assertEquals(home.getColor(R.color.theme_color), toolbarColour(home));
        back(home);
        assertEquals(Color.WHITE, toolbarColour(home));

        home.findViewById(R.id.need_help_when_no_doctor_found).performClick();
        // This tile shows a choice layout rather than a screen of its own, so the check is that
        // the layout is visible.
        assertTrue(shown(home, R.id.container).getView().findViewById(R.id.ailment_treatment_layout).isShown());
        back(home);
        home.findViewById(R.id.login).performClick();
        assertTrue(shown(home, R.id.container) instanceof LoginFragment);
        back(home);
        home.findViewById(R.id.activate_using_patient_id).performClick();
        assertTrue(shown(home, R.id.container) instanceof ActivateMedantaIdFragment);

        // The toolbar buttons open the same screens as the home tiles.
        home.findViewById(R.id.login_btn).performClick();
        assertTrue(shown(home, R.id.container) instanceof LoginFragment);
        home.findViewById(R.id.activate).performClick();
        assertTrue(shown(home, R.id.container) instanceof ActivateMedantaIdFragment);

        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        home.findViewById(R.id.menu_panel).performClick();
        // The slide advances frame by frame, as drawing would move it.
        for (int frame = 0; frame < 40 && !drawer.isDrawerOpen(Gravity.LEFT); frame++) {
            // Each step advances the clock 20 ms, and computeScroll moves the drawer on, since
            // nothing draws under Robolectric. Forty steps allow up to 800 ms for the drawer to
            // open.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void drawerRowsOpenScreensPagesAndHome() {
        MainActivity home = home();
        home.findViewById(R.id.login_layout).performClick();
        assertTrue(shown(home, R.id.container) instanceof LoginFragment);
        home.findViewById(R.id.activate_layout).performClick();
        assertTrue(shown(home, R.id.container) instanceof ActivateMedantaIdFragment);

        home.findViewById(R.id.help_support_layout).performClick();
        // Each getNextStartedActivity call takes the activity started by the row clicked just
        // before it, so the order of clicks and checks must match.
        assertEquals("http://www.hospital-site.example/help-desk/", shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.faq_layout).performClick();
        assertEquals("http://www.hospital-site.example/faq-eclinic/", shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.privacy_policy).performClick();
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().contains("termsAndConditions.html"));

        home.findViewById(R.id.medanta_logo).performClick();
        // The logo starts a new home activity and finishes the current one.
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void callRowsDialTheShownNumberOnceThePhonePermissionIsGranted() {
        MainActivity home = home();
        // Registers a handler for the dial intent built from the number the screen shows, so a
        // lookup of that exact intent resolves.
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dialer";
        String enquiry = ((TextView) home.findViewById(R.id.general_enquiry_number)).getText().toString();
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + enquiry)), dialer);

        home.findViewById(R.id.click_to_call_layout).performClick();
        home.findViewById(R.id.general_inquiries_layout).performClick();
        // Runs pending fragment transactions so the permission-request fragment exists and can be
        // found by its tag further down.
        home.getFragmentManager().executePendingTransactions();
        Intent ask = shadowOf(home).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        assertEquals(Manifest.permission.CALL_PHONE, ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
        // Nothing else was started, which shows that no dial happens before the permission is
        // granted.
        assertNull(shadowOf(home).getNextStartedActivity());

        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The permission is granted first and then the result is delivered straight to the tagged
        // fragment with request code 101, as the system would deliver it.
        home.getFragmentManager().findFragmentByTag("runtime_permission_request").onRequestPermissionsResult(101,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Once granted, the dial intent carries the number shown on the home screen.
        assertEquals("tel:" + enquiry, dial.getDataString());
    }
}
