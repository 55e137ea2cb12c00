package com.sydelio.sydelio.purchase.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.sydelio.sydelio.model.Sydelio;
import com.sydelio.sydelio.purchase.PurchaseCallback;
import com.sydelio.sydelio.util.XorDecoder;

/**
 * Owns the IabHelper for one activity. Async listeners treat a null iabHelper as disposal and
 * stop.
 */
public class BillingHelper {
	private final Activity activity;
	PurchaseCallback callback;
	IabHelper iabHelper;
	OnQueryInventoryFinishedListener queryListener;
	OnConsumeFinishedListener consumeListener;
	OnIabPurchaseFinishedListener purchaseListener;
	boolean noPurchases = false;
	private String expectedPayload;
	
	public BillingHelper(Activity activity, PurchaseCallback callback) {
		queryListener = new QueryInventoryListener(this);
		consumeListener = new ConsumeListener(this);
		purchaseListener = new PurchaseFinishedListener(this);
		
		this.callback = callback;
		this.activity = activity;
		
		XorDecoder xorDecoder = new XorDecoder();
		// XOR-obfuscated base64 public key (placeholder)
		String base64EncodedPublicKey = xorDecoder.decode(new byte[] {
				0x0 });
		// Create the helper, passing it our context and the public key to
		// verify signatures with
		Log.d("BillingUtility", "Creating IAB helper.");
		iabHelper = new IabHelper(activity, base64EncodedPublicKey);
		
		// enable debug logging (for a production application, you should set
		// this to false).
		iabHelper.enableDebugLogging(true);
		
		// Start setup; the listener is notified when setup finishes.
		Log.d("BillingUtility", "Starting setup.");
		// Setup is asynchronous; on success SetupListener queries inventory, which drives the rest
		// of the flow.
		iabHelper.startSetup(new SetupListener(this, callback));
	}
	
	public void dispose() {
		if(iabHelper != null) {
			iabHelper.dispose();
			// Nulling marks disposal, so pending listener callbacks return without acting.
			iabHelper = null;
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Pass on the activity result to the helper for handling
	    if (iabHelper != null) {
	    	iabHelper.handleActivityResult(requestCode, resultCode, data);
	    }
	}
	
	/**
	 * Call only before dispose; iabHelper is used without a null check.
	 */
	public void consume(Purchase purchase) {
		iabHelper.consumeAsync(purchase, consumeListener);
	}
	
	public void purchase(Sydelio sydelio) {
		String developerPayload = sydelio.getHashValue();
		String sku = sydelio.getTier();
		
		// An empty tier means there is no sku to buy, so no flow starts and no purchase callback
		// follows.
		if(sku.equals("")) {
			Toast.makeText(activity, "Sydelio is not for sale.", Toast.LENGTH_SHORT).show();
		} else {		
			// Stored so verifyPurchase can match the payload returned with the purchase.
			expectedPayload = developerPayload;
			// 10001 is the request code under which the result comes back through
			// onActivityResult.
			iabHelper.launchPurchaseFlow(activity, sku, 10001,   
					purchaseListener, developerPayload);
		}
	}
	
	void logError(String msg) {
		Log.e("BillingUtility", "**** Billing Error: " + msg);
	}
	
	boolean verifyPurchase(Purchase purchase) {
		if (purchase == null) {
			return false;
		}
		String payload = purchase.getDeveloperPayload();
		// The payloads must be equal, or both null.
		return expectedPayload == null ? payload == null : expectedPayload.equals(payload);
	}
}
