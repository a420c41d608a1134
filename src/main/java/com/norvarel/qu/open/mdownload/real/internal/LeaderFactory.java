/*
 * Turns a found Type and its request into the task that will run the download.
 */
package com.norvarel.qu.open.mdownload.real.internal;

import com.norvarel.qu.open.mdownload.real.DownloadRequest;

/**
 * The task for a download: in ranges when the server serves them, otherwise in one stream.
 */
public class LeaderFactory {

    /**
     * Only Range goes to RangeTask; Normal and any other Type go to NormalTask. Both receive the
     * type's contentLength as the request length.
     */
    public static IDownTask produce(InnerRequest.Type type, DownloadRequest request) {
        InnerRequest inner = new InnerRequest(request, type.contentLength);
        if (type instanceof InnerRequest.Range) {
            return new RangeTask(inner, type.contentLength);
        }
        return new NormalTask(inner);
    }
}
