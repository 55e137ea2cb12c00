// Stand-in for the Play billing sample's IabHelper.OnConsumeFinishedListener (in-app billing stand-in).
package com.sydelio.sydelio.purchase.billing;

public interface OnConsumeFinishedListener {
    void onConsumeFinished(Purchase purchase, IabResult result);
}
