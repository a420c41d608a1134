/*
 * Describes one download (URL, destination path and a mark used as its key) and starts it through
 * DownloadHub. Builder calls set a notification flag or a dialog. callAsync then wraps the user
 * callback in a DecoratedDownloadCallback, validates the request and enqueues it. pause, resume
 * and getStatus look up the shared TaskStatus by mark and hand the work to DownloadHub. The
 * decorated callback reports each event to the status manager first, then updates the dialog on
 * the UI thread and the notification, then forwards the event to every user callback.
 */
package com.norvarel.qu.open.mdownload.real;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.norvarel.qu.open.mdownload.R;
import com.norvarel.qu.open.mdownload.exceptions.InvalidDownloadException;
import com.norvarel.qu.open.mdownload.notification.QNotificationHelper;
import com.norvarel.qu.open.mdownload.real.internal.DownloadHub;
import com.norvarel.qu.open.mdownload.real.internal.FirePoint;
import com.norvarel.qu.open.mdownload.status.IStatusCallback;
import com.norvarel.qu.open.mdownload.status.QDownloadStatusManager;
import com.norvarel.qu.open.mdownload.status.TaskStatus;
import com.norvarel.qu.open.mdownload.tools.QDownUtil;
import com.norvarel.qu.open.mdownload.tools.StringUtils;
import com.norvarel.qu.open.mdownload.view.DownloadDialog;
import com.norvarel.qu.open.mdownload.view.IDownloadDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;

public class DownloadRequest implements IDownloadRequest {
    /**
     * Read only when callAsync builds the decorated callback, which uses it to decide whether to
     * fill the notification fields and update the notification.
     */
    private boolean needNotification;
    public String downloadUrl;
    private String destFilePath;
    private String mark;

    /**
     * Both are filled in by tryShowNotification only when a notification was requested; otherwise
     * they stay null and 0.
     */
    private String notificationFileName;
    private int notificationId;
    /**
     * Read when the decorated callback is built. The dismiss listener sets it back to null once
     * the dialog is dismissed, after which progress and dismiss updates skip it.
     */
    private IDownloadDialog downloadDialog;


    /**
     * Set by each callAsync. addUserCallback does nothing while this is still null, that is,
     * before the first callAsync.
     */
    private DecoratedDownloadCallback callback;

    public DownloadRequest(String downloadUrl, String destFilePath, String mark) {
        this.downloadUrl = downloadUrl;
        this.destFilePath = destFilePath;
        this.mark = mark;
    }


    /**
     * 添加用户自定义回调
     */
    @Deprecated
    public void addUserCallback(IDownCallback callback, DownloadRequest request) {
        // When another request targets the same file, DownloadHub calls this on the running
        // request. The new user callback joins its list, and the decorated callback's request is
        // pointed at the caller's request, whose mark and dialog later events then use.
        if (this.callback != null) {
            this.callback.addCallback(callback);
            this.callback.request = request;
        }
    }


    /**
     * 带回调的异步下载请求，无需手动在子线程调用此方法
     *
     * @param callback 下载结果上调回调接口
     * @return 正在下载的下载任务mark
     */
    @Override
    public String callAsync(IDownCallback callback) {
        // Built before validation, so the dialog is shown and the notification fields are set even
        // for a request that then fails the check.
        DecoratedDownloadCallback decoratedCallback = new DecoratedDownloadCallback(callback, this);
        this.callback = decoratedCallback;
        // The empty string is returned when validation or enqueueing throws. The exception is not
        // rethrown: it goes to the callback, which also dismisses the dialog.
        String mark = "";
        try {
            checkValidate();
            DownloadHub.enqueueNewRequest(this, decoratedCallback);
            // Reached only when enqueueing returns. If the request joined one already writing the
            // same file, this is still the caller's own mark, not the running request's.
            mark = this.mark;
        } catch (Exception e) {
            e.printStackTrace();
            FirePoint.invokeCallbackFail(decoratedCallback, e);
        }
        return mark;
    }

    /**
     * 同步下载请求，请在主动在子线程调用
     *
     * @return 下载结果信息
     */
    @Override
    @Deprecated
    public DownResult callSync() throws Throwable {
        // Validation errors are thrown straight to the caller here, with no callback involved;
        // DownloadHub.execute blocks until the action finishes.
        checkValidate();
        return DownloadHub.execute(this, null);
    }

