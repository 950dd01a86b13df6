/*
 * Callback for an acknowledge request sent by PurchaseManager.a: when DeviceFlags.isAlwaysOn()
 * holds it logs pendingPurchase with the Acknowledged prefix if billingResult.a() is 0, or with
 * the Alert prefix and an F code otherwise.
 */
package net.galrevik.selvorix.billing;

import com.android.billingclient.api.ag;

import net.galrevik.selvorix.SelvoRix;
import net.galrevik.selvorix.DeviceFlags;

class AcknowledgeListener implements com.android.billingclient.api.d {

    final PurchaseManager owner;
    
    AcknowledgeListener(PurchaseManager owner) {
        this.owner = owner;
    }
    
    @Override
    public void a(ag billingResult) {
        if (DeviceFlags.isAlwaysOn()) {
            if (billingResult.a() == 0) {
                SelvoRix.logBilling(PurchaseManager.logPrefixes[6] + PurchaseManager.pendingPurchase);
            } else {
                SelvoRix.logBilling(PurchaseManager.logPrefixes[4] + "F[" + billingResult.a() + "] " + PurchaseManager.pendingPurchase);
            }
        }
        
        // pendingPurchase is one static slot set just before each acknowledge request; it is
        // cleared here on every outcome.
        PurchaseManager.pendingPurchase = null;
    }
}
