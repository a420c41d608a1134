/*
 * Helpers used around a request. signParams builds a key-sorted key=value string and passes it to
 * a NativeUtils call, and encryptParams turns params into JSON, runs it through the secureSo call
 * with a key and Base64-encodes the result. checkNetworkAndNotify reports an offline state to a
 * callback after a delay unless the screen is gone, and logRequest prints the request with its
 * caller's file, method and line in debug builds. The caller details pass through static fields
 * that recordCaller writes and formatCaller then reads.
 */
package com.norvarel.framework.http.basic;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.inno.innosecure.InnoSecureUtils;
import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.framework.core.utils.NetworkUtil;
import com.norvarel.framework.core.log.Logger;
import com.norvarel.framework.http.callback.ResponseCallback;
import com.norvarel.framework.http.model.APIStatus;
import com.norvarel.qukan.utils.NativeUtils;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.internal.operators.observable.ap;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class HttpRequestUtil {
    // 被调用的位置名称
    private static String lastMethodName;
    private static String lastFileName;
    // 被调用的位置行号
    private static int lastLineNumber;

    /**
     * 签名参数
     */
    public static String signParams(Map<String, Object> params) {
        // Null or empty params, or any failure below, yield "".
        String sign = "";
        if (params == null || params.isEmpty()){
            return sign;
        }
        // TreeMap orders entries by key, so the same params always give the same string: {b=2,
        // a=1} becomes "a=1&b=2". A null value is written as an empty string.
        Map<String, Object> treeMap = new TreeMap<>(params);
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, Object> stringObjectEntry : treeMap.entrySet()) {
                Map.Entry entry = (Map.Entry) stringObjectEntry;
                String key = (String) entry.getKey();
                String value = entry.getValue() == null ? "" : entry.getValue().toString();
                sb.append(key).append("=").append(value).append("&");
            }
            // The substring drops the trailing "&" before the string goes to the native call,
            // whose result becomes the return value.
            sign = NativeUtils.getInnoSoInfo(sb.substring(0, sb.length() - 1));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return sign;
    }

    public static String encryptParams(Map<String,Object> params, String key){
        JSONObject jsonObject = new JSONObject();
        try {
            // A null map or a failing put lands in the catch; entries already copied stay, so the
            // JSON may hold only some of them, or be "{}".
            for(Map.Entry<String,Object> entry : params.entrySet()){
                jsonObject.put(entry.getKey(),entry.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String jsonStr = jsonObject.toString();
        byte[] data = InnoSecureUtils.secureSo(App.get(),jsonStr,key);
        if(data == null){
            Logger.error("inno secure failed");
            return "";
        }
        // NO_WRAP keeps the Base64 text on one line with no line breaks.
        return Base64.encodeToString(data,Base64.NO_WRAP);
    }


    /**
     * 检查网络状态
     */
    public static boolean checkNetworkAndNotify(LifecycleProvider context , ResponseCallback callback){
        // Returns true only when connected. When offline it returns false at once, and a non-null
        // callback hears about it later, 500 ms after, on the main looper.
        if(!NetworkUtil.isConnected(App.get())) {
            if(callback == null){
                return false;
            }
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // When the provider's lifecycle has the expected shape and its b() value is
                    // FragmentEvent.DESTROY_VIEW or ActivityEvent.DESTROY, the failure is dropped
                    // instead of reaching a destroyed screen.
                    if(context != null){
                        Observable lifecycleObservable = context.lifecycle();
                        if(lifecycleObservable != null && lifecycleObservable instanceof ap &&
                                ((ap) lifecycleObservable).a() instanceof io.reactivex.subjects.a){
                            io.reactivex.subjects.a behaviorSubject =
                                    (io.reactivex.subjects.a) ((ap) lifecycleObservable).a();
                            if(FragmentEvent.DESTROY_VIEW.equals(behaviorSubject.b()) ||
                                    ActivityEvent.DESTROY.equals(behaviorSubject.b())){
                                Logger.log("QuKan", "Activity/Fragment has been destroyed");
                                return;
                            }
                        }
                    }
                    callback.onFailed(new APIStatus(-10000, "当前网络不给力，请检查网络"));
                }
            }, 500);
            return false;
        }
        return true;
    }

    public static void logRequest(String url, Map<String, String> headers, Map<String, Object> params) {
        if(App.debug){
            StringBuilder msg = new StringBuilder();
            StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
            // Frame 0 of the trace is logRequest itself, so index 3 picks the method three calls
            // above it.
            msg.append(formatCaller(stackTraceElements, 3));
            msg.append("url:" + url).append("\r\n");
            msg.append("header:" + JSONUtils.toJson(headers)).append("\r\n");
            msg.append("params:" + JSONUtils.toJson(params));
            Logger.log(msg.toString());
        }
    }

    private static String formatCaller(StackTraceElement[] stackTraceElements, int index) {
        // 记录一些调用者信息
        recordCaller(stackTraceElements, index);
        StringBuffer msgSb = new StringBuffer();
        msgSb.append("[");
        msgSb.append(lastFileName);
        msgSb.append("-");
        msgSb.append(lastMethodName);
        msgSb.append("-");
        msgSb.append(lastLineNumber);
        msgSb.append("]");
        return msgSb.toString();
    }

    /**
     * 记录调用者的信息
     */
    private static void recordCaller(StackTraceElement[] stackTraceElements, int index) {
        // An index out of range is caught and logged; the static fields then keep the previous
        // caller's values, which formatCaller prints.
        try {
            lastFileName = stackTraceElements[index].getFileName();
            lastMethodName = stackTraceElements[index].getMethodName();
            lastLineNumber = stackTraceElements[index].getLineNumber();
        } catch (Exception e) {
            Logger.error("Http Request getMethodNames error" + e.getMessage());
        }
    }
}
