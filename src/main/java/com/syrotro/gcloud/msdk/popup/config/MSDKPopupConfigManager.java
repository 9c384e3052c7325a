/*
 * Loads the popup configuration set from an encrypted file in app storage, falling back to a plain
 * JSON asset, and refreshes it from a remote service on a background thread. loadPopupConfig reads
 * the stored file and merges the asset entries into it by scene. It then prunes one-time view
 * records and unused content files, and publishes the result through popupConfigSetHolder.
 * startUpdateConfigSet re-downloads invalid HTML content for the held set, then fetches the remote
 * list, merges in the assets the same way, encrypts and stores it, and replaces the held set.
 * Content that fails legality checks is refetched by CheckPopupConfigCallback, from assets or the
 * network depending on where the set came from.
 */
package com.syrotro.gcloud.msdk.popup.config;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.popup.network.MSDKPopupHttpUtils;
import com.syrotro.gcloud.msdk.popup.network.bean.PopupsInfoRet;
import com.syrotro.gcloud.msdk.popup.utils.FileUtils;
import com.syrotro.gcloud.msdk.popup.utils.HttpUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKCryptUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupSpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSDKPopupConfigManager {
    private static final String POPUP_CONFIG_FILENAME = "MSDKPopup.config";
    private static final String POPUP_CONFIG_DIR = "popup";
    private static final String LOCAL_POPUP_CONFIG = POPUP_CONFIG_DIR + "/MSDKPopupLocal.config";


    private Context context;
    /**
     * Current set returned by getPopupConfigSet; written by loadPopupConfig and by the update
     * thread, which replaces it only with non-null sets.
     */
    private MSDKModelHolder<MSDKPopupConfigSet> popupConfigSetHolder;
    /**
     * Cached asset set shared by the load path and the update thread; stays null if the asset is
     * missing, unparseable or not inited.
     */
    private MSDKPopupConfigSet assetsPopupConfigSet;

    public MSDKPopupConfigManager(Context context) {
        this.context = context;
        this.popupConfigSetHolder = new MSDKModelHolder<>();
    }

    /**
     * Returns null on any failure: no response, a nonzero code, an empty popupsStr, a JSON error,
     * or an uninitialised set. The caller then keeps its current set.
     */
    private MSDKPopupConfigSet checkAndUpdateConfigSet() {
        PopupsInfoRet ret = MSDKPopupHttpUtils.getInfo();

        if (ret != null && ret.code == 0 && !TextUtils.isEmpty(ret.popupsStr)) {
            try {
                // The remote payload is a bare JSON array, while the stored file holds the object
                // form written by toJsonString.
                JSONArray jsonArray = new JSONArray(ret.popupsStr);
                MSDKPopupConfigSet remotePopupConfigs = new MSDKPopupConfigSet(jsonArray);

                if (remotePopupConfigs.isInited()) {
                    if (assetsPopupConfigSet == null) {
                        assetsPopupConfigSet = loadAssetsConfigSet();
                    }

                    // The merge mutates and returns the remote set itself, so merged and
                    // remotePopupConfigs are the same object.
                    MSDKPopupConfigSet merged = checkEffectivenessAndMerge(remotePopupConfigs, assetsPopupConfigSet);
                    deleteRedundancyOneTimeRecords(merged, assetsPopupConfigSet);

                    String content = merged.toJsonString();
                    if (!TextUtils.isEmpty(content)) {
                        // Only encrypted text is written, because loadConfigSetFromFile decrypts
                        // before parsing.
                        String encrypt = MSDKCryptUtils.encrypt(context, content);
                        if (!TextUtils.isEmpty(encrypt)) {
                            FileUtils.write(getMSDKPopupConfigFile().getAbsolutePath(), encrypt.getBytes());
                        } else {
                            MSDKPopupLog.e("encryptContent of remote popupConfigs is empty");
                        }
                    } else {
                        MSDKPopupLog.e("content of remote popupConfigs is empty");
                    }

                    //校验远程下拉配置是否合法
                    merged.checkLegality(context, new CheckPopupConfigCallback(context, CheckPopupConfigCallback.LOAD_REMOTE_POPUP_CONFIG));
                    // Merged is returned even if serialising, encrypting or writing failed, so the
                    // held set can differ from the stored file. Its legality callback has already
                    // refetched failed content from the network on this thread.
                    return merged;
                }
            } catch (JSONException e) {
                MSDKPopupLog.e(e.toString());
            }
        }

        return null;
    }

    //检测老的配置记录并合并（老的push时间更早，替换为新的）
    private MSDKPopupConfigSet checkEffectivenessAndMerge(MSDKPopupConfigSet remote, MSDKPopupConfigSet assets) {
        // Asset scenes missing remotely are cloned into the list and both indexes. For a shared
        // scene, the remote entry takes the asset fields only when the asset is newer: remote
        // publishTime 100 and asset 200 copies the asset, while equal times keep the remote entry.
        // A null or uninitialised argument returns remote unchanged, which may be null.
        if (remote != null && assets != null && remote.isInited() && assets.isInited()) {
            for (MSDKPopupConfig assetsConfig : assets.popupConfigs) {

                MSDKPopupConfig remoteSameSceneConfig = remote.sceneConfigMap.get(assetsConfig.scene);

                if (remoteSameSceneConfig == null) {
                    MSDKPopupConfig tempConfig = assetsConfig.clone();
                    remote.popupConfigs.add(tempConfig);
                    remote.sceneConfigMap.put(assetsConfig.scene, tempConfig);
                    ArrayList<MSDKPopupConfig> configs = remote.sceneTypeConfigMap.get(assetsConfig.sceneType.id);

                    if (configs == null) {
                        configs = new ArrayList<MSDKPopupConfig>();
                        remote.sceneTypeConfigMap.put(assetsConfig.sceneType.id, configs);
                    }

                    configs.add(tempConfig);
                    continue;
                }

                if (remoteSameSceneConfig.publishTime < assetsConfig.publishTime) {
                    remoteSameSceneConfig.copy(assetsConfig);
                }
            }
            // Appending asset clones breaks the per-type order set at parse time, so every list is
            // re-sorted in the configs' natural order.
            for (ArrayList<MSDKPopupConfig> configs : remote.sceneTypeConfigMap.values()) {
                Collections.sort(configs);
            }
        }

        return remote;
    }

    /**
     * 合并远程配置和本地配置里只看一次的记录，删除两者都不存在的只看一次的记录
     *
     * @param remote 远程配置
     * @param assets 从assets读取的本地配置
     */
    private void deleteRedundancyOneTimeRecords(MSDKPopupConfigSet remote, MSDKPopupConfigSet assets) {
        MSDKPopupLog.d("deleteRedundancyOneTimeRecords");
        // Collects sigs of ONCE-frequency configs from both sets; these are kept in the
        // MSDKPopupFrequencyOnce store and everything else there is passed for deletion.
        HashSet<String> onceId = new HashSet<String>();

        for (MSDKPopupConfig config : remote.popupConfigs) {
            if (config.frequency == MSDKPopupConfig.Frequency.ONCE) {
                if (!onceId.contains(config.sig)) {
                    onceId.add(config.sig);
                }
            }
        }

        // Assets may be null when the asset file failed to load. Remote is used without a check,
        // so callers pass it only after isInited succeeds.
        if (assets != null) {
            for (MSDKPopupConfig config : assets.popupConfigs) {
                if (config.frequency == MSDKPopupConfig.Frequency.ONCE) {
                    if (!onceId.contains(config.sig)) {
                        onceId.add(config.sig);
                    }
                }
            }
        }

        MSDKPopupSpUtils.deleteAllItemsWithout(context, "MSDKPopupFrequencyOnce", onceId);
    }

    /**
     * 删除不再使用的配置文件
     */
    private void deleteNoUseConfigFile(ArrayList<MSDKPopupConfig> configs) {
        // A null or empty list skips cleanup entirely, so no content file is removed when there
        // are no configs.
        if (configs != null && configs.size() > 0) {
            File htmlFileDir = MSDKPopupConfig.getHtmlFileDir(context);
            if (htmlFileDir.exists() && htmlFileDir.isDirectory()) {

                // Paths are compared as strings, so getPopupFilePath must produce the same
                // absolute form that listFiles gives.
                HashSet<String> functionalFiles = new HashSet<String>(configs.size());

                for (MSDKPopupConfig config : configs) {
                    String path = config.getPopupFilePath(context);
                    functionalFiles.add(path);
                }

                // listFiles returns null on an I/O error, in which case nothing is deleted.
                File[] files = htmlFileDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        String path = file.getAbsolutePath();
                        //不是配置文件里的文件，删除掉
                        if (!functionalFiles.contains(path)) {
                            file.delete();
                        }
                    }
                }
            }
        }
    }

    private File getMSDKPopupConfigFile() {
        // Resolves to filesDir/popup/MSDKPopup.config, the one file read by loadConfigSetFromFile
        // and written by checkAndUpdateConfigSet.
        return new File(context.getFilesDir(), String.format("%s%s%s", POPUP_CONFIG_DIR, File.separator, POPUP_CONFIG_FILENAME));
    }

    /**
     * The asset is unencrypted JSON in object form. new String uses the platform default charset.
     */
    private MSDKPopupConfigSet loadAssetsConfigSet() {
        byte[] assetContent = FileUtils.readAssets(context, LOCAL_POPUP_CONFIG);
        if (assetContent != null && assetContent.length > 0) {
            try {
                JSONObject jsonObject = new JSONObject(new String(assetContent));

                MSDKPopupConfigSet localPopupConfigs = new MSDKPopupConfigSet(jsonObject);

                if (localPopupConfigs.isInited()) {
                    //校验本地弹窗配置是否合法
                    localPopupConfigs.checkLegality(context, new CheckPopupConfigCallback(context, CheckPopupConfigCallback.LOAD_ASSETS_POPUP_CONFIG));
                    // Failed entries have already been refilled from assets by the
                    // LOAD_ASSETS_POPUP_CONFIG callback before the set is returned.
                    return localPopupConfigs;
                }
            } catch (JSONException e) {
                MSDKPopupLog.e(e.toString());
            }
        }

        return null;
    }


    private MSDKPopupConfigSet loadConfigSetFromFile(final File file) {
        if (file.exists()) {
            byte[] fileContent = FileUtils.read(file);

            if (fileContent != null && fileContent.length > 0) {
                // When decrypt calls the listener, the given bytes are encrypted again and
                // overwrite the same file, so later reads use the fresh encryption.
                String content = MSDKCryptUtils.decrypt(context, fileContent, new MSDKCryptUtils.OnUpdateEncryptionListener() {
                    public void onUpdate(byte[] encryptContent) {
                        String base64 = MSDKCryptUtils.encrypt(context, encryptContent);
                        if (!TextUtils.isEmpty(base64)) {
                            FileUtils.write(file.getAbsolutePath(), base64.getBytes());
                        }
                    }
                });

                if (!TextUtils.isEmpty(content)) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        // The set may be uninitialised if "popups" is absent; loadLocalConfigSet
                        // checks isInited before using it.
                        return new MSDKPopupConfigSet(jsonObject);
                    } catch (JSONException e) {
                        MSDKPopupLog.e(e.toString());
                    }
                }
            }
        }

        return null;
    }


    //读取本地配置文件
    private MSDKPopupConfigSet loadLocalConfigSet() {
        // Reloads assets on every call, refreshing the cache that the update thread also reads.
        assetsPopupConfigSet = loadAssetsConfigSet();
        File popupConfigFile = getMSDKPopupConfigFile();
        // An absent, unreadable or uninitialised stored file falls through to the asset set, which
        // may itself be null.
        if (popupConfigFile.exists()) {
            MSDKPopupConfigSet configs = loadConfigSetFromFile(popupConfigFile);
            if (configs != null && configs.isInited()) {

                if (assetsPopupConfigSet != null) {
                    configs = checkEffectivenessAndMerge(configs, assetsPopupConfigSet);
                    deleteRedundancyOneTimeRecords(configs, assetsPopupConfigSet);
                }
                // Cleanup runs on the merged list, so content files belonging to asset-derived
                // entries survive.
                deleteNoUseConfigFile(configs.popupConfigs);
                //校验弹窗配置内容合法性
                configs.checkLegality(context, null);
                // The legality check above has no callback, so failures are not refetched here;
                // startUpdateConfigSet later re-downloads only the invalid HTML entries.
                return configs;
            }
        }

        return assetsPopupConfigSet;
    }

    /**
     * Null until loadPopupConfig or the update thread has stored a set.
     */
    public MSDKPopupConfigSet getPopupConfigSet() {
        return popupConfigSetHolder.get();
    }

    public void loadPopupConfig() {
        MSDKPopupConfigSet popupConfigSet = loadLocalConfigSet();
        // A null load leaves any previously held set in place.
        if (null != popupConfigSet) {
            popupConfigSetHolder.set(popupConfigSet);
        }
    }

    public void startUpdateConfigSet() {
        Thread updateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Repairs the held set first, so its content is usable even if the remote fetch
                // below fails.
                MSDKPopupConfigSet popupConfigSet = popupConfigSetHolder.get();

                if (popupConfigSet != null) {
                    for (MSDKPopupConfig popupConfig : popupConfigSet.popupConfigs) {
                        if (!popupConfig.isValid()) {
                            // Only HTML content is re-downloaded here; other content types keep
                            // their invalid state.
                            if (popupConfig.contentType == MSDKPopupConfig.ContentType.HTML) {
                                HttpUtils.Response resp = MSDKPopupHttpUtils.doGet(Uri.parse(popupConfig.uri));
                                if (resp != null && resp.status == 200 && !TextUtils.isEmpty(resp.content)) {
                                    String encryptContent = MSDKCryptUtils.encrypt(context, resp.content);
                                    if (!TextUtils.isEmpty(encryptContent)) {
                                        FileUtils.write(popupConfig.getPopupFilePath(context), encryptContent.getBytes());
                                    }
                                }

                                // Rechecks after the write attempt, whether or not the download
                                // succeeded.
                                popupConfig.checkLegality(context);
                            }
                        }
                    }

                    // Stores the same object again after in-place repairs.
                    popupConfigSetHolder.set(popupConfigSet);
                }

                // The remote result replaces the held set only when non-null, so a failed fetch
                // keeps the locally loaded set.
                MSDKPopupConfigSet set = checkAndUpdateConfigSet();

                if (set != null) {
                    popupConfigSetHolder.set(set);
                }
            }
        });

        updateThread.setPriority(Thread.MAX_PRIORITY);
        updateThread.start();
    }

    /**
     * The type selects where failed content is reloaded from: 2 reads config.uri as an asset path,
     * 3 fetches it over HTTP.
     */
    private static class CheckPopupConfigCallback implements ICheckPopupConfigCallback {

        public static final int LOAD_ASSETS_POPUP_CONFIG = 2;
        public static final int LOAD_REMOTE_POPUP_CONFIG = 3;

        private Context context;
        private int type;

        public CheckPopupConfigCallback(Context context, int type) {
            this.context = context;
            this.type = type;
        }

        public void onSucc() {

        }

        public void onFail(ArrayList<MSDKPopupConfig> failedConfigs) {
            //从远程或者assets重新获取内容，并更新文件内容
            for (MSDKPopupConfig config : failedConfigs) {
                MSDKPopupConfig.ContentType contentType = config.contentType;

                // Only these three content types have content files to refill; any other type is
                // skipped.
                if (contentType == MSDKPopupConfig.ContentType.RICH_TEXT || contentType == MSDKPopupConfig.ContentType.HTML || contentType == MSDKPopupConfig.ContentType.PLUGIN) {
                    switch (type) {
                        case LOAD_ASSETS_POPUP_CONFIG: {
                            byte[] content = FileUtils.readAssets(context, config.uri);
                            if (content != null && content.length > 0) {
                                String encryptContent = MSDKCryptUtils.encrypt(context, content);
                                if (!TextUtils.isEmpty(encryptContent)) {
                                    FileUtils.write(config.getPopupFilePath(context), encryptContent.getBytes());
                                }
                            }

                            // The recheck result is not used further, so a second failure leaves
                            // the config as it is.
                            config.checkLegality(context);
                            break;
                        }
                        case LOAD_REMOTE_POPUP_CONFIG: {
                            // Runs the request synchronously on whatever thread called
                            // checkLegality, which is the update thread for remote sets.
                            HttpUtils.Response resp = MSDKPopupHttpUtils.doGet(Uri.parse(config.uri));
                            if (resp != null && resp.status == 200 && !TextUtils.isEmpty(resp.content)) {
                                String encryptContent = MSDKCryptUtils.encrypt(context, resp.content);
                                if (!TextUtils.isEmpty(encryptContent)) {
                                    FileUtils.write(config.getPopupFilePath(context), encryptContent.getBytes());
                                }
                            }
                            config.checkLegality(context);
                            break;
                        }
                    }
                }
            }
        }
    }
}
