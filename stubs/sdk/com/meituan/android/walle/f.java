package com.meituan.android.walle;

import android.content.Context;

import java.io.File;
import java.util.zip.ZipFile;

/**
 * Stand-in for the Walle channel reader, which is not served. The channel is taken from a
 * "META-INF/channel" entry of the installed package; without one the given default is returned.
 */
public class f {

    public static String a(Context context, String defaultChannel) {
        File apk = new File(context.getApplicationInfo().sourceDir == null ? "" : context.getApplicationInfo().sourceDir);
        if (!apk.isFile()) {
            return defaultChannel;
        }
        try (ZipFile zip = new ZipFile(apk)) {
            java.util.zip.ZipEntry entry = zip.getEntry("META-INF/channel");
            if (entry == null) {
                return defaultChannel;
            }
            return new String(zip.getInputStream(entry).readAllBytes(), "UTF-8").trim();
        } catch (Exception e) {
            return defaultChannel;
        }
    }
}
