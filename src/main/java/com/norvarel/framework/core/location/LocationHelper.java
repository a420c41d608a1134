package com.norvarel.framework.core.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.utils.PreferenceUtil;

import java.util.List;

/**
 * Finds the most accurate last known fix among the enabled providers and saves its coordinates
 * both to preferences and to a static cache. getCachedLatLng reads that cache and falls back to
 * preferences for any coordinate it does not yet hold.
 */
public class LocationHelper {
    private static double cachedLatitude = 0;
    private static double cachedLongitude = 0;

    public static double[] getCachedLatLng(Context context) {
        // Zero means not loaded, so each coordinate is read from preferences only while its cached
        // value is exactly 0; a true 0.0 is read again on every call, and with nothing saved the
        // result is {0, 0}.
        if (cachedLatitude == 0) {
            cachedLatitude = (Double) PreferenceUtil.getValue(context, "key_latitude", Double.valueOf(0.0));
        }
        if (cachedLongitude == 0) {
            cachedLongitude = (Double) PreferenceUtil.getValue(context, "key_longitude", Double.valueOf(0.0));
        }

        return new double[]{cachedLatitude, cachedLongitude};
    }

    public static LocationInfo findBestLocation() {
        Location bestLocation = null;
        try {
            LocationManager locationManager = (LocationManager) App.get().getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                // Only enabled providers are listed.
                List<String> providers = locationManager.getProviders(true);
                if (providers != null) {
                    for (String provider : providers) {
                        // Registers the no-op listener on each provider, at 1000 ms and 0 m
                        // minimums, before reading its last fix; all these updates are removed
                        // after the loop.
                        locationManager.requestLocationUpdates(provider, 1000, 0, locationListener);
                        Location l = locationManager.getLastKnownLocation(provider);
                        if (l == null) {
                            continue;
                        }
                        // A smaller accuracy radius wins, so a 5 m fix replaces a 30 m one, and on
                        // a tie the earlier provider's fix is kept.
                        if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                            bestLocation = l;
                        }
                    }
                }
            }
            locationManager.removeUpdates(locationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (null != bestLocation) {
            try {
                LocationInfo info = new LocationInfo();
                info.latitude = bestLocation.getLatitude();
                info.longitude = bestLocation.getLongitude();
                info.accuracy = bestLocation.getAccuracy();
                info.altitude = bestLocation.getAltitude();
                // radius is simply set to the same value as accuracy.
                info.radius = bestLocation.getAccuracy();
                // Kept as the cached fix, which the tracker and the ad SDK read.
                PreferenceUtil.putValue(App.get(), "key_latitude", info.latitude);
                PreferenceUtil.putValue(App.get(), "key_longitude", info.longitude);
                cachedLatitude = info.latitude;
                cachedLongitude = info.longitude;

                return info;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Null means no provider had a fix or building the result failed.
        return null;
    }

    /**
     * Every callback is empty; the listener exists only to be registered and then removed.
     */
    static LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

}
