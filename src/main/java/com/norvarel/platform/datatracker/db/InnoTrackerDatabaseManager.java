/*
 * Stores and reads back InnoTrackEvent records in an SQLite table, supplying the table schema, SQL
 * text, row binding and cursor mapping that AbsTrackerDatabaseManager calls into. A single lazily
 * created instance owns the SQLiteOpenHelper and exposes a one-thread executor through
 * getScheduler(). Rows are written as six bound columns, with the full event JSON in data. They
 * are read back in _id order, one version_name at a time. Each row read gets "log_id|_id" written
 * into its JSON, and rows are removed by listing their _id values.
 */
package com.norvarel.platform.datatracker.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.norvarel.platform.datatracker.InnoTrackEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class InnoTrackerDatabaseManager extends AbsTrackerDatabaseManager<InnoTrackEvent> {

    /**
     * Declared volatile so the unlocked first check in getInstance sees a fully constructed
     * object.
     */
    private static volatile InnoTrackerDatabaseManager instance = null;
    private TrackerDatabaseHelper mDatabaseHelper;
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "dataTracker_innoDb_" + mCount.getAndIncrement());
        }
    };
    /**
     * A single worker thread, so any work submitted here runs one task at a time in submission
     * order.
     */
    public static ExecutorService sDBSchedulers = Executors.newSingleThreadExecutor(sThreadFactory);

    /**
     * Double-checked locking: the lock is taken only until the first instance exists, and the
     * second null check stops two racing callers from each building one.
     */
    public static InnoTrackerDatabaseManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            synchronized (InnoTrackerDatabaseManager.class) {
                if (instance == null) {
                    instance = new InnoTrackerDatabaseManager(context);
                }
            }
        }
        return instance;
    }


    private InnoTrackerDatabaseManager(Context context) {
        // The database file name comes from getDbName(context), which is inherited and not defined
        // in this class.
        mDatabaseHelper = new TrackerDatabaseHelper(context, getDbName(context));
    }

    @Override
    protected ExecutorService getScheduler() {
        return sDBSchedulers;
    }

    @Override
    protected String getDatabaseName() {
        return "inno_data_tracker_v3.db";
    }

    @Override
    protected SQLiteOpenHelper getSQLiteOpenHelper() {
        return mDatabaseHelper;
    }

    /**
     * The _id column is an AUTOINCREMENT primary key that callers never bind; its value later
     * supplies the suffix of the real log id and the keys for exclusion and deletion.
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
     * The same compiled statement is reused for each item. All six parameters are re-bound before
     * each executeInsert, so no value from the previous row is carried over.
     */
    @Override
    protected void insertTrackEvent(SQLiteStatement Statement, List<InnoTrackEvent> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        for (InnoTrackEvent trackEvent : items) {
            Statement.bindString(1, trackEvent.getLogId());
            Statement.bindLong(2, trackEvent.getEventTime());
            Statement.bindString(3, trackEvent.getVersionName());
            // version_code is stored as text, which is why getQueryTrackEvents reads it back with
            // getString.
            Statement.bindString(4, String.valueOf(trackEvent.getVersionCode()));
            Statement.bindString(5, trackEvent.getNetworkType());
            Statement.bindString(6, trackEvent.toJson());
            Statement.executeInsert();
        }
    }

    /**
     * Returns only rows whose version_name equals the smallest version_name in the table. Because
     * the comparison is textual, "1.10" sorts before "1.9".
     */
    @Override
    protected String getQuerySQL(String table, int limit, long[] excludeIds) {
        String subQuery = "select version_name from " + table + " order by version_name limit 1";
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT * FROM ").append(table).append("\n")
                .append("where ").append("version_name").append("=(").append(subQuery).append(")");
        if (excludeIds != null && excludeIds.length > 0) {
            // Arrays.toString of {3, 7} gives "[3, 7]". Stripping the brackets leaves "3, 7",
            // which yields "_id not in (3, 7)".
            String excludeIdStr = Arrays.toString(excludeIds);
            String arg = excludeIdStr.substring(1, excludeIdStr.length() - 1);
            builder.append(" and ").append("_id").append(" not in (").append(arg).append(")");
        }
        builder.append("\n");
        builder.append("ORDER BY ").append("_id").append("\n")
                .append("LIMIT ").append(limit);
        return builder.toString();
    }

    @Override
    protected List<InnoTrackEvent> getQueryTrackEvents(Cursor cursor) {
        // A null, closed or empty cursor yields null rather than an empty list.
        if (cursor == null || cursor.isClosed() || !cursor.moveToFirst()) {
            return null;
        }
        List<InnoTrackEvent> trackEvents = new ArrayList<>(32);
        do {
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            String logId = cursor.getString(cursor.getColumnIndex("log_id"));
            long eventTime = cursor.getLong(cursor.getColumnIndex("event_time"));
            String versionName = cursor.getString(cursor.getColumnIndex("version_name"));
            String versionCode = cursor.getString(cursor.getColumnIndex("version_code"));
            String networkType = cursor.getString(cursor.getColumnIndex("network_type"));
            String data = cursor.getString(cursor.getColumnIndex("data"));
            // For log_id "abc" in row 42, this gives "abc|42". The event object still receives the
            // raw logId, and only the JSON payload gets the combined value.
            String realLogId = getRealLogId(logId, id);
            data = addLogIdToData(realLogId, data);
            trackEvents.add(new InnoTrackEvent(id, logId, versionName, versionCode, eventTime, networkType, data));
        } while (cursor.moveToNext());
        return trackEvents;
    }

    /**
     * If data does not parse as a JSON object, the exception is printed and the stored string is
     * returned unchanged.
     */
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

    private String getRealLogId(String logId, long id) {
        return logId + "|" + id;
    }

    /**
     * Returns null when there is nothing to delete. Otherwise, ids {5, 9} produce "DELETE FROM t
     * WHERE _id in (5, 9);".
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
