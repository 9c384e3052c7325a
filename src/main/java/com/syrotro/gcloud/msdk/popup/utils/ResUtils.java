/*
 * Looks up resource ids at runtime by name within the context's own package, one method per
 * resource type, each returning 0 when the context is null or the name is unknown. Styleable
 * arrays and indices have no getIdentifier type, so they are read by reflection from the package's
 * R$styleable class. getDrawable resolves a drawable by name and falls back to framework
 * drawables.
 */
package com.syrotro.gcloud.msdk.popup.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.lang.reflect.Field;

/**
 * 资源ID获取
 * 通过资源名称在运行时查找资源Id.
 */
public class ResUtils {

    public static int getId(Context mContext, String name) {
        if (mContext == null) return 0;
        // getIdentifier returns 0 when no resource of that name and type exists, so 0 is the
        // shared not-found value.
        return mContext.getResources().getIdentifier(name, "id",
                mContext.getPackageName());
    }

    public static int getLayoutId(Context mContext, String name) {
        if (mContext == null) return 0;
        return mContext.getResources().getIdentifier(name, "layout",
                mContext.getPackageName());
    }

    public static int getStringId(Context mContext, String name) {
        if (mContext == null) return 0;
        return mContext.getResources().getIdentifier(name, "string",
                mContext.getPackageName());
    }

    public static int getDrawableId(Context mContext, String name) {
        if (mContext == null) return 0;
        return mContext.getResources().getIdentifier(name, "drawable",
                mContext.getPackageName());
    }

    public static int getStyleId(Context mContext, String name) {
        if (mContext == null) return 0;
        return mContext.getResources().getIdentifier(name, "style",
                mContext.getPackageName());
    }

    public static int getColorId(Context mContext, String name) {
        if (mContext == null) return 0;
        return mContext.getResources().getIdentifier(name, "color",
                mContext.getPackageName());
    }

    public static int[] getStyleableIntArray(Context mContext, String name) {
        if (mContext == null) return null;
        try {
            // Expects the R class to live in the package named by getPackageName; any lookup
            // failure, including a missing field or a non-array value, is logged and yields null.
            Class<?> clazz = Class.forName(mContext.getPackageName() + ".R$styleable");
            Field field = clazz.getDeclaredField(name);
            return (int[]) field.get(null);
        } catch (Throwable e) {
            MSDKPopupLog.e(e.getMessage());
            return null;
        }
    }

    public static int getStyleableIntArrayIndex(Context mContext, String name) {
        if (mContext == null) return 0;
        try {
            Class<?> clazz = Class.forName(mContext.getPackageName() + ".R$styleable");
            Field field = clazz.getDeclaredField(name);
            // Unboxing only works for an int field; an array field throws ClassCastException,
            // which is caught and becomes 0, the same result as a missing field.
            return (Integer) field.get(null);
        } catch (Throwable e) {
            MSDKPopupLog.e(e.getMessage());
            return 0;
        }
    }

    public static int getAnimId(Context mContext, String name) {
        if (mContext == null) return 0;
        return mContext.getResources().getIdentifier(name, "anim",
                mContext.getPackageName());
    }

    public static int getArrayId(Context mContext, String name) {
        if (mContext == null) return 0;
        return mContext.getResources().getIdentifier(name, "array",
                mContext.getPackageName());
    }

    public static int getDimenId(Context mContext, String name) {
        if (mContext == null) return 0;
        return mContext.getResources().getIdentifier(name, "dimen",
                mContext.getPackageName());
    }

    /**
     * 获取指定的图片
     */
    public static Drawable getDrawable(Context mContext, String name) {
        int id = mContext.getResources().getIdentifier(name, "drawable",
                mContext.getPackageName());
        if (id == 0) {
            // Falls back to the framework's own drawables in the android package, so a name with
            // no app drawable resolves to the system drawable of that name.
            id = mContext.getResources().getIdentifier(name, "drawable",
                    "android");
        }

        if (id != 0) {
            Drawable drawable = mContext.getResources().getDrawable(id);
            // Bounds are set to the intrinsic size so the drawable can be drawn without further
            // layout.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        } else {
            return null;
        }
    }
}
