package com.norvarel.open.webcache.util;

import com.norvarel.qu.open.single.utils.Md5Util;

import java.io.File;

public class Md5Utils {

    /**
     * Whether the file's MD5 is the given one (in either case).
     */
    public static boolean verify(String filePath, String md5) {
        return md5 != null && md5.equalsIgnoreCase(Md5Util.toMd5(new File(filePath)));
    }
}
