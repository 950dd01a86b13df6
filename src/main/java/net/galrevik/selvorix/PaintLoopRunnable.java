/*
 * State-driven step run on paintHandler, choosing its work by SelvoRix.activityState. In state 10
 * it waits for a sized view, rebuilds the surface if the size changed, switches to -3 and starts
 * the paint and command waiter threads. In -3 it paints one frame into pixelBuffer and asks
 * surfaceView to redraw, and NativePaintWaiter posts paintLoopTask for each wakeup while that
 * state lasts. State -2 only advances to -1.
 */
package net.galrevik.selvorix;

class PaintLoopRunnable implements Runnable {

    final SelvoRix guide;
    
    PaintLoopRunnable(SelvoRix guide) {
        this.guide = guide;
    }
    
    @Override
    public void run() {
        int size;
        // Any state other than 10, -3 and -2 makes this run do nothing and post nothing.
        switch(SelvoRix.activityState) {
            // waits for the surface, then starts the worker threads
            case 10:
                if (SelvoRix.viewWidth != 0) {
                    if (!SelvoRix.hasPermissionFlag(2)) {
                        if ((SelvoRix.viewWidth != SelvoRix.lastWidth) || (SelvoRix.viewHeight != SelvoRix.lastHeight)) guide.setupSurface();

                        // The state must be -3 before the waiter threads start, because
                        // NativePaintWaiter exits as soon as it sees any other state.
                        SelvoRix.activityState = -3;
                        // A null thread field means no waiter is running; each waiter clears its
                        // own field on exit, so a later pass creates a fresh thread.
                        if (SelvoRix.paintThread == null) {
                            SelvoRix.paintThread = new Thread(new NativePaintWaiter(this));
                            SelvoRix.paintThread.start();
                        }
                        if (SelvoRix.commandThread == null) {
                            (SelvoRix.commandThread = new Thread(new CommandWaiter(this))).start();
                            SelvoRix.commandThread.setPriority(Thread.MAX_PRIORITY);
                        }

                        break;
                    }
                }
                // Until the view has a width and hasPermissionFlag(2) is false, this polls again every 10
                // ms.
                SelvoRix.paintHandler.postDelayed(this, 10);
                break;
        
            case -3:
                if (SelvoRix.viewWidth != 0) {
                    // Zero or a negative size means no new frame, and nothing is redrawn.
                    size = SelvoRix.OnNativePaint(SelvoRix.pixelBuffer, SelvoRix.viewWidth, SelvoRix.viewHeight);
                    // Since the width sits in the top bits, only widths below 32768 give a
                    // positive size here.
                    if (size > 0) {
                        // width in the high 16 bits, height in the low 16 bits
                        SelvoRix.bitmapWidth = size >> 16;
                        // Example: size 0x02D00500 gives bitmapWidth 720 and bitmapHeight 1280.
                        SelvoRix.bitmapHeight = size & 0xffff;
                        SelvoRix.nativeWindowAlive = false;
                        SelvoRix.surfaceView.redraw();
                    }
                }
                break;

            case -2:
                SelvoRix.activityState = -1;
                break;
        }
    }
}
