package com.norvarel.platform.datatracker;

import java.util.HashMap;

/**
 * What the host app gives the tracker: where events go, how they are posted, who the user is,
 * and the strategy of batching (null for the default).
 */
public interface IDataTrackerProvider {
    IStrategy getTrackerStrategy();

    boolean isDebugMode();

    String getVestName();

    String getMemberId();

    String getServerAddress();

    String getCmdServerAddress();

    String getInnoServerAddress();

    void postString(String url, HashMap<String, String> headers, String body, HttpRequestCallback callback);
}
