/*
 * Carries the call to SelvoRix.playSoundQueue into a thread of its own, one instance per message
 * that SoundQueueHandler handles.
 */
package net.galrevik.selvorix;

class SoundQueueRunnable implements Runnable {

    final SoundQueueHandler owner;
    
    SoundQueueRunnable(SoundQueueHandler owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        // Runs the background task on the thread started by SoundQueueHandler.
        SelvoRix.playSoundQueue();
    }
}
