/*
 * Keeps command tracking events in a SQLite table and plugs that storage into the parent's batch
 * upload cycle. The table name and a SharedPreferences key are built once from a base name, adding
 * the process suffix in non-main processes and the strategy values when they differ from the
 * default, so each such process and custom strategy gets its own table. After a successful upload
 * the sent rows are deleted by id. If that delete fails, the ids are kept in SharedPreferences as
 * a comma list, passed to the next query and merged into the next delete.
 */
package com.norvarel.platform.datatracker.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norvarel.framework.core.utils.ProcessUtils;
import com.norvarel.platform.datatracker.CmdTrackEvent;
import com.norvarel.platform.datatracker.DataTracker;
import com.norvarel.platform.datatracker.IDataTrackerProvider;
import com.norvarel.platform.datatracker.IStrategy;
import com.norvarel.platform.datatracker.TrackerConfig;
import com.norvarel.platform.datatracker.TrackerService;
import com.norvarel.platform.datatracker.db.AbsTrackerDatabaseManager;
import com.norvarel.platform.datatracker.db.CmdTrackerDatabaseManager;
import com.norvarel.platform.datatracker.utils.TrackerLog;
import com.norvarel.platform.datatracker.utils.TrackerUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;

public class CmdDelayTrackerService extends AbsTrackerService<CmdTrackEvent> {

    private static final String TAG = CmdDelayTrackerService.class.getSimpleName();

    private static final String TABLE_NAME = "cmd_logs";
    private static final String KEY_CMD_TRACKER_EVENT = "key_cmd_tracker_event";
    private static final String SHARED_PREFERENCES_NAME = "cmd_data_tracker_shared_preferences";


    private final String mTableName;
    private final String mCmdTrackerEventSettings;

    private SharedPreferences mSharedPreferences;


    public CmdDelayTrackerService(Context context, IStrategy strategy, TrackerService backupTrackerService) {
        super(context, strategy, backupTrackerService);
        // By this point the super constructor has already started the periodic timer, before the
        // preferences and table name are set here.
        mSharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

        mTableName = getStrategyKey(context, strategy, TABLE_NAME);
        mCmdTrackerEventSettings = getStrategyKey(context, strategy, KEY_CMD_TRACKER_EVENT);

        CmdTrackerDatabaseManager databaseManager = CmdTrackerDatabaseManager.getInstance(context);
        // The table is created at construction so that later saves, queries and deletes run
        // against it.
        databaseManager.createTable(mTableName);
    }

    private String getStrategyKey(Context context, IStrategy strategy, String key) {
        //多进程处理
        if (!ProcessUtils.isAppMainProcess(context)) {//非主进程独立查询表
            String processName = ProcessUtils.getProcessName(context);
            String suffix = getProcessNameSuffix(processName);
            if (!TextUtils.isEmpty(suffix)) {
                key += "_" + suffix;
            }
        }

        //策略处理
        if (strategy != null) {
            if (!isDefaultStrategy(strategy)) {
                int max = strategy.getPostMaxEventCount();
                long period = strategy.getPostPeriodSeconds();
                int batch = strategy.getBatchEventCount();
                // A non-default strategy with max 50, period 30 and batch 20 turns "cmd_logs_push"
                // into "cmd_logs_push_max50_period30_batch20". A strategy equal to the default
                // adds nothing, so default configurations share one table.
                key = key + "_max" + max + "_period" + period + "_batch" + batch;
            }
        }
        return key;
    }

    private boolean isDefaultStrategy(IStrategy strategy) {
        if (strategy == null) {
            return false;
        }
        IStrategy defaultStrategy = null;
        IDataTrackerProvider provider = TrackerConfig.get().getProvider();
        if (provider != null) {
            defaultStrategy = provider.getTrackerStrategy();
        }

        // The provider's strategy is the reference. DelayTrackerStrategy is used when there is no
        // provider or the provider returns none.
        if (defaultStrategy == null) {
            defaultStrategy = new DelayTrackerStrategy();
        }

        // All three values must match for the strategy to count as default.
        if (defaultStrategy.getPostMaxEventCount() != strategy.getPostMaxEventCount()
                || defaultStrategy.getPostPeriodSeconds() != strategy.getPostPeriodSeconds()
                || defaultStrategy.getBatchEventCount() != strategy.getBatchEventCount()) {
            return false;
        }

        return true;
    }

    @Override
    protected String getServerAddress() {
        return TrackerUtils.getService().getCmdServerAddress();
    }

    @Override
    protected HashMap<String, String> getPostHead(String versionCode, String versionName) {
        return TrackerUtils.getCmdPostHead(versionCode, versionName);
    }

    @Override
    protected ExecutorService getTrackerScheduler() {
        // Uploads run on the database manager's static executor, which every instance shares.
        return CmdTrackerDatabaseManager.sDBSchedulers;
    }

    @Override
    protected boolean addTrackEvent(CmdTrackEvent entry) {
        CmdTrackerDatabaseManager databaseManager = CmdTrackerDatabaseManager.getInstance(mContext);
        // Returns true whatever the save outcome. A failed save is seen only through this
        // listener, which forwards the list to the backup service when one is set.
        databaseManager.saveLocal(mTableName, entry, new AbsTrackerDatabaseManager.OnSQLiteOperationListener() {
            @Override
            public void onFailed(List list) {
                TrackerService trackerService = getBackupTrackerService();
                if (trackerService != null) {
                    trackerService.onEvent(list);
                }
            }
        });
        return true;
    }

