/*
 * Builds API manager objects by class name through a caller-supplied class loader and passes each
 * one the debug flag; a name whose class is missing, cannot be created or is not an HttpApiManager
 * is printed and skipped, and the remaining names still load.
 */
package com.norvarel.framework.http.api;

import android.util.SparseArray;

public class HttpApiLoader {
    private static final SparseArray<ApiManagerLoader> loaders = new SparseArray<>();

    public synchronized static void loadApiManagers(ClassLoader loader, boolean debugMode, String... names) {
        for (String name : names) {
            // Dots and dashes become underscores, e.g. "a.b-c" gives
            // "com.norvarel.qukan.http.HttpApiManager_a_b_c".
            String className = "com.norvarel.qukan.http.HttpApiManager_" + name.replace(".", "_").replace("-", "_");
            try {
                HttpApiManager apiManager = (HttpApiManager) loader.loadClass(className).newInstance();
                apiManager.setDebugMode(debugMode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
