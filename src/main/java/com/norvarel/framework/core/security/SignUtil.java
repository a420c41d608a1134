/*
 * Produces the request sign by MD5 hashing the already joined text through Md5Util.
 */
package com.norvarel.framework.core.security;

import com.norvarel.qu.open.single.utils.Md5Util;

/**
 * The request sign: the MD5 hex of the joined sign text.
 */
public class SignUtil {

    public static String sign(String text) {
        return Md5Util.toMd5(text);
    }
}