    @Override
    protected List<CmdTrackEvent> getBatchTrackEvents(int maxCount) {

        // Ids whose earlier delete failed are read from SharedPreferences and passed to the query
        // together with the batch size. The value is null when none are stored.
        long[] redundancyIds = getCmdTrackerEvents();
        if (DataTracker.isDebug()) {
            TrackerLog.d(TAG, "cmd delay tracker get batch track events and redundancy ids = " + Arrays.toString(redundancyIds));
        }
        CmdTrackerDatabaseManager databaseManager = CmdTrackerDatabaseManager.getInstance(mContext);
        return databaseManager.query(mTableName, maxCount, redundancyIds);
    }

    @Override
    protected boolean clearTrackEvents(List<CmdTrackEvent> entryList) {
        ArrayList<Long> idList = getDbIds(entryList);
        // With no ids there is nothing to delete, and the stored ids are left untouched.
        if (idList == null || idList.size() == 0) {
            return false;
        }

        //删除冗余的ids
        ArrayList<Long> redundancyIds = getCmdTrackerEventList();
        if (redundancyIds != null && !redundancyIds.isEmpty()) {
            // Merging the stored ids means one successful delete also removes rows left by an
            // earlier failed delete. An id can appear twice if it is in both lists.
            idList.addAll(redundancyIds);
        }


        long[] ids = toLongArray(idList);
        if (DataTracker.isDebug()) {
            TrackerLog.d(TAG, "cmd delay tracker clear track events ids = " + Arrays.toString(ids));
        }
        CmdTrackerDatabaseManager databaseManager = CmdTrackerDatabaseManager.getInstance(mContext);
        boolean success = databaseManager.delete(mTableName, ids);
        // On success the stored list is cleared. On failure it is overwritten with every id just
        // tried, which already includes the earlier stored ones, so none are dropped.
        if (success) {
            resetCmdTrackerEvents();
        } else {
            setCmdTrackerEvents(ids);
        }

        return success;
    }

    @Override
    protected CmdTrackEvent make(Map<String, Object> params) {
        return CmdTrackEvent.make(params);
    }

    private long[] toLongArray(List<Long> idList) {
        long[] allIds = null;
        // Returns null rather than an empty array for a null or empty list.
        if (idList != null && !idList.isEmpty()) {
            allIds = new long[idList.size()];
            for (int i = 0; i < allIds.length; i++) {
                allIds[i] = idList.get(i);
            }
        }
        return allIds;
    }

    private ArrayList<Long> getDbIds(List<CmdTrackEvent> entryList) {
        ArrayList<Long> idList = null;
        if (entryList != null && !entryList.isEmpty()) {
            idList = new ArrayList<>();
            for (int i = 0; i < entryList.size(); i++) {
                CmdTrackEvent entry = entryList.get(i);
                // Null entries are skipped, so the id list can be shorter than the batch.
                if (entry != null) {
                    idList.add(entry.getDbId());
                }
            }
        }
        return idList;
    }

    //需要保存到持久化存储的保险措施

    private SharedPreferences getSharedPreferences() {
        // Re-creates the preferences handle when it is null and a context exists.
        if (mSharedPreferences == null && mContext != null) {
            mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        return mSharedPreferences;
    }

    private long[] getCmdTrackerEvents() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences == null) {
            return null;
        }
        String ids = sharedPreferences.getString(mCmdTrackerEventSettings, "");
        if (TextUtils.isEmpty(ids)) {
            return null;
        }
        // StringTokenizer skips empty tokens, so the trailing comma written by setCmdTrackerEvents
        // is ignored: "3,4," gives {3, 4}. A single token that is not a number makes the whole
        // result null.
        StringTokenizer tokenizer = new StringTokenizer(ids, ",");
        long[] eventIds = null;
        try {
            eventIds = new long[tokenizer.countTokens()];
            int i = 0;
            while (tokenizer.hasMoreElements()) {
                String id = tokenizer.nextToken();
                eventIds[i] = Long.parseLong(id);
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
            eventIds = null;
        }

        return eventIds;
    }

    private ArrayList<Long> getCmdTrackerEventList() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences == null) {
            return null;
        }
        String ids = sharedPreferences.getString(mCmdTrackerEventSettings, "");
        if (TextUtils.isEmpty(ids)) {
            return null;
        }
        // Uses the same parsing as getCmdTrackerEvents but builds a list so it can be appended to.
        // A bad token here also yields null.
        StringTokenizer tokenizer = new StringTokenizer(ids, ",");
        ArrayList<Long> eventIds = null;
        try {
            eventIds = new ArrayList<>();
            while (tokenizer.hasMoreElements()) {
                String id = tokenizer.nextToken();
                eventIds.add(Long.parseLong(id));
            }
        } catch (Exception e) {
            eventIds = null;
            e.printStackTrace();
        }

        return eventIds;
    }

    private void resetCmdTrackerEvents() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences == null) {
            return;
        }
        String ids = sharedPreferences.getString(mCmdTrackerEventSettings, "");
        // Skips the write when nothing is stored. commit writes synchronously on the calling
        // thread.
        if (TextUtils.isEmpty(ids)) {
            return;
        }
        sharedPreferences.edit().putString(mCmdTrackerEventSettings, "").commit();
    }

    private void setCmdTrackerEvents(long[] allIds) {
        if (allIds == null || allIds.length == 0) {
            return;
        }
        StringBuilder localStringBuilder = new StringBuilder();
        for (int i = 0; i < allIds.length; i++) {
            // Each id is followed by a comma, so {3, 4} is stored as "3,4,".
            localStringBuilder.append(allIds[i]).append(",");
        }
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            sharedPreferences.edit().putString(mCmdTrackerEventSettings, localStringBuilder.toString()).commit();
        }
    }
}
