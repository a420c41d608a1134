/*
 * Returns true only for a non-empty path that names an existing regular file, not a directory.
 */
package com.norvarel.qu.open.share.utils;

import android.text.TextUtils;

import java.io.File;

public class FileUtil {

    public static boolean checkFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }
}
