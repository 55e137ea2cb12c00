package com.sydelio.sydelio.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sydelio.sydelio.R;
import com.sydelio.sydelio.ServerRule;
import com.sydelio.sydelio.SydelioApplication;
import com.sydelio.sydelio.model.Sydelio;
import com.sydelio.sydelio.purchase.billing.IabHelper;
import com.sydelio.sydelio.purchase.billing.Purchase;
import com.sydelio.sydelio.ui.activity.EditSydelioActivity;
import com.sydelio.sydelio.ui.activity.LoginActivity;
import com.sydelio.sydelio.util.AccountPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Buying a renewable tag from the editor's lifetime bar, against the billing stand-in and the server. */
@RunWith(RobolectricTestRunner.class)
public class BuyTagTest {
    private static final String HASH = "DhAgAA";
    private static final long SIX_DAYS = 6 * 86400L;

    @Rule
    public ServerRule server = new ServerRule();
    private final SydelioApplication app = ServerRule.app();
    private String id, secret;
    private EditSydelioActivity editor;

    @Before
    public void setUp() throws Exception {
        IabHelper.setPurchaseForTest(null);
        IabHelper.setOwnedForTest(null);
        JSONObject account = ServerRule.signIn("buyer@example.com");
        id = account.get("sydelio_id").toString();
        secret = account.getString("sydelio_account_secret");
        ServerRule.post(R.array.create_sydelio, "id", id, "secret", secret, "hash0", HASH, "title", "T",
                "content", "", "message", "", "locked", "1", "anon", "0", "direct_link", "0");
        // The editor's tag as ViewSydelioActivity leaves it from the server's details.
        JSONObject details = details();
        Sydelio tag = new Sydelio(details.getJSONObject("sydelio"));
        tag.setStatus(details.getInt("state"));
        app.setBilling(tag);
    }

    private JSONObject details() throws Exception {
        return ServerRule.post(R.array.get_sydelio_details, "hash0", HASH, "id", id, "secret", secret);
    }

    private long serverLifetime() throws Exception {
        return details().getJSONObject("sydelio").getLong("lifetime");
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Purchase> inventory() {
        List<Purchase> owned = new ArrayList<>();
        new IabHelper(app, null).queryInventoryAsync((result, inventory) -> owned.addAll(inventory.getAllPurchases()));
        shadowOf(Looper.getMainLooper()).idle();
        return owned;
    }

    private String ttl() {
        return ((TextView) editor.findViewById(R.id.ttlTextView)).getText().toString();
    }

    /** Opens the editor, taps the lifetime bar and answers Yes to "Purchase". */
    private void buy() {
        editor = Robolectric.buildActivity(EditSydelioActivity.class).setup().get();
        assertEquals("6 Days Remaining", ttl());
        editor.findViewById(R.id.ttlBar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Purchase", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.button2).performClick();
        assertTrue(app.isPurchaseLocked());
    }

    @Test
    public void unpaidEndsWithLockReleased() throws Exception {
        buy();
        waitFor(() -> !app.isPurchaseLocked());
        assertFalse(app.isPurchaseLocked());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.ttlProgressBar).getVisibility());
        assertEquals("6 Days Remaining", ttl());
        assertEquals(SIX_DAYS, serverLifetime());
    }

    @Test
    public void purchaseIsSentConsumedAndTagLivesForever() throws Exception {
        IabHelper.setPurchaseForTest(new Purchase("tier_6", "token-1", HASH));
        buy();
        waitFor(() -> ttl().equals("Forever"));
        assertEquals("Forever", ttl());
        assertFalse(app.isPurchaseLocked());
        assertEquals(-1L, serverLifetime());
        assertEquals(1, details().getJSONObject("sydelio").getInt("purchased"));
        assertTrue(inventory().isEmpty());
        // A tag that lives forever is no longer for sale.
        Dialog purchaseDialog = ShadowDialog.getLatestDialog();
        editor.findViewById(R.id.ttlBar).performClick();
        assertSame(purchaseDialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void leftoverRedeemedOnResumeWithLockSet() throws Exception {
        IabHelper.setOwnedForTest(new Purchase("tier_6", "token-2", HASH));
        app.setPurchaseLock(true);
        Robolectric.buildActivity(EditSydelioActivity.class).setup();
        waitFor(() -> !app.isPurchaseLocked());
        assertFalse(app.isPurchaseLocked());
        assertEquals(-1L, serverLifetime());
        assertTrue(inventory().isEmpty());
    }

    @Test
    public void buyRedeemsLeftoverBeforeNewFlow() throws Exception {
        IabHelper.setOwnedForTest(new Purchase("tier_6", "token-3", HASH));
        buy();
        waitFor(() -> !app.isPurchaseLocked());
        // The leftover went to the server and was consumed; the new flow then ran and ended unpaid.
        assertFalse(app.isPurchaseLocked());
        assertEquals(-1L, serverLifetime());
        assertTrue(inventory().isEmpty());
    }

    @Test
    public void refusedPurchaseIsKeptAndLockReleased() throws Exception {
        ServerRule.post(R.array.delete_sydelio, "hash0", HASH, "id", id, "secret", secret);
        Purchase purchase = new Purchase("tier_6", "token-4", HASH);
        IabHelper.setPurchaseForTest(purchase);
        buy();
        waitFor(() -> !app.isPurchaseLocked());
        assertFalse(app.isPurchaseLocked());
        assertEquals("This Sydelio is not yours.", ShadowToast.getTextOfLatestToast());
        assertEquals("6 Days Remaining", ttl());
        assertEquals(List.of(purchase), inventory());
    }

    @Test
    public void rejectedCredentialsLeadToLoginKeepingLockAndPurchase() throws Exception {
        AccountPrefs.saveAccount(app, Long.parseLong(id), "stale", "buyer");
        Purchase purchase = new Purchase("tier_6", "token-5", HASH);
        IabHelper.setPurchaseForTest(purchase);
        buy();
        waitFor(editor::isFinishing);
        Intent login = shadowOf(editor).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("Invalid credentials. Please sign in again.", login.getStringExtra("message"));
        assertEquals(0L, AccountPrefs.getSydelioId(app));
        assertTrue(app.isPurchaseLocked());
        assertEquals(List.of(purchase), inventory());
        assertEquals(SIX_DAYS, serverLifetime());
    }
}
