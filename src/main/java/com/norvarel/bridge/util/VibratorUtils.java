/*
 * Static device queries and actions for the bridge: vibration, clipboard, SIM data, installed
 * packages, link and su checks, and battery state from the sticky battery broadcast. System
 * services are looked up again on each call.
 */
package com.norvarel.bridge.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Device helpers of the bridge: vibration, clipboard, SIM, packages, links and battery.
 */
public class VibratorUtils {

    /**
     * A null activity or a device without a vibrator makes this a no-op; vibrate itself needs the
     * VIBRATE permission.
     */
    public static void vibrate(Activity activity, long milliseconds) {
        if (activity == null) {
            return;
        }
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(milliseconds);
        }
    }

    public static void setClipboardText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the whole primary clip with one plain-text item.
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static String getClipboardText(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm.getPrimaryClip();
        // Only the first item counts; an empty clipboard, or an item without text such as a
        // URI-only one, gives "".
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }

    /**
     * The SIM's subscriber id; "" without the phone-state permission or a SIM.
     */
    public static String getImsi(Context context) {
        try {
            // A missing permission throws SecurityException and a null service throws
            // NullPointerException; the catch turns both into "".
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null service or a null operator name gives "".
        return tm == null || tm.getSimOperatorName() == null ? "" : tm.getSimOperatorName();
    }

    public static ArrayList<String> getInstalledPackages(Context context) {
        ArrayList<String> names = new ArrayList<>();
        // Flag 0 lists package names only; on newer Android, package visibility rules can hide
        // apps that the manifest does not declare.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        return names;
    }

    /**
     * Whether an installed app opens the link.
     */
    public static boolean isLinkReachable(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // True when at least one installed activity handles ACTION_VIEW for the link.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean isRoot() {
        // Only checks for an su file in these four directories, not whether it runs.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The battery level in percent, -1 when unknown.
     */
    public static int getBatteryPercent(Context context) {
        // A null receiver reads the last sticky battery broadcast without registering anything, so
        // nothing needs unregistering.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Integer math floors the share: level 45 of scale 50 gives 90, and level 1 of scale 3
        // gives 33.
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }

    /**
     * 1 while charging or full, 0 otherwise.
     */
    public static int getBatteryPowerStatus(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // An unknown status, including a missing broadcast read as -1, gives 0.
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL ? 1 : 0;
    }
}
