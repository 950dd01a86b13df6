package net.galrevik.selvorix;

class PlaybackFinishedRunnable implements Runnable {

    final SelvoRix guide;
    
    PlaybackFinishedRunnable(SelvoRix guide) {
        this.guide = guide;
    }
    
    @Override
    public void run() {
        // Resets the shared player and clears playerBusy so the next sound may start.
        SelvoRix.mediaPlayer.reset();
        SelvoRix.playerBusy = false;
        SelvoRix.logSound("finished");
        guide.playNext();
    }
}
