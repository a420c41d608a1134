/*
 * Builds the system and app answers the bridge returns, checks whether a package is installed, and
 * opens the web screen registered for an engine through BridgeHelper.
 */
package com.norvarel.bridge.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.norvarel.bridge.BridgeHelper;
import com.norvarel.bridge.base.model.ApiRequest;
import com.norvarel.bridge.base.model.ApiResponse;
import com.norvarel.framework.core.utils.AppUtil;
import com.norvarel.qu.open.Const;

import java.util.Locale;

/**
 * The app and device answers of the bridge, and the opening of web screens.
 */
public class AppHelper {

    public static ApiResponse.SystemInfo getSystemInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        ApiResponse.SystemInfo info = new ApiResponse.SystemInfo();
        info.brand = Build.BRAND;
        info.model = Build.MODEL;
        info.system = "Android " + Build.VERSION.RELEASE;
        info.platform = "android";
        // Pixel sizes follow the current orientation, and density is the dp scale, for example 2.0
        // on a 320 dpi screen.
        info.screenWidth = dm.widthPixels;
        info.screenHeight = dm.heightPixels;
        info.pixelRatio = dm.density;
        // Locale.toString joins language and country, for example en_US.
        info.language = Locale.getDefault().toString();
        return info;
    }

    public static ApiResponse.AppInfo getAppInfo(Context context) {
        ApiResponse.AppInfo info = new ApiResponse.AppInfo();
        info.packageId = context.getPackageName();
        info.versionName = AppUtil.getVersionName();
        info.versionCode = AppUtil.getVersionCode();
        info.nativeId = BridgeHelper.getNativeId();
        return info;
    }

    public static boolean isAppExist(Context context, String packageName) {
        try {
            // A found package yields true; a name that is not found, or a NullPointerException
            // from the lookup, yields false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return false;
        }
    }

    /**
     * Opens the web screen registered for the options' engine with their URL.
     */
    public static void openWebView(Context context, ApiRequest.WebViewOptions options) {
        if (options == null) {
            return;
        }
        // An engine with no registered screen makes the call a silent no-op, just as null options
        // do.
        Class screen = BridgeHelper.getWebViewActivityClass(options.engine);
        if (screen == null) {
            return;
        }
        Intent intent = new Intent(context, screen);
        intent.putExtra(Const.WEBVIEW_URL, options.url);
        if (!(context instanceof Activity)) {
            // A non-Activity context such as the Application has no task to join, and
            // startActivity would throw without this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
