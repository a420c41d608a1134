/*
 * File operations of the downloader that report failure by a false result or not at all.
 */
package com.norvarel.qu.open.mdownload.tools;

import java.io.File;
import java.io.FileFilter;

/**
 * File steps of the downloader.
 */
public class FileUtil {

    public static boolean delete(File file) {
        // True when the file is gone afterwards, whether or not it was there before. False for
        // null or for a failed delete.
        return file != null && (!file.exists() || file.delete());
    }

    /**
     * Creates the target's missing parent folders first, so a rename into a new folder can
     * succeed. The result is that of File.renameTo.
     */
    public static boolean renameFile(String from, String to) {
        File target = new File(to);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        return new File(from).renameTo(target);
    }

    /**
     * Deletes what the directory holds, and the directory itself when deleteSelf.
     */
    public static void deleteDir(String path, boolean deleteSelf) {
        File dir = new File(path);
        clearDir(dir, null);
        if (deleteSelf) {
            // The folder itself is deleted only after clearing, since a folder with entries cannot
            // be deleted.
            dir.delete();
        }
    }

    /**
     * Deletes the directory's entries that the filter accepts (all with a null filter).
     */
    public static void clearDir(File dir, FileFilter filter) {
        File[] files = dir.listFiles(filter);
        // Null when dir is not a folder or cannot be read, and then nothing is deleted.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // The filter applies only at this level; an accepted subfolder is deleted with
            // everything in it.
            if (file.isDirectory()) {
                deleteDir(file.getAbsolutePath(), true);
            } else {
                file.delete();
            }
        }
    }
}
