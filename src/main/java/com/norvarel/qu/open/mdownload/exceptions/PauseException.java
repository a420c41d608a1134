/*
 * Unchecked, so it can leave a worker through code that declares no exception.
 */
package com.norvarel.qu.open.mdownload.exceptions;

/**
 * Thrown out of a range worker when its task is paused; the task resumes from its meta files.
 */
public class PauseException extends RuntimeException {
    public PauseException(String message) {
        super(message);
    }
}
