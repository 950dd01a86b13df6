/*
 * Background loop that, after each return from SelvoRix.WaitCommand, posts SelvoRix.commandTask to
 * commandHandler until activityState reads 0; it then clears commandThread so PaintLoopRunnable
 * can start a new one.
 */
package net.galrevik.selvorix;

class CommandWaiter implements Runnable {

    final PaintLoopRunnable owner;
    
    CommandWaiter(PaintLoopRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        while(true) {
            SelvoRix.WaitCommand();
            if (SelvoRix.activityState == 0) break;
            
            // When commandHandler is null, the command is dropped.
            if (SelvoRix.commandHandler != null) SelvoRix.commandHandler.post(SelvoRix.commandTask);
            
            Thread.yield();
        }
        
        SelvoRix.commandThread = null;
    }
}
