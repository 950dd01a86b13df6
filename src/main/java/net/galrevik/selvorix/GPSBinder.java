/*
 * Lets a client bound in the same process get the GPSService instance directly from the binder.
 */
package net.galrevik.selvorix;

import android.os.Binder;

public class GPSBinder extends Binder
{
    final GPSService service;

    public GPSBinder(GPSService s)
    {
        service = s;
    }

    public GPSService getService() { return service; }
};
