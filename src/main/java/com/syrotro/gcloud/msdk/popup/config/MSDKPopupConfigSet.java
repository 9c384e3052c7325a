/*
 * Parses a JSON list of popup configs into a list plus two indexes, one by scene string and one by
 * scene-type id, with each type's list sorted. A set can be built from a JSON array, from an
 * object whose "popups" field holds that array, or from the text of such an object. Lookups return
 * null unless the array parse completed. toJsonString writes back the object form, and clone
 * copies each config and rebuilds both indexes.
 */
package com.syrotro.gcloud.msdk.popup.config;

import android.content.Context;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.popup.base.MSDKCloneable;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSDKPopupConfigSet implements MSDKCloneable<MSDKPopupConfigSet> {
    private static final String POPUPS = "popups";

    /**
     * Stays false when "popups" is missing or not an array, when the text is unparseable, or when
     * an IllegalArgumentException escapes the array parse.
     */
    private boolean isInited = false;
    public ArrayList<MSDKPopupConfig> popupConfigs = new ArrayList<MSDKPopupConfig>();

    /**
     * Package-private so the manager's merge can append to it directly; it must be kept in step
     * with popupConfigs.
     */
    HashMap<Integer, ArrayList<MSDKPopupConfig>> sceneTypeConfigMap;
    /**
     * A later config with the same scene replaces the earlier one here, though both stay in
     * popupConfigs. For example, two entries with scene "a" give a list of 2 but a map entry for
     * the second only.
     */
    HashMap<String, MSDKPopupConfig> sceneConfigMap;
    /**
     * Only clone uses this constructor. The public ones leave both maps null unless the array
     * parse runs, which is why the getters check for null.
     */
    private MSDKPopupConfigSet() {
        this.sceneTypeConfigMap = new HashMap<Integer, ArrayList<MSDKPopupConfig>>();
        this.sceneConfigMap = new HashMap<String, MSDKPopupConfig>();
    }

    private void initWithJson(JSONObject json) {
        try {
            JSONArray jsonArray = json.getJSONArray(POPUPS);
            initWithJson(jsonArray);
        } catch (JSONException e) {
            MSDKPopupLog.e("MSDKPopupConfigSet.initWithJson err: " + e.toString());
        }
    }

    /**
     * An uninitialised set reports onFail(null) and an empty list reports onSucc. Otherwise every
     * config is checked without stopping early, and all failures are passed together.
     */
    public void checkLegality(Context context, ICheckPopupConfigCallback callback) {
        if (!isInited) {
            if (callback != null) {
                callback.onFail(null);
            }

            return;
        }

        if (popupConfigs != null && popupConfigs.size() > 0) {
            ArrayList<MSDKPopupConfig> failedConfigs = new ArrayList<MSDKPopupConfig>();

            for (MSDKPopupConfig config : popupConfigs) {
                if (!config.checkLegality(context)) {
                    failedConfigs.add(config);
                }
            }
            if (failedConfigs.size() == 0) {
                if (callback != null) {
                    callback.onSucc();
                }
            } else if (callback != null){
                callback.onFail(failedConfigs);
            }
        } else if (callback != null) {
            callback.onSucc();
        }
    }

    public MSDKPopupConfig getPopupByScene(String scene) {
        if (!isInited) {
            return null;
        }

        if (sceneConfigMap == null || sceneConfigMap.size() <= 0 || TextUtils.isEmpty(scene)) {
            return null;
        }

        return sceneConfigMap.get(scene);
    }

    public ArrayList<MSDKPopupConfig> getPopupsBySceneType(MSDKPopupConfig.SceneType sceneType) {
        if (!isInited) {
            return null;
        }

        // ERROR is rejected explicitly, so configs indexed under its id are never returned.
        if (sceneTypeConfigMap == null || sceneTypeConfigMap.size() <= 0 || sceneType == null || sceneType == MSDKPopupConfig.SceneType.ERROR) {
            return null;
        }

        return sceneTypeConfigMap.get(sceneType.id);
    }

    public boolean isInited() {
        return this.isInited;
    }

    public String toJsonString() {
        String retContent = "";

        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();

            for (MSDKPopupConfig config : popupConfigs) {
                JSONObject configObj = config.toJSONObject();
                // One config that cannot serialise aborts the whole output with an empty string,
                // which the manager treats as nothing to write.
                if (configObj == null) {
                    return retContent;
                } else {
                    jsonArray.put(configObj);
                }
            }

            jsonObject.put(POPUPS, jsonArray);
        } catch (JSONException e) {
            MSDKPopupLog.e("MSDKPopupConfigSet.toJsonString err: " + e.toString());
            return retContent;
        }

        retContent = jsonObject.toString();
        return retContent;
    }

    @Override
    public MSDKPopupConfigSet clone() {
        // The private constructor supplies empty maps, so the loop can index every clone.
        MSDKPopupConfigSet ret = new MSDKPopupConfigSet();

        for (MSDKPopupConfig config : this.popupConfigs) {
            MSDKPopupConfig tempConf = config.clone();
            ret.popupConfigs.add(tempConf);
            ret.sceneConfigMap.put(tempConf.scene, tempConf);

            ArrayList<MSDKPopupConfig> configs = ret.sceneTypeConfigMap.get(tempConf.sceneType.id);
            if (configs == null) {
                configs = new ArrayList<MSDKPopupConfig>();
                ret.sceneTypeConfigMap.put(tempConf.sceneType.id, configs);
            }

            configs.add(tempConf);
        }

        for (Map.Entry<Integer, ArrayList<MSDKPopupConfig>> entry : ret.sceneTypeConfigMap.entrySet()) {
            ArrayList<MSDKPopupConfig> value = entry.getValue();
            Collections.sort(value);
            entry.setValue(value);
        }

        // Copies the flag rather than setting it true, so clones of a failed parse stay
        // uninitialised.
        ret.isInited = this.isInited;
        return ret;
    }

    private void initWithJson(JSONArray jsonArray) {
        try {
            int length = jsonArray.length();

            // Fresh maps replace any existing ones, but popupConfigs is not cleared, so entries
            // would append to it.
            this.sceneTypeConfigMap = new HashMap<Integer, ArrayList<MSDKPopupConfig>>();
            this.sceneConfigMap = new HashMap<String, MSDKPopupConfig>();

            for (int i = 0; i < length; i++) {
                Object obj = jsonArray.opt(i);
                // Non-object elements and entries that MSDKPopupConfig.parse rejects are skipped
                // without failing the set.
                if (obj == null || !(obj instanceof JSONObject)) {
                    continue;
                }

                JSONObject popup = (JSONObject) obj;
                MSDKPopupConfig config = MSDKPopupConfig.parse(popup);

                if (config != null) {
                    this.popupConfigs.add(config);

                    ArrayList<MSDKPopupConfig> configs = sceneTypeConfigMap.get(config.sceneType.id);
                    if (configs == null) {
                        configs = new ArrayList<MSDKPopupConfig>();
                        sceneTypeConfigMap.put(config.sceneType.id, configs);
                    }

                    configs.add(config);
                    sceneConfigMap.put(config.scene, config);
                }
            }

            for (Map.Entry<Integer, ArrayList<MSDKPopupConfig>> entry : sceneTypeConfigMap.entrySet()) {
                ArrayList<MSDKPopupConfig> value = entry.getValue();
                Collections.sort(value);
                entry.setValue(value);
            }

            // Set only after every entry is indexed and every list sorted.
            this.isInited = true;
        } catch (IllegalArgumentException e) {
            MSDKPopupLog.e("MSDKPopupConfigSet.initWithJson err: " + e.toString());
        }
    }

    public MSDKPopupConfigSet(JSONObject json) {
        initWithJson(json);
    }

    public MSDKPopupConfigSet(JSONArray jsonArray) {
        initWithJson(jsonArray);
    }

    /**
     * Any exception, including one from a null or malformed string, is logged and leaves an
     * uninitialised set.
     */
    public MSDKPopupConfigSet(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            initWithJson(jsonObject);
        } catch (Exception e) {
            MSDKPopupLog.e("MSDKPopupConfigSet.Constructor err: " + e.toString());
        }
    }
}
