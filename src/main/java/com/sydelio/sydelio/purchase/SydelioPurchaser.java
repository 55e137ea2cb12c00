/*
 * Extends the redeem-and-consume flow of PurchaseManager with a new purchase of one Sydelio.
 * Replies to the inventory redeem request go to the parent unchanged. Other successful replies
 * update the stored Sydelio, and for the purchase request they also consume the purchase and
 * report success through ManagerCallback. purchaseInProgress is passed to the listener whenever
 * release reports a failure.
 */
package com.sydelio.sydelio.purchase;

import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import com.sydelio.sydelio.R;
import com.sydelio.sydelio.model.Sydelio;
import com.sydelio.sydelio.purchase.billing.Purchase;
import com.sydelio.sydelio.util.AccountPrefs;
import com.sydelio.sydelio.ui.activity.PurchaseActivity;
import com.sydelio.sydelio.network.ApiTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Buys one Sydelio. setSydelio starts billing, an empty inventory launches the purchase, and the
 * server's confirmation marks it purchased.
 */
public class SydelioPurchaser extends PurchaseManager {
	private Sydelio sydelio = null;
	/**
	 * Only ever set to false inside this class; release passes it to the listener as the
	 * inProgress flag.
	 */
	private boolean purchaseInProgress = false;
	
	public SydelioPurchaser(PurchaseActivity activity, ManagerCallback listener) {
		super(activity, listener);
	}

	@Override
	public void release() {
		// The listener hears of the failure before the billing helper is disposed.
		listener.onStateChanged(false, purchaseInProgress);
		super.release();
	}
	
	@Override
	public void onResult(int requestId, JSONObject jsonObject) {
		// Leftover redeems are handled by the parent, which consumes the purchase without touching
		// the Sydelio.
		if (requestId == R.array.purchase_inventory_sydelio) {
			super.onResult(requestId, jsonObject);
		} else {
			int success = jsonObject.optInt("success", 0);
			if (success == 1) {
				// Runs for every successful non-redeem reply, before the request id is checked; a
				// missing lifetime or time_created becomes 0.
				sydelio.setStatus(4);
				sydelio.setLifetime(jsonObject.optLong("lifetime", 0));
				sydelio.setTimeCreated(jsonObject.optLong("time_created", 0));
				
				switch(requestId) {
				case R.array.purchase_sydelio:
					if(pendingPurchase != null) {
						billingHelper.consume(pendingPurchase);
					} else {
						Log.d("SydelioPurchaser", "ERROR: completed purchase is null");
					}
					pendingPurchase = null;
					if(sydelio != null) {
						sydelio.setPurchased(true);
					}
					// success=true with inProgress=false tells the listener the purchase is
					// complete.
					listener.onStateChanged(true, false);
					break;
				default:
					break;
				}
			} else {
				Resources resources = activity.getResources();
				String message = jsonObject.optString("message", resources.getString(R.string.default_error_message));

				if (success == -1) {
					// Disposes directly instead of calling release, so the listener gets no
					// onStateChanged before the login redirect.
					dispose();
					activity.redirectToLogin(message + " Please sign in again.");
				} else {
					// Only these three request ids clear the flag; a failed
					// R.array.purchase_sydelio reply leaves it as it was.
					if (requestId == R.array.create_sydelio
							|| requestId == R.array.reclaim_sydelio
							|| requestId == R.array.purchase_intent) {
						purchaseInProgress = false;
					}
					release();
					
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	@Override
	public void onPurchase(Purchase purchase) {
		// Same request as redeemPurchase but with the purchase_sydelio id, so onResult takes the
		// branch that marks the Sydelio purchased.
		pendingPurchase = purchase;
		long sydeLioId = AccountPrefs.getSydelioId(activity.getSydelioApplication());
        String secret = AccountPrefs.getAccountSecret(activity.getSydelioApplication());
		
        NameValuePair[] params = {
				new BasicNameValuePair("id", String.valueOf(sydeLioId)),
				new BasicNameValuePair("secret", secret),
				new BasicNameValuePair("hash0",purchase.getDeveloperPayload()),
				new BasicNameValuePair("purchase_token", purchase.getToken()),
				new BasicNameValuePair("sku",purchase.getSku())
	        };
        
        new ApiTask(this, R.array.purchase_sydelio).execute(params);
	}
	
	public void setSydelio(Sydelio sydelio) {
		this.sydelio = sydelio;
		// Creating the helper starts setup and the inventory query, so the sydelio must be set
		// first.
		initHelper();
	}
	
	@Override
	public void onInventoryChecked(boolean noPurchases) {
		// The listener learns of readiness before the purchase flow opens.
		super.onInventoryChecked(noPurchases);
		
		// A new purchase starts only when nothing is left to redeem; otherwise the leftover goes
		// through redeemPurchase first.
		if(noPurchases == true) {
			billingHelper.purchase(sydelio);
		}
	}
}
