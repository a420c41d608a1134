package com.norvarel.framework.http.napi;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * A request or response body that can be read once as a stream.
 */
public interface HttpBody extends Closeable {
    String getContentType();

    long getContentLength();

    InputStream openStream() throws IOException;
}
