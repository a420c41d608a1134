/*
 * Holds the web cache settings in static fields. Before init the cache is off, priority is 100 and
 * offline serving is on. init then replaces all seven values at once.
 */
package com.norvarel.open.webcache.config;

import com.norvarel.open.qbase.account.UserManager;

/**
 * The web cache's settings, which the app fills from its own settings before QApp starts the
 * cache: whether it runs, the configuration's version, the packages' priority, whether packages
 * serve pages offline, the test environment, and the two servers (null keeps the product's).
 */
public class WebCacheOptions {
    private static boolean enabled;
    private static String version;
    /**
     * Used only until init is called.
     */
    private static int priority = 100;
    private static boolean offlineEnabled = true;
    private static boolean testEnv;
    private static String configServer;
    private static String packageServer;

    /**
     * Every argument overwrites, so passing null servers after real ones clears the earlier
     * values.
     */
    public static void init(boolean enabled, String version, int priority, boolean offlineEnabled, boolean testEnv,
                            String configServer, String packageServer) {
        WebCacheOptions.enabled = enabled;
        WebCacheOptions.version = version;
        WebCacheOptions.priority = priority;
        WebCacheOptions.offlineEnabled = offlineEnabled;
        WebCacheOptions.testEnv = testEnv;
        WebCacheOptions.configServer = configServer;
        WebCacheOptions.packageServer = packageServer;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static String getVersion() {
        return version;
    }

    public static int getPriority() {
        return priority;
    }

    public static boolean isOfflineEnabled() {
        return offlineEnabled;
    }

    public static boolean isTestEnv() {
        return testEnv;
    }

    public static String getConfigServer() {
        return configServer;
    }

    public static String getPackageServer() {
        return packageServer;
    }

    /**
     * The logged-in user, asked each time.
     */
    public static String getMemberId() {
        // Goes through UserManager on every call, so a login or logout after init is seen here
        // without calling init again.
        return UserManager.getUser().getMemberId();
    }
}
