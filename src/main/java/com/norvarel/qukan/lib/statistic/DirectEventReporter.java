/*
 * Sends each tracked event straight to the report endpoint, one event per request, with no local
 * storage. track builds the event and passes it to enqueue. enqueue logs the event in debug builds
 * and schedules the send on a one-thread scheduler, so sends are prepared in call order. A failed
 * request hands the event to ReportDispatcher.fallbackReporter.
 */
package com.norvarel.qukan.lib.statistic;

import android.support.annotation.Nullable;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.log.Logger;
import com.norvarel.framework.http.napi.HttpRequest;
import com.norvarel.framework.http.napi.handler.ResponseHandler;
import com.norvarel.qukan.lib.ApiClient;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * 发送事件实现类
 */
class DirectEventReporter implements ReportDispatcher {
    /**
     * Backed by a single thread, so parameters and bodies are prepared one event at a time, in the
     * order enqueue was called.
     */
    private Scheduler ioScheduler = Schedulers.from(Executors.newSingleThreadExecutor());

    @Override
    public void track(int cmd, Map<String, Object> extras) {
        enqueue(NewReportEvent.make(cmd, extras));
    }

    @Override
    public void enqueue(final NewReportEvent event) {
        logDebug(event);
        ioScheduler.createWorker().schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    String appId = ReportParams.getAppId();
                    String appKey = ReportParams.getAppKey();
                    send(event, appId, appKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void logDebug(NewReportEvent event) {
        if (App.debug) {
            try {
                Logger.d("Statistic", "Track: " + event.toJson());
            } catch (Exception e) {
            }
        }
    }

    private void send(final NewReportEvent event, String appId, String appKey) throws JSONException {
        // Wrapped in brackets so the endpoint receives an array, the same shape as a stored batch;
        // e.g. {"cmd":1} becomes [{"cmd":1}].
        String body = "[" + event.toJson() + "]";
        HashMap<String, String> headers = ReportParams.buildParams(appId, appKey);
        ApiClient.getInstance().post(ReportEndpoint.reportUrl, headers, body, new ResponseHandler() {

            @Override
            public void onSuccess(@Nullable HttpRequest request, int statusCode, Object o) {
                handleResult(request, statusCode, (String) o);
            }

            public void handleResult(@Nullable HttpRequest request, int statusCode, String response) {
                // A non-2xx status is only logged. Unlike onFailed, it does not pass the event to
                // the fallback.
                if (statusCode < 200 || statusCode >= 300) {
                    Logger.d("Statistic", "onFailed " + " statusCode:" + statusCode + ", response:" + response);
                }
            }

            @Override
            public void onFailed(@Nullable HttpRequest request, String msg, Throwable t) {
                Logger.d("Statistic", "onFailed " + msg);
                ReportDispatcher.fallbackReporter.enqueue(event);
            }

            @Override
            public void onCancel(@Nullable HttpRequest request) {
                throw new UnsupportedOperationException("WTF");
            }
        });
    }
}
