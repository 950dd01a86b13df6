package net.galrevik.selvorix;

/**
 * Mean of up to range angles. The newest is at index 0 and the oldest drops off once the window is
 * full.
 */
class MovingAverage {
    final SelvoRix guide;
    double[] samples;
    int count;
    double average;

    MovingAverage(SelvoRix activity, int range) {
        guide = activity;
        samples = new double[range];
        count = 0;
        average = 0.0;
    }

    double addSample(double angle) {
        if (count < samples.length)
            count++;

        System.arraycopy(samples, 0, samples, 1, count - 1);
        samples[0] = angle;

        double v = 0.0;
        int i = count;
        // The average is not recomputed. It is moved by the mean of the wrapAngle'd
        // differences from the current average.
        while (--i >= 0)
            v += SelvoRix.wrapAngle(samples[i] - average);

        average += v / count;
        return average;
    }

    void reset() {
        count = 0;
        average = 0.0;
    }
}
