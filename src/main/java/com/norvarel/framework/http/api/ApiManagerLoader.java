package com.norvarel.framework.http.api;

/**
 * A loader of generated API managers, kept by HttpApiLoader.
 */
interface ApiManagerLoader {
}
