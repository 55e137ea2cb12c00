/*
 * Checks where SplashScreenActivity sends each launch. A plain launch goes to the camera when an
 * account is stored and otherwise to login, the latter only after a delay. A text share with an
 * account shows a dialog whose two buttons open the camera or My Tags, both keeping the text; back
 * closes the dialog with nothing started. A share without an account goes straight to login and
 * keeps its text; a share without text shows a toast and keeps nothing.
 */
package com.sydelio.sydelio.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.sydelio.sydelio.R;
import com.sydelio.sydelio.SydelioApplication;
import com.sydelio.sydelio.util.AccountPrefs;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    private final SydelioApplication app = (SydelioApplication) RuntimeEnvironment.getApplication();

    private static Activity launch(Intent intent) {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        // One second covers the splash delay seen below, so any start is queued by the time it is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return splash;
    }

    private static Intent share(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    @Test
    public void launcherOpensCameraWithStoredAccountElseLogin() {
        // an account stored by an earlier run of the app
        app.getSharedPreferences(app.getString(R.string.preference_file_key), 0).edit()
                .putLong(app.getString(R.string.sydelio_id), 3).putString(app.getString(R.string.display_name), "ann")
                .putString(app.getString(R.string.sydelio_account_secret), "secret").commit();
        // The account was written straight into the preference file rather than through
        // AccountPrefs, and the launcher must still find it.
        Activity splash = launch(new Intent(Intent.ACTION_MAIN));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CamActivity.class.getName(), next.getComponent().getClassName());
        // The flags must be exactly these two and no others.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, next.getFlags());
        assertTrue(splash.isFinishing());

        AccountPrefs.clearAccount(app);
        splash = Robolectric.buildActivity(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // 700 ms then 100 ms: the login start is not queued at 700 ms but is by 800 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void sharedTextOffersScanAndMyTags() {
        AccountPrefs.saveAccount(app, 3, "secret", "ann");
        Class<?>[] opened = {CamActivity.class, MyTagsActivity.class};
        int[] buttons = {R.id.scanButton, R.id.listButton};
        // A fresh launch for each button; the dialog checked is the latest one shown.
        for (int i = 0; i < 2; i++) {
            Activity splash = launch(share("http://example.org"));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(buttons[i]).performClick();
            assertEquals(opened[i].getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            assertTrue(splash.isFinishing());
            // The shared text stays on the application after either choice.
            assertEquals("http://example.org", app.getSharedItem().getText());
        }
        Activity splash = launch(share("http://example.org"));
        ShadowDialog.getLatestDialog().onBackPressed();
        // Back cancels the dialog; the idle runs what follows, which finishes the splash without
        // starting anything.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void shareWithoutTextOrAccount() {
        // no account: the login opens at once, keeping the share
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, share("hi")).setup().get();
        // No helper and no idle: without an account, the login start is already queued during
        // setup.
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals("hi", app.getSharedItem().getText());

        AccountPrefs.saveAccount(app, 3, "secret", "ann");
        // ACTION_SEND with a type but no EXTRA_TEXT.
        splash = launch(new Intent(Intent.ACTION_SEND).setType("text/plain"));
        assertEquals("No text to share.", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(app.hasSharedItem());
    }
}
