/*
 * Runs OnNativeInitialize, then sets activityState to 0, the value at which CommandWaiter's loop
 * exits, cancels the notification, turns location off, sets initialized and finishes the guide.
 */
package net.galrevik.selvorix;

class InitializeRunnable implements Runnable {

    final SelvoRix guide;
    
    InitializeRunnable(SelvoRix guide) {
        this.guide = guide;
    }
    
    @Override
    public void run() {
        SelvoRix.OnNativeInitialize();
        SelvoRix.activityState = 0;
        guide.cancelNotification();
        guide.toggleLocation(false);
        SelvoRix.initialized = true;
        guide.finish();
    }
}
