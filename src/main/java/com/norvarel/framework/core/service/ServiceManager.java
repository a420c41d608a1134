package com.norvarel.framework.core.service;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norvarel.framework.core.log.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Service Manager mainly provides below methods that lets you register your own Service object or get it.
 *
 * <ul>
 * <li>register</li>
 * <li>get</li>
 * </ul>
 *
 */
public class ServiceManager {

  /**
   * Maps a key, which is a class name string for class registrations, to its factory.
   * ConcurrentHashMap lets register and get run from any thread, and it rejects null keys and
   * values.
   */
  private static final Map<Object, ServiceFactory> serviceFactories;

  static {
    // The map must exist before the registrations below run, since register writes into it.
    serviceFactories = new ConcurrentHashMap<>();

    // Each registration loads both classes by name. A class missing at runtime makes loadClass
    // throw, and that aborts ServiceManager's static initialisation, so no service can be
    // obtained. The last argument chooses between one shared instance and a new instance per get.
    register(
        ServiceManager.loadClass("com.norvarel.bridge.IBridgeProvider"),
        ServiceManager.loadClass("com.norvarel.qu.open.provider.BridgeProvider"),
        false
    );

    register(
        ServiceManager.loadClass("com.norvarel.platform.datatracker.IDataTrackerProvider"),
        ServiceManager.loadClass("com.norvarel.game.common.provider.DataTrackerProvider"),
        true
    );

    register(
        ServiceManager.loadClass("com.norvarel.open.biz.login.service.LoginApi"),
        ServiceManager.loadClass("com.norvarel.game.common.provider.LoginApiProvider"),
        true
    );

  }

  /**
   * Registers a service in the form of "Class -> ServiceFactory".
   *
   * @param serviceClass   service class
   * @param implementClass service implement class
   * @param singleton      is singleton
   * @param <T>            the generic type of service
   */
  public static <T> void register(Class<T> serviceClass, Class<T> implementClass,
      boolean singleton) {
    // Both classes must be non-null, otherwise NullPointerException is thrown before anything is
    // stored.
    checkNotNull(serviceClass, implementClass);

    Logger.info("QKServiceManager.add service key is Class! -> " + serviceClass);
    // Only the implementation's name is kept, so the factory loads the class again by name when an
    // instance is needed.
    register(keyOf(serviceClass),
        new ReflectiveServiceFactory(implementClass.getName(), singleton));
  }

  /**
   * Binds a service factory with the specified key
   *
   * @param <T>     type of service
   * @param key     The unique identifier of the service
   * @param factory The factory that creates the service object
   */
  public static <T> void register(@NonNull Object key, @NonNull ServiceFactory<T> factory) {
    checkNotNull(key, factory);
    // A second registration under the same key replaces the earlier factory. Instances already
    // handed out are unaffected.
    serviceFactories.put(key, factory);
  }

  /**
   * Uses the descriptor's preset instance when it has one. Otherwise it builds one through the
   * no-argument constructor, and any failure becomes IllegalArgumentException.
   */
  static Object resolveInstance(ServiceDescriptor referent, Object[] extra) {
    Object realInstance;
    try {
      if (referent.hasInstance) {
        realInstance = referent.instance;
      } else {
        realInstance = referent.serviceClass.newInstance();
      }
    } catch (Exception e) {
      throw new IllegalArgumentException(
          "Can't initialize class, please check if it has been registered");
    }
    return realInstance;
  }

  /**
   * Retrieves a service object with the specified key
   *
   * @param key   The unique identifier of the service
   * @param <T>     type of service
   * @return the object of service
   */
  @NonNull public static <T> T get(@NonNull Object key) {
    // No constructor arguments are passed, so the factory receives an empty array.
    return resolve(key);
  }

  /**
   * Retrieves a service object registered for the specified class
   *
   * @param serviceClass the class of service
   * @param <T>          type of service
   * @return the object of service
   */
  @NonNull public static <T> T get(@NonNull Class<T> serviceClass) {
    checkNotNull(serviceClass);
    Logger.info("QKServiceManager.get service key is Class! -> " + serviceClass);
    // The key is the class's fully qualified name, so get(SomeClass.class) and
    // get("pkg.SomeClass") reach the same entry.
    return get(keyOf(serviceClass));
  }

  @NonNull private static <T> T resolve(Object key, Object... objectArguments) {
    checkNotNull(key);
    try {
      // An unregistered key throws here, and the catch below rewraps it.
      ServiceFactory serviceFactory = serviceFactories.get(key);
      if (serviceFactory == null) {
        throw new IllegalStateException(
            "Cannot get Service " + key + ", get serviceCreator failed!");
      }
      return (T) serviceFactory.create(objectArguments);
    } catch (Throwable t) {
      t.printStackTrace();
      throw new IllegalStateException("Cannot get Service " + key);
    }
  }

  /**
   * Rejects a null or empty argument array, any null element, and any empty String element. All
   * three throw NullPointerException.
   */
  private static void checkNotNull(Object... objects) {
    if (objects == null || objects.length <= 0) {
      throw new NullPointerException(
          "QKServiceManager.checkNotNull input params cannot be Null!");
    }
    for (Object object : objects) {
      if (object == null) {
        throw new NullPointerException(
            "QKServiceManager.checkNotNull input params cannot be Null!");
      }

      if (String.class.isInstance(object) && TextUtils.isEmpty((String) object)) {
        throw new NullPointerException(
            "QKServiceManager.checkNotNull input params cannot be Null!");
      }
    }
  }

  /**
   * Keys by name, so a class loaded twice by different class loaders still maps to one entry.
   */
  private static Object keyOf(Class clazz) {
    return clazz.getName();
  }

  /**
   * A missing class is printed and rethrown unchecked, so callers never receive null.
   */
  public static Class loadClass(String className){
    try {
      return Class.forName(className);
    }catch (ClassNotFoundException e){
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }
}
