/*
 * Holds the shared logic for persisting tracking events in SQLite tables, with subclasses
 * supplying the SQL text, open helper, executor and row mapping. Saves are queued per table and
 * drained on the subclass executor, with one transaction per table. Table creation may also run in
 * the background, while queries and deletes run on the calling thread. Every operation borrows one
 * shared database handle through a reference count: getSQLiteDatabase opens it for the first user,
 * and closeSQLiteDatabase closes it when the last user releases it.
 */
package com.norvarel.platform.datatracker.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norvarel.framework.core.utils.ThreadUtil;
import com.norvarel.framework.core.utils.ProcessUtils;
import com.norvarel.platform.datatracker.DataTracker;
import com.norvarel.platform.datatracker.TrackEvent;
import com.norvarel.platform.datatracker.utils.TrackerLog;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbsTrackerDatabaseManager<T extends TrackEvent> {
    private static final String TAG = AbsTrackerDatabaseManager.class.getSimpleName();
    private SQLiteDatabase mSQLiteDatabase;
    /**
     * Events waiting to be written, keyed by table name; access is guarded by synchronizing on the
     * map itself.
     */
    private final HashMap<String, List<T>> mSaveQueueMap = new HashMap<>();
    /**
     * Number of operations currently holding the shared database; the handle opens when this rises
     * to 1 and closes when it falls to 0.
     */
    private AtomicInteger mSQLiteDatabaseCount = new AtomicInteger();

    protected abstract String getDatabaseName();

    protected abstract String getCreateSQL(String tableName);

    protected abstract String getInsertSQL(String tableName);

    protected abstract String getDeleteSQL(String tableName, long[] idArray);

    protected abstract String getQuerySQL(String tableName, int limit, long[] exceptIds);

    protected abstract SQLiteOpenHelper getSQLiteOpenHelper();

    protected abstract ExecutorService getScheduler();

    protected abstract List<T> getQueryTrackEvents(Cursor cursor);

    protected abstract void insertTrackEvent(SQLiteStatement statement, List<T> trackEvents);

    /**
     * Callers must pair this with closeSQLiteDatabase. The methods below call it inside their try,
     * so their finally keeps the count balanced even if opening throws.
     */
    protected synchronized SQLiteDatabase getSQLiteDatabase() {
        if (mSQLiteDatabaseCount.incrementAndGet() == 1) {
            mSQLiteDatabase = getSQLiteOpenHelper().getWritableDatabase();
        }
        return mSQLiteDatabase;
    }

    public synchronized void closeSQLiteDatabase() {
        if (mSQLiteDatabaseCount.decrementAndGet() == 0) {
            if (mSQLiteDatabase != null) {
                try {
                    mSQLiteDatabase.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Secondary processes get their own file: with base name "events.db" and process "app:push",
     * the result is "events.db_push". The main process, or one whose name cannot be read, uses the
     * base name.
     */
    protected String getDbName(Context context) {
        String processName;
        String dbName = getDatabaseName();
        if (!ProcessUtils.isAppMainProcess(context) &&
                !TextUtils.isEmpty((processName = ProcessUtils.getProcessName(context)))) {
            String fixProcessName = getProcessNameSuffix(processName);
            if (!TextUtils.isEmpty(fixProcessName)) {
                dbName = dbName + "_" + fixProcessName;
            }
        }
        return dbName;
    }

    /**
     * Returns the text after the last colon. It is empty when there is no colon or the name ends
     * with one, and getDbName then adds no suffix.
     */
    @NonNull
    private String getProcessNameSuffix(String processName) {
        String fixProcessName = "";
        if (!TextUtils.isEmpty(processName) && processName.contains(":")) {
            try {
                int index = processName.lastIndexOf(":") + 1;
                int length = processName.length();
                fixProcessName = processName.substring(index, length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fixProcessName;
    }

    /**
     * Table creation runs on a background thread when DataTracker reports a cold application
     * switch, and on the calling thread otherwise.
     */
    public void createTable(final String tableName) {
        createDBTable(tableName, DataTracker.isColdApplicationSwitch());
    }

    public void createDBTable(final String tableName, boolean isColdSwitch) {
        // The background result is discarded, so callers cannot learn whether the table was
        // created.
        if (isColdSwitch) {
            // 这个方法里面创建了一个表, 放到子线程来处理
            ThreadUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    createDBTable(tableName);
                }
            });
        } else {
            createDBTable(tableName);
        }

    }

    /**
     * Returns true only when the statement ran; an empty name or SQL, an unavailable database or
     * an exception all give false.
     */
    public boolean createDBTable(String tableName) {
        String createSQL = getCreateSQL(tableName);
        if (!TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(createSQL)) {
            TrackerLog.d(TAG, "Tracker: Execute Query create table sql " + createSQL);
            try {
                SQLiteDatabase database;
                if (null != (database = getSQLiteDatabase()) && database.isOpen()) {
                    database.execSQL(createSQL);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeSQLiteDatabase();
            }
        }
        return false;
    }

    /**
     * Queues the event for its table and schedules a drain task. A task takes everything queued at
     * that moment, so events added before the executor runs are written together, and later tasks
     * may find nothing and return. The listener of the task that drains a batch receives failures
     * for every table in it. With no executor, the event stays queued until a later call's task
     * drains it.
     */
    public void saveLocal(final String tableName,
                          final T trackEvent,
                          final OnSQLiteOperationListener operationListener) {
        synchronized (mSaveQueueMap) {
            List<T> saveQueue = mSaveQueueMap.get(tableName);
            if (saveQueue == null) {
                saveQueue = new LinkedList<>();
                mSaveQueueMap.put(tableName, saveQueue);
            }
            saveQueue.add(trackEvent);
        }

        ExecutorService schedulers = getScheduler();
        if (schedulers != null) {
            schedulers.execute(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, List<T>> tempQueueMap;
                    // Copying and clearing under the lock lets the database writes below run
                    // without blocking new saveLocal calls.
                    synchronized (mSaveQueueMap) {
                        if (mSaveQueueMap.isEmpty()) {
                            return;
                        } else {
                            tempQueueMap = new HashMap<>();
                            for (String key : mSaveQueueMap.keySet()) {
                                List<T> value = mSaveQueueMap.get(key);
                                tempQueueMap.put(key, new LinkedList<>(value));
                            }
                            mSaveQueueMap.clear();
                            if (tempQueueMap == null)
                                return;
                        }
                    }
                    if (!tempQueueMap.isEmpty()) {
                        Set<String> tableNameSet = tempQueueMap.keySet();
                        for (String tempTableName : tableNameSet) {
                            List<T> temp = tempQueueMap.get(tempTableName);
                            internalSaveLocal(tempTableName, temp, operationListener);
                        }
                    }
                }
            });
        }
    }

    /**
     * One transaction per table: if any insert throws, endTransaction runs without the success
     * mark, so the whole batch is rolled back and handed to the listener. When the database is
     * null or closed, nothing is written and the listener is not called.
     */
    private void internalSaveLocal(String tableName, List<T> tempQueue, OnSQLiteOperationListener operationListener) {
        if (tempQueue == null || tempQueue.isEmpty()) {
            return;
        }
        SQLiteStatement statement = null;
        try {
            SQLiteDatabase database;
            if (null != (database = getSQLiteDatabase()) && database.isOpen()) {
                // Compiled once and reused for every event by insertTrackEvent.
                statement = database.compileStatement(getInsertSQL(tableName));
                database.beginTransaction();
                try {
                    insertTrackEvent(statement, tempQueue);

                    TrackerLog.d(TAG, "Tracker: insert new data into tableName [" + tableName + "]");

                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (operationListener != null) {
                operationListener.onFailed(tempQueue);
            }
        } finally {
            // The statement is closed before the shared handle is released.
            safeClose(statement);
            closeSQLiteDatabase();
        }
    }

    public List<T> query(String tableName, int limit) {
        return query(tableName, limit, null);
    }

    /**
     * Returns null when the name or SQL is empty, the database is unavailable, or anything is
     * thrown, Throwable included. Otherwise the subclass mapping decides the result.
     */
    public List<T> query(String tableName, int limit, long[] exceptIds) {
        List<T> results = null;
        String querySQL = getQuerySQL(tableName, limit, exceptIds);
        TrackerLog.d(TAG, "Tracker: Execute Query sql " + querySQL);

        Cursor cursor = null;
        if (!TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(querySQL)) {
            try {
                SQLiteDatabase database;
                if (null != (database = getSQLiteDatabase()) && database.isOpen()) {
                    cursor = database.rawQuery(querySQL, null);
                    results = getQueryTrackEvents(cursor);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeSQLiteDatabase();
            }
        }

        return results;
    }

    /**
     * Only the first element is checked for null; if it is null, no ids are built and nothing is
     * deleted.
     */
    public boolean delete(String tableName, List<T> trackEventList) {
        if (trackEventList == null || trackEventList.isEmpty()) {
            return false;
        }
        long[] idSet = idSet(trackEventList);
        return delete(tableName, idSet);
    }

    /**
     * true means the statement ran without error, not that any row matched.
     */
    public boolean delete(String tableName, long[] idArray) {
        if (idArray == null || idArray.length == 0) {
            return false;
        }
        String deleteSQL = getDeleteSQL(tableName, idArray);
        TrackerLog.d(TAG, "Tracker: Execute Delete sql " + deleteSQL);

        try {
            SQLiteDatabase database;
            if (null != (database = getSQLiteDatabase()) && database.isOpen()) {
                database.execSQL(deleteSQL);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeSQLiteDatabase();
        }

        return false;
    }

    private long[] idSet(List<T> trackEventList) {
        long[] idArray;
        if (trackEventList == null || trackEventList.isEmpty() || trackEventList.get(0) == null) {
            idArray = new long[0];
        } else {
            idArray = new long[trackEventList.size()];
            for (int i = 0; i < trackEventList.size(); i++) {
                idArray[i] = trackEventList.get(i).getDbId();
            }
        }
        return idArray;
    }

    private void safeClose(SQLiteStatement statement) {
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the events of a batch whose insert failed.
     */
    public interface OnSQLiteOperationListener {
        void onFailed(List trackEventList);
    }
}
