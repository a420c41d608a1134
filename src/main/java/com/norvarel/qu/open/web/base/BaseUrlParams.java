/*
 * Parses a page URL's query string into a public name-to-value map once, at construction.
 */
package com.norvarel.qu.open.web.base;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * The query parameters of a page's URL.
 */
public class BaseUrlParams {
    public final Map<String, String> params = new HashMap<>();

    public BaseUrlParams(String url) {
        // A null URL is parsed as empty, leaving the map empty instead of throwing.
        Uri uri = Uri.parse(url == null ? "" : url);
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
        }
    }
}
