/*
 * requestPosition checks the location permission, takes the best fix from LocationHelper and
 * answers through the callback before returning. setActivity is where the permission prompt is
 * raised, so its caller decides when the user sees it.
 */
package com.norvarel.bridge.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.norvarel.bridge.base.model.ApiResponse;
import com.norvarel.framework.core.callback.Callback;
import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.location.LocationHelper;
import com.norvarel.framework.core.location.LocationInfo;

/**
 * The device's position from the platform's location service. Without the location permission
 * it answers error 1 and, once it knows the calling screen, asks the user for the permission.
 */
public class PositionHelper {
    public static void requestPosition(Callback<ApiResponse.PositionInfo> callback) {
        ApiResponse.PositionInfo info = new ApiResponse.PositionInfo();
        // Either permission is enough; error 1 is given only when both fine and coarse location
        // are denied.
        if (App.get().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && App.get().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            info.errorInfo = error(1, "no location permission");
        } else {
            LocationInfo location = LocationHelper.findBestLocation();
            // No fix gives error 2, with the coordinates left at 0.
            if (location == null) {
                info.errorInfo = error(2, "location unavailable");
            } else {
                info.latitude = location.latitude;
                info.longitude = location.longitude;
                info.accuracy = location.accuracy;
            }
        }
        // Called exactly once, on the caller's thread, whichever branch ran.
        callback.action(info);
    }

    public static void setActivity(Activity activity) {
        // Only fine location is checked, so a screen holding just coarse location is still asked
        // again; the answer arrives in that activity's onRequestPermissionsResult under request
        // code 0, not here.
        if (activity != null && activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
        }
    }

    private static ApiResponse.ErrorInfo error(int code, String msg) {
        ApiResponse.ErrorInfo error = new ApiResponse.ErrorInfo();
        error.errorCode = code;
        error.errorMsg = msg;
        return error;
    }
}
