package com.norvarel.open.webcache.model;

import com.google.gson.annotations.SerializedName;
import com.norvarel.open.webcache.OfflineConfig;

import java.util.List;

/**
 * The package server's question: this device and app, and the packages to update.
 */
public class UpdateRequest {
    @SerializedName("platform")
    private final int platform;
    @SerializedName("version_name")
    private final String versionName;
    @SerializedName("app_version")
    private final long appVersion;
    @SerializedName("os_version")
    private final String osVersion;
    @SerializedName("model")
    private final String model;
    @SerializedName("brand")
    private final String brand;
    @SerializedName("tuid")
    private final String tuid;
    @SerializedName("dtu")
    private final String deviceToken;
    @SerializedName("network")
    private final String network;
    @SerializedName("channel")
    private final String channel;
    @SerializedName("member_id")
    private final String memberId;
    @SerializedName("priority")
    private final int priority;
    @SerializedName("offline_enabled")
    private final boolean offlineEnabled;
    @SerializedName("packages")
    private final List<PackageSpec> packages;

    public UpdateRequest(OfflineConfig config, List<PackageSpec> packages) {
        platform = config.getPlatform();
        versionName = config.getVersionName();
        appVersion = config.getAppVersion();
        osVersion = config.getOsVersion();
        model = config.getModel();
        brand = config.getBrand();
        tuid = config.getTuid();
        deviceToken = config.getDeviceToken();
        network = config.getNetwork();
        channel = config.getChannel();
        memberId = config.getMemberId();
        priority = config.getPriority();
        offlineEnabled = config.isOfflineEnabled();
        this.packages = packages;
    }
}
