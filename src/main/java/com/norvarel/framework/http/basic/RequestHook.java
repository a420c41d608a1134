package com.norvarel.framework.http.basic;

/**
 * A hook the basic layer's config keeps for its requests.
 */
public interface RequestHook {
}
