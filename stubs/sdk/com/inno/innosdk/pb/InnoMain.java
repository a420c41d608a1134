package com.inno.innosdk.pb;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

/**
 * Stand-in for the device-identity SDK, which is not served. The tuid is a random id kept for the
 * install; the info is a short description of the device.
 */
public class InnoMain {

    public static String loadTuid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("inno_stand_in", Context.MODE_PRIVATE);
        String tuid = sp.getString("tuid", null);
        if (tuid == null) {
            tuid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("tuid", tuid).apply();
        }
        return tuid;
    }

    public static String loadInfo(Context context) {
        return Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE;
    }
}
