/*
 * Reads the system property by reflection on the hidden SystemProperties class and returns the
 * channel, or "".
 */
package com.norvarel.framework.core.utils;

/**
 * The channel that a Huawei preinstall writes into the system property "ro.channel.huawei";
 * empty elsewhere.
 */
public class HuaweiChannelUtil {

    public static String getChannel() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            // Any failure of the reflective lookup is caught below and gives "".
            return (String) properties.getMethod("get", String.class, String.class)
                    .invoke(null, "ro.channel.huawei", "");
        } catch (Exception e) {
            return "";
        }
    }
}
