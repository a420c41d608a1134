package com.norvarel.framework.http.model;

/**
 * Where a download stopped: its URL and the bytes of it already saved.
 */
public class BreakPointInfo {
    public String url;
    public long offset;

    public BreakPointInfo(String url, long offset) {
        this.url = url;
        this.offset = offset;
    }
}
