// Stand-in for the Play billing sample's IabHelper.OnIabPurchaseFinishedListener (in-app billing stand-in).
package com.sydelio.sydelio.purchase.billing;

public interface OnIabPurchaseFinishedListener {
    void onIabPurchaseFinished(IabResult result, Purchase purchase);
}
