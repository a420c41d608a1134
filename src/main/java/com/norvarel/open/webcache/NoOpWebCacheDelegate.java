/*
 * Implements WebCacheApi with empty bodies, so every check, start and fetch call is ignored.
 * Callers must cope with the null context, and they get the shared OfflineConfig.DEFAULT settings.
 */
package com.norvarel.open.webcache;

import android.content.Context;

import com.norvarel.open.webcache.model.CacheEntry;

public class NoOpWebCacheDelegate implements WebCacheApi {

    @Override
    public void checkAllPackages() {
        // do nothing
    }

    @Override
    public void checkPackages(String cacheKey) {
        // do nothing
    }

    @Override
    public void start(Context context, String cacheKey) {
        // do nothing
    }

    @Override
    public void fetchPackage(Context context, String url, CacheEntry entry) {
        // do nothing
    }

    @Override
    public Context getContext() {
        return null;
    }

    @Override
    public OfflineConfig getConfig() {
        return OfflineConfig.DEFAULT;
    }
}
