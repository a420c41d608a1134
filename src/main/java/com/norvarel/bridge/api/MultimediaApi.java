/*
 * Opens an image viewer from a page request. The parameters are parsed into an ImageViewItem,
 * whose links and position travel as Intent extras to QWebImageActivity. Each branch completes the
 * handler exactly once. errcode 1000 marks a null request, 1001 a request JSONUtils could not turn
 * into an item, and 1002 a missing activity.
 */
package com.norvarel.bridge.api;

import android.content.Intent;

import com.norvarel.bridge.base.apimodel.AbstractApiHandler;
import com.norvarel.bridge.base.apimodel.CompletionHandler;
import com.norvarel.bridge.base.apimodel.JavascriptApi;
import com.norvarel.bridge.base.apimodel.ResponseItem;
import com.norvarel.bridge.base.model.ApiRequest;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.qu.open.upload.showimages.QWebImageActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 多媒体
 */
public class MultimediaApi extends AbstractApiHandler {

    @JavascriptApi
    public void showImages(Object params, CompletionHandler handler) {
        ResponseItem resp = getResp(null);
        if (params != null) {
            ApiRequest.ImageViewItem item = JSONUtils.fromJson(params.toString(), ApiRequest.ImageViewItem.class);
            if (item != null) {
                Intent startSelect = new Intent();
                // Arrays.asList returns a fixed-size view, so the links are copied into an
                // ArrayList, which is the type putStringArrayListExtra takes.
                List<String> list = Arrays.asList(item.links);
                ArrayList<String> arrayList = new ArrayList<>();
                arrayList.addAll(list);
                startSelect.putStringArrayListExtra("image_urls", arrayList);
                startSelect.putExtra("image_url_position", item.position);
                // The Intent is fully built before the activity check, so on code 1002 it is
                // simply dropped and no screen opens.
                if (getHybridContext().getActivity() == null) {
                    resp.errcode = 1002;
                    resp.errmsg = "webview activity is null";
                    handler.complete(resp);
                } else {
                    startSelect.setClass(getHybridContext().getActivity(), QWebImageActivity.class);
                    getHybridContext().getActivity().startActivity(startSelect);
                    handler.complete(resp);
                }

            } else {
                resp.errcode = 1001;
                resp.errmsg = "params type is error";
                handler.complete(resp);
            }
        } else {
            resp.errcode = 1000;
            resp.errmsg = "params is error";
            handler.complete(resp);
        }

    }

}
