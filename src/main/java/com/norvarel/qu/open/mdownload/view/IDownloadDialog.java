/*
 * The calls a download uses to show its progress in a dialog. DownloadDialog is the default, and
 * any other can be given through withDialog.
 */
package com.norvarel.qu.open.mdownload.view;

import android.content.DialogInterface;

/**
 * A dialog that shows a download's progress.
 */
public interface IDownloadDialog {
    void registerDismissListener(DialogInterface.OnDismissListener listener);

    boolean canShow();

    void show();

    boolean isShowing();

    /**
     * DownloadDialog treats the value as a percentage out of 100.
     */
    void setProgress(int progress);

    void dismiss();
}
