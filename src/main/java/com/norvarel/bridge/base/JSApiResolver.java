/*
 * Registers handler classes whose public methods carry @JavascriptApi and looks those methods up
 * by name when a page calls native code. Classes registered with no namespace go into the
 * framework table; classes with a prefix go into the business table. init creates one instance of
 * each registered class and attaches it to a web view, so it must run after registration.
 * getApiObj creates a new instance for each call. The declares table, queried through hasMethod,
 * keeps the first class that claimed each method name. All tables are static and shared by every
 * web view.
 */
package com.norvarel.bridge.base;

import android.text.TextUtils;

import com.norvarel.bridge.base.apimodel.JavascriptApi;
import com.norvarel.bridge.base.commoninterface.IWebView;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * h5调用native的api的解析器
 */
public class JSApiResolver {

    /**
     * Both flags are only stored and read here; this class never checks them itself.
     */
    private static boolean isNewBridge = false;
    private static boolean mInitialized = false;

    //通用hybrid方法的处理
    private static final Map<String, Class<?>> maps = new ConcurrentHashMap<>();
    /**
     * Handler class to namespace prefix, with "" marking framework handlers; init iterates this
     * table to attach objects.
     */
    private static final Map<Class<?>, String> nameSpaces = new ConcurrentHashMap<>();
    /**
     * Method name to owning class; unlike maps, addDeclaredMethod does not let a later class
     * replace an existing name.
     */
    private static final Map<String, Class> declares = new ConcurrentHashMap<>();
    //业务hybrid方法的处理
    private static final Map<String, Class<?>> bizApiMap = new ConcurrentHashMap<>();

    public static boolean isNewBridge() {
        return isNewBridge;
    }

    public static void setIsNewBridge(boolean isNewBridgeArg) {
        isNewBridge = isNewBridgeArg;
    }

    public static boolean isInitialized() {
        return mInitialized;
    }

    public static void setInitialized(boolean initialized) {
        mInitialized = initialized;
    }

    public static Class<?> getClass(String key) {
        return maps.containsKey(key) ? maps.get(key) : null;
    }

    public static boolean hasApi(Class apiHandler) {
        return nameSpaces.containsKey(apiHandler);
    }

