/*
 * Serves WebView resource requests from offline package files on disk, for both the platform
 * WebView and the X5 response type. A URL maps to a cache key of host plus path.
 * resolveOfflineFile looks for that key under WebCacheImpl.getCacheDir, and falls back to an
 * "inside" subfolder when the config's inside flag is set and the matching CacheManager entry
 * allows it. The intercept methods wrap an existing file in a response typed by the URL's
 * extension; otherwise they return null, and the WebView loads the resource normally.
 */
package com.norvarel.open.webcache;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Pair;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import com.norvarel.open.webcache.model.CacheEntry;
import com.norvarel.open.webcache.core.CacheManager;
import com.norvarel.platform.log.PlatformLog;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * @desc Intercept webView resource file request by using offline cache
 */
public class WebCacheInterceptor {
    private static final String TAG = WebCacheInterceptor.class.getSimpleName();

    /**
     * Returns null when a ready CacheManager rejects the URL, when no file exists, or when the
     * file cannot be opened. When CacheManager is not ready, file existence alone decides.
     */
    public static WebResourceResponse intercept(Context context, String url) {
        if (CacheManager.isReady() && !CacheManager.getInstance().isEntryValid(url)) {
            return null;
        }
        Pair<File, Boolean> pair = resolveOfflineFile(context, url);
        PlatformLog.log(TAG, "intercept url = " + url + " checkOfflineValid = " + pair.second);
        if (pair.second) {
            WebResourceResponse response = toResponse(pair.first, url);
            if (response != null) {
                return response;
            }
        }
        return null;

    }

    /**
     * Follows the same steps as intercept but builds the X5 response type.
     */
    public static com.tencent.smtt.export.external.interfaces.WebResourceResponse interceptX5(Context context, String url) {
        if (CacheManager.isReady() && !CacheManager.getInstance().isEntryValid(url)) {
            return null;
        }
        Pair<File, Boolean> pair = resolveOfflineFile(context, url);
        PlatformLog.log(TAG, "intercept url = " + url + " checkOfflineValid = " + pair.second);
        if (pair.second) {

            com.tencent.smtt.export.external.interfaces.WebResourceResponse response = toX5Response(pair.first, url);
            if (response != null) {
                return response;
            }
        }
        return null;

    }

    /**
     * 解析url是否离线包
     *
     * @param context 上下文
     * @param url     请求的url
     * @return 返回文件和文件是否存在的标志第一个对象 File 第二个对象Boolean
     */
    public static Pair<File, Boolean> resolveOfflineFile(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            String cacheKey = uri.getHost() + uri.getPath();
            // Rejects any key with a ".." segment, which would otherwise step above the cache
            // directory when joined to it.
            if (cacheKey == null || !isRelativeKey(cacheKey)) {
                return new Pair(null, false);
            }
            String filePath = WebCacheImpl.getCacheDir(context, cacheKey);
            File cacheFile = new File(filePath);
            CacheEntry entry;
            boolean inside = WebCacheImpl.getInstance().getConfig().isInside();
            // The inside fallback is tried only when the primary file is missing.
            if (!cacheFile.exists() && inside) {
                // Both WebCacheImpl and CacheManager must be ready; otherwise the missing primary
                // file is reported.
                if (WebCacheImpl.isInitialized() && CacheManager.isReady()) {
                    entry = CacheManager.getInstance().matchEntry(url);
                    // A matching entry's own flag decides; with no entry, the config flag, which
                    // is true here, applies. Example: primary file missing, inside true, entry
                    // null gives a lookup of "inside/" + key.
                    boolean insideOffline = entry != null ? entry.isOfflineEnabled() : inside;
                    if (insideOffline) {
                        filePath = WebCacheImpl.getCacheDir(context, "inside" + File.separator + cacheKey);
                        File insideFile = new File(filePath);
                        return new Pair(insideFile, insideFile.exists());
                    }
                }
            }
            // The File is returned even when it does not exist; the Boolean alone says whether it
            // can be served.
            return new Pair(cacheFile, cacheFile.exists());

        } catch (Exception e) {
            e.printStackTrace();
            // Any parsing or lookup failure reports no file, so the intercept methods return null.
            return new Pair(null, false);
        }
    }

    /**
     * Checks only the primary location, ignoring the inside fallback and CacheManager validity.
     */
    public static boolean hasOfflineFile(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            String cacheKey = uri.getHost() + uri.getPath();
            if (cacheKey == null || !isRelativeKey(cacheKey)) {
                return false;
            }
            String filePath = WebCacheImpl.getCacheDir(context, cacheKey);
            File cacheFile = new File(filePath);
            return cacheFile.exists();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean isRelativeKey(String cacheKey) {
        // Splits on both forward and back slashes, so ".." is caught with either separator.
        for (String segment : cacheKey.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    private static WebResourceResponse toResponse(File file, String url) {
        try {
            FileInputStream stream = new FileInputStream(file);
            // The MIME type comes from the URL's extension, not the file's content; an unknown
            // extension gives a null type.
            String postfix = MimeTypeMap.getFileExtensionFromUrl(url);
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(postfix);
            WebResourceResponse response = new WebResourceResponse(mime, "utf-8",
                    stream);
            // setResponseHeaders exists only from Lollipop on. The headers disable HTTP caching
            // with max-age=0, allow any origin, and add Load-Type "offline" to mark the source.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Map<String, String> map = new HashMap<>();
                map.put("Cache-Control", "public,max-age=0");
                map.put("Access-Control-Allow-Origin", "*");
                map.put("Load-Type", "offline");
                response.setResponseHeaders(map);
            }
            return response;
        } catch (Exception e) {
            // A file that vanished after the existence check throws here and yields null, so the
            // WebView falls back to the network.
            e.printStackTrace();
            return null;
        }
    }

    private static com.tencent.smtt.export.external.interfaces.WebResourceResponse toX5Response(File file, String url) {
        try {
            FileInputStream stream = new FileInputStream(file);
            String postfix = MimeTypeMap.getFileExtensionFromUrl(url);
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(postfix);
            com.tencent.smtt.export.external.interfaces.WebResourceResponse response = new com.tencent.smtt.export.external.interfaces.WebResourceResponse(mime, "utf-8",
                    stream);
            // Uses the same version gate and headers as the platform response.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Map<String, String> map = new HashMap<>();
                map.put("Cache-Control", "public,max-age=0");
                map.put("Access-Control-Allow-Origin", "*");
                map.put("Load-Type", "offline");
                response.setResponseHeaders(map);
            }
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
