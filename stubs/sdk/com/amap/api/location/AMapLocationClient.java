package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the map SDK's location client, which is not served. Started, it answers its
 * listener once, on the main thread, with the platform location service's most accurate last
 * fix, or with an error when there is no permission or no fix.
 */
public class AMapLocationClient {
    private final Context context;
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    /** Sets the listener. */
    public void a(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * The option is ignored here, so mode, interval and once-only settings change nothing, while
     * the SDK's client applies them.
     */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    /** Starts locating. */
    public void a() {
        final AMapLocation result = locate();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onLocationChanged(result);
            }
        });
    }

    private AMapLocation locate() {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return new AMapLocation(AMapLocation.ERROR_NO_PERMISSION, "no location permission");
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : lm.getProviders(true)) {
            Location fix = lm.getLastKnownLocation(provider);
            if (fix != null && (best == null || fix.getAccuracy() < best.getAccuracy())) {
                best = fix;
            }
        }
        return best == null ? new AMapLocation(AMapLocation.ERROR_NO_FIX, "no location fix") : new AMapLocation(best);
    }
}
