/*
 * Applies an incremental patch to a package already in the cache, and falls back to a full
 * download when that fails. handleDownload moves the work to the executor. finishDiffUpdate merges
 * the old zip with the diff through the native bsPath, unzips the merged zip with retry, and marks
 * the entry online on success. Any failure in patching or unzipping switches the task to a full
 * "online" download with diff disabled and reports the fallback.
 */
package com.norvarel.open.webcache.core.callback;

import android.util.Log;

import com.norvarel.framework.core.utils.ThreadUtil;
import com.norvarel.open.webcache.core.CacheManager;
import com.norvarel.open.webcache.core.DownloadManager;
import com.norvarel.open.webcache.model.CacheEntry;
import com.norvarel.open.webcache.report.CacheReporter;

import java.io.File;

/**
 * 增量更新
 */
public class DownloadDiffPatchCallback extends DownloadCallback {
    private static final String TAG = DownloadDiffPatchCallback.class.getSimpleName();

    /**
     * A failed library load is only logged; a later bsPath call then throws UnsatisfiedLinkError,
     * which applyDiffPatch catches as a patch failure.
     */
    public DownloadDiffPatchCallback() {
        try {
            System.loadLibrary("webcache-bspatch");
        }catch (Throwable e){
            Log.d(TAG, "加载native-lib库异常 ：" + e.toString());
        }
    }

    @Override
    public void handleDownload(String diffZipPath, String ignoredUnzipPath) {
        ThreadUtil.getInstance().execute(() -> finishDiffUpdate(diffZipPath));
    }

    final void finishDiffUpdate(String diffZipPath) {
        String zipFilePath = task.getDownloadDir() + File.separator + task.getZipName();
        boolean diffSuccess = applyDiffOrFallback(diffZipPath);
        if (diffSuccess && unzipWithRetry(zipFilePath, task.getUnzipPath())) {
            CacheManager.getInstance().updateEntry(task);
        } else {// 直接下载整个包
            task.setUpdateType("online");
            task.disableDiff();
            DownloadManager.getInstance().download(task);//如果失败就整包下载
            CacheReporter.getInstance().reportDiffFallback(task);
        }
    }

    /**
     * @param diffZipPath 增量包路径
     * @return 合并是否成功
     */
    private boolean applyDiffPatch(String diffZipPath) {
        boolean success = false;
        try {
            long startTime = System.currentTimeMillis();
            CacheEntry oldPkg = CacheManager.getInstance().getEntry(task.getKey());
            // With no cached full package under the same key there is nothing to patch, so the
            // fallback path is taken.
            if (oldPkg == null){
                CacheReporter.getInstance().reportPatchFail(task, "之前没有下过整包不能使用差量更新");
                return success;
            }
            // The merged zip is created next to the old package, under the new zip name, before
            // the native call writes into it.
            File mergedFile = new File(oldPkg.getDownloadDir() + File.separator + task.getZipName());
            if (!mergedFile.exists()) {
                mergedFile.createNewFile();
            }
            // 旧包与增量包合并成新包
            bsPath(oldPkg.getDownloadDir() + File.separator + oldPkg.getZipName(), diffZipPath, mergedFile.getAbsolutePath());
            long endTime = System.currentTimeMillis();
            long timeSpend = endTime - startTime;
            CacheReporter.getInstance().reportPatchSuccess(task, timeSpend);
            // Success means only that bsPath returned without throwing; its output is not checked
            // here.
            success = true;
        } catch (Throwable e) {
            CacheReporter.getInstance().reportPatchFail(task, "合并整包失败:" + e.toString());
        }
        return success;
    }

    private boolean applyDiffOrFallback(String diffZipPath) {
        boolean success = false;
        if (task != null) {
            boolean patched = applyDiffPatch(diffZipPath);
            if (patched) {
                success = true;
            } else {
                // Uses the same hasRetried check as unzipWithRetry; the patch is retried for as
                // long as that check reports false after markPatchRetry.
                boolean hasRetry = task.hasRetried();
                if (!hasRetry) {
                    task.markPatchRetry();
                    success = applyDiffOrFallback(diffZipPath);
                }
            }
        }
        return success;
    }

    public native void bsPath(String oldZipPath, String diffZipPath, String newZipPath);
}
