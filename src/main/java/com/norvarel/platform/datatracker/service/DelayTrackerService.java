/*
 * Keeps TrackEvent records in a local SQLite table through TrackerDatabaseManager and supplies the
 * hooks AbsTrackerService calls to add, read in batches, clear, build events and reach the server.
 * The table name and a SharedPreferences key are both derived from the current process and the
 * strategy, so each non-main process and each non-default strategy keeps its own rows and its own
 * pending-delete list. When a delete fails, the ids are saved as comma-separated text. The next
 * batch query receives them, and the next clear deletes them together with the new batch, after
 * which the text is emptied.
 */
package com.norvarel.platform.datatracker.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norvarel.framework.core.utils.ProcessUtils;
import com.norvarel.platform.datatracker.DataTracker;
import com.norvarel.platform.datatracker.IDataTrackerProvider;
import com.norvarel.platform.datatracker.IStrategy;
import com.norvarel.platform.datatracker.TrackEvent;
import com.norvarel.platform.datatracker.TrackerConfig;
import com.norvarel.platform.datatracker.TrackerService;
import com.norvarel.platform.datatracker.db.AbsTrackerDatabaseManager;
import com.norvarel.platform.datatracker.db.TrackerDatabaseManager;
import com.norvarel.platform.datatracker.utils.TrackerLog;
import com.norvarel.platform.datatracker.utils.TrackerUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;

/**
 * Storage backend for plain TrackEvent records; the generic base class drives it only through the
 * overridden hooks below.
 */
public class DelayTrackerService extends AbsTrackerService<TrackEvent> {
    private static final String TAG = DelayTrackerService.class.getSimpleName();
    private static final String TABLE_NAME = "logs";
    private static final String KEY_TRACKER_EVENT = "key_tracker_event";
    private static final String SHARED_PREFERENCES_NAME = "data_tracker_shared_preferences";
    /**
     * Table holding this instance's events; fixed at construction, so two services built in the
     * same process with equivalent strategies read and write the same table.
     */
    private final String mTableName;
    /**
     * SharedPreferences key under which ids whose delete failed are stored as text such as "7,9,";
     * derived like the table name, so each table has its own list.
     */
    private final String mTrackerEventSettings;
    private SharedPreferences mSharedPreferences;

    public DelayTrackerService(Context context, IStrategy strategy, TrackerService service) {
        super(context, strategy, service);
        // Opened eagerly here; getSharedPreferences() only reopens it if the field has become
        // null.
        mSharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        mTableName = getStrategyKey(context, strategy, TABLE_NAME);
        mTrackerEventSettings = getStrategyKey(context, strategy, KEY_TRACKER_EVENT);
        // Created up front so that later add, query and delete calls on mTableName have a table to
        // work on.
        TrackerDatabaseManager.getInstance(context)
                .createTable(mTableName);
    }

    /**
     * Adds the process suffix first, then the strategy values. Example: key "logs" in a non-main
     * process whose suffix is "push", with max 50, period 30 and batch 10, gives
     * "logs_push_max50_period30_batch10"; in the main process with a default-equal strategy it
     * stays "logs".
     */
    private String getStrategyKey(Context context, IStrategy strategy, String key) {
        //兼容其他进程
        if (!ProcessUtils.isAppMainProcess(context)) {
            String processName = getProcessNameSuffix(ProcessUtils.getProcessName(context));
            if (!TextUtils.isEmpty(processName)) {
                key = key + "_" + processName;
            }
        }

        // A null strategy, or one whose values match the default, keeps the shorter key, so
        // default settings share the unsuffixed table and list.
        if (strategy != null && !isDefaultStrategy(strategy)) {
            int max = strategy.getPostMaxEventCount();
            long period = strategy.getPostPeriodSeconds();
            int batch = strategy.getBatchEventCount();
            StringBuilder sb = new StringBuilder();
            sb.append(key)
                    .append("_")
                    .append("max")
                    .append(max)
                    .append("_")
                    .append("period")
                    .append(period)
                    .append("_")
                    .append("batch")
                    .append(batch);
            key = sb.toString();
        }

        return key;
    }

