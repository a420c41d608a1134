/*
 * Keeps a saved registry of cached web packages, keyed by path, in SharedPreferences, and deletes
 * their unpacked directories. init builds a single instance and getInstance hands it out, or a
 * NoOpCacheStore until init has run. Every registry change is followed by persist, which writes
 * the whole registry as JSON under one preference key. Directory deletions run on the ThreadUtil
 * executor through RemoveEntryTask and RemoveDelayedTask. URLs are resolved to entries by checking
 * their host and path for a registry key.
 */
package com.norvarel.open.webcache.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.framework.core.utils.ThreadUtil;
import com.norvarel.open.webcache.model.CacheEntry;
import com.norvarel.open.webcache.model.DelayedCacheEntry;
import com.norvarel.open.webcache.report.CacheReporter;
import com.norvarel.open.webcache.utils.FileUtils;
import com.norvarel.platform.log.LogUtils;

import java.io.File;
import java.util.Collection;
import java.util.Set;

public class CacheManager implements CacheRepository {
    private static final String TAG = CacheManager.class.getSimpleName();
    /**
     * isReady needs both this and sExist, and init assigns this before setting sExist.
     */
    private static CacheRepository INSTANCE;
    private static CacheRepository noOpStore = new NoOpCacheStore();
    private static volatile boolean sExist = false;
    private SharedPreferences sp;
    private PackageRegistry cache;

    public static boolean isReady() {
        return sExist && INSTANCE != null;
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; later calls do nothing.
     */
    public static synchronized void init(Context context) {
        if (!CacheManager.isReady()) {
            INSTANCE = new CacheManager(context);
            sExist = true;
        }
    }

    public static CacheRepository getInstance() {
        return isReady() ? INSTANCE : noOpStore;
    }

    /**
     * Restores the registry that persist saved. An empty record, or one that parses to null,
     * leaves a new empty PackageRegistry, so cache is never null after construction.
     */
    private CacheManager(Context context) {
        sp = context.getSharedPreferences("h5_local_cache_shared_preference", Context.MODE_PRIVATE);
        String record = sp.getString("h5_local_module_cache_version_2", "");
        if (!TextUtils.isEmpty(record)) cache = JSONUtils.fromJson(record, new TypeToken<PackageRegistry>() {}.getType());
        if (cache == null) cache = new PackageRegistry();
    }

    @Override
    public void removeAsync(CacheEntry entry) {
        if (entry != null && cache != null)
            ThreadUtil.getInstance().execute(RemoveEntryTask.create(this, entry));
    }

    /**
     * Called from RemoveEntryTask on the executor. The record is dropped only when the directory
     * is gone, whether deleted here or already missing, so a failed delete of an existing
     * directory keeps the entry in the registry.
     */
    final void removeEntry(CacheEntry entry) {
        boolean success = FileUtils.deleteDir(entry.getUnzipPath()); //delete dir
        if (success) {
            cache.remove(entry);
            persist();
            LogUtils.i(TAG, "delete unzipFilePath success —— " + entry.getUnzipPath());
            CacheReporter.getInstance().reportDeleteSuccess(entry, "remove:" + entry.getUnzipPath(), "dir");
        } else {
            if (!new File(entry.getUnzipPath()).exists()) {
                cache.remove(entry);
                persist();
            }
            LogUtils.i(TAG, "delete unzipFilePath fail —— " + entry.getUnzipPath());
            CacheReporter.getInstance().reportDeleteFail(entry, "remove:" + entry.getUnzipPath(), "dir");
        }
    }

    @Override
    public CacheEntry getEntry(String path) {
        return !TextUtils.isEmpty(path) && cache != null ? cache.get(path) : null;
    }

    @Override
    public void addEntry(CacheEntry entry) {
        if (entry != null && cache != null) {
            cache.put(entry);
            persist();
        }
    }

    @Override
    public void updateEntry(CacheEntry entry) {
        if (entry != null && cache != null) {
            cache.markOnline(entry);
            persist();
        }
    }

    @Override
    public void markActive(CacheEntry entry) {
        if (entry != null && cache != null) {
            cache.updateState(entry, entry.getActiveState());
            persist();
        }
    }

    @Override
    public void markDownloaded(CacheEntry entry) {
        if (entry != null && cache != null) {
            cache.updateEnabled(entry, entry.getDownloadState());
            persist();
        }
    }

    @Override
    public void scheduleRemoval(DelayedCacheEntry entry) {
        // The deletion is handed to the executor while the removal state is written on the calling
        // thread, so the two steps can finish in either order; deleteDelayed never touches the
        // registry.
        if (entry != null && cache != null) {
            ThreadUtil.getInstance().execute(RemoveDelayedTask.create(entry));
            cache.updateState(entry, entry.getRemovalState());
            persist();
        }
    }

    /**
     * Static because RemoveDelayedTask holds no manager; a directory that does not exist is
     * neither deleted nor reported.
     */
    static void deleteDelayed(DelayedCacheEntry entry) {
        boolean isDirExist = new File(entry.getUnzipPath()).exists();
        boolean success;
        if (isDirExist) {
            success = FileUtils.deleteDir(entry.getUnzipPath());//delete dir and files
            if (success) {
                CacheReporter.getInstance().reportDeleteSuccess(entry, "delay:" + entry.getUnzipPath(), "dir");
            } else {
                CacheReporter.getInstance().reportDeleteFail(entry, "delay:" + entry.getUnzipPath(), "dir");
            }
        }
    }

    @Override
    public void extendExpiry(DelayedCacheEntry entry) {
        if (entry != null && cache != null) {
            // For example, now = 1,000 ms gives a delete time of 3,601,000 ms, one hour (3,600,000
            // ms) later, and the entry is then scheduled again.
            entry.setDeleteTime(System.currentTimeMillis() + 60 * 60 * 1000L);//1小时后删除
            scheduleRemoval(entry);
        }
    }

    @Override
    public void persist() {
        if (cache != null) {
            // Locking the registry keeps serialization from overlapping across threads; commit
            // writes synchronously, so the record is stored by the time persist returns.
            synchronized (cache) {
                String record = JSONUtils.toJson(cache);
                sp.edit().putString("h5_local_module_cache_version_2", record).commit();
                LogUtils.d(TAG, "cache version record sync = " + record);
            }
        }
    }

    @Override
    public Collection<CacheEntry> getAllEntries() {
        // No null check is needed because the constructor always assigns cache.
        return cache.getAll();
    }

    @Override
    public Set<String> getEntryKeys() {
        return cache.keys();
    }

    @Override
    public CacheEntry matchEntry(String uri) {
        Set<String> pkgKeys = getEntryKeys();
        // A URL is matched by its host and path, as the cache keys its files; a port or query
        // between them would keep a key such as "example.com/game/" from matching.
        Uri parsed = Uri.parse(uri);
        String target = parsed.getHost() == null ? uri : parsed.getHost() + parsed.getPath();
        if (pkgKeys != null) {
            for (String unZipKey : pkgKeys) {
                // The first key found inside target wins, so when several keys match, the set's
                // iteration order decides the result.
                if (target.contains(unZipKey)) return getEntry(unZipKey);
            }
        }
        return null;
    }

    @Override
    public boolean isEntryValid(String uri) {
        // A URL counts as valid only if a registry key matches it and that entry reports itself
        // available.
        CacheEntry data = matchEntry(uri);
        return data != null && data.isAvailable();
    }
}
