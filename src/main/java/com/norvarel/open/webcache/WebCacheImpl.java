/*
 * Keeps local web packages in step with a server. A check fetches the remote package list, merges
 * it into the local registry held by CacheManager, and posts the packages that need changes to a
 * second endpoint. It then acts on each answer by downloading, syncing state or removing.
 * Everything runs through OkHttp callbacks, and the volatile checking flag spans the whole chain,
 * so only one check runs at a time and none starts while DownloadManager is busy. Callers go
 * through getInstance, which hands out a no-op delegate until init has run. fetchPackage
 * separately imports a local zip on a background thread and unzips it under the app's files
 * directory when its version is newer.
 */
package com.norvarel.open.webcache;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.framework.core.utils.ThreadUtil;
import com.norvarel.framework.core.utils.ZipUtils;
import com.norvarel.framework.http.okhttp.OkHttpUtils;
import com.norvarel.framework.http.okhttp.callback.StringCallback;
import com.norvarel.open.webcache.config.WebCacheOptions;
import com.norvarel.open.webcache.core.CacheManager;
import com.norvarel.open.webcache.core.DownloadManager;
import com.norvarel.open.webcache.model.CacheEntry;
import com.norvarel.open.webcache.model.DelayedCacheEntry;
import com.norvarel.open.webcache.model.PackageListResponse;
import com.norvarel.open.webcache.model.PackageSpec;
import com.norvarel.open.webcache.model.UpdateRequest;
import com.norvarel.open.webcache.model.UpdateResponse;
import com.norvarel.open.webcache.report.CacheReporter;
import com.norvarel.open.webcache.util.CacheFileUtils;
import com.norvarel.platform.log.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * 离线包管理器
 */

public class WebCacheImpl implements WebCacheApi {

    private static final String TAG = WebCacheImpl.class.getSimpleName();

    /**
     * Set only after instance is assigned, so isInitialized reports true only once both are in
     * place.
     */
    private static volatile boolean sInited = false;

    private Context context;
    private OfflineConfig config;
    private static WebCacheImpl instance;
    /**
     * Returned by getInstance before init has completed, so callers never receive null.
     */
    private static WebCacheApi noOpDelegate =
            new NoOpWebCacheDelegate();

    /**
     * True from the start of checkPackages until the chain ends. The chain ends on a list error,
     * in mergeLocalPackages, on an empty spec list, on an update request error, or in
     * applyUpdates. While it is true, further check requests are dropped.
     */
    private volatile boolean checking;

    private WebCacheImpl(Context appContext, OfflineConfig config) {
        this.context = appContext;
        this.config = config;
    }

    public static WebCacheApi getInstance() {
        return !isInitialized() ? noOpDelegate : instance;
    }

    public static boolean isInitialized() {
        return sInited && instance != null;
    }

    /**
     * 初始化离线包管理器
     */
    public static synchronized void init(Context context, OfflineConfig config) {
        // Idempotent: later calls are ignored, so the first config wins. CacheManager is
        // initialised before any instance exists that could reach it.
        if (!isInitialized()) {
            CacheManager.init(context);
            instance = new WebCacheImpl(context, config);
            sInited = true;
        }
    }

    public static synchronized void init(Context appContext) {
        // Does nothing when WebCacheOptions reports the cache disabled, so getInstance keeps
        // returning the no-op delegate.
        if (!isInitialized() && WebCacheOptions.isEnabled()) {
            init(appContext, new OfflineConfig.Builder(appContext)
                    .setVersion(WebCacheOptions.getVersion())
                    .setPriority(WebCacheOptions.getPriority())
                    .setOfflineEnabled(WebCacheOptions.isOfflineEnabled())
                    .setTestEnv(WebCacheOptions.isTestEnv())
                    .setServers(WebCacheOptions.getConfigServer(), WebCacheOptions.getPackageServer())
                    .setMemberProvider(new OfflineConfig.MemberIdProvider() {
                        // Reads the member id on every call rather than once at build time, so a
                        // later change in WebCacheOptions is picked up.
                        @Override
                        public String getMemberId() {
                            return WebCacheOptions.getMemberId();
                        }
                    })
                    .build());
        }
    }

    /**
     * @return Config
     */
    @Override
    public OfflineConfig getConfig() {
        return config;
    }

    /**
     * @return 离线包管理器上下文
     */
    @Override
    public Context getContext() {
        return context;
    }

