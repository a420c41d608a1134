/*
 * Stores key-value data either in MmkvUtil or in Android SharedPreferences, choosing the store on
 * every call from the "switch_sp_to_mmkv" switch. When the switch is on, each typed read or write
 * first imports the named SharedPreferences file into MmkvUtil once and then uses MmkvUtil. Writes
 * are also copied back to SharedPreferences on a single background thread unless the backup
 * setting reads true. When the switch is off, the per-file migration flag is reset to false before
 * SharedPreferences is used, so a later on-switch call can import the file again. putValue and
 * getValue choose a typed method from the runtime class of the value or default they are given.
 */
package com.norvarel.framework.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PreferenceUtil {
    /**
     * Public and mutable; changing it redirects every call that passes an empty or null file name.
     */
    public static String defaultSpName = "qk_app";

    /**
     * Maps "" or null to defaultSpName and keeps any other name, so "user" stays "user"; applying
     * it twice gives the same result, which is why already-resolved names pass through it again
     * safely.
     */
    static String getSpName(String spName) {
        if (TextUtils.isEmpty(spName)) {
            spName = defaultSpName;
        }
        return spName;
    }

    private static void backupToSharedPreferences(Context context,String spName, String key, Object value) {
        // 开关，默认是备份
        boolean no_backup = MmkvUtil.getInstance().getBoolean("qtt_mmkv_settings", "switch_setbackup", false);
        if(!no_backup) {
            // 异步写入SP备份
            Context appContext = context.getApplicationContext();
            // Only the application context is captured by the task. The single-thread executor
            // runs copies in submission order, so a later write to a key lands after an earlier
            // one.
            Inner.singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    putToSharedPreferences(appContext,getSpName(spName),key,value);
                }
            });
        }
    }

    private static void putToSharedPreferences(Context context,String spName, String key, Object value){
        // A null context, key or value makes the copy a no-op.
        if (context == null || value == null || key == null) {
            return;
        }

        // Dispatch compares simple class names, so only the six boxed types below are written; any
        // other type writes nothing.
        String valueClassName = value.getClass().getSimpleName();
        SharedPreferences preferences = context.getSharedPreferences(getSpName(spName), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if(String.class.getSimpleName().equals(valueClassName)) {
            editor.putString(key, (String)value);
        }else if(Integer.class.getSimpleName().equals(valueClassName)) {
            editor.putInt(key, (Integer)value);
        }else if(Boolean.class.getSimpleName().equals(valueClassName)) {
            editor.putBoolean(key, (Boolean)value);
        }else if (Float.class.getSimpleName().equals(valueClassName)){
            editor.putFloat(key, (Float)value);
        }else if (Double.class.getSimpleName().equals(valueClassName)){
            // Doubles are narrowed to float through their string form, so 0.1d is stored as 0.1f
            // and precision beyond float is lost.
            editor.putFloat(key, Float.parseFloat(String.valueOf(value)));
        }else if (Long.class.getSimpleName().equals(valueClassName)){
            editor.putLong(key, (Long)value);
        }
        // apply commits to memory at once and writes to disk in the background, without reporting
        // errors.
        editor.apply();
    }

    private static void migrateSpToMmkv(Context context,String spName) {
        // Double-checked: the unlocked check keeps the already-migrated path free of locking, and
        // the second check inside the lock stops two threads importing the same file twice.
        if (needsMigration(spName)) {
            synchronized (lock) {
                if (needsMigration(spName)) {
                    // The flag key is the resolved file name plus "has_sp2mmkv", so the default
                    // file uses "qk_apphas_sp2mmkv" in the "qtt_mmkv_settings" space.
                    String migrfile = getSpName(spName)+"has_sp2mmkv";
                    SharedPreferences spFile = context.getSharedPreferences(getSpName(spName), Context.MODE_PRIVATE);
                    MmkvUtil.getInstance().importFromSharedPreferences(getSpName(spName),spFile);
                    //写完之后再打迁移完成标记
                    MmkvUtil.getInstance().putBoolean("qtt_mmkv_settings", migrfile, true);
                }
            }
        }
    }

    /**
     * Migration is needed only when neither flag is true: the per-file flag in "qtt_mmkv_settings"
     * or a "has_sp2mmkv" key inside the file's own MmkvUtil space. The switch-off paths reset only
     * the first of these.
     */
    private static boolean needsMigration(String spName){
        String migrfile = getSpName(spName)+"has_sp2mmkv";
        return !MmkvUtil.getInstance().getBoolean("qtt_mmkv_settings", migrfile, false)
                &&!MmkvUtil.getInstance().getBoolean(getSpName(spName), "has_sp2mmkv", false);
    }
    /**
     * A single lock shared by all file names, so migrations of different files also run one at a
     * time.
     */
    private static Object lock = new Object();

    public static boolean putString(Context context, String key, String value) {
        // The empty name resolves to defaultSpName.
        return putString(context, "", key, value);
    }

    public static boolean putString(Context context, String spName, String key, String value) {
        // The switch is read on every call, so two consecutive calls can use different stores.
        if (MmkvUtil.getInstance().isSwitchOn("switch_sp_to_mmkv")) {
            migrateSpToMmkv(context, getSpName(spName));
            MmkvUtil.getInstance().putString(getSpName(spName), key, value);
            // Passing the boxed String lets the backup dispatch select putString.
            backupToSharedPreferences(context, getSpName(spName), key, value);
        } else {
            // Clearing the migration flag before writing to SharedPreferences means the next call
            // made with the switch on runs the import again, unless the file's own flag is set.
            MmkvUtil.getInstance().putBoolean("qtt_mmkv_settings", getSpName(spName) + "has_sp2mmkv", false);
            SharedPreferences preferences = context.getSharedPreferences(getSpName(spName), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            editor.apply();
        }
        // Always returns true; the result does not show whether storage succeeded, and the same
        // holds for every put method here.
        return true;
    }

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getString(context, "", key, defaultValue);
    }

    public static String getString(Context context, String spName, String key, String defaultValue) {
        String value;
        if (MmkvUtil.getInstance().isSwitchOn("switch_sp_to_mmkv")) {
            migrateSpToMmkv(context, getSpName(spName));
            // With the switch on, the value comes only from MmkvUtil after migration; the
            // SharedPreferences backup is never read.
            value = MmkvUtil.getInstance().getString(getSpName(spName), key, defaultValue);
        } else {
            // Reads also reset the migration flag while the switch is off, not only writes.
            MmkvUtil.getInstance().putBoolean("qtt_mmkv_settings", getSpName(spName) + "has_sp2mmkv", false);
            SharedPreferences preferences = context.getSharedPreferences(getSpName(spName), Context.MODE_PRIVATE);
            value = preferences.getString(key, defaultValue);
        }
        return value;
    }

    public static boolean putInt(Context context,String spName, String key, int value) {
        if (MmkvUtil.getInstance().isSwitchOn("switch_sp_to_mmkv")) {
            migrateSpToMmkv(context, getSpName(spName));
            MmkvUtil.getInstance().putInt(getSpName(spName), key, value);
            // The int is boxed to Integer, so the backup dispatch stores it with putInt.
            backupToSharedPreferences(context, getSpName(spName), key, value);
        } else {
            MmkvUtil.getInstance().putBoolean("qtt_mmkv_settings", getSpName(spName) + "has_sp2mmkv", false);
            SharedPreferences preferences = context.getSharedPreferences(getSpName(spName), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key, value);
            editor.apply();
        }
        return true;
    }

    public static int getInt(Context context, String key) {
        // In this overload a missing key reads as -1.
        return getInt(context, key, -1);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getInt(context, "", key, defaultValue);
    }

    public static int getInt(Context context, String spName, String key, int defaultValue) {
        int value;
        if (MmkvUtil.getInstance().isSwitchOn("switch_sp_to_mmkv")) {
            migrateSpToMmkv(context, getSpName(spName));
            value = MmkvUtil.getInstance().getInt(getSpName(spName), key, defaultValue);
        } else {
            MmkvUtil.getInstance().putBoolean("qtt_mmkv_settings", getSpName(spName) + "has_sp2mmkv", false);
            SharedPreferences preferences = context.getSharedPreferences(getSpName(spName), Context.MODE_PRIVATE);
            value = preferences.getInt(key, defaultValue);
        }
        return value;
    }

    public static boolean putLong(Context context,String spName, String key, long value) {
        if (MmkvUtil.getInstance().isSwitchOn("switch_sp_to_mmkv")) {
            migrateSpToMmkv(context, getSpName(spName));
            MmkvUtil.getInstance().putLong(getSpName(spName), key, value);
            backupToSharedPreferences(context, getSpName(spName), key, value);
        } else {
            MmkvUtil.getInstance().putBoolean("qtt_mmkv_settings", getSpName(spName) + "has_sp2mmkv", false);
            SharedPreferences preferences = context.getSharedPreferences(getSpName(spName), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(key, value);
            editor.apply();
        }
        return true;
    }

    /**
     * The long and float accessors have no overloads without a file name, but passing "" still
     * resolves to defaultSpName.
     */
    public static long getLong(Context context, String spName, String key, long defaultValue) {
        long value;
        if (MmkvUtil.getInstance().isSwitchOn("switch_sp_to_mmkv")) {
            migrateSpToMmkv(context, getSpName(spName));
            value = MmkvUtil.getInstance().getLong(getSpName(spName), key, defaultValue);
        } else {
            MmkvUtil.getInstance().putBoolean("qtt_mmkv_settings", getSpName(spName) + "has_sp2mmkv", false);
            SharedPreferences preferences = context.getSharedPreferences(getSpName(spName), Context.MODE_PRIVATE);
            value = preferences.getLong(key, defaultValue);
        }
        return value;
    }

    public static boolean putFloat(Context context,String spName, String key, float value) {
        if (MmkvUtil.getInstance().isSwitchOn("switch_sp_to_mmkv")) {
            migrateSpToMmkv(context, getSpName(spName));
            // The float is boxed to Float, so the backup keeps it as a float rather than a double.
            MmkvUtil.getInstance().putFloat(getSpName(spName), key, value);
            backupToSharedPreferences(context, getSpName(spName), key, value);
        } else {
            MmkvUtil.getInstance().putBoolean("qtt_mmkv_settings", getSpName(spName) + "has_sp2mmkv", false);
            SharedPreferences preferences = context.getSharedPreferences(getSpName(spName), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putFloat(key, value);
            editor.apply();
        }
        return true;
    }

    public static float getFloat(Context context, String spName, String key, float defaultValue) {
        float value;
        if (MmkvUtil.getInstance().isSwitchOn("switch_sp_to_mmkv")) {
            migrateSpToMmkv(context, getSpName(spName));
            value = MmkvUtil.getInstance().getFloat(getSpName(spName), key, defaultValue);
        } else {
            MmkvUtil.getInstance().putBoolean("qtt_mmkv_settings", getSpName(spName) + "has_sp2mmkv", false);
            SharedPreferences preferences = context.getSharedPreferences(getSpName(spName), Context.MODE_PRIVATE);
            value = preferences.getFloat(key, defaultValue);
        }
        return value;
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return putBoolean(context, "", key, value);
    }

    public static boolean putBoolean(Context context, String spName, String key, boolean value) {
        if (MmkvUtil.getInstance().isSwitchOn("switch_sp_to_mmkv")) {
            migrateSpToMmkv(context, getSpName(spName));
            MmkvUtil.getInstance().putBoolean(getSpName(spName), key, value);
            backupToSharedPreferences(context, getSpName(spName), key, value);
        } else {
            MmkvUtil.getInstance().putBoolean("qtt_mmkv_settings", getSpName(spName) + "has_sp2mmkv", false);
            SharedPreferences preferences = context.getSharedPreferences(getSpName(spName), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
        return true;
    }

    public static boolean getBoolean(Context context, String key) {
        // In this overload a missing key reads as false.
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getBoolean(context, "", key, defaultValue);
    }

    public static boolean getBoolean(Context context, String spName, String key, boolean defaultValue) {
        boolean value;
        if (MmkvUtil.getInstance().isSwitchOn("switch_sp_to_mmkv")) {
            migrateSpToMmkv(context, getSpName(spName));
            value = MmkvUtil.getInstance().getBoolean(getSpName(spName), key, defaultValue);
        } else {
            MmkvUtil.getInstance().putBoolean("qtt_mmkv_settings", getSpName(spName) + "has_sp2mmkv", false);
            SharedPreferences preferences = context.getSharedPreferences(getSpName(spName), Context.MODE_PRIVATE);
            value = preferences.getBoolean(key, defaultValue);
        }
        return value;
    }

    public static void putValue(Context context, String key, Object value) {
        putValue(context, "", key, value);
    }

    public static void putValue(Context context,String spName, String key, Object value) {
        // A null context, key or value makes this a no-op.
        if (context == null || value == null || key == null) {
            return;
        }

        // Types outside the six checked below, such as Short or a Set, are written nowhere.
        String valueClassName = value.getClass().getSimpleName();
        if(String.class.getSimpleName().equals(valueClassName)) {
            putString(context, getSpName(spName), key, (String) value);
        } else if(Integer.class.getSimpleName().equals(valueClassName)) {
            putInt(context, getSpName(spName), key, (Integer) value);
        } else if(Boolean.class.getSimpleName().equals(valueClassName)) {
            putBoolean(context, getSpName(spName), key, (Boolean) value);
        } else if (Float.class.getSimpleName().equals(valueClassName)) {
            putFloat(context, getSpName(spName), key, (Float) value);
        }else if (Double.class.getSimpleName().equals(valueClassName)){
            // Doubles take the same float narrowing as the backup path, so 0.1d is saved as 0.1f.
            putFloat(context, getSpName(spName), key, Float.parseFloat(String.valueOf(value)));
        } else if (Long.class.getSimpleName().equals(valueClassName)) {
            putLong(context, getSpName(spName), key, (Long) value);
        }
    }

    public static Object getValue(Context context, String key, Object value) {
        return getValue(context, "", key, value);
    }

    public static Object getValue(Context context,String spName, String key, Object defaultObject) {
        // Returns defaultObject unchanged when any argument is null; otherwise the runtime class
        // of the default decides which typed reader runs, so it must match the stored type.
        if (context == null || defaultObject == null || key == null) {
            return defaultObject;
        }

        Object value = defaultObject;
        String valueClassName = defaultObject.getClass().getSimpleName();
        if(String.class.getSimpleName().equals(valueClassName)) {
            value = getString(context, getSpName(spName), key, (String) defaultObject);
        } else if(Integer.class.getSimpleName().equals(valueClassName)) {
            value = getInt(context, getSpName(spName), key, (Integer) defaultObject);
        } else if(Boolean.class.getSimpleName().equals(valueClassName)) {
            value = getBoolean(context, getSpName(spName), key, (Boolean) defaultObject);
        } else if (Float.class.getSimpleName().equals(valueClassName)) {
            value = getFloat(context, getSpName(spName), key, (Float) defaultObject);
        } else if (Double.class.getSimpleName().equals(valueClassName)){
            // Double defaults are read as float and widened through their string form, so a stored
            // 0.1f comes back as 0.1d rather than 0.10000000149011612.
            value = Double.parseDouble(String.valueOf(getFloat(context, getSpName(spName), key, Float.parseFloat(String.valueOf(defaultObject)))));
        } else if (Long.class.getSimpleName().equals(valueClassName)) {
            value = getLong(context, getSpName(spName), key, (Long) defaultObject);
        }
        // For any other default type, the default is returned without reading storage.
        return value;
    }

    /**
     * Holder class: the executor is created only when Inner is first used, which is on the first
     * backup.
     */
    private static class Inner {
        private static final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    }
}
