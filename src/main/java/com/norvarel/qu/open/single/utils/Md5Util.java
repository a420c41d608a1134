/*
 * Computes MD5 digests as lowercase hex, either of a string's bytes or of a file's full contents.
 * Both methods return "" when the input is empty or missing, or when hashing fails, so callers
 * cannot tell a failure from empty input by the result alone.
 */
package com.norvarel.qu.open.single.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class Md5Util {

    public static String toMd5(String text) {
        // Null and "" both give "", so no digest is ever computed for an empty string.
        if (TextUtils.isEmpty(text)) {
            return "";
        } else {
            String result = "";

            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                // getBytes uses the platform default charset, so the hash depends on that
                // encoding.
                byte[] hash = digest.digest(text.getBytes());
                StringBuilder builder = new StringBuilder();
                byte[] bytes = hash;
                int length = hash.length;

                for(int i = 0; i < length; ++i) {
                    byte b = bytes[i];
                    // Masking with 255 turns the signed byte into 0 to 255, so -1 becomes "ff". A
                    // value such as 10 gives "a" and is padded to "0a", so the result is always 32
                    // characters.
                    String hex = Integer.toHexString(255 & b);
                    if (hex.length() == 1) {
                        hex = "0" + hex;
                    }

                    builder.append(hex);
                }

                return builder.toString();
            } catch (Exception e) {
                return result;
            }
        }
    }

    public static String toMd5(File file) {
        String result = "";
        // A null file, a directory or a missing path yields "".
        if (file != null && file.isFile() && file.exists()) {
            StringBuilder builder = new StringBuilder();
            byte[] buffer = new byte[8192];
            FileInputStream stream = null;

            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                stream = new FileInputStream(file);

                // Reads in 8192-byte chunks and feeds the digest only the bytes actually read,
                // until read returns -1 at end of file.
                while(true) {
                    int read = stream.read(buffer);
                    if (read == -1) {
                        byte[] hash = digest.digest();
                        byte[] bytes = hash;
                        int length = hash.length;

                        for(int i = 0; i < length; ++i) {
                            byte b = bytes[i];
                            String hex = Integer.toHexString(255 & b);
                            if (hex.length() == 1) {
                                hex = "0" + hex;
                            }

                            builder.append(hex);
                        }

                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (Exception closeError) {
                            }
                        }

                        // result is set only once every hex byte has been appended, so any failure
                        // leaves it at "".
                        result = builder.toString();
                        break;
                    }

                    digest.update(buffer, 0, read);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception closeError) {
                    }
                }
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception closeError) {
                    }
                }

            }
        }

        return result;
    }

}
