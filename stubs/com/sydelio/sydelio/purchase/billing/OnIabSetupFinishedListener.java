// Stand-in for the Play billing sample's IabHelper.OnIabSetupFinishedListener (in-app billing stand-in).
package com.sydelio.sydelio.purchase.billing;

public interface OnIabSetupFinishedListener {
    void onIabSetupFinished(IabResult result);
}
