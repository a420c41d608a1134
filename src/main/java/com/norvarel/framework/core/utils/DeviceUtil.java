/*
 * Collects device and phone details used as identifiers and descriptors: the telephony device id,
 * Android ID, screen size, OS and build strings, manufacturer checks, a persisted random UUID and
 * the line number. The device id is cached in a static field. The UUID is generated once and then
 * kept through PreferenceUtil, so it stays stable across calls and launches. Several getters turn
 * null values or failures into empty strings instead of throwing, while getPhoneNumber returns
 * null and the screen getters need a non-null activity.
 */
package com.norvarel.framework.core.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import java.util.UUID;

/**
 *
 * 设备信息获取工具类
 *
 */
public class DeviceUtil {

    private static String androidId = "";
    private static String deviceId;

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        try {
            // TelephonyManager is queried only while nothing is cached and READ_PHONE_STATE has
            // been granted; without the permission deviceId stays empty and each call checks
            // again.
            if (TextUtils.isEmpty(deviceId) && context != null) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                    deviceId = tm.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null result or a failure becomes "", and because the cache check uses isEmpty, the
        // next call retries the lookup.
        if (deviceId == null)
            deviceId = "";
        return deviceId;
    }

    public static String getAndroidId(Context c) {
        String id;
        try {
            // Concatenating with "" turns a null Android ID into the four-character string "null"
            // instead of returning null.
            id = "" + Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            id = "";
        }
        return id;
    }

    /**
     * 获取屏幕宽度
     *
     * @param activity
     * @return
     */
    public static String getScreenWidth(Activity activity) {
        // Throws if activity is null; if there is no default display, the metrics keep their zero
        // defaults and "0" is returned.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metric = new DisplayMetrics();
        if (display != null) {
            display.getMetrics(metric);
        }
        return metric.widthPixels + "";
    }

    /**
     * 获取屏幕高度
     *
     * @param activity
     * @return
     */
    public static String getScreenHeight(Activity activity) {
        // Same pattern as getScreenWidth, but returns heightPixels as a decimal string.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metric = new DisplayMetrics();
        if (display != null) {
            display.getMetrics(metric);
        }
        return metric.heightPixels + "";
    }

    /**
     * 获取平台
     */
    public static String getPlatform() {
        // Always returns the constant "2", whatever the device.
        return "2";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        String model = Build.MODEL;
        // A null or empty build field is normalised to "", and the same applies in the two getters
        // below.
        return TextUtils.isEmpty(model) ? "" : model;
    }

    public static String getManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        return TextUtils.isEmpty(manufacturer) ? "" : manufacturer;
    }

    public static String getBrand() {
        String brand = Build.BRAND;
        return TextUtils.isEmpty(brand) ? "" : brand;
    }

    public static boolean isHuawei() {
        // Case-insensitive match against either of two manufacturer strings; isXiaomi below is an
        // exact, case-sensitive match instead.
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }


    public static boolean isXiaomi() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    public static String getUuid(Context context) {
        // A fresh 32-character hex string (36 UUID characters minus 4 dashes) is built on every
        // call, but it is stored and used only when nothing is yet saved under "key_uuid".
        String generateUuid = UUID.randomUUID().toString().replace("-", "");
        String uuid = (String) PreferenceUtil.getValue(context, "key_uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = generateUuid;
            PreferenceUtil.putValue(context, "key_uuid", uuid);
        }
        return uuid;
    }

    /**
     * 获取手机号
     *
     * @param context
     * @return
     */
    public static String getPhoneNumber(Context context) {
        String phoneNumber = null;
        try {
            TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // If this throws, for example without permission, the exception is logged and
            // phoneNumber stays null.
            phoneNumber = mTelephonyManager.getLine1Number();
            if (phoneNumber != null) {
                phoneNumber = phoneNumber.trim();
            }
            // After trimming, only the final 11 characters are kept, so a 14-character value loses
            // its first 3; anything shorter than 11 characters gives null.
            if (phoneNumber != null && phoneNumber.length() >= 11) {
                phoneNumber = phoneNumber.substring(phoneNumber.length() - 11);
            } else {
                phoneNumber = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneNumber;
    }

}
