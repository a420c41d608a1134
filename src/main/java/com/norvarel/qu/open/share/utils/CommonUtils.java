/*
 * Forces an intent's extras to be read once up front, so a bundle that fails to unparcel is
 * discarded here instead of failing later reads.
 */
package com.norvarel.qu.open.share.utils;

import android.content.Intent;

public class CommonUtils {

    /**
     * Reads the intent's extras once; extras that cannot be read (a bad parcel) are dropped.
     */
    public static void safeUnparcel(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            intent.getExtras();
        } catch (Exception e) {
            intent.replaceExtras((android.os.Bundle) null);
        }
    }
}
