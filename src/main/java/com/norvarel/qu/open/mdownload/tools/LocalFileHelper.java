/*
 * File helpers for the downloader: the storage folder, and delete and create steps that throw a
 * RuntimeException with the caller's message when they fail.
 */
package com.norvarel.qu.open.mdownload.tools;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class LocalFileHelper {

    /**
     * Where the pages' downloads go: "qdown" in the app's files.
     */
    public static File getStoragePath(Context context) {
        File dir = new File(context.getFilesDir(), "qdown");
        // mkdirs does nothing when the folder already exists.
        dir.mkdirs();
        return dir;
    }

    public static void deleteFileWithException(File file, String message) {
        // A missing file counts as deleted.
        if (file.exists() && !file.delete()) {
            throw new RuntimeException(message);
        }
    }

    public static void createFileWithException(File file, String message) {
        try {
            // An existing file is kept as it is, and an IOException is wrapped with the message
            // and its cause.
            if (!file.exists() && !file.createNewFile()) {
                throw new RuntimeException(message);
            }
        } catch (IOException e) {
            throw new RuntimeException(message, e);
        }
    }
}
