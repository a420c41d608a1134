package com.norvarel.open.webcache;

import android.content.Context;

import com.norvarel.open.webcache.model.CacheEntry;

/**
 * 离线包管理器API
 */
public interface WebCacheApi {

    /**
     * @return Config
     */
    OfflineConfig getConfig();

    /**
     * @return 离线包管理器上下文
     */
    Context getContext();

    /**
     * 开启离线包管理器
     */
    void start(Context context, String requestPath);

    /**
     * 检测所有离线包
     */
    void checkAllPackages();

    /**
     * 检测指定离线包
     */
    void checkPackages(String path);

    /**
     * 导入外部离线包，版本较新时解压到本地缓存
     */
    void fetchPackage(Context context, String packageFilePath, CacheEntry entry);
}
