/*
 * Tracks when each scene's cached resource directory expires and checks cached files against their
 * expected MD5 hashes. The expiry records are stored as Gson JSON in a private SharedPreferences
 * file. updateResConfig adds or extends records from cache_files tasks, and handleInvalidRes
 * deletes the directories of expired scenes and drops their records. The check methods find a file
 * entry by exact URL and compare its hash.
 */
package com.tencent.vasd.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import com.tencent.vasd.config.ScenesConfig;
import com.tencent.vasd.entities.ResourceEntity;
import com.tencent.vasd.h5ui.ResourceEntityList;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ResourceUtils {
    private static String mResourceConfig = "RESOURCECONFIGHANDLE";
    private static String mConfigData = "CONFIGDATA";

    public static void updateResConfig(ScenesConfig config, Context context, int sceneID) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(mResourceConfig , Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            String resourceEntityListStr = prefs.getString(mConfigData, null);
            Gson gson = new Gson();
            // A missing or empty stored string starts from a new empty list, so the first update
            // creates the stored JSON.
            ResourceEntityList resourceEntityList = (resourceEntityListStr != null && resourceEntityListStr.length() > 0) ? gson.fromJson(resourceEntityListStr, ResourceEntityList.class) : new ResourceEntityList();
            // Only cache_files tasks count, and a scene keeps the latest expiry it has seen. A
            // stored value of 200 with tasks expiring at 100 and 300 ends at 300. A scene with no
            // record gets one from its first task, and later tasks only raise it.
            for (ScenesConfig.Task task : config.data.tasks) {
                if (task.command.equals("cache_files")) {
                    boolean hascacheExistFlag = false;
                    for(ResourceEntity resourceEntity : resourceEntityList.list){
                        if(resourceEntity.sceneID == sceneID){
                            if(resourceEntity.timeStamp < task.expire) {
                                resourceEntity.timeStamp = task.expire;
                            }
                            hascacheExistFlag = true;
                        }
                    }
                    if(!hascacheExistFlag) {
                        resourceEntityList.list.add(new ResourceEntity(task.expire, sceneID));
                    }
                }
            }
            String result = gson.toJson(resourceEntityList);
            editor.putString(mConfigData, result);
            // Any exception, such as a null config or task list, is only printed and leaves the
            // stored list unchanged.
            editor.commit();
        } catch (Exception e) {
            System.out.println("updateResConfig  error: " + e.getLocalizedMessage());
        }
    }

    public static void handleInvalidRes(Context context, String resourseDir) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(mResourceConfig , Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            String resourceEntityListStr = prefs.getString(mConfigData, null);
            Gson gson = new Gson();
            ResourceEntityList resourceEntityList = (resourceEntityListStr != null && resourceEntityListStr.length() > 0) ? gson.fromJson(resourceEntityListStr, ResourceEntityList.class) : new ResourceEntityList();

            List<ResourceEntity> deleteList = new ArrayList<>();
            // Expiry values are compared with the current time in whole seconds, so task.expire
            // must be a Unix time in seconds; a record expiring exactly now is kept.
            int now = (int)(System.currentTimeMillis() / 1000);
            for(int i = 0; i < resourceEntityList.list.size(); i++){
                if(resourceEntityList.list.get(i).timeStamp < now) {
                    deleteList.add(resourceEntityList.list.get(i));
                }
            }

            for(int i = 0; i < deleteList.size(); i++){
                // The directory of each expired scene is resourseDir plus its scene ID, for
                // example ".../res/7", and it is removed together with its contents.
                String filestr = resourseDir + File.separator + deleteList.get(i).sceneID;
                File file = new File(filestr);
                if(file.exists()){
                    FileUtil.deleteDirs(filestr, true);
                }
            }

            // Records are removed only after the indexed loop, so the list does not change while
            // it is being read.
            for (ResourceEntity resourceEntity : deleteList){
                resourceEntityList.list.remove(resourceEntity);
            }
            String result = gson.toJson(resourceEntityList);
            editor.putString(mConfigData, result);
            editor.commit();
        } catch (Exception e) {
            System.out.println("handleInvalidRes error: " + e.getLocalizedMessage());
        }
    }

    public static boolean checkMD5Useful(ScenesConfig config, String path) {
        for (ScenesConfig.Task task : config.data.tasks) {
            if (task.command.equals("cache_files")) {
                for (ScenesConfig.File file : task.files) {
                    // The downloaded content's lowercase hex MD5 must equal file.hash exactly, so
                    // an uppercase hash never matches; a failed download yields false.
                    if (file.url.equals(path)) {
                        String md5Str = MD5Utils.getURLFileMD5(path);
                        if (md5Str != null && md5Str.equals(file.hash)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private static String getFileName(String absolutePath){
        // The result keeps the leading slash: "/a/b/c.txt" gives "/c".
        return absolutePath.substring(absolutePath.lastIndexOf("/"), absolutePath.lastIndexOf("."));
    }

    public static boolean checkCacheUseful(ScenesConfig config, String path, InputStream is) {
        for (ScenesConfig.Task task : config.data.tasks) {
            if (task.command.equals("cache_files")) {
                for (ScenesConfig.File file : task.files) {
                    // This does the same lookup as checkMD5Useful, but the digest comes from the
                    // given stream, which the first matching entry reads to its end.
                    if (file.url.equals(path)){
                        String md5Str = MD5Utils.getFileMD5(is);
                        if(md5Str != null && md5Str.equals(file.hash)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
