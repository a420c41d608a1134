/*
 * Stores and reads string pairs for the pages in one preferences file through PreferenceUtil.
 */
package com.norvarel.bridge.util;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.utils.PreferenceUtil;

/**
 * The pages' key/value storage, in the "h5_storage" preferences.
 */
public class StorageHelper {
    private static final String SP_NAME = "h5_storage";

    public static void setValue(String key, String value) {
        PreferenceUtil.putString(App.get(), SP_NAME, key, value);
    }

    public static String getValue(String key) {
        // A missing key gives "", the same as a stored empty value.
        return PreferenceUtil.getString(App.get(), SP_NAME, key, "");
    }
}