    /**
     * 开启离线包管理器
     */
    @Override
    public void start(Context context, String requestPath) {
        // Initialises from options if needed, then checks one path, or every package when
        // requestPath is empty.
        init(context);
        checkPackages(requestPath);
    }

    /**
     * 检测所有离线包
     */
    @Override
    public void checkAllPackages() {
        // An empty path leaves entry null, which selects the full-list merge in
        // mergeLocalPackages.
        checkPackages("");
    }

    /**
     * 检测指定离线包
     */
    @Override
    public void checkPackages(String requestPath) {
        // Drops the request while a check is already in flight.
        if (!isInitialized() || checking) {
            return;
        }
        // if downloading now, ignore this check request
        if (DownloadManager.getInstance().isDownloading()) {
            return;
        }
        // Set before any async work. Every exit after this point must reset it, either directly or
        // through mergeLocalPackages, downloadPackages or applyUpdates.
        checking = true;
        final CacheEntry entry;
        if (!TextUtils.isEmpty(requestPath)) {
            // A path with no matching local entry ends the check without any request.
            entry = CacheManager.getInstance().matchEntry(requestPath);
            if (entry == null) {
                checking = false;
                return;
            }
        } else {
            entry = null;
        }
        // Fetches the whole remote list even for a single path. Narrowing to the entry happens in
        // mergeLocalPackages.
        OkHttpUtils.get().url(config.getOfflineUrl()).build().execute(new StringCallback() {

            @Override
            public void onResponse(String response, int id) {
                handleResponse(response, id);
            }

            public void handleResponse(String response, int id) {
                LogUtils.info(TAG, "back: " + response);
                // A null parse result is passed on, and mergeLocalPackages then only clears
                // checking.
                PackageListResponse packageList = JSONUtils.fromJson(response, new TypeToken<PackageListResponse>() {
                }.getType());
                mergeLocalPackages(packageList, entry);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed list request ends the check with the registry unchanged.
                checking = false;
                LogUtils.error(TAG, "check package list md5:" + e.toString());
            }
        });
    }

