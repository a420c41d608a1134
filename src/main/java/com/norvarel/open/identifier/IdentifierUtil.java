/*
 * Stores and reads the three identifiers as strings in one private preferences file. Each save
 * writes one key with apply, and the getters return "" for a key never saved.
 */
package com.norvarel.open.identifier;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The identifiers last loaded, kept in the "identifier" preferences.
 */
public class IdentifierUtil {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("identifier", Context.MODE_PRIVATE);
    }

    public static void saveOaid(Context context, String oaid) {
        // apply writes to disk in the background, but the getters see the new value at once.
        prefs(context).edit().putString("oaid", oaid).apply();
    }

    public static void saveVaid(Context context, String vaid) {
        prefs(context).edit().putString("vaid", vaid).apply();
    }

    public static void saveAaid(Context context, String aaid) {
        prefs(context).edit().putString("aaid", aaid).apply();
    }

    public static String getOaid(Context context) {
        return prefs(context).getString("oaid", "");
    }

    public static String getVaid(Context context) {
        return prefs(context).getString("vaid", "");
    }

    public static String getAaid(Context context) {
        return prefs(context).getString("aaid", "");
    }
}
