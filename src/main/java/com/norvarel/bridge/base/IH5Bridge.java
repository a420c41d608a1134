/*
 * Gives web pages a shared set of native capabilities: toolbar control, system, app and device
 * info, location, storage, clipboard, step counts, payload encryption, opening pages, apps and
 * links, file downloads and sharing. Subclasses inherit these and override the ones whose
 * behaviour a product needs to change. Most page-facing methods take a HybridContext, which
 * supplies the Activity, Context and web view. They answer either by return value, by a Callback,
 * or for downloads by calling a JavaScript handler on the web view once the transfer ends. The
 * plain String methods with no context take a JSON string and return a JSON string built with
 * org.json.
 */
package com.norvarel.bridge.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.inno.innosecure.InnoSecureUtils;
import com.norvarel.bridge.BridgeHelper;
import com.norvarel.bridge.base.apimodel.HybridContext;
import com.norvarel.bridge.base.commoninterface.IH5BridgeInterface;
import com.norvarel.bridge.base.commoninterface.IQRuntimeActivity;
import com.norvarel.bridge.base.commoninterface.IWebView;
import com.norvarel.bridge.base.model.ApiRequest;
import com.norvarel.bridge.base.model.ApiResponse;
import com.norvarel.bridge.function.step.StepServer;
import com.norvarel.bridge.util.AppHelper;
import com.norvarel.framework.core.utils.ScreenUtil;
import com.norvarel.bridge.util.HttpHelper;
import com.norvarel.bridge.util.PositionHelper;
import com.norvarel.bridge.util.StorageHelper;
import com.norvarel.bridge.util.VibratorUtils;
import com.norvarel.compontent.ICpcCommonInterface;
import com.norvarel.framework.core.callback.Callback;
import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.utils.AppUtil;
import com.norvarel.qu.open.mdownload.real.DownloadRequest;
import com.norvarel.qu.open.mdownload.real.IDownCallback;
import com.norvarel.qu.open.mdownload.real.QDown;
import com.norvarel.qu.open.mdownload.status.TaskStatus;
import com.norvarel.qu.open.mdownload.tools.LocalFileHelper;
import com.norvarel.qu.open.share.QShareApi;
import com.norvarel.qu.open.share.QShareCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口的实现类,已经实现了通用的方法。业务相关的复写父类中的方法进行处理。
 */
public abstract class IH5Bridge implements IH5BridgeInterface, ICpcCommonInterface {
    //=================通用模块=====================
    //通用模块的实现类，避免重复代码

    /**
     * 显示导航栏
     */
    public void showNavigationBar(HybridContext mContext) {
        // Only hosts that implement IQRuntimeActivity have a toolbar; in any other Activity the
        // request is silently ignored.
        if (mContext.getActivity() instanceof IQRuntimeActivity) {
            // The page calls on the bridge's thread; the toolbar changes on the main thread.
            mContext.getActivity().runOnUiThread(() -> ((IQRuntimeActivity) mContext.getActivity()).showToolBar());
        }
    }

    /**
     * 隐藏导航栏
     */
    public void hideNavigationBar(HybridContext mContext) {
        if (mContext.getActivity() instanceof IQRuntimeActivity) {
            // Posted to the UI thread for the same reason as showNavigationBar.
            mContext.getActivity().runOnUiThread(() -> ((IQRuntimeActivity) mContext.getActivity()).hideToolBar());
        }
    }

    /**
     * 设置导航栏的颜色
     */
    public void setNavigationBarColor(HybridContext mContext, int foregroundColor, int backgroundColor) {
        if (mContext.getActivity() instanceof IQRuntimeActivity) {
            // Both colours are passed through unchanged as ints; this method does no parsing or
            // validation.
            mContext.getActivity().runOnUiThread(() -> ((IQRuntimeActivity) mContext.getActivity()).setToolBarColor(foregroundColor, backgroundColor));
        }
    }

    /**
     * 获取系统信息
     */
    public ApiResponse.SystemInfo getSystemInfo(HybridContext mContext) {
        return AppHelper.getSystemInfo(mContext.getContext());
    }

    /**
     * 获取app的相关信息
     */
    public ApiResponse.AppInfo getAppInfo(HybridContext mContext) {
        return AppHelper.getAppInfo(mContext.getContext());
    }