    /**
     * Works in two modes. When entry is null or persisted, it reconciles the whole registry
     * against the remote list and queues downloads. Otherwise it handles only the local entry
     * whose package id matches. In the full mode the active flag is a per-pass mark: remote
     * entries set it, and the sweep afterwards clears it or removes every entry left unmarked.
     */
    private void mergeLocalPackages(PackageListResponse packageList, CacheEntry entry) {
        if (packageList != null && packageList.getEntries() != null) {
            // 合并下来的离线包列表
            if (entry == null || entry.isPersisted()) {
                List<PackageSpec> packageSpecList = new ArrayList<>();
                for (CacheEntry packageEntry : packageList.getEntries()) {
                    // Only remote entries of type 0 or 1 are considered; null entries are skipped.
                    if (packageEntry == null ||
                            packageEntry.getType() != 0 &&
                                    packageEntry.getType() != 1) {
                        continue;
                    }
                    // Same prefix-plus-suffix key that PackageRegistry stores entries under.
                    String packageKey = packageEntry.getPrefix() + packageEntry.getSuffix();
                    CacheEntry localEntry = CacheManager.getInstance().getEntry(packageKey);
                    if (localEntry == null) {
                        // A new remote package is registered with download time 0 and the mark
                        // set. If it is persisted and online, its spec carries "0" as the local
                        // version.
                        packageEntry.setDownloadTime(0L);
                        packageEntry.setActive(true);
                        if (packageEntry.isPersisted() && packageEntry.getState().equals("online")) {
                            packageSpecList.add(new PackageSpec(packageEntry.getPackageId(), "0"));
                        }
                        CacheManager.getInstance().addEntry(packageEntry);
                    } else {
                        // An existing package is kept by setting the mark and takes the remote
                        // priority.
                        CacheManager.getInstance().markDownloaded(packageEntry);
                        localEntry.setActive(true);
                        localEntry.setPriority(packageEntry.getPriority());
                        // Same version but a different state: the state is taken from the remote
                        // entry through markActive, and no download is considered.
                        if (localEntry.getVersion() == packageEntry.getVersion() && !localEntry.getState().equals(packageEntry.getState())) {
                            CacheManager.getInstance().markActive(packageEntry);
                            continue;
                        }
                        // Example: local version 3, remote version 5, local expiry already past,
                        // and remote persisted and not offline together give the spec (id, "3").
                        // An unexpired local copy waits for a later check.
                        boolean shouldUpdate = packageEntry.isPersisted()
                                && !packageEntry.getState().equals("offline")
                                && localEntry.getVersion() < packageEntry.getVersion()
                                && localEntry.getExpireTime() < System.currentTimeMillis();
                        if (shouldUpdate) {
                            packageSpecList.add(new PackageSpec(packageEntry.getPackageId(), "" + localEntry.getVersion()));
                        }
                    }
                }
                // 合并本地已存在的离线包列表
                Collection<CacheEntry> localPackages = CacheManager.getInstance().getAllEntries();
                // Entries marked in the loop above are unmarked for the next pass. Unmarked ones
                // were absent from the remote list and are removed.
                if (localPackages != null) {
                    for (CacheEntry localPackage : localPackages) {
                        if (localPackage != null) {
                            if (localPackage.isActive()) {
                                localPackage.setActive(false);
                            } else {
                                // 移除不在远程列表中的本地包
                                CacheManager.getInstance().removeAsync(localPackage);
                            }
                        }
                    }
                }
                // 获取离线包实现
                downloadPackages(packageSpecList);
            } else {
                // Single-entry mode: only the remote entry with the same package id is acted on.
                boolean matched = false;
                for (CacheEntry packageEntry : packageList.getEntries()) {
                    if (packageEntry != null && entry.getPackageId() == packageEntry.getPackageId()) {
                        matched = true;
                        CacheManager.getInstance().markDownloaded(packageEntry);

                        // 版本号不同并且过期了，则需要下载更新
                        boolean shouldUpdate = entry.getVersion() < packageEntry.getVersion()//版本号发生变化
                                && entry.getExpireTime() < System.currentTimeMillis()//过期数据
                                && packageEntry.getState().equals("online");
                        // Example: local version 2, remote version 4, local expiry past and remote
                        // online sends the spec (id, "2"), and the check continues in
                        // downloadPackages.
                        if (shouldUpdate) {
                            List<PackageSpec> packageSpecList = new ArrayList<>();
                            packageSpecList.add(new PackageSpec(entry.getPackageId(), "" + entry.getVersion()));
                            downloadPackages(packageSpecList);
                            checking = false;
                            return;
                        }

                        //相同的版本号下，离线状态以下发的为准
                        if (entry.getVersion() == packageEntry.getVersion() && !entry.getState().equals(packageEntry.getState())) {
                            CacheManager.getInstance().markActive(packageEntry);
                        }
                        checking = false;
                        return;
                    }
                }
                // 如果没有匹配到要下载的离线包，则删除entry
                if (!matched) {
                    // A local entry that the remote list no longer contains is removed.
                    CacheManager.getInstance().removeAsync(entry);
                }
                checking = false;
            }
            // Reached after the full merge and after the single-entry no-match case.
            CacheManager.getInstance().persist();
        } else {
            // A null list or null entries end the check with no change.
            checking = false;
        }
    }

    /**
     * Posts the specs as JSON to the package endpoint, and the response continues in applyUpdates.
     * An empty or null list ends the check here without a request.
     */
    private void downloadPackages(List<PackageSpec> packageSpecs) {
        if (packageSpecs == null || packageSpecs.size() == 0) {
            checking = false;
            return;
        }
        UpdateRequest updateRequest = new UpdateRequest(config, packageSpecs);
        String body = JSONUtils.toJson(updateRequest);
        OkHttpUtils.postString().url(config.getH5PkgUrl()).content(body).mediaType(MediaType.parse("application/json; charset=utf-8")).build().execute(new StringCallback() {

            @Override
            public void onResponse(String response, int id) {
                handleResponse(response, id);
            }

            public void handleResponse(String response, int id) {
                UpdateResponse updateResponse = JSONUtils.fromJson(response, new TypeToken<UpdateResponse>() {
                }.getType());
                applyUpdates(updateResponse);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed update request ends the check with nothing applied.
                checking = false;
            }

        });
    }

    /**
     * Entries with a state change are handled by state. Online and update start a download and
     * report it, offline syncs state through markActive, remove removes the entry, and any other
     * state is ignored. Entries without a state change go to scheduleRemoval.
     */
    private void applyUpdates(UpdateResponse updateResponse) {
        if (updateResponse == null || updateResponse.getUpdates() == null || updateResponse.getUpdates().size() == 0) {
            checking = false;
            return;
        }
        for (DelayedCacheEntry entry : updateResponse.getUpdates()) {
            if (entry.hasStateChange()) {
                switch (entry.getState()) {
                    case "online":
                        DownloadManager.getInstance().download(entry);
                        CacheReporter.getInstance().reportDownload(entry);
                        break;
                    case "offline":
                        CacheManager.getInstance().markActive(entry);
                        break;
                    case "remove":
                        CacheManager.getInstance().removeAsync(entry);
                        break;
                    case "update":
                        DownloadManager.getInstance().download(entry);
                        CacheReporter.getInstance().reportDownload(entry);
                        break;
                }
            } else {
                CacheManager.getInstance().scheduleRemoval(entry);
            }
        }
        // Cleared even though downloads started above may still be running. A new check is then
        // held off by DownloadManager.isDownloading instead.
        checking = false;
    }

