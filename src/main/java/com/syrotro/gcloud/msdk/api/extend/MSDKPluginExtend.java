/*
 * Calls a named method on an extend plugin by reflection and returns its String result on the
 * calling thread. Plugins are cached per name; the first call for "Foo" builds
 * com.syrotro.gcloud.msdk.pelronix.extend.FooExtend with extraJson as its one String constructor
 * argument, and later calls reuse that instance whatever extraJson they pass. The lookup needs a
 * public method of that name taking two Strings.
 */
package com.syrotro.gcloud.msdk.api.extend;

import java.lang.reflect.Method;
import java.util.HashMap;

public class MSDKPluginExtend {

    private static HashMap<String, Object> extendPlugins = new HashMap<String, Object>();

    private static Object getExtendInstance(String pluginName, String params) throws Exception {
        Object instance = extendPlugins.get(pluginName);
        if (instance == null) {
            String className = String.format("com.syrotro.gcloud.msdk.pelronix.extend.%sExtend", pluginName);
            instance = newInstance(className, params);
            extendPlugins.put(pluginName, instance);
        }

        return instance;
    }

    private static Object newInstance(String className, String params) throws Exception {
        Class<?> clazz = Class.forName(className);
        return clazz.getConstructor(String.class).newInstance(params);
    }

    public static String invoke(String pluginName, String methodName, String paramsJson, String extraJson) throws Exception {
        Object instance = getExtendInstance(pluginName, extraJson);
        Method method = instance.getClass().getMethod(methodName, String.class, String.class);
        return (String) method.invoke(instance, paramsJson, extraJson);
    }
}
