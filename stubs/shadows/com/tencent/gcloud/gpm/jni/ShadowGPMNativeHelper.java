/*
 * Tests read CALLS and EVENTS through calls(prefix) and events(name), which copy the matching
 * entries while holding the list's lock. An event stays in OPEN from createReportEvent, whose
 * handles count up from 1, until destroyReportEvent. addSS and report do nothing for an unknown
 * handle, and report adds a copy, so later addSS calls leave a reported event unchanged. A CC
 * value that doesn't parse makes the int, long and double getters throw NumberFormatException
 * instead of falling back to the default.
 */
package com.tencent.gcloud.gpm.jni;

import com.tencent.gcloud.gpm.apm.EngineMetaInfoHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for libGPM where a default can't do: it keeps the calls that reach it (as
 * "name(arg,arg,...)" lines) and the events reported through it, answers cloud-control queries
 * from the values set in {@link #CC} (else the caller's default, as the CC service does for a key
 * it lacks), counts the frames that {@link #FRAMES} holds, and finds no Vulkan GPU.
 */
@Implements(GPMNativeHelper.class)
public class ShadowGPMNativeHelper {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());
    public static final List<Map<String, String>> EVENTS = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public static final Map<String, String> CC = new ConcurrentHashMap<>();
    public static volatile int FRAMES = 0;
    private static final Map<Long, Map<String, String>> OPEN = new HashMap<>();
    private static long sNextHandle = 1;

    private static void call(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            sb.append(i == 0 ? "" : ",").append(args[i]);
        }
        CALLS.add(sb.append(')').toString());
    }

    /** The calls recorded so far whose line starts with prefix. */
    public static List<String> calls(String prefix) {
        List<String> found = new ArrayList<>();
        synchronized (CALLS) {
            for (String line : CALLS) {
                if (line.startsWith(prefix)) {
                    found.add(line);
                }
            }
        }
        return found;
    }

    /** The reported events named name, oldest first; each map holds "@name" and its pairs. */
    public static List<Map<String, String>> events(String name) {
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (EVENTS) {
            for (Map<String, String> event : EVENTS) {
                if (name.equals(event.get("@name"))) {
                    found.add(event);
                }
            }
        }
        return found;
    }

    @Implementation
    protected static synchronized long createReportEvent(String eventName) {
        Map<String, String> event = new LinkedHashMap<>();
        event.put("@name", eventName);
        OPEN.put(sNextHandle, event);
        return sNextHandle++;
    }

    @Implementation
    protected static synchronized void addSS(long eventPtr, String key, String value) {
        Map<String, String> event = OPEN.get(eventPtr);
        if (event != null) {
            event.put(key, value);
        }
    }

    @Implementation
    protected static synchronized void report(long eventPtr) {
        Map<String, String> event = OPEN.get(eventPtr);
        if (event != null) {
            EVENTS.add(new LinkedHashMap<>(event));
        }
    }

    @Implementation
    protected static synchronized void destroyReportEvent(long eventPtr) {
        OPEN.remove(eventPtr);
    }

    @Implementation
    protected static String getStringByCCService(String key, String defaultValue) {
        String value = CC.get(key);
        return value != null ? value : defaultValue;
    }

    @Implementation
    protected static boolean getBoolByCCService(String key, boolean defaultValue) {
        String value = CC.get(key);
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    @Implementation
    protected static int getIntByCCService(String key, int defaultValue) {
        String value = CC.get(key);
        return value != null ? Integer.parseInt(value) : defaultValue;
    }

    @Implementation
    protected static long getLongByCCService(String key, long defaultValue) {
        String value = CC.get(key);
        return value != null ? Long.parseLong(value) : defaultValue;
    }

    @Implementation
    protected static double getDoubleByCCService(String key, double defaultValue) {
        String value = CC.get(key);
        return value != null ? Double.parseDouble(value) : defaultValue;
    }

    @Implementation
    protected static EngineMetaInfoHandler.GpuInfo getGpuInfoByVulkan() {
        return new EngineMetaInfoHandler.GpuInfo("NA", "NA", "NA");
    }

    @Implementation
    protected static int getNativeFrames() {
        return FRAMES;
    }

    @Implementation
    protected static void levelControl(int sceneIdx, int code, int quality, String name, String connUuid) {
        // Some recorders keep only part of their arguments in the line. Here connUuid is left out,
        // and syncServerTime, postNetTraffic, postStartUpTime and packetAndSendByTDM drop others.
        // A prefix passed to calls must therefore follow the recorded form.
        call("levelControl", sceneIdx, code, quality, name);
    }

    @Implementation
    protected static void setGameActivity(String activityName) {
        call("setGameActivity", activityName);
    }

    @Implementation
    protected static void postPause(int state) {
        call("postPause", state);
    }

    @Implementation
    protected static void setLocalStrategy(int type, boolean enable) {
        call("setLocalStrategy", type, enable);
    }

    @Implementation
    protected static void setQuality(int quality, int level) {
        call("setQuality", quality, level);
    }

    @Implementation
    protected static void setOpenId(String openId) {
        call("setOpenId", openId);
    }

    @Implementation
    protected static void syncServerTime(long serverTime, long localTime, int source) {
        call("syncServerTime", serverTime, source);
    }

    @Implementation
    protected static void PostTraceRouteTaskRules(String target, String scene, int counter, boolean clearOld) {
        call("PostTraceRouteTaskRules", target, scene, counter, clearOld);
    }

    @Implementation
    protected static void postPssValue(int pss, int graphic, int egl, int swap) {
        call("postPssValue", pss, graphic, egl, swap);
    }

    @Implementation
    protected static void postNetTraffic(int kind, long txBytes, long txPackets, long rxBytes, long rxPackets) {
        call("postNetTraffic", kind);
    }

    @Implementation
    protected static void postNetworkState(int type, boolean state) {
        call("postNetworkState", type, state);
    }

    @Implementation
    protected static void postEvent(int eventId, String eventData) {
        call("postEvent", eventId, eventData);
    }

    @Implementation
    protected static void postStartUpTime(long startUpTime, long processStartTime, boolean firstLaunch) {
        call("postStartUpTime", firstLaunch);
    }

    @Implementation
    protected static void enableStandaloneReport() {
        call("enableStandaloneReport");
    }

    @Implementation
    protected static void packetAndSendByTDM(String category, int stepId, int status, int code, String msg,
                                             int netType, long timeMs, int spanMs, int random, String sessionId,
                                             String uniqueSessionId, String linkedSessionId, String extDefinedKey) {
        call("packetAndSendByTDM", category, stepId, status, code, msg, linkedSessionId, extDefinedKey);
    }
}
