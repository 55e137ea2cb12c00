// Stand-in for the Play billing sample's IabHelper.OnQueryInventoryFinishedListener (in-app billing stand-in).
package com.sydelio.sydelio.purchase.billing;

public interface OnQueryInventoryFinishedListener {
    void onQueryInventoryFinished(IabResult result, Inventory inventory);
}
