/*
 * Handles the end of the store purchase flow launched by BillingHelper.purchase: a failure or a
 * payload mismatch calls release on the callback, and a verified purchase goes to onPurchase.
 */
package com.sydelio.sydelio.purchase.billing;

import android.util.Log;

class PurchaseFinishedListener implements OnIabPurchaseFinishedListener {
	final BillingHelper helper;
	
	PurchaseFinishedListener(BillingHelper helper) {
		this.helper = helper;
	}
	
	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		Log.d("BillingUtility", "Purchase finished: " + result + ", purchase: " + purchase);

		// if we were disposed of in the meantime, quit.
		if (helper.iabHelper == null) return;

		if (result.isFailure()) {
			helper.logError("Error purchasing: " + result);
			helper.callback.release();
			return;
		}
		// verifyPurchase compares the developer payload with the one stored when the flow was
		// launched; a null purchase fails.
		if (!helper.verifyPurchase(purchase)) {
			helper.logError("Error purchasing. Authenticity verification failed.");
			helper.callback.release();
			return;
		}

		Log.d("BillingUtility", "Purchase successful.");
		
		helper.callback.onPurchase(purchase);
	}
}
