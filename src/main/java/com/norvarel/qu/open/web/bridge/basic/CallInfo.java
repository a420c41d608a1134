/*
 * Packages one call from native code into the page. The arguments are serialized once into JSON
 * array text, next to the method name and the id that routes the page's answer back.
 */
package com.norvarel.qu.open.web.bridge.basic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A call into the page: {"method", "callbackId", "data": the arguments as a JSON array text}.
 */
public class CallInfo {
    final String method;
    final int callbackId;
    private final String data;

    public CallInfo(String method, int callbackId, Object[] args) {
        this.method = method;
        this.callbackId = callbackId;
        JSONArray array = new JSONArray();
        if (args != null) {
            for (Object arg : args) {
                array.put(arg);
            }
        }
        // The arguments become text here, so later changes to the argument objects do not alter
        // the message.
        this.data = array.toString();
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("method", method);
            json.put("callbackId", callbackId);
            // data goes in as a string, not an array. For args (1, "a") the message holds the text
            // [1,"a"] as a quoted value that the page must parse again.
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
