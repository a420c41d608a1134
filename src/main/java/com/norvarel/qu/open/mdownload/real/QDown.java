/*
 * Gives out download requests and finds running ones by mark. init must come first for with(url),
 * which needs a context to find the storage folder; with(url, destPath) works without it. The mark
 * is the MD5 of the URL and the destination joined by "|", so the same pair always gets the same
 * mark. That mark is the key for getTaskStatus, pauseTask and resumeTask.
 */
package com.norvarel.qu.open.mdownload.real;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.norvarel.qu.open.mdownload.real.internal.DownloadHub;
import com.norvarel.qu.open.mdownload.status.QDownloadStatusManager;
import com.norvarel.qu.open.mdownload.status.TaskStatus;
import com.norvarel.qu.open.mdownload.tools.LocalFileHelper;
import com.norvarel.qu.open.single.utils.Md5Util;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * The downloader's front: requests, and the state, pause and resume of a download by its mark.
 * A mark stands for one URL to one file, so the same download asked again continues where it
 * stopped.
 */
public class QDown {
    /**
     * Weak and set to the application context, so it never keeps an activity alive.
     */
    public static WeakReference<Context> sContextRef;

    public static void init(Context context) {
        sContextRef = new WeakReference<>(context.getApplicationContext());
    }

    /**
     * To the storage folder, under the URL's file name.
     */
    public static DownloadRequest with(String url) {
        // Null before init or once the context is collected, and then the returned request is null
        // too.
        Context context = sContextRef == null ? null : sContextRef.get();
        if (context == null) {
            return null;
        }
        // A URL whose path ends in /files/app.apk gives app.apk. A URL with no path gives an empty
        // name, and then the URL's MD5 is used.
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = Md5Util.toMd5(url);
        }
        return with(url, new File(LocalFileHelper.getStoragePath(context), name).getAbsolutePath());
    }

    public static DownloadRequest with(String url, String destPath) {
        // Two destinations for one URL give two marks, and so two separate downloads.
        return new DownloadRequest(url, destPath, Md5Util.toMd5(url + "|" + destPath));
    }

    public static TaskStatus getTaskStatus(String mark) {
        return QDownloadStatusManager.getInstance().getTaskStatus(mark);
    }

    /**
     * False when no running request has this mark, otherwise the request's own answer; resumeTask
     * works the same way.
     */
    public static boolean pauseTask(String mark) {
        DownloadRequest request = DownloadHub.getRunningRequest(mark);
        return request != null && request.pause();
    }

    public static boolean resumeTask(String mark) {
        DownloadRequest request = DownloadHub.getRunningRequest(mark);
        return request != null && request.resume();
    }
}
