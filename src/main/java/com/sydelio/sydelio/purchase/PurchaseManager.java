/*
 * Redeems a leftover store purchase with the app server and then consumes it. initHelper creates a
 * BillingHelper whose setup and inventory query report back through redeemPurchase or
 * onInventoryChecked. redeemPurchase stores the purchase in pendingPurchase and posts it with an
 * ApiTask. The reply reaches onResult, which consumes the pending purchase on success. A failed
 * reply disposes the billing helper, and release does the same.
 */
package com.sydelio.sydelio.purchase;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import com.sydelio.sydelio.R;
import com.sydelio.sydelio.purchase.billing.BillingHelper;
import com.sydelio.sydelio.purchase.billing.Purchase;
import com.sydelio.sydelio.util.AccountPrefs;
import com.sydelio.sydelio.ui.activity.PurchaseActivity;
import com.sydelio.sydelio.network.ApiTask;
import com.sydelio.sydelio.network.ResultListener;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PurchaseManager implements PurchaseCallback, ResultListener {
	protected final PurchaseActivity activity;
	protected final ManagerCallback listener;
	protected BillingHelper billingHelper;
	/**
	 * Purchase awaiting server confirmation; set by redeemPurchase and cleared in onResult once it
	 * has been handed to consume.
	 */
	protected Purchase pendingPurchase;
		
	public PurchaseManager(PurchaseActivity activity, ManagerCallback listener) {
		this.activity = activity;
		this.listener = listener;
	}
	
	@Override
	public void release() {
		dispose();
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(billingHelper != null) {
			billingHelper.onActivityResult(requestCode, resultCode, data);
	    }
	}
	
	@Override
	public void onResult(int requestId, JSONObject jsonObject) {
		// A reply without a "success" key counts as 0 and takes the generic failure branch.
		int success = jsonObject.optInt("success", 0);
		if (success == 1) {
			switch(requestId) {
			case R.array.purchase_inventory_sydelio:
				if(pendingPurchase != null) {
					// Consuming frees the item; the consume listener then queries the inventory
					// again unless it was already found empty, so further leftovers come back
					// through redeemPurchase.
					billingHelper.consume(pendingPurchase);
				} else {
					Log.d("SydelioInventoryManager", "ERROR: completed purchase is null");
				}
				pendingPurchase = null;
				break;
			default:
				break;
			}
		} else {
			Resources resources = activity.getResources();
			String message = jsonObject.optString("message", resources.getString(R.string.default_error_message));
			
			// A value of -1 sends the user to sign in again; any other non-1 value, such as 0,
			// only shows the message.
			if (success == -1) {
				activity.redirectToLogin(message + " Please sign in again.");
			} else {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
			// dispose nulls billingHelper, so after a failure onActivityResult does nothing until
			// initHelper is called again.
			dispose();
		}
	}
	
	@Override
	public void onPurchase(Purchase purchase) {
		// Only SydelioPurchaser starts new purchase flows, so this is logged as an error.
		Log.d("SydelioInventoryManager", "Purchase successful in Inventory Manager! ERROR!");
	}
	
	@Override
	public void onInventoryChecked(boolean noPurchases) {
		listener.onReady(noPurchases);
	}
	
	public void initHelper() {
		// Constructing the helper starts billing setup at once; its setup listener queries the
		// inventory, whose result calls back into this object.
		billingHelper = new BillingHelper(activity, this);
	}
	
	@Override
	public void redeemPurchase(Purchase purchase) {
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
        
        // The request id R.array.purchase_inventory_sydelio is what onResult switches on when the
        // reply arrives.
        new ApiTask(this, R.array.purchase_inventory_sydelio).execute(params);
	}
	
	/**
	 * Repeated calls do nothing once billingHelper is null.
	 */
	public void dispose() {
		if(billingHelper != null) {
			billingHelper.dispose();
			billingHelper = null;
		}
	}

	@Override
	public Context getApplicationContext() {
		return activity.getApplicationContext();
	}
}
