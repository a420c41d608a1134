/*
 * Handles a whole downloaded package by unzipping it and, only on success, registering it with
 * CacheManager.
 */
package com.norvarel.open.webcache.core.callback;

import com.norvarel.open.webcache.core.CacheManager;

/**
 * A whole package: unzipped (retried once) into its folder, and then served.
 */
public class FullPackageCallback extends DownloadCallback {

    @Override
    public void handleDownload(String zipFilePath, String unzipFilePath) {
        // If unzipWithRetry reports failure, the task is left unchanged and is not registered.
        if (unzipWithRetry(zipFilePath, unzipFilePath)) {
            // All three are set before addEntry, so the entry is already available when it is
            // registered.
            task.setState("online");
            task.setEnabled(true);
            task.setUnzipped(true);
            CacheManager.getInstance().addEntry(task);
        }
    }
}
