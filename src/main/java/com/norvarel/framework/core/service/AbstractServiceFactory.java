package com.norvarel.framework.core.service;

import android.support.annotation.NonNull;

/**
 * Creates service objects from serviceClass when set, otherwise from the class named by className,
 * and hands the actual construction to newInstance. A non-singleton factory builds a fresh object
 * on every create call. A singleton factory builds one object and shares it, and only the first
 * call's arguments are used.
 */
public abstract class AbstractServiceFactory<T> implements ServiceFactory<T> {

  protected volatile T instance = null;
  protected final boolean singleton;
  protected String className;
  protected Class<T> serviceClass;

  public AbstractServiceFactory(String className, boolean singleton) {
    this.className = className;
    this.singleton = singleton;
  }

  @SuppressWarnings("unchecked")
  @NonNull @Override
  public T create(Object... objectArguments) {
    if (!singleton) {
      try {
        Class<? extends T> cls = (Class<? extends T>) (serviceClass != null ? serviceClass : Class.forName(className));
        return newInstance(cls, objectArguments);
      } catch (Throwable t) {
        t.printStackTrace();
        // Any lookup or construction failure is printed and rethrown as IllegalStateException.
        throw new IllegalStateException(t);
      }
    }

    // Fast path with no lock once the volatile instance is set.
    if (instance != null) {
      return instance;
    }

    synchronized (this) {
      // Checked again under the lock so two threads racing past the first check don't both build.
      if (instance != null) {
        return instance;
      }

      try {
        Class<? extends T> cls = (Class<? extends T>) (serviceClass != null ? serviceClass : Class.forName(className));
        instance = newInstance(cls, objectArguments);
      } catch (Throwable t) {
        t.printStackTrace();
        throw new IllegalStateException(t);
      }
      return instance;
    }
  }

  @NonNull protected abstract T newInstance(Class<? extends T> cls, Object... objectArguments);
}
