package com.sydelio.sydelio.ui.activity;

import static com.sydelio.sydelio.ServerRule.app;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.sydelio.sydelio.R;
import com.sydelio.sydelio.ServerRule;
import com.sydelio.sydelio.model.Sydelio;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Steps shared by the tag screen tests. */
final class TagScreens {
    static final String SHORT = "DEAA", MID = "D0AABAA", LONG = "D0AABwABwABAA"; // 4 days, 7 days, forever

    /** {id, secret} of a Google account's server account; "ann@x" is signed in on the app. */
    static String[] account(String google) throws Exception {
        JSONObject a = google.equals("ann@x") ? ServerRule.signIn(google)
                : ServerRule.post(R.array.send_token, "access_token", "standin-token:" + google);
        return new String[]{a.getString("sydelio_id"), a.getString("sydelio_account_secret")};
    }

    static JSONObject call(int array, String[] account, String... params) throws Exception {
        String[] all = new String[params.length + 4];
        System.arraycopy(new String[]{"id", account[0], "secret", account[1]}, 0, all, 0, 4);
        System.arraycopy(params, 0, all, 4, params.length);
        return ServerRule.post(array, all);
    }

    static JSONObject details(String[] account, String hash) throws Exception {
        return call(R.array.get_sydelio_details, account, "hash0", hash);
    }

    /** Runs the main looper and its clock until done holds (at most 20 s), while AsyncTasks run on their threads. */
    static void await(BooleanSupplier done) throws Exception {
        for (long end = System.nanoTime() + 20_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Opens ViewSydelioActivity as the app does (the tag as the current one) and waits for its details. */
    static ViewSydelioActivity view(Sydelio tag, String hash, Intent intent) throws Exception {
        tag.setHashValue(hash);
        app().setCurrentSydelio(tag);
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("navigation_drawer_learned", true).commit();
        ViewSydelioActivity a = start(ViewSydelioActivity.class, intent);
        await(() -> a.requestLock.availablePermits() == 1);
        return a;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Picks a visible item of the action bar menu (shown or in the overflow), as a tap on it does. */
    static void menu(Activity a, int id) {
        Menu menu = ((Toolbar) a.findViewById(R.id.action_bar)).getMenu();
        assertTrue(menu.findItem(id).isVisible());
        menu.performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The latest dialog's "title: message". */
    static String dialogText() {
        View v = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        return text(v, R.id.title) + ": " + text(v, R.id.messageView);
    }

    /** Clicks a button of the latest dialog. */
    static void click(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
