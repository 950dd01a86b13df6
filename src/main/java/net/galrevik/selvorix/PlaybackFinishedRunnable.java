package net.galrevik.selvorix;

class PlaybackFinishedRunnable implements Runnable {

    final SelvoRix guide;
    
    PlaybackFinishedRunnable(SelvoRix guide) {
        this.guide = guide;
    }
    
    @Override
    public void run() {
        // Resets the shared player and clears soundBusy so the next sound may start.
        SelvoRix.mediaPlayer.reset();
        SelvoRix.soundBusy = false;
        SelvoRix.log("finished");
        guide.resetPlayback();
    }
}
