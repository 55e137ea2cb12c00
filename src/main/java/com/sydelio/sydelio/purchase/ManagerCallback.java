/*
 * Receives purchase-state changes and inventory readiness from PurchaseManager and
 * SydelioPurchaser.
 */
package com.sydelio.sydelio.purchase;

public interface ManagerCallback {
	public void onStateChanged(boolean success, boolean inProgress);
	
	public void onReady(boolean noPurchases);
}
