package com.sydelio.sydelio;

class PurchaseCallback implements com.sydelio.sydelio.purchase.ManagerCallback {
    final SydelioApplication application;

    PurchaseCallback(SydelioApplication application) {
        this.application = application;
    }

    /**
     * State changes are ignored; only onReady affects the application.
     */
    @Override
    public void onStateChanged(boolean state, boolean subscription) {
    }

    @Override
    public void onReady(boolean transactionIsAcknowledged) {
        // An unacknowledged transaction leaves the lock as it was.
        if (transactionIsAcknowledged) {
            application.setPurchaseLock(false);
        }
    }
}
