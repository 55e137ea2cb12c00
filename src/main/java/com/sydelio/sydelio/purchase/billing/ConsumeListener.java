package com.sydelio.sydelio.purchase.billing;

import android.util.Log;

//Called when consumption is complete
class ConsumeListener implements OnConsumeFinishedListener {
	final BillingHelper helper;
	
	ConsumeListener(BillingHelper helper) {
		this.helper = helper;
	}
	
	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result) {
		Log.d("BillingUtility", "Consumption finished. Purchase: " + purchase + ", result: " + result);

		// if we were disposed of in the meantime, quit.
		if (helper.iabHelper == null)
			return;

		// A failed consume leaves the purchase owned and is not retried here.
		if (result.isSuccess()) {
			// query again unless the inventory was already found empty
			if(!helper.noPurchases) {
				helper.iabHelper.queryInventoryAsync(helper.queryListener);
			}
			Log.d("BillingUtility", "Consumption successful.");
		} else {
			helper.logError("Error while consuming: " + result);
		}
		Log.d("BillingUtility", "End consumption flow.");
	}
}
