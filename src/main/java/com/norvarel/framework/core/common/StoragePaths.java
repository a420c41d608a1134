/*
 * ROOT_PATH is read once, at class load, from the primary shared storage directory.
 */
package com.norvarel.framework.core.common;

import android.os.Environment;

/**
 * Where the app keeps files on the shared storage.
 */
public class StoragePaths {
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
}
