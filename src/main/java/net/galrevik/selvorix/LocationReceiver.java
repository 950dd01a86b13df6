/*
 * Turns location updates into owner.onGpsFix calls, with a flag mask for the values that are
 * present. Network fixes pass only until a non-network fix sets SelvoRix.lastLocationTime. Each
 * fix is stored in SelvoRix.lastLocation, and the fix is sent a second time while
 * SelvoRix.windowReady is set.
 */
package net.galrevik.selvorix;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

class LocationReceiver implements LocationListener
{
	final SelvoRix owner;

	LocationReceiver( SelvoRix root )
	{
		owner = root;
	}

	public void onLocationChanged( Location loc )
	{
		if ( loc != null )
		{
			// Base mask is 6, or 7 for network fixes; 8, 0x10 and 0x100 are added for speed,
			// bearing and altitude.
			int flags = 6;

			// ignore network-based location once a non-network fix has been received
			if ( loc.getProvider().equalsIgnoreCase( "network" ) )
			{
				// A nonzero lastLocationTime means a non-network fix was seen.
				if ( SelvoRix.lastLocationTime != 0 )
					return;
				flags = 7;
			}
			else
				SelvoRix.lastLocationTime = System.currentTimeMillis();

			float speed = 0;
			if (loc.hasSpeed())
			{
				speed = loc.getSpeed();
				flags |= 8;
			}

			float direction = 0;
			if (loc.hasBearing())
			{
				direction = loc.getBearing();
				flags |= 0x10;
			}

			int precision = 0;

			if (loc.hasAccuracy())
			{
				// Accuracy is scaled by 0.15 and clamped to 1..50. For example, 40 gives 6, 1
				// gives 0.15, truncated to 0 and raised to 1, and 500 gives 75, clamped to 50. It
				// stays 0 without accuracy.
				precision = (int)(loc.getAccuracy() * 0.15);
				if ( precision <= 0 )
					precision = 1;
				if ( precision > 50 )
					precision = 50;
			}

			SelvoRix.lastLocation = loc;
			double latitude = loc.getLatitude();
			double longitude = loc.getLongitude();
			// Value passed when the fix has no altitude.
			int altitude = -1000;
			if ( loc.hasAltitude() )
			{
				altitude = (int)loc.getAltitude();
				flags |= 0x100;
			}
			owner.onGpsFix( latitude, longitude, direction, speed, loc.getTime(), precision, 0, 0, altitude, flags );

			// the first fix is reported a second time
			if (SelvoRix.windowReady)
			{
				// Cleared before the repeat so the fix is sent twice only once.
				SelvoRix.windowReady = false;
				owner.onGpsFix( latitude, longitude, direction, speed, loc.getTime(), precision, 0, 0, altitude, flags );
			}
		}
	}

	public void onProviderDisabled(String provider) {}
	public void onProviderEnabled(String provider) {}
	public void onStatusChanged(String provider, int status, Bundle extras) {}
}
