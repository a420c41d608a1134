/*
 * Contract for a reflectively loaded API manager that takes a debug flag.
 */
package com.norvarel.framework.http.api;

public interface HttpApiManager {
    void setDebugMode(boolean debugMode);
}
