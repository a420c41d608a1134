/*
 * Places a download's working folder beside its destination file. For example, destination
 * /data/x/app.apk with mark m gives /data/x/.qdown_m.
 */
package com.norvarel.qu.open.mdownload.real;

import java.io.File;

/**
 * The working folder of a download, beside its destination: ".qdown_<mark>". It keeps the parts
 * and meta files a paused or failed download continues from.
 */
public class DownloadFileManager {

    /**
     * A plain file in the folder's place is deleted first, while an existing folder is kept with
     * its contents. With no parent in destPath, the name is resolved as a relative path. If the
     * folder cannot be made, a RuntimeException is thrown.
     */
    public static File cleanAndCreateWorkingDir(String mark, String destPath) {
        File dir = new File(new File(destPath).getParentFile(), ".qdown_" + mark);
        if (dir.isFile()) {
            dir.delete();
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new RuntimeException("failed create working dir " + dir);
        }
        return dir;
    }
}
