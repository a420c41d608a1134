/*
 * Stores command tracking events for the base manager, in a database file per process and a fixed
 * schema for each table name. Writes run on a single-thread executor, so drain tasks run one after
 * another. Each event is bound column by column, and its JSON form is kept in data. Reads return
 * only rows of the lexically smallest version_name, in _id order, and add a log_id of the form
 * logId|dbId to each event's JSON unless its topic is one fixed value.
 */
package com.norvarel.platform.datatracker.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.norvarel.platform.datatracker.CmdTrackEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdTrackerDatabaseManager
        extends AbsTrackerDatabaseManager<CmdTrackEvent> {
    private TrackerDatabaseHelper mDatabaseHelper;
    /**
     * Threads are named with a counter starting at 1: dataTracker_cmdDb_1, dataTracker_cmdDb_2 and
     * so on.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "dataTracker_cmdDb_" + mCount.getAndIncrement());
        }
    };

    /**
     * One worker thread, so this manager's queued saves never write concurrently.
     */
    public static ExecutorService sDBSchedulers = Executors.newSingleThreadExecutor(sThreadFactory);

    private static volatile CmdTrackerDatabaseManager instance = null;

    /**
     * Double-checked on a volatile field; the context is used only by the call that creates the
     * instance.
     */
    public static CmdTrackerDatabaseManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (CmdTrackerDatabaseManager.class) {
            if (instance == null) {
                instance = new CmdTrackerDatabaseManager(context);
            }
        }
        return instance;
    }

    private CmdTrackerDatabaseManager(Context context) {
        mDatabaseHelper = new TrackerDatabaseHelper(context, getDbName(context));
    }

    @Override
    protected ExecutorService getScheduler() {
        return sDBSchedulers;
    }

    @Override
    protected String getDatabaseName() {
        return "cmd_data_tracker_v2.db";
    }

    @Override
    protected SQLiteOpenHelper getSQLiteOpenHelper() {
        return mDatabaseHelper;
    }

    /**
     * Placeholders are filled in order: the table name, then the eight column names. _id
     * autoincrements and is the id used by query exclusions and deletes. event_time is declared
     * LONG, which SQLite gives numeric affinity.
     */
    @Override
    protected String getCreateSQL(String tableName) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS %s\n")
                .append("(\n")
                .append("%s INTEGER PRIMARY KEY AUTOINCREMENT,\n")
                .append("%s TEXT NOT NULL,\n")
                .append("%s INTEGER,\n")
                .append("%s LONG,\n")
                .append("%s TEXT,\n")
                .append("%s TEXT,\n")
                .append("%s TEXT,\n")
                .append("%s TEXT\n")
                .append(")");
        return String.format(builder.toString(),
                tableName,
                "_id",
                "log_id",
                "cmd",
                "event_time",
                "version_name",
                "version_code",
                "network_type",
                "data");
    }

    @Override
    protected String getInsertSQL(String tableName) {
        // _id is left out so SQLite assigns it; the order of the seven columns fixes the bind
        // indexes used in insertTrackEvent.
        String insertCmd = "INSERT INTO %s(%s, %s, %s, %s, %s, %s, %s) VALUES (?, ?, ?, ?, ?, ?, ?)";
        return String.format(insertCmd,
                tableName,
                "log_id",
                "cmd",
                "event_time",
                "version_name",
                "version_code",
                "network_type",
                "data");
    }

    @Override
    protected void insertTrackEvent(SQLiteStatement statement, List<CmdTrackEvent> trackEvents) {
        if (trackEvents != null && !trackEvents.isEmpty()) {
            for (CmdTrackEvent trackEvent : trackEvents) {
                // Each binding overwrites the previous row's value at the same index, so all seven
                // must be bound for every event. bindString rejects null, so a null string field
                // makes the insert throw and fails the table's whole batch.
                statement.bindString(1, trackEvent.getLogId());
                statement.bindLong(2, trackEvent.getCmd());
                statement.bindLong(3, trackEvent.getEventTime());
                statement.bindString(4, trackEvent.getVersionName());
                // version_code is stored as text.
                statement.bindString(5, String.valueOf(trackEvent.getVersionCode()));
                statement.bindString(6, trackEvent.getNetworkType());
                statement.bindString(7, trackEvent.toJson());
                statement.executeInsert();
            }
        }
    }

    /**
     * Example for table t, limit 50 and excluded ids {3, 7}: SELECT * FROM t where
     * version_name=(select version_name from t order by version_name limit 1) and _id not in (3,
     * 7) ORDER BY _id LIMIT 50. The version is chosen by string order before exclusions apply, so
     * when every row of that version is excluded, the result is empty even if other versions
     * remain.
     */
    @Override
    protected String getQuerySQL(String tableName, int limit, long[] exceptIdArray) {
        String selectVersionName = "select version_name from "+ tableName +" order by version_name limit 1";
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT * FROM ")
                .append(tableName)
                .append("\n")
                .append("where ")
                .append("version_name")
                .append("=(")
                .append(selectVersionName)
                .append(")");
        if (exceptIdArray != null && exceptIdArray.length > 0) {
            String exceptIdArrayStr = Arrays.toString(exceptIdArray);
            // Arrays.toString gives "[3, 7]"; dropping the brackets leaves a comma list for the IN
            // clause.
            exceptIdArrayStr = exceptIdArrayStr.substring(1, exceptIdArrayStr.length()-1);
            builder.append(" and ")
                    .append("_id")
                    .append(" not in (")
                    .append(exceptIdArrayStr)
                    .append(")");
        }
        builder.append("\n");

        builder.append("ORDER BY ")
                .append("_id")
                .append("\n")
                .append("LIMIT ")
                .append(limit);
        return builder.toString();
    }

    @Override
    protected List<CmdTrackEvent> getQueryTrackEvents(Cursor cursor) {
        // Stays null when the cursor is null, closed or empty, so callers get null rather than an
        // empty list.
        List<CmdTrackEvent> trackEventList = null;
        if (cursor != null
                && !cursor.isClosed()
                && cursor.moveToFirst()) {
            trackEventList = new ArrayList<>(32);
            do {
                int columnDbId = cursor.getColumnIndex("_id");
                int columnLogId = cursor.getColumnIndex("log_id");
                int columnType = cursor.getColumnIndex("cmd");
                int columnEventTime = cursor.getColumnIndex("event_time");
                int columnVersionName = cursor.getColumnIndex("version_name");
                int columnVersionCode = cursor.getColumnIndex("version_code");
                int columnNetworkType = cursor.getColumnIndex("network_type");
                int columnData = cursor.getColumnIndex("data");

                long dbId = cursor.getLong(columnDbId);
                String logId = cursor.getString(columnLogId);
                int cmd = cursor.getInt(columnType);
                long eventTime = cursor.getLong(columnEventTime);
                String versionName = cursor.getString(columnVersionName);
                String versionCodeStr = cursor.getString(columnVersionCode);
                String networkType = cursor.getString(columnNetworkType);
                String data = cursor.getString(columnData);

                // logId "abc" at _id 42 gives "abc|42"; a null logId gives "null|42".
                String uniqueId = getRealLogId(logId, dbId);

                data = addLogIdToData(uniqueId, data);

                // The event keeps the stored logId; only the JSON in data carries the combined id.
                CmdTrackEvent trackEvent = new CmdTrackEvent(cmd,
                        dbId,
                        logId,
                        versionName,
                        versionCodeStr,
                        eventTime,
                        networkType,
                        data);
                trackEventList.add(trackEvent);
            } while (cursor.moveToNext());
        }
        return trackEventList;
    }

    /**
     * If data does not parse as JSON, it is returned unchanged. The key is added unless the topic
     * field equals the fixed value, and putOpt overwrites any existing log_id.
     */
    private String addLogIdToData(String logId, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (!"qukan_common_link_of_application".equals(jsonObject.optString("topic"))) {
                jsonObject.putOpt("log_id", logId);
            }
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    private String getRealLogId(String logId, long dbId) {
        StringBuilder uniqueBuilder = new StringBuilder();
        uniqueBuilder.append(logId)
                .append("|")
                .append(dbId);
        return uniqueBuilder.toString();
    }

    /**
     * Ids {5, 9} give DELETE FROM t WHERE _id in (5, 9); a null or empty array gives null.
     */
    @Override
    protected String getDeleteSQL(String tableName, long[] idArray) {
        String deleteSQL = null;
        if (idArray != null && idArray.length != 0) {
            String deleteIds = Arrays.toString(idArray);
            deleteIds = deleteIds.substring(1, deleteIds.length() - 1);
            deleteSQL = String.format("DELETE FROM %s WHERE %s in (%s);",
                    tableName,
                    "_id",
                    deleteIds);
        }
        return deleteSQL;
    }
}
