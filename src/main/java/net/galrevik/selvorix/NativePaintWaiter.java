/*
 * Background loop that, after each return from SelvoRix.WaitNativePaint, posts paintLoopTask to
 * paintHandler while activityState stays -3; any other state ends the loop and clears paintThread
 * so PaintLoopRunnable can start another.
 */
package net.galrevik.selvorix;

class NativePaintWaiter implements Runnable {

    final PaintLoopRunnable owner;
    
    NativePaintWaiter(PaintLoopRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        while(true) {
            SelvoRix.WaitNativePaint();
            if (SelvoRix.activityState != -3) break;
            
            SelvoRix.paintHandler.post(SelvoRix.paintLoopTask);
            
            Thread.yield();
        }
        
        SelvoRix.paintThread = null;
    }
}
