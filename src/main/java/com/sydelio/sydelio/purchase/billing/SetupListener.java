package com.sydelio.sydelio.purchase.billing;

import android.util.Log;

import com.sydelio.sydelio.purchase.PurchaseCallback;

/**
 * Starts the inventory query once billing setup succeeds.
 */
class SetupListener implements OnIabSetupFinishedListener {
	final BillingHelper helper;
	final PurchaseCallback callback;
	
	SetupListener(BillingHelper helper, PurchaseCallback callback) {
		this.helper = helper;
		this.callback = callback;
	}
	
	@Override
	public void onIabSetupFinished(IabResult result) {
		Log.d("BillingUtility", "Setup finished.");

		if (!result.isSuccess()) {
			// Oh noes, there was a problem.
			helper.logError("Problem setting up in-app billing: " + result);
			// A setup failure ends the flow through the callback's release.
			callback.release();
			return;
		}

		// Have we been disposed of in the meantime? If so, quit.
		if (helper.iabHelper == null)
			return;

		// IAB is fully set up. Now, let's get an inventory of stuff we own.
		Log.d("BillingUtility", "Setup successful. Querying inventory.");
		helper.iabHelper.queryInventoryAsync(helper.queryListener);
	}
}
