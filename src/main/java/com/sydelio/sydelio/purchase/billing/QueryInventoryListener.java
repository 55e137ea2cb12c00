/*
 * Receives the inventory query started after setup or after a consume. It either hands the first
 * owned purchase to redeemPurchase, or marks the inventory empty and reports
 * onInventoryChecked(true).
 */
package com.sydelio.sydelio.purchase.billing;

import android.util.Log;

import java.util.List;

class QueryInventoryListener implements OnQueryInventoryFinishedListener {
	final BillingHelper helper;
	
	QueryInventoryListener(BillingHelper helper) {
		this.helper = helper;
	}
	
	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		Log.d("BillingUtility", "Query inventory finished.");

		// Have we been disposed of in the meantime? If so, quit.
		if (helper.iabHelper == null)
			return;

		// Is it a failure?
		if (result.isFailure()) {
			helper.logError("Failed to query inventory: " + result);
			helper.callback.release();
			return;
		}

		Log.d("BillingUtility", "Query inventory was successful.");

			List<Purchase> allPurchases = inventory.getAllPurchases();
			
			// Only the first purchase is redeemed per query; after it is consumed, the consume
			// listener queries again, so leftovers are handled one at a time.
			if(allPurchases.size() != 0) {
				if(helper.callback != null) {
					helper.callback.redeemPurchase(allPurchases.get(0));
				}
			} else {
				helper.noPurchases = true;
				if(helper.callback != null) {
					helper.callback.onInventoryChecked(true);
				} else {
					Log.d("BillingUtility", "Error! billingCallback is null");
				}
			}
			
			Log.d("BillingUtility", "Initial inventory query finished; enabling main UI.");
	}
}
