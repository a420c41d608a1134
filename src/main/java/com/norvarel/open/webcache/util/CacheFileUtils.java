package com.norvarel.open.webcache.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipFile;

public class CacheFileUtils {

    /**
     * Copies a bundled package (a file path, or an "assets/" path in the app) to destZip, and
     * answers whether the copy is a readable zip.
     */
    public static boolean verifyPackage(Context context, String srcZip, String destZip) {
        try {
            try (InputStream in = srcZip.startsWith("assets/")
                    ? context.getAssets().open(srcZip.substring("assets/".length()))
                    : new FileInputStream(srcZip);
                 OutputStream out = new FileOutputStream(destZip)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            try (ZipFile zip = new ZipFile(new File(destZip))) {
                return zip.size() > 0;
            }
        } catch (Exception e) {
            return false;
        }
    }
}
