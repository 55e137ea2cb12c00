// Stand-in for the Play billing sample's IabHelper: no billing service; answers unpaid unless a test sets a purchase.
package com.sydelio.sydelio.purchase.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
    private static Purchase nextPurchase;
    private static final List<Purchase> owned = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debug;

    /** The key is not needed: nothing is signed here. */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Test only: the next purchase flow returns this purchase, which stays in the inventory until consumed. */
    public static void setPurchaseForTest(Purchase purchase) {
        nextPurchase = purchase;
    }

    /** Test only: the inventory holds just this purchase at once, owned and unconsumed (none for null). */
    public static void setOwnedForTest(Purchase purchase) {
        owned.clear();
        if (purchase != null) {
            owned.add(purchase);
        }
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    private void post(String what, Runnable answer) {
        if (debug) {
            Log.d("IabHelper", what);
        }
        handler.post(answer);
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        post("startSetup", new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final OnQueryInventoryFinishedListener listener) {
        post("queryInventory", new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), new Inventory(owned));
            }
        });
    }

    // The flow shows no purchase screen: it ends at once, cancelled unless a test set a purchase.
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, String developerPayload) {
        post("launchPurchaseFlow " + sku, new Runnable() {
            @Override
            public void run() {
                Purchase purchase = nextPurchase;
                nextPurchase = null;
                if (purchase == null) {
                    listener.onIabPurchaseFinished(new IabResult(-1005, "User canceled."), null);
                } else {
                    owned.add(purchase);
                    listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
                }
            }
        });
    }

    // No purchase screen is ever started, so no activity result belongs to this helper.
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        post("consume " + purchase.getSku(), new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, owned.remove(purchase)
                        ? new IabResult(0, "Successful consume of sku " + purchase.getSku())
                        : new IabResult(8, "Item not owned: " + purchase.getSku()));
            }
        });
    }

    public void dispose() {
        handler.removeCallbacksAndMessages(null);
    }
}
