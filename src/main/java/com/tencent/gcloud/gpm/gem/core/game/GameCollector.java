/*
 * One instance covers one level. startCollect fetches the ControllerInfo switches and records the
 * start time, battery level and this uid's traffic counters. saveGSDKFps and saveGSDKGpuInfo store
 * values during the level. endCollect then builds a flat string map from the deltas, the
 * switched-on groups, the device fields and the shared custom params, and hands it to
 * GemReportHelper. startCollect must run before endCollect for the duration, battery and traffic
 * deltas to mean anything.
 */
package com.tencent.gcloud.gpm.gem.core.game;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Process;
import android.os.SystemClock;

import com.tencent.gcloud.gpm.apm.ApmInfoMgr;
import com.tencent.gcloud.gpm.gem.base.report.GemReportHelper;
import com.tencent.gcloud.gpm.gem.base.sys.BatteryListener;
import com.tencent.gcloud.gpm.gem.base.sys.DevicesInfo;
import com.tencent.gcloud.gpm.gem.base.sys.Hardware;
import com.tencent.gcloud.gpm.gem.base.utils.CollectionCompat;
import com.tencent.gcloud.gpm.messageobserver.IMessageObserver;
import com.tencent.gcloud.gpm.template.CCStrategyTemplate;
import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.util.Map;

/**
 * GEM's record of one level, from startCollect to endCollect: duration, the FPS statistics saved
 * for it, battery and traffic over the level, memory, device and GPU, and the game's custom
 * params. endCollect reports it as "gsdk_game_level"; what goes in follows ControllerInfo's
 * switches (fps, battery, netflow, mem, wifi).
 */
public class GameCollector {
    /**
     * Static, and guarded by its own monitor in both addCustomParams and endCollect. endCollect
     * copies and then clears it, so each added set reaches exactly one report, whichever instance
     * ends first.
     */
    private static final Map<String, String> sCustomParams = CollectionCompat.createMap();

    private final Context mContext;
    private final CCStrategyTemplate mStrategy;
    private final DeviceInfoHelper mDeviceInfo;
    private final GemReportHelper mReportHelper;
    private final String mLevelName;
    private final String mZoneId;
    private final String mRoomIp;
    private final Map<String, String> mFps = CollectionCompat.createMap();
    /**
     * Null until startCollect; endCollect fetches a fresh ControllerInfo itself when it is still
     * null.
     */
    private ControllerInfo mControllerInfo = null;
    private IMessageObserver mFpsObserver = null;
    private String mGpuInfo = null;
    /**
     * Elapsed-realtime millis. It stays 0 until startCollect, in which case the reported duration
     * counts from device boot.
     */
    private long mStartTime = 0;
    private int mStartBattery = -1;
    private long mStartRx = 0;
    private long mStartTx = 0;

    public GameCollector(Context context, CCStrategyTemplate strategy, DeviceInfoHelper deviceInfo,
                         GemReportHelper reportHelper, String levelName, String zoneId, String roomIp) {
        mContext = context;
        mStrategy = strategy;
        mDeviceInfo = deviceInfo;
        mReportHelper = reportHelper;
        mLevelName = levelName;
        mZoneId = zoneId;
        mRoomIp = roomIp;
    }

    public static void addCustomParams(Map<String, String> params) {
        synchronized (sCustomParams) {
            sCustomParams.putAll(params);
        }
    }

    public ControllerInfo getControllerInfo() {
        return mControllerInfo;
    }

    public void startCollect(IMessageObserver fpsObserver) {
        mFpsObserver = fpsObserver;
        mControllerInfo = ControllerInfo.get(mContext, mStrategy);
        GPMLogger.i("[GameCollector] start " + mLevelName + " " + mControllerInfo);
        mStartTime = SystemClock.elapsedRealtime();
        mStartBattery = BatteryListener.getLevel();
        // Cumulative counters for this uid; endCollect subtracts these start values to get the
        // level's own traffic.
        mStartRx = TrafficStats.getUidRxBytes(Process.myUid());
        mStartTx = TrafficStats.getUidTxBytes(Process.myUid());
        GPMLogger.dispatch(0, "Start");
    }

