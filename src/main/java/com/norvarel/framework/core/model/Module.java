/*
 * Implemented by modules so that callers can read their version and name.
 */
package com.norvarel.framework.core.model;

/**
 * A framework module that reports its name and version.
 */
public interface Module {
    int moduleVersion();

    String moduleName();
}
