/*
 * Reads and writes fields reflectively through a shared, lazily created instance, and makes each
 * field accessible before use.
 */
package com.tencent.vasd.utils;

import java.lang.reflect.Field;

public class ReflectManager {
    private static ReflectManager mInstance = null;

    public static ReflectManager getInstance(){
        if(mInstance == null){
            mInstance = new ReflectManager();
        }
        return mInstance;
    }

    public int getIntValue(Field field, Object object) throws IllegalAccessException {
        field.setAccessible(true);
        // The value is unboxed through an Integer cast, so a field holding a long or any other
        // non-int type throws ClassCastException.
        return (int)field.get(object);
    }

    public String getStringValue(Field field, Object object) throws IllegalAccessException {
        field.setAccessible(true);
        return field.get(object).toString();
    }

    public void setObjectValue(Field field, Object to, Object from) throws IllegalAccessException {
        field.setAccessible(true);
        field.set(to, from);
    }

}
