/*
 * Keeps InnoTrackEvent records in a local SQLite table through InnoTrackerDatabaseManager and
 * supplies the hooks AbsTrackerService calls to add, read in batches, clear, build events and
 * reach the server. It uses its own table base name, preferences file and key, so its state never
 * mixes with the plain tracker's, and it takes its address and headers from the inno variants in
 * TrackerUtils. Table name and preferences key are derived from process and strategy, so each
 * non-main process and non-default strategy is kept apart. Ids whose delete failed are saved as
 * comma-separated text, handed to the next batch query, and deleted with the next batch, after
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
import com.norvarel.platform.datatracker.InnoTrackEvent;
import com.norvarel.platform.datatracker.TrackerConfig;
import com.norvarel.platform.datatracker.TrackerService;
import com.norvarel.platform.datatracker.db.AbsTrackerDatabaseManager;
import com.norvarel.platform.datatracker.db.InnoTrackerDatabaseManager;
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
 * Backend for InnoTrackEvent records; the generic base class reaches it only through the
 * overridden hooks below.
 */
public class InnoDelayTrackerService extends AbsTrackerService<InnoTrackEvent> {
    private static final String TAG = InnoDelayTrackerService.class.getSimpleName();
    private static final String TABLE_NAME = "inno_logs";
    private static final String KEY_INNO_TRACKER_EVENT = "key_inno_tracker_event";
    private static final String SHARED_PREFERENCES_NAME = "inno_data_tracker_shared_preferences";
    /**
     * Table for this instance, for example "inno_logs" or a suffixed form; set once, so equivalent
     * services in one process share it.
     */
    private final String mTableName;
    /**
     * Preferences key for the pending-delete id text, suffixed the same way as the table so each
     * table has its own list.
     */
    private final String mInnoTrackerEventSettings;
    /**
     * Points at "inno_data_tracker_shared_preferences", a file separate from the plain tracker's.
     */
    private SharedPreferences mSharedPreferences;


    public InnoDelayTrackerService(Context context, IStrategy strategy, TrackerService service) {
        super(context, strategy, service);
        mSharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        mTableName = getStrategyKey(context, strategy, TABLE_NAME);
        mInnoTrackerEventSettings = getStrategyKey(context, strategy, KEY_INNO_TRACKER_EVENT);
        // Made before any add, query or delete can reach mTableName.
        InnoTrackerDatabaseManager.getInstance(context)
                .createTable(mTableName);
    }

    /**
     * Process suffix first, strategy values second. Example: "inno_logs" in a non-main process
     * with suffix "sync" and a strategy of max 20, period 60, batch 5 becomes
     * "inno_logs_sync_max20_period60_batch5"; in the main process with a default-equal strategy it
     * stays "inno_logs".
     */
    private String getStrategyKey(Context context, IStrategy strategy, String key) {
        // keys of non-main processes get the process name suffix
        if (!ProcessUtils.isAppMainProcess(context)) {
            String processNameSuffix = getProcessNameSuffix(ProcessUtils.getProcessName(context));
            if (!TextUtils.isEmpty(processNameSuffix)) {
                key = key + "_" + processNameSuffix;
            }
        }

        // Null or default-equal strategies skip the suffix and share the base table and list.
        if (strategy != null && !isDefaultStrategy(strategy)) {
            int postMaxEventCount = strategy.getPostMaxEventCount();
            long postPeriodSeconds = strategy.getPostPeriodSeconds();
            int batchEventCount = strategy.getBatchEventCount();
            StringBuilder sb = new StringBuilder();
            sb.append(key)
                    .append("_")
                    .append("max")
                    .append(postMaxEventCount)
                    .append("_")
                    .append("period")
                    .append(postPeriodSeconds)
                    .append("_")
                    .append("batch")
                    .append(batchEventCount);
            key = sb.toString();
        }
        return key;
    }

