/*
 * Counts how often each named resource is used and stores the counts as JSON in private
 * SharedPreferences. When asked, it deletes resource files until only a given number of entries
 * remain. A lazily created singleton holds one entity list, loaded from preferences on first use
 * by any method. addUse changes the counts in memory only. deleteRes and saveResUses write the
 * whole list back.
 */
package com.tencent.vasd.h5ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.io.File;
import java.util.Collections;

public class ResourceLRU {
    /**
     * 用来记录资源的使用次数
     */
    private static ResourceLRU mInstance;
    private static String mResourceConfig = "RESOURCECONFIGHANDLE";
    private static String mConfigData = "USEDATA";
    private ResLRUEntityList entityList = null;
    public static ResourceLRU getInstance() {
        if (mInstance == null) {
            mInstance = new ResourceLRU();
        }
        return mInstance;
    }
    /**
     * Loads the list on first call, then finds the entry by name or appends a new one with this
     * path, and increments its count. For a name already present, the stored path is kept and the
     * new path is ignored. Nothing is persisted until saveResUses or deleteRes runs.
     */
    public void addUse(String name,String path,Context context){
        if (entityList == null){
            getResLRUEntityList(context);
        }
        ResLRUEntity resLRUEntity = getResLRUEntity(name);
        if (resLRUEntity == null){
            resLRUEntity = new ResLRUEntity(name, path);
            entityList.list.add(resLRUEntity);
        }
        resLRUEntity.uses++;
    }

    /**
     * 去除最少使用的几个资源
     * @param num 资源个数
     */
    public void deleteRes(int num,Context context){
        if (entityList == null){
            getResLRUEntityList(context);
        }
        if (entityList != null){
            // num is the number of entries kept, not removed. With 10 entries and num 3 the loop
            // removes 7. With 3 or fewer entries nothing is deleted or saved.
            if (entityList.list.size() <= num){
                return;
            }
            ResUseSort resUseSort = new ResUseSort();
            // Entries are removed from index 0 after sorting, so the ones that ResUseSort orders
            // first are dropped.
            Collections.sort(entityList.list, resUseSort);
            while (entityList.list.size() > num){
                // The file is deleted only if it exists, but the entry is removed either way.
                File file = new File(entityList.list.get(0).path);
                if (file.exists()){
                    file.delete();
                }
                entityList.list.remove(0);
            }
            saveResUses(context);
        }
    }
    /**
     * Linear search on exact name match; expects entityList to have been loaded by one of the
     * other methods first.
     */
    public ResLRUEntity getResLRUEntity(String name){
        for (ResLRUEntity entity : entityList.list){
            if (entity.name.equals(name)){
                return entity;
            }
        }
        return null;
    }
    /**
     * A missing or empty stored string yields a fresh empty list; otherwise the list is rebuilt
     * from the stored JSON.
     */
    public void getResLRUEntityList(Context context){
        SharedPreferences sp = context.getSharedPreferences(mResourceConfig, Context.MODE_PRIVATE); // 私有数据
        SharedPreferences.Editor editor = sp.edit();
        String data = sp.getString((mConfigData), null);
        Gson gson = new Gson();
        if (data != null && data.length() > 0){
            entityList = gson.fromJson(data,ResLRUEntityList.class);
        }else {
            entityList = new ResLRUEntityList();
        }
    }
    /**
     * Overwrites the single stored key with the whole list serialized by Gson, using a synchronous
     * commit.
     */
    public void saveResUses(Context context){
        if (entityList == null){
            getResLRUEntityList(context);
        }
        if (entityList != null){
            SharedPreferences sp = context.getSharedPreferences(mResourceConfig, Context.MODE_PRIVATE); // 私有数据
            SharedPreferences.Editor editor = sp.edit();
            Gson gson = new Gson();
            editor.putString(mConfigData,    gson.toJson(entityList));
            editor.commit();
        }
    }
}
