/*
 * Reads settings from MSDKConfig.ini in the current activity's assets and exposes typed getters
 * built on getValue. Every call opens and scans the file again and nothing is cached, so a getter
 * called while there is no current activity returns its default.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.app.Activity;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Objects;

public class MSDKPIXINI {
    private final static String INI_FILE = "MSDKConfig.ini";
    private final static String INI_KEY_MSDK_GAME_ID = "MSDK_GAME_ID";
    private final static String INI_KEY_MSDK_DEBUG = "MSDK_DEBUG";
    private final static String INI_KEY_MSDK_DEBUG_CHANNEL = "MSDK_DEBUG_CHANNEL";
    private final static String INI_KEY_MSDK_GCLOUD_LOG_ENABLE = "MSDK_GCLOUD_LOG_ENABLE";
    private final static String INI_KEY_MSDK_DISABLE_LOG = "MSDK_DISABLE_LOG";

    private final static String INI_VAL_ENABLE = "1";
    private final static String INI_VAL_DISABLE = "0";

    private final static String INI_KEY_MSDK_PIX_FAAS_HOST = "MSDK_PIX_FAAS_HOST";
    private final static String INI_KEY_MSDK_PIX_FAAS_UPDATE = "MSDK_PIX_FAAS_UPDATE";
    private static final String INI_VAL_MSDK_GAME_ID_DEFAULT = "12";
    public static boolean getDebugConfig(String channelId, boolean isDebug) {
        // Returns true only when MSDK_DEBUG_CHANNEL is non-empty, MSDK_DEBUG is 1, and the channel
        // text contains channelId. The membership test is a plain substring check on the raw
        // value.
        String value = getValue(INI_KEY_MSDK_DEBUG_CHANNEL, "");
        if (TextUtils.isEmpty(value)) {
            return false;
        } else {
            // 判断当前渠道是否等于值中渠道列表之一
            return isDebug() && value.contains(channelId);
        }
    }

    public static String getFaasHost() {
        return getValue(INI_KEY_MSDK_PIX_FAAS_HOST, "");
    }


    public static int getGameID() {
        // Throws NumberFormatException if the configured value is not an integer; with no entry,
        // the default 12 is parsed.
        return Integer.parseInt(getValue(INI_KEY_MSDK_GAME_ID, INI_VAL_MSDK_GAME_ID_DEFAULT));
    }


    public static boolean isPixFaasUpdate() {
        // The default of 1 makes this true when the key is absent, and any other value, such as 0,
        // makes it false.
        return "1".equals(getValue(INI_KEY_MSDK_PIX_FAAS_UPDATE, "1"));
    }

    /**
     * 判断MSDK配置是否为debug版本
     *
     * @return true为debug模式
     */
    public static boolean isDebug() {
        // Only the value 1 enables, and an absent key falls back to 0; the two getters below
        // follow the same rule.
        return INI_VAL_ENABLE.equalsIgnoreCase(getValue(INI_KEY_MSDK_DEBUG, INI_VAL_DISABLE));
    }

    public static boolean isUseXLog() {
        return INI_VAL_ENABLE.equalsIgnoreCase(getValue(INI_KEY_MSDK_GCLOUD_LOG_ENABLE, INI_VAL_DISABLE));
    }

    public static boolean isClose() {
        return INI_VAL_ENABLE.equalsIgnoreCase(getValue(INI_KEY_MSDK_DISABLE_LOG, INI_VAL_DISABLE));
    }

    /**
     * 获取IniFile的Key对应的Value
     *
     * @param key 键
     * @param defaultValue 默认值
     * @return 找得到返回相应的值，找不到返回默认值
     * */
    public static String getValue(String key, String defaultValue) {
        // The default comes back when there is no current activity, when the file cannot be opened
        // or read (the error is logged), when the key is missing, or when its value is empty.
        Activity activity = MSDKPlatform.getActivityCur();
        if (activity == null) {
            return defaultValue;
        }

        InputStream inputStream = null;
        BufferedReader reader = null;
        String value = "";
        try {
            inputStream = activity.getAssets().open(INI_FILE);
            reader = new BufferedReader(new InputStreamReader(inputStream));

            value = parseLine(reader, key);
        } catch (Exception e) {
            MSDKLog.e("", "read INI file error : " + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    MSDKLog.e("", "read INI file error : " + e.getMessage());
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    MSDKLog.e("", "read INI file error : " + e.getMessage());
                }
            }
        }

        //判断是否等于空串
        if (value.length() != 0 ) {
            return value;
        }

        return defaultValue;
    }

    /**
     * Reads line by line: text from the first # onward is dropped, the rest is trimmed, and a line
     * containing = is split at the first =. The first line whose trimmed name equals key wins.
     * Example: " MSDK_DEBUG = 1 # on" yields name MSDK_DEBUG and value 1. Returns an empty string
     * at end of file.
     */
    private static String parseLine(BufferedReader reader, String key) throws IOException {
        String line;
        while((line = reader.readLine()) != null) {
            int noCommentIndex = line.indexOf('#');
            if (noCommentIndex >= 0) {
                line = line.substring(0, noCommentIndex);
            }

            line = line.trim();
            if (line.matches(".*=.*")) {
                int i = line.indexOf('=');
                String name = line.substring(0, i);
                String value = line.substring(i + 1);

                if (Objects.equals(key, name.trim())) {
                    return value.trim();
                }
            }
        }
        return "";
    }
}
