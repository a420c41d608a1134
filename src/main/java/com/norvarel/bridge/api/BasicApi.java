/*
 * Exposes native device, app, location, sharing and download operations to web pages. Each
 * @JavascriptApi method looks up the shared IH5Bridge from BridgeHelper and converts the incoming
 * params, a JSONObject or its JSON text, into a request model or a string. It then calls the
 * bridge with the page's HybridContext and wraps the outcome with getResp. Synchronous results are
 * completed at once, but location, encryption, download control and sharing complete the
 * CompletionHandler only inside the bridge's ActionCallback. downloadFile alone returns its
 * ResponseItem directly instead of through a handler.
 */
package com.norvarel.bridge.api;

import android.text.TextUtils;

import com.norvarel.bridge.BridgeHelper;
import com.norvarel.bridge.base.IH5Bridge;
import com.norvarel.bridge.base.apimodel.AbstractApiHandler;
import com.norvarel.bridge.base.apimodel.CompletionHandler;
import com.norvarel.bridge.base.apimodel.HybridContext;
import com.norvarel.bridge.base.apimodel.JavascriptApi;
import com.norvarel.bridge.base.apimodel.ResponseItem;
import com.norvarel.bridge.base.model.ApiRequest;
import com.norvarel.bridge.base.model.ApiResponse;
import com.norvarel.framework.core.callback.ActionCallback;
import com.norvarel.framework.core.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicApi extends AbstractApiHandler {

    @JavascriptApi
    public void getSystemInfo(Object params, CompletionHandler handler) {
        // The bridge is looked up on every call, so each request uses whichever IH5Bridge
        // BridgeHelper holds at that moment. When none is registered, the handler is left
        // uncompleted and the page gets no reply.
        IH5Bridge bridge = BridgeHelper.getH5Bridge();
        if (bridge != null) {
            handler.complete(getResp(bridge.getSystemInfo(getHybridContext())));
        }
    }

    @JavascriptApi
    public void getAppInfo(Object params, CompletionHandler handler) {
        IH5Bridge bridge = BridgeHelper.getH5Bridge();
        HybridContext hybridContext = getHybridContext();
        if (bridge != null) {
            handler.complete(getResp(bridge.getAppInfo(hybridContext)));
        }
    }

    @JavascriptApi
    public void getNativeBridgeVersion(Object params, CompletionHandler handler) {
        IH5Bridge bridge = BridgeHelper.getH5Bridge();
        HybridContext hybridContext = getHybridContext();
        if (bridge != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                // The version is wrapped under the key qapp_version and sent as JSON text. A
                // JSONException here is only printed, and then the handler is not completed.
                jsonObject.put("qapp_version", bridge.getNativeBridgeVersion(hybridContext));
                handler.complete(getResp(jsonObject.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @JavascriptApi
    public void getCurrentPosition(Object params, CompletionHandler handler) {
        IH5Bridge bridge = BridgeHelper.getH5Bridge();
        if (bridge != null) {
            bridge.getCurrentPosition(getHybridContext(), new ActionCallback<ApiResponse.PositionInfo>() {
                @Override
                public void action(ApiResponse.PositionInfo output) {
                    // Failures are split out: a non-zero errorCode is lifted into separate code
                    // and message arguments, and errorInfo is cleared from the payload. For
                    // example, errorCode 2 with errorMsg "denied" becomes getResp(2, "denied",
                    // output). An errorInfo whose code is 0 counts as success and stays attached
                    // to the output.
                    if (output.errorInfo != null && output.errorInfo.errorCode != 0) {
                        String s = output.errorInfo.errorMsg;
                        int t = output.errorInfo.errorCode;
                        output.errorInfo = null;
                        handler.complete(getResp(t,s,output));
                    } else {
                        handler.complete(getResp(output));
                    }
                }
            });
        }
    }

    @JavascriptApi
    public void openApp(Object params, CompletionHandler handler) {
        IH5Bridge bridge = BridgeHelper.getH5Bridge();
        HybridContext hybridContext = getHybridContext();
        // Both a bridge and params are required; otherwise nothing is completed.
        if (bridge != null && params != null) {
            try {
                // params is converted to JSON text first, so it may be either a JSONObject or a
                // string holding JSON.
                ApiRequest.OpenAppItem downloadItem = JSONUtils.fromJson(String.valueOf(params), ApiRequest.OpenAppItem.class);
                bridge.openApp(hybridContext, downloadItem);
                // Success is reported as soon as openApp returns.
                handler.complete(getResp());
            } catch (Exception e) {
                // Any exception from parsing or from the bridge call is reported as code 1 with no
                // message. So once the guard passes, the page always gets an answer.
                handler.complete(getResp(1, null));
            }

        }
    }

    @JavascriptApi
    public void checkAppExist(Object params, CompletionHandler handler) {
        IH5Bridge bridge = BridgeHelper.getH5Bridge();
        HybridContext hybridContext = getHybridContext();
        if (bridge != null && params != null) {
            ApiRequest.CheckAppExistItem checkAppExistItem = JSONUtils.fromJson(String.valueOf(params), ApiRequest.CheckAppExistItem.class);
            // If parsing yields null, the whole params text is used as the package name. So the
            // bridge is queried either way.
            if (checkAppExistItem != null) {
                handler.complete(getResp(bridge.checkAppExist(hybridContext, checkAppExistItem.packageName)));

            }else{
                handler.complete(getResp(bridge.checkAppExist(hybridContext, String.valueOf(params))));

            }

        }
    }

    @JavascriptApi
    public void doQDataEncrypt(Object params, final CompletionHandler handler) {
        if (params != null) {
            IH5Bridge bridge = BridgeHelper.getH5Bridge();
            HybridContext hybridContext = getHybridContext();
            if (bridge != null) {
                // params must be a JSONObject; any other type fails this cast with a
                // ClassCastException. The handler is completed only when the bridge invokes the
                // callback.
                bridge.doQDataEncrypt(hybridContext, (JSONObject) params, new ActionCallback<ApiResponse.QEncryptData>() {
                    @Override
                    public void action(ApiResponse.QEncryptData output) {
                        handler.complete(getResp(output));
                    }
                });
            }
        }
    }

    @JavascriptApi
    public void syncMethodExample(Object params, CompletionHandler handler) {
        if (params != null) {
            IH5Bridge bridge = BridgeHelper.getH5Bridge();
            if (bridge != null) {
                JSONObject jsonObject = (JSONObject) params;
                // The bridge call is synchronous, and its boolean is passed to complete as is,
                // without getResp wrapping.
                boolean result = bridge.syncMethodExample();
                handler.complete(result);
            }
        }

    }

    @JavascriptApi
    public ResponseItem downloadFile(Object params) {
        String downloadId = "";
        if (params != null) {
            IH5Bridge bridge = BridgeHelper.getH5Bridge();
            HybridContext hybridContext = getHybridContext();
            // params must be a JSONObject, and its text is parsed into a DownloadFileItem before
            // the bridge check.
            ApiRequest.DownloadFileItem downloadFileItem = JSONUtils.fromJson(((JSONObject) params).toString(), ApiRequest.DownloadFileItem.class);
            if (bridge != null) {
                downloadId = bridge.downloadFile(downloadFileItem, hybridContext);
            }
        }
        ApiResponse.DownloadKey downloadKey = new ApiResponse.DownloadKey();
        downloadKey.downloadId = downloadId;
        return getResp(downloadKey);
    }


    @JavascriptApi
    public void downloadFileAsync(Object params, final CompletionHandler handler) {
        if (params != null) {
            IH5Bridge bridge = BridgeHelper.getH5Bridge();
            HybridContext hybridContext = getHybridContext();
            ApiRequest.DownloadFileAsyncItem downloadFileAsyncItem = JSONUtils.fromJson(((JSONObject) params).toString(), ApiRequest.DownloadFileAsyncItem.class);
            // The control request is forwarded only when the item parsed and both action and
            // downloadId are non-empty. Otherwise the handler is never completed.
            if (bridge != null && downloadFileAsyncItem != null &&
                    !TextUtils.isEmpty(downloadFileAsyncItem.action) &&
                    !TextUtils.isEmpty(downloadFileAsyncItem.downloadId)) {
                bridge.downloadFileAsyncControl(hybridContext, downloadFileAsyncItem, new ActionCallback<ApiResponse.DownloadFileData>() {
                    @Override
                    public void action(ApiResponse.DownloadFileData output) {
                        if (handler != null) {
                            //如果错误返回错误码以及下载msg
                            if (output.errorCode != 0) {
                                // Unlike the position and share paths, the error case passes the
                                // whole output with only the code lifted out, and output.errorCode
                                // is left in place.
                                handler.complete(getResp(output.errorCode, output));
                            } else {
                                handler.complete(getResp(output));
                            }
                        }
                    }
                });
            }
        }
    }

    @JavascriptApi
    public void qshare(Object params, final CompletionHandler handler) {
        if (params != null) {
            IH5Bridge bridge = BridgeHelper.getH5Bridge();
            HybridContext hybridContext = getHybridContext();
            JSONObject jsonObject = (JSONObject) params;
            if (bridge != null) {
                // The params are forwarded as JSON text. Errors are handled as in
                // getCurrentPosition: the code and message are passed separately and errorInfo is
                // cleared from the returned ShareInfo.
                bridge.qshare(hybridContext, jsonObject.toString(), new ActionCallback<ApiResponse.ShareInfo>() {
                    @Override
                    public void action(ApiResponse.ShareInfo output) {
                        if (output.errorInfo != null && output.errorInfo.errorCode != 0) {
                            int t = output.errorInfo.errorCode;
                            String s = output.errorInfo.errorMsg;
                            output.errorInfo = null;
                            handler.complete(getResp(t,s,output));
                        } else {
                            handler.complete(getResp(output));
                        }
                    }
                });
            }
        }
    }
}
