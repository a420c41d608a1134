package com.norvarel.platform.datatracker;

import com.norvarel.platform.datatracker.utils.LogIdGenerator;
import com.norvarel.platform.datatracker.utils.TrackerUtils;

import java.util.Map;

/**
 * An inno event: a user-behaviour record such as the app's use time.
 */
public class InnoTrackEvent extends TrackEvent {

    public InnoTrackEvent(long dbId, String logId, String versionName, String versionCode, long eventTime,
                          String networkType, String data) {
        super(dbId, logId, versionName, versionCode, eventTime, networkType, data);
    }

    public static InnoTrackEvent make(Map<String, Object> params) {
        long now = System.currentTimeMillis();
        return new InnoTrackEvent(0, LogIdGenerator.generateId(), TrackerUtils.getGlobalVersionName(),
                TrackerUtils.getGlobalVersionCode(), now, TrackerUtils.getNetworkType().getStr(), data(params, now));
    }
}
