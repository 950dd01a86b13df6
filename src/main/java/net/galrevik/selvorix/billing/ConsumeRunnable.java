/*
 * Walks the purchase list handed over by PurchaseHistoryListener, builds an ad parameter object
 * from each record and passes it with the guide to billingClient.a. The code read from each
 * returned result picks the report: 7 reports 1, any other nonzero code c reports c*10, and 0
 * reports nothing. Each record is handled on its own, so one list can produce several reports.
 */
package net.galrevik.selvorix.billing;

import com.android.billingclient.api.ad;
import com.android.billingclient.api.ao;

import java.util.List;

import net.galrevik.selvorix.SelvoRix;
import net.galrevik.selvorix.DeviceFlags;

class ConsumeRunnable implements Runnable {

    final PurchaseHistoryListener owner;
    private final List purchases;
    
    ConsumeRunnable(PurchaseHistoryListener owner, List purchases) {
        this.owner = owner;
        this.purchases = purchases;
    }
    
    @Override
    public void run() {
        
        ad flowParams;

        // The list is raw, so each element must be an ao or the loop throws ClassCastException.
        for (ao purchaseRecord : (List<ao>) purchases) {
            
            flowParams = ad.j().a(purchaseRecord).a();
            
            int responseCode = owner.owner.billingClient.a(owner.owner.guide, flowParams).a();
            if (responseCode == 7) {
                if (DeviceFlags.isAlwaysOn()) SelvoRix.logBilling(PurchaseManager.logPrefixes[3] + SelvoRix.buyMapName + ":" + SelvoRix.buyMapSuffix);
                
                owner.owner.reportResult(1);
                continue;
            }
            
            if (responseCode != 0) {
                if (DeviceFlags.isAlwaysOn()) SelvoRix.logBilling(PurchaseManager.logPrefixes[4] + "G[" + responseCode + "] " + SelvoRix.buyMapName + ":" + SelvoRix.buyMapSuffix);
                
                // Example: code 3 is reported as 30.
                owner.owner.reportResult(responseCode * 10);
            }
        }
    }
}
