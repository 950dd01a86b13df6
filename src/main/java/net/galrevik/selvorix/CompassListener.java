/*
 * Turns accelerometer and magnetometer readings into an azimuth and a tilt angle, and sends them
 * to native code through SelvoRix.OnNativeDevCompasLean. The state field drives the lifecycle.
 * setRate moves it between 0 and -1. setActive and start register the sensors and set 2 while
 * waiting for data. The first usable reading sets 1, and stop returns it to -1. Each reading is
 * smoothed by three MovingAverage filters. A value is sent only when an angle moves past tolerance
 * or the delay period has passed. The azimuth is shifted by an offset taken from the display
 * rotation.
 */
package net.galrevik.selvorix;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.view.Surface;

class CompassListener implements SensorEventListener {
    final SelvoRix guide;
    float[] rotationMatrix;
    float[] orientation;
    float[] gravity;
    float[] geomagnetic;
    boolean enabled;
    int state;// -1 - выключено; 0 - недоступно; 1 - данные получены; 2 - ожидание данных
    boolean hasMagnetic;
    boolean hasGravity;
    long delay;                     // Период получения оценок
    long lastUpdate;                // Время последней генерации события
    double tolerance;               // Разница в углах для генерации события
    double lastAzimuth;             // Последний азимут
    double lastPitch;               // Последний тангаж
    double lastRoll;                // Последний крен
    MovingAverage azimuthFilter;    // Фильтр азимута
    MovingAverage pitchFilter;      // Фильтр тангажа
    MovingAverage rollFilter;       // Фильтр крена
    /**
     * Holds 360, 450, 180 or 270. The value is added to the azimuth before wrapping, and it also
     * chooses which filtered angle is reported as tilt.
     */
    int rotation;                   // Ноль часового угла

    CompassListener(SelvoRix activity) {
        guide = activity;
        rotationMatrix = new float[9];
        orientation = new float[3];
        gravity = new float[3];
        geomagnetic = new float[3];
        enabled = false;
        state = 0;
        hasMagnetic = false;
        hasGravity = false;
        // Starts with a 1000 ms report period and a 0.5 degree change threshold; setRate can later
        // replace the period.
        configure(1000, 0.5);
        updateRotation();
        // The azimuth is averaged over up to 200 samples, and pitch and roll over up to 100 each.
        azimuthFilter = new MovingAverage(guide, 200);
        pitchFilter = new MovingAverage(guide, 100);
        rollFilter = new MovingAverage(guide, 100);
    }

    /**
     * Each offset is at least 180, so adding it to an azimuth down to -180 gives a non-negative
     * sum. ROTATION_90 maps to 450, which is 90 plus a full turn, so it stays distinct from 90 in
     * the tilt switch of onSensorChanged.
     */
    private void updateRotation() {
        switch (Api8Helper.getRotation(guide.getWindowManager().getDefaultDisplay())) {
            case Surface.ROTATION_90:
                rotation = 450;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
            default:
                rotation = 360;
                break;
        }
    }

    /**
     * An interval of 0 unregisters the sensors and sets state 0, so start and setActive do nothing
     * until a non-zero rate arrives. A non-zero interval only stores the period, with -1 leaving
     * tolerance unchanged, and turns state 0 into -1. If the sensors are already registered (state
     * 1 or 2), start returns without acting, so the new period takes effect only at the next
     * registration.
     */
    void setRate(int interval) {
        if (interval == 0) {
            stop();
            state = 0;
        } else {
            configure(interval, -1);
            if (state == 0)
                state = -1;
            if (enabled)
                start();
        }
    }

    /**
     * A negative argument leaves its field as it is, so callers pass -1 to change only the other
     * value.
     */
    public void configure(int period, double deltaDegrees) {
        if (period >= 0)
            delay = period;
        if (deltaDegrees >= 0)
            tolerance = deltaDegrees;
    }

    /**
     * Entering the foreground starts the sensors only from state -1. Leaving it stops them only if
     * they are registered, so state 0 is never changed here.
     */
    public void setActive(boolean inForeground) {
        enabled = inForeground;
        if (enabled) {
            if (state == -1)
                start();
        } else if (state == 1 || state == 2)
            stop();
    }

