/*
 * Describes the device and app in fields that Gson maps to the JSON keys given, and holds local
 * settings that choose where the offline strategy and packages come from. The Context constructor
 * fills the device fields once. The Builder writes version, test flag, priority, member provider,
 * servers and the enable flag into that same instance, and build returns it. getOfflineUrl and
 * getH5PkgUrl derive their URLs from version, isTestEnv and the optional servers.
 */
package com.norvarel.open.webcache;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.inno.innosdk.pb.InnoMain;
import com.norvarel.framework.core.utils.AppUtil;
import com.norvarel.framework.core.utils.DeviceUtil;
import com.norvarel.framework.core.utils.NetworkUtil;

public class OfflineConfig {

    @SerializedName("platform")
    private int platform;

    @SerializedName("version_name")
    private String versionName;

    @SerializedName("app_version")
    private long appVersion;

    @SerializedName("os_version")
    private String osVersion;

    @SerializedName("model")
    private String model;

    /**
     * The JSON key "tuid" carries the value from InnoMain.loadInfo, which getTuid returns.
     */
    @SerializedName("tuid")
    private String deviceInfo;

    /**
     * The JSON key "dtu" carries the value from AppUtil.getChannel.
     */
    @SerializedName("dtu")
    private String deviceToken;

    @SerializedName("network")
    private String network;

    @SerializedName("brand")
    private String brand;

    @SerializedName("channel")
    private String channel;

    @SerializedName("inside")
    private boolean inside;
    /**
     * default priority
     */
    private int priority = 100;  //default

    /**
     * Null, empty or "1" selects the unversioned URLs; any other value is put into the URL paths.
     */
    private String version; // 配置版本号

    private MemberIdProvider memberProvider;

    /**
     * Selects the test path in getOfflineUrl, and the test host in getH5PkgUrl when no package
     * server is set.
     */
    private boolean isTestEnv; // 测试环境标示

    private Context context;

    private boolean offlineEnabled = true; //是否打开离线包

    /**
     * The configuration and package servers the settings give; null keeps the product's hosts.
     */
    private transient String configServer;
    /**
     * Both server fields are transient, so Gson leaves them out of the JSON.
     */
    private transient String packageServer;

    /**
     * Built by the no-arg constructor: the device fields are null or zero, the priority is 100,
     * offline is enabled, and the URLs are the unversioned production ones.
     */
    public static final OfflineConfig DEFAULT = new OfflineConfig();

    public OfflineConfig() {

    }

    /**
     * platform is always 1; network, deviceInfo and deviceToken stay null when context is null.
     */
    public OfflineConfig(Context context) {
        this.context = context;
        this.platform = 1;
        this.osVersion = DeviceUtil.getOsVersion();
        this.versionName = AppUtil.getVersionName();
        this.appVersion = AppUtil.getVersionCode();
        this.brand = TextUtils.isEmpty(Build.BRAND) ? "" : Build.BRAND;
        this.model = DeviceUtil.getModel();
        if (context != null) {
            this.network = NetworkUtil.getNetworkType(context);
            this.deviceInfo = InnoMain.loadInfo(context);
            this.deviceToken = AppUtil.getChannel(context);
        }
    }

    /**
     * Example: version "3" without the test flag gives server + "/strategy/offline_3.json", and
     * with the flag gives server + "/strategy/test/offline_3.json".
     */
    public String getOfflineUrl() {
        String server = configServer != null ? configServer : "https://static.offline-config.example";
        if (!TextUtils.isEmpty(version) && !"1".equals(version)) {
            return isTestEnv ? server + "/strategy/test/offline_" + version + ".json" : server + "/strategy/offline_" + version + ".json";
        } else {
            return isTestEnv ? server + "/strategy/test/offline.json" : server + "/strategy/offline.json";
        }
    }

    /**
     * A supplied packageServer overrides the test/production host choice, so isTestEnv then has no
     * effect here. Version "2" gives server + "/api/v1/app/offline/geth5pkg/2".
     */
    public String getH5PkgUrl() {
        String server = packageServer != null ? packageServer
                : isTestEnv ? "https://pkg-test.offline-api.example" : "https://pkg.offline-api.example";
        if (!TextUtils.isEmpty(version) && !"1".equals(version)) {
            return server + "/api/v1/app/offline/geth5pkg/" + version;
        } else {
            return server + "/api/v1/app/offline/geth5pkg";
        }
    }

    public int getPriority() {
        return priority;
    }

    public String getMemberId() {
        // Returns an empty string when no provider was set.
        return memberProvider != null ? memberProvider.getMemberId() : "";
    }

    public boolean isInside() {
        return inside;
    }

    public String getNetwork() {
        // Reads the current network type when a context is known; otherwise it returns the stored
        // value, which is null for DEFAULT.
        return context == null ? network : NetworkUtil.getNetworkType(context);
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getChannel() {
        return channel;
    }

    public int getPlatform() {
        return platform;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public long getAppVersion() {
        return appVersion;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public String getTuid() {
        return deviceInfo;
    }

    public boolean isOfflineEnabled() {
        return offlineEnabled;
    }

    /**
     * The Builder mutates the single OfflineConfig created in its constructor, and build returns
     * that same object, so setter calls made after build still change it.
     */
    public static class Builder {

        private final OfflineConfig config;

        public Builder(Context context) {
            config = new OfflineConfig(context);
        }

        public Builder setVersion(String version) {
            config.version = version;
            return this;
        }

        public Builder setTestEnv(boolean testEnv) {
            config.isTestEnv = testEnv;
            return this;
        }

        public Builder setPriority(int priority) {
            config.priority = priority;
            return this;
        }

        public Builder setMemberProvider(MemberIdProvider provider) {
            this.config.memberProvider = provider;
            return this;
        }

        /**
         * Passing null for either server keeps that one's built-in host.
         */
        public Builder setServers(String configServer, String packageServer) {
            config.configServer = configServer;
            config.packageServer = packageServer;
            return this;
        }

        public Builder setOfflineEnabled(boolean enabled) {
            config.offlineEnabled = enabled;
            return this;
        }

        public OfflineConfig build() {
            return config;
        }
    }

    public interface MemberIdProvider {

        String getMemberId();
    }
}