    public void saveGSDKGpuInfo(String gpuInfo) {
        mGpuInfo = gpuInfo;
    }

    /**
     * Keeps one level's FPS statistics: average, max, min, sample count, drops over 10, drops of
     * 4-10, steady samples, samples under lfps1/2/3, and the samples.
     */
    public void saveGSDKFps(float aveFps, int maxFps, int minFps, int count, int drops10, int drops4,
                            int steady, int underLfps1, int underLfps2, int underLfps3, String dots) {
        // Each call replaces the previous values under the same keys, so only the last statistics
        // saved before endCollect are reported.
        mFps.put("avgfps", String.valueOf(aveFps));
        mFps.put("maxfps", String.valueOf(maxFps));
        mFps.put("minfps", String.valueOf(minFps));
        mFps.put("fpscount", String.valueOf(count));
        mFps.put("fcnt2", String.valueOf(drops10));
        mFps.put("fcnt3", String.valueOf(drops4));
        mFps.put("fcntx0", String.valueOf(steady));
        mFps.put("lfps1", String.valueOf(underLfps1));
        mFps.put("lfps2", String.valueOf(underLfps2));
        mFps.put("lfps3", String.valueOf(underLfps3));
        mFps.put("fpsdots", dots);
        if (mFpsObserver != null) {
            // The observer receives the average truncated to an int as the code (59.8 becomes 59)
            // and the level name as the message.
            mFpsObserver.onMessage((int) aveFps, mLevelName);
        }
    }

    public void endCollect() {
        // Falls back to a fresh lookup when startCollect never ran, so the switch checks below
        // never dereference null.
        ControllerInfo info = mControllerInfo != null ? mControllerInfo : ControllerInfo.get(mContext, mStrategy);
        Map<String, String> data = CollectionCompat.createMap();
        data.put("level", mLevelName);
        data.put("zoneid", String.valueOf(mZoneId));
        data.put("roomip", String.valueOf(mRoomIp));
        // Whole seconds by integer division, so 90,500 ms gives 90.
        data.put("duration", String.valueOf((SystemClock.elapsedRealtime() - mStartTime) / 1000));
        // Each group is added only when its switch equals exactly 1; any other value leaves those
        // keys out.
        if (info.fps == 1) {
            data.putAll(mFps);
        }
        if (info.battery == 1) {
            data.put("battery_start", String.valueOf(mStartBattery));
            data.put("battery_end", String.valueOf(BatteryListener.getLevel()));
            data.put("battery_temp", String.valueOf(BatteryListener.getTemperature()));
        }
        if (info.netflow == 1) {
            data.put("rx", String.valueOf(TrafficStats.getUidRxBytes(Process.myUid()) - mStartRx));
            data.put("tx", String.valueOf(TrafficStats.getUidTxBytes(Process.myUid()) - mStartTx));
        }
        if (info.mem == 1) {
            // The cached PSS value is shifted right 10 bits, which divides it by 1024.
            data.put("pss", String.valueOf(ApmInfoMgr.getInstance().getsPssCache() >> 10));
            data.put("totalmem", Hardware.sTotalMem);
        }
        if (info.wifi == 1) {
            data.put("wifi_rssi", String.valueOf(DevicesInfo.getWifiRssi(mContext)));
        }
        data.put("model", mDeviceInfo != null ? mDeviceInfo.mModel : Hardware.MODEL);
        data.put("cpu", Hardware.sCpuModel);
        data.put("cores", Hardware.sCpuCoreNum);
        data.put("resolution", Hardware.sScreenResolution);
        // A GPU string saved through saveGSDKGpuInfo takes precedence over Hardware's renderer.
        data.put("gpu", mGpuInfo != null ? mGpuInfo : Hardware.sGpuRenderer);
        synchronized (sCustomParams) {
            // Custom params go in last, so a custom key with the same name as a built-in key
            // replaces the built-in value.
            data.putAll(sCustomParams);
            sCustomParams.clear();
        }
        mReportHelper.reportEvent("gsdk_game_level", data);
        GPMLogger.dispatch(0, "End");
    }
}
