/*
 * Prepares photos on shared storage. compressImage reads a file's EXIF orientation; if the image
 * is rotated, it decodes it, turns it upright with rotateBitmap and saves a JPEG copy in TEMP_DIR
 * through saveBitmap, retrying at smaller sample sizes when memory runs out. scaleBitmap resizes a
 * bitmap to target pixel sizes. rotateBitmap, saveBitmap and scaleBitmap recycle the bitmaps they
 * consume, so callers keep only the returned objects.
 */
package com.norvarel.framework.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.norvarel.framework.core.common.StoragePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 *
 * 图片相关工具类
 *
 */
public class ImageUtil {

    /**
     * 图片临时文件目录
     */
    public static final String TEMP_DIR = StoragePaths.ROOT_PATH + "/qk/temp/";

    /**
     * 缓存目录
     */
    public static final String CACHE_DIR = StoragePaths.ROOT_PATH + "/qk/cache/";

    /**
     * 获得图片的exif属性中的方向
     * @param filepath
     * @return
     */
    public static int getExifRotation(String filepath) {
        // Only the three plain rotations map to degrees. Mirrored orientations, a missing tag and
        // read errors all give 0.
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(filepath);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * 旋转图片
     * @param src
     * @param rotation
     * @return
     */
    public static Bitmap rotateBitmap(Bitmap src, int rotation) {
        // Recycles src, so the caller must not use src afterwards. A null src returns null.
        Bitmap bitmap = null;

        if (src != null) {

            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // Filtering smooths the rotated pixels; at 90 or 270 degrees width and height swap, so
            // a 4000x3000 image becomes 3000x4000.
            bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),
                    matrix, true);
            // compressImage only calls this with 90, 180 or 270, where the result is a new bitmap,
            // so recycling src leaves the result intact.
            src.recycle();
        }

        return bitmap;
    }

    /**
     * 保存Bitmap
     * @param bitmap 原Bitmap
     * @return 新文件
     */
    public static File saveBitmap(Bitmap bitmap, String imgName) {
        return saveBitmap(bitmap, TEMP_DIR, imgName);
    }

    /**
     * 保存Bitmap
     * @param bitmap 原Bitmap
     * @return 新文件
     */
    public static File saveBitmap(Bitmap bitmap, String path, String imgName) {
        return saveBitmap(bitmap, path, imgName, 70);
    }

    /**
     * 保存Bitmap
     * @param bitmap 原Bitmap
     * @return 新文件
     */
    public static File saveBitmap(Bitmap bitmap, String path, String imgName, int quality) {

        // The two shorter overloads write into TEMP_DIR at quality 70. If the stream cannot be
        // opened, null is returned and the bitmap is not recycled. On success the bitmap is
        // recycled.
        File destFile = null;
        File tmpFilePath = new File(path);
        if (!tmpFilePath.exists()) {
            // If the directories cannot be made, opening the stream below fails and the method
            // returns null.
            tmpFilePath.mkdirs();
        }

        // imgName is joined under path, and an existing file of that name is overwritten.
        destFile = new File(tmpFilePath, imgName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(destFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        // quality is JPEG quality on Android's 0 to 100 scale; any transparency is lost in JPEG.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        if (fos != null) {
            try {
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        bitmap.recycle();
        return destFile;
    }

    /**
     * 压缩图片
     * @param path
     */
    public static String compressImage(String path, BitmapFactory.Options options) {
        // Returns path unchanged when it is empty, the file is missing, or no rotation is needed.
        // Otherwise it returns the path of a rotated JPEG copy in TEMP_DIR named by the current
        // time in milliseconds.
        if (!TextUtils.isEmpty(path)) {

            File file = new File(path);
            if (!file.exists()) {
                return path;
            }

            // Decoding happens only for rotated images, which keeps the common upright case cheap
            // on memory.
            int rotation = getExifRotation(path);
            if (rotation != 0) {
                try {
                    // options may carry an inSampleSize from an earlier retry; a size of 2 halves
                    // each side, so a 4000x3000 photo decodes to 2000x1500.
                    Bitmap src = BitmapFactory.decodeFile(path, options);
                    if (src != null) {
                        Bitmap bitmap = rotateBitmap(src, rotation);
                        if (bitmap != null) {
                            // Naming by the millisecond clock gives each call its own file, so
                            // earlier copies in TEMP_DIR are overwritten only if two calls share a
                            // millisecond.
                            String newPathName = System.currentTimeMillis() + ".jpg";
                            File dstFile = saveBitmap(bitmap, newPathName);
                            if (dstFile != null) {
                                path = dstFile.getAbsolutePath();
                            }
                        }
                    }
                } catch (OutOfMemoryError e) {
                    // On OutOfMemoryError it retries with a sample size of 2, then doubled each
                    // time (4, 8…), decoding ever smaller images until one fits.
                    if (options == null) {
                        options = new BitmapFactory.Options();
                        options.inSampleSize = 2;
                    } else {
                        options.inSampleSize = Math.max(options.inSampleSize, 1) * 2;
                    }
                    // path still names the original file here, since it is replaced only after a
                    // successful save, so the retry re-reads the same image at the larger sample
                    // size.
                    path = compressImage(path, options);
                }
            }

        }
        return path;
    }

    /**
     * 压缩图片
     * @param path
     */
    public static String compressImage(String path) {
        // Starts without options, decoding at full size until memory runs out.
        return compressImage(path, null);
    }

    /**
     * 对Bitmap进行缩放
     * @param bitmap 原Bitmap
     * @param width 目标宽
     * @param height 目标高
     * @return 新的Bitmap
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float width, float height) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        // 缩放
        Bitmap resizeBitmap = null;
        Matrix matrix = new Matrix();
        // width and height are target pixel sizes, not ratios: a 200x100 bitmap scaled to 100x100
        // gives factors 0.5 and 1.0.
        float scaleWidth = ((float) width) / bitmapWidth;
        float scaleHeight = ((float) height) / bitmapHeight;
        matrix.postScale(scaleWidth, scaleHeight);
        // Filtering is on for smoother scaling; when both factors are 1 the platform may return
        // the input itself, and the check below then leaves it alive.
        resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        // The input is normally recycled, so callers must use only the returned bitmap.
        if (resizeBitmap != bitmap && (bitmap.isMutable() || scaleWidth != 0 || scaleHeight != 0 || !matrix.isIdentity())) {
            bitmap.recycle();
            bitmap = resizeBitmap;
        }
        // Returns the scaled bitmap, or the input when no new one was made.
        return bitmap;
    }
}
