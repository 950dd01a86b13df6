/*
 * Handles the reply to querySkuDetails. When billingResult.a() is 0 and the list is non-null, the
 * list goes to a ConsumeRunnable run through runWhenConnected; a null list reports 60, and a
 * nonzero code c reports c*10, each logged when DeviceFlags.isAlwaysOn() holds.
 */
package net.galrevik.selvorix.billing;

import com.android.billingclient.api.ag;
import com.android.billingclient.api.at;

import java.util.List;

import net.galrevik.selvorix.SelvoRix;
import net.galrevik.selvorix.DeviceFlags;

class PurchaseHistoryListener implements at {

    final PurchaseManager owner;
    
    PurchaseHistoryListener(PurchaseManager owner) {
        this.owner = owner;
    }
    
    @Override
    public void a(ag billingResult, List purchasesList) {
        
        if (billingResult.a() == 0) {
            Runnable consumeRunnable = new ConsumeRunnable(this, purchasesList);
            
            if (purchasesList != null) {
                // runWhenConnected runs it at once when connected, otherwise it starts a new setup
                // and runs it when that setup reports 0.
                owner.runWhenConnected(consumeRunnable);
            } else {
                if (DeviceFlags.isAlwaysOn()) SelvoRix.logBilling(PurchaseManager.logPrefixes[4] + "H[] " + SelvoRix.buyMapName + ":" + SelvoRix.buyMapSuffix);
                
                owner.reportResult(60);
            }
        } else {
            if (DeviceFlags.isAlwaysOn()) SelvoRix.logBilling(PurchaseManager.logPrefixes[4] + "D[" + billingResult.a() + "] " + SelvoRix.buyMapName + ":" + SelvoRix.buyMapSuffix);
            
            owner.reportResult(billingResult.a() * 10);
        }
    }
}
