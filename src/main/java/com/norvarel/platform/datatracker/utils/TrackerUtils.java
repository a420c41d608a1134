/*
 * Assembles the header maps sent with tracking requests, along with the device facts they carry.
 * Each of the three header builders reads the shared context and provider from TrackerConfig and
 * returns an empty map when no context is set. Each then mixes values computed once at class load
 * (URL-encoded OS version, model, manufacturer, brand) with values looked up on every call, such
 * as member id, network class, carrier and cached location. Network class and carrier are reduced
 * to small enums whose lowercase strings go into the headers. setNotNull turns null lookups into
 * empty strings wherever it wraps a value.
 */
package com.norvarel.platform.datatracker.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.inno.innosdk.pb.InnoMain;
import com.norvarel.framework.core.location.LocationHelper;
import com.norvarel.framework.core.utils.AppUtil;
import com.norvarel.framework.core.utils.DeviceUtil;
import com.norvarel.framework.core.utils.NetworkUtil;
import com.norvarel.open.manager.JFIdentifierManager;
import com.norvarel.platform.datatracker.DataTracker;
import com.norvarel.platform.datatracker.IDataTrackerProvider;
import com.norvarel.platform.datatracker.TrackerConfig;

import java.net.URLEncoder;
import java.util.HashMap;

public class TrackerUtils {

    /**
     * Filled once by the static block below; sOV, sMO and sMA feed all three header builders,
     * while sBrand is used only by getPostHead and getInnoPostHead.
     */
    private static String sOV ;
    private static String sMO ;
    private static String sMA ;
    private static String sBrand ;

    /**
     * Coarse network class written to the "Network" header; getStr supplies the lowercase value,
     * e.g. TYPE_4G gives "4g".
     */
    public enum NetworkType {
        TYPE_UNKNOWN("unknown"),
        TYPE_WIFI("wifi"),
        TYPE_2G("2g"),
        TYPE_3G("3g"),
        TYPE_4G("4g")
            ;
        private String str;

        NetworkType(String str) {
            this.str = str;
        }

        public String getStr() {
            return str;
        }
    }

    /**
     * Builds the protocol "2.0" header map; appVersion goes to App-Subversion and versionName to
     * App-Version, so callers must pass them in that order.
     */
    public static HashMap<String, String> getPostHead(@NonNull String appVersion,
                                                      @NonNull String versionName) {
        Context application = TrackerConfig.get().getContext();
        // Without a context none of the device lookups can run, so an empty map is returned rather
        // than a partial one.
        if (application == null) {
            return new HashMap<String, String>();
        }

        // The context is already known non-null here, so the "0" fallbacks in getTk and getOaid do
        // not apply; only the member id can still become "0".
        String mid = getMemberIdOrZero();
        String tk = getTk(application);
        String oaid = getOaid(application);

        // Index 0 is latitude and index 1 is longitude, as the Lat/Lon puts show; this map writes
        // both even when they are 0.0, unlike getCmdPostHead.
        double[] result = LocationHelper.getCachedLatLng(application);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Protocol-Version", "2.0");
        headers.put("Os", "android");
        headers.put("Device", setNotNull(DeviceUtil.getDeviceId(application)));
        headers.put("Android-Id", setNotNull(DeviceUtil.getAndroidId(application)));
        headers.put("Tuid", setNotNull(getTuid(application)));
        headers.put("Tk", setNotNull(tk));
        headers.put("Oaid", setNotNull(oaid));
        headers.put("Mid", setNotNull(mid));
        headers.put("Uuid", setNotNull(DeviceUtil.getUuid(application)));
        headers.put("App-Version", setNotNull(versionName));
        headers.put("Os-Version", setNotNull(sOV));
        headers.put("Device-Mode", setNotNull(sMO));
        headers.put("Device-Manu", setNotNull(sMA));
        // SDK level as a decimal string, e.g. API 28 gives "28".
        headers.put("Os-Code", Build.VERSION.SDK_INT + "");
        headers.put("Device-Brand", setNotNull(sBrand));
        headers.put("Device-Carrier", setNotNull(getOperatorType().getStr()));
        headers.put("Screen-Width", setNotNull(TrackerConfig.get().getScreenWidth()));
        headers.put("Screen-Height", setNotNull(TrackerConfig.get().getScreenHeight()));
        headers.put("Dtu", setNotNull(AppUtil.getChannel(application)));
        headers.put("Network", setNotNull(getNetworkType().getStr()));
        headers.put("Vest-Name", setNotNull(getService().getVestName()));
        // Env here follows DataTracker.isDebug(), while getInnoPostHead takes it from the
        // provider's isDebugMode(), so the two maps can disagree.
        headers.put("Env", DataTracker.isDebug() ? "test" : "prod");
        headers.put("Lat", setNotNull(String.valueOf(result[0])));
        headers.put("Lon", setNotNull(String.valueOf(result[1])));
        headers.put("App-Subversion", setNotNull(appVersion));
        // In debug mode the Debug header is added; in prod the key is absent rather than set to
        // "0".
        if (DataTracker.isDebug()) {
            headers.put("Debug", setNotNull("1"));
        }

        return headers;
    }

