/*
 * Runs one download at a time on a single worker thread. startJob marks the engine running and
 * queues runJob, which fetches the task list, checks the network and downloads each file in turn.
 * It then records the end reason, clears running and tells listeners and callbacks. The caller's
 * thread, the worker and broadcast receivers share state through volatile fields, and job is
 * replaced only under the lock, when the token changes. stop and the service's onDestroy only
 * raise cancelled, which the worker checks between files and between buffers. A run ended by the
 * network can arm a Wi-Fi receiver that calls startJob again.
 */
package com.belmeno.mgpa.bgdownload.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.belmeno.mgpa.bgdownload.BgPreDownloadManager;
import com.belmeno.mgpa.bgdownload.EndReason;
import com.belmeno.mgpa.bgdownload.IPreDownloadJobListener;
import com.belmeno.mgpa.bgdownload.PreDownloadConfig;
import com.belmeno.mgpa.bgdownload.PreDownloadJobInfo;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;
import com.belmeno.mgpa.download.BgDownloadCloudConfig;
import com.belmeno.mgpa.download.BgPreDownloadCallbackImpl;
import com.belmeno.mgpa.download.KeepAliveService;
import com.belmeno.mgpa.gradish.GlobalConfigHolder;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.FileUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The download engine. The task list of a token comes from the download server, whose address is
 * the manifest meta-data {@link #META_TASK_URL}: GET &lt;address&gt;?token=&lt;token&gt; answers
 * {"files":[{"url","fileName","folderPath","size","md5"}],"retryDelaySeconds"}, URLs relative to
 * the address. Each file is saved under the config's download path (and its folderPath), at no
 * more than the config's limitedSpeed in bytes per second (0: no limit), and checked against its
 * size and md5. A background run (start) keeps KeepAliveService in front while it runs and ends
 * in DOWNLOAD_PAUSE; an in-game run (startFollow) ends in FOLLOW_END and reports to the game.
 * On a mobile network without canMobileNet the run ends with INCORRECT_NETWORK and, when
 * isAutoResumeByWiFi, starts again once Wi-Fi connects.
 */
public class DownloadCoreImpl implements DownloadCore, ServiceLifecycle {

    private static final String TAG = "MGPA-DownloadCore";
    public static final String META_TASK_URL = "MGPA.PREDOWNLOAD_TASK_URL";
    /**
     * One game callback shared by all engines. startJob registers it on every start, and
     * addIfAbsent keeps it to a single registration.
     */
    private static final BgPreDownloadCallbackImpl GAME_CALLBACK = new BgPreDownloadCallbackImpl();

    private final DownloaderLibType libType;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * A single thread, so a queued run never overlaps another; the running flag also stops a
     * second start from queueing one at all.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final CopyOnWriteArrayList<IPreDownloadJobListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Starts as an empty-token placeholder so job.token is never null. jobFor replaces it when
     * another token is asked for, which drops the old files' state.
     */
    private volatile PreDownloadJob job = new PreDownloadJob("");
    /**
     * True from startJob until runJob has its end reason. It is set before the task is queued, so
     * a second start in between is refused.
     */
    private volatile boolean running;
    /**
     * Polled by the worker. stop, destroy and the service's onDestroy set it; startJob clears it.
     */
    private volatile boolean cancelled;
    /**
     * Remembered so that onDestroy reacts only to the service instance this engine was told about.
     */
    private volatile Service keepAliveService;
    /**
     * Non-null only while a run that ended on the network waits for Wi-Fi; it is read and written
     * under this object's lock.
     */
    private BroadcastReceiver wifiReceiver;

    DownloadCoreImpl(DownloaderLibType libType) {
        this.libType = libType;
    }

    @Override
    public DownloaderLibType getChooseDownloader() {
        return libType;
    }

    @Override
    public long getDownloadedSize() {
        return job.getDownloadedSize();
    }

    @Override
    public PreDownloadJobInfo getTasks() {
        return PreDownloadJobInfo.convertFrom(job);
    }

    @Override
    public void registerStatusListener(IPreDownloadJobListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    @Override
    public void unregisterStatusListener(IPreDownloadJobListener listener) {
        listeners.remove(listener);
    }

    @Override
    public String queryTask(boolean forceFetch) {
        // Returns the cached body unless forceFetch is set, and a failed fetch gives null. jobFor
        // may first replace the job when the configured token has changed.
        PreDownloadJob current = jobFor(BgPreDownloadManager.mConfig.getToken());
        if (!forceFetch && current.taskJson != null) {
            return current.taskJson;
        }
        return fetch(current) ? current.taskJson : null;
    }

    @Override
    public void updateTask() {
        // Fetches on the caller's thread, not on the worker. Listeners hear fetch start and end
        // around it even when the fetch fails.
        PreDownloadJob current = jobFor(BgPreDownloadManager.mConfig.getToken());
        setStatus(current, PreDownloadJobStatus.INFO_FETCH_START);
        fetch(current);
        setStatus(current, PreDownloadJobStatus.INFO_FETCH_END);
    }

    @Override
    public void start() {
        startJob(BgPreDownloadManager.mConfig.getToken(), true);
    }

    @Override
    public void startFollow() {
        startJob(BgPreDownloadManager.mConfig.getToken(), false);
    }

    @Override
    public void stop() {
        // Only asks: the worker sees the flag at its next check, so the run may still be going
        // when this returns.
        cancelled = true;
    }

    @Override
    public void deletePreDownloadFiles(String[] urlArray) {
        if (urlArray == null) {
            return;
        }
        for (String url : urlArray) {
            PreDownloadPkg pkg = url == null ? null : job.pkgMap.get(url);
            // A file that the running download may be writing is skipped. Any other known URL is
            // deleted and reset to WAITING so the next run downloads it again. URLs missing from
            // the current job are ignored.
            if (pkg != null && !(running && pkg.status == PreDownloadPkg.DownloadStatus.DOWNLOADING)) {
                if (pkg.getFile().delete()) {
                    LogUtil.d(TAG, "[deletePreDownloadFiles]: " + pkg.getFile());
                }
                pkg.downloadSize = 0;
                pkg.progress = 0;
                pkg.errorCode = null;
                setPkgStatus(pkg, PreDownloadPkg.DownloadStatus.WAITING);
            }
        }
    }

    @Override
    public void destroy() {
        // Cancels the run, then drops all status listeners and any pending Wi-Fi resume.
        stop();
        listeners.clear();
        unregisterWifiReceiver();
    }

    /**
     * The keep-alive service is up: an unfinished download of its token starts again unless one
     * is running.
     */
    @Override
    public void onCreate(Service context, String token) {
        keepAliveService = context;
        // A complete download of the same token is not started again. With a different token the
        // old job's result doesn't count, and jobFor will replace that job.
        boolean finished = job.token.equals(token) && job.endReason == EndReason.DOWNLOAD_COMPLETE;
        if (!running && !StringUtil.isEmpty(token) && !finished) {
            startJob(token, true);
        }
    }

    /**
     * The keep-alive service ends (the download ended, or the task was removed): the run stops.
     */
    @Override
    public void onDestroy(Service context) {
        // Only the service this engine knows clears the reference; the run then ends at the
        // worker's next check of cancelled.
        if (keepAliveService == context) {
            keepAliveService = null;
            cancelled = true;
        }
    }

    /**
     * synchronized, so checking and setting running is atomic against concurrent callers such as
     * onCreate and the Wi-Fi receiver. Any pending Wi-Fi resume is dropped first so it can't start
     * a second run later.
     */
    synchronized void startJob(final String token, final boolean background) {
        if (running) {
            LogUtil.w(TAG, "[start]: a download is running");
            return;
        }
        CallbackRegistry.register(GAME_CALLBACK);
        unregisterWifiReceiver();
        running = true;
        cancelled = false;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // jobFor runs on the worker, so the switch to a new token's job happens inside the
                // run itself.
                runJob(jobFor(token), background);
            }
        });
    }

    private synchronized PreDownloadJob jobFor(String token) {
        // A null token counts as the empty one. The same token keeps the job, and with it the
        // files already downloaded.
        if (!job.token.equals(token == null ? "" : token)) {
            job = new PreDownloadJob(token == null ? "" : token);
        }
        return job;
    }

    /**
     * The end reason is FETCH_TASKS_FAIL, NO_TASKS or INCORRECT_NETWORK, tested in that order, or
     * else whatever downloadAll returns. The keep-alive service starts only when files will
     * actually be downloaded.
     */
    private void runJob(PreDownloadJob current, boolean background) {
        long begin = SystemClock.elapsedRealtime();
        PreDownloadConfig config = BgPreDownloadManager.mConfig;
        // Reset so that anyone reading during the run doesn't see the previous run's reason.
        current.endReason = EndReason.NONE;
        setStatus(current, PreDownloadJobStatus.INFO_FETCH_START);
        boolean fetched = fetch(current);
        setStatus(current, PreDownloadJobStatus.INFO_FETCH_END);
        EndReason reason;
        if (!fetched) {
            reason = EndReason.FETCH_TASKS_FAIL;
        } else if (current.pkgMap.isEmpty()) {
            reason = EndReason.NO_TASKS;
        } else if (!networkAllowed(config)) {
            reason = EndReason.INCORRECT_NETWORK;
        } else {
            if (background) {
                startKeepAlive();
            }
            setStatus(current, PreDownloadJobStatus.DOWNLOAD_START);
            reason = downloadAll(current, config);
        }
        current.endReason = reason;
        // Cleared before the callbacks below, so a callback or listener can already start a new
        // run; that run is queued behind this one on the single worker thread.
        running = false;
        // 100 only for a complete download; every other end, cancel included, reports -1.
        CallbackRegistry.onTotalProgressChange(reason == EndReason.DOWNLOAD_COMPLETE ? 100 : -1);
        // Only in-game runs send a report. For example, two files of 300 and 200 bytes fully
        // loaded give downloadedSize 500, totalSize 500 and fileCount 2.
        if (!background) {
            HashMap<String, String> report = new HashMap<>();
            report.put("endReason", reason.name());
            report.put("downloadedSize", String.valueOf(current.getDownloadedSize()));
            report.put("totalSize", String.valueOf(current.getTotalSize()));
            report.put("fileCount", String.valueOf(current.pkgMap.size()));
            report.put("costMs", String.valueOf(SystemClock.elapsedRealtime() - begin));
            CallbackRegistry.reportInGamePreDownload(report);
        }
        // A stop or service end during the run prevents the Wi-Fi resume, as does a disabled
        // isAutoResumeByWiFi.
        boolean resume = reason == EndReason.INCORRECT_NETWORK && config.isAutoResumeByWiFi() && !cancelled;
        if (background) {
            stopKeepAlive();
        }
        if (resume) {
            resumeOnWifi(current.token, background);
        }
        LogUtil.d(TAG, "[runJob]: end " + reason + ", " + current.getJobSummary());
        // The final status comes last, after running is cleared and the resume receiver is armed.
        setStatus(current, background ? PreDownloadJobStatus.DOWNLOAD_PAUSE : PreDownloadJobStatus.FOLLOW_END);
    }

    /**
     * Walks a snapshot of the entries so that a concurrent fetch can't disturb the loop. A cancel
     * or a network loss ends the walk at once. A failed file only sets the result to
     * DOWNLOAD_ERROR, and the remaining files still download.
     */
    private EndReason downloadAll(PreDownloadJob current, PreDownloadConfig config) {
        EndReason reason = EndReason.DOWNLOAD_COMPLETE;
        // A one-element array so that reportProgress can keep the last reported percent across
        // files; the starting -1 makes sure the first percent computed is always reported.
        int[] lastPercent = {-1};
        for (PreDownloadPkg pkg : new ArrayList<>(current.pkgMap.values())) {
            if (cancelled) {
                return EndReason.NONE;
            }
            // A file counts as done only while it is still on disk; a COMPLETE entry whose file
            // was removed is downloaded again.
            if (pkg.status == PreDownloadPkg.DownloadStatus.COMPLETE && pkg.getFile().isFile()) {
                continue;
            }
            // Checked before every file, so a switch to a disallowed network mid-run pauses at the
            // next file boundary.
            if (!networkAllowed(config)) {
                setPkgStatus(pkg, PreDownloadPkg.DownloadStatus.PAUSED);
                return EndReason.INCORRECT_NETWORK;
            }
            // A folder that can neither be found nor created ends the whole run as NO_SPACE.
            if (!FileUtil.createOrExistsDir(new File(pkg.getFileInfo().folderPath))) {
                pkg.errorCode = "no_space";
                setPkgStatus(pkg, PreDownloadPkg.DownloadStatus.FAILED);
                return EndReason.NO_SPACE;
            }
            if (!downloadPkg(current, pkg, config.getLimitedSpeed(), lastPercent)) {
                if (cancelled) {
                    setPkgStatus(pkg, PreDownloadPkg.DownloadStatus.PAUSED);
                    return EndReason.NONE;
                }
                reason = EndReason.DOWNLOAD_ERROR;
            }
        }
        return reason;
    }

    /**
     * Downloads one file to its place; true when its size and md5 match the task list.
     */
    private boolean downloadPkg(PreDownloadJob current, PreDownloadPkg pkg, long limitedSpeed, int[] lastPercent) {
        File target = pkg.getFile();
        // Data goes to a sibling .part file and is moved to the target name only after the checks
        // pass, so a half-written download never sits under the target name.
        File part = new File(target.getPath() + ".part");
        // Progress restarts at zero each time, because a partial file is never resumed.
        pkg.downloadSize = 0;
        pkg.progress = 0;
        pkg.errorCode = null;
        setPkgStatus(pkg, PreDownloadPkg.DownloadStatus.DOWNLOADING);
        Request request = new Request.Builder().url(pkg.getFileInfo().url).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("http " + response.code());
            }
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The start time in milliseconds, which throttle uses to compute the average speed.
            long begin = System.nanoTime() / 1000000;
            long read = 0;
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // On cancel this returns without setting errorCode or a final status. The
                    // finally block still removes the part file, and downloadAll marks the file
                    // PAUSED.
                    if (cancelled) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                    digest.update(buffer, 0, n);
                    read += n;
                    pkg.downloadSize = read;
                    // Percent of this file: 300 of 500 bytes gives 60. It is capped at 100, and
                    // stays 0 while the size is unknown (-1).
                    pkg.progress = pkg.getFileSize() > 0 ? (int) Math.min(100, read * 100 / pkg.getFileSize()) : 0;
                    reportProgress(current, lastPercent);
                    throttle(read, begin, limitedSpeed);
                }
            }
            String md5 = toHex(digest.digest());
            // A known size must match exactly. The md5 is checked only when the list gives one,
            // and case is ignored.
            if (pkg.getFileSize() > 0 && read != pkg.getFileSize()) {
                pkg.errorCode = PreDownloadPkg.ERROR_SIZE;
            } else if (!StringUtil.isEmpty(pkg.getMd5()) && !pkg.getMd5().equalsIgnoreCase(md5)) {
                pkg.errorCode = PreDownloadPkg.ERROR_MD5;
            } else if (!(target.delete() || !target.exists()) || !part.renameTo(target)) {
                pkg.errorCode = "rename_fail";
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "[downloadPkg]: " + pkg.getFileInfo().url + " " + e);
            // The exception's simple class name becomes the error code, for example
            // SocketTimeoutException.
            pkg.errorCode = e.getClass().getSimpleName();
        } finally {
            // Runs on every path; after a successful rename the part file no longer exists, so
            // this does nothing.
            part.delete();
        }
        setPkgStatus(pkg, pkg.errorCode == null ? PreDownloadPkg.DownloadStatus.COMPLETE : PreDownloadPkg.DownloadStatus.FAILED);
        return pkg.errorCode == null;
    }

    /**
     * Overall percent, capped at 99 so that 100 comes only from runJob on completion; 250 of 500
     * bytes gives 50. Listeners and callbacks hear only when the whole percent changes, not on
     * every buffer.
     */
    private void reportProgress(PreDownloadJob current, int[] lastPercent) {
        long total = current.getTotalSize();
        int percent = total > 0 ? (int) Math.min(99, current.getDownloadedSize() * 100 / total) : 0;
        if (percent != lastPercent[0]) {
            lastPercent[0] = percent;
            setStatus(current, PreDownloadJobStatus.DOWNLOAD_PROGRESS);
            CallbackRegistry.onTotalProgressChange(percent);
            CallbackRegistry.notifyCurrentBgDownloadInfo(current.getJobSummary());
        }
    }

    /**
     * Sleeps as long as needed to keep the average speed at or below the limit.
     */
    private static void throttle(long read, long begin, long limitedSpeed) {
        if (limitedSpeed <= 0) {
            return;
        }
        // The time the bytes read should have taken at the limit, minus the time actually spent.
        // For example, 200000 bytes at 100000 B/s after 1500 ms sleeps 500 ms. The sleep also
        // delays the next cancel check.
        long due = read * 1000 / limitedSpeed - (System.nanoTime() / 1000000 - begin);
        if (due > 0) {
            try {
                Thread.sleep(due);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so that later blocking calls still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Fetches the task list of the job's token into the job; false when it can't be had.
     */
    private boolean fetch(PreDownloadJob current) {
        HttpUrl base = taskUrl();
        // Without an address or a token nothing is requested, and the job keeps its previous list.
        if (base == null || StringUtil.isEmpty(current.token)) {
            LogUtil.e(TAG, "[fetch]: no task server address or no token");
            return false;
        }
        Request request = new Request.Builder()
                .url(base.newBuilder().addQueryParameter("token", current.token).build()).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("http " + response.code());
            }
            String body = response.body().string();
            JSONObject json = new JSONObject(body);
            JSONArray files = json.optJSONArray("files");
            List<String> urls = new ArrayList<>();
            String root = BgPreDownloadManager.mConfig.getDownloadPath();
            for (int i = 0; files != null && i < files.length(); i++) {
                JSONObject file = files.getJSONObject(i);
                // Relative URLs resolve against the task address, and the resolved string becomes
                // the job's key. An entry that won't resolve is skipped.
                HttpUrl url = base.resolve(file.getString("url"));
                if (url == null) {
                    continue;
                }
                String key = url.toString();
                urls.add(key);
                // Without a fileName, the URL's last path segment is used.
                String name = file.optString("fileName", url.pathSegments().get(url.pathSize() - 1));
                String folder = file.optString("folderPath", "");
                // An existing entry, with its status and progress, is kept only when its size and
                // md5 are unchanged. Otherwise a fresh WAITING entry replaces it.
                PreDownloadPkg old = current.pkgMap.get(key);
                if (old == null || old.getFileSize() != file.optLong("size", -1)
                        || !TextUtils.equals(old.getMd5(), file.optString("md5", null))) {
                    // folderPath is placed under the config's download path; an empty one puts the
                    // file directly there.
                    current.pkgMap.put(key, new PreDownloadPkg(new PreDownloadPkg.FileInfo(key, name,
                            folder.isEmpty() ? root : new File(root, folder).getPath()),
                            file.optLong("size", -1), file.optString("md5", null)));
                }
            }
            // Entries no longer listed are dropped from the job, while their files stay on disk.
            current.pkgMap.keySet().retainAll(urls);
            current.retryDelaySeconds = json.optInt("retryDelaySeconds", 0);
            // Stored last, so the cache that queryTask returns only ever holds a body that was
            // fully processed.
            current.taskJson = body;
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "[fetch]: " + e);
            return false;
        }
    }

    /**
     * Reads the task address from the app's manifest meta-data. A missing key turns into the
     * string "null", which HttpUrl.parse rejects, so a missing or malformed value gives null.
     */
    private static HttpUrl taskUrl() {
        try {
            Context context = AppUtil.getAppContext();
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            return meta == null ? null : HttpUrl.parse(String.valueOf(meta.getString(META_TASK_URL)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Requires a connected active network. Mobile data is allowed only with canMobileNet; any
     * other network type is always allowed.
     */
    private static boolean networkAllowed(PreDownloadConfig config) {
        ConnectivityManager cm = (ConnectivityManager) AppUtil.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        return info.getType() != ConnectivityManager.TYPE_MOBILE || config.isCanMobileNet();
    }

    /**
     * Stricter than networkAllowed: only Wi-Fi counts, even when mobile data is allowed.
     */
    private static boolean onWifi() {
        ConnectivityManager cm = (ConnectivityManager) AppUtil.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The receiver fires on each connectivity change. On the first one that finds Wi-Fi, it
     * removes itself and starts the same token again in the same mode.
     */
    private synchronized void resumeOnWifi(final String token, final boolean background) {
        wifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (onWifi()) {
                    unregisterWifiReceiver();
                    startJob(token, background);
                }
            }
        };
        AppUtil.getAppContext().registerReceiver(wifiReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Tolerates a receiver that was already unregistered, and clears the field either way.
     */
    private synchronized void unregisterWifiReceiver() {
        if (wifiReceiver != null) {
            try {
                AppUtil.getAppContext().unregisterReceiver(wifiReceiver);
            } catch (IllegalArgumentException ignore) {
            }
            wifiReceiver = null;
        }
    }

    /**
     * Passes the notification title from the cloud config (the default when there is none) and the
     * app's icon. From Android O a foreground-service start is used. Failures are only logged, and
     * the download goes on without the service.
     */
    private void startKeepAlive() {
        Context context = AppUtil.getAppContext();
        BgDownloadCloudConfig cloud = GlobalConfigHolder.getInstance().config.bgPreDownloadConfig;
        Intent intent = new Intent(context, KeepAliveService.class)
                .putExtra(KeepAliveService.STATE_TITLE, cloud == null
                        ? BgDownloadCloudConfig.DEFAULT_NOTIFY_TITLE : cloud.getNotifyTitle())
                .putExtra(KeepAliveService.STATE_ICON, context.getApplicationInfo().icon);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            LogUtil.error("[startKeepAlive]: ", e);
        }
    }

    private void stopKeepAlive() {
        Context context = AppUtil.getAppContext();
        context.stopService(new Intent(context, KeepAliveService.class));
    }

    /**
     * The status is stored even when there are no listeners. One info snapshot is built and shared
     * by all listeners.
     */
    private void setStatus(PreDownloadJob current, PreDownloadJobStatus status) {
        current.status = status;
        if (listeners.isEmpty()) {
            return;
        }
        PreDownloadJobInfo info = PreDownloadJobInfo.convertFrom(current);
        for (IPreDownloadJobListener listener : listeners) {
            listener.onPreDownloadJobStatusChange(status, info);
        }
    }

    /**
     * Unlike setStatus, this builds a fresh info object for each listener.
     */
    private void setPkgStatus(PreDownloadPkg pkg, PreDownloadPkg.DownloadStatus status) {
        pkg.status = status;
        for (IPreDownloadJobListener listener : listeners) {
            listener.onPreDownloadFileStatusChange(status, PreDownloadJobInfo.PreDownloadPkgInfo.convertFrom(pkg));
        }
    }

    /**
     * Two lowercase hex digits per byte, so an MD5 gives 32 characters; the caller compares them
     * to the list's md5 ignoring case.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.ENGLISH, "%02x", b));
        }
        return sb.toString();
    }
}
