/*
 * Stores tracked events in EventDatabase and uploads them in batches of up to 50. track and
 * enqueue save each event on a single worker thread, so writes happen one at a time in call order.
 * uploadTask reads a batch, turns it into a JSON array and posts it. On a 2xx reply, uploadBatch
 * deletes the sent rows on BackgroundExecutor and runs uploadTask again, looping until the query
 * returns nothing. The uploading flag is set to false at every point where the loop stops.
 */
package com.norvarel.qukan.lib.statistic;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.log.Logger;
import com.norvarel.framework.http.napi.HttpRequest;
import com.norvarel.framework.http.napi.handler.ResponseHandler;
import com.norvarel.qukan.app.AppConfig;
import com.norvarel.qukan.lib.ApiClient;
import com.norvarel.qukan.lib.statistic.executor.BackgroundExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发送事件实现类
 */
class EventReporter implements ReportDispatcher {
    public static int retryDelayMs = 60 * 1000;
    /**
     * Set to false at each exit of the upload loop: an empty batch, a missing Application, a
     * failure while building the body, or a failed request.
     */
    private AtomicBoolean uploading = new AtomicBoolean(false);

    /**
     * One core thread, one maximum thread and an unbounded queue: saves run strictly one at a time
     * in submission order, and no task is rejected. The 24-hour keep-alive has no effect, because
     * the pool never grows past its core thread.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 24, TimeUnit.HOURS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread mThread = new Thread(r);
            mThread.setName("event_trans_worker_delay");
            return mThread;
        }
    });
    private Runnable uploadTask = new Runnable() {
        // Captured when the task is created; if App.get() was null then, run tries again and gives
        // up, setting uploading to false, if it is still null.
        Application application = App.get();

        @Override
        public void run() {
            if (application == null) {
                Application ctx = App.get();
                if (ctx == null) {
                    uploading.set(false);
                    return;
                }
                application = ctx;
            }
            final List<NewReportEvent> list = EventDatabase.getInstance(application).queryEvents(50);

            // A null or empty batch goes through uploadBatch, which sets uploading to false and
            // ends the loop.
            if (list == null || list.isEmpty()) {
                uploadBatch(list);
                return;
            }

            String content;
            try {
                JSONArray array = new JSONArray();
                JSONObject object;
                for (NewReportEvent event : list) {
                    // Each event's JSON string is parsed back into a JSONObject so the array holds
                    // objects, not quoted strings. One unparsable event aborts the whole batch,
                    // and its rows stay in the database.
                    object = new JSONObject(event.toJson());
                    array.put(object);
                }
                content = array.toString();
            } catch (Exception e) {
                e.printStackTrace();
                onUploadError(list, e);
                return;
            }

            if (TextUtils.isEmpty(content)) {
                Logger.e("Statistic", "build report events content failed, body = null");
                onUploadError(list, new NullPointerException(""));
                return;
            }
            // versionCode holds the app id and versionName the app key (see the NewReportEvent
            // constructor), so this matches the (appId, appKey) order DirectEventReporter uses. A
            // batch of events saved under different values is sent with the first event's values.
            NewReportEvent first = list.get(0);
            HashMap<String, String> headers = ReportParams.buildParams(first.getVersionCode(), first.getVersionName());


            if (AppConfig.isDebug()) {
                Logger.e("Report", "上报：" + content);
            }
            ApiClient.getInstance().post(ReportEndpoint.reportUrl, headers, content, new ResponseHandler() {

                @Override
                public void onSuccess(@Nullable HttpRequest request, int statusCode, Object o) {
                    handleResult(request, statusCode, (String) o);
                }

                public void handleResult(@Nullable HttpRequest request, int statusCode, String response) {
                    if (statusCode < 200 || statusCode >= 300) {
                        Logger.d("Statistic", "onFailed " + " statusCode:" + statusCode + ", response:" + response);
                        // On a non-2xx status the rows are kept, so the same events are queried
                        // again the next time the loop runs.
                        onUploadError(list, new Exception("Statistic StatusCode: " + statusCode + ", failed"));
                    } else {
                        Logger.d("Statistic", "onSuccess " + response);
                        // Only a 2xx reply deletes the batch; the next run then queries the
                        // following 50 events.
                        uploadBatch(list);
                    }
                }

                @Override
                public void onFailed(@Nullable HttpRequest request, String msg, Throwable t) {
                    Logger.d("Statistic", "onFailed " + msg);
                    onUploadError(list, t);
                }

                @Override
                public void onCancel(@Nullable HttpRequest request) {
                    throw new UnsupportedOperationException("WTF");
                }
            });
        }
    };
    private HandlerThread handlerThread;
    private Handler handler;

    EventReporter() {
        // Started here so its looper exists before the Handler is built on it.
        handlerThread = new HandlerThread("event_post_scheduler", 1);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void track(final int cmd, final Map<String, Object> extras) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                save(NewReportEvent.make(cmd, extras));
            }
        });
    }

    @Override
    public void enqueue(final NewReportEvent event) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                save(event);
            }
        });
    }

    private void save(NewReportEvent event) {
        logDebug(event);

        Application application = App.get();
        if (application != null) {
            // Without an Application the event is dropped, because the database needs a context.
            EventDatabase.getInstance(application).addEvent(event);
        }
    }

    private void logDebug(NewReportEvent event) {
        if (App.debug) {
            try {
                Logger.d("Statistic", "Track: " + event.toJson());
            } catch (Exception e) {
            }
        }
    }

    private void uploadBatch(final List<NewReportEvent> list) {
        final Application application = App.get();
        if (application == null) {
            uploading.set(false);
            return;
        }

        if (list == null || list.isEmpty()) {
            uploading.set(false);
        } else {
            // 删除已上报的事件后继续上报下一批
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The rows are deleted on this thread before the next query, so the next batch
                    // cannot contain them again.
                    EventDatabase.getInstance(application).deleteEventsTask(list).run();
                    uploadTask.run();
                }
            });
        }
    }

    private void onUploadError(List<NewReportEvent> list, Throwable throwable) {
        // Sets the flag and returns; the rows of the batch stay stored and are picked up by a
        // later run.
        uploading.set(false);
    }
}
