/*
 * Downloads an image over HTTP synchronously and decodes it, so it must run off the main thread.
 */
package com.norvarel.qu.open.share.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RemotePicUtil {

    /**
     * The image at the URL, or null when it cannot be fetched or read.
     */
    public static Bitmap downloadBitmap(String url, Context context) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read may each wait up to 15 seconds before failing.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200 yields null. Data that BitmapFactory cannot decode also
            // comes back as null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            // URL, network and I/O errors all become null, so a caller cannot tell failures apart.
            return null;
        } finally {
            // disconnect runs on every path, including the early returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
