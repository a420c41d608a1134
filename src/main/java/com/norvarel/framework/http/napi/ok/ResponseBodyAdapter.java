/*
 * Presents an OkHttp ResponseBody as an HttpBody, capturing its length and content type at wrap
 * time. The stream can be opened only once. close here does nothing, so releasing the body is left
 * to whoever closes the OkHttp response.
 */
package com.norvarel.framework.http.napi.ok;

import java.io.IOException;
import java.io.InputStream;

import com.norvarel.framework.http.napi.HttpBody;
import com.norvarel.framework.http.napi.body.EmptyBody;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

class ResponseBodyAdapter implements HttpBody {

    private long contentLength;
    private String contentType;

    private ResponseBody body;

    private boolean consumed = false;

    private ResponseBodyAdapter(long contentLength, String contentType, ResponseBody body) {
        this.contentLength = contentLength;
        this.contentType = contentType;
        this.body = body;
    }

    static HttpBody wrap(ResponseBody body) {

        if (body == null) {
            // A null body yields an EmptyBody instead of an adapter.
            return new EmptyBody();
        }

        // OkHttp reports -1 when the length is unknown, which ByteArrayHandler treats as a reason
        // to skip its length check.
        long contentLen = body.contentLength();
        MediaType pContentType = body.contentType();
        // A missing media type is stored as an empty string, so getContentType never returns null.
        String strContentType = pContentType != null ? pContentType.toString() : "";

        return new ResponseBodyAdapter(contentLen, strContentType, body);
    }

    @Override
    public String getContentType() {

        return contentType;
    }

    @Override
    public long getContentLength() {

        return contentLength;
    }

    @Override
    public InputStream openStream() throws IOException {

        // The lock makes the check and the set one step, so of two concurrent openers only one
        // gets the stream and the other throws an IOException with no message.
        synchronized (this) {

            if (consumed) {
                throw new IOException();

            } else {
                consumed = true;

                return body.byteStream();
            }
        }
    }

    @Override
    public void close() throws IOException {

    }

}
