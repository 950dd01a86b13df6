/*
 * Runs one purchase query through billingClient.a("inapp") and logs how long it took. A nonzero
 * b() on the result reports b()*10 and returns with pendingQuery unchanged. Otherwise the result's
 * a() and c() go to PurchaseManager.a, then pendingQuery 3 sends "~updmaps" or 2 sends "~updlics"
 * with code 1, and pendingQuery is reset to 0.
 */
package net.galrevik.selvorix.billing;

import com.android.billingclient.api.al;

import net.galrevik.selvorix.SelvoRix;
import net.galrevik.selvorix.DeviceFlags;

class QueryPurchasesRunnable implements Runnable {

    final PurchaseManager owner;
    
    QueryPurchasesRunnable(PurchaseManager owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        
        long queryTime = System.currentTimeMillis();
        
        // The result is returned directly from this call, so the elapsed time logged next covers
        // the whole query.
        al purchasesResult = owner.billingClient.a("inapp");
        if (DeviceFlags.isAlwaysOn()) SelvoRix.logBilling("Querying purchases elapsed time: " + (System.currentTimeMillis() - queryTime) + "ms");
        if (purchasesResult.b() != 0) {
            if (DeviceFlags.isAlwaysOn()) SelvoRix.logBilling(PurchaseManager.logPrefixes[4] + "E[" + purchasesResult.b() + "] " + SelvoRix.buyMapName + ":" + SelvoRix.buyMapSuffix);
            
            owner.reportResult(purchasesResult.b() * 10);
            return;
        }
        
        owner.a(purchasesResult.a(), purchasesResult.c());
        
        switch (owner.pendingQuery) {

            case 3:
                SelvoRix.OnReapplicate("~updmaps", (int) (System.currentTimeMillis() / 1000), 1);
                break;

            case 2:
                SelvoRix.OnReapplicate("~updlics", (int) (System.currentTimeMillis() / 1000), 1);
                break;
        }

        owner.pendingQuery = 0;
    }
}
