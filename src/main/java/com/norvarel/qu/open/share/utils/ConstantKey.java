/*
 * Holds the external-storage folder path, which ends in a slash, under which share images are
 * written.
 */
package com.norvarel.qu.open.share.utils;

import android.os.Environment;

public class ConstantKey {
    /**
     * Where the images of a share are saved for the app that receives them.
     */
    public static final String PATH_SHARE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/qshare/";
}
