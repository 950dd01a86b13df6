/*
 * Runs when billing setup reports 0: it sets initialized, runs queryPurchases when a start flag is
 * pending, and requests product details when SelvoRix.buyMapName is set.
 */
package net.galrevik.selvorix.billing;

import net.galrevik.selvorix.SelvoRix;

class PendingQueryRunnable implements Runnable {

    final PurchaseManager owner;
    
    PendingQueryRunnable(PurchaseManager owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {

        owner.initialized = true;

        if (owner.pendingQuery != 0) owner.queryPurchases(owner.pendingQuery);
        if (SelvoRix.buyMapName != null) owner.querySkuDetails(owner.guide);
    }
}
