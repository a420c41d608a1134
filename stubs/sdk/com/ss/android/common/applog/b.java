package com.ss.android.common.applog;

/**
 * Stand-in for the analytics SDK's user-id hook, which is not served. It only keeps the id that
 * the app sets (null clears it).
 */
public class b {
    private static volatile String userId;

    public static void a(String id) {
        userId = id;
    }

    public static String get() {
        return userId;
    }
}
