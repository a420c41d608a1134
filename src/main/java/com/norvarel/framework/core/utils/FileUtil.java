/*
 * Small file helpers: existence and directory checks, writing and reading whole text files, and
 * reading a stream into bytes. Failures come back as false, null or partial data rather than as
 * exceptions.
 */
package com.norvarel.framework.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Text files and streams.
 */
public class FileUtil {

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    public static boolean createDir(String path) {
        // mkdirs returns false when the directory already exists, as well as on failure.
        return new File(path).mkdirs();
    }

    public static boolean writeString(String content, String path, boolean append) {
        // With append false an existing file is truncated; try-with-resources closes the writer
        // either way.
        try (FileWriter writer = new FileWriter(path, append)) {
            writer.write(content);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The file's text, or null when it cannot be read.
     */
    public static String readString(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] readStream(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            int read;
            // The stream is not closed here; an IOException stops the reading and the bytes read
            // so far are returned.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }
}
