/*
 * Reads a whole HTTP response body into a byte array for a handler whose result type is byte[].
 * dispatchResponse passes through readBody to the static readBytes, which does the reading and
 * closes the stream, body and response on every path. onSuccess forwards to handleSuccess, and the
 * other callbacks do nothing.
 */
package com.norvarel.framework.http.napi.handler;

import android.support.annotation.Nullable;

import com.norvarel.framework.http.napi.HttpBody;
import com.norvarel.framework.http.napi.HttpRequest;
import com.norvarel.framework.http.napi.HttpRequestHandler;
import com.norvarel.framework.http.napi.HttpResponse;
import com.norvarel.framework.http.napi.util.DnsFactory;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.internal.Util;

public class ByteArrayHandler implements HttpRequestHandler<byte[]> {

    public byte[] readBody(@Nullable HttpRequest request, HttpResponse response) throws Throwable {
        return readBytes(response);
    }

    public void handleSuccess(@Nullable HttpRequest request, int code, byte[] data) {}

    /**
     * Returns null, without throwing, when response is null or has no body.
     */
    public static byte[] readBytes(HttpResponse response) throws Throwable {
        byte[] respBytes = null;
        if (response != null) {
            HttpBody body = null;
            InputStream inStream = null;
            try {
                body = response.getBody();
                if (body != null) {

                    long len = body.getContentLength();
                    // A length above Integer.MAX_VALUE cannot fit in one Java array, so it is
                    // rejected before any bytes are read.
                    if (len > Integer.MAX_VALUE) {
                        throw new IOException("Cannot buffer entire body for content length: " + len);
                    }

                    inStream = body.openStream();
                    respBytes = DnsFactory.toByteArray(inStream);

                    // A content length of -1 means unknown, so only a known length is compared;
                    // for example, a declared 100 bytes with 90 actually read throws.
                    if (len != -1 && len != respBytes.length) {
                        throw new IOException("Content-Length and stream length disagree");
                    }

                }
            } catch (IOException ex) {
                // Only an IOException is printed here, and it is rethrown unchanged; other
                // throwables pass up unprinted, and the finally block still closes all three
                // resources.
                ex.printStackTrace();
                throw ex;

            } finally {

                // Resources close in reverse order of opening, on success and on failure alike.
                Util.closeQuietly(inStream);
                Util.closeQuietly(body);
                Util.closeQuietly(response);
            }
        }

        return respBytes;
    }

    @Override
    public void onSuccess(@Nullable HttpRequest request, int code, byte[] data) {
        handleSuccess(request, code, data);
    }

    @Override
    public void onFailed(@Nullable HttpRequest request, String errorInfo, Throwable error) {

    }

    @Override
    public void onUploadProgress(@Nullable HttpRequest request, long currSize, long totalSize) {

    }

    @Override
    public void onCancel(@Nullable HttpRequest request) {

    }

    @Override
    public byte[] dispatchResponse(@Nullable HttpRequest request, HttpResponse response) throws Throwable {

        return readBody(request, response);
    }
}
