/*
 * Converts bitmaps to JPEG, either as bytes squeezed under a size limit or as a file on disk.
 */
package com.norvarel.qu.open.share.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /**
     * The bitmap as JPEG, its quality lowered until it fits maxBytes (a thumbnail for the share
     * SDKs). The bitmap is recycled afterwards when asked.
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, long maxBytes, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        // Quality starts at 100 and drops by 10 per try. For example, if 100 gives 80 KB and 90
        // gives 30 KB with maxBytes 32 KB, the loop stops after 90. If even quality 10 is too big,
        // that output is returned anyway.
        do {
            // reset drops the previous attempt's bytes, so each size check measures a single
            // encoding.
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        } while (out.size() > maxBytes && quality > 0);
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /**
     * Saves the bitmap as JPEG in dir/name and returns the path; the bitmap stays usable.
     */
    public static String saveMyBitmap(String dir, String name, Bitmap bitmap) throws IOException {
        File folder = new File(dir);
        // The mkdirs result is not checked; if the folder is missing, FileOutputStream throws
        // instead.
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }
}
