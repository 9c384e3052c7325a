/*
 * Process-wide facade for background pre-download: a lazily built singleton holds one DownloadCore
 * from DownloadCoreFactory and forwards start, stop, task queries, listener registration, file
 * cleanup and Service lifecycle calls to it. Configuration lives apart in the static mConfig,
 * which init replaces only after a priority check and path validation. Callbacks go to
 * CallbackRegistry and hotfix starts go to HotfixManager, so neither depends on which core is
 * installed.
 */
package com.belmeno.mgpa.bgdownload;

import android.app.Service;

import com.belmeno.mgpa.bgdownload.core.CallbackRegistry;
import com.belmeno.mgpa.bgdownload.core.DownloadCore;
import com.belmeno.mgpa.bgdownload.core.DownloadCoreFactory;
import com.belmeno.mgpa.bgdownload.core.HotfixManager;
import com.belmeno.mgpa.bgdownload.core.ServiceLifecycle;
import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;
import com.belmeno.mgpa.toolkit.util.FileUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import java.io.File;

@Keep
public class BgPreDownloadManager implements IBgPreDownloader, ServiceLifecycle {

    public static final String TAG = "MGPA-BgPreDownloadManager";
    /**
     * Shared through the class by every caller; it starts with CtrlRole.NONE, the lowest ordinal,
     * so the first init with any role passes the priority check.
     */
    public static PreDownloadConfig mConfig = PreDownloadConfig.createDefault();
    /**
     * Replaced only by setDownloadCore; each forwarding method reads it at call time, so calls
     * after a swap reach the new core.
     */
    private DownloadCore mDownloadCoreImpl;

    private BgPreDownloadManager() {
        mDownloadCoreImpl = DownloadCoreFactory.create();
    }

    /**
     * Checks stop at the first failure, which is logged as an error: null config, then empty
     * download path, then a false result when creating or confirming the directory.
     */
    private static boolean checkInit(PreDownloadConfig config) {
        String msg;

        if (config == null) {
            msg = "[checkInit]: init fail, config is null!";
        } else if (StringUtil.isEmpty(config.getDownloadPath())) {
            msg = "[checkInit]: init fail, downloadPath is empty!";
        } else if (!FileUtil.createOrExistsDir(new File(config.getDownloadPath()))) {
            msg = "[checkInit]: init fail, downloadPath: " + config.getDownloadPath() + " create fail.";
        } else {
            return true;
        }

        LogUtil.e(TAG, msg);

        return false;
    }

    public static BgPreDownloadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void cleanPreDownloadFile(String[] urlArray) {
        mDownloadCoreImpl.deletePreDownloadFiles(urlArray);
    }

    @Override
    public void destroy() {
        mDownloadCoreImpl.destroy();
    }

    public DownloaderLibType getChooseDownloader() {
        return mDownloadCoreImpl.getChooseDownloader();
    }

    public long getDownloadedSize() {
        return mDownloadCoreImpl.getDownloadedSize();
    }

    @Override
    public PreDownloadJobInfo getTasks() {
        return mDownloadCoreImpl.getTasks();
    }

    @Override
    public synchronized boolean init(PreDownloadConfig config) {
        // Handled before the priority check, which would otherwise call getCtrlRole on null;
        // checkInit(null) just logs and returns false.
        if (config == null) {
            return checkInit(null);
        }
        // A caller whose role ranks below the stored one is refused; e.g. stored GAME with a new
        // ROM config gives 1 >= 3, false, so mConfig stays unchanged.
        if (!config.getCtrlRole().isHigherOrEqualPriority(mConfig.getCtrlRole())) {
            LogUtil.w(TAG, "[init]: control priority is lower than: " + mConfig.getCtrlRole());
            return false;
        }
        // Validate and store a private copy so later setCtrlRole or setLimitedSpeed calls on the
        // caller's object cannot alter the active config.
        PreDownloadConfig copyConfig = PreDownloadConfig.copy(config);
        if (checkInit(copyConfig)) {
            mConfig = copyConfig;
            LogUtil.d(TAG, "[init]: " + mConfig);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCreate(Service context, String token) {
        // Cores that do not implement ServiceLifecycle ignore Service events.
        if (mDownloadCoreImpl instanceof ServiceLifecycle) {
            ((ServiceLifecycle) mDownloadCoreImpl).onCreate(context, token);
        }
    }

    @Override
    public void onDestroy(Service context) {
        if (mDownloadCoreImpl instanceof ServiceLifecycle) {
            ((ServiceLifecycle) mDownloadCoreImpl).onDestroy(context);
        }
    }

    @Override
    public String queryTask(boolean forceFetch) {
        return mDownloadCoreImpl.queryTask(forceFetch);
    }

    @Override
    public void registerDownloadStatusListener(IPreDownloadJobListener downloadStatusListener) {
        mDownloadCoreImpl.registerStatusListener(downloadStatusListener);
    }

    @Override
    public void setBgPreDownloadCallback(IBgPreDownloadCallback callback) {
        CallbackRegistry.register(callback);
    }

    /**
     * A null core is ignored, so the field is never cleared.
     */
    public void setDownloadCore(DownloadCore downloadCore) {
        if (downloadCore == null) {
            return;
        }
        mDownloadCoreImpl = downloadCore;
    }

    @Override
    public void start() {
        mDownloadCoreImpl.start();
    }

    public void startFollow() {
        mDownloadCoreImpl.startFollow();
    }

    public void startHotfix(String token) {
        HotfixManager.getInstance().start(token);
    }

    @Override
    public void stop() {
        mDownloadCoreImpl.stop();
    }

    @Override
    public void unregisterDownloadStatusListener(
            IPreDownloadJobListener downloadStatusListener) {
        mDownloadCoreImpl.unregisterStatusListener(downloadStatusListener);
    }

    @Override
    public void updateTask() {
        mDownloadCoreImpl.updateTask();
    }

    private static class SingletonHolder {

        private static final BgPreDownloadManager INSTANCE = new BgPreDownloadManager();
    }
}
