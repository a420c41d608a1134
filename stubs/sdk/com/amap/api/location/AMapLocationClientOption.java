package com.amap.api.location;

/**
 * Stand-in for the map SDK's location options. The stand-in takes them and has no use for them:
 * it always answers once with the platform's best last fix.
 */
public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    public void setLocationMode(AMapLocationMode mode) {
    }

    /** Whether to look the address up. */
    public void a(boolean needAddress) {
    }

    /** Whether to locate once only. */
    public void e(boolean onceLocation) {
    }

    /** Whether to scan Wi-Fi. */
    public void b(boolean wifiScan) {
    }

    /** Whether mock locations count. */
    public void c(boolean mockEnable) {
    }

    /** The interval between fixes, in milliseconds. */
    public void b(long interval) {
    }
}
