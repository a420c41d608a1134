/*
 * Persists TrackEvent records in SQLite for AbsTrackerDatabaseManager, providing the schema,
 * insert, batch query, cursor mapping and delete SQL it needs. A lazily created singleton holds
 * the database helper. Its own single-thread executor is separate from the one in
 * InnoTrackerDatabaseManager, so tasks on the two executors are not ordered relative to each
 * other. Reads return rows of one version_name at a time in _id order. Each returned JSON payload
 * gets a log_id built from the stored log id and the row's _id.
 */
package com.norvarel.platform.datatracker.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.norvarel.platform.datatracker.TrackEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackerDatabaseManager extends AbsTrackerDatabaseManager<TrackEvent> {

    /**
     * The volatile write publishes the constructed manager to threads that take the lock-free path
     * in getInstance.
     */
    private static volatile TrackerDatabaseManager instance = null;
    private TrackerDatabaseHelper mDatabaseHelper;
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "dataTracker_db_" + mCount.getAndIncrement());
        }
    };
    /**
     * Worker threads from this executor are named dataTracker_db_1, dataTracker_db_2 and so on
     * from the shared counter; a single-thread executor keeps one worker at a time.
     */
    public static ExecutorService sDBSchedulers = Executors.newSingleThreadExecutor(sThreadFactory);

    public static TrackerDatabaseManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            // The second check inside the lock keeps a thread that waited on the lock from
            // replacing an instance another thread has just created.
            synchronized (TrackerDatabaseManager.class) {
                if (instance == null) {
                    instance = new TrackerDatabaseManager(context);
                }
            }
        }
        return instance;
    }


    private TrackerDatabaseManager(Context context) {
        mDatabaseHelper = new TrackerDatabaseHelper(context, getDbName(context));
    }

    @Override
    protected ExecutorService getScheduler() {
        return sDBSchedulers;
    }

    @Override
    protected String getDatabaseName() {
        return "data_tracker_v2.db";
    }

    @Override
    protected SQLiteOpenHelper getSQLiteOpenHelper() {
        return mDatabaseHelper;
    }

    /**
     * Columns match the names that getInsertSQL binds and getQueryTrackEvents reads, so a rename
     * here must be made in all three places.
     */
    @Override
    protected String getCreateSQL(String table) {
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("CREATE TABLE IF NOT EXISTS %s\n")
                .append("(\n")
                .append("%s INTEGER PRIMARY KEY AUTOINCREMENT,\n")
                .append("%s TEXT NOT NULL,\n")
                .append("%s LONG,\n")
                .append("%s TEXT,\n")
                .append("%s TEXT,\n")
                .append("%s TEXT,\n")
                .append("%s TEXT\n")
                .append(")");
        String sql = String.format(sqlBuilder.toString(), table, "_id", "log_id", "event_time", "version_name"
                , "version_code", "network_type", "data");
        return sql;
    }

    @Override
    protected String getInsertSQL(String table) {
        return String.format("INSERT INTO %s(%s, %s, %s, %s, %s, %s) VALUES (?, ?, ?, ?, ?, ?)", table,
                "log_id",
                "event_time",
                "version_name",
                "version_code",
                "network_type",
                "data");
    }

    /**
     * Inserts one row per item with a single reused statement. An empty or null list returns
     * before anything is bound.
     */
    @Override
    protected void insertTrackEvent(SQLiteStatement Statement, List<TrackEvent> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        for (TrackEvent trackEvent : items) {
            Statement.bindString(1, trackEvent.getLogId());
            Statement.bindLong(2, trackEvent.getEventTime());
            Statement.bindString(3, trackEvent.getVersionName());
            Statement.bindString(4, String.valueOf(trackEvent.getVersionCode()));
            Statement.bindString(5, trackEvent.getNetworkType());
            Statement.bindString(6, trackEvent.toJson());
            Statement.executeInsert();
        }
    }

    /**
     * The subquery picks the lowest version_name by text order, so each batch holds events of only
     * one version. The exclusion clause is added only when ids are given, and LIMIT caps the batch
     * size.
     */
    @Override
    protected String getQuerySQL(String table, int limit, long[] excludeIds) {
        String subQuery = "select version_name from " + table + " order by version_name limit 1";
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT * FROM ").append(table).append("\n")
                .append("where ").append("version_name").append("=(").append(subQuery).append(")");
        if (excludeIds != null && excludeIds.length > 0) {
            String excludeIdStr = Arrays.toString(excludeIds);
            // Removing the first and last characters strips the brackets from Arrays.toString
            // output, leaving a comma-separated id list for the NOT IN clause.
            String arg = excludeIdStr.substring(1, excludeIdStr.length() - 1);
            builder.append(" and ").append("_id").append(" not in (").append(arg).append(")");
        }
        builder.append("\n");
        builder.append("ORDER BY ").append("_id").append("\n")
                .append("LIMIT ").append(limit);
        return builder.toString();
    }

    @Override
    protected List<TrackEvent> getQueryTrackEvents(Cursor cursor) {
        // moveToFirst also positions the cursor on the first row, which the do-while loop below
        // reads before its first advance.
        if (cursor == null || cursor.isClosed() || !cursor.moveToFirst()) {
            return null;
        }
        List<TrackEvent> trackEvents = new ArrayList<>(32);
        do {
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            String logId = cursor.getString(cursor.getColumnIndex("log_id"));
            long eventTime = cursor.getLong(cursor.getColumnIndex("event_time"));
            String versionName = cursor.getString(cursor.getColumnIndex("version_name"));
            String versionCode = cursor.getString(cursor.getColumnIndex("version_code"));
            String networkType = cursor.getString(cursor.getColumnIndex("network_type"));
            String data = cursor.getString(cursor.getColumnIndex("data"));
            String realLogId = getRealLogId(logId, id);
            // The combined id is written into the payload under log_id, replacing any log_id key
            // already in that JSON.
            data = addLogIdToData(realLogId, data);
            trackEvents.add(new TrackEvent(id, logId, versionName, versionCode, eventTime, networkType, data));
        } while (cursor.moveToNext());
        return trackEvents;
    }

    private String addLogIdToData(String realLogId, String data) {
        try {
            JSONObject json = new JSONObject(data);
            json.putOpt("log_id", realLogId);
            data = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 将log_id与自增id拼接为真实的logid
     */
    private String getRealLogId(String logId, long id) {
        return logId + "|" + id;
    }

    /**
     * Null or empty ids give null instead of SQL. For ids {1, 2}, the statement ends with "_id in
     * (1, 2);".
     */
    @Override
    protected String getDeleteSQL(String table, long[] ids) {
        if (ids == null || ids.length == 0) {
            return null;
        }
        String idStr = Arrays.toString(ids);
        String arg = idStr.substring(1, idStr.length() - 1);
        return String.format("DELETE FROM %s WHERE %s in (%s);", table, "_id", arg);
    }
}