    /**
     * 获取下载任务状态
     *
     * @return 任务状态 {@link TaskStatus}
     */
    @Override
    synchronized public TaskStatus getStatus() {
        // Null when the status manager holds no entry for this mark.
        return QDownloadStatusManager.getInstance().getTaskStatus(getMark());
    }

    /**
     * Acts only when the stored status is RUNNING. On success the shared TaskStatus is set to
     * PAUSED in place. Being synchronized on this request keeps pause and resume of one request
     * from interleaving.
     */
    synchronized public boolean pause() {
        TaskStatus taskStatus = QDownloadStatusManager.getInstance().getTaskStatus(getMark());
        boolean isPaused = false;
        if (taskStatus != null && taskStatus.getStatus() == TaskStatus.RUNNING) {
            // The stored status changes only after DownloadHub reports that the action accepted
            // the pause. Before the action has built its downloader, tryPause returns false and
            // nothing changes.
            isPaused = DownloadHub.tryPause(this);
            if (isPaused) {
                taskStatus.status = TaskStatus.PAUSED;
            }
        }
        return isPaused;
    }

    /**
     * Mirror of pause: acts only from PAUSED, and sets RUNNING only when DownloadHub accepted the
     * resume.
     */
    synchronized public boolean resume() {
        TaskStatus taskStatus = QDownloadStatusManager.getInstance().getTaskStatus(getMark());
        boolean isResumed = false;
        if (taskStatus != null && taskStatus.getStatus() == TaskStatus.PAUSED) {
            isResumed = DownloadHub.tryResume(this);
            if (isResumed) {
                taskStatus.status = TaskStatus.RUNNING;
            }
        }
        return isResumed;
    }

    public String getMark() {
        return mark;
    }

