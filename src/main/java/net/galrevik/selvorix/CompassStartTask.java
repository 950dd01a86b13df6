package net.galrevik.selvorix;

class CompassStartTask implements Runnable {
    final CompassListener compass;

    CompassStartTask(CompassListener listener) {
        compass = listener;
    }

    @Override
    public void run() {
        // Runs only if the compass is still waiting (state 2). It then stops, leaving state -1,
        // and tries CompassListener2 at the same period. compassListener2 is set only if that
        // listener starts.
        if (compass.state == 2) {
            compass.stop();
            CompassListener2 compassListener2;
            compassListener2 = new CompassListener2(compass.guide);
            compassListener2.setSamplingRate((int) compass.delay);
            compassListener2.setEnabled(true);
            if (compassListener2.startListening()) {
                compass.guide.compassListener2 = compassListener2;
            }
        }
    }
}
