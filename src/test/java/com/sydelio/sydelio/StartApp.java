/*
 * Drives the app under Robolectric from a launcher intent. It starts ApiServer, builds
 * SplashScreenActivity, then repeatedly lets the main looper run, saves a picture of the current
 * screen and builds the activity named by the next started intent. The walk ends when no activity
 * is started or after eight screens.
 */
package com.sydelio.sydelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.sydelio.server.ApiServer;
import com.sydelio.sydelio.ui.activity.SplashScreenActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the API server replacement, then SplashScreenActivity as Android launches it, then
 * each activity that the app asks for, with a PNG of each screen under target/screens/. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String domain = RuntimeEnvironment.getApplication().getString(R.string.httpsdomain);
        // The server is started before the first activity is built, so its requests have somewhere
        // to go.
        ApiServer server = ApiServer.start(URI.create(domain).getPort());
        File dir = new File("target/screens");
        dir.mkdirs();
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity activity = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
            // The cap of eight screens ends the walk even when activities keep starting one
            // another.
            for (int i = 0; activity != null && i < 8; i++) {
                // Advances two seconds of looper time, so posted and delayed work runs before the
                // screen is captured.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                // Names such as 0-SplashScreenActivity.png put the index first, so the files sort
                // in visiting order.
                save(activity, new File(dir, i + "-" + activity.getClass().getSimpleName() + ".png"));
                Intent next = shadowOf(activity).getNextStartedActivity();
                // The next activity is built from the intent's component class and is given that
                // intent, so its extras arrive too.
                activity = next == null ? null : (Activity) Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        } finally {
            // Stopped in finally, so the port is freed even when a screen fails.
            server.stop();
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View view = activity.getWindow().getDecorView();
        // Math.max(1, ...) is there because createBitmap throws for a zero width or height, which
        // a view that was never laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