    /**
     * Compares only the three post settings against the provider's strategy, not object identity;
     * falls back to a new DelayTrackerStrategy when there is no provider or it returns null, and
     * returns false for a null argument.
     */
    private boolean isDefaultStrategy(IStrategy strategy) {
        boolean isDefaultStrategy = false;
        if (strategy != null) {
            IStrategy defaultStrategy = null;
            IDataTrackerProvider provider = TrackerConfig.get().getProvider();
            if (provider != null) {
                defaultStrategy = provider.getTrackerStrategy();
            }
            if (defaultStrategy == null) {
                defaultStrategy = new DelayTrackerStrategy();
            }
            if (defaultStrategy.getPostMaxEventCount() == strategy.getPostMaxEventCount()
                    && defaultStrategy.getPostPeriodSeconds() == strategy.getPostPeriodSeconds()
                    && defaultStrategy.getBatchEventCount() == strategy.getBatchEventCount()) {
                isDefaultStrategy = true;
            }
        }
        return isDefaultStrategy;
    }

    @Override
    protected String getServerAddress() {
        // Taken from TrackerUtils.getService(), not from the service passed to the constructor.
        return TrackerUtils.getService().getServerAddress();
    }

    @Override
    protected HashMap<String, String> getPostHead(String param, String md5) {
        return TrackerUtils.getPostHead(param, md5);
    }

    /**
     * Gives the base class the static executor owned by TrackerDatabaseManager, shared by every
     * instance of this class.
     */
    @Override
    protected ExecutorService getTrackerScheduler() {
        return TrackerDatabaseManager.sDBSchedulers;
    }

    /**
     * Returns true once saveLocal has been called, whatever the save's outcome; a failure comes
     * back through onFailed, which forwards the events to the backup service when one exists.
     */
    @Override
    protected boolean addTrackEvent(TrackEvent event) {
        TrackerDatabaseManager.getInstance(mContext)
                .saveLocal(mTableName, event, new AbsTrackerDatabaseManager.OnSQLiteOperationListener() {
                    @Override
                    public void onFailed(List events) {
                        TrackerService trackerService = getBackupTrackerService();
                        if (trackerService != null) {
                            trackerService.onEvent(events);
                        }
                    }
                });
        return true;
    }

    /**
     * Loads ids left over from a failed delete and passes them to the query with the batch size;
     * null means none are pending or the stored text could not be parsed.
     */
    @Override
    protected List<TrackEvent> getBatchTrackEvents(int batch) {
        long[] redundancyIds = getTrackerEvents();
        if (DataTracker.isDebug()) {
            TrackerLog.d(TAG, "get batch track events and redundancy ids = " + Arrays.toString(redundancyIds));
        }
        return TrackerDatabaseManager.getInstance(mContext)
                .query(mTableName, batch, redundancyIds);
    }

    /**
     * Deletes the batch rows and any pending ids in one call. Example: batch ids [3, 4] with
     * "1,2," stored gives [3, 4, 1, 2]; on success the stored list is emptied, on failure
     * "3,4,1,2," replaces it, so the list grows until a delete succeeds.
     */
    @Override
    protected boolean clearTrackEvents(List<TrackEvent> events) {
        boolean success = false;

        ArrayList<Long> trackIds = getDbIds(events);
        // A null or empty batch, or one holding only null events, ends here with false and leaves
        // the stored ids untouched.
        if (trackIds != null && trackIds.size() != 0) {
            ArrayList<Long> redundancyIds = getTrackerEventList();
            if (redundancyIds != null && !redundancyIds.isEmpty()) {
                trackIds.addAll(redundancyIds);
            }
            long[] ids = toLongArray(trackIds);

            if (DataTracker.isDebug()) {
                TrackerLog.d(TAG, "clear track events ids = " + Arrays.toString(ids));
            }
            success = TrackerDatabaseManager.getInstance(mContext)
                    .delete(mTableName, ids);
            if (success) {
                resetTrackerEvents();
            } else {
                // remember the ids so they are skipped and deleted next time
                setTrackerEvents(ids);
            }
        }
        return success;
    }

