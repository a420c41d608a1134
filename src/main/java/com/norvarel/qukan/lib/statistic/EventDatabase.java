/*
 * Buffers statistic events in memory, writes them in batches to a per-process SQLite table named
 * logs, reads them back oldest first, and builds tasks that delete them by row id. addEvent queues
 * an event and schedules a background drain into insertEvents, which writes the batch in one
 * transaction or hands it to ReportDispatcher on failure. Rows read by queryEvents carry their row
 * ids, which deleteEventsTask uses. Each operation opens the database from the shared helper and
 * closes it when done.
 */
package com.norvarel.qukan.lib.statistic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.log.Logger;
import com.norvarel.framework.core.utils.ProcessUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class EventDatabase {

    /**
     * Volatile so the unlocked check in getInstance sees a fully built instance.
     */
    private volatile static EventDatabase instance = null;

    private DatabaseHelper dbHelper;

    /**
     * Every access locks on this list, because callers add from any thread while executor tasks
     * drain it.
     */
    private final List<NewReportEvent> pendingEvents = new LinkedList<>();

    private static Runnable noOpTask = new Runnable() {
        @Override
        public void run() {

        }
    };

    /**
     * Only the first call's context is used; later arguments are ignored.
     */
    public static EventDatabase getInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            synchronized (EventDatabase.class) {
                if (instance == null) {
                    instance = new EventDatabase(context);
                }
            }
            return instance;
        }
    }

    private EventDatabase(Context context) {
        dbHelper = new DatabaseHelper(context, getDbName(context));
    }

    /**
     * Outside the main process, an underscore and the text after the last colon of the process
     * name are appended, so com.app:push opens statistic_all_new_log.db_push. An empty name, or
     * one without a colon, keeps the main name.
     */
    private String getDbName(Context context) {
        String dbName = "statistic_all_new_log.db";
        if (!ProcessUtils.isAppMainProcess(context)) {
            String processName = App.getProcessName(context);
            if (!TextUtils.isEmpty(processName)) {
                String subSuffix = extractProcessSuffix(processName);
                if (!TextUtils.isEmpty(subSuffix)) {
                    dbName += "_" + subSuffix;
                }
            }
        }
        return dbName;
    }

    /**
     * Example: a:b:remote gives remote, while no colon or a colon at the end gives an empty
     * string.
     */
    @NonNull
    private String extractProcessSuffix(String processName) {
        String subSuffix = "";
        if (!TextUtils.isEmpty(processName) && processName.contains(":")) {
            try {
                subSuffix = processName.substring(processName.lastIndexOf(":") + 1, processName.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return subSuffix;
    }

    /**
     * Each call schedules a task, but the first task to run takes every queued event, so three
     * quick calls can yield one insert of three events and two tasks that return early.
     */
    void addEvent(final NewReportEvent event) {
        synchronized (pendingEvents) {
            pendingEvents.add(event);
        }
        BackgroundExecutor.INSTANCE.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<NewReportEvent> copy;
                // Copying and clearing under the lock lets the database write run outside it, so
                // addEvent is not held up by disk work.
                synchronized (pendingEvents) {
                    if (pendingEvents.isEmpty()) {
                        return;
                    }
                    copy = new LinkedList<>(pendingEvents);
                    pendingEvents.clear();
                }
                if (!copy.isEmpty()) {
                    insertEvents(copy);
                }
            }
        });
    }

    /**
     * One compiled INSERT is reused for all events inside a single transaction, so a batch is
     * stored whole or not at all.
     */
    private void insertEvents(List<NewReportEvent> events) {
        if (events == null || events.isEmpty()) {
            return;
        }
        SQLiteDatabase db = null;
        SQLiteStatement statement = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null || !db.isOpen()) {
                return;
            }
            String sql = String.format("INSERT INTO %s(%s, %s, %s, %s, %s, %s, %s) VALUES (?, ?, ?, ?, ?, ?, ?)"
                    , "logs", "log_id"
                    , "cmd", "action_time", "version_name"
                    , "version_code", "network_type", "data");
            statement = db.compileStatement(sql);

            db.beginTransaction();
            try {
                for (NewReportEvent event : events) {
                    // bindString throws on null, so a null log id, version name, network type or
                    // JSON aborts the loop and the batch rolls back.
                    statement.bindString(1, event.getLogId());
                    statement.bindLong(2, event.getCmd());
                    statement.bindLong(3, event.getActionTime());
                    statement.bindString(4, event.getVersionName());
                    statement.bindString(5, String.valueOf(event.getVersionCode()));
                    statement.bindString(6, event.getNetworkType());
                    statement.bindString(7, event.toJson());
                    statement.executeInsert();
                    Logger.debug("TAG6666", "video finish new new");
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            Logger.debug("TAG6666", "video finish new new error");
            saveEventsFallback(events);
        } finally {
            closeStatement(statement);
            closeDatabase(db);
        }
    }

    private void saveEventsFallback(List<NewReportEvent> events) {
        for (NewReportEvent event : events) {
            ReportDispatcher.INSTANCE.enqueue(event);
        }
    }

    /**
     * Returns up to limit rows, lowest row id first, all sharing the smallest version_name in text
     * order: with rows from 1.2.0 and 1.10.0, the 1.10.0 rows are chosen.
     */
    List<NewReportEvent> queryEvents(int limit) {
        String sql = "SELECT * FROM logs\n" +
                "where version_name=(select version_name from logs order by version_name limit 1)\nORDER BY _id\nLIMIT " + limit;

        Logger.debug("Statistic", "Execute Query sql " + sql);

        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<NewReportEvent> events = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null || !db.isOpen()) {
                return null;
            }

            cursor = db.rawQuery(sql, null);
            // No open database, no rows or any error gives null, not an empty list.
            if (cursor == null || cursor.isClosed() || !cursor.moveToFirst()) {
                return null;
            }
            events = new ArrayList<>(32);
            do {
                long dbId = cursor.getLong(cursor.getColumnIndex("_id"));
                String logId = cursor.getString(cursor.getColumnIndex("log_id"));
                int cmd = cursor.getInt(cursor.getColumnIndex("cmd"));
                long actionTime = cursor.getLong(cursor.getColumnIndex("action_time"));
                String versionName = cursor.getString(cursor.getColumnIndex("version_name"));
                String versionCode = cursor.getString(cursor.getColumnIndex("version_code"));
                String networkType = cursor.getString(cursor.getColumnIndex("network_type"));
                String data = cursor.getString(cursor.getColumnIndex("data"));
                // The data JSON gets a logId field made of the log id, a bar and the row id, for
                // example abc|42, replacing any logId already there. Text that fails JSON parsing
                // stays unchanged.
                data = attachLogId(buildLogKey(logId, dbId), data);
                events.add(new NewReportEvent(dbId, cmd, logId, versionName, versionCode, actionTime, networkType, data));
            } while (cursor.moveToNext());
        } catch (Throwable e) {
            e.printStackTrace();
            events = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }
        return events;
    }

    private String attachLogId(String logId, String data) {
        try {
            JSONObject json = new JSONObject(data);
            json.putOpt("logId", logId);
            data = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    private String buildLogKey(String logId, long dbId) {
        return logId + "|" + dbId;
    }

    /**
     * Builds the delete without running it, leaving the choice of thread to the caller; null or
     * empty input returns the shared noOpTask.
     */
    Runnable deleteEventsTask(final List<NewReportEvent> events) {
        return (events == null || events.isEmpty()) ? noOpTask : new Runnable() {
            @Override
            public void run() {
                long[] dbIds = getDbIds(events);
                if (dbIds == null || dbIds.length == 0) {
                    return;
                }
                // Arrays.toString gives [3, 7, 9], and stripping the brackets leaves 3, 7, 9 for
                // the IN list.
                String idsString = Arrays.toString(dbIds);
                String ids = idsString.substring(1, idsString.length() - 1);
                String sqlString = String.format("DELETE FROM %s WHERE %s in (%s);",
                        "logs", "_id", ids);
                Logger.debug("Statistic", "Execute Delete sql " + sqlString);
                SQLiteDatabase db = null;
                try {
                    db = dbHelper.getWritableDatabase();
                    if (db == null || !db.isOpen()) {
                        return;
                    }
                    db.execSQL(sqlString);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeDatabase(db);
                }
            }

            private long[] getDbIds(List<NewReportEvent> events) {
                // A null first event gives an empty array, so run returns without touching the
                // database.
                if (events == null || events.isEmpty() || events.get(0) == null) {
                    return new long[0];
                }
                long[] dbIds = new long[events.size()];
                for (int i = 0; i < events.size(); i++) {
                    dbIds[i] = events.get(i).getDbId();
                }
                return dbIds;
            }
        };
    }

    /**
     * Close failures are only printed, so cleanup in finally never replaces a result or exception.
     */
    private static void closeDatabase(SQLiteDatabase db) {
        if (db != null) {
            try {
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void closeStatement(SQLiteStatement statement) {
        if (statement != null) {
            try {
                statement.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
