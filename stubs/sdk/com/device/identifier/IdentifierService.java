package com.device.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for the device's identifier service (OAID, VAID, AAID), a part of the phone's system
 * that this host lacks. It answers like a device that supports it: identifiers made once for this
 * install and kept, delivered on the main thread.
 */
public class IdentifierService {
    public static final int OK = 0;

    public interface Listener {
        void onResult(int code, String oaid, String vaid, String aaid);
    }

    public static void request(Context context, Listener listener) {
        SharedPreferences sp = context.getSharedPreferences("device_identifier_service", Context.MODE_PRIVATE);
        final String oaid = id(sp, "oaid");
        final String vaid = id(sp, "vaid");
        final String aaid = id(sp, "aaid");
        new Handler(Looper.getMainLooper()).post(() -> listener.onResult(OK, oaid, vaid, aaid));
    }

    private static String id(SharedPreferences sp, String name) {
        String id = sp.getString(name, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(name, id).apply();
        }
        return id;
    }
}
