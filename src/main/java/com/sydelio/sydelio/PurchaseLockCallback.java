package com.sydelio.sydelio;

class PurchaseLockCallback implements com.sydelio.sydelio.purchase.ManagerCallback {
    final SydelioApplication application;

    PurchaseLockCallback(SydelioApplication application) {
        this.application = application;
    }

    /**
     * State changes are ignored; only onReady affects the application.
     */
    @Override
    public void onStateChanged(boolean success, boolean inProgress) {
    }

    @Override
    public void onReady(boolean noPurchases) {
        // Leftover purchases not yet redeemed leave the lock as it was.
        if (noPurchases) {
            application.setPurchaseLock(false);
        }
    }
}