    /**
     * Acts only in state -1 while enabled, and returns true in every state except 0. A call made
     * while already running therefore changes nothing and still reports success. The filters are
     * reset so averages from an earlier run do not carry over.
     */
    public boolean start() {
        if (state == -1 && enabled) {
            azimuthFilter.reset();
            pitchFilter.reset();
            rollFilter.reset();
            SensorManager sensorManager = (SensorManager) guide.getSystemService(Context.SENSOR_SERVICE);
            // The stored period is passed multiplied by 1000.
            if (StorageHelper.registerSensors(sensorManager, this, (int) (delay * 1000))) {
                // The same (-1, 0) call is made on stop, on registration failure and while
                // readings are held back; real readings pass an azimuth in 0..360.
                SelvoRix.OnNativeDevCompasLean(-1, 0);
                state = 2;
                // A Handler made with no arguments binds to the looper of the calling thread, so
                // start must run on a thread that has one.
                SelvoRix.compassStartHandler = new Handler();
                SelvoRix.compassStartTask = new CompassStartTask(this);
                // If no reading has arrived within 3 s, CompassStartTask switches to
                // AltCompassListener.
                SelvoRix.compassStartHandler.postDelayed(SelvoRix.compassStartTask, 3000);
            } else {
                // Registration failed, so state 0 blocks further start calls until setRate is
                // given a non-zero rate.
                state = 0;
                SelvoRix.OnNativeDevCompasLean(-1, 0);
            }
        }
        return state != 0;
    }

    /**
     * If getSystemService returns null, state stays at 1 or 2 and no (-1, 0) call is sent.
     */
    public void stop() {
        if (state == 1 || state == 2) {
            SensorManager sensorManager = (SensorManager) guide.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
                state = -1;
                SelvoRix.OnNativeDevCompasLean(-1, 0);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Both vectors are kept between events because a rotation matrix needs one of each. Events
        // from any other sensor type return here without touching state.
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                System.arraycopy(event.values, 0, gravity, 0, 3);
                hasGravity = true;
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                System.arraycopy(event.values, 0, geomagnetic, 0, 3);
                hasMagnetic = true;
                break;
            default:
                return;
        }

        // getRotationMatrix returns false when it cannot build a matrix; that reading is then
        // dropped.
        if (hasGravity && hasMagnetic && SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic)) {
            // The first usable reading sets state 1, so a pending CompassStartTask finds state
            // other than 2 and does not switch listeners.
            if (state != 1)
                state = 1;
            long now = System.currentTimeMillis();
            // While SelvoRix.lastActivityTime is less than 3 s old, no angles are computed and the
            // filters get no samples. A (-1, 0) call goes out at most once per second instead.
            if (now - SelvoRix.lastActivityTime < 3000) {
                if (now - lastUpdate > 1000) {
                    lastUpdate = now;
                    SelvoRix.OnNativeDevCompasLean(-1, 0);
                }
            } else {
                SensorManager.getOrientation(rotationMatrix, orientation);

                // getOrientation gives azimuth, pitch and roll at indices 0, 1 and 2 in radians;
                // each is turned into degrees before filtering.
                double p = pitchFilter.addSample(Math.toDegrees(orientation[1]));
                double deltaPitch = Math.abs(lastPitch - p);
                double r = rollFilter.addSample(Math.toDegrees(orientation[2]));
                double deltaRoll = Math.abs(lastRoll - r);
                double a = azimuthFilter.addSample(Math.toDegrees(orientation[0]));
                double deltaAzimuth = Math.abs(lastAzimuth - a);
                // The azimuth change is measured the short way around the circle. For example, a
                // last value of 179 and a new value of -179 differ by 358, which becomes 2.
                if (deltaAzimuth > 180)
                    deltaAzimuth = 360 - deltaAzimuth;

                // With tolerance 0.5 and delay 1000, a steady drift of 0.3 degrees sends nothing
                // until 1000 ms after the last report.
                if (deltaAzimuth > tolerance || deltaPitch > tolerance || deltaRoll > tolerance || now - lastUpdate > delay) {
                    // The display rotation is read again only when pitch or roll changes sign,
                    // that is, when the device tilts through level.
                    if (lastPitch < 0 != p < 0 || lastRoll < 0 != r < 0)
                        updateRotation();
                    lastAzimuth = a;
                    lastPitch = p;
                    lastRoll = r;
                    lastUpdate = now;
                    // Example: rotation 360 and a = -90 give 270; rotation 450 and a = -30 give
                    // 420, which the loop reduces to 60.
                    a = rotation + a;
                    if (a < 0) {
                        a += 360.0;
                    } else {
                        while (a > 360)
                            a -= 360;
                    }
                    double pitch;
                    // The tilt sent depends on the offset: 270 sends pitch, 180 sends roll, 450
                    // sends negated roll, and 360 sends negated pitch.
                    switch (rotation) {
                        case 270:
                            pitch = lastPitch;
                            break;
                        case 180:
                            pitch = lastRoll;
                            break;
                        case 450:
                            pitch = -lastRoll;
                            break;
                        default:
                            pitch = -lastPitch;
                            break;
                    }
                    SelvoRix.OnNativeDevCompasLean(a, pitch);
                }
            }
        }
    }
}
