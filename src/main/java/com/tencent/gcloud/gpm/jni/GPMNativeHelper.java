/*
 * Declares only static native methods and holds no Java state. Every call goes straight into the
 * native library, which must already be loaded, or the call throws UnsatisfiedLinkError. Report
 * events follow a handle pattern: createReportEvent returns a long that the add, report and
 * destroy calls take as eventPtr. The other methods push settings, scene markers and samples into
 * native code, or read cloud-control values and native measurements back.
 */
package com.tencent.gcloud.gpm.jni;

import com.tencent.gcloud.gpm.apm.EngineMetaInfoHandler;

/**
 * Java face of libGPM (loaded by GPMAgent): the native entry points that the Java side calls.
 */
public class GPMNativeHelper {

    // report events
    public static native long createReportEvent(String eventName);

    /**
     * The three add methods differ only in their types: String key with String value, int key with
     * String value, and int key with long value.
     */
    public static native void addSS(long eventPtr, String key, String value);

    public static native void addIS(long eventPtr, int key, String value);

    public static native void addIL(long eventPtr, int key, long value);

    public static native void report(long eventPtr);

    public static native void destroyReportEvent(long eventPtr);

    // cloud control: the value for key, or defaultValue
    public static native String getStringByCCService(String key, String defaultValue);

    public static native boolean getBoolByCCService(String key, boolean defaultValue);

    public static native int getIntByCCService(String key, int defaultValue);

    public static native long getLongByCCService(String key, long defaultValue);

    public static native double getDoubleByCCService(String key, double defaultValue);

    // scenes: code 1 load, 2 loaded, 3 fin, 11/13 tag begin/end, 15/16 ext tag begin/end
    public static native void levelControl(int sceneIdx, int code, int quality, String name, String connUuid);

    /** 1 pause, 2 resume */
    public static native void postPause(int state);

    public static native void setGameActivity(String activityName);

    public static native void readLowMemInfoMmap();

    // settings
    public static native void setOpenId(String openId);

    public static native void setQuality(int quality, int level);

    public static native void setRevisedVersion(String version);

    public static native void setTargetFramerate(int frameRate);

    public static native void setDeviceClass(int deviceClass);

    public static native void setLocalStrategy(int type, boolean enable);

    /**
     * JNI binds each method by its exact package, class and method name. Renaming this method or
     * any other declaration here, including the capitalized SetCsDeviceId and
     * PostTraceRouteTaskRules, breaks the link to the native side.
     */
    public static native void SetCsDeviceId(String deviceId);

    public static native void enableDebugMode();

    public static native void enableVerboseMode();

    public static native void enableStandaloneReport();

    public static native void startNativeMonitoring();

    public static native void traceRoute(String domain);

    public static native void PostTraceRouteTaskRules(String target, String scene, int counter, boolean clearOld);

    /** source 1: from the game (local seconds); 2: from the report server (local millis) */
    public static native void syncServerTime(long serverTime, long localTime, int source);

    // GPU
    public static native void nativeSetGfxInfo(String vendor, String renderer, String version);

    public static native EngineMetaInfoHandler.GpuInfo getGpuInfoByVulkan();

    // samples
    public static native int getNativeFrames();

    public static native int getNativeBatteryTemp();

    /** values in KB */
    public static native void postPssValue(int pss, int graphic, int egl, int swap);

    public static native void postBatterySaveMode(boolean saveMode);

    /** kind 1: this app's uid, 2: the whole device */
    public static native void postNetTraffic(int kind, long txBytes, long txPackets, long rxBytes, long rxPackets);

    public static native void postOomMemFactor(int factor);

    public static native void postFreshRate(int rate);

    public static native void postNetworkState(int type, boolean state);

    public static native void postThermalStatus(int status);

    /** kind 1: trim memory, 2: low memory */
    public static native void postLowMemoryStatus(int kind, int level, int cachedPss);

    /**
     * Position x, y, z and rotation pitch, yaw, roll cross to native code as floats in exactly
     * this order.
     */
    public static native void postCoordinates(float x, float y, float z, float pitch, float yaw, float roll);

    public static native void postEvent(int eventId, String eventData);

    public static native void postStartUpTime(long startUpTime, long processStartTime, boolean firstLaunch);

    /**
     * Thirteen positional arguments cross JNI here. Swapping two String or int arguments would
     * still compile and link but deliver the values to the wrong fields, so the order must match
     * the native side exactly.
     */
    public static native void packetAndSendByTDM(String category, int stepId, int status, int code, String msg,
                                                 int netType, long timeMs, int spanMs, int random, String sessionId,
                                                 String uniqueSessionId, String linkedSessionId, String extDefinedKey);
}
