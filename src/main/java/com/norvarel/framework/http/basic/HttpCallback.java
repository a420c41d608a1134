/*
 * Base callback for HTTP requests: subclasses must handle onError and onResponse, while
 * getHeaders, onSuccess and onStatus have empty defaults to override as needed.
 */
package com.norvarel.framework.http.basic;

import com.norvarel.framework.http.dispatcher.HttpDispatcher;
import com.norvarel.framework.http.model.APIStatus;
import com.norvarel.framework.http.model.HttpResponse;
import com.norvarel.framework.http.model.JFError;

import java.util.HashMap;
import java.util.Map;

public abstract class HttpCallback<T> {

    private HttpDispatcher requestHelper = HttpDispatcher.getInstance();

    /**
     * A fresh empty map is returned on each call, so a caller can fill it without touching
     * another's map.
     */
    public Map<String,Object> getHeaders(){
        return new HashMap<>();
    }

    public void onSuccess(T data){
    }

    public void onStatus(APIStatus status){
    }

    /**
     * 错误回调
     * @param error 错误对象
     * */
    public abstract void onError(JFError error);

    /**
     * 请求结果回调
     *
     * @param response 请求结果
     */
    public abstract void onResponse(HttpResponse response);
}
