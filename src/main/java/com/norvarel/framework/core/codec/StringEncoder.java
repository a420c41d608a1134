/*
 * Maps a text to a short code by MD5 hashing through Md5Util.
 */
package com.norvarel.framework.core.codec;

import com.norvarel.qu.open.single.utils.Md5Util;

/**
 * A short fixed-length code of a text: its MD5 hex.
 */
public class StringEncoder {

    public static String encode(String text) {
        return Md5Util.toMd5(text);
    }
}
