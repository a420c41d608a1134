/*
 * Copies the fields a task needs from a DownloadRequest and adds the content length found for it.
 * The nested Type classes carry that length and, by their class alone, tell whether the server
 * serves ranges. LeaderFactory chooses the task by that class.
 */
package com.norvarel.qu.open.mdownload.real.internal;

import com.norvarel.qu.open.mdownload.real.DownloadRequest;

/**
 * A request as its task sees it, with the length the server told.
 */
public class InnerRequest {
    public final String downloadUrl;
    private final String mark;
    private final String destFilePath;
    private final long length;

    /**
     * The three request values are read once, at construction.
     */
    InnerRequest(DownloadRequest request, long length) {
        this.downloadUrl = request.getDownloadUrl();
        this.mark = request.getMark();
        this.destFilePath = request.getDestFilePath();
        this.length = length;
    }

    public String getMark() {
        return mark;
    }

    public String getDestFilePath() {
        return destFilePath;
    }

    public long getLength() {
        return length;
    }

    /**
     * How the server serves the file: in ranges, or only whole.
     */
    public static class Type {
        public final long contentLength;

        Type(long contentLength) {
            this.contentLength = contentLength;
        }

        @Override
        public String toString() {
            // Prints the class name and the length, for example Range(1024).
            return getClass().getSimpleName() + "(" + contentLength + ")";
        }
    }

    public static class Range extends Type {
        public Range(long contentLength) {
            super(contentLength);
        }
    }

    public static class Normal extends Type {
        public Normal(long contentLength) {
            super(contentLength);
        }
    }
}
