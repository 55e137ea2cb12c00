/*
 * Holds process-wide app state: the current Sydelio model, a shared item, an id, a display name
 * and an account secret, all kept in memory only. Boolean flags and a list of recent hashes are
 * persisted in one private SharedPreferences file, and its name and keys come from string
 * resources. Flags read back false until written. The recent-hash list is loaded lazily on first
 * access, kept in memory, and rewritten in full on every add. checkPurchase starts a
 * PurchaseManager whose callback may later clear the stored purchase lock.
 */
package com.sydelio.sydelio;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.sydelio.sydelio.model.Sydelio;
import com.sydelio.sydelio.purchase.PurchaseManager;
import com.sydelio.sydelio.ui.activity.PurchaseActivity;
import com.sydelio.sydelio.ui.adapter.SharedItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SydelioApplication extends Application {
    private String accountSecret;
    private Sydelio currentSydelio = new Sydelio();
    private SharedItem sharedItem;
    /**
     * Null means the list has not yet been read from preferences. getRecentHashes and
     * addRecentHash load it on first use, and from then on the in-memory list is the source of
     * truth.
     */
    private List recentHashes = null;
    /**
     * Stays -1 until setSydelioId is called.
     */
    private long sydelioId = -1;
    private String displayName;

    String publicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    /**
     * Serializes the whole list as one JSON array string under a single key. commit writes
     * synchronously, so the data is stored when this returns.
     */
    private void saveRecentHashes() {
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        JSONArray recentHashArray = new JSONArray(recentHashes);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(getString(R.string.recent_hash0s), recentHashArray.toString());
        editor.commit();
    }

    private void loadRecentHashes() {
        recentHashes = new ArrayList();
        Resources res = getResources();
        SharedPreferences sharedPref = getSharedPreferences(
                res.getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        // The not-found string doubles as the default, so an absent key leaves the list empty.
        // Invalid JSON is logged, and the list keeps whatever entries were read before the
        // failure, which is none if parsing the array itself fails.
        String notFound = getString(R.string.setting_not_found);
        String recentHashArrayString = sharedPref.getString(
                res.getString(R.string.recent_hash0s), notFound);
        try {
            if (!recentHashArrayString.equals(notFound)) {
                JSONArray recentHashArray = new JSONArray(recentHashArrayString);

                for (int i = 0; i < recentHashArray.length(); i++) {
                    recentHashes.add(recentHashArray.getString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults to false when the flag was never written.
     */
    public boolean isPurchaseLocked() {
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        boolean purchaseLock = sharedPref.getBoolean(getString(R.string.purchase_lock), false);
        return Boolean.valueOf(purchaseLock);
    }

    /**
     * This flag and the other two knowsAbout flags also default to false until their setter
     * commits a value.
     */
    public boolean knowsAboutLifetime() {
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        return sharedPref.getBoolean(getString(R.string.knows_about_lifetime), false);
    }

    public boolean knowsAboutPurchasing() {
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        return sharedPref.getBoolean(getString(R.string.knows_about_purchasing), false);
    }

    public boolean knowsAboutUnlocked() {
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        return sharedPref.getBoolean(getString(R.string.knows_about_unlocked), false);
    }

    public Sydelio getCurrentSydelio() {
        return currentSydelio;
    }

    public void setCurrentSydelio(Sydelio currentSydelio) {
        this.currentSydelio = currentSydelio;
    }

    /**
     * The callback clears the purchase lock only once the inventory holds no unredeemed purchase.
     */
    public void checkPurchase(PurchaseActivity context) {
        // Every call creates a new manager and callback pair, and the activity passed in serves as
        // the manager's context.
        new PurchaseManager(context, new PurchaseLockCallback(this)).initHelper();
    }

    public boolean hasSharedItem() {
        return sharedItem != null;
    }

    public SharedItem getSharedItem() {
        return sharedItem;
    }

    public void setSharedItem(SharedItem sharedItem) {
        this.sharedItem = sharedItem;
    }

    /**
     * Unboxes into the primitive field, so callers must pass a non-null value; unboxing null
     * throws NullPointerException.
     */
    public void setSydelioId(Long sydelioId) {
        this.sydelioId = sydelioId;
    }

    public long getSydelioId() {
        return sydelioId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAccountSecret() {
        return accountSecret;
    }

    public void setAccountSecret(String accountSecret) {
        this.accountSecret = accountSecret;
    }

    // Keeps at most 10 entries, most recent first, without duplicates
    public void addRecentHash(String hash) {
        // Loading first makes the duplicate and cap checks see the persisted entries rather than
        // an empty list.
        if (recentHashes == null) {
            loadRecentHashes();
        }

        // Removing an existing copy moves the hash to the front instead of duplicating it. This
        // call is the Object overload, so it deletes by equality.
        if (recentHashes.contains(hash)) {
            recentHashes.remove(hash);
        }

        // size() - 1 is an int, so this call removes by index and drops the oldest entry. With 10
        // entries and a new hash, the list drops to 9 and grows back to 10. If the hash was
        // already present, the list fell to 9 above and nothing is dropped here.
        if (recentHashes.size() >= 10) {
            recentHashes.remove(recentHashes.size() - 1);
        }

        recentHashes.add(0, hash);
        saveRecentHashes();
    }

    public List getRecentHashes() {
        // Returns the live list, not a copy. Changes made by callers alter the in-memory state but
        // are not persisted until the next addRecentHash.
        if (recentHashes == null) {
            loadRecentHashes();
        }

        return recentHashes;
    }

    public void setKnowsAboutLifetime(boolean knows) {
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putBoolean(getString(R.string.knows_about_lifetime), knows);
        editor.commit();
    }

    public void setKnowsAboutPurchasing(boolean knows) {
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putBoolean(getString(R.string.knows_about_purchasing), knows);
        editor.commit();
    }

    public void setKnowsAboutUnlocked(boolean knows) {
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putBoolean(getString(R.string.knows_about_unlocked), knows);
        editor.commit();
    }

    /**
     * PurchaseLockCallback sets this to false once no unredeemed purchase is left.
     */
    public void setPurchaseLock(boolean value) {
        // commit writes synchronously on whatever thread calls this, including when the purchase
        // callback clears the lock.
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putBoolean(getString(R.string.purchase_lock), value);
        editor.commit();
    }
}
