package com.norvarel.framework.http.napi;

/**
 * The handle of an enqueued request: its cancel state and its timing.
 */
public interface RequestHandle {
    boolean isCancelled();

    Timing getJournal();

    HttpRequest getRequest();
}
