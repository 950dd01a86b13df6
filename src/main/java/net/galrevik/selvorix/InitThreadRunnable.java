package net.galrevik.selvorix;

class InitThreadRunnable implements Runnable {

    final ThreadStartHandler owner;
    
    InitThreadRunnable(ThreadStartHandler owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        // Runs the background task on the thread started by ThreadStartHandler.
        SelvoRix.playSoundQueue();
    }
}
