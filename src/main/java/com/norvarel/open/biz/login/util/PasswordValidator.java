/*
 * Checks passwords against one pattern and derives a device token from two device ids.
 */
package com.norvarel.open.biz.login.util;

import android.content.Context;

import com.norvarel.framework.core.utils.DeviceUtil;
import com.norvarel.qu.open.single.utils.Md5Util;

/**
 * Password rules and the device token sent with account requests.
 */
public class PasswordValidator {

    /**
     * A password must be 6 to 20 visible ASCII characters.
     */
    public static boolean isIllegal(String password) {
        // "abc12" is too short, and "abc 123" has a space, which is below 0x21, so both are
        // illegal; null is illegal too.
        return password == null || !password.matches("[\\x21-\\x7e]{6,20}");
    }

    /**
     * The device token: the MD5 of the Android id and the install's uuid.
     */
    public static String buildTk(Context context) {
        // The two ids are joined with no separator before hashing.
        return Md5Util.toMd5(DeviceUtil.getAndroidId(context) + DeviceUtil.getUuid(context));
    }
}
