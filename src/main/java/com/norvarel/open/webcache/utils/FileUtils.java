package com.norvarel.open.webcache.utils;

import java.io.File;

public class FileUtils {

    /**
     * Deletes the directory and all it holds; true when nothing of it is left.
     */
    public static boolean deleteDir(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return !file.exists() || file.delete();
    }
}
