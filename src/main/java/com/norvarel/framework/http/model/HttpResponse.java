package com.norvarel.framework.http.model;

/**
 * A response of the basic layer, as its config's callbacks see it.
 */
public class HttpResponse {
}
