/*
 * Classifies the current connection as wifi, 2g, 3g, 4g or unknown for tagging report events.
 * getNetworkType reads the active network from ConnectivityManager and reports wifi directly. For
 * other networks that are available and connected or connecting, the subtype name and the numeric
 * subtype decide the generation. Each failure path, including a missing Application, a missing
 * service or an exception, returns TYPE_UNKNOWN instead of throwing.
 */
package com.norvarel.qukan.lib.statistic;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.norvarel.framework.core.common.App;

/**
 * 网络类型
 */
class NetworkTypeUtil {

    /**
     * getStr gives the lowercase label that NewReportEvent stores as its network type.
     */
    public enum NetworkType {

        TYPE_UNKNOWN("unknown"), TYPE_WIFI("wifi"), TYPE_2G("2g"),
        TYPE_3G("3g"), TYPE_4G("4g");

        private String value;

        NetworkType(String value) {
            this.value = value;
        }

        public String getStr() {
            return value;
        }
    }

    /**
     * 获取网络状态，WIFI，2G，3G，4G.
     *
     * @return 网络类型
     */
    static NetworkType getNetworkType() {
        Application app = App.get();
        // An Application without a base context cannot look up system services, so the type is
        // reported as unknown.
        if (app == null || app.getBaseContext() == null) {
            return NetworkType.TYPE_UNKNOWN;
        }

        try {
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return NetworkType.TYPE_UNKNOWN;
            }

            NetworkInfo info = cm.getActiveNetworkInfo();
            // A null or unavailable active network returns unknown at once. An available network
            // that is not wifi falls through to the cellular checks, so info is non-null below.
            if (info != null && info.isAvailable()) {
                // 判断是否是wifi
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    return NetworkType.TYPE_WIFI;
                }
            } else {
                return NetworkType.TYPE_UNKNOWN;
            }

            NetworkInfo.State s;
            int type;
            s = info.getState();
            String netType = info.getSubtypeName();
            if (s == null) {
                return NetworkType.TYPE_UNKNOWN;
            }

            if (s == NetworkInfo.State.CONNECTED || s == NetworkInfo.State.CONNECTING) {
                // The subtype name is checked before the numeric code, so any name containing LTE
                // in any case counts as 4g; e.g. "lte" upper-cases to "LTE" and matches.
                if (!TextUtils.isEmpty(netType) && netType.toUpperCase().contains("LTE")) {
                    return NetworkType.TYPE_4G;
                }

                type = info.getSubtype();
                switch (type) {
                    // 判断是否是2G
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return NetworkType.TYPE_2G;
                    // 判断是否是3G
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return NetworkType.TYPE_3G;
                    // 判断是否是4G
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return NetworkType.TYPE_4G;
                    // Codes not listed fall back to the subtype name: the three named 3G
                    // standards, matched without regard to case, give 3g. Anything else, including
                    // a null name, gives unknown.
                    default:
                        // 中国移动 联通 电信 三种3G制式
                        if ("TD-SCDMA".equalsIgnoreCase(netType) ||
                                "WCDMA".equalsIgnoreCase(netType) ||
                                "CDMA2000".equalsIgnoreCase(netType)) {
                            return NetworkType.TYPE_3G;
                        } else {
                            return NetworkType.TYPE_UNKNOWN;
                        }

                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            return NetworkType.TYPE_UNKNOWN;
        }

        // Reached when the state is neither connected nor connecting, e.g. a disconnected or
        // suspended network.
        return NetworkType.TYPE_UNKNOWN;
    }
}