    /**
     * Builds the short-key command header map; it uses NetworkUtil's network string instead of the
     * NetworkType enum and has no brand, carrier, screen, Tuid, Vest-Name or Android-Id fields.
     */
    public static HashMap<String, String> getCmdPostHead(@NonNull String appVersion,
                                                         @NonNull String versionName) {
        Context application = TrackerConfig.get().getContext();
        if (application == null) {
            return new HashMap<String, String>();
        }

        String mid = getMemberIdOrZero();
        String tk = getTk(application);
        String oaid = getOaid(application);

        double[] result = LocationHelper.getCachedLatLng(application);

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("SYS", "1");
        hashMap.put("DC", setNotNull(DeviceUtil.getDeviceId(application)));
        hashMap.put("VER", setNotNull(appVersion));
        hashMap.put("VN", setNotNull(versionName));
        hashMap.put("UUID", setNotNull(DeviceUtil.getUuid(application)));
        hashMap.put("NET", setNotNull(NetworkUtil.getNetworkType(application)));
        hashMap.put("OV", setNotNull(sOV));
        hashMap.put("OC", Build.VERSION.SDK_INT + "");
        hashMap.put("MO", setNotNull(sMO));
        hashMap.put("MA", setNotNull(sMA));
        hashMap.put("DTU", setNotNull(AppUtil.getChannel(application)));
        // A 0.0/0.0 pair leaves both LAT and LON out; a pair such as 0.0/116.4 still sends both,
        // since only both being zero skips them.
        if (result[0] != 0.0 || result[1] != 0.0) {
            hashMap.put("LAT", String.valueOf(result[0]));
            hashMap.put("LON", String.valueOf(result[1]));
        }
        hashMap.put("MI", setNotNull(mid));
        hashMap.put("TK", setNotNull(tk));
        hashMap.put("OAID", setNotNull(oaid));

        return hashMap;
    }

    /**
     * Builds the protocol "3.0" header map, which adds Screen-Size and Screen-Resolution to the
     * 2.0 fields but leaves out Oaid, Os-Code and Debug.
     */
    public static HashMap<String, String> getInnoPostHead(@NonNull String appVersion,
                                                          @NonNull String versionName) {
        Context application = TrackerConfig.get().getContext();
        if (application == null) {
            return new HashMap<String, String>();
        }

        String mid = getMemberIdOrZero();
        String tk = getTk(application);
        // Width and height are read once and reused for Resolution, Height and Width, so all three
        // headers agree within one map.
        String screenWidth = setNotNull(TrackerConfig.get().getScreenWidth());
        String screenHeight = setNotNull(TrackerConfig.get().getScreenHeight());

        double[] result = LocationHelper.getCachedLatLng(application);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Protocol-Version", "3.0");
        headers.put("App-Subversion", setNotNull(appVersion));
        headers.put("App-Version", setNotNull(versionName));
        headers.put("Device", setNotNull(DeviceUtil.getDeviceId(application)));
        headers.put("Device-Brand", setNotNull(sBrand));
        headers.put("Device-Carrier", setNotNull(getOperatorType().getStr()));
        headers.put("Device-Manu", setNotNull(sMA));
        headers.put("Device-Mode", setNotNull(sMO));
        headers.put("Dtu", setNotNull(AppUtil.getChannel(application)));
        headers.put("Env", getService().isDebugMode() ? "test" : "prod");
        headers.put("Lat", String.valueOf(result[0]));
        headers.put("Lon", String.valueOf(result[1]));
        // getMemberIdOrZero already replaces an empty id with "0", so Mid needs no setNotNull.
        headers.put("Mid", mid);
        headers.put("Network", setNotNull(getNetworkType().getStr()));
        headers.put("Os", "android");
        headers.put("Os-Version", setNotNull(sOV));
        headers.put("Screen-Size", setNotNull(TrackerConfig.get().getScreenSize()));
        // Height comes first: height "1920" and width "1080" give "1920x1080", and an unset side
        // leaves an empty part such as "x1080".
        headers.put("Screen-Resolution", screenHeight + "x" + screenWidth);
        headers.put("Screen-Height", screenHeight);
        headers.put("Screen-Width", screenWidth);
        headers.put("Tk", tk);
        headers.put("Tuid", setNotNull(getTuid(application)));
        headers.put("Uuid", setNotNull(DeviceUtil.getUuid(application)));
        headers.put("Vest-Name", setNotNull(getService().getVestName()));
        headers.put("Android-Id", setNotNull(DeviceUtil.getAndroidId(application)));

        return headers;
    }

