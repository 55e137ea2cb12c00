/*
 * Methods the billing listeners call on the purchase manager: completed purchases, inventory
 * results, leftover purchases and failures.
 */
package com.sydelio.sydelio.purchase;

import com.sydelio.sydelio.purchase.billing.Purchase;

public interface PurchaseCallback {
	public void onPurchase(Purchase purchase);
	public void onInventoryChecked(boolean noPurchases);
	public void redeemPurchase(Purchase purchase);
	public void release();
}
