/*
 * Keeps static registries of running requests and their actions, keyed by mark, and runs each
 * download as a DownloadAction on FirePoint's task pool. enqueueNewRequest either attaches the
 * caller's callback to a request already writing the same file, resuming it if paused, or posts
 * the start callback, registers a new action and submits it. An action probes the URL, checks free
 * space, builds a downloader through LeaderFactory, attaches progress reporting and runs it.
 * Registry entries are removed when the action ends, except on PauseException, which keeps them so
 * the action can resume.
 */
package com.norvarel.qu.open.mdownload.real.internal;

import android.os.Build;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;

import com.norvarel.qu.open.mdownload.exceptions.PauseException;
import com.norvarel.qu.open.mdownload.real.DownResult;
import com.norvarel.qu.open.mdownload.real.DownloadRequest;
import com.norvarel.qu.open.mdownload.real.IDownCallback;
import com.norvarel.qu.open.mdownload.real.progress.IProgressCallback;
import com.norvarel.qu.open.mdownload.real.progress.ProgressHub;
import com.norvarel.qu.open.mdownload.status.QDownloadStatusManager;
import com.norvarel.qu.open.mdownload.status.TaskStatus;
import com.norvarel.qu.open.mdownload.tools.DownloadLogger;
import com.norvarel.qu.open.mdownload.tools.ReportLogger;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class DownloadHub {

    /**
     * Entries are added by checkRequestLoading and enqueueNewRequest. They are removed when the
     * action for that mark finishes or fails; a pause leaves both maps as they are.
     */
    public static Map<String, DownloadRequest> runningRequests = new ConcurrentHashMap<>();
    public static Map<String, DownloadAction> runningActions = new ConcurrentHashMap<>();

    public synchronized static boolean checkRequestLoading(DownloadRequest request, boolean autoEnqueue) {
        DownloadRequest runningRequest = runningRequests.get(request.getMark());
        // True when any running request writes the same file, whatever its mark; in that case
        // nothing is stored.
        boolean runningToDest = runningTo(request.getDestFilePath()) != null;
        if (runningToDest) {
            return true;
        } else {
            // The request is stored only if no entry exists for its mark, so an existing entry
            // under the same mark is kept.
            if (runningRequest == null && autoEnqueue) {
                runningRequests.put(request.getMark(), request);
            }
            return false;
        }
    }


    public synchronized static void enqueueNewRequest(DownloadRequest request, IDownCallback callback) {
        // Both methods are synchronized on the class, so for concurrent callers the check and the
        // registration happen as one step.
        if (DownloadHub.checkRequestLoading(request, true)) {//当前任务正在进行中
            //暂存用户callback
            if (null != callback) {
                // The running request may be under another mark when it writes the same file.
                DownloadRequest runningRequest = runningTo(request.getDestFilePath());
                runningRequest.addUserCallback(callback, request);

                //检测此任务是否被暂停,若是暂停则进行恢复操作
                DownloadAction action = runningActions.get(runningRequest.getMark());
                if (action != null && action.paused) {
                    // Goes through the request's resume, which acts only when the stored status is
                    // PAUSED and sets it back to RUNNING.
                    runningRequest.resume();
                }
            }
        } else {
            // The start callback is queued before the action is submitted, so on the single
            // callback thread it precedes that action's progress and result callbacks.
            FirePoint.invokeCallbackStart(request.getMark(), callback, request.getDestFilePath());
            DownloadAction action = new DownloadAction(request, callback);
            // Stored before submit, so an action that ends at once still leaves the map. A tryPause
            // arriving before the action runs finds no task yet and returns false.
            runningActions.put(request.getMark(), action);
            FirePoint.taskExecutor.submit(action);
        }
    }

    /**
     * The running request that writes to the path, compared case-insensitively, or null.
     */
    private static DownloadRequest runningTo(String destFilePath) {
        for (DownloadRequest r : runningRequests.values()) {
            // equalsIgnoreCase returns false for a null argument, so a null path matches nothing.
            if (r != null && r.getDestFilePath().equalsIgnoreCase(destFilePath)) {
                return r;
            }
        }
        return null;
    }

    public static synchronized DownloadRequest getRunningRequest(String mark) {
        return runningRequests.get(mark);
    }

    public static boolean tryPause(DownloadRequest request) {
        DownloadAction action = runningActions.get(request.getMark());
        return action == null ? false : action.pause();
    }

    public static boolean tryResume(DownloadRequest request) {
        DownloadAction action = runningActions.get(request.getMark());
        return action == null ? false : action.resume();
    }

    /**
     * 初始化下载对前状态 以及 初始化进度回调
     *
     * @return 是否没有可恢复的已下载进度
     */
    private static boolean initProgress(DownloadRequest request, long expectedFileSize, IDownCallback callback) {
        boolean result = true;
        attachProgressCallback(request.getMark(), expectedFileSize, callback);
        TaskStatus taskStatus = QDownloadStatusManager.getInstance().getTaskStatus(request.getMark());
        // When an unfinished task has a recorded position below its total, this republishes that
        // position so progress continues from where the earlier run stopped, and returns false.
        // With no status, a negative position or a finished task, it returns true.
        if (taskStatus != null && taskStatus.progress >= 0) {
            if (taskStatus.status != TaskStatus.SUCCESS && taskStatus.progress < taskStatus.total) {
                result = false;
                ProgressHub.publish(request.getMark(), taskStatus.progress, false);
            }
        }

        return result;
    }

    public static DownResult execute(DownloadRequest request, IDownCallback callback) throws Throwable {
        DownloadAction action = new DownloadAction(request, callback);
        Future<DownloadRequest> future = FirePoint.taskExecutor.submit(action);
        try {
            future.get();
            DownResult downResult = new DownResult(true);
            ReportLogger.addLog(request.downloadUrl, null, null);
            return downResult;
        } catch (Exception e) {
            e.printStackTrace();

            Throwable throwable = e;
            int index = 0;
            // Walks to the deepest cause for the log, stopping after 20 steps so a long chain
            // stays bounded.
            while (throwable.getCause() != null && index < 20) {
                throwable = throwable.getCause();
                index++;
            }
            ReportLogger.addLog(request.downloadUrl, null, throwable);

            // An action without a callback rethrows from call, so future.get wraps the failure in
            // ExecutionException. Its cause is what gets thrown, which gives callSync the original
            // exception.
            if (e instanceof ExecutionException) {
                throwable = e.getCause();
            } else {
                throwable = e;
            }
            throw throwable;
        }
    }

    static class DownloadAction implements Callable<DownloadRequest> {
        private IDownTask downLeader;
        private DownloadRequest downloadRequest;
        private IDownCallback callback;
        /**
         * Written on the task thread and read by resume and enqueueNewRequest on other threads,
         * hence volatile. It becomes true only after call has caught a PauseException.
         */
        private volatile boolean paused;

        public DownloadAction(DownloadRequest downloadRequest, IDownCallback callback) {
            this.downloadRequest = downloadRequest;
            this.callback = callback;
        }

        @Override
        public DownloadRequest call() throws Exception {
            try {
                //根据url获取类型,校验diskspace
                InnerRequest.Type type = checkDownloadType(downloadRequest.downloadUrl);
                DownloadLogger.d("QDown", "d type---->" + type);
                // A negative length makes the space check pass, since the required amount is then
                // negative.
                checkDiskSpace(type.contentLength, downloadRequest.getDestFilePath(), downloadRequest.downloadUrl);

                // downLeader is assigned here, so pause returns false for any call that comes
                // earlier.
                downLeader = LeaderFactory.produce(type, downloadRequest);
                //初始化进度
                initProgress(downloadRequest, type.contentLength, callback);
                paused = false;
                QDownloadStatusManager.getInstance().getTaskStatus(downloadRequest.getMark());


                long startMillisecond = SystemClock.elapsedRealtime();
                downLeader.exec();
                ProgressHub.publish(downLeader.getMark(), 0, true);
                ProgressHub.removeDownloading(downLeader.getMark());

                FirePoint.invokeCallbackSuccess(callback, downloadRequest.getDestFilePath());
                Log.i("QDown", type + " cost-> " + (SystemClock.elapsedRealtime() - startMillisecond));

                // Removed only after the success callback is queued, so until then a new request
                // for the same file still joins this one.
                runningRequests.remove(downloadRequest.getMark());
                runningActions.remove(downloadRequest.getMark());
            } catch (Throwable throwable) {
                if (throwable instanceof PauseException) {
                    // A pause keeps the registry entries and the action, so tryResume can find it
                    // later.
                    paused = true;
                } else {
                    //删除runningrequest mark映射
                    runningRequests.remove(downloadRequest.getMark());
                    runningActions.remove(downloadRequest.getMark());
                    ProgressHub.removeDownloading(downloadRequest.getMark());

                    // With a null callback, as execute passes, the failure is rethrown so
                    // future.get sees it. Errors stay Errors; other throwables are wrapped in an
                    // Exception.
                    if (null == callback) {
                        if (throwable instanceof Exception) {
                            throw (Exception) throwable;
                        }
                        if (throwable instanceof Error) {
                            throw (Error) throwable;
                        }
                        throw new Exception(throwable);
                    } else {
                        FirePoint.invokeCallbackFail(callback, throwable);
                    }
                }
            }

            return downloadRequest;
        }


        /**
         * False until call() has assigned downLeader.
         */
        public boolean pause() {
            if (downLeader == null) {
                return false;
            }
            downLeader.pause();
            //如果下载器是分片leader取消进度的监听
            if (downLeader instanceof RangeTask) {
                ProgressHub.removeDownloading(downLeader.getMark());
            }
            return true;
        }

        public boolean resume() {
            boolean post = false;
            if (downLeader instanceof RangeTask) {
                // paused is true only once call has caught the PauseException, so a resume that
                // arrives before the task has unwound returns false.
                if (paused) {
                    // Cleared here, so a second resume does not submit the action again.
                    paused = false;
                    // The resubmitted call probes the URL, checks disk space and builds a new
                    // downloader again.
                    FirePoint.taskExecutor.submit(this);
                    post = true;
                }
            } else if (downLeader != null) {
                downLeader.resume();
                post = true;
            }
            return post;
        }

    }

    private static InnerRequest.Type checkDownloadType(String downloadUrl) {
        UrlChecker.Resp resp = UrlChecker.checkRangeSupport(downloadUrl);
        if (resp != null) {
            long contentLength = resp.getContentLength();
            boolean supportRange = resp.isSupportRange();
            // Range downloading needs both range support and a positive length; an unknown or zero
            // length falls back to a normal download.
            if (supportRange && contentLength > 0) {
                return new InnerRequest.Range(contentLength);
            } else {
                return new InnerRequest.Normal(contentLength);
            }
        } else {
            // Thrown inside call, so it reaches the callback or the execute caller like any other
            // failure.
            throw new RuntimeException("No response from url: " + downloadUrl);
        }
    }

    private static void checkDiskSpace(long downloadFileSize, String filePath, String url) {
        File file = new File(filePath);
        // StatFs needs an existing path, so this climbs to the nearest existing ancestor of the
        // file that is not yet created.
        while (!file.exists()) {
            file = file.getParentFile();
        }
        StatFs fs = new StatFs(file.getAbsolutePath());
        long blockSize;
        long availableBlocks;
        // The long getters exist from API 18; older releases use the int versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = fs.getBlockSizeLong();
            availableBlocks = fs.getAvailableBlocksLong();
        } else {
            blockSize = fs.getBlockSize();
            availableBlocks = fs.getAvailableBlocks();
        }
        // Requires 2.5 times the file size to be free: a 100 MB file needs at least 250 MB
        // available.
        boolean notHasEnoughSpace = downloadFileSize * 2.5 > availableBlocks * blockSize;
        if (notHasEnoughSpace) {
            Log.i("qdown", "checkDiskSpace: Not enough disk space!!! for " + url);
            throw new RuntimeException("Not enough disk space!!!");
        }
    }

    private static void attachProgressCallback(final String mark, long total, final IDownCallback callback) {
        ProgressHub.addDownloading(mark, total, new IProgressCallback() {
            @Override
            public void on(long downSize, long total) {
                FirePoint.invokeCallbackProgress(callback, downSize, total);
                // Used only for the debug log line below.
                double percent = ((double) downSize) / total;
                DownloadLogger.d("QDown","progress----->"+percent);
            }
        });
    }

}
