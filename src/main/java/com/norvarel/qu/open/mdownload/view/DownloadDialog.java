/*
 * Wraps a ProgressDialog that the caller drives through IDownloadDialog: check canShow, show, feed
 * percentages to setProgress, and dismiss. The message comes from the module's string resource and
 * is set once in the constructor.
 */
package com.norvarel.qu.open.mdownload.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * The default download dialog: a horizontal progress bar in percent.
 */
public class DownloadDialog implements IDownloadDialog {
    private final Activity activity;
    private final ProgressDialog dialog;

    public DownloadDialog(Activity activity) {
        this.activity = activity;
        dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // With a maximum of 100, setProgress takes a percentage.
        dialog.setMax(100);
        dialog.setMessage(activity.getString(com.norvarel.qu.open.mdownload.R.string.qdown_downloading));
    }

    @Override
    public void registerDismissListener(DialogInterface.OnDismissListener listener) {
        // The listener replaces any earlier one, since ProgressDialog keeps only one.
        dialog.setOnDismissListener(listener);
    }

    @Override
    public boolean canShow() {
        // Showing a dialog for an activity that is finishing or destroyed fails in the window
        // manager, so this is checked before show.
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    @Override
    public void show() {
        dialog.show();
    }

    @Override
    public boolean isShowing() {
        return dialog.isShowing();
    }

    @Override
    public void setProgress(int progress) {
        dialog.setProgress(progress);
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }
}