    /**
     * 获取桥协议版本号
     */
    public String getNativeBridgeVersion(HybridContext mContext) {
        return "";
    }

    /**
     * 获取当前的经纬度信息
     */
    public void getCurrentPosition(HybridContext mContext, com.norvarel.framework.core.callback.Callback<ApiResponse.PositionInfo> callback) {
        // The position callback is registered first and the Activity handed over second; both go
        // to static PositionHelper state, so concurrent pages share it.
        PositionHelper.requestPosition(callback);
        PositionHelper.setActivity(mContext.getActivity());
    }

    /**
     * 打开一个webview，实现比较简单，可以自己重写
     */
    public void openWebView(HybridContext mContext, ApiRequest.WebViewOptions options) {
        AppHelper.openWebView(mContext.getContext(), options);
    }

    /**
     * 关闭当前的webview
     */
    public void closeWebView(HybridContext mContext) {
        if (mContext.getActivity() != null) {
            // Finishing the host Activity closes the whole page; with no Activity the call does
            // nothing.
            mContext.getActivity().finish();
        }
    }

    /**
     * 判断app是否存在
     */
    public ApiResponse.AppExistInfo checkAppExist(HybridContext mContext, String packageId) {
        ApiResponse.AppExistInfo info = new ApiResponse.AppExistInfo();
        // Uses the global bridge Context rather than the page's own. exists is 0 when the package
        // is installed and 1 when it is not.
        if (AppHelper.isAppExist(BridgeHelper.getContext(), packageId)) {
            info.exists = 0;
        } else {
            info.exists = 1;
        }
        return info;
    }

    /**
     * 设置缓存值
     */
    public void setStorage(HybridContext mContext, String key, String value) {
        // Keys and values are stored as given; callers on every page share the same StorageHelper
        // store.
        StorageHelper.setValue(key, value);
    }

    /**
     * 根据key获取缓存值
     */
    public ApiResponse.StorageData getStorage(HybridContext mContext, String key) {
        ApiResponse.StorageData storageData = new ApiResponse.StorageData();
        // data holds whatever StorageHelper returns for the key, with no default supplied here.
        storageData.data = StorageHelper.getValue(key);
        return storageData;
    }

    /**
     * 设置剪切板的内容
     */
    public void setClipboardData(HybridContext mContext, String data) {
        VibratorUtils.setClipboardText(mContext.getContext(), data);
    }

    /**
     * 获取剪切板的内容
     */
    public ApiResponse.ClipboardData getClipboardData(HybridContext mContext) {
        ApiResponse.ClipboardData clipboardData = new ApiResponse.ClipboardData();
        clipboardData.data = VibratorUtils.getClipboardText(mContext.getContext());
        return clipboardData;
    }

    /**
     * 获取当前的步数
     */
    public void getStepCount(HybridContext mContext, com.norvarel.framework.core.callback.Callback<ApiResponse.StepCounterData> callback) {
        ApiResponse.StepCounterData data = new ApiResponse.StepCounterData();
        // Three separate reads from the StepServer singleton, so the values are not taken as one
        // atomic snapshot.
        data.todayStepCount = StepServer.getInstance().getTodayStepCount();
        data.recordStepCount = StepServer.getInstance().getRecordStepCount();
        data.countSensor = StepServer.getInstance().getCountSensor();

        // The callback runs synchronously on the caller's thread before this method returns.
        callback.action(data);
    }

    /**
     * 获取加密内容
     */
    public void doQDataEncrypt(HybridContext mContext, JSONObject params, com.norvarel.framework.core.callback.Callback<ApiResponse.QEncryptData> callback) {
        String packageName = BridgeHelper.getInnoPackageName();
        // A configured package name takes precedence; only when it is null or empty does the
        // running app's own package id get used.
        if (TextUtils.isEmpty(packageName)) {
            packageName = AppHelper.getAppInfo(mContext.getContext()).packageId;
        }

        // The params object is serialised with toString, so the exact JSON text, including key
        // order, is the input that gets encrypted.
        byte[] value = InnoSecureUtils.secureSo(App.get(), params.toString(), packageName);
        String realValue = "";
        if (value != null) {
            // NO_WRAP keeps the Base64 output on a single line so it can go into JSON. A null
            // result leaves encrypt as an empty string instead of failing the call.
            realValue = Base64.encodeToString(value, Base64.NO_WRAP);
        }
        ApiResponse.QEncryptData encryptData = new ApiResponse.QEncryptData();
        encryptData.encrypt = realValue;
        callback.action(encryptData);
    }

