/*
 * Holds only whether a synchronous download ended in success.
 */
package com.norvarel.qu.open.mdownload.real;

/**
 * The end of a synchronous download.
 */
public class DownResult {
    public final boolean success;

    public DownResult(boolean success) {
        this.success = success;
    }
}
