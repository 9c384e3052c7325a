/*
 * Loads two fold-screen flags once, in the constructor, from a control file in the SDK cache
 * directory. Text that isn't valid JSON goes through SdkUtil.AESdecrypt before parsing. The switch
 * and config objects then supply the two flags.
 */
package com.belmeno.mgpa.foldscreen;

import com.belmeno.mgpa.gradish.SdkConstants;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.FileUtil;
import com.belmeno.mgpa.toolkit.util.SdkUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import java.io.File;

import org.json.JSONObject;

public class FoldScreenCloudConfig {

    private final static String TAG = SdkConstants.LOG_TAG;

    private String controlFilePath;
    public boolean isFoldScreenFeatureOpen = false;
    public boolean isFoldDeviceInCloud = false;

    public FoldScreenCloudConfig(){
        AppUtil.getAppContext();
        controlFilePath = SdkUtil.getCacheDir() + File.separator + SdkConstants.CONTROL_FILE_NAME;
        checkCloudConfig();
    }

    private void checkCloudConfig() {
        try {
            // A missing or empty file, a missing key or any thrown error leaves both flags false.
            if (!FileUtil.checkFileExsits(controlFilePath)) {
                return;
            }
            String value = FileUtil.readFile(controlFilePath);
            if (StringUtil.isEmptyChar(value)) {
                return;
            }
            if (!StringUtil.isJSONValid(value)) {
                value = SdkUtil.AESdecrypt(value);
            }
            JSONObject json = new JSONObject(value);
            JSONObject switchJson = json.optJSONObject("switch");
            JSONObject configJson = json.optJSONObject("config");
            if (switchJson != null) {
                // An absent key gives false.
                isFoldScreenFeatureOpen = switchJson.optBoolean("foldScreenSupport");
            }
            if (configJson != null) {
                JSONObject foldJson = configJson.optJSONObject("foldScreenCloudData");
                if (foldJson != null) {
                    isFoldDeviceInCloud = foldJson.optBoolean("isFoldScreenDevice");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean isFoldDeviceInCloud() {
        return isFoldDeviceInCloud;
    }

    /**
     * Inverted form of isFoldScreenFeatureOpen, true whenever the switch was not read as on.
     */
    public boolean isFoldScreenFeatureNotOpen() {
        return !isFoldScreenFeatureOpen;
    }
}
