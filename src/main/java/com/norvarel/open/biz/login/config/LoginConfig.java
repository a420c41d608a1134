/*
 * Holds the login settings in one process-wide instance. The app calls init with its values, and
 * login code reads them back through the getters, which return null or false until init runs.
 */
package com.norvarel.open.biz.login.config;

/**
 * The login library's settings, filled by the app from its settings before the first account
 * request.
 */
public class LoginConfig {
    private static final LoginConfig INSTANCE = new LoginConfig();
    private String appId;
    private String appKey;
    private String secret;
    private String serverUrl;
    private boolean debug;
    private boolean testEnv;

    public static LoginConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Each call overwrites all six values, so a later init with a null server URL replaces the
     * earlier URL rather than keeping it.
     */
    public void init(String appId, String appKey, String secret, String serverUrl, boolean debug, boolean testEnv) {
        this.appId = appId;
        this.appKey = appKey;
        this.secret = secret;
        this.serverUrl = serverUrl;
        this.debug = debug;
        this.testEnv = testEnv;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSecret() {
        return secret;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isTestEnv() {
        return testEnv;
    }
}
