/*
 * Opens the system image picker, then converts the picked content URI into a JPEG file in the app
 * cache for upload. The quality given to openGallery is kept in a static field and read when the
 * file is written. openGallery must therefore come first, and the latest call's quality applies to
 * every later conversion.
 */
package com.norvarel.qu.open.upload.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picks an image from the gallery, and turns the picked image into a JPEG file to upload.
 */
public class AlbumUtils {
    private static int quality = 100;

    /**
     * Opens the gallery; the screen gets the picked image in onActivityResult with requestCode.
     * The image is uploaded at the given JPEG quality (1-100).
     */
    public static void openGallery(Activity activity, int requestCode, int jpegQuality) {
        quality = jpegQuality;
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), requestCode);
    }

    public static File toJpegFile(Context context, Uri image) throws IOException {
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(image)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        // decodeStream gives null for data that is not an image; this becomes an IOException, so
        // callers handle a single failure type.
        if (bitmap == null) {
            throw new IOException("not an image: " + image);
        }
        // The millisecond timestamp gives each conversion its own file name unless two run in the
        // same millisecond.
        File file = new File(context.getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return file;
    }
}
