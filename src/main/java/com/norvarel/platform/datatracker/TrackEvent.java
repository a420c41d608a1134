package com.norvarel.platform.datatracker;

import com.norvarel.platform.datatracker.utils.LogIdGenerator;
import com.norvarel.platform.datatracker.utils.TrackerUtils;

import org.json.JSONObject;

import java.util.Map;

/**
 * An event as it is kept and posted: its row id once stored, a log id, the app version it was
 * made under, its time and network, and its data as JSON (the event's fields with event_time and
 * session_id).
 */
public class TrackEvent {
    private final long dbId;
    private final String logId;
    private final String versionName;
    private final String versionCode;
    private final long eventTime;
    private final String networkType;
    private final String data;

    public TrackEvent(long dbId, String logId, String versionName, String versionCode, long eventTime,
                      String networkType, String data) {
        this.dbId = dbId;
        this.logId = logId;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.eventTime = eventTime;
        this.networkType = networkType;
        this.data = data;
    }

    public static TrackEvent make(Map<String, Object> params) {
        long now = System.currentTimeMillis();
        return new TrackEvent(0, LogIdGenerator.generateId(), TrackerUtils.getGlobalVersionName(),
                TrackerUtils.getGlobalVersionCode(), now, TrackerUtils.getNetworkType().getStr(), data(params, now));
    }

    protected static String data(Map<String, Object> params, long eventTime) {
        JSONObject json = new JSONObject(params);
        try {
            json.put("event_time", eventTime);
            json.put("session_id", TrackerConfig.get().getSessionId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public long getDbId() {
        return dbId;
    }

    public String getLogId() {
        return logId;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public long getEventTime() {
        return eventTime;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String toJson() {
        return data;
    }
}
