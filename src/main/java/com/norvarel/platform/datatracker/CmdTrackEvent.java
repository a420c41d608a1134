package com.norvarel.platform.datatracker;

import com.norvarel.platform.datatracker.utils.LogIdGenerator;
import com.norvarel.platform.datatracker.utils.TrackerUtils;

import java.util.Map;

/**
 * A cmd event: a technical record with its cmd number.
 */
public class CmdTrackEvent extends TrackEvent {
    private final int cmd;

    public CmdTrackEvent(int cmd, long dbId, String logId, String versionName, String versionCode, long eventTime,
                         String networkType, String data) {
        super(dbId, logId, versionName, versionCode, eventTime, networkType, data);
        this.cmd = cmd;
    }

    public static CmdTrackEvent make(Map<String, Object> params) {
        long now = System.currentTimeMillis();
        Object cmd = params.get("cmd");
        return new CmdTrackEvent(cmd instanceof Number ? ((Number) cmd).intValue() : 0, 0, LogIdGenerator.generateId(),
                TrackerUtils.getGlobalVersionName(), TrackerUtils.getGlobalVersionCode(), now,
                TrackerUtils.getNetworkType().getStr(), data(params, now));
    }

    public int getCmd() {
        return cmd;
    }
}
