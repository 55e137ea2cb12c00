/*
 * Checks the navigation drawer shared by the app's screens. The first test builds a fresh
 * RecentTagsActivity for each of the five rows and taps it, comparing the screen started and
 * whether the list closes. It then replays the Sign Out intent into LoginActivity to read its
 * toast. The second test taps rows on the camera, which stays open. The third opens the drawer on
 * the camera and on a list screen, then checks title contrast against the drawer background and
 * that the first row sits below the action bar.
 */
package com.sydelio.sydelio.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydelio.sydelio.R;
import com.sydelio.sydelio.ServerRule;
import com.sydelio.sydelio.SydelioApplication;
import com.sydelio.sydelio.util.AccountPrefs;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    /**
     * ServerRule.app() is used here without the rule, only to reach the application for the
     * account preferences.
     */
    private final SydelioApplication app = ServerRule.app();

    /** Taps a drawer row and returns the activity that it starts, or null. */
    private static Intent tapDrawer(Activity activity, int position) {
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        drawer.performItemClick(null, position, position);
        // The 200 ms idle runs the work posted after the click before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void drawerOpensEachScreen() {
        // A stored account is needed so that the Sign Out row has one to clear, as checked after
        // the loop.
        AccountPrefs.saveAccount(app, 7L, "secret", "Ann");
        String[] titles = {"Scan", "Recent", "My Tags", "Sign Out", "Help"};
        // Null marks the Recent row, which on RecentTagsActivity starts nothing. Help starts a
        // screen but, like Recent, leaves the list open beneath it.
        Class[] screens = {CamActivity.class, null, MyTagsActivity.class, LoginActivity.class, HelpActivity.class};
        boolean[] closes = {true, false, true, true, false};
        Intent signOut = null;
        for (int i = 0; i < 5; i++) {
            // A new activity on each pass, since the rows that close the screen leave no live
            // instance for the next tap.
            RecentTagsActivity recent = Robolectric.buildActivity(RecentTagsActivity.class).setup().get();
            ListView drawer = (ListView) recent.findViewById(R.id.navigation_drawer);
            // Builds row i straight from the adapter, whatever rows happen to be laid out.
            TextView row = (TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.title);
            assertEquals(titles[i], row.getText().toString());
            Intent started = tapDrawer(recent, i);
            assertEquals(screens[i] == null ? null : screens[i].getName(),
                    started == null ? null : started.getComponent().getClassName());
            assertEquals(closes[i], recent.isFinishing());
            // Keeps only the intent from the Sign Out row (index 3) for the replay after the loop.
            signOut = i == 3 ? started : signOut;
        }
        // After Sign Out the id reads 0 and the display name falls back to setting_not_found.
        assertEquals(0L, AccountPrefs.getSydelioId(app));
        assertEquals(app.getString(R.string.setting_not_found), AccountPrefs.getDisplayName(app));
        Robolectric.buildActivity(LoginActivity.class, signOut).setup();
        assertEquals("Signed out", ShadowToast.getTextOfLatestToast());
    }

    // The camera stays below the screens that its drawer opens; its own row does nothing.
    @Test
    public void cameraDrawerKeepsTheCamera() {
        AccountPrefs.saveAccount(app, 7L, "secret", "Ann");
        CamActivity cam = Robolectric.buildActivity(CamActivity.class).setup().get();
        // Takes the intro HelpActivity start that the camera issues on opening, so the taps below
        // read only their own starts.
        shadowOf(cam).getNextStartedActivity();
        assertNull(tapDrawer(cam, 0));
        assertEquals(RecentTagsActivity.class.getName(), tapDrawer(cam, 1).getComponent().getClassName());
        assertFalse(cam.isFinishing());
    }

    // Open on the camera (action bar overlay) and on a plain screen, each drawer title reads against the drawer,
    // and its first row starts below the action bar.
    @Test
    public void drawerTitlesReadBelowTheActionBar() {
        AccountPrefs.saveAccount(app, 7L, "secret", "Ann");
        for (Activity a : new Activity[]{Robolectric.buildActivity(CamActivity.class).setup().get(),
                Robolectric.buildActivity(RecentTagsActivity.class).setup().get()}) {
            ListView drawer = (ListView) a.findViewById(R.id.navigation_drawer);
            ((DrawerLayout) a.findViewById(R.id.drawer_layout)).openDrawer(drawer);
            // One second lets the drawer finish opening and its rows lay out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            int background = ((ColorDrawable) drawer.getBackground()).getColor();
            for (int i = 0; i < drawer.getChildCount(); i++) {
                int title = ((TextView) drawer.getChildAt(i).findViewById(R.id.title)).getCurrentTextColor();
                // Blends the title over the background by its alpha. For example, a white title at
                // alpha 0.5 over black gives 0.5 × 1 + 0.5 × 0 = 0.5. That is 0.5 away from the
                // background and passes the 0.3 bound.
                float alpha = Color.alpha(title) / 255f;
                float blended = alpha * Color.luminance(title) + (1 - alpha) * Color.luminance(background);
                assertTrue(Math.abs(blended - Color.luminance(background)) > 0.3f);
            }
            // Window coordinates let the overlay bar on the camera and the plain bar compare the
            // same way; index 1 is y.
            int[] row = new int[2], bar = new int[2];
            drawer.getChildAt(0).getLocationInWindow(row);
            View actionBar = a.findViewById(R.id.action_bar);
            actionBar.getLocationInWindow(bar);
            // The first row's top must be at or below the action bar's bottom edge.
            assertTrue(row[1] >= bar[1] + actionBar.getHeight());
        }
    }
}
