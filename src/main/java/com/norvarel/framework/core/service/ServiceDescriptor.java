/*
 * hasInstance tells whether instance was preset, independently of instance's value.
 */
package com.norvarel.framework.core.service;

/**
 * A service's class, or an instance preset for it.
 */
class ServiceDescriptor {
    Class<?> serviceClass;
    Object instance;
    boolean hasInstance;
}