    public String getDestFilePath() {
        return destFilePath;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * Each builder returns this so calls can be chained. Their settings are read only when
     * callAsync builds the decorated callback, so they must come before callAsync.
     */
    @Override
    public IDownloadRequest withDefaultNotification() {
        needNotification = true;
        return this;
    }

    @Override
    public IDownloadRequest withDefaultDialog(Activity activity) {
        downloadDialog = new DownloadDialog(activity);
        return this;
    }

    @Override
    public IDownloadRequest withDialog(IDownloadDialog downloadDialog) {
        this.downloadDialog = downloadDialog;
        return this;
    }


    /**
     * 验证下载request合法性;不合法throw exception
     */
    private void checkValidate() throws InvalidDownloadException {
        if (!valid()) {
            throw new InvalidDownloadException("invalid download request with url->" + downloadUrl
                    + " path->" + destFilePath
                    + " mark->" + mark);
        }
    }

    /**
     * downloadUrl/destFilePath/mark不为空
     * downloadUrl为合法url
     */
    private boolean valid() {
        // All three fields must be non-empty. The message built by checkValidate includes all
        // three, so the failing one shows in the log.
        return validUrl(downloadUrl)
                && !StringUtils.isEmpty(destFilePath)
                && !StringUtils.isEmpty(mark);
    }

    /**
     * url不为空
     * url为合法的url
     */
    private boolean validUrl(String downloadUrl) {
        // OkHttp's HttpUrl.parse returns null for text that is not a well-formed http or https
        // URL, so other schemes are rejected too.
        return !StringUtils.isEmpty(downloadUrl)
                && HttpUrl.parse(downloadUrl) != null;
    }

    /**
     * 自动处理通知栏UI显示和更新
     * 根据用户设置弹出dialog,并处理其自动关闭消失
     */
    static class DecoratedDownloadCallback implements IDownCallback {
        /**
         * The status manager singleton; it is told of each event before the dialog, the
         * notification and the user callbacks.
         */
        IStatusCallback statusCallback;
        /**
         * A synchronized list because DownloadHub may add callbacks from another thread while
         * events are delivered. Each loop below still holds the list's lock, which iterating a
         * synchronized list requires.
         */
        final List<IDownCallback> userCallbacks = Collections.synchronizedList(new ArrayList<IDownCallback>());
        DownloadRequest request;
        /**
         * Shared by every decorated callback, so each one that shows a notification gets its own
         * id above the base resource id.
         */
        private static AtomicInteger notificationAddon = new AtomicInteger(0);

        public DecoratedDownloadCallback(IDownCallback callback, DownloadRequest request) {
            userCallbacks.add(callback);
            this.request = request;
            this.statusCallback = QDownloadStatusManager.getInstance();
            tryShowNotification(request);
            tryShowDialog(request.downloadDialog);
        }

        private void tryShowNotification(DownloadRequest request) {
            String destPath = request.destFilePath;
            if (request.needNotification && !TextUtils.isEmpty(destPath)) {
                int index = destPath.lastIndexOf("/");
                // Keeps the part after the last slash: "/sdcard/dl/app.apk" gives "/app.apk", then
                // "app.apk" once the slash is removed. A path without a slash is used whole.
                request.notificationFileName = destPath.substring(index < 0 ? 0 : index).replace("/", "");
                request.notificationId = R.id.qdown_notification_id + notificationAddon.getAndIncrement();
            }
        }

        @Override
        public void onStart(String mark) {
            statusCallback.onStart(request, mark);

            synchronized (userCallbacks) {
                for (IDownCallback userCallback : userCallbacks) {
                    if (null != userCallback) {
                        userCallback.onStart(mark);
                    }
                }
            }
        }

        @Override
        public void onProgress(long current, long total) {
            statusCallback.onProgress(request.getMark(), current, total);

            // Truncated percentage: 512 of 2048 bytes gives 0.25 * 100 = 25. A total of 0 makes
            // the double division NaN or Infinity, which the int cast turns into 0 or
            // Integer.MAX_VALUE.
            int progress = (int) ((double) current / total * 100);

            tryUpdateDialogProgress(request.downloadDialog, progress);

            tryUpdateNotificationProgress(request, progress);

            synchronized (userCallbacks) {
                for (IDownCallback userCallback : userCallbacks) {
                    if (null != userCallback) {
                        userCallback.onProgress(current, total);
                    }
                }
            }
        }

        private void tryUpdateNotificationProgress(DownloadRequest request, int progress) {
            if (request.needNotification) {
                WeakReference<Context> sContextRef = QDown.sContextRef;
                if (sContextRef != null && sContextRef.get() != null) {
                    // The notification is updated only when no dialog is attached and the device
                    // is on Wi-Fi, and only while the weakly held context from QDown is still
                    // alive.
                    if (request.downloadDialog == null
                            && QDownUtil.isWifi(sContextRef.get())) {
                        QNotificationHelper.updateNotificationProgress(sContextRef.get(), request.notificationFileName, progress, request.notificationId);
                    }
                }
            }
        }

        @Override
        public void onFailed(Throwable e) {
            statusCallback.onFailed(request.getMark(), e);

            // The dialog is closed on both failure and success, before the user callbacks run.
            tryDismissDialog(request.downloadDialog);

            synchronized (userCallbacks) {
                for (IDownCallback userCallback : userCallbacks) {
                    if (null != userCallback) {
                        userCallback.onFailed(e);
                    }
                }
            }
        }

        @Override
        public void onSuccess(String path) {
            statusCallback.onSuccess(request.getMark(), path);

            tryDismissDialog(request.downloadDialog);

            synchronized (userCallbacks) {
                for (IDownCallback userCallback : userCallbacks) {
                    if (null != userCallback) {
                        userCallback.onSuccess(path);
                    }
                }
            }
        }

        private void tryShowDialog(final IDownloadDialog downloadDialog) {
            if (null != downloadDialog) {
                // When the dialog is dismissed by any route, the request drops its reference, so
                // later progress and dismiss updates receive null and do nothing.
                downloadDialog.registerDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        IDownloadDialog downloadDialog = request.downloadDialog;
                        if (downloadDialog != null) {
                            downloadDialog.dismiss();
                            request.downloadDialog = null;
                        }
                    }
                });
                // canShow is checked on the main thread when the post runs, not when the callback
                // is built.
                FirePoint.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadDialog.canShow()) {
                            downloadDialog.show();
                        }
                    }
                });
            }
        }

        private void tryUpdateDialogProgress(final IDownloadDialog downloadDialog, final int progress) {
            if (null != downloadDialog) {
                FirePoint.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the post runs, since the dialog may have been dismissed
                        // after this update was queued.
                        if (downloadDialog != null && downloadDialog.isShowing()) {
                            downloadDialog.setProgress(progress);
                        }
                    }
                });
            }
        }

        private void tryDismissDialog(final IDownloadDialog downloadDialog) {
            if (null != downloadDialog) {
                FirePoint.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadDialog != null && downloadDialog.isShowing()) {
                            downloadDialog.dismiss();
                        }
                    }
                });
            }
        }

        /**
         * Called through addUserCallback when another request joins this one.
         */
        public void addCallback(IDownCallback callback) {
            userCallbacks.add(callback);
        }
    }
}
