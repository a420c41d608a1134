/*
 * Reports whether an Activity can still be used: null, finishing or restricted activities count as
 * not alive, and on API 17 and later a destroyed one does too.
 */
package com.norvarel.framework.core.utils;

import android.app.Activity;
import android.os.Build;

public class ActivityUtil {

    /**
     * activity是否存活
     * @param activity
     * @return
     */
    public static boolean isActivityAlive(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isRestricted()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // isDestroyed exists only from API 17; any Throwable it raises is logged and the
            // activity is then treated as alive.
            try {
                if (activity.isDestroyed()) {
                    return false;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return true;
    }

}
