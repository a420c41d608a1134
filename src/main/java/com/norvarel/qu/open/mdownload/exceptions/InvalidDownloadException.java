/*
 * A checked exception for a download request that cannot start.
 */
package com.norvarel.qu.open.mdownload.exceptions;

/**
 * A download request without a valid http(s) URL, destination or mark.
 */
public class InvalidDownloadException extends Exception {
    public InvalidDownloadException(String message) {
        super(message);
    }
}
