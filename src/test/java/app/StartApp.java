/*
 * Runs the app's launch once as a test: the splash screen is built under Robolectric, the main
 * looper runs until it starts another activity or finishes, and the next activity is built from
 * the captured intent. The class names of the shown activity and fragment are printed, and its
 * window is drawn with native graphics into a PNG.
 */
package app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.ui.new_user.home.SplashScreenActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: `mvn -B test -Dtest=StartApp` starts the backend stand-in, launches
 * SplashScreenActivity under Robolectric, lets it reach its next screen, prints which activity and
 * fragment show, and writes a PNG of that screen to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends BackendTestBase {

    @Test
    public void start() throws Exception {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The splash screen counts as done once it has started another activity, or is finishing
        // without one.
        idleUntil("the next screen", () -> shadowOf(splash.get()).peekNextStartedActivity() != null
                || splash.get().isFinishing());
        Intent next = shadowOf(splash.get()).peekNextStartedActivity();
        // With no started intent the splash itself is the screen; otherwise the class named by the
        // intent is built with that intent, so its extras reach it.
        Activity shown = next == null ? splash.get()
                : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // A condition that is true at once makes this a single 20 ms step of the looper, so work
        // posted during setup runs before the check.
        idleUntil("the screen to settle", () -> true);
        Fragment fragment = shown(shown, com.mds.medanta.R.id.container);
        System.out.println("Activity shown: " + shown.getClass().getName());
        System.out.println("Fragment shown: " + (fragment == null ? "none" : fragment.getClass().getName()));

        View root = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }
}
