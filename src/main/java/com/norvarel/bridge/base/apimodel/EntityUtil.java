/*
 * Builds ResponseItem results for bridge calls and turns raw call parameters into typed objects.
 * Every shorter getResp overload funnels into the three-argument one, so getResp() gives errcode
 * SUCCESS, an empty errmsg and a null payload.
 */
package com.norvarel.bridge.base.apimodel;

import android.text.TextUtils;

import com.norvarel.framework.core.utils.JSONUtils;

public class EntityUtil
{
    public static final int SUCCESS = 0;
    public static ResponseItem getResp()
    {
        return getResp(SUCCESS, null);
    }
    public static ResponseItem getResp(int errcode, Object payload)
    {
        return getResp(errcode,"",payload);
    }
    public static ResponseItem getResp(Object payload)
    {
        return getResp(SUCCESS,"",payload);
    }
    public static ResponseItem getResp(int errcode, String errmsg, Object payload)
    {
        ResponseItem resp=new ResponseItem();
        resp.errcode=errcode;
        resp.errmsg=errmsg;
        resp.payload=payload;
        // Each result fills two parallel field sets, and code reverses the sense of errcode:
        // errcode 0 gives code 1, while any other value, say 5, gives code 0.
        if (errcode==SUCCESS)
        {
            resp.code=1;
        }
        else
        {
            resp.code=0;
        }
        resp.msg=errmsg;
        resp.data=payload;
        return resp;
    }

    /**
     * Returns null when params is null or its toString() is empty. Otherwise the string form, such
     * as a JSON string, goes to JSONUtils.fromJson.
     */
    @SuppressWarnings("unchecked")
    public static <T> T parseParams(Object params, Class<T> tClass)
    {
        T result = null;
        if(null != params){
            String paramsString = params.toString();
            if(!TextUtils.isEmpty(paramsString)){
                result = JSONUtils.fromJson(paramsString, tClass);
            }
        }
        return result;
    }
}
