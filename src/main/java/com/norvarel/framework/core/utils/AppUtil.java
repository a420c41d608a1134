/*
 * Reads the app's identity and installs APKs: it reads the distribution channel, package info,
 * version code and version name, and launches the package installer for a file. Channel, version
 * code and version name are kept in static fields after a successful lookup, so later calls return
 * the stored value without asking the system again. The channel lookup tries a
 * manufacturer-specific source first, then a reader of the packaged channel, then a fixed
 * fallback, and strips a leading "d" from whatever it finds.
 */
package com.norvarel.framework.core.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.provider.FileProviderUtil;

import java.io.File;

public class AppUtil {
    /**
     * Starts at -1 so getVersionCode treats any value of 0 or less as not yet read.
     */
    private static int versionCode = -1;
    private static String versionName;
    private static String channel;

    /**
     * 获取渠道
     *
     * @return
     */
    public static String getChannel(Context mContext) {
        // Once a non-empty channel is stored it is returned without any further lookups.
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }

        //1. 华为渠道特殊处理...
        if (DeviceUtil.isHuawei() && isQukanPackage(mContext)) {
            String channelId = HuaweiChannelUtil.getChannel();
            if (!TextUtils.isEmpty(channelId)) {
                channel = channelId;
                return channel;
            }
        }

        //2. 默认渠道
        String channelId = "";
        try {
            // Any exception here is logged and leaves channelId empty, which then takes the "d004"
            // fallback below.
            channelId = com.meituan.android.walle.f.a(mContext, "d004");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(channelId)) {
            channelId = "d004";
        }

        // A leading "d" is dropped, so the fallback "d004" becomes "004", while an id without that
        // prefix is kept unchanged.
        channel = channelId.startsWith("d") ? channelId.substring(1) : channelId;
        return channel;
    }

    /**
     * @param context
     * @return
     */
    private static boolean isQukanPackage(Context context) {
        // A null context yields false, and so does any package name other than the release name
        // and its ".debug" variant.
        if (context != null) {
            String packageName = context.getPackageName();
            return TextUtils.equals(packageName, "com.norvarel.qukan")
                    || TextUtils.equals(packageName, "com.norvarel.qukan.debug");
        }
        return false;
    }


    /**
     * 获取app包信息
     */
    public static PackageInfo getPackageInfo(Context mContext) {
        // Returns null when the package manager cannot find this app's own package, so callers
        // must handle null; a null mContext throws before the try is reached.
        PackageInfo packageInfo = null;
        PackageManager packageManager = mContext.getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(mContext.getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * 获取新客户版本码
     *
     * @return
     */
    public static int getVersionCode() {

        // Only a successfully read code is cached; on failure 0 is returned and versionCode stays
        // -1, so the next call tries again.
        if (versionCode > 0) {
            return versionCode;
        }

        try {
            versionCode = App.get().getPackageManager().getPackageInfo(App.get().getPackageName(), 0).versionCode;
            return versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * 获取app版本号
     */
    public static String getVersionName() {
        if (!TextUtils.isEmpty(versionName)) {
            return versionName;
        }
        // On failure "1.0.1" is returned without being stored, and a null versionName is not
        // treated as cached either, because isEmpty counts null as empty.
        try {
            versionName = App.get().getPackageManager().getPackageInfo(App.get().getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "1.0.1";
        }
        return versionName;
    }

    /**
     * 安装app
     *
     * @param context
     * @param path
     */
    public static void installApk(Context context, String path) {
        File file = new File(path);
        // Does nothing when no file exists at the given path.
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String applicationId = context.getPackageName();
            // The authority is this app's package name plus ".provider"; the resulting content
            // URI, with FLAG_GRANT_READ_URI_PERMISSION, lets the installer read the file.
            Uri uri = FileProviderUtil.getUriForFile(context, applicationId +".provider", file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // NEW_TASK allows a non-Activity context, such as the application context, to start
            // the installer.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
