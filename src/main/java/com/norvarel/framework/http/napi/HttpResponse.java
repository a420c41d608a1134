package com.norvarel.framework.http.napi;

import java.io.Closeable;

/**
 * A response of the engine: status, message and body.
 */
public interface HttpResponse extends Closeable {
    int getCode();

    String getMessage();

    HttpBody getBody();
}
