package com.norvarel.framework.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvarel.framework.core.common.App;

import java.util.Map;

/**
 * The MMKV-style key/value store behind PreferenceUtil's switch. MMKV's native library does not
 * load on this host, so each MMKV file is kept as a private preference file of the same name with
 * an "mmkv_" prefix. Switches are booleans in the "qtt_mmkv_settings" file.
 */
public class MmkvUtil {
    private static final MmkvUtil INSTANCE = new MmkvUtil();

    public static MmkvUtil getInstance() {
        return INSTANCE;
    }

    private SharedPreferences file(String name) {
        return App.get().getSharedPreferences("mmkv_" + name, Context.MODE_PRIVATE);
    }

    public boolean isSwitchOn(String key) {
        return getBoolean("qtt_mmkv_settings", key, false);
    }

    /**
     * Copies every value of the preference file into the MMKV file of that name.
     */
    public int importFromSharedPreferences(String name, SharedPreferences preferences) {
        SharedPreferences.Editor editor = file(name).edit();
        Map<String, ?> all = preferences.getAll();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                editor.putString(entry.getKey(), (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            }
        }
        editor.commit();
        return all.size();
    }

    public boolean getBoolean(String name, String key, boolean defaultValue) {
        return file(name).getBoolean(key, defaultValue);
    }

    public void putBoolean(String name, String key, boolean value) {
        file(name).edit().putBoolean(key, value).apply();
    }

    public String getString(String name, String key, String defaultValue) {
        return file(name).getString(key, defaultValue);
    }

    public void putString(String name, String key, String value) {
        file(name).edit().putString(key, value).apply();
    }

    public int getInt(String name, String key, int defaultValue) {
        return file(name).getInt(key, defaultValue);
    }

    public void putInt(String name, String key, int value) {
        file(name).edit().putInt(key, value).apply();
    }

    public long getLong(String name, String key, long defaultValue) {
        return file(name).getLong(key, defaultValue);
    }

    public void putLong(String name, String key, long value) {
        file(name).edit().putLong(key, value).apply();
    }

    public float getFloat(String name, String key, float defaultValue) {
        return file(name).getFloat(key, defaultValue);
    }

    public void putFloat(String name, String key, float value) {
        file(name).edit().putFloat(key, value).apply();
    }
}
