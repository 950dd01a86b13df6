/*
 * Three state values drive registration: setSamplingRate makes listening possible or turns it off,
 * setEnabled starts or stops it, and startListening registers only from the possible state while
 * enabled. Every path that leaves listening, a failed registration included, tells the native side
 * azimuth -1. onSensorChanged throttles and smooths readings before calling
 * SelvoRix.OnNativeDevCompasLean.
 */
package net.galrevik.selvorix;

import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;

/**
 * Forwards smoothed orientation to the native side, only when azimuth or pitch moved more than
 * minChange degrees or minInterval ms have passed since the last report.
 */
class AltCompassListener implements SensorListener
{
	int state;
	boolean enabled;

	long minInterval;
	double minChange;
	/**
	 * Time of the last report of either kind, so the -1 reports and real readings share one
	 * throttle; starting at 0 lets the first filtered reading pass the interval test.
	 */
	long lastUpdate;
	/**
	 * Last reported filtered values, the baseline for the change test; they move only when a
	 * report is sent, so slow drift adds up until it passes minChange.
	 */
	double lastAzimuth, lastPitch;

	MovingAverage azimuthFilter, pitchFilter;

	final SelvoRix owner;

	AltCompassListener( SelvoRix root )
	{
		owner = root;
		state = 0; // 0: not enabled, 1: listening, -1: possible to start
		enabled = false;

		// Defaults of 1000 ms and 0.5 degrees; setSamplingRate later replaces only the interval.
		setThresholds( 1000, 0.5 );

		initialize();

		azimuthFilter = new MovingAverage( owner, 200 );
		pitchFilter = new MovingAverage( owner, 100 );
	}

	private void initialize()
	{}

	void setSamplingRate( int rate ) // 0: off
	{
		if ( rate == 0 )
		{
			stopListening();
			// Set after stopListening has left -1 behind, so a later setEnabled(true) cannot start
			// the sensor until a non-zero rate is given again.
			state = 0;
		}
		else
		{
			// The rate becomes the minimum report interval in ms; -1 keeps the current change
			// threshold.
			setThresholds( rate, -1 );

			if ( state == 0 )
				state = -1;
			if ( enabled )
				startListening();
		}
	}

	public void setThresholds( int minInterval1, double minChange1 ) // in milliseconds, absolute (-1 means "no change")
	{
		if ( minInterval1 >= 0 )
			minInterval = minInterval1;
		if ( minChange1 >= 0 )
			minChange = minChange1;
	}

	public void setEnabled( boolean flag )
	{
		enabled = flag;
		if ( enabled )
		{
			if ( state == -1 )
				startListening();
		}
		else
		{
			if ( state == 1 )
				stopListening();
		}
	}

	public boolean startListening()
	{
		// Registers only from state -1 while enabled; otherwise reports whether listening is
		// active or possible, without registering twice.
		if ( state != -1 || !enabled )
			return state != 0;

		// Each registration starts averaging from fresh samples.
		azimuthFilter.reset();
		pitchFilter.reset();

		SensorManager s = (SensorManager)owner.getSystemService( Context.SENSOR_SERVICE );
		if ( s.registerListener( this, SensorManager.SENSOR_ORIENTATION, SensorManager.SENSOR_DELAY_NORMAL ) )
			state = 1;
		else
			state = 0;

		// A failed registration reports the same -1 azimuth that stopping does.
		if ( state == 0 )
			SelvoRix.OnNativeDevCompasLean( -1, 0 );

		return state != 0;
	}

	public void stopListening()
	{
		if ( state == 1 )
		{
			SensorManager s = (SensorManager)owner.getSystemService( Context.SENSOR_SERVICE );
			s.unregisterListener( this );
			state = -1;
			SelvoRix.OnNativeDevCompasLean( -1, 0 );
		}
	}

	public void onAccuracyChanged( int sensor, int accuracy )
	{}

	public void onSensorChanged( int sensor, float[] values )
	{
		switch ( sensor )
		{
			case SensorManager.SENSOR_ORIENTATION:
				long now = System.currentTimeMillis();

				// While a GPS update came within the last 3 s, compass samples are not filtered
				// and only -1 is reported, at most once a second.
				if ( now - SelvoRix.lastActivityTime < 3000 )
				{
					if ( now - lastUpdate > 1000 )
					{
						lastUpdate = now; // do not redraw too frequently
						SelvoRix.OnNativeDevCompasLean( -1, 0 );
					}
				}
				else
				{
					double azimuth = azimuthFilter.addSample( values[0] );
					double pitch = pitchFilter.addSample( values[1] );

					double azimuthChange = Math.abs( lastAzimuth - azimuth );
					double pitchChange = Math.abs( lastPitch - pitch );
					// Wraps across north: 350 against 10 gives 340, taken as 20.
					if ( azimuthChange > 180 )
						azimuthChange = 360 - azimuthChange;

					// With the defaults, a reading 0.3 degrees from the last report 400 ms later
					// is dropped; the same reading 1001 ms later is sent, since exactly 1000 ms
					// does not pass the strict test.
					if ( azimuthChange > minChange || pitchChange > minChange || now - lastUpdate > minInterval )
					{
						lastAzimuth = azimuth;
						lastPitch = pitch;
						lastUpdate = now;

						// Negative azimuths map into 0..360, e.g. -30 becomes 330.
						SelvoRix.OnNativeDevCompasLean( lastAzimuth < 0 ? 360 + lastAzimuth : lastAzimuth, lastPitch );
					}
				}
				break;
		}
	}
}
