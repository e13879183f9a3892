package app.ui.new_user.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonObject;
import com.mds.medanta.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.BackendTestBase;
import app.ui.medanta_user.medanta_user_dashboard.MedantaDashboardActivity;
import app.ui.new_user.home.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInAndAccountTest extends BackendTestBase {

    /** Robolectric makes manifest providers only on use; Android starts this one with the app. */
    @Before
    public void startFirebase() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.mds.medanta.firebaseinitprovider");
    }

    private MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shown(activity, R.id.container);
    }

    private static String find(View view, int id) {
        if (view.getId() == id && view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = find(((ViewGroup) view).getChildAt(i), id);
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /** Waits for the snackbar with this text. */
    private static void snackbar(Activity activity, String text) {
        idleUntil("snackbar " + text, () -> text.equals(find(activity.getWindow().getDecorView(),
                com.google.android.material.R.id.snackbar_text)));
    }

    /** The last OTP the stand-in sent for this purpose. */
    private String otp(String purpose) {
        List<String> lines = backend.logLines();
        for (int i = lines.size() - 1; i >= 0; i--) {
            Matcher m = Pattern.compile("OTP (\\d{6}) \\(" + purpose + "\\)").matcher(lines.get(i));
            if (m.find()) {
                return m.group(1);
            }
        }
        throw new AssertionError("no " + purpose + " OTP sent");
    }

    private static Intent dashboardStarted(Activity activity) {
        idleUntil("the dashboard", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MedantaDashboardActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void acceptTerms() {
        idleUntil("the terms", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void signInByPatientIdAcceptsTermsAndOpensTheDashboard() {
        JsonObject asha = backend.store.find("accounts", "id", "1");
        asha.addProperty("termsAccepted", false);
        MainActivity main = home();
        click(main, R.id.login);
        assertTrue(shown(main, R.id.container) instanceof LoginFragment);
        type(main, R.id.username_input, "MM0010001");
        type(main, R.id.password_input, "Asha@1234");
        click(main, R.id.login);
        acceptTerms();
        assertEquals(1, dashboardStarted(main).getIntExtra("selected_profile", -1));
        assertTrue(asha.get("termsAccepted").getAsBoolean());
        assertEquals(1, backend.store.find("devices", "accountId", "1").get("accountId").getAsInt());
    }
}
