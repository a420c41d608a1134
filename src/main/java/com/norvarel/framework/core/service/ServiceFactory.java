/*
 * Builds a service object from the arguments passed to create.
 */
package com.norvarel.framework.core.service;

/**
 * Creates the object registered for a service key.
 */
public interface ServiceFactory<T> {
    T create(Object... objectArguments);
}
