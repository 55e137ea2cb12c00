/*
 * Checks the settings menu entry reached from HelpActivity and RecentTagsActivity, and the
 * PreferencesActivity it opens. The helper clicks the menu item through the shadow and asserts
 * that the started intent targets PreferencesActivity. The test opens that intent, checks each
 * checkbox's key and starting state, taps it through the list, and reads back what was stored in
 * the default preferences.
 */
package com.sydelio.sydelio.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import com.sydelio.sydelio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static Intent openSettings(Activity activity) {
        // clickMenuItem returns false when the options menu has no such item, so this fails for a
        // screen without the entry.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_settings));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    // The three settings start on, and a tap stores each under the key that its reader uses
    // (SydelioHandler, CamActivity, ViewSydelioActivity), in the default preferences.
    @Test
    public void menuOpensTheSettingsThatTheAppReads() {
        openSettings(Robolectric.buildActivity(HelpActivity.class).setup().get());
        Intent intent = openSettings(Robolectric.buildActivity(RecentTagsActivity.class).setup().get());
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().visible().get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        String[] keys = {"preferences_improve_accuracy", "preferences_vibrate", "preferences_auto_open_direct_link"};
        // Exactly three preferences; a fourth or a category row would fail here.
        assertEquals(keys.length, screen.getPreferenceCount());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings.getApplication());
        ListView list = settings.getListView();
        for (int i = 0; i < keys.length; i++) {
            CheckBoxPreference box = (CheckBoxPreference) screen.getPreference(i);
            assertEquals(keys[i], box.getKey());
            assertTrue(box.isChecked());
            // Tapping row i toggles box i; this relies on list rows mapping one-to-one onto the
            // preferences.
            list.performItemClick(null, i, i);
            shadowOf(Looper.getMainLooper()).idle();
            // Reading with a default of true fails the check both when nothing was stored and when
            // true was stored.
            assertFalse(prefs.getBoolean(keys[i], true));
        }
    }
}
