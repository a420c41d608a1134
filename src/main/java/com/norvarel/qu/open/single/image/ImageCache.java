/*
 * Stores and reads bitmaps as files in a directory given as a path string, under a file name the
 * caller picks. saveCache writes the bitmap as a PNG at quality 100 and creates missing parent
 * directories. getCache decodes that file back. A missing or undecodable file yields null, which
 * callers treat as a cache miss.
 */
package com.norvarel.qu.open.single.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCache {

    /**
     * 读取缓存图片
     *
     * @param url  缓存目录
     * @param name 文件名
     * @return Bitmap
     */
    public static Bitmap getCache(String url, String name) {
        File file = new File(url, name);
        if (file.exists()) {
            Bitmap bit;
            try {
                bit = BitmapFactory.decodeFile(new File(url, name).getPath());
                return bit;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public static void saveCache(Bitmap bit, String url, String name) {

        // A null bitmap writes nothing, so the loader can pass a failed download straight in.
        if (bit != null) {
            File file = new File(url, name);
            try {
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }

                FileOutputStream fos = new FileOutputStream(file);
                try (BufferedOutputStream bos = new BufferedOutputStream(fos)) {
                    bit.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    bos.flush();
                }
            } catch (IOException e) {
                // A partly written file is no cache.
                file.delete();
            }
        }
    }

}
