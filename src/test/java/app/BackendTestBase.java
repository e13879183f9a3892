package app;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.view.accessibility.AccessibilityManager;


import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;

import app.api.ApiConstants;
import app.prefs.Prefs;
import backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs a test against the backend stand-in, started in-process on a free port, with the app's
 * base URL pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class BackendTestBase {

    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer().start(0);
        pointAppAt(backend);
        // A Snackbar still showing from an earlier test would hold back every later one.
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
        // FileProvider keeps the files root of the first test that shared a file; each test has its own.
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Snackbars without their slide animations, as on a test device with animations off: a
        // message then replaces the one shown at once, whatever frames the host has drawn.
        AccessibilityServiceInfo spoken = new AccessibilityServiceInfo();
        spoken.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AccessibilityManager.class))
                .setEnabledAccessibilityServiceList(Collections.singletonList(spoken));
    }

    /** Points the app's server URLs at the backend stand-in. */
    public static void pointAppAt(BackendServer backend) {
        String base = backend.baseUrl();
        ApiConstants.BASEURL = base;
        ApiConstants.BASE_URL_REPORTS_PATIENT = base + "webconnect/#/patientEncounters/";
        ApiConstants.BASE_URL_REPORTS_SWITCH = base + "webconnect/#/showAllRecords/";
        ApiConstants.CHECKSUM_GENERATE = base + "rest/api/transaction/mobile/checksum/generate";
        ApiConstants.CHECKSUM_VALIDATE = base + "rest/api/transaction/mobile/checksum/validate";
        ApiConstants.TERM_CONDITIONS_URL = base + "modules/shared/html/termsAndConditions.html";
        ApiConstants.MINREVA_FILE_BASE_URL = base + "minerva";
    }

    /**
     * Signs an account of the stand-in in as the app stores a session: its token, user id and
     * whether the terms were accepted.
     */
    protected JsonObject signIn(String userName, boolean termsAccepted) {
        JsonObject account = backend.store.find("accounts", "userName", userName);
        Context context = RuntimeEnvironment.getApplication();
        Prefs.setToken(context, backend.store.newToken(account));
        Prefs.setUserId(context, account.get("id").getAsInt());
        Prefs.setUserNameId(context, userName);
        Prefs.setIsTermsAccepted(context, termsAccepted);
        return account;
    }

    /**
     * Lets the app's calls still under way finish within this test (a late answer would reach the
     * next test's main looper), then stops the stand-in and clears the session, whose preferences
     * outlive the test.
     */
    @After
    public void stopBackend() {
        long end = System.currentTimeMillis() + 5_000;
        while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().startsWith("OkHttp http"))) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();
        Prefs.clearPrefs(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs the main looper until the condition holds, as callbacks from the server arrive; its
     * clock moves on with real time, so delayed tasks run too.
     */
    public static void idleUntil(String what, BooleanSupplier condition) {
        // Ten seconds of the looper's clock, however slowly a busy machine runs them.
        for (int step = 0; step < 500; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("Timed out waiting for: " + what);
    }

    /** The fragment shown in the given container of a platform FragmentManager. */
    public static Fragment shown(Activity activity, int containerId) {
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().findFragmentById(containerId);
    }
}
