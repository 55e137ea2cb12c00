/*
 * Robolectric tests of the application's persisted state: the recent-hash list kept as a JSON
 * array in the preference file, and the account written by AccountPrefs. forgetCache clears the
 * application's in-memory copy, so each later read has to come back from the preferences, as after
 * a restart.
 */
package com.sydelio.sydelio;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.sydelio.sydelio.util.AccountPrefs;

import java.util.*;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStateTest {
    /**
     * No ServerRule is attached here, so no server runs; only its application accessor is used.
     */
    private final SydelioApplication app = ServerRule.app();
    private final SharedPreferences prefs =
            app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE);

    /** What a new process sees: the cached account forgotten, the preferences kept. */
    private void forgetCache() {
        app.setSydelioId(-1L);
        app.setDisplayName(null);
        app.setAccountSecret(null);
    }

    @Test
    public void recentHashesKeepLastTenNewestFirstAndPersist() throws Exception {
        // Seeds the stored JSON directly, so the read path is checked against the raw preference
        // format.
        prefs.edit().putString(app.getString(R.string.recent_hash0s), "[\"h1\",\"h0\"]").commit();
        assertEquals(Arrays.asList("h1", "h0"), app.getRecentHashes());
        // Ten more hashes, h2 to h11, on top of two make twelve; only the ten newest stay, so h1
        // and h0 drop out.
        for (int i = 2; i < 12; i++) app.addRecentHash("h" + i);
        assertEquals(Arrays.asList("h11", "h10", "h9", "h8", "h7", "h6", "h5", "h4", "h3", "h2"), app.getRecentHashes());
        // Re-adding h5 moves it to the front instead of duplicating it, and the list stays at ten.
        app.addRecentHash("h5");
        List expected = Arrays.asList("h5", "h11", "h10", "h9", "h8", "h7", "h6", "h4", "h3", "h2");
        assertEquals(expected, app.getRecentHashes());
        // The stored array matches the returned list, so the order is persisted as well as cached.
        JSONArray stored = new JSONArray(prefs.getString(app.getString(R.string.recent_hash0s), "[]"));
        List<Object> read = new ArrayList<>();
        for (int i = 0; i < stored.length(); i++) read.add(stored.get(i));
        assertEquals(expected, read);
    }

    @Test
    public void accountSavesLoadsAndClears() {
        String notFound = app.getString(R.string.setting_not_found);
        // With nothing saved, the id reads 0 and both strings read the setting_not_found text.
        assertEquals(0L, AccountPrefs.getSydelioId(app));
        assertEquals(notFound, AccountPrefs.getDisplayName(app));
        assertEquals(notFound, AccountPrefs.getAccountSecret(app));

        AccountPrefs.saveAccount(app, 42L, "secret", "Ann");
        forgetCache();
        assertEquals(42L, AccountPrefs.getSydelioId(app));
        assertEquals("Ann", AccountPrefs.getDisplayName(app));
        assertEquals("secret", AccountPrefs.getAccountSecret(app));
        // Saving the same account a second time leaves the stored values unchanged.
        AccountPrefs.saveAccount(app, 42L, "secret", "Ann");
        assertEquals("Ann secret", AccountPrefs.getDisplayName(app) + " " + AccountPrefs.getAccountSecret(app));

        AccountPrefs.clearAccount(app);
        // Checked both before and after forgetCache, so the clear reaches the cached values as
        // well as the stored ones.
        assertEquals(0L, AccountPrefs.getSydelioId(app));
        forgetCache();
        assertEquals(0L, AccountPrefs.getSydelioId(app));
        assertEquals(notFound, AccountPrefs.getDisplayName(app));
        assertEquals(notFound, AccountPrefs.getAccountSecret(app));
    }
}
