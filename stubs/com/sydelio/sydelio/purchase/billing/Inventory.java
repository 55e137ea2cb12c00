// Stand-in for the Play billing sample's Inventory: the purchases owned and not yet consumed.
package com.sydelio.sydelio.purchase.billing;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    private final List<Purchase> purchases;

    Inventory(List<Purchase> purchases) {
        this.purchases = new ArrayList<>(purchases);
    }

    public List<Purchase> getAllPurchases() {
        return purchases;
    }
}
