/*
 * Holds the Application in a static field; get returns null until init has run.
 */
package com.norvarel.framework.core.common;

import android.app.Application;

/**
 * The process's Application, set by the Application itself in onCreate.
 */
public class App {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Application get() {
        return application;
    }
}
