/*
 * Thin wrappers over Android SharedPreferences in private mode, where each call names the
 * preference file (module) and the key to use. Every method checks its arguments first. On a bad
 * argument it logs an error and returns a failure value instead of throwing; otherwise it opens
 * the file and reads or writes it. Writes go through commit, so they finish on the calling thread
 * and report success as a boolean.
 */
package com.syrotro.gcloud.msdk.popup.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

public class MSDKPopupSpUtils {
    public static final String POPUP_COMMON = "MSDKPopupCommon";
    public static final String POPUP_FREQUENCY_ONCE = "MSDKPopupFrequencyOnce";

    /**
     * 指定 Module 判断是否存在 Key
     */
    public static boolean contains(Context context, String spModuleName, String key) {
        // Stays false on any invalid argument, so a missing context reads the same as an absent
        // key.
        boolean ret = false;

        if (context == null) {
            MSDKPopupLog.e("MSDKPopupSpUtils::contains, context is null");
            return ret;
        }

        if (TextUtils.isEmpty(spModuleName)) {
            MSDKPopupLog.e("MSDKPopupSpUtils::contains, spModuleName is empty");
            return ret;
        }

        if (TextUtils.isEmpty(key)) {
            MSDKPopupLog.e("MSDKPopupSpUtils::contains, key is empty");
            return ret;
        }

        // Opening the file on each call is cheap after the first, since the platform caches
        // SharedPreferences instances by name.
        SharedPreferences sp = context.getSharedPreferences(spModuleName, Context.MODE_PRIVATE);
        ret = sp.contains(key);

        return ret;
    }

    /**
    * 删除在集合内容之外的条目
    * */
    public static boolean deleteAllItemsWithout(Context context, String spModuleName, HashSet<String> keys){
        boolean ret = true;

        if (context == null) {
            MSDKPopupLog.e("MSDKPopupSpUtils::deleteWithout, context is null");
            return false;
        }

        if (TextUtils.isEmpty(spModuleName)) {
            MSDKPopupLog.e("MSDKPopupSpUtils::deleteWithout, spModuleName is empty");
            return false;
        }

        if (keys == null) {
            MSDKPopupLog.e("MSDKPopupSpUtils::deleteWithout, keys is null");
            return false;
        }

        SharedPreferences sp = context.getSharedPreferences(spModuleName, Context.MODE_PRIVATE);
        Map<String, ?> allItems = sp.getAll();

        //PopupKeys校验
        ArrayList<String> deleteKeys = new ArrayList<>();
        // Keys are gathered first and removed afterwards, so the map returned by getAll is only
        // read during iteration; an empty keys set marks every stored entry for deletion.
        for(Map.Entry<String, ?> entry : allItems.entrySet()){
            String key = entry.getKey();
            if(!keys.contains(key)){//如果Popups里面不包含记录的Key，删除key
                deleteKeys.add(key);
            }
        }

        // With nothing to delete no write happens and the method returns true, e.g. stored keys
        // {a, b} checked against keys {a, b, c}.
        if(deleteKeys.size()>0){
            SharedPreferences.Editor editor = sp.edit();
            for(String deleteKey : deleteKeys){
                editor.remove(deleteKey);
            }

            // All removals go into one commit, whose result becomes the return value.
            ret = editor.commit();
        }

        return ret;
    }

    /**
     * 指定 Module 读取 String
     */
    public static String getString(Context context, String spModuleName, String key, String defaultValue) {

        // Invalid arguments yield null, not defaultValue; defaultValue is returned only when the
        // file lacks the key.
        String ret = null;

        if (context == null) {
            MSDKPopupLog.e("MSDKPopupSpUtils::getString, context is null");
            return ret;
        }

        if (TextUtils.isEmpty(spModuleName)) {
            MSDKPopupLog.e("MSDKPopupSpUtils::getString, spModuleName is empty");
            return ret;
        }

        if (TextUtils.isEmpty(key)) {
            MSDKPopupLog.e("MSDKPopupSpUtils::getString, key is empty");
            return ret;
        }

        SharedPreferences sp = context.getSharedPreferences(spModuleName, Context.MODE_PRIVATE);
        ret = sp.getString(key, defaultValue);

        return ret;
    }

    /**
     * 指定 Module 写入 String
     */
    public static boolean putString(Context context, String spModuleName, String key, String value) {
        boolean ret = false;

        if (context == null) {
            MSDKPopupLog.e("MSDKPopupSpUtils::putString, context is null");
            return ret;
        }

        if (TextUtils.isEmpty(spModuleName)) {
            MSDKPopupLog.e("MSDKPopupSpUtils::putString, spModuleName is empty");
            return ret;
        }

        if (TextUtils.isEmpty(key)) {
            MSDKPopupLog.e("MSDKPopupSpUtils::putString, key is empty");
            return ret;
        }

        SharedPreferences sp = context.getSharedPreferences(spModuleName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // A null value makes the editor remove the key rather than store null.
        editor.putString(key, value);

        // commit blocks until the data is written to disk and returns whether the write succeeded.
        ret = editor.commit();

        return ret;
    }
}