    /**
     * Maps null to "" and returns any other string unchanged, including "".
     */
    static String setNotNull(String data) {
        return data == null ? "" : data;
    }

    public static String getGuid(Context context) {
        String guid = "";
        try {
            final String AUTHORITIES = "content://" + context.getPackageName() + ".push.contentprovider";
            Uri content_uri = Uri.parse(AUTHORITIES);
            Bundle bundle = context.getContentResolver().call(content_uri, "get_guid", null, null);
            if (bundle != null) {
                guid = bundle.getString("guid", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return guid;
    }

    /**
     * AppUtil's version code rendered as a decimal string.
     */
    public static String getGlobalVersionCode() {
        return String.valueOf(AppUtil.getVersionCode());
    }

    public static String getGlobalVersionName() {
        return AppUtil.getVersionName();
    }

    static {
        // URLEncoder turns spaces into "+", so a model such as "Pixel 3" is stored as "Pixel+3".
        // Any exception, for example from a null Build field, falls back to "unknown".
        try {
            sOV = URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
        } catch (Exception e) {
            sOV = "unknown";
            e.printStackTrace();
        }
        try {
            sMO = URLEncoder.encode(Build.MODEL, "UTF-8");
        } catch (Exception e) {
            sMO = "unknown";
            e.printStackTrace();
        }

        try {
            sMA = URLEncoder.encode(Build.MANUFACTURER, "UTF-8");
        } catch (Exception e) {
            sMA = "unknown";
            e.printStackTrace();
        }

        try {
            sBrand = URLEncoder.encode(Build.BRAND, "UTF-8");
        } catch (Exception e) {
            sBrand = "unknown";
            e.printStackTrace();
        }
    }

    /**
     * Callers dereference the result directly, so a provider must be registered in TrackerConfig
     * before any header builder or getMemberIdOrZero runs.
     */
    public static IDataTrackerProvider getService() {
        return TrackerConfig.get().getProvider();
    }


    /**
     * Returns the literal "0" for a null context; otherwise InnoMain.loadInfo's result is passed
     * through as is.
     */
    static String getTk(Context context) {
        if (context == null) {
            return "0";
        }
        return InnoMain.loadInfo(context);
    }

    /**
     * The context is only null-checked; the OAID itself comes from the JFIdentifierManager
     * singleton.
     */
    static String getOaid(Context context) {
        if (context == null) {
            return "0";
        }
        return JFIdentifierManager.getInstance().getOaid();
    }

    /**
     * TextUtils.isEmpty covers both null and "", so the Mid/MI headers always receive a non-empty
     * value.
     */
    static String getMemberIdOrZero() {
        String mid = getService().getMemberId();
        return TextUtils.isEmpty(mid) ? "0" : mid;
    }

    static String getTuid(Context context) {
        if (context == null) {
            return "0";
        }
        return InnoMain.loadTuid(context);
    }

    /**
     * Classification runs in a fixed order. A missing context, service or available network gives
     * unknown. Wi-Fi is returned before the state is checked. Only CONNECTED or CONNECTING mobile
     * links are classified further.
     */
    public static NetworkType getNetworkType() {
        Context appContext = TrackerConfig.get().getContext();
        if (appContext == null || appContext.getApplicationContext() == null) {
            return NetworkType.TYPE_UNKNOWN;
        }

        ConnectivityManager connectivityManager =
                (ConnectivityManager) appContext.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return NetworkType.TYPE_UNKNOWN;
        }
        NetworkInfo networkINfo = connectivityManager.getActiveNetworkInfo();
        if (networkINfo != null && networkINfo.isAvailable()) {
            if (networkINfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return NetworkType.TYPE_WIFI;
            }

            NetworkInfo.State state = networkINfo.getState();
            String subtypeName = networkINfo.getSubtypeName();

            if (state == null) {
                return NetworkType.TYPE_UNKNOWN;
            }

            if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                // A subtype name containing "LTE", e.g. "LTE_CA", is reported as 4G before the
                // numeric subtype is checked, so names the switch does not list still map to 4G.
                if (!TextUtils.isEmpty(subtypeName) && subtypeName.toUpperCase().contains("LTE")) {
                    return NetworkType.TYPE_4G;
                }

                switch (networkINfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return NetworkType.TYPE_2G;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return NetworkType.TYPE_3G;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return NetworkType.TYPE_4G;
                    // Unlisted subtype codes fall back to a case-insensitive match of the subtype
                    // name against three 3G standard names; anything else is unknown.
                    default:
                        // 中国移动 联通 电信 三种3G制式
                        if ("TD-SCDMA".equalsIgnoreCase(subtypeName)
                                || "WCDMA".equalsIgnoreCase(subtypeName)
                                || "CDMA2000".equalsIgnoreCase(subtypeName)) {
                            return NetworkType.TYPE_3G;
                        }
                        return NetworkType.TYPE_UNKNOWN;
                }
            }

            // Reached for mobile links in other states, e.g. SUSPENDED or DISCONNECTING.
            return NetworkType.TYPE_UNKNOWN;

        } else {
            return NetworkType.TYPE_UNKNOWN;
        }
    }

    /**
     * Carrier classified by subscriber id prefix; getStr feeds the Device-Carrier header, with
     * TYPE_UNKNOWN giving "".
     */
    public enum OperatorType {
        TYPE_UNKNOWN("", null), // 未知
        TYPE_MOBILE("mobile", new String[]{"46000", "46002", "46004", "46007"}), // 移动
        TYPE_TELECOM("telecom", new String[]{"46003", "46005", "46011"}), // 电信
        TYPE_CUGSM("unicom", new String[]{"46001", "46006", "46009"});// 联通

        private String[] mOperatorIds = null;
        private String mName;

        OperatorType(String name, String[] operatorIds) {
            this.mName = name;
            mOperatorIds = operatorIds;
        }

        /**
         * Prefix match against this constant's list, e.g. an id starting with "46001" matches
         * TYPE_CUGSM. Empty input or a null or empty list returns false, so TYPE_UNKNOWN never
         * matches.
         */
        public boolean isOperatorType(String operator) {
            if (TextUtils.isEmpty(operator) || mOperatorIds == null || mOperatorIds.length == 0) {
                return false;
            }

            for (int i = 0; i < mOperatorIds.length; i++) {
                if (operator.startsWith(mOperatorIds[i])) {
                    return true;
                }
            }

            return false;
        }

        public String getStr() {
            return mName;
        }
    }

    /**
     * Reads the subscriber id from TelephonyManager. Any exception during that lookup, such as a
     * denied permission, is printed and leaves the id null, which yields TYPE_UNKNOWN.
     */
    @SuppressLint("MissingPermission")
    private static OperatorType getOperatorType() {
        Context context = TrackerConfig.get().getContext();
        if (null == context) {
            return OperatorType.TYPE_UNKNOWN;
        }

        String subscriberId = null;
        try {
            subscriberId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(subscriberId)) {
            return OperatorType.TYPE_UNKNOWN;
        }

        // Constants are tried in declaration order and the first prefix match wins; the current
        // lists share no prefixes, so order matters only if overlapping prefixes are added.
        for (OperatorType operatorType : OperatorType.values()) {
            if (operatorType != null && operatorType.isOperatorType(subscriberId)) {
                return operatorType;
            }
        }

        // Reached when no constant's prefixes match the subscriber id.
        return OperatorType.TYPE_UNKNOWN;
    }

}