    /**
     * 打开一个原生的页面
     *
     * @param mContext 传递的hybrid的上下文
     * @param options  跳转的参数
     */
    public void openNativePage(HybridContext mContext, ApiRequest.OpenNativePageItem options,
                               final com.norvarel.framework.core.callback.Callback<ApiResponse.OpenNativePageInfo> callback) {
        ApiResponse.OpenNativePageInfo info = new ApiResponse.OpenNativePageInfo();
        try {
            // The scheme URL is used as an ACTION_VIEW Intent. A malformed URL, a missing Activity
            // or no matching handler ends up in the catch block.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(options.schemeUrl));
            mContext.getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            info.errorInfo = new ApiResponse.ErrorInfo();
            info.errorInfo.errorCode = 1;
            // Any failure is reported as errorCode 1 with the exception message; the callback
            // still fires once in both outcomes.
            info.errorInfo.errorMsg = e.getMessage();
        }
        callback.action(info);
    }

    public boolean syncMethodExample() {
        return true;
    }

    /**
     * 获取imsi
     */
    @Override
    public String getImsi() {
        return VibratorUtils.getImsi(BridgeHelper.getContext());
    }

    /**
     * 获取已经安装的包名
     */
    @Override
    public String getInstalledPkg() {
        ArrayList<String> pkgList = VibratorUtils.getInstalledPackages(BridgeHelper.getContext());
        JSONObject resultJson = new JSONObject();
        try {
            // Result looks like {"apks":[...]}; if the put fails, an empty object "{}" is
            // returned.
            resultJson.put("apks", new JSONArray(pkgList));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultJson.toString();
    }

    /**
     * dp转px
     */
    @Override
    public String dp2px(String jsonData) {
        JSONObject resultJson = new JSONObject();
        try {
            // A missing dpValue gives an empty string, so parseFloat throws and the second catch
            // leaves the result as "{}". For example {"dpValue":"8"} yields {"pxValue":n}, where n
            // is whatever ScreenUtil.dpToPx returns for 8.
            int dpValue = ScreenUtil.dpToPx(Float.parseFloat(new JSONObject(jsonData).optString("dpValue")));
            resultJson.put("pxValue", dpValue);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultJson.toString();
    }

    /**
     * DeepLink链接是否可跳转
     */
    @Override
    public String isDeeplinkReachable(String jsonData) {
        JSONObject resultJson = new JSONObject();
        try {
            // The default is set first so that every early return below still reports
            // {"isReachable":false}.
            resultJson.put("isReachable", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String linkUrl = "";
        try {
            JSONObject jsonArgument = new JSONObject(jsonData);
            linkUrl = jsonArgument.optString("linkUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Context context = BridgeHelper.getContext();
        if (context == null) {
            return resultJson.toString();
        }
        // An empty or missing linkUrl skips the check, and the default false stands.
        if (!TextUtils.isEmpty(linkUrl)) {
            boolean result = VibratorUtils.isLinkReachable(context, linkUrl);
            try {
                resultJson.put("isReachable", result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return resultJson.toString();
    }

    /**
     * 异步get请求
     */
    @Override
    public void asyncGet(String jsonData) {
        try {
            JSONObject jsonArgument = new JSONObject(jsonData);
            JSONObject headObj = jsonArgument.optJSONObject("headers");
            String url = jsonArgument.optString("executeUrl");

            // headerParams stays null when no headers object is sent, so HttpHelper receives null
            // rather than an empty map.
            Map<String, String> headerParams = null;
            if (headObj != null) {
                headerParams = new HashMap<String, String>();
                Iterator<String> keys = headObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = headObj.optString(key);
                    headerParams.put(key, value);
                }
            }
            // The request is fire-and-forget: no callback is passed and nothing is returned to the
            // page. A missing executeUrl becomes an empty string.
            HttpHelper.getInstance().request(url, null, headerParams, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取设备的相关信息
     */
    @Override
    public String getDeviceInfo() {
        JSONObject resultJson = new JSONObject();
        // The keys are added in sequence, so a Throwable partway through returns only the keys put
        // before it.
        try {
            resultJson.put("isRoot", VibratorUtils.isRoot());
            resultJson.put("batteryPercent", VibratorUtils.getBatteryPercent(App.get()));
            resultJson.put("battertPowerStatus", VibratorUtils.getBatteryPowerStatus(App.get()));
            resultJson.put("operator", VibratorUtils.getOperator(App.get()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return resultJson.toString();
    }

    /**
     * 控制异步下载任务
     */
    public void downloadFileAsyncControl(HybridContext ctx, ApiRequest.DownloadFileAsyncItem item, final com.norvarel.framework.core.callback.Callback<ApiResponse.DownloadFileData> callback) {
        // action picks one of three branches; any other value does nothing and never invokes the
        // callback.
        if ("onProgressUpdate".equals(item.action)) {
            TaskStatus status = QDown.getTaskStatus(item.downloadId);
            long totalBytes = 0;
            long progress = 0;
            if (status != null) {
                totalBytes = status.total;
                progress = status.progress;
            }
            if (callback != null) {
                ApiResponse.DownloadFileData fileData = new ApiResponse.DownloadFileData();
                fileData.action = item.action;
                // Integer percentage, e.g. progress 512 of total 2048 gives 512*100/2048 = 25. A
                // zero total, which includes an unknown downloadId, reports 0 instead of dividing
                // by zero.
                fileData.progress = (totalBytes == 0 ? 0 : progress * 100 / totalBytes);
                fileData.totalBytesWritten = progress;
                fileData.totalBytesExpectedToWrite = totalBytes;
                callback.action(fileData);
            }
        } else if ("resume".equals(item.action)) {
            boolean result = QDown.resumeTask(item.downloadId);
            ApiResponse.DownloadFileData fileData = new ApiResponse.DownloadFileData();
            fileData.action = item.action;
            // errorCode is 0 when QDown accepted the resume and 1 when it did not.
            fileData.errorCode = result ? 0 : 1;
            callback.action(fileData);
        } else if ("pause".equals(item.action)) {
            boolean result = QDown.pauseTask(item.downloadId);
            ApiResponse.DownloadFileData fileData = new ApiResponse.DownloadFileData();
            fileData.action = item.action;
            // Same mapping as resume: 0 for success, 1 for failure.
            fileData.errorCode = !result ? 1 : 0;
            callback.action(fileData);
        }

    }

    /**
     * 下载文件
     */
    public String downloadFile(ApiRequest.DownloadFileItem item, final HybridContext context) {
        // An empty string means nothing was started. Otherwise the return value is the request
        // mark, which later reaches the page's handleDownloadStatus call as its first argument.
        if (null == item || TextUtils.isEmpty(item.url)) {
            return "";
        }
        Context ctx = context.getContext();
        if (null == ctx) {
            return "";
        }
        // Only the exact string "1" turns on install or check; anything else, including null,
        // counts as off.
        final boolean install = "1".equals(item.install);
        boolean check = "1".equals(item.check);
        DownloadRequest downloadRequest = null;
        if (TextUtils.isEmpty(item.filePath)) {
            downloadRequest = QDown.with(item.url);
        } else {
            File fileDir = LocalFileHelper.getStoragePath(ctx);
            File targetFile = new File(fileDir, item.filePath);
            // filePath is resolved against the app storage directory. Paths that canonicalise
            // outside it, such as "../x", are rejected with "".
            if (!isInsideDir(fileDir, targetFile)) {
                return "";
            }
            String downloadPathFile = targetFile.getAbsolutePath();
            downloadRequest = QDown.with(item.url, downloadPathFile);
        }
        if (null == downloadRequest) {
            return "";
        }
        // The callback is created before the existence check so that the shortcut path and the
        // real download report in the same way.
        final IDownCallback callback = getDownloadCallback(context, downloadRequest.getMark(), install);
        // 先检查文件是否已存在，如果已存在，则不下载，直接调回调
        if (check) {
            final String destFile = downloadRequest.getDestFilePath();
            if (!TextUtils.isEmpty(destFile)) {
                final File file = new File(destFile);
                if (file.exists() && file.isFile()) {
                    // Posting to the web view runs the success report asynchronously, after the
                    // mark has been returned to the caller. If install is set, the existing file
                    // is installed too.
                    context.mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(file.getAbsolutePath());
                        }
                    });
                    return downloadRequest.getMark();
                }
            }
        }
        return downloadRequest.callAsync(callback);
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // A null dir falls back to the canonical path of File(""), which is the process
            // working directory.
            String base = (dir != null ? dir : new File("")).getCanonicalPath();
            String target = file.getCanonicalPath();
            // The trailing separator prevents prefix tricks. With base /a/files, the target
            // /a/files2/x fails, /a/files/x passes, and /a/files itself fails.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private IDownCallback getDownloadCallback(final HybridContext context, final String markId, final boolean install) {
        return new IDownCallback() {
            @Override
            public void onStart(String filePath) {

            }

            @Override
            public void onProgress(long progress, long total) {

            }

            @Override
            public void onFailed(Throwable error) {
                // The error message is sent to the page as {"errmsg":...}; a null error sends an
                // empty string.
                try {
                    JSONObject args = new JSONObject();
                    args.put("errmsg", error != null ? error.getMessage() : "");
                    callbackDownloadResult(markId, "fail", args.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String filePath) {
                try {
                    JSONObject args = new JSONObject();
                    args.put("filePath", filePath);
                    callbackDownloadResult(markId, "success", args.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Installation starts only after the page has been told of success, and it uses
                // the application Context so it does not depend on the page Activity.
                if (install) {
                    try {
                        Activity activity = context.getActivity();
                        if (activity != null) {
                            Context appContext = activity.getApplicationContext();
                            if (appContext != null) {
                                AppUtil.installApk(appContext, filePath);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Arguments reach the JavaScript handler in this order: mark, status ("success" or
            // "fail"), and a JSON string.
            private void callbackDownloadResult(String... args) {
                Activity activity = context.getActivity();
                // isDestroyed exists only from API 17, so older devices check isFinishing alone.
                // Results for a closed page are dropped.
                if (activity != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())
                        && !activity.isFinishing()) {
                    View view = context.getWebView();
                    if (!(view instanceof IWebView)) {
                        // The exception is thrown on whatever thread the download library calls
                        // back on, and it is not caught here.
                        throw new RuntimeException("unexpeced web view environment!!!");
                    }
                    ((IWebView) view).callHandler("handleDownloadStatus", args);
                }
            }
        };


    }

    /**
     * 打开第三方的app
     */
    public void openApp(HybridContext context, ApiRequest.OpenAppItem item) {
        // The launch Intent is resolved from the package name; when the app is missing or has no
        // launcher entry, the call does nothing.
        Intent intent = context.getContext().getPackageManager().getLaunchIntentForPackage(item.packageName);
        if (intent != null) {
            context.getContext().startActivity(intent);
        }
    }

    /**
     * 分享
     */
    public void qshare(HybridContext ctx, String params, final com.norvarel.framework.core.callback.Callback<ApiResponse.ShareInfo> callback) {
        // The share request is handed to QShareApi along with the raw params string; the outcome
        // comes back through one of the two methods below.
        QShareApi.sendReqByBridge(ctx.getActivity(), params, new QShareCallback() {
            @Override
            public void shareResult(int platform, int errCode, JSONObject object) {
                ApiResponse.ShareInfo shareInfo = new ApiResponse.ShareInfo();
                shareInfo.object = object;
                shareInfo.type = platform;
                shareInfo.code = errCode;
                if (callback != null) {
                    callback.action(shareInfo);
                }
            }

            @Override
            public void shareError(int platform, Exception e) {
                ApiResponse.ShareInfo shareInfo = new ApiResponse.ShareInfo();
                ApiResponse.ErrorInfo errorInfo = new ApiResponse.ErrorInfo();
                errorInfo.errorMsg = e.getMessage();
                shareInfo.errorInfo = errorInfo;
                shareInfo.type = platform;
                // Errors are always reported as code 1 together with the exception message,
                // whereas normal results pass the platform's errCode through unchanged.
                shareInfo.code = 1;
                if (callback != null) {
                    callback.action(shareInfo);
                }
            }
        });
    }
}
