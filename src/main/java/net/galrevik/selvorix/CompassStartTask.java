package net.galrevik.selvorix;

class CompassStartTask implements Runnable {
    final CompassListener compass;

    CompassStartTask(CompassListener listener) {
        compass = listener;
    }

    @Override
    public void run() {
        // Runs only if the compass is still waiting (state 2). It then stops, leaving state -1,
        // and tries AltCompassListener at the same period. altCompassListener is set only if that
        // listener starts.
        if (compass.state == 2) {
            compass.stop();
            AltCompassListener altCompassListener;
            altCompassListener = new AltCompassListener(compass.guide);
            altCompassListener.setSamplingRate((int) compass.delay);
            altCompassListener.setEnabled(true);
            if (altCompassListener.startListening()) {
                compass.guide.altCompassListener = altCompassListener;
            }
        }
    }
}
