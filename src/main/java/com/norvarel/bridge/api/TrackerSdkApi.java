/*
 * Turns a page's tracking event into a TrackerData and hands it to the H5 bridge. Each known key
 * is read from the request JSON with optString, which yields an empty string for absent keys. The
 * platform is fixed to h5, and extend_info, carried as JSON text inside the request, is parsed a
 * second time into a map. The handler is completed the same way whether or not an event was built
 * or sent.
 */
package com.norvarel.bridge.api;

import com.google.gson.reflect.TypeToken;
import com.norvarel.bridge.BridgeHelper;
import com.norvarel.bridge.base.IH5Bridge;
import com.norvarel.bridge.base.apimodel.AbstractApiHandler;
import com.norvarel.bridge.base.apimodel.CompletionHandler;
import com.norvarel.bridge.base.apimodel.HybridContext;
import com.norvarel.bridge.base.apimodel.JavascriptApi;
import com.norvarel.bridge.base.model.ApiRequest;
import com.norvarel.framework.core.utils.JSONUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 埋点
 */
public class TrackerSdkApi extends AbstractApiHandler {

    @JavascriptApi
    public void track(Object params, CompletionHandler handler) {
        IH5Bridge ih5Bridge = BridgeHelper.getH5Bridge();
        HybridContext t = getHybridContext();

        ApiRequest.TrackerData trackerData = null;
        if (params != null) {
            try {
                // The object is filled only after every field has been read, and any exception
                // resets it to null, so the bridge never receives a half-filled event.
                trackerData = new ApiRequest.TrackerData();

                String data = params.toString();
                JSONObject jsonObject = new JSONObject(data);

                String app = jsonObject.optString("app");
                String page = jsonObject.optString("page");
                String module = jsonObject.optString("module");
                String event = jsonObject.optString("event");
                String element = jsonObject.optString("element");
                String action = jsonObject.optString("action");
                String topic = jsonObject.optString("topic");
                String referer = jsonObject.optString("referer");
                String ref_module_id = jsonObject.optString("ref_module_id");
                String refer_event_id = jsonObject.optString("refer_event_id");
                String protocol_version = jsonObject.optString("protocol_version");
                String extend_info = jsonObject.optString("extend_info");
                // extend_info arrives as a string holding JSON, such as "{\"k\":1}". A nested
                // object also works, because org.json's optString returns that object's JSON text.
                HashMap<String, Object> extend_infos = JSONUtils.fromJson(extend_info, new TypeToken<HashMap<String, Object>>() {
                }.getType());

                trackerData.app = app;
                trackerData.page = page;
                trackerData.module = module;
                trackerData.event = event;
                trackerData.element = element;
                trackerData.action = action;
                trackerData.topic = topic;
                trackerData.referer = referer;
                trackerData.platform = "h5";
                trackerData.ref_module_id = ref_module_id;
                trackerData.refer_event_id = refer_event_id;
                trackerData.protocol_version = protocol_version;
                trackerData.extend_info = extend_infos;

            } catch (Exception e) {
                e.printStackTrace();
                // On failure the bridge is still called below, with null in place of the event.
                trackerData = null;
            }

            if (ih5Bridge != null) {
                ih5Bridge.track(t, trackerData);
            }
        }
        // The handler is completed for every input, including a null request.
        handler.complete(getResp());
    }

}
