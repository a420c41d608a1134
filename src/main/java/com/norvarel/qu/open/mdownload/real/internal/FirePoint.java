/*
 * Holds the library's shared threads and HTTP client: a task pool for download actions, a
 * separately named worker pool, a single callback thread and a main-thread Handler. The
 * invokeCallback helpers skip null callbacks and queue each event on the one callback thread. As a
 * result, all callbacks run one at a time, in the order they were queued. The OkHttpClient is
 * built once, when ins() first creates the singleton.
 */
package com.norvarel.qu.open.mdownload.real.internal;

import android.os.Handler;
import android.os.Looper;

import com.norvarel.qu.open.mdownload.real.IDownCallback;
import com.norvarel.qu.open.mdownload.tools.DownloadLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

public class FirePoint {
    private static OkHttpClient client;
    private static FirePoint INS;


    /**
     * Every task thread gets the same name, qd_task.
     */
    public static ExecutorService taskExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread taskThread = new Thread(r);
            taskThread.setName("qd_task");
            return taskThread;
        }
    });


    /**
     * Threads are numbered qd_worker0, qd_worker1 and so on by this pool's counter.
     */
    public static ExecutorService workers = Executors.newCachedThreadPool(new ThreadFactory() {
        private AtomicInteger count = new AtomicInteger(0);
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            String name = "qd_worker" + count.getAndIncrement();
            thread.setName(name);
            DownloadLogger.d("QDown","Thread Create-------->" + "Thread_DownTown_Worker:" + name );
            return thread;
        }
    });


    /**
     * A single thread, so a slow callback delays every later event of every download.
     */
    public static ExecutorService callbackThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setName("qd_callback");
            return thread;
        }
    });

    private static Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so that concurrent first callers create only one instance, and with it only one
     * client.
     */
    public static synchronized FirePoint ins() {
        if (INS == null) {
            INS = new FirePoint();
        }

        return INS;
    }


    private FirePoint() {
        client = new OkHttpClient.Builder().build();
    }

    /**
     * The client is set by the constructor, which only ins() runs, so callers reach it through
     * ins().
     */
    public OkHttpClient getClient() {
        return client;
    }

    public static void runOnUiThread(Runnable runnable) {
        // Posts to the main looper even when already on the main thread, so the runnable always
        // runs later, never inline.
        uiHandler.post(runnable);
    }

    public static void invokeCallback(Runnable runnable) {
        FirePoint.callbackThread.submit(runnable);
    }

    public static void invokeCallbackStart(String mark, final IDownCallback callback, final String path) {
        //通知任务开始
        if (null != callback) {
            FirePoint.invokeCallback(new Runnable() {
                @Override
                public void run() {
                    // The callback's onStart is given the destination path.
                    callback.onStart(path);
                }
            });
        }
    }


    public static void invokeCallbackFail(final IDownCallback callback, final Throwable throwable) {
        if (null != callback) {
            FirePoint.invokeCallback(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed(throwable);
                }
            });
        }
    }

    public static void invokeCallbackProgress(final IDownCallback callback, final long current, final long total) {
        if (null != callback) {
            FirePoint.invokeCallback(new Runnable() {
                @Override
                public void run() {
                    callback.onProgress(current, total);
                }
            });
        }
    }

    public static void invokeCallbackSuccess(final IDownCallback callback, final String path) {
        if (null != callback) {
            FirePoint.invokeCallback(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(path);
                }
            });
        }
    }


}