    public static Object getApiObj(String nameSpace, String methodName) {
        Class clazz;
        if (TextUtils.isEmpty(nameSpace)) {
            clazz = JSApiResolver.getClass(methodName);
        } else {
            // Only whether nameSpace is empty matters; its value is not used, so business methods
            // with the same name in different namespaces resolve to whichever class was registered
            // last.
            clazz = bizApiMap.get(methodName);
        }

        if (clazz != null) {
            try {
                // A new instance is created on every lookup through the no-argument constructor;
                // if that constructor fails, null is returned.
                return clazz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 提供给业务方注册自己的api
     *
     * @param callbackNamespacePrefix 业务方API名称空间，在h5那边使用的名称空间前缀
     */
    public static void registerApiHandler(Class<?> clazz, String callbackNamespacePrefix) {
        if (clazz == null) {
            return;
        }
        // The prefix is recorded before the methods are scanned, so even a class with no annotated
        // methods is still attached by init.
        nameSpaces.put(clazz, callbackNamespacePrefix);
        //业务方的api的注册
        if (!TextUtils.isEmpty(callbackNamespacePrefix)) {
            addBizHandlerMethod(clazz);
        } else {
            //框架底层防止方法重复使用
            addApiHandlerMethod(clazz);
        }
    }

    private static void addBizHandlerMethod(Class clazz) {
        if (clazz == null) return;
        // getMethods covers public methods only, inherited ones included; private or protected
        // annotated methods are never registered.
        Method[] methods = clazz.getMethods();
        if (methods == null || methods.length == 0) return;
        for (Method method : methods) {
            if (method == null || TextUtils.isEmpty(method.getName())) {
                continue;
            }
            //增加注解的判断
            JavascriptApi annotation = method
                    .getAnnotation(JavascriptApi.class);
            if (annotation == null) {
                continue;
            }
            // A later class that has the same method name replaces the earlier entry.
            bizApiMap.put(method.getName(), clazz);
        }
    }

    public static void registerApiHandler(Class<?> clazz) {
        if (clazz != null) {
            nameSpaces.put(clazz, "");
            addApiHandlerMethod(clazz);
        }
    }

    /**
     * 将框架提供的api方法进行存储
     */
    private static void addApiHandlerMethod(Class<?> clazz) {
        if (clazz == null) return;
        Method[] methods = clazz.getMethods();
        if (methods == null || methods.length == 0) return;
        for (Method method : methods) {
            if (method == null || TextUtils.isEmpty(method.getName())) {
                continue;
            }
            //增加注解的判断
            JavascriptApi annotation = method
                    .getAnnotation(JavascriptApi.class);
            if (annotation == null) {
                continue;
            }
            // maps is overwritten by later classes, while declares keeps the first owner; after a
            // name collision the two tables can point to different classes.
            maps.put(method.getName(), clazz);
            addDeclaredMethod(method, clazz);
        }
    }

    public static void unRegisterApiHandler(Class<?> clazz) {
        // Nothing is removed when the namespace table is empty.
        if (nameSpaces == null || nameSpaces.isEmpty()) return;
        nameSpaces.remove(clazz);
        // removeAll with a singleton removes every entry whose value equals clazz, since several
        // method names can point to the same class.
        maps.values().removeAll(Collections.singleton(clazz));
        bizApiMap.values().removeAll(Collections.singleton(clazz));
        //移除对应的type
        removeDeclaredMethod(clazz);
    }

    public static void init(IWebView webView) {
        Set<Map.Entry<Class<?>, String>> entries = nameSpaces.entrySet();
        Iterator<Map.Entry<Class<?>, String>> iterator = entries
                .iterator();
        while (iterator.hasNext()) {
            Map.Entry<Class<?>, String> entry = iterator.next();
            Class<?> clazz = entry.getKey();
            Object obj;
            try {
                // A class that cannot be instantiated is skipped and the rest are still attached.
                obj = clazz.newInstance();
                if (TextUtils.isEmpty(entry.getValue())) {
                    // A null namespace attaches the object without a prefix; business objects are
                    // attached under their prefix.
                    webView.addJavascriptObject(obj, null);
                } else {
                    webView.addJavascriptObject(obj, entry.getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void initDeclaredMethods(Class clazz) {
        try {
            //防止重复执行
            if (declares.containsValue(clazz)) {
                return;
            }

            Method[] methodsDeclared = clazz.getDeclaredMethods();
            for (Method method : methodsDeclared) {
                declares.put(method.getName(), clazz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean addDeclaredMethod(Method method, Class clazz) {
        if (method != null && declares != null && clazz != null) {
            String methodName = method.getName();
            if (!TextUtils.isEmpty(methodName) && !declares.containsKey(methodName)) {
                declares.put(methodName, clazz);
                return true;
            }
        }
        return false;
    }

    private static boolean removeDeclaredMethod(Class clazz) {
        if (clazz != null && declares.containsValue(clazz)) {
            Method[] methodsDeclared = clazz.getDeclaredMethods();
            if (methodsDeclared != null && methodsDeclared.length != 0) {
                for (Method method : methodsDeclared) {
                    if (method != null && !TextUtils.isEmpty(method.getName())) {
                        String methodName = method.getName();
                        if (declares.containsKey(methodName)) {
                            // The two-argument remove deletes a name only while it still maps to
                            // this class, so names owned by another class survive.
                            declares.remove(methodName, clazz);
                        }
                    }
                }
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean hasMethod(String type) {
        if (declares != null && !declares.isEmpty()) {
            // Answers by method name only; it does not say which class owns the name.
            return declares.containsKey(type);
        }
        return false;
    }
}
