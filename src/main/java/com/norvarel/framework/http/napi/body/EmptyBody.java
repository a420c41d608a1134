package com.norvarel.framework.http.napi.body;

import com.norvarel.framework.http.napi.HttpBody;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * A body with no content.
 */
public class EmptyBody implements HttpBody {

    @Override
    public String getContentType() {
        return "";
    }

    @Override
    public long getContentLength() {
        return 0;
    }

    @Override
    public InputStream openStream() {
        return new ByteArrayInputStream(new byte[0]);
    }

    @Override
    public void close() {
    }
}
