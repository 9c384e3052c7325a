/*
 * Implements the GEM part of the GPM module: it collects login steps, custom events, per-level
 * frame-rate data and network speed results, and passes them to GemReportHelper for reporting.
 * initContext must succeed first, because it creates the report helper and the "gem-work" handler
 * thread, and almost every other entry point checks for them. Most work is posted to that one
 * thread through postSafeInWorkHandler, so tasks run in the order they were posted and one failing
 * task does not stop the thread. The current GameCollector is shared between callers and the work
 * thread, and is replaced when a level loads and cleared when it finishes. Settings such as the
 * login switch, report interval and speed-test configuration come from the CC strategy template.
 */
package com.tencent.gcloud.gpm.gem;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.gcloud.gpm.apm.Routine;
import com.tencent.gcloud.gpm.gem.base.lifecycle.ActivityLifecycleCallbacksWrapper;
import com.tencent.gcloud.gpm.gem.base.lifecycle.ActivityLifecycleDetector;
import com.tencent.gcloud.gpm.gem.base.report.GemReportHelper;
import com.tencent.gcloud.gpm.gem.base.sys.BatteryListener;
import com.tencent.gcloud.gpm.gem.base.sys.DevicesInfo;
import com.tencent.gcloud.gpm.gem.base.sys.Hardware;
import com.tencent.gcloud.gpm.gem.base.sys.NetworkUtils;
import com.tencent.gcloud.gpm.gem.base.sys.SystemInfo;
import com.tencent.gcloud.gpm.gem.base.utils.AppInfoHelper;
import com.tencent.gcloud.gpm.gem.base.utils.CollectionCompat;
import com.tencent.gcloud.gpm.gem.core.call.CallRecorder;
import com.tencent.gcloud.gpm.gem.core.connect.ConnectivityTester;
import com.tencent.gcloud.gpm.gem.core.game.ControllerInfo;
import com.tencent.gcloud.gpm.gem.core.game.GameCollector;
import com.tencent.gcloud.gpm.gem.core.login.LoginEventRecorder;
import com.tencent.gcloud.gpm.gem.core.speed.SpeedTestManager;
import com.tencent.gcloud.gpm.portal.SessionState;
import com.tencent.gcloud.gpm.reporter.TDMReportExecStatusHelper;
import com.tencent.gcloud.gpm.template.CCStrategyTemplate;
import com.tencent.gcloud.gpm.template.GPMModuleTemplate;
import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class GemModule extends GPMModuleTemplate {
    public GemModule(String sdkType, String sdkVersion, CCStrategyTemplate ccStrategyTemplate, TDMReportExecStatusHelper tdmReportExecStatusHelper, SessionState sessionState, DeviceInfoHelper deviceInfoHelper) {
        super(sdkType, sdkVersion, ccStrategyTemplate, tdmReportExecStatusHelper, sessionState, deviceInfoHelper);
    }

    /**
     * Set once by the first initContext call that gets past the null-context check; any later call
     * then returns 10001 ("duplicate init").
     */
    private AtomicBoolean mIsInitialized = new AtomicBoolean(false);
    /**
     * Stays null until initContext runs, and postSafeInWorkHandler silently drops every task while
     * it is null.
     */
    private Handler mWorkHandler = null;
    private GemReportHelper mGemReportHelper = null;
    private String mOpenId = null;
    private String mZoneId = null;
    private String mRoomIp = null;
    /**
     * Read from the "login" CC key in init4Biz; when false, step events and their custom params
     * are not recorded, though the callers still get a success dispatch of 0.
     */
    private boolean mLoginSwitch = true;
    private CallRecorder mCallRecorder = null;
    /**
     * Keeps detectInTimeout from queuing a second TCP speed test while one is still pending on the
     * work thread.
     */
    private AtomicBoolean mIsTimeOutDetecting = new AtomicBoolean(false);
    /**
     * Volatile because callers such as saveFps read it on their own thread, while only work-thread
     * tasks create and clear it.
     */
    private volatile GameCollector mGameCollector = null;

    /**
     * Counts one call of a GEM entry point for the call statistics (CallRecorder).
     */
    private void recordCall(String call) {
        if (mCallRecorder != null) {
            mCallRecorder.record(call);
        }
    }

    /**
     * Returns the epoch second of the first call ever made on this install, kept under
     * "create_time" in the "tri_cfg" preferences; -1 means the value is absent, so the current
     * time is stored and returned, and later calls return the stored value.
     */
    private int getCreateTimeSec() {
        SharedPreferences cfg = mContext.getSharedPreferences("tri_cfg", Context.MODE_PRIVATE);
        int createTime = cfg.getInt("create_time", -1);
        if (-1 == createTime) {
            createTime = (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
            cfg.edit().putInt("create_time", createTime).apply();
        }
        return createTime;
    }

    /**
     * Runs once from initContext after the work handler exists. The whole body is in one try
     * block, so an exception in any step logs an error and skips every later step, for example the
     * speed tests when the CallRecorder cannot be built.
     */
    private void init4Biz() {
        try {
            mLoginSwitch = mCCStrategyTemplate.getBool("login", true);
            postSafeInWorkHandler(new Runnable() {
                @Override
                public void run() {
                    // LoginEventRecorder is set up on the work thread. Its callback adds 12 device
                    // and network fields to each login event, which is why the map is sized at
                    // dataList.size() + 12.
                    LoginEventRecorder.init(mWorkHandler, new LoginEventRecorder.ReportHints() {
                        @Override
                        public void needReport(String eventCode, Map<String, String> dataList) {
                            Map<String, String> eventData = CollectionCompat.createMap(dataList.size() + 12);
                            // The caller's fields go in first, so a field with the same name as
                            // one of the fixed keys below is overwritten.
                            eventData.putAll(dataList);
                            GPMLogger.i("[loginInfo] " + dataList.toString());
                            eventData.put("version", "8.3.2.2.2.20");
                            eventData.put("devices", String.valueOf(-1));
                            eventData.put("wifi_rssi", String.valueOf(DevicesInfo.getWifiRssi(mContext)));
                            eventData.put("gate_delay", String.valueOf(-1));
                            eventData.put("wifi_speed", String.valueOf(DevicesInfo.getWifiLinkSpeed(mContext)));
                            eventData.put("free_storage", String.valueOf(SystemInfo.getFreeExternalStorage(mContext)));
                            eventData.put("total_storage", String.valueOf(SystemInfo.getTotalExternalStorage(mContext)));
                            eventData.put("signal_level", String.valueOf(DevicesInfo.getSignalLevel()));
                            eventData.put("xg", DevicesInfo.getNetworkName(mContext));
                            eventData.put("totalmem", String.valueOf(SystemInfo.getTotalMemory(mContext)));
                            eventData.put("ldns", NetworkUtils.getLocalDnsServers(mContext));
                            eventData.put("AppChannel", String.valueOf(AppInfoHelper.getTdmChannelId(mContext)));

                            // Login events are reported under a prefixed code, so an eventCode of
                            // "x" is sent as "gsdk_report_x".
                            String reportEventCode = "gsdk_report_" + eventCode;
                            if (mGemReportHelper != null) {
                                mGemReportHelper.reportEvent(reportEventCode, eventData);
                            }
                        }
                    });
                }
            });

            // The constructor is given 60000 ms, but the next lines replace this with the CC
            // "mode_freq" value in seconds. The default of 60 gives 60 * 1000 = 60000 ms, and for
            // example 30 gives 30000 ms.
            mCallRecorder = new CallRecorder(mWorkHandler, mGemReportHelper, 60000L);
            int ppm = mCCStrategyTemplate.getInt("mode_freq", 60);
            long wReportIntervalMills = ppm * 1000L;
            mCallRecorder.setCallReportIntervalMills(wReportIntervalMills);

            String tcpCfg = mCCStrategyTemplate.getString("tcp", "", "");
            String udpCfg = mCCStrategyTemplate.getString("udp", "", "");
            // The speed-test manager is set up on the calling thread, and the test itself is
            // posted to the work thread, which always runs after this init.
            SpeedTestManager.init(mContext, mGemReportHelper, tcpCfg, udpCfg);
            postSafeInWorkHandler(new Runnable() {
                @Override
                public void run() {
                    String upProtocol = mCCStrategyTemplate.getString("up_protocol", "down", "down");
                    SpeedTestManager.startTest(upProtocol);
                }
            });

            // The connectivity test is started directly from initContext's thread, not posted to
            // the work handler.
            ConnectivityTester cct = new ConnectivityTester(mCCStrategyTemplate, mGemReportHelper);
            cct.testConnectivity();
        } catch (Exception e) {
            GPMLogger.e("[GemModule] init4Biz: exception:" + e);
        }
    }

    /**
     * Starts the mobile-signal and battery listeners and hardware info; the report callback in
     * init4Biz reads values such as the signal level later.
     */
    private void init4SysInfo() {
        DevicesInfo.startMobileSignalListener(mContext);
        BatteryListener.startBatteryListener(mContext);
        Hardware.init(mContext, mDeviceInfoHelper);
    }

    @Override
    public int initContext(String appKey, String channelId, boolean isDebug) {
        try {
            if (mContext == null)
                return 10002;
            if (isDebug)
                enableDebugMode();
            if (mIsInitialized.get())
                return 10001;
            // The flag is set before the rest of the setup, so if a later step throws, the call
            // returns 10004 and a retry returns 10001.
            mIsInitialized.set(true);

            mGemReportHelper = new GemReportHelper(isDebug, this);
            int createTime = getCreateTimeSec();
            mGemReportHelper.reportInitEvent(createTime, isDebug);

            // The handler thread must exist before init4Biz, because init4Biz posts tasks to
            // mWorkHandler and gives it to the CallRecorder; without it those posts would be
            // dropped.
            HandlerThread thread = new HandlerThread("gem-work");
            thread.start();
            mWorkHandler = new Handler(thread.getLooper());

            init4SysInfo();
            ActivityLifecycleDetector.install(mContext);

            init4Biz();

            // Destroying any activity stops the battery listener, not only the last one.
            ActivityLifecycleDetector.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksWrapper() {
                @Override
                public void onActivityDestroyed(Activity activity) {
                    super.onActivityDestroyed(activity);
                    BatteryListener.stopBatteryListener();
                }
            });

            return 0;
        } catch (Exception e) {
            return 10004;
        }
    }

    @Override
    public void setQulaity(int quality, int timeout) {
    }

    @Override
    public void setServerInfo(String zone, String roomIp) {
        recordCall("setServerInfo");
        this.mZoneId = zone;
        this.mRoomIp = roomIp;
    }

    @Override
    public void setOpenId(String openId) {
        this.mOpenId = openId;

        if (mContext == null) {
            GPMLogger.w("[GemModule] setOpenId: null == mContext");
            return;
        }
        mContext.getSharedPreferences("tri_cfg", Context.MODE_PRIVATE).edit().putString("openid", openId).apply();
    }

    /**
     * Loads the id lazily: memory first, then the saved preference, then "UNKNOWN". The fallback
     * is cached as well, and it stays until setOpenId replaces it.
     */
    public String getOpenId() {
        if (this.mOpenId == null) {
            if (mContext == null)
                mOpenId = "UNKNOWN";
            else
                mOpenId = mContext.getSharedPreferences("tri_cfg", Context.MODE_PRIVATE).getString("openid", "UNKNOWN");
        }
        return this.mOpenId;
    }

    @Override
    public void postEvent(final String eventName, final Map<String, String> dataList) {
        recordCall("postEvent");
        if (mContext == null || mGemReportHelper == null) {
            GPMLogger.w("[GemModule] setOpenId: null == mContext || null == mGemReportHelper");
            GPMLogger.dispatch(-1, "ReportEvent");
            return;
        }

        Map<String, String> paramList = dataList;
        if (paramList == null) {
            paramList = CollectionCompat.createMap(2);
        }

        paramList.put("xg", DevicesInfo.getNetworkName(mContext));
        paramList.put("ldns", NetworkUtils.getLocalDnsServers(mContext));

        mGemReportHelper.reportEvent(eventName, paramList);
    }

    @Override
    public void postStepEvent(final String eventCategory, final int eventCode, final int errorCode, final int wifiRSSI, final String msg, final String gateWay, final boolean isChecked, final boolean isStatusRequired) {
        recordCall("postStepEvent");
        if (mWorkHandler == null || null == eventCategory) {
            GPMLogger.w("[GemModule] postStepEvent: null == mWorkHandler || null == eventCategory");
            GPMLogger.dispatch(-1, "SetEvent");
            return;
        }
        if (!mLoginSwitch) {
            GPMLogger.d("[GemModule] postStepEvent: mLoginSwitch == false");
            GPMLogger.dispatch(0, "SetEvent");
            return;
        }

        postSafeInWorkHandler(new Runnable() {
            @Override
            public void run() {
                LoginEventRecorder.record(eventCategory, eventCode, errorCode == 0, isStatusRequired, msg, isChecked);
            }
        });
    }

    /**
     * Wraps each task so that any Throwable is logged instead of escaping and ending the
     * "gem-work" looper thread. Tasks posted before initContext are dropped, not queued.
     */
    public void postSafeInWorkHandler(Runnable runnable) {
        if (null == mWorkHandler)
            return;
        final Runnable safeRunnable = runnable;
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    safeRunnable.run();
                } catch (Throwable e) {
                    GPMLogger.e("[GemModule] postSafeInWorkHandler: exception:" + e);
                }
            }
        });
    }

    @Override
    public void addCustomParamsInStepEvent(final String eventCategory, final Map<String, String> params) {
        recordCall("addCustomParamsInStepEvent");
        if (mWorkHandler == null || null == params) {
            GPMLogger.w("[GemModule] addCustomParamsInStepEvent: null == mWorkHandler || null == eventParams");
            GPMLogger.dispatch(-1000, "SetEvent");
            return;
        }
        if (!mLoginSwitch) {
            GPMLogger.d("[GemModule] addCustomParamsInStepEvent: mLoginSwitch == false");
            GPMLogger.dispatch(0, "SetEvent");
            return;
        }

        postSafeInWorkHandler(new Runnable() {
            @Override
            public void run() {
                LoginEventRecorder.addCustomParams(eventCategory, params);
            }
        });
    }

    @Override
    public void markLevelLoad(final String levelName) {
        recordCall("markLevelLoad");
        markLevelFin();
        if (mContext == null || mGemReportHelper == null) {
            GPMLogger.dispatch(-1, "Start");
            GPMLogger.w("[GemModule] markLevelLoad: null == mContext || null == mGemReportHelper");
            return;
        }

        postSafeInWorkHandler(new Runnable() {
            @Override
            public void run() {
                // The collector reads mZoneId and mRoomIp when this task runs, so a setServerInfo
                // call that arrives before the task runs still applies.
                mGameCollector = new GameCollector(mContext, mCCStrategyTemplate, mDeviceInfoHelper, mGemReportHelper, levelName, mZoneId, mRoomIp);
                mGameCollector.startCollect(mFpsActionObserver);
            }
        });

    }

    @Override
    public void markLevelFin() {
        // The collector is checked on the work thread, after the load task that creates it, so
        // a level finished right after its load is still ended.
        postSafeInWorkHandler(new Runnable() {
            @Override
            public void run() {
                if (mGameCollector != null) {
                    // Frame-rate stats from the shared FPS buffer are computed and saved into the
                    // collector before endCollect, so they go into that level's data.
                    collectFpsSync();
                    mGameCollector.endCollect();
                    mGameCollector = null;
                } else {
                    GPMLogger.dispatch(-1, "End");
                    GPMLogger.w("[GemModule] markLevelFin: null == mGameCollector");
                }
            }
        });
    }

    @Override
    public void detectInTimeout() {
        recordCall("detectInTimeout");
        if (mIsTimeOutDetecting.get()) {
            GPMLogger.dispatch(-1, "DetectInTimeout");
            GPMLogger.w("[GemModule] detectInTimeout: mIsTimeOutDetecting == true");
            return;
        }
        mIsTimeOutDetecting.set(true);
        postSafeInWorkHandler(new Runnable() {
            @Override
            public void run() {
                SpeedTestManager.testTcpSpeed();
                GPMLogger.dispatch(0, "DetectInTimeout");
                mIsTimeOutDetecting.set(false);
            }
        });
    }

    @Override
    public void enableDebugMode() {
        GPMLogger.enableDebugMode();
        GPMLogger.setLogObserver(mLogActionObserver);
    }

    @Override
    public String getErrorMsg(int code) {
        switch (code) {
            case 10002:
                return "context is null";
            case 10001:
                return "duplicate init";
            case 10003:
                return "disabled by cc";
            default:
                return "unknown: " + code;
        }
    }

    @Override
    public void saveFps(final float aveFps, final int maxFps, final int minFps,
                        final int calCount, final int ltCount1, final int ltCount2, final int ltCount3, final int lfps1, final int lfps2, final int lfps3, final String fpsDots) {
        recordCall("saveFps");
        if (mGameCollector == null) {
            GPMLogger.dispatch(-1, "saveFps");
            GPMLogger.w("[GemModule] saveFps: null == mGameCollector");
            return;
        }
        postSafeInWorkHandler(new Runnable() {
            @Override
            public void run() {
                saveFpsSync(aveFps, maxFps, minFps, calCount, ltCount1, ltCount2, ltCount3, lfps1, lfps2, lfps3, fpsDots);
            }
        });
    }

    @Override
    public void saveGpuInfo(final String gCardName) {
        if (mGameCollector == null) {
            GPMLogger.dispatch(-1, "saveGpuInfo");
            GPMLogger.w("[GemModule] saveGpuInfo: null == mGameCollector");
            return;
        }
        postSafeInWorkHandler(new Runnable() {
            @Override
            public void run() {
                if (mGameCollector != null) {
                    mGameCollector.saveGSDKGpuInfo(gCardName);
                }
            }
        });
    }

    @Override
    public void addCustomParamsInGame(final Map<String, String> params) {
        recordCall("addCustomParamsInGame");
        if (mContext == null || mGemReportHelper == null || params == null) {
            GPMLogger.dispatch(-1000, "Start");
            GPMLogger.w("[GemModule] addCustomParamsInGame: null == mContext || null == mGemReportHelper || null == eventParams");
            return;
        }

        postSafeInWorkHandler(new Runnable() {
            @Override
            public void run() {
                GameCollector.addCustomParams(params);
            }
        });
    }

    @Override
    public void addCustomParamsInGame(String paramsJson) {
        try {
            JSONObject json = new JSONObject(paramsJson);
            Map<String, String> params = new HashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                params.put(key, String.valueOf(json.get(key)));
            }
            addCustomParamsInGame(params);
        } catch (Throwable e) {
            GPMLogger.w("[GemModule] addCustomParamsInGame parse json failed");
        }
    }

    @Override
    public void addCustomParamsInStepEvent(String eventCategory, String paramsJson) {
        try {
            JSONObject json = new JSONObject(paramsJson);
            Map<String, String> params = new HashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                params.put(key, String.valueOf(json.get(key)));
            }
            addCustomParamsInStepEvent(eventCategory, params);
        } catch (Throwable e) {
            GPMLogger.w("[GemModule] addCustomParamsInStepEvent parse json failed");
        }
    }

    @Override
    public void postEvent(String eventName, String dataJson) {
        try {
            JSONObject json = new JSONObject(dataJson);
            Map<String, String> dataList = new HashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                dataList.put(key, String.valueOf(json.get(key)));
            }
            postEvent(eventName, dataList);
        } catch (Throwable e) {
            GPMLogger.w("[GemModule] postEvent parse json failed");
        }
    }

    /**
     * Only ever runs on the work thread, from the saveFps task and from collectFpsSync. It quietly
     * ignores a missing collector and any exception.
     */
    private void saveFpsSync(final float aveFps, final int maxFps, final int minFps,
                             final int calCount, final int ltCount1, final int ltCount2, final int ltCount3, final int lfps1, final int lfps2, final int lfps3, final String fpsDots) {
        try {
            if (mGameCollector != null) {
                mGameCollector.saveGSDKFps(aveFps, maxFps, minFps, calCount, ltCount1, ltCount2, ltCount3, lfps1, lfps2, lfps3, fpsDots);
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Builds a level summary from Routine's FPS samples using the thresholds in the collector's
     * ControllerInfo. With samples 60, 48, 45, lfps1=20, lfps2=30, lfps3=50 and fcntx0=3: the
     * average is 51, max 60, min 45, spot3=2, the 60→48 drop makes fcnt2=1, the 48→45 change makes
     * dotCntOfFrnx0=1, and the dots are "60.0,48.0,45.0,".
     */
    private void collectFpsSync() {
        try {
            if (mGameCollector == null) {
                GPMLogger.w("[GemModule] collectFpsSync: null == mGameCollector");
                return;
            }

            ControllerInfo info = mGameCollector.getControllerInfo();
            List<Float> list = Routine.getFpsList();
            // An empty buffer or a missing ControllerInfo skips the summary, so nothing is saved
            // and the division by list.size() below is never reached.
            if (list.size() == 0 || info == null) {
                GPMLogger.w("frames buffer is zero");
                return;
            }

            //小于lfps1
            int spot1 = 0;
            //小于lfps2
            int spot2 = 0;
            //小于lfps3
            int spot3 = 0;
            //上一个帧率
            float fcnt1 = -1;
            //下降大于10
            int fcnt2 = 0;
            //下降4~10
            int fcnt3 = 0;
            // 波动范围小于fcntx0
            int dotCntOfFrnx0 = 0;
            //FPS 点
            StringBuilder sb = new StringBuilder();
            //平均FPS
            float aveFps = 0f;
            float maxFps = 0f;
            float minFps = 10000000f;
            for (Float item : list) {

                float fps = item;
                aveFps += fps;

                if (minFps > fps) {
                    minFps = fps;
                }

                if (maxFps < fps) {
                    maxFps = fps;
                }

                // The buckets do not overlap: each sample is counted only in the first band it
                // falls below, so spot2 counts samples from lfps1 up to lfps2.
                if (fps < info.lfps1) {
                    spot1++;
                } else {
                    if (fps < info.lfps2) {
                        spot2++;
                    } else {
                        if (fps < info.lfps3) {
                            spot3++;
                        }
                    }
                }

                sb.append(fps + ",");
                // A diff is only taken when the previous sample was above zero. The first sample
                // is never compared, and neither is a sample that follows a 0 fps sample.
                if (fcnt1 > 0) {
                    float diff = fps - fcnt1;
                    if (diff < -10) {
                        fcnt2++;
                    } else {
                        // A drop of exactly 4 counts in neither bucket, because -4 is not below
                        // -4; a drop of exactly 10 counts in fcnt3.
                        if (diff >= -10 && diff < -4) {
                            fcnt3++;
                        }
                    }

                    if (Math.abs(diff) <= info.fcntx0) {
                        dotCntOfFrnx0++;
                    }
                }

                fcnt1 = fps;
            }

            aveFps = aveFps / list.size();
            // The arguments are passed by position. fcnt2, fcnt3 and dotCntOfFrnx0 go in as
            // ltCount1 to ltCount3, and spot1 to spot3 as lfps1 to lfps3. The max and min are
            // truncated to int, so 59.9 becomes 59.
            saveFpsSync(aveFps, (int) maxFps, (int) minFps, list.size(), fcnt2, fcnt3, dotCntOfFrnx0, spot1, spot2, spot3, sb.toString());
        } catch (Throwable e) {

        }
    }

}
