/*
 * Each call makes a new handler, so none is shared between downloads; 0, negative and unknown
 * types all go to the whole-package handler.
 */
package com.norvarel.open.webcache.core.callback;

/**
 * The handling of a downloaded package: type 1 is a diff against the version here, any other a
 * whole package.
 */
public class CallbackFactory {

    public static DownloadCallback create(int type) {
        return type == 1 ? new DownloadDiffPatchCallback() : new FullPackageCallback();
    }
}
