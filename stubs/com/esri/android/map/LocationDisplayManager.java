// Stand-in for the ArcGIS Runtime for Android 10.x class of the same name, written for this
// project (members the project calls only).
package com.esri.android.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Listens on the LocationManager's GPS provider (and the network provider when allowed) between
 * start() and stop(), keeps the last fix and passes each event on to the listener set.
 */
public class LocationDisplayManager {
    private final Context context;
    private boolean allowNetworkLocation;
    private LocationListener locationListener;
    private Location location;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            location = fix;
            if (locationListener != null) {
                locationListener.onLocationChanged(fix);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (locationListener != null) {
                locationListener.onStatusChanged(provider, status, extras);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (locationListener != null) {
                locationListener.onProviderEnabled(provider);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (locationListener != null) {
                locationListener.onProviderDisabled(provider);
            }
        }
    };

    LocationDisplayManager(Context context) {
        this.context = context;
    }

    public void setAllowNetworkLocation(boolean allowNetworkLocation) {
        this.allowNetworkLocation = allowNetworkLocation;
    }

    public void setLocationListener(LocationListener locationListener) {
        this.locationListener = locationListener;
    }

    /** The last fix received since start(), or null. */
    public Location getLocation() {
        return location;
    }

    public void start() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, updates);
        if (allowNetworkLocation && manager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, updates);
        }
    }

    public void stop() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(updates);
    }
}
