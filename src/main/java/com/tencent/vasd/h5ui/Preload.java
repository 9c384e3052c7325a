/*
 * Three steps share the per-scene cache directory. preload downloads each listed url through an
 * OkHttp client whose cache lives in that directory. getPreloadRes reads a cached body back
 * through OKHttpFile, after ResourceUtils checks its hash, and records the use in ResourceLRU.
 * saveLRURes then trims or saves those use counts, choosing by the reserveCount the last preload
 * set. The worker thread and page requests may run at once, and ResourceLRU calls here are
 * serialized on its instance lock.
 */
package com.tencent.vasd.h5ui;

import android.content.Context;

import com.tencent.vasd.config.ScenesConfig;
import com.tencent.vasd.constants.ResourceConstant;
import com.tencent.vasd.utils.FileUtil;
import com.tencent.vasd.utils.MD5Utils;
import com.tencent.vasd.utils.OKHttpFile;
import com.tencent.vasd.utils.ResourceUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a scene's listed files into an OkHttp cache under cacheDir/sceneID ahead of the page,
 * and serves them to the page when their hash matches the config.
 */
public class Preload {
    /**
     * 50 × 1024 × 1024 = 52,428,800 bytes, the cap the OkHttp cache evicts down to.
     */
    private static final long CACHE_SIZE = 50L * 1024 * 1024;
    private static Preload mInstance;
    /**
     * Largest reserveCount among the last preload's tasks; 0 means saveLRURes only saves counts.
     */
    private int reserveCount = 0;

    public static synchronized Preload getInstance() {
        if (mInstance == null) {
            mInstance = new Preload();
        }
        return mInstance;
    }

    /** Drops the caches of scenes whose expiry has passed, then records this scene's expiry. */
    public void clearExpires(ScenesConfig config, Context context, int sceneID, String resourceDir) {
        ResourceUtils.handleInvalidRes(context, resourceDir);
        ResourceUtils.updateResConfig(config, context, sceneID);
    }

    /** Runs the tasks on a worker thread: cache_files fetches each file, clear_cache empties dir. */
    public void preload(final ArrayList<ScenesConfig.Task> tasks, final String dir, Context context) {
        int reserve = 0;
        for (ScenesConfig.Task task : tasks) {
            // For example, tasks with reserveCount 3, 0 and 5 give 5.
            reserve = Math.max(reserve, task.reserveCount);
        }
        // Set on the calling thread before the worker starts, so a saveLRURes made right after
        // sees the new value.
        reserveCount = reserve;
        new Thread(() -> {
            OkHttpClient client = null;
            for (ScenesConfig.Task task : tasks) {
                // Tasks run in list order, so a clear_cache before cache_files empties the
                // directory ahead of the downloads, and one after discards them.
                if (ResourceConstant.CLEARCACHE.equals(task.command)) {
                    FileUtil.deleteDirs(dir, false);
                } else if (ResourceConstant.CACHEFILE.equals(task.command) && task.files != null) {
                    for (ScenesConfig.File file : task.files) {
                        // The client and its cache are created lazily, so a run that has no files
                        // opens no cache.
                        if (client == null) {
                            client = new OkHttpClient.Builder().cache(new Cache(new File(dir), CACHE_SIZE)).build();
                        }
                        // try-with-resources closes each response even on failure; a failing url
                        // is only logged and the loop goes on to the next file.
                        try (Response response = client.newCall(new Request.Builder().url(file.url).build()).execute()) {
                            if (response.body() != null) {
                                response.body().bytes(); // read to the end, so the cache keeps it
                            }
                        } catch (Exception e) {
                            System.out.println("preload " + file.url + " error: " + e.getLocalizedMessage());
                        }
                    }
                }
            }
            // Closing releases the cache's files in dir, but only after all tasks have finished.
            if (client != null) {
                try {
                    client.cache().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /** The cached body of url when the config lists it with a matching hash, else null. */
    public InputStream getPreloadRes(String url, String dir, ScenesConfig config, Context context) {
        // Without a task list, nothing is served from the cache, even for urls that are cached.
        if (config == null || config.data == null || config.data.tasks == null) {
            return null;
        }
        try {
            File cacheDir = new File(dir);
            // The body is opened twice: this first stream is used up and closed by the hash check,
            // and a fresh one is returned to the page.
            InputStream is = OKHttpFile.getCacheFile(cacheDir, url);
            if (is == null) {
                return null;
            }
            boolean useful;
            try {
                useful = ResourceUtils.checkCacheUseful(config, url, is);
            } finally {
                is.close();
            }
            if (!useful) {
                return null;
            }
            // Path of url's body file in the cache directory, handed to ResourceLRU so the use is
            // tracked against that file.
            String body = new File(cacheDir, MD5Utils.getMD5(url, false) + ".1").getAbsolutePath();
            // Locking on the shared instance keeps this use count from interleaving with
            // saveLRURes on another thread.
            synchronized (ResourceLRU.getInstance()) {
                ResourceLRU.getInstance().addUse(url, body, context);
            }
            // The caller owns the returned stream and must close it.
            return OKHttpFile.getCacheFile(cacheDir, url);
        } catch (Exception e) {
            System.out.println("getPreloadRes error: " + e.getLocalizedMessage());
            return null;
        }
    }

    /** Stores the use counts, keeping only the most used files when a task sets reserveCount. */
    public void saveLRURes(Context context) {
        synchronized (ResourceLRU.getInstance()) {
            // A positive reserveCount from the last preload calls deleteRes instead of a plain
            // save.
            if (reserveCount > 0) {
                ResourceLRU.getInstance().deleteRes(reserveCount, context);
            } else {
                ResourceLRU.getInstance().saveResUses(context);
            }
        }
    }
}
