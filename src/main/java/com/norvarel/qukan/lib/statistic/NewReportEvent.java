/*
 * A report event: a map of the keys sent to the server, plus metadata fields used for storage and
 * request headers. The short constructor stamps a new event with the app id and key, server time,
 * a log id and the network type, and puts cmd, saveTime and versionName into the map. The params
 * constructor adds the caller's extras and a topic. The full constructors rebuild an event from
 * stored values and its cached JSON. toJson serialises once and caches the string, so map changes
 * made after the first call do not appear in it.
 */
package com.norvarel.qukan.lib.statistic;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norvarel.qukan.app.ServerClock;

import java.util.HashMap;
import java.util.Map;

public class NewReportEvent extends HashMap<String, Object> {

    private long dbId;

    private int cmd;

    private String versionName;

    private String versionCode;

    private long actionTime;

    private String logId;

    private String networkType;

    private String json = null;

    public NewReportEvent(int cmd) {
        this.cmd = cmd;
        // versionName holds the app key and versionCode the app id; EventReporter relies on this
        // when it passes versionCode, then versionName, to buildParams.
        versionName = ReportParams.getAppKey();
        versionCode = ReportParams.getAppId();
        actionTime = getGlobalTimeStamp();
        logId = LogIdGenerator.generateLogId();
        networkType = NetworkTypeUtil.getNetworkType().getStr();

        put("cmd", cmd);
        // saveTime in the map carries the same ServerClock value as actionTime.
        put("saveTime", actionTime);
        put("versionName", versionName);
    }

    /**
     * Rebuilds a stored event without filling the map, so its output comes from the json argument;
     * an empty json would serialise the empty map as {}.
     */
    public NewReportEvent(int cmd, String logId, String versionName, String versionCode, long actionTime, String networkType, String json) {
        this.cmd = cmd;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.actionTime = actionTime;
        this.logId = logId;
        this.networkType = networkType;
        this.json = json;
    }

    /**
     * Same as the constructor above, plus the stored row id that getDbId returns.
     */
    NewReportEvent(long dbId, int cmd, String logId, String versionName, String versionCode, long actionTime, String networkType, String json) {
        this.dbId = dbId;
        this.cmd = cmd;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.actionTime = actionTime;
        this.logId = logId;
        this.networkType = networkType;
        this.json = json;
    }

    public NewReportEvent(int cmd, Map<String, Object> params) {
        this(cmd);
        boolean isDev = StatisticConfig.isDev();
        // Outside dev mode the topic is put before the extras, so an extra named topic replaces
        // it. In dev mode it is put after, so the configured topic wins. In both modes the extras
        // can replace cmd, saveTime and versionName.
        if (!isDev) {
            put("topic", StatisticConfig.getTableName(isDev));
        }
        if (params != null && !params.isEmpty()) {
            // Iterates over a copied key array rather than the map's own key set; null and empty
            // keys are skipped.
            for (String key : params.keySet().toArray(new String[0])) {
                if (!TextUtils.isEmpty(key))
                    put(key, params.get(key));
            }
        }
        if (isDev) {
            put("topic", StatisticConfig.getTableName(isDev));
        }
    }

    public long getDbId() {
        return dbId;
    }

    public String getLogId() {
        return logId;
    }

    public long getActionTime() {
        return actionTime;
    }

    public int getCmd() {
        return cmd;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String toJson() {
        // A cached or stored string is returned unchanged, without serialising the map again.
        if (!TextUtils.isEmpty(json)) {
            return json;
        }
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        // Gson writes a Map subtype through its map adapter, so only the map entries appear;
        // fields such as dbId and logId stay out of the JSON.
        json = gson.toJson(this);
        return json;
    }

    public static NewReportEvent make(int cmd, Map<String, Object> extras) {
        return new NewReportEvent(cmd, extras);
    }

    /**
     * action, and metric in the overload below, are put after the extras, so they replace any
     * extra with the same key.
     */
    public static NewReportEvent make(int cmd, int action, Map<String, Object> extras) {
        NewReportEvent event = new NewReportEvent(cmd, extras);
        event.put("action", action);
        return event;
    }

    public static NewReportEvent make(int cmd, int action, int metric, Map<String, Object> extras) {
        NewReportEvent event = new NewReportEvent(cmd, extras);
        event.put("action", action);
        event.put("metric", metric);
        return event;
    }

    public static long getGlobalTimeStamp() {
        return ServerClock.getInstance().getTimestamp();
    }
}
