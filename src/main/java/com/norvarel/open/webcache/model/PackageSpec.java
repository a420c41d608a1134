package com.norvarel.open.webcache.model;

import com.google.gson.annotations.SerializedName;

/**
 * A package to ask about, and the version here ("0" for none).
 */
public class PackageSpec {
    @SerializedName("package_id")
    private final long packageId;
    @SerializedName("from_version")
    private final String fromVersion;

    public PackageSpec(long packageId, String fromVersion) {
        this.packageId = packageId;
        this.fromVersion = fromVersion;
    }
}
