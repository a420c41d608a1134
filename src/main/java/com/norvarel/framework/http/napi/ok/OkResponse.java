/*
 * Adapts an OkHttp Response to HttpResponse and tolerates a null response, giving code -1, the
 * message "Network Error!" and a null body. Each getBody call wraps the current OkHttp body anew
 * through ResponseBodyAdapter. close releases the body at most once, and finalize calls it as a
 * fallback.
 */
package com.norvarel.framework.http.napi.ok;

import com.norvarel.framework.http.napi.HttpBody;
import com.norvarel.framework.http.napi.HttpResponse;
import com.norvarel.framework.http.napi.util.DnsFactory;

import okhttp3.Response;

class OkResponse implements HttpResponse {

    private final Response response;

    private boolean closed = false;

    OkResponse(Response response) {
        this.response = response;
    }

    @Override
    public int getCode() {
        return response == null ? -1 : response.code();
    }

    @Override
    public String getMessage() {
        return response == null ? "Network Error!" : response.message();
    }

    @Override
    public HttpBody getBody() {
        return response == null ? null : ResponseBodyAdapter.wrap(response.body());
    }

    @Override
    public void close() {
        if (!closed) {

            try {
                if (response != null && response.body() != null) {
                    DnsFactory.closeQuietly(response.body());
                }
                // If anything in the try throws, closed stays false, so a later close or finalize
                // tries again.
                closed = true;

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected final void finalize() throws Throwable {
        close();
        super.finalize();
    }
}