    /**
     * Equality here means matching post max count, period and batch count only; the reference is
     * the provider's strategy or, lacking one, a fresh DelayTrackerStrategy. A null argument gives
     * false.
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
        // Uses the inno server address, so these events go to a different endpoint from the plain
        // tracker's.
        return TrackerUtils.getService().getInnoServerAddress();
    }

    @Override
    protected HashMap<String, String> getPostHead(String param, String md5) {
        return TrackerUtils.getInnoPostHead(param, md5);
    }

    @Override
    protected ExecutorService getTrackerScheduler() {
        // Static executor owned by InnoTrackerDatabaseManager, shared by all instances of this
        // class.
        return InnoTrackerDatabaseManager.sDBSchedulers;
    }

    @Override
    protected boolean addTrackEvent(InnoTrackEvent event) {
        // The return value does not wait on the save; failed events reach onFailed and are handed
        // to the backup service if there is one.
        InnoTrackerDatabaseManager.getInstance(mContext)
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
     * Passes any ids left from a failed delete to the query alongside the batch size; null means
     * nothing is pending or the stored text failed to parse.
     */
    @Override
    protected List<InnoTrackEvent> getBatchTrackEvents(int batch) {
        long[] redundancyIds = getInnoTrackerEvents();
        if (DataTracker.isDebug()) {
            TrackerLog.d(TAG, "inno delay tracker get batch track events and redundancy ids = " + Arrays.toString(redundancyIds));
        }

        return InnoTrackerDatabaseManager.getInstance(mContext)
                .query(mTableName, batch, redundancyIds);
    }

    /**
     * Merges the batch ids with the pending ids and deletes them together. Example: batch [8, 9]
     * and stored "5," give [8, 9, 5]; success empties the stored text, failure stores "8,9,5,", so
     * pending ids accumulate until one delete succeeds.
     */
    @Override
    protected boolean clearTrackEvents(List<InnoTrackEvent> batchEvents) {
        boolean success = false;

        ArrayList<Long> trackIds = getDbIds(batchEvents);
        // No usable ids (null or empty batch, or only null events) means false with the stored
        // list left as it was.
        if (trackIds != null && trackIds.size() != 0) {
            ArrayList<Long> redundancyIds = getInnoTrackerEventList();
            if (redundancyIds != null && !redundancyIds.isEmpty()) {
                trackIds.addAll(redundancyIds);
            }
            long[] ids = toLongArray(trackIds);

            if (DataTracker.isDebug()) {
                TrackerLog.d(TAG, "inno delay tracker clear track events ids = " + Arrays.toString(ids));
            }
            success = InnoTrackerDatabaseManager.getInstance(mContext)
                    .delete(mTableName, ids);
            if (success) {
                resetInnoTrackerEvents();
            } else {
                // remember the ids so they are skipped and deleted next time
                setInnoTrackerEvents(ids);
            }
        }
        return success;
    }

    @Override
    protected InnoTrackEvent make(Map<String, Object> map) {
        return InnoTrackEvent.make(map);
    }

    /**
     * Gives null for a null or empty list, never an empty array.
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
     * Null events are skipped; the result is null only for a null or empty input.
     */
    private ArrayList<Long> getDbIds(List<InnoTrackEvent> events) {
        ArrayList<Long> ids = null;
        if (events != null && !events.isEmpty()) {
            ids = new ArrayList<>();
            for (int i = 0; i < events.size(); i++) {
                InnoTrackEvent event = events.get(i);
                if (event != null) {
                    ids.add(event.getDbId());
                }
            }
        }
        return ids;
    }

    /**
     * Reopens preferences only if the field is null and mContext is set, so the result can still
     * be null.
     */
    private SharedPreferences getSharedPreferences() {
        if (mSharedPreferences == null && mContext != null) {
            mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        return mSharedPreferences;
    }

    private long[] getInnoTrackerEvents() {
        long[] ids = null;
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            String temp = sharedPreferences.getString(mInnoTrackerEventSettings, "");
            if (!TextUtils.isEmpty(temp)) {
                // The trailing comma leaves an empty piece that StringTokenizer ignores, so "8,9,"
                // gives two tokens and a two-slot array.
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
     * List form of the same parse, used by clearTrackEvents to append pending ids to the batch.
     */
    private ArrayList<Long> getInnoTrackerEventList() {
        ArrayList<Long> ids = null;
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            String temp = sharedPreferences.getString(mInnoTrackerEventSettings, "");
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
     * An empty string means no pending ids to both readers; the synchronous commit() is skipped
     * when the value is already empty.
     */
    private void resetInnoTrackerEvents() {
        final SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences == null) {
            return;
        }
        String temp = sharedPreferences.getString(mInnoTrackerEventSettings, "");
        if (!TextUtils.isEmpty(temp)) {
            sharedPreferences.edit()
                    .putString(mInnoTrackerEventSettings, "")
                    .commit();
        }
    }

    /**
     * Replaces the stored text with the given ids, each followed by a comma; a null or empty array
     * leaves it unchanged.
     */
    private void setInnoTrackerEvents(long[] ids) {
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
                    .putString(mInnoTrackerEventSettings, sb.toString())
                    .commit();
        }
    }
}
