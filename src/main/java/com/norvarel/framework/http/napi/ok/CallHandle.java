/*
 * Tracks one request queued by OkHttpEngine. The engine creates it with the request and its
 * Journal, returns it to the caller at once, and on the worker thread attaches the OkHttp Call and
 * later the response. The request and response are held weakly, so the handle does not keep them
 * alive. Cancellation is read from an atomic flag or from the attached Call.
 */
package com.norvarel.framework.http.napi.ok;

import com.norvarel.framework.http.napi.HttpRequest;
import com.norvarel.framework.http.napi.HttpResponse;
import com.norvarel.framework.http.napi.RequestHandle;
import com.norvarel.framework.http.napi.Timing;
import com.norvarel.framework.http.napi.base.Journal;
import com.norvarel.framework.http.napi.util.CanceledRuntimeException;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;

class CallHandle implements RequestHandle {
    private final AtomicBoolean canceled = new AtomicBoolean(false);

    private WeakReference<HttpRequest> requestRef = null;

    private WeakReference<HttpResponse> responseRef = null;

    private final AtomicReference<Call> callRef = new AtomicReference<>(null);

    private Journal journal;

    CallHandle(HttpRequest request, Journal journal) {
        this.journal = journal;
        this.requestRef = new WeakReference<HttpRequest>(request);
    }

    @Override
    public boolean isCancelled() {
        // Until setCall runs, only the flag can report cancellation; afterwards a Call cancelled
        // through OkHttp counts too.
        return canceled.get() || (callRef.get() != null && callRef.get().isCanceled());
    }

    @Override
    public Timing getJournal() {
        return journal;
    }

    @Override
    public HttpRequest getRequest() {
        return this.requestRef == null ? null : this.requestRef.get();
    }

    void setResponse(HttpResponse response) {

        this.responseRef = new WeakReference<>(response);
    }

    void setCall(Call call) {
        callRef.set(call);
    }

    /**
     * The engine calls this between stages, so a cancelled request leaves through the
     * CanceledRuntimeException branch.
     */
    void throwIfCancelled() {
        if (isCancelled()) {
            throw new CanceledRuntimeException();
        }
    }
}