    @Override
    protected TrackEvent make(Map<String, Object> map) {
        return TrackEvent.make(map);
    }

    /**
     * Returns null, not an empty array, for a null or empty list.
     */
    private long[] toLongArray(List<Long> dbIds) {
        long[] longs = null;
        if (dbIds != null && !dbIds.isEmpty()) {
            longs = new long[dbIds.size()];
            for (int i = 0; i < longs.length; i++) {
                longs[i] = dbIds.get(i);
            }
        }
        return longs;
    }

    /**
     * Skips null entries, so the result can be shorter than the input; it is null only when the
     * input is null or empty.
     */
    private ArrayList<Long> getDbIds(List<TrackEvent> events) {
        ArrayList<Long> ids = null;
        if (events != null && !events.isEmpty()) {
            ids = new ArrayList<>();
            for (int i = 0; i < events.size(); i++) {
                TrackEvent event = events.get(i);
                if (event != null) {
                    ids.add(event.getDbId());
                }
            }
        }
        return ids;
    }

    /**
     * Reopens the private preferences file only when the field is null and a context exists;
     * callers must still handle a null result.
     */
    private SharedPreferences getSharedPreferences() {
        if (mSharedPreferences == null && mContext != null) {
            mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        return mSharedPreferences;
    }

    private long[] getTrackerEvents() {
        long[] ids = null;
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            String temp = sharedPreferences.getString(mTrackerEventSettings, "");
            if (!TextUtils.isEmpty(temp)) {
                // StringTokenizer skips the empty piece after the trailing comma, so "3,4," yields
                // [3, 4] and countTokens sizes the array exactly.
                StringTokenizer st = new StringTokenizer(temp, ",");

                try {
                    ids = new long[st.countTokens()];
                    int i = 0;
                    while (st.hasMoreElements()) {
                        ids[i] = Long.parseLong(st.nextToken());
                        i++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ids = null;
                }
            }
        }
        return ids;
    }

    /**
     * Same parse as getTrackerEvents, returned as a list so clearTrackEvents can append it to the
     * batch ids.
     */
    private ArrayList<Long> getTrackerEventList() {
        ArrayList<Long> ids = null;
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            String temp = sharedPreferences.getString(mTrackerEventSettings, "");
            if (!TextUtils.isEmpty(temp)) {
                StringTokenizer st = new StringTokenizer(temp, ",");

                try {
                    ids = new ArrayList<>();
                    while (st.hasMoreElements()) {
                        ids.add(Long.parseLong(st.nextToken()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ids = null;
                }
            }
        }
        return ids;
    }

    /**
     * Clears by storing an empty string, which both readers treat as no pending ids; skips the
     * write when already empty, and commit() writes synchronously.
     */
    private void resetTrackerEvents() {
        final SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences == null) {
            return;
        }
        String temp = sharedPreferences.getString(mTrackerEventSettings, "");
        if (!TextUtils.isEmpty(temp)) {
            sharedPreferences.edit()
                    .putString(mTrackerEventSettings, "")
                    .commit();
        }
    }

    /**
     * Overwrites the stored text instead of appending, so callers pass the full merged id set;
     * nothing is written for a null or empty array.
     */
    private void setTrackerEvents(long[] ids) {
        if (ids == null || ids.length == 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            sb.append(ids[i])
                    .append(",");
        }
        final SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            sharedPreferences.edit()
                    .putString(mTrackerEventSettings, sb.toString())
                    .commit();
        }
    }
}
