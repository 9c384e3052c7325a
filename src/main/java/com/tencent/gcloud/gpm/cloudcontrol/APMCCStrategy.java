/*
 * Resolves each switch and interval in layers. The built-in default is replaced by a value stored
 * through CCFetcher when one exists, and the result is passed to the base class's getBool or
 * getInt as the fallback. Every feature check first needs the module switch "APM", and two
 * features also need a runtime opt-in through the setters.
 */
package com.tencent.gcloud.gpm.cloudcontrol;

import android.content.Context;

import com.tencent.gcloud.gpm.standalonecc.CCFetcher;
import com.tencent.gcloud.gpm.template.CCStrategyTemplate;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * APM's switches and sampling intervals (in Routine ticks, 0 = off). A value that cloud control
 * does not give comes from the last report server answer (CCFetcher), else from the built-in
 * default: features on, except those listed off below.
 */
public class APMCCStrategy extends CCStrategyTemplate {
    /**
     * Keys whose built-in default is off; every other key defaults to on.
     */
    private static final Set<String> OFF_BY_DEFAULT = new HashSet<>(Arrays.asList(
            FEATURE_X86_OPEN_COLLECT, FEATURE_TRACE_THREAD, FEATURE_PROCESS_ALIVE_MONITOR,
            FEATURE_QUALCOMM_GFX, FEATURE_EXTERNAL_FLASH, FEATURE_POST_VALUE_XX));

    private final Map<String, String> mStandalone;
    /**
     * Runtime opt-ins, volatile so that a setter called on one thread is seen by checks on
     * another.
     */
    private volatile boolean mQualcommGfx = false;
    private volatile boolean mStepEventEnabled = false;

    public APMCCStrategy(boolean isChina, Context context) {
        mStandalone = CCFetcher.loadStandaloneCC(context);
    }

    private boolean bool(String key, boolean defaultValue) {
        String stored = mStandalone.get(key);
        if (stored != null) {
            // A stored "1" or "true" in any case means on; any other stored text, such as "0" or
            // "yes", means off.
            defaultValue = "1".equals(stored) || Boolean.parseBoolean(stored);
        }
        return getBool(key, defaultValue);
    }

    private int interval(String key, int defaultValue) {
        try {
            String stored = mStandalone.get(key);
            if (stored != null) {
                // A stored value that is not a number keeps the built-in default.
                defaultValue = Integer.parseInt(stored);
            }
        } catch (NumberFormatException ignored) {
        }
        // Negative values are clamped to 0, which turns the sampler off.
        return Math.max(0, getInt(key, defaultValue));
    }

    @Override
    public boolean checkModuleEnabled() {
        return bool("APM", true);
    }

    @Override
    public boolean isFeatureEnabled(String key) {
        if (!checkModuleEnabled()) {
            return false;
        }
        if (FEATURE_QUALCOMM_GFX.equals(key)) {
            // Both the runtime flag and the configured switch must be on; configuration alone
            // cannot turn this feature on.
            return mQualcommGfx && bool(key, true);
        }
        if (FEATURE_POST_STEP_EVENT.equals(key)) {
            return mStepEventEnabled && bool(key, true);
        }
        // With nothing stored, a key in the off list, such as the trace-thread feature, defaults
        // to false.
        return bool(key, !OFF_BY_DEFAULT.contains(key));
    }

    /** Qualcomm GPU memory sampling is possible only on the GPU that was found. */
    public void resetEnabledQualcommGfx(boolean enabled) {
        mQualcommGfx = enabled;
    }

    /** APM step events are sent only once the game asks for them. */
    public void enableApmStepEvent() {
        mStepEventEnabled = true;
    }

    public int getPssIntervals() {
        // One tick by default, so memory is sampled on every tick.
        return interval("pss_intervals", 1);
    }

    public int getBatteryIntervals() {
        return interval("battery_intervals", 10);
    }

    public int getNetTrafficIntervals() {
        return interval("net_traffic_intervals", 5);
    }

    public int getOomMemFactorIntervals() {
        return interval("oom_mem_factor_intervals", 5);
    }

    public int getFreshRateIntervals() {
        return interval("fresh_rate_intervals", 10);
    }
}
