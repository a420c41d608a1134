/*
 * Copies a URL's query parameters into a Bundle of string extras.
 */
package com.norvarel.qu.open.single.utils;

import android.net.Uri;
import android.os.Bundle;

/**
 * The query parameters of a URL as String extras.
 */
public class QueryUtil {
    private final Bundle bundle;

    private QueryUtil(Bundle bundle) {
        this.bundle = bundle;
    }

    public static QueryUtil parse(String url) {
        Uri uri = Uri.parse(url);
        // The bundle is created only at the first parameter, so a URL without a query gives null,
        // not an empty bundle.
        Bundle bundle = null;
        // Opaque URIs such as mailto: have no readable query and are skipped.
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                if (bundle == null) {
                    bundle = new Bundle();
                }
                // For a repeated name getQueryParameter gives the first value, so ?a=1&a=2 stores
                // a=1.
                bundle.putString(name, uri.getQueryParameter(name));
            }
        }
        return new QueryUtil(bundle);
    }

    /**
     * Null when the URL has no query.
     */
    public Bundle getBundle() {
        return bundle;
    }
}
