/*
 * Receives the setup callbacks of one connect call. The no-argument a() marks the manager
 * disconnected; a(ag) logs the setup values and, when billingResult.a() is 0, sets connected and
 * runs the stored callback, otherwise it reports 60 and the callback is never run.
 */
package net.galrevik.selvorix.billing;

import com.android.billingclient.api.ac;
import com.android.billingclient.api.ag;

import net.galrevik.selvorix.SelvoRix;
import net.galrevik.selvorix.DeviceFlags;

class SetupFinishedListener implements ac {

    final PurchaseManager owner;
    private final Runnable callback;

    SetupFinishedListener(PurchaseManager owner, Runnable callback) {
        this.owner = owner;
        this.callback = callback;
    }
    
    @Override
    public void a() {
        owner.connected = false;
    }

    @Override
    public void a(ag billingResult) {
        
        if (DeviceFlags.isAlwaysOn()) SelvoRix.logBilling("Setup finished: " + billingResult.a() + " " + billingResult.b());
        
        if (billingResult.a() != 0) {
            if (DeviceFlags.isAlwaysOn()) SelvoRix.logBilling(PurchaseManager.logPrefixes[4] + "I[" + billingResult.a() + "] " + SelvoRix.buyMapName + ":" + SelvoRix.buyMapSuffix);
            
            owner.reportResult(60);
        } else {
            owner.connected = true;
            // A null callback leaves only the connected flag set.
            if (callback != null) callback.run();
        }
    }
}
