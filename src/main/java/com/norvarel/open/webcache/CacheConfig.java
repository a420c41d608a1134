/*
 * Read-only settings a host exposes to switch on and identify the web cache.
 */
package com.norvarel.open.webcache;

public interface CacheConfig {

    boolean isEnabled();

    String getMemberId();

    boolean isAutoCheck();

    boolean isWifiOnly();

    String getAppVersion();

    int getChannel();

}
