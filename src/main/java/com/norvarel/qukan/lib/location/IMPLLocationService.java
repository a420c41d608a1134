/*
 * Runs a bound service that answers one-shot location requests over a binder. A client calls
 * register on a LocationBinder, which adds its callback to a shared list and starts an AMap
 * request only when that list was empty. When the listener receives a result, it turns the result
 * into a MapLocationModel, or null, and hands it to every waiting callback, which empties the
 * list. Callbacks that arrive while a request is pending therefore join that request instead of
 * starting another.
 */
package com.norvarel.qukan.lib.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.norvarel.framework.core.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class IMPLLocationService extends Service {
    /**
     * Callbacks waiting for the result of the request in flight, guarded by this service's monitor
     * through addCallback and notifyCallbacks. An empty list means no request is pending.
     */
    private List<LocationCallback> locationCallbacks = new ArrayList<>();
    public AMapLocationClient locationClient = null;
    public AMapLocationClientOption clientOption = null;

    /**
     * Every result ends the current round, whatever its content, so no waiting caller is left
     * without an answer.
     */
    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation == null) {
                notifyCallbacks(null);
                return;
            }
            // Only c() == 0 builds a model; any other value, like a null location, sends null to
            // all waiting callbacks and is logged with c() and d().
            if (amapLocation.c() == 0) {
                MapLocationModel model = buildModel(amapLocation);
                notifyCallbacks(model);
            } else {
                notifyCallbacks(null);
                Logger.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.c() + ", errInfo:"
                        + amapLocation.d());
            }
        }
    };

    /**
     * Each callback is removed before it is called, so every caller gets exactly one answer and
     * the list ends empty. The empty list is what lets the next register() start a new request. A
     * RemoteException from one caller is logged and the loop goes on with the rest. It holds the
     * same lock as addCallback, as results and registrations come on different threads.
     */
    private synchronized void notifyCallbacks(MapLocationModel model) {
        while (locationCallbacks.size() > 0) {
            LocationCallback callback = locationCallbacks.remove(0);
            try {
                callback.onLocation(model);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the AMap result field by field; the value of a() reaches setLocationType as a string
     * through concatenation, e.g. 1 becomes "1".
     */
    private MapLocationModel buildModel(AMapLocation location) {
        return MapLocationModel.builder()
                .setLongitude(location.getLongitude())
                .setLatitude(location.getLatitude())
                .setAccuracy(location.getAccuracy())
                .setAltitude(location.getAltitude())
                .setSpeed(location.getSpeed())
                .setBearing(location.getBearing())
                .setCountry(location.r())
                .setProvince(location.s())
                .setCity(location.g())
                .setDistrict(location.e())
                .setStreet(location.h())
                .setStreetNum(location.i())
                .setCityCode(location.j())
                .setAdCode(location.n())
                .setAddress(location.o())
                .setPoiName(location.k())
                .setAoiName(location.l())
                .setDescription(location.m())
                .setFloor(location.q())
                .setLocationType(location.a() + "")
                .setBuildingId(location.b())
                .build();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets its own binder, but all of them share this service's callback list and
        // AMap client.
        return new LocationBinder();
    }

    /**
     * Reports whether a request was already pending before this callback was added. On an empty
     * list it adds the callback and returns false, which tells register to start a request. A
     * callback registered twice is kept twice and called twice.
     */
    private synchronized boolean addCallback(LocationCallback callback) {
        boolean isLocating = locationCallbacks.size() != 0;
        locationCallbacks.add(callback);
        return isLocating;
    }

    class LocationBinder extends LocationService.LocationServiceStub {
        @Override
        public void register(LocationCallback callback) throws RemoteException {

            Log.d("locationed", "locate() called with: callback = [" + callback + "]");
            boolean isLocating = addCallback(callback);
            // 只有第一个定位请求才开启定位服务
            if (!isLocating) {
                // One client serves every round; each round gets a fresh option.
                if (locationClient == null) {
                    locationClient = new AMapLocationClient(getApplicationContext());
                    locationClient.a(locationListener);
                }
                // The option is fully set before setLocationOption, and a() is called only after
                // that, so the request starts with these settings.
                clientOption = new AMapLocationClientOption();
                clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy); // 采用高精度模式
                clientOption.a(true);
                clientOption.e(true);
                clientOption.b(true);
                clientOption.c(false);
                clientOption.b(20000L);
                locationClient.setLocationOption(clientOption);
                locationClient.a();
            }
        }
    }
}
