/*
 * Builds each service with the class's accessible no-argument constructor through
 * Class.newInstance, ignoring any objectArguments. Any failure is printed and rethrown as
 * IllegalStateException.
 */
package com.norvarel.framework.core.service;

import android.support.annotation.NonNull;

public class ReflectiveServiceFactory<T> extends AbstractServiceFactory<T> {

  public ReflectiveServiceFactory(String className, boolean singleton) {
    super(className, singleton);
  }

  @NonNull @Override protected T newInstance(Class<? extends T> cls, Object... objectArguments) {
    try {
      return cls.newInstance();
    } catch (Throwable t) {
      t.printStackTrace();
      throw new IllegalStateException(t);
    }
  }
}
