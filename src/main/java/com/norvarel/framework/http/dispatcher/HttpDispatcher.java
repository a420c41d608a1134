package com.norvarel.framework.http.dispatcher;

import com.norvarel.framework.core.utils.ThreadUtil;
import com.norvarel.framework.http.callback.ResponseCallback;
import com.norvarel.framework.http.model.ProgressUpdateEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands posted progress events to its listeners on the main thread.
 */
public class HttpDispatcher {
    private static final HttpDispatcher INSTANCE = new HttpDispatcher();
    private final List<ResponseCallback> listeners = new CopyOnWriteArrayList<>();

    public static HttpDispatcher getInstance() {
        return INSTANCE;
    }

    public void addProgressListener(ResponseCallback listener) {
        listeners.add(listener);
    }

    public void post(final ProgressUpdateEvent event) {
        for (final ResponseCallback listener : listeners) {
            ThreadUtil.post(() -> listener.onProgress(event));
        }
    }
}
