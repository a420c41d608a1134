/*
 * Assembles a map of common report parameters: device, OS, app version, network, location,
 * account, push and experiment values read through the app context. The OS release, model and
 * manufacturer are URL-encoded once when the class loads, and buildParams reads everything else on
 * each call, turning null values into empty strings. A few static helpers pass through ids and
 * keys from other config classes.
 */
package com.norvarel.qukan.lib.statistic;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.location.LocationHelper;
import com.norvarel.framework.core.utils.AppUtil;
import com.norvarel.framework.core.utils.DeviceUtil;
import com.norvarel.framework.core.utils.NetworkUtil;
import com.norvarel.platform.quid.QuidHelper;
import com.norvarel.qukan.config.AppConfig;
import com.norvarel.qukan.config.ServerClock;
import com.norvarel.qukan.lib.ApiClient;
import com.norvarel.qukan.utils.AccountUtil;
import com.norvarel.qukan.utils.PreferenceStore;

import io.reactivex.annotations.NonNull;

import java.net.URLEncoder;
import java.util.HashMap;

class ReportParams {

    private static String osRelease;
    private static String deviceModel;
    private static String deviceManufacturer;

    static {
        // Each value is URL-encoded once per class load and becomes unknown if encoding fails.
        try {
            osRelease = URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
        } catch (Exception e) {
            osRelease = "unknown";
            e.printStackTrace();
        }

        try {
            deviceModel =  URLEncoder.encode(Build.MODEL, "UTF-8");
        } catch (Exception e) {
            deviceModel = "unknown";
            e.printStackTrace();
        }

        try {
            deviceManufacturer = URLEncoder.encode(Build.MANUFACTURER, "UTF-8");
        } catch (Exception e) {
            deviceManufacturer = "unknown";
            e.printStackTrace();
        }
    }

    /**
     * With no app context this returns an empty map. Otherwise every value is non-null, and EXPIDS
     * is present only when the stored experiment ids are non-empty.
     */
    static HashMap<String, String> buildParams(@NonNull String subVersion, @NonNull String versionNameV2) {
        HashMap<String, String> params;
        Context context = App.get();
        if (context == null) {
            params = new HashMap<>();
        } else {
            // The push token falls back to 0 only when the call throws; a null result becomes an
            // empty string through nullToEmpty.
            String miPushDeviceToken = "0";
            try {
                miPushDeviceToken = ApiClient.getInstance().getPushToken(context);
            } catch (Exception e) {
                miPushDeviceToken = "0";
                e.printStackTrace();
            }

            String accessToken = AccountUtil.getToken(context);
            String uid = AccountUtil.getUserId(context);
            String guid = "";
            try {
                // The guid comes from a get_guid call on the app's own push content provider, and
                // stays empty if the provider returns no bundle or the call throws.
                final String authority = "content://" + context.getPackageName() + ".push.contentprovider";
                final Uri data = Uri.parse(authority);
                Bundle result = context.getContentResolver().call(data, "get_guid", null, null);
                if (result != null) {
                    guid = result.getString("guid", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Index 0 feeds LAT and index 1 feeds LON, each sent in Java's default double text,
            // for example 31.23.
            double[] latlng = LocationHelper.getCachedLatLng(context);
            String ab_test_ids = PreferenceStore.get(context).getString("key_ab_test_ids", "");
            params = new HashMap<>();
            params.put("SYS", "1");
            params.put("DC", nullToEmpty(DeviceUtil.getDeviceId(context)));
            params.put("VER", nullToEmpty(subVersion));
            params.put("VN", nullToEmpty(versionNameV2));
            params.put("UUID", nullToEmpty(DeviceUtil.getUuid(context)));
            params.put("NET", nullToEmpty(NetworkUtil.getNetworkType(context)));
            params.put("OV", nullToEmpty(osRelease));
            // OC is the numeric SDK level as text, for example 28, while OV is the encoded release
            // name.
            params.put("OC", nullToEmpty(Build.VERSION.SDK_INT + ""));
            params.put("MO", nullToEmpty(deviceModel));
            params.put("MA", nullToEmpty(deviceManufacturer));
            params.put("DTU", nullToEmpty(AppUtil.getChannel(context)));
            params.put("LAT", nullToEmpty(latlng[0] + ""));
            params.put("LON", nullToEmpty(latlng[1] + ""));
            params.put("MI", nullToEmpty(miPushDeviceToken));
            params.put("TK", nullToEmpty(accessToken));
            params.put("TUID", nullToEmpty(uid));
            params.put("DISTINCT-ID", nullToEmpty(getQuid(context)));
            params.put("GUID", nullToEmpty(guid));
            // ENV is decided by AppConfig.isTestEnv, a different check from the dev environment
            // string used by ReportEndpoint and StatisticConfig.
            params.put("ENV", AppConfig.isTestEnv() ? "qukan_test" : "qukan_prod");
            if (!TextUtils.isEmpty(ab_test_ids))
                params.put("EXPIDS", nullToEmpty(ab_test_ids));

            // 上传服务器时间
            params.put("SERVER_TIME", nullToEmpty(String.valueOf(ServerClock.getInstance().getServerTime())));
        }
        return params;
    }

    /**
     * Applied to the values so the map holds no nulls.
     */
    static String nullToEmpty(String origin) {
        return origin == null ? "" : origin;
    }

    /**
     * Thin pass-throughs to QuidHelper and AppConfig, letting callers in this package reach these
     * values through one class.
     */
    static String getQuid(Context context) {
        return QuidHelper.getQuid(context);
    }

    static String getAppId() {
        return AppConfig.getAppId();
    }

    static String getAppKey() {
        return AppConfig.getAppKey();
    }
}