    /**
     * Null or empty gives "". Otherwise the first character is dropped when value starts with
     * prefix, e.g. "/inside" with "/" becomes "inside".
     */
    private static String trimPrefix(String value, String prefix) {
        if (TextUtils.isEmpty(value)) {
            value = "";
        } else if (value.startsWith(prefix)) {
            value = value.substring(1);
        }

        return value;
    }

    @Override
    public void fetchPackage(Context context,
                             String packageFilePath,
                             CacheEntry entry) {
        // Invalid arguments return silently and nothing is imported.
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(packageFilePath)) {
            return;
        }
        if (entry == null) {
            return;
        }
        // Sets up CacheManager before the lookup below, when options allow it.
        init(context);
        String key = entry.getKey();
        final CacheEntry current = CacheManager.getInstance().getEntry(key);
        // Imports only when nothing is stored under the key or the stored version is lower. An
        // equal or higher stored version leaves the file unused.
        if (current == null || current.getVersion() < entry.getVersion()) {
            final String pkRoot =
                    getCacheDir(context, "zip");
            final String pkFilePath =
                    pkRoot + File.separator + entry.getFileName();
            // Verification and unzip run off the calling thread. This method returns before they
            // finish and reports no result.
            ThreadUtil.getInstance().execute(() -> {
                unzipPackage(pkRoot, context, packageFilePath, pkFilePath, entry, current);
            });
        }
    }

    /**
     * Each step gates the next, and any failure leaves the registry unchanged. The zip target must
     * resolve inside pkRoot and pass CacheFileUtils.verifyPackage. The unzip directory must
     * resolve inside the inside directory, and the unzip itself must succeed.
     */
    static void unzipPackage(String pkRoot, Context context, String packageFilePath, String pkFilePath, CacheEntry entry, CacheEntry current) {
        boolean success = false;
        File root = new File(pkRoot);
        if (!root.exists()) {
            root.mkdirs();
        }
        // isWithin runs first, so verifyPackage never sees a target outside pkRoot, e.g. a file
        // name containing "../" segments.
        boolean verifyStatus = isWithin(pkRoot, pkFilePath)
                && CacheFileUtils.verifyPackage(context, packageFilePath, pkFilePath);
        if (verifyStatus) {
            // Unzip target is inside/<key> under the cache root.
            String unzipRoot = getCacheDir(
                    context, "inside" + File.separator +
                            entry.getKey());
            File zipPackage = new File(pkFilePath);
            if (zipPackage.exists() && isWithin(getCacheDir(context, "inside"), unzipRoot)) {
                File unzipDir = new File(unzipRoot);
                if (!unzipDir.exists()) {
                    unzipDir.mkdirs();
                }
                success = ZipUtils.unzip(zipPackage.getAbsolutePath(),
                        unzipDir.getAbsolutePath());
            }
        }
        if (success) {
            entry.setEnabled(true);
            entry.setUnzipped(true);
            entry.setState("online");
            // current comes from the lookup made before the background work started, and it
            // decides between add and update.
            if (current == null) {
                CacheManager.getInstance().addEntry(entry);
            } else {
                CacheManager.getInstance().updateEntry(entry);
            }
        }
    }

    /**
     * Compares canonical paths and requires the base plus a separator as prefix. The base itself
     * and a sibling such as "zipx" next to "zip" therefore do not count, and an IOException counts
     * as outside.
     */
    private static boolean isWithin(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static String getCacheRoot(Context context) {
        // Root of all package files: <filesDir>/h5_local_cache.
        return context.getFilesDir() + File.separator + "h5_local_cache";
    }

    /**
     * Example: "/zip" and "zip" both give <root>/zip; a null or empty path gives the root followed
     * by a separator.
     */
    public static String getCacheDir(Context context, String path) {
        return getCacheRoot(context) + File.separator
                + trimPrefix(
                path, File.separator
        );
    }
}
