/*
 * Buffers tracking events in storage supplied by a subclass and uploads them in batches as one
 * JSON array through the configured HTTP provider. onEvent stores each event and raises a cached
 * count. When the count reaches the strategy's maximum, an immediate post is scheduled, and a
 * fixed-rate timer also posts on the strategy's period. post() starts one read-and-post cycle at a
 * time, guarded by mIsPosting, on the subclass's executor. A successful upload clears the sent
 * events and reads the next batch, so storage is drained until an empty batch or a failure resets
 * the flag and the count.
 */
package com.norvarel.platform.datatracker.service;

import android.content.Context;
import android.text.TextUtils;

import com.norvarel.platform.datatracker.HttpRequestCallback;
import com.norvarel.platform.datatracker.IStrategy;
import com.norvarel.platform.datatracker.TrackEvent;
import com.norvarel.platform.datatracker.TrackerConfig;
import com.norvarel.platform.datatracker.TrackerService;
import com.norvarel.platform.datatracker.utils.TrackerLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbsTrackerService<T extends TrackEvent> implements TrackerService<T>, IPostResultCallBack<T> {

    private static final String TAG = AbsTrackerService.class.getSimpleName();

    /**
     * 处理上报任务、只允许一个复用的execute thread执行
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        // The factory is static, so this counter is shared by every instance and thread names run
        // dataTracker_task_1, dataTracker_task_2 and onward across all services.
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "dataTracker_task_" + mCount.getAndIncrement());
        }
    };

    /**
     * One scheduler per instance, created lazily by whichever of the periodic or single task runs
     * first. It only triggers post(), while the upload itself runs on getTrackerScheduler().
     */
    private ScheduledExecutorService mScheduleExecutor;

    /**
     * 策略配置选项
     */
    private IStrategy mStrategy;
    /**
     * 是否正在发送过程中
     */
    private AtomicBoolean mIsPosting = new AtomicBoolean(false);
    /**
     * 已缓存的事件计数
     */
    private AtomicInteger mEventCachedCount = new AtomicInteger(0);
    /**
     * 备份的track service
     */
    private TrackerService mBackupTrackerService;

    /**
     * 读取数据库并上报任务
     */
    private Runnable mReadAndPostRunnable = new Runnable() {
        @Override
        public void run() {
            // A cycle reads one batch from storage and hands it to executeRunnable. Its callbacks
            // either loop back here through onPostSuccess or end the cycle by resetting the flag.
            int count = getBatchEventCount();
            List<T> events = getBatchTrackEvents(count);
            executeRunnable(mContext, events);
        }
    };
    protected Context mContext;


    /**
     * mStrategy must be assigned before executePeriodTask, because the period is read from it, and
     * the timer starts as soon as the object is built.
     */
    public AbsTrackerService(Context context, IStrategy strategy, TrackerService backupTrackerService) {
        mContext = context;
        mStrategy = strategy;
        mBackupTrackerService = backupTrackerService;
        executePeriodTask();
    }

    /**
     * 按照周期上报Tracker日志
     */
    private void executePeriodTask() {
        if (mScheduleExecutor == null) {
            mScheduleExecutor = Executors.newScheduledThreadPool(1, sThreadFactory);
        }
        // A period of zero or less, including the 0 returned with no strategy, disables the timer.
        // That leaves only count-triggered and explicit posts.
        final long periodSeconds = getPeriodSeconds();
        TrackerLog.d(TAG, "Tracker: execute period task to post statistic log and period time = " + periodSeconds);
        if (periodSeconds <= 0) {
            return;
        }
        // With a 60-second period, the first post runs after 60 000 ms and then every 60 000 ms.
        // Exceptions are caught inside the task because a fixed-rate task that throws is not run
        // again.
        mScheduleExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    post();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, periodSeconds * 1000, periodSeconds * 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * 直接上传
     */
    private void executeSingleTask() {
        if (mScheduleExecutor == null) {
            mScheduleExecutor = Executors.newScheduledThreadPool(1, sThreadFactory);
        }
        TrackerLog.d(TAG, "Tracker: execute single task to post statistic log");
        // Runs post() with no delay on the scheduler thread, so onEvent does not wait. post()
        // still drops the request if a cycle is already running.
        mScheduleExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    post();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0, TimeUnit.MILLISECONDS);
    }

    private void checkTracker() {
        int maxEventCount = getMaxEventCount();
        // With no strategy the maximum is 0, so every event schedules a post. With a maximum of
        // 50, the 50th cached event triggers one. The count is set back to 0 when a cycle ends,
        // which also drops events added while it ran.
        if (mEventCachedCount.get() >= maxEventCount) {
            executeSingleTask();
        }
    }

    @Override
    public void onEvent(T model) {
        addTrackEvent(model);
        mEventCachedCount.incrementAndGet();
        checkTracker();
    }

    @Override
    public void onEvent(List<T> events) {
        // Null elements are skipped and not counted, and the threshold is checked once after the
        // whole list is stored.
        if (events == null || events.isEmpty()) {
            return;
        }
        for (T model : events) {
            if (model != null) {
                addTrackEvent(model);
                mEventCachedCount.incrementAndGet();
            }
        }
        checkTracker();
    }

    @Override
    public void onEvent(Map<String, Object> params) {
        onEvent(make(params));
    }

    public TrackerService getBackupTrackerService() {
        return mBackupTrackerService;
    }

    public void setBackupTrackerService(TrackerService backupTrackerService) {
        this.mBackupTrackerService = backupTrackerService;
    }

    protected int getBatchEventCount() {
        int count = 0;
        if (mStrategy != null) {
            count = mStrategy.getBatchEventCount();
        }
        // A strategy value of -1 gives 10, while 0 stays 0 and is passed to getBatchTrackEvents as
        // is.
        return count < 0 ? 10 : count;
    }

    protected int getMaxEventCount() {
        return mStrategy != null ? mStrategy.getPostMaxEventCount() : 0;
    }

    protected long getPeriodSeconds() {
        return mStrategy != null ? mStrategy.getPostPeriodSeconds() : 0;
    }

    @Override
    public void post() {
        TrackerLog.d(TAG, "Tracker: Start to post statistic log");
        ExecutorService scheduler = getTrackerScheduler();
        if (scheduler != null) {
            // Only the caller that flips the flag from false to true starts a cycle. Later calls
            // are dropped until resetPostStatus clears it.
            if (mIsPosting.compareAndSet(false, true)) {
                scheduler.execute(mReadAndPostRunnable);
            } else {
                TrackerLog.d(TAG, "Tracker: Try to post statistic when app is posting and ignore this request!!!");
            }
        }
    }

    @Override
    public void post(final List<T> entryList) {
        ExecutorService scheduler = getTrackerScheduler();
        if (scheduler != null) {
            scheduler.execute(new Runnable() {
                @Override
                public void run() {
                    executeRunnable(mContext, entryList);
                }
            });
        }
    }

    @Override
    public void post(T entry) {
        if (entry != null) {
            List<T> list = new ArrayList<>();
            list.add(entry);
            post(list);
        }
    }

    private void executeRunnable(Context context, final List<T> entryList) {
        // Each early return reports through onPostFinished or onPostFailed, and the upload reports
        // through the callback below, so the posting flag is released on these paths.
        if (context == null) {
            onPostFailed(null, new NullPointerException("Tracker try to post and context is Null"));
            return;
        }
        if (entryList == null || entryList.isEmpty()) {
            onPostFinished();
            return;
        }

        String content;
        try {
            JSONArray jsonArray = new JSONArray();
            for (T entry : entryList) {
                if (entry != null) {
                    // Each non-null entry's toJson text is parsed into a JSONObject so the body is
                    // one JSON array. One entry that fails to parse fails the whole batch.
                    JSONObject jsonObject = new JSONObject(entry.toJson());
                    jsonArray.put(jsonObject);
                }
            }
            content = jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
            onPostFailed(entryList, e);
            return;
        }

        if (TextUtils.isEmpty(content)) {
            TrackerLog.e(TAG, "Tracker: build report events content failed, body = null");
            onPostFailed(entryList, new NullPointerException("Tracker try to post content failed & body is Null"));
            return;
        }
        // Version headers come from the first entry that is not null, for the whole batch.
        T entry = null;
        for (int i = 0; entry == null && i < entryList.size(); i++) {
            entry = entryList.get(i);
        }
        if (entry == null) {
            onPostFailed(entryList, new NullPointerException("Tracker try to post and every entry is Null"));
            return;
        }
        HashMap<String, String> headerMap = getPostHead(entry.getVersionCode(), entry.getVersionName());
        TrackerLog.d(TAG, "Tracker: 上报：" + content);
        TrackerConfig.get().getProvider().postString(getServerAddress(), headerMap, content, new HttpRequestCallback() {
            @Override
            public void onSuccess(int statusCode, String message) {
                // Only 2xx counts as success: 204 leads to onPostSuccess, while 304 or 500 is
                // reported as a failure carrying the status.
                if (statusCode >= 200 && statusCode < 300) {
                    TrackerLog.d(TAG, "Tracker: Post statistic onSuccess statusCode:" + statusCode + ", response:" + message);
                    onPostSuccess(entryList);
                } else {
                    TrackerLog.d(TAG, "Tracker: Post statistic onFailed statusCode:" + statusCode + ", response:" + message);
                    onPostFailed(entryList, new Exception("Statistic StatusCode: " + statusCode + ", failed"));
                }
            }

            @Override
            public void onFailed(String message, Throwable throwable) {
                TrackerLog.d(TAG, "Tracker: Post statistic onFailed " + message);
                onPostFailed(entryList, throwable);
            }

            @Override
            public void onCancel() {
                TrackerLog.d(TAG, "Tracker: Post statistic onCancel ");
                onPostFailed(entryList, new UnsupportedOperationException("Tracker: Post statistic onCancel"));
                throw new UnsupportedOperationException("Tracker: Post statistic onCancel");
            }
        });
    }

    private void resetPostStatus() {
        mIsPosting.set(false);
        mEventCachedCount.set(0);
    }

    @Override
    public void onPostFinished() {
        resetPostStatus();
    }

    @Override
    public void onPostFailed(List<T> entryList, Throwable throwable) {
        resetPostStatus();
    }

    @Override
    public void onPostSuccess(final List<T> entryList) {
        if (mContext == null || entryList == null || entryList.isEmpty()) {
            resetPostStatus();
            return;
        }
        ExecutorService scheduler = getTrackerScheduler();
        if (scheduler == null) {
            resetPostStatus();
            return;
        }
        // Clearing and the next read run as one task on the tracker executor, so the sent batch is
        // cleared before storage is read again. An empty read ends the cycle through
        // onPostFinished.
        scheduler.execute(new Runnable() {
            @Override
            public void run() {
                clearTrackEvents(entryList);
                mReadAndPostRunnable.run();
            }
        });
    }

    /**
     * "com.app:remote" gives "remote", and "a:b:c" gives "c" because the last colon is used. A
     * name without a colon, one ending in a colon, or null or empty input gives "".
     */
    protected String getProcessNameSuffix(final String processName) {
        if (TextUtils.isEmpty(processName)) {
            return "";
        }
        String processSuffix = "";
        try {
            if (processName.contains(":")) {
                final int colonIndex = processName.lastIndexOf(":");
                processSuffix = processName.substring(colonIndex + 1, processName.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processSuffix;
    }

    protected abstract String getServerAddress();

    protected abstract HashMap<String, String> getPostHead(String versionCode, String versionName);

    protected abstract ExecutorService getTrackerScheduler();

    protected abstract boolean addTrackEvent(final T entry);

    protected abstract List<T> getBatchTrackEvents(int maxCount);

    protected abstract boolean clearTrackEvents(List<T> entryList);

    protected abstract T make(Map<String, Object> params);
}
