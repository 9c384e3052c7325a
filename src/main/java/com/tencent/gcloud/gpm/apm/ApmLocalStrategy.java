/*
 * Eagerly created singleton holding on/off switches for data collection. SetLocalStrategy turns an
 * int into a StrategyType by index, updates the matching Java flag and then passes the same pair
 * to native code. The getters only read those flags.
 */
package com.tencent.gcloud.gpm.apm;

import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;

public class ApmLocalStrategy {
    public enum StrategyType {
        kMain,
        kFps,
        kMem,
        kCpu,
        kNet,
        kPower
    }

    private static final ApmLocalStrategy INSTANCE = new ApmLocalStrategy();

    private boolean mMainSwitch = true;
    private volatile boolean mCollectMem = true;
    private volatile boolean mCollectNet = true;
    private volatile boolean mCollectPower = true;

    private ApmLocalStrategy() {
    }

    public static ApmLocalStrategy getInstance() {
        return INSTANCE;
    }

    public boolean CollectMem() {
        return mCollectMem;
    }

    public boolean CollectNet() {
        return mCollectNet;
    }

    public boolean CollectPower() {
        return mCollectPower;
    }

    public boolean IsPerfSightEnable() {
        return mMainSwitch;
    }

    public void SetLocalStrategy(int type, boolean enable) {
        ApmLocalStrategy.StrategyType[] enums = ApmLocalStrategy.StrategyType.values();
        GPMLogger.i("SetLocalStrategy call: " + type + " " + enable + " ");
        // An out-of-range index is logged and otherwise ignored: no flag changes and native code
        // is not called.
        if (type >= 0 && type < enums.length) {
            StrategyType strategyType = enums[type];
            switch (strategyType) {
                case kMain:
                    mMainSwitch = enable;
                    break;
                case kMem:
                    mCollectMem = enable;
                    break;
                case kNet:
                    mCollectNet = enable;
                    break;
                case kPower:
                    mCollectPower = enable;
                    break;
                default:
                    break;
            }
            // Reached for every in-range type, including kFps and kCpu, which have no Java flag
            // and take effect only through native code.
            GPMNativeHelper.setLocalStrategy(type, enable);
        }
    }
}
