package com.norvarel.framework.http.napi.ok;

import com.norvarel.framework.http.napi.HttpBody;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Streams an HttpBody as the request body, reporting the bytes written.
 */
class HttpBodyRequestBody extends RequestBody {
    private final HttpBody body;
    private final UploadProgressListener listener;

    HttpBodyRequestBody(HttpBody body, UploadProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(body.getContentType());
    }

    @Override
    public long contentLength() {
        return body.getContentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = contentLength();
        long written = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.openStream()) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                written += read;
                listener.onProgress(total, written);
            }
        }
    }
}
