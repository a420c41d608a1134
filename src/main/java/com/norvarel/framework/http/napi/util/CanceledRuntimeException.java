package com.norvarel.framework.http.napi.util;

/**
 * Thrown inside the engine when a request was cancelled.
 */
public class CanceledRuntimeException extends RuntimeException {
}
