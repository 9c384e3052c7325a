/*
 * Serves as the entry point a game calls into. It loads the native library, sets up one session
 * through initContext, builds up to two reporting modules, and then sends each public call on to
 * those modules. Most calls pass two gates in turn: first the agent-wide cloud-control strategy,
 * then each module's own strategy, and a module that rejects the feature is skipped. The module
 * list is empty until initContext runs, so methods that only loop over modules do nothing before
 * it. The checkDCLS queries return the answer of the first module that accepts them, or -1.
 */
package com.tencent.gcloud.gpm.portal;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.gcloud.gpm.apm.ApmInfoMgr;
import com.tencent.gcloud.gpm.apm.ApmLocalStrategy;
import com.tencent.gcloud.gpm.apm.ApmModule;
import com.tencent.gcloud.gpm.apm.EngineMetaInfoHandler;
import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.gpm.cloudcontrol.GPMCCStrategy;
import com.tencent.gcloud.gpm.cloudcontrol.GemCCStrategy;
import com.tencent.gcloud.gpm.gem.GemModule;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.messageobserver.GeneralObserver;
import com.tencent.gcloud.gpm.reporter.RequestImp;
import com.tencent.gcloud.gpm.reporter.TDMReportExecStatusHelper;
import com.tencent.gcloud.gpm.template.CCStrategyTemplate;
import com.tencent.gcloud.gpm.template.GPMModuleTemplate;
import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;
import com.tencent.gcloud.gpm.utils.WeSightConnection;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GPMAgent {

    /**
     * Volatile so that, under the double-checked locking in getInstance, other threads see a fully
     * constructed agent.
     */
    private static volatile GPMAgent sInstance;
    /**
     * Set by initContext once a context is resolved and before any module is built, so any later
     * call returns 10001 even if module setup in the earlier call reported a failure.
     */
    private boolean mIsInitContext;
    /**
     * Stays null until initContext or disableDomCDNDomain fetches the session singleton.
     */
    private SessionState mSessionState = null;
    private DeviceInfoHelper mDeviceInfoHelper;
    private Context mContext;
    /**
     * Holds modules in the order initContext added them, APM before GEM. That order decides which
     * module answers getErrorMsg and the checkDCLS queries. Only initContext appends to this list.
     */
    private List<GPMModuleTemplate> mSDKKitList = new ArrayList<GPMModuleTemplate>();
    /**
     * Agent-wide gate, checked before any per-module strategy. A feature it rejects is never
     * forwarded, even to a module that would accept it.
     */
    private CCStrategyTemplate mCCStrategy = new GPMCCStrategy();
    private TDMReportExecStatusHelper mTdmReporterExecStatusHelper;
    /**
     * Cache for getApplication. Because it is static, the reflective lookup is repeated only until
     * it succeeds once.
     */
    private static Application mApplication = null;

    /**
     * The ordinals act as bit masks against initContext's config: None is 0, APM is 1 and GEM is
     * 2. So config 1 drops APM, 2 drops GEM, 3 drops both and 0 keeps both.
     */
    enum GPMComponentDisableOption {
        GPMComponentDisableNone,
        GPMComponentDisableAPM,
        GPMComponentDisableGEM,
    }

    static {
        // Runs when the class is first loaded. If the native library cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError, the class fails to initialize, and none
        // of its methods can be used.
        System.loadLibrary("GPM");
    }

    public static void SetPerfSightUploadURL(String urlStr) {
        RequestImp.SetUploadURL(urlStr);
    }

    /**
     * Fallback check on a fixed path in the shared temporary directory. Only the file's presence
     * matters; its content is never read.
     */
    private static void checkVerboseMode() {
        File debugFile = new File("/data/local/tmp/" + "__apmtmode");
        if (debugFile.exists()) {
            manualOpenVerboseMode();
        }
    }

    /**
     * Checks the app's own files directory first, which getFileStreamPath resolves the name into,
     * and checks the shared temporary path only when nothing is found there. A marker in either
     * place turns verbose mode on.
     */
    private void doCheckVerboseMode(Context context) {
        File debugFile = context.getFileStreamPath("__apmtmode");
        if ((debugFile != null) && debugFile.exists()) {
            manualOpenVerboseMode();
        } else {
            checkVerboseMode();
        }
    }

    /**
     * Finds the process Application without being given a Context, by calling the hidden framework
     * class ActivityThread through reflection: first its static currentActivityThread, then
     * getApplication on the returned object. On any reflective failure the exception is logged and
     * null is returned, and the lookup is tried again on the next call.
     */
    public static Application getApplication() {
        GPMLogger.e("begin to call get  context");
        if (mApplication == null) {
            Class<?> activityThread = null;
            Object activityThreadObject = null;
            try {
                activityThread = Class.forName("android.app.ActivityThread");
                Method method = activityThread.getMethod("currentActivityThread");
                // The receiver is null because currentActivityThread is a static method.
                activityThreadObject = method.invoke(null, (Object[]) null);
                Method method2 = activityThread.getMethod("getApplication");
                mApplication = (Application) method2.invoke(activityThreadObject, (Object[]) null);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                GPMLogger.e("begin to call get  context " + e.getMessage());
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                GPMLogger.e("begin to call get  context " + e.getMessage());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                GPMLogger.e("begin to call get  context " + e.getMessage());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                GPMLogger.e("begin to call get  context " + e.getMessage());
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                GPMLogger.e("begin to call get  context " + e.getMessage());
            }
        }
        return mApplication;
    }

    /**
     * The unsynchronized first check keeps later calls lock-free. The second check inside the lock
     * stops two threads that both saw null from each creating an agent. The constructor is public,
     * so only this path guarantees the shared instance.
     */
    public static GPMAgent getInstance() {
        if (sInstance == null) {
            synchronized (GPMAgent.class) {
                if (sInstance == null) {
                    sInstance = new GPMAgent();
                }
            }
        }
        return sInstance;
    }

    public GPMAgent() {
        // Takes the reporter's status helper singleton; initContext later passes it to every
        // module it builds.
        mTdmReporterExecStatusHelper = TDMReportExecStatusHelper.getInstance();
        mIsInitContext = false;
    }

    /**
     * Stores the SDK version string under a fixed key in a private shared preferences file. The
     * value is written only when the stored one differs, so repeated runs at the same version
     * leave the file alone. It needs mContext, so it can only do anything after initContext has
     * set it.
     */
    private void initBuglyShareReport() {
        if (mContext == null) {
            GPMLogger.e("Init Bugly failed");
            return;
        }

        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences shareSp = mContext.getSharedPreferences("BuglySdkInfos", 0);
        if (shareSp != null) {

            String sdkAppId = shareSp.getString("b563002ef4", "N/A");
            // A missing key yields the default, which never equals the version, so the first run
            // always writes. The null and default tests are already covered by the final
            // inequality.
            if (sdkAppId == null || sdkAppId.equals("N/A") || !sdkAppId.equals("8.3.2.2.2.20")) {
                SharedPreferences.Editor editor = shareSp.edit();
                editor.putString("b563002ef4", "8.3.2.2.2.20");
                // commit writes synchronously and blocks the calling thread until the file is
                // saved, unlike apply.
                editor.commit();
            }
        }
    }

    /**
     * Turns on debug and verbose output in both the Java logger and the native side; nothing in
     * this class switches them back off.
     */
    private static void manualOpenVerboseMode(){
        GPMLogger.v("verbose mode");
        GPMLogger.enableDebugMode();
        GPMLogger.enableVerboseMode();
        GPMNativeHelper.enableDebugMode();
        GPMNativeHelper.enableVerboseMode();
    }
    public static void startUpFinish() {
        ApmModule.startUpFinish();
    }

    /**
     * Sent to every module with no cloud-control gate. It is meant to be called once per frame, so
     * each call is one loop over at most two modules.
     */
    public void PostFrame() {
        for (GPMModuleTemplate temp : mSDKKitList) {
            temp.PostFrame();
        }
    }

    /**
     * For the main strategy type, each module is first told whether to end scenes automatically,
     * and then the value is stored in the local strategy singleton. Other types are only stored.
     */
    public void SetLocalStrategy(int type, boolean open) {
        if (type == ApmLocalStrategy.StrategyType.kMain.ordinal()) {
            for (GPMModuleTemplate temp : mSDKKitList) {
                temp.AutoEndScene(open);
            }
        }
        ApmLocalStrategy.getInstance().SetLocalStrategy(type, open);
    }

    public void TraceRoute(String url) {
        // Sent to every module with no feature check.
        for (GPMModuleTemplate temp : mSDKKitList) {
            temp.TraceRoute(url);
        }
    }

    /**
     * 	脏眼游戏自定义参数
     * @param params 用户参数
     */
    public void addCustomParamsInGame(Map<String, String> params) {
        // Custom game parameters share the level-finish switch, so turning that feature off in
        // cloud control also drops these parameters.
        if (!mCCStrategy.isFeatureEnabled("MARK_LEVEL_FIN"))
        {
            return;
        }
        // Each module is checked on its own. For example, if APM accepts and GEM rejects, only APM
        // receives the map and GEM's rejection is logged as an error.
        for (GPMModuleTemplate module : mSDKKitList) {
            if (module.getCCStrategy().isFeatureEnabled("MARK_LEVEL_FIN")) {
                module.addCustomParamsInGame(params);
            } else {
                GPMLogger.e("addCustomParamsInGame ignored by " + module.getModuleName());
            }
        }
    }

    /**
     * 	脏眼游戏自定义步骤事件参数
     * @param eventName 用户参数所属事件
     * @param params 用户参数
     */
    public void addCustomParamsInStepEvent(String eventName, Map<String, String> params) {
        // Custom step-event parameters use the same switch as postStepEvent and
        // linkStepEventSession.
        if (!mCCStrategy.isFeatureEnabled("POST_STEP_EVENT"))
        {
            return;
        }
        for (GPMModuleTemplate module : mSDKKitList) {
            if (module.getCCStrategy().isFeatureEnabled("POST_STEP_EVENT")) {
                module.addCustomParamsInStepEvent(eventName, params);
            } else {
                GPMLogger.e("addCustomParamsInStepEvent ignored by " + module.getModuleName());
            }
        }
    }

    public void beginExtTag(String tagName) {
        if (!mCCStrategy.isFeatureEnabled("EXT_TAG_FUNC"))
        {
            return;
        }
        // Extended tags share one switch, EXT_TAG_FUNC, for both begin and end, so a pair is
        // either sent whole or dropped whole by a given module.
        for (GPMModuleTemplate module : mSDKKitList) {
            if (module.getCCStrategy().isFeatureEnabled("EXT_TAG_FUNC")) {
                module.beginExtTag(tagName);
            } else {
                GPMLogger.d("beginExtTag ignored by " + module.getModuleName());
            }
        }
    }

    public void beginTag(String tagName) {
        if (!mCCStrategy.isFeatureEnabled("TAG_FUNC"))
        {
            return;
        }
        // Plain tags are gated by TAG_FUNC, the same switch endTag checks.
        for (GPMModuleTemplate module : mSDKKitList) {
            if (module.getCCStrategy().isFeatureEnabled("TAG_FUNC")) {
                module.beginTag(tagName);
            } else {
                GPMLogger.d("beginTag ignored by " + module.getModuleName());
            }
        }
    }

    /**
     * 	通过qcc库获取设备性能评分
     * @param commandLine 数据加密
     * @param data 数据加密
     * @param platformType 数据加密
     */
    public int checkDCLSByQcc(String commandLine, String data, String platformType) {
        if (!mCCStrategy.isFeatureEnabled("CHECK_DECLS_BY_QCC"))
        {
            return -1;
        }
        // Only the first module whose strategy accepts the feature is asked, and its return value
        // is passed straight back; later modules are never called. If both modules exist and both
        // accept, only APM answers.
        for (GPMModuleTemplate module : mSDKKitList) {
            if (module.getCCStrategy().isFeatureEnabled("CHECK_DECLS_BY_QCC")) {
                return module.checkDCLSByQcc(commandLine, data, platformType);
            } else {
                GPMLogger.d("checkDCLSByQcc ignored by " + module.getModuleName());
            }
        }
        return -1;
    }

    /**
     * 	同步获取设备性能评分; 扫描设备性能（方法内部同步扫描）;注意如果在主线程调用本方法可能导致短暂卡顿，建议在子线程中使用它
     * @param commandLine 数据加密
     * @param data 数据加密
     * @param platformType 数据加密
     */
    public int checkDCLSByQccSync(String commandLine, String data, String platformType) {
        if (!mCCStrategy.isFeatureEnabled("CHECK_DECLS_BY_QCC_SYNC"))
        {
            return -1;
        }
        // Follows the same first-accepting-module rule as checkDCLSByQcc, under its own feature
        // key.
        for (GPMModuleTemplate module : mSDKKitList) {
            if (module.getCCStrategy().isFeatureEnabled("CHECK_DECLS_BY_QCC_SYNC")) {
                return module.checkDCLSByQccSync(commandLine, data, platformType);
            } else {
                GPMLogger.d("checkDCLSByQccSync ignored by " + module.getModuleName());
            }
        }
        return -1;
    }

    /**
     * 	通过表格数字进行分类
     * @param Ramsize 内存大小
     * @param CPURank CPU天梯图排名，越低越好
     * @param GPURank GPU天梯图排名，越低越好
     * @param curRank 期望达到的天梯速度，100表示持平，范围0-100
     */
    public int checkDCLSByString(String Ramsize, String CPURank, String GPURank, String curRank) {
        if (!mCCStrategy.isFeatureEnabled("FEATURE_CHECK_DECLS_BY_STRING"))
        {
            return -1;
        }
        // The agent gate and the per-module gate use different feature keys here, so both must be
        // enabled for a module to be asked.
        for (GPMModuleTemplate module : mSDKKitList) {
            if (module.getCCStrategy().isFeatureEnabled("CHECK_DECLS_BY_QCC")) {
                return module.checkDCLSByString(Ramsize, CPURank, GPURank, curRank);
            } else {
                GPMLogger.d("checkDCLSByString ignored by " + module.getModuleName());
            }
        }
        return -1;
    }

    public void detectInTimeout() {
        if (!mCCStrategy.isFeatureEnabled("DETECH_IN_TIMEOUT"))
        {
            return;
        }
        // Rejected modules are skipped silently here, with no log line as most other forwarders
        // give.
        for (GPMModuleTemplate module : mSDKKitList) {
            if (module.getCCStrategy().isFeatureEnabled("DETECH_IN_TIMEOUT")) {
                module.detectInTimeout();
            }
        }
    }

    public void disableDomCDNDomain() {
        // Only touches the session singleton, so it works before initContext as well as after.
        mSessionState = SessionState.getInstance();
        mSessionState.disableDomCDNURL();
        GPMLogger.v("Overseas URL");
    }

    public void enableApmStepEvent() {
        // Sent to every module without any feature check.
        for (GPMModuleTemplate module : mSDKKitList) {
            module.enablePostEventFunc();
        }
    }

    /**
     * 	启用 debug 模式开关
     */
    public void enableDebugMode() {
        if (!mCCStrategy.isFeatureEnabled("ENABLED_DEBUG_MODE"))
        {
            return;
        }
        // Rejected modules are skipped without a log line.
        for (GPMModuleTemplate module : mSDKKitList) {
            if (module.getCCStrategy().isFeatureEnabled("ENABLED_DEBUG_MODE")) {
                module.enableDebugMode();
            }
        }
    }

    public void endExtTag(String tagName) {
        if (!mCCStrategy.isFeatureEnabled("EXT_TAG_FUNC"))
        {
            return;
        }
        // Must be gated on the same key as beginExtTag so that a module which started a tag also
        // receives its end.
        for (GPMModuleTemplate module : mSDKKitList) {
            if (module.getCCStrategy().isFeatureEnabled("EXT_TAG_FUNC")) {
                module.endExtTag(tagName);
            } else {
                GPMLogger.d("endExtTag ignored by " + module.getModuleName());
            }
        }
    }

    public void endTag() {
        if (!mCCStrategy.isFeatureEnabled("TAG_FUNC"))
            return;

        for (GPMModuleTemplate module : mSDKKitList) {
            if (module.getCCStrategy().isFeatureEnabled("TAG_FUNC")) {
                module.endTag();
            } else {
                GPMLogger.d("endTag ignored by " + module.getModuleName());
            }
        }
    }

    public int getApmInfo(int type, boolean bSync) {
        // Returns -1 until initContext has stored a context; after that it returns the info
        // manager's result unchanged.
        if (mContext == null) {
            return -1;
        }
        return ApmInfoMgr.getInstance().getInfo(mContext, type, bSync);
    }

    public int getDiskStorageAvailableSizeInKiB() {
        if (mContext == null) {
            return -1;
        }
        try {
            // getRight gives a boxed Long, which is narrowed to int and shifted left by ten, the
            // same as multiplying by 1024. For example, 2048 becomes 2097152. Any exception,
            // including a null or non-Long value, gives -2; -1 means initContext has not run.
            int ret = ((Long)(DeviceInfoHelper.getInternalFlashSz(mContext).getRight())).intValue() << 10;
            GPMLogger.d("FreeDisk size: " + ret);
            return ret;
        } catch (Exception e) {
            GPMLogger.e("getDiskStorageAvailableSizeInKiB: " + e.getMessage());
            return -2;
        }
    }
    /**
     * 	获取错误消息
     * @param errorCode 错误码
     */
    public String getErrorMsg(int errorCode) {
        GPMModuleTemplate module;
        // Only the first module translates codes, which is APM whenever it was built. With no
        // modules, for example before initContext, the code is echoed back in a fixed text.
        Iterator<GPMModuleTemplate> iterator = mSDKKitList.iterator();
        if (iterator.hasNext()) {
            module = (GPMModuleTemplate) iterator.next();
            return module.getErrorMsg(errorCode);
        } else {
            return "unknow error: " + errorCode;
        }
    }

    public String getSDKDefinedDeviceID() {
        // Returns an empty string while no context is set. After initContext, the id comes from
        // the session singleton set up there.
        if (mContext == null) {
            return "";
        }
        return SessionState.getInstance().getUniversalSessionId();
    }

    public String getSDKVersion() {
        GPMLogger.v("GetSDKVersion");
        return "8.3.2.2.2.20";
    }

    public int initContext(Context context, String appKey, String openId, boolean isChina,
            int config) {
        // The log observer is installed first, so even the early rejections below are reported
        // through it.
        GPMLogger.setLogObserver(new GeneralObserver("GPMOnLog", false));
        // The order of checks decides the code when several apply: a cloud-control rejection
        // (10003) wins over a repeated call (10001), which wins over a missing context (10002).
        if (!mCCStrategy.isFeatureEnabled("INIT")) {
            GPMLogger.e("ignored by cc");
            return 10003;
        }
        if (mIsInitContext) {
            GPMLogger.e("InitContext has benn invoked");
            return 10001;
        }
        if (context == null)
        {
            // With no caller context, falls back to the reflective Application lookup. If that
            // also fails, the agent stays uninitialized and a later call can try again.
            mContext = getApplication();
            if (mContext == null)
            {
                GPMLogger.e("get Context is null");
                return 10002;
            }
        }
        else
        {
            mContext = context;
        }
        // Marked before anything else can fail, so from here on a repeated call is rejected even
        // if module setup below reports an error.
        mIsInitContext = true;
        // Only the application context is kept, both locally and in mContext, so an Activity
        // passed by the caller is not held.
        Context hostApplicationContext = mContext = mContext.getApplicationContext();
        // Runs before any module is built, so their setup can already log verbosely.
        doCheckVerboseMode(hostApplicationContext);
        initBuglyShareReport();
        mDeviceInfoHelper = new DeviceInfoHelper(mContext, "1.0");
        mSessionState = SessionState.getInstance();
        // Session state must be ready before the modules are created, because each module receives
        // this same instance along with the device info.
        mSessionState.initSessionState(mContext, appKey, mDeviceInfoHelper.mBundleId,
                mDeviceInfoHelper.mAppDistVersion, mDeviceInfoHelper.mAppBuildVersion, openId, isChina);
        // Hands the two ids the session has just produced to the connection helper.
        WeSightConnection.setConnectionUUids(mSessionState.getUniversalSessionId(), mSessionState.getSessionId(), "");
        // For the China region, the native side is also put into debug mode.
        if (isChina) {
            GPMNativeHelper.enableDebugMode();
        }
        // Each module is built only when its bit is clear in config. APM receives a strategy built
        // from the region flag and the context; GEM receives one built with no arguments.
        if ((GPMComponentDisableOption.GPMComponentDisableAPM.ordinal() & config) == 0) {
            ApmModule apmModule = new ApmModule("APM", appKey,new APMCCStrategy(isChina, mContext ),
                    mTdmReporterExecStatusHelper, mSessionState, mDeviceInfoHelper);
            mSDKKitList.add(apmModule);
        }
        if ((GPMComponentDisableOption.GPMComponentDisableGEM.ordinal() & config) == 0) {
            GemModule gemModule = new GemModule("GEM", appKey,new GemCCStrategy(),
                    mTdmReporterExecStatusHelper, mSessionState, mDeviceInfoHelper);
            mSDKKitList.add(gemModule);
        }
        // Stays 0 when no module accepts INIT, or when config disabled both modules.
        int flag = 0;
        for (GPMModuleTemplate module : mSDKKitList) {
            if (module.getCCStrategy().isFeatureEnabled("INIT")) {
                module.setContext(mContext);
                // Each accepting module overwrites flag, so the returned value is that of the last
                // module initialized. With both modules built, GEM's result replaces APM's.
                flag = module.initContext(appKey, openId, isChina);
            } else {
                GPMLogger.e("initContext ignored by " + module.getModuleName());
            }
        }
        GPMLogger.w("GPM init finished");
        return flag;
    }

    public void initStepEventContext() {

    }

    public void linkStepEventSession(String sSessionID) {
        if (!mCCStrategy.isFeatureEnabled("POST_STEP_EVENT"))
        {
            return;
        }
        // Every accepting module is linked to the same session id.
        for (GPMModuleTemplate module : mSDKKitList) {
            if (module.getCCStrategy().isFeatureEnabled("POST_STEP_EVENT")) {
                module.linkStepEventSession(sSessionID);
            } else {
                GPMLogger.d("linkStepEventSession ignored by " + module.getModuleName());
            }
        }
    }

    public void markLevelContinue() {
        // Sent to every module with no feature check, as is markLevelPause.
        for (GPMModuleTemplate module : mSDKKitList) {
            module.markLevelContinue();
        }
    }

    public void markLevelFin() {
        if (!mCCStrategy.isFeatureEnabled("MARK_LEVEL_FIN"))
        {
            return;
        }
        GPMLogger.v("MarkLevelFin: ");
        for (GPMModuleTemplate module : mSDKKitList) {
            if (module.getCCStrategy().isFeatureEnabled("MARK_LEVEL_FIN")) {
                module.markLevelFin();
            } else {
                GPMLogger.e("markLevelFin ignored by " + module.getModuleName());
            }
        }
    }

    public void markLevelLoad(String levelName) {
        // Unlike most gates here, a cloud-control rejection on this path is logged as an error.
        if (!mCCStrategy.isFeatureEnabled("MARK_LEVEL_LOAD"))
        {
            GPMLogger.e("MarkLevelLoad disabled by cc");
            return;
        }
        GPMLogger.v("MarkLevelLoad: " + levelName);
        for (GPMModuleTemplate module : mSDKKitList) {
            if (module.getCCStrategy().isFeatureEnabled("MARK_LEVEL_LOAD")) {
                module.markLevelLoad(levelName);
            } else {
                GPMLogger.e("MarkLevelLoad ignored by " + module.getModuleName());
            }
        }
    }

    public void markLevelLoadCompleted() {
        if (!mCCStrategy.isFeatureEnabled("MARK_LEVEL_LOAD_COMPLETED"))
        {
            return;
        }
        for (GPMModuleTemplate module : mSDKKitList) {
            if (module.getCCStrategy().isFeatureEnabled("MARK_LEVEL_LOAD_COMPLETED")) {
                module.markLevelLoadCompleted();
            } else {
                GPMLogger.e("markLevelLoadCompleted ignored by " + module.getModuleName());
            }
        }
    }

    public void markLevelPause() {
        for (GPMModuleTemplate module : mSDKKitList) {
            module.markLevelPause();
        }
    }

    /**
     * 	发送定位数据（发送相应步骤的定位数据）
     * @param x x 轴坐标
     * @param y y 轴坐标
     * @param z z 轴坐标
     * @param ax x 轴角度
     * @param ay y 轴角度
     * @param az z 轴角度
     */
    public void postCoordinates(float x, float y, float z, float ax, float ay, float az) {
        if (!mCCStrategy.isFeatureEnabled("POST_TRACK_STATE"))
        {
            return;
        }
        // The six floats are passed through unchanged, in the same order, to each accepting
        // module.
        for (GPMModuleTemplate module : mSDKKitList) {
            if (module.getCCStrategy().isFeatureEnabled("POST_TRACK_STATE")) {
                module.postCoordinates(x, y, z, ax, ay, az);
            } else {
                GPMLogger.d("postCoordinates ignored by " + module.getModuleName());
            }
        }
    }

    /**
     * 	发送事件
     * @param strEventId 事件ID
     * @param customParams 自定义参数
     */
    public void postEvent(String strEventId, Map<String, String> customParams) {
        if (!mCCStrategy.isFeatureEnabled("POST_EVENT"))
        {
            return;
        }
        for (GPMModuleTemplate module : mSDKKitList) {
            if (module.getCCStrategy().isFeatureEnabled("POST_EVENT")) {
                module.postEvent(strEventId, customParams);
            } else {
                GPMLogger.d("postEvent map ignored by " + module.getModuleName());
            }
        }
    }

    /**
     * 	发送网络延迟
     * @param netLatency 网络延迟(ms)
     */
    public void postNetLatency(int netLatency) {
        if (!mCCStrategy.isFeatureEnabled("POST_NETWORK_LATENCY"))
        {
            return;
        }
        for (GPMModuleTemplate module : mSDKKitList) {
            if (module.getCCStrategy().isFeatureEnabled("POST_NETWORK_LATENCY")) {
                module.postNetLatency(netLatency);
            } else {
                GPMLogger.d("postNetLatency ignored by " + module.getModuleName());
            }
        }
    }

    /**
     * 	发生步骤事件
     * @param eventId 步骤事件ID
     * @param stepId 此次步骤事件ID
     * @param stepState 步骤事件状态
     * @param stepCode 步骤事件代码
     * @param stepName 步骤事件名称
     * @param errorCode 错误代码
     */
    public void postStepEvent(String eventId, int stepId, int stepState, int stepCode,
            String stepName, String errorCode, boolean isBlocking, boolean isSendImmediately) {
        if (!mCCStrategy.isFeatureEnabled("POST_STEP_EVENT"))
        {
            return;
        }
        // All eight arguments, including the blocking and send-immediately flags, reach each
        // accepting module unchanged.
        for (GPMModuleTemplate module : mSDKKitList) {
            if (module.getCCStrategy().isFeatureEnabled("POST_STEP_EVENT")) {
                module.postStepEvent(eventId, stepId, stepState, stepCode, stepName, errorCode,
                        isBlocking, isSendImmediately);
            } else {
                GPMLogger.d("postStepEvent ignored by " + module.getModuleName());
            }
        }
    }

    /**
     * 	保存当前场景的帧率数据
     * @param curFps 当前场景的实时帧率
     * @param min 帧率的最小值
     * @param max 帧率的最大值
     * @param average 帧率的平均值
     * @param avgCpu 当前场景cpu占用最值和平均值
     * @param maxCpu 当前场景cpu占用最值和平均值
     * @param minCpu 当前场景cpu占用最值和平均值
     * @param maxMem 当前场景内存占用最大值
     * @param minMem 当前场景内存占用最小值
     * @param avgTemperature 当前场景平均温度
     * @param levelName 保存帧率的场景名称
     */
    public void saveFps(float curFps, int min, int max, int average, int avgCpu, int maxCpu,
            int minCpu, int maxMem, int minMem, int avgTemperature, String levelName) {
        if (!mCCStrategy.isFeatureEnabled("SAVE_FPS"))
        {
            return;
        }
        GPMLogger.v("SaveFps: " + levelName);
        // Every scene statistic is forwarded as given; nothing here checks that min, max and
        // average are consistent.
        for (GPMModuleTemplate module : mSDKKitList) {
            if (module.getCCStrategy().isFeatureEnabled("SAVE_FPS")) {
                module.saveFps(curFps, min, max, average, avgCpu, maxCpu, minCpu, maxMem, minMem,
                        avgTemperature, levelName);
            } else {
                GPMLogger.w("saveFps ignored by " + module.getModuleName());
            }
        }
    }

    public void saveGpuInfo(String info) {
        // Shares the level-load switch, so disabling level loads in cloud control also drops GPU
        // info.
        if (!mCCStrategy.isFeatureEnabled("MARK_LEVEL_LOAD"))
        {
            return;
        }
        GPMLogger.i("SaveGpuInfo: " + info);
        for (GPMModuleTemplate module : mSDKKitList) {
            if (module.getCCStrategy().isFeatureEnabled("MARK_LEVEL_LOAD")) {
                module.saveGpuInfo(info);
            } else {
                GPMLogger.i("saveFps ignored by " + module.getModuleName());
            }
        }
    }

    public void scanWifiInfo() {
        // Sent to every module with no feature check.
        for (GPMModuleTemplate module : mSDKKitList) {
            module.ScanWifiInfo();
        }
    }

    /**
     * 	设置预设置的机型分级结果，不调用此方法，将采用内置的机型分级结果
     * @param deviceClass 自定义机型分级结果
     */
    public void setDefinedDeviceClass(int deviceClass) {
        if (!mCCStrategy.isFeatureEnabled("DEF_DCLS"))
        {
            return;
        }
        // Rejected modules are skipped without a log line.
        for (GPMModuleTemplate module : mSDKKitList) {
            if (module.getCCStrategy().isFeatureEnabled("DEF_DCLS")) {
                module.setDefinedDeviceClass(deviceClass);
            }
        }
    }

    public void setEngineMetaInfo(int iType, String szEngineVersion, int commitBase, String szSystemName,
            String szSystemVersion, String engineOptions, int graphicsLevel, int inputEventType,
            int usingRenderThread, int usingAssetsCache, int isHotPatch) {

        // Maps the integer engine code: 1 is Unity, 2 is Unreal, and anything else stays UnKnow.
        // The data goes to the engine meta info singleton rather than to the modules, so no
        // feature gate applies and it can be called before initContext.
        EngineMetaInfoHandler.EngineType engineType = EngineMetaInfoHandler.EngineType.UnKnow;
        if(iType == 1) {
            engineType = EngineMetaInfoHandler.EngineType.Unity;
        }
        else if(iType == 2) {
            engineType = EngineMetaInfoHandler.EngineType.Unreal;
        }
        EngineMetaInfoHandler engineMetaInfoHandler = EngineMetaInfoHandler.getEngineMetaInfo();
        engineMetaInfoHandler.setEngineMetaInfo(engineType, szEngineVersion, commitBase, szSystemName, szSystemVersion,
                engineOptions, graphicsLevel, inputEventType, usingRenderThread, usingAssetsCache, isHotPatch);
    }

    public void setOpenId(String openid) {
        if (!mCCStrategy.isFeatureEnabled("SET_OPENID"))
        {
            return;
        }
        // Rejected modules are skipped silently.
        for (GPMModuleTemplate module : mSDKKitList) {
            if (module.getCCStrategy().isFeatureEnabled("SET_OPENID")) {
                module.setOpenId(openid);
            }
        }
    }

    public void setQulaity(int per, int type) {
        if (!mCCStrategy.isFeatureEnabled("SET_QUALITY"))
        {
            return;
        }
        for (GPMModuleTemplate module : mSDKKitList) {
            if (module.getCCStrategy().isFeatureEnabled("SET_QUALITY")) {
                module.setQulaity(per, type);
            } else {
                GPMLogger.d("setQulaity ignored by " + module.getModuleName());
            }
        }
    }

    public void setServerInfo(String strAddress, String strLoginStatus) {
        if (!mCCStrategy.isFeatureEnabled("SET_SERVERINFO"))
        {
            return;
        }
        // Rejected modules are skipped silently.
        for (GPMModuleTemplate module : mSDKKitList) {
            if (module.getCCStrategy().isFeatureEnabled("SET_SERVERINFO")) {
                module.setServerInfo(strAddress, strLoginStatus);
            }
        }
    }

    public void setTargetFramerate(int framerate) {
        // Sent to every module with no feature check.
        for (GPMModuleTemplate module : mSDKKitList) {
            module.setTargetFramerate(framerate);
        }
    }

    public void setVersionIden(String identity) {
        if (!mCCStrategy.isFeatureEnabled("SET_VERSION_IDEN"))
        {
            return;
        }
        for (GPMModuleTemplate module : mSDKKitList) {
            if (module.getCCStrategy().isFeatureEnabled("SET_VERSION_IDEN")) {
                module.setVersionIden(identity);
            }
        }
    }

    /**
     * 	同步云端和设备本地的时间偏差
     * @param serverTime 服务器毫秒级时间戳
     */
    public void syncServerTime(long serverTime) {
        GPMLogger.d("syncServerTime");
        // Sent to every module without a gate. Per the doc comment, serverTime is a timestamp in
        // milliseconds.
        for (GPMModuleTemplate module : mSDKKitList) {
            module.syncServerTime(serverTime);
        }
    }

    /**
     * 	脏眼游戏自定义参数
     * @param customParams 用户参数
     */
    public void addCustomParamsInGame(String customParams) {
        if (!mCCStrategy.isFeatureEnabled("MARK_LEVEL_FIN"))
        {
            return;
        }
        // String form of the map overload, under the same level-finish switch.
        for (GPMModuleTemplate module : mSDKKitList) {
            if (module.getCCStrategy().isFeatureEnabled("MARK_LEVEL_FIN")) {
                module.addCustomParamsInGame(customParams);
            } else {
                GPMLogger.e("addCustomParamsInGame ignored by " + module.getModuleName());
            }
        }
    }

    /**
     * 	脏眼游戏自定义步骤事件参数
     * @param eventName 用户参数所属事件
     * @param customParams 用户参数
     */
    public void addCustomParamsInStepEvent(String eventName, String customParams) {
        if (!mCCStrategy.isFeatureEnabled("POST_STEP_EVENT"))
        {
            return;
        }
        // String form of the map overload, under the same step-event switch.
        for (GPMModuleTemplate module : mSDKKitList) {
            if (module.getCCStrategy().isFeatureEnabled("POST_STEP_EVENT")) {
                module.addCustomParamsInStepEvent(eventName, customParams);
            } else {
                GPMLogger.e("addCustomParamsInStepEvent ignored by " + module.getModuleName());
            }
        }
    }

    /**
     * 	发送事件
     * @param strEventId 事件ID
     * @param customParams 自定义参数
     */
    public void postEvent(String strEventId, String customParams) {
        if (!mCCStrategy.isFeatureEnabled("POST_EVENT"))
        {
            return;
        }
        // String form of the map overload of postEvent, under the same POST_EVENT switch.
        for (GPMModuleTemplate module : mSDKKitList) {
            if (module.getCCStrategy().isFeatureEnabled("POST_EVENT")) {
                module.postEvent(strEventId, customParams);
            } else {
                GPMLogger.d("postEvent ss ignored by " + module.getModuleName());
            }
        }
    }

    public void postEvent(int iDyeingID, String customParam) {
        if (!mCCStrategy.isFeatureEnabled("POST_EVENT"))
        {
            return;
        }
        for (GPMModuleTemplate module : mSDKKitList){
            if (module.getCCStrategy().isFeatureEnabled("POST_EVENT")) {
                // This overload takes a dyeing id instead of an event id and routes to the
                // modules' postDyeingEvent, still under the POST_EVENT switch.
                module.postDyeingEvent(iDyeingID, customParam);
            } else {
                GPMLogger.d("postEvent is ignored by " + module.getModuleName());
            }
        }
    }

    public void releaseStepEventContext() {
    }
}
