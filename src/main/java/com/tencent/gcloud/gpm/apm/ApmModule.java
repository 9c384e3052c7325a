/*
 * Forwards an app's scene, tag, event and startup reports to a native layer through
 * GPMNativeHelper, gated by the cloud strategy held in mAPMCCStrategy. initContext must run first:
 * it builds the helper objects, registers them for activity lifecycle callbacks, starts native
 * monitoring and sets mApmModelInit, which validCheck requires before almost every later call.
 * Scenes form a sequence of markLevelLoad, an optional markLevelLoadCompleted, then markLevelFin;
 * pause, continue and tag calls apply only while a scene is open. Each scene gets its own numeric
 * index, and the tag and level calls send that index with an action code. The static startUpFinish
 * thread waits on a semaphore that initContext releases.
 */
package com.tencent.gcloud.gpm.apm;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;

import com.tencent.gcloud.gpm.apm.app.AppFrameRate;
import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.matrix.backtrace.Backtrace;
import com.tencent.gcloud.gpm.portal.SessionState;
import com.tencent.gcloud.gpm.qcc.QccAgent;
import com.tencent.gcloud.gpm.receiver.ReceiverMgr;
import com.tencent.gcloud.gpm.reporter.RequestCosImp;
import com.tencent.gcloud.gpm.reporter.RequestImp;
import com.tencent.gcloud.gpm.reporter.TDMReportExecStatusHelper;
import com.tencent.gcloud.gpm.service.ServiceAgent;
import com.tencent.gcloud.gpm.stepevent.StepEventPortal;
import com.tencent.gcloud.gpm.template.CCStrategyTemplate;
import com.tencent.gcloud.gpm.template.GPMModuleTemplate;
import com.tencent.gcloud.gpm.utils.ActivityHelper;
import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;
import com.tencent.gcloud.gpm.utils.FileUtil;
import com.tencent.gcloud.gpm.utils.GPMLogger;
import com.tencent.gcloud.gpm.utils.WeSightConnection;
import com.tencent.gcloud.gpm.wifi.WifiScanner;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.Semaphore;

@SuppressLint({"NewApi"})
public class ApmModule extends GPMModuleTemplate {

    // Elapsed-realtime timestamp of the first startUpFinish call; zero means it has not been
    // called yet, and any other value makes later calls return at once.
    private static long mStartUpTIme = 0;
    // Starts with no permits, so the startup thread blocks until initContext releases it after
    // sIsFirstLaunch has been computed; if initContext returns early, that thread stays blocked.
    private static Semaphore mInitSem = new Semaphore(0);
    // Set by initContext from checkFirstLaunch before the semaphore release, so the startup thread
    // reads the final value.
    private static boolean sIsFirstLaunch = false;

    private String mOpenId = null;

    private APMCCStrategy mAPMCCStrategy = null;

    // Index handed to the next scene: markLevelLoad copies it into sBackwardStartIdx and then
    // increments it, so the first scene gets 30000, the next 30001, and so on. Both are instance
    // fields despite the prefix.
    private int sForwardStartIdx = 30000;
    // Index of the current scene, sent with every levelControl call for loads, tags and finishes;
    // before any scene it stays at 30000.
    private int sBackwardStartIdx = 30000;
    private String mCurrentSceneName = null;

    // Guards markLevelLoadCompleted so it is reported once per scene; markLevelLoad and
    // markLevelFin reset it.
    private boolean mIsLevelLoaded= false;
    // True after markLevelFin; markLevelLoad reads it to decide whether a repeated scene name is a
    // duplicate.
    private boolean mIsLevelFin = false;

    // Stored by setQulaity and sent only with the next markLevelLoad; other level actions pass 0.
    private int mFusionQuality = 0;

    private QccAgent mQccAgent = null;

    // Lets markLevelLoad query GPU info and set the related strategy flag only on the first scene.
    private boolean mIsGpuInfoNativeSet = false;
    // Names from beginTag; endTag pops the newest name, so tags close in reverse order. It holds
    // at most 8 entries and is cleared by each markLevelLoad.
    private Stack<String> mTagStack = new Stack<String>();

    private Routine mRoutine = null;
    private ReceiverMgr mReceiverMgr = null;
    private TrimMemMgr mTrimMemMgr = null;
    private StepEventPortal mStepPortal = null;

    // Set only at the very end of a successful initContext; most public methods check it, directly
    // or through validCheck.
    private boolean mApmModelInit = false;
    // Set near the start of initContext, so a second call returns -1 even if the first call
    // stopped early with 10003.
    private boolean mApmModelDuplicateInit = false;

    private boolean mBuglySet = false;
    private long mSyncServerTime = 0;
    private long mSyncLocalTime = 0;

    private ServiceAgent mServiceAgent = new ServiceAgent();

    // Wall-clock time of the latest markLevelLoad; markLevelLoadCompleted subtracts it to get
    // mSceneLoadTime.
    private long mSceneLoadTimestamp = 0;
    private int mSceneLoadTime = 0;

    private WifiScanner mWifiScanner = null;
    private VirtualDisplayListener mDisplayListener = null;

    // Starts empty so GetCSDeviceId knows it still has to fetch the id.
    private String mCrashSightDeviceId = "";

    // Wall-clock time of init or of the last server-info refresh; markLevelLoad refreshes again
    // once 30 hours have passed since this value.
    private long mInitTimeInMills = 0;
    private AppFrameRate mAppFrameRate= null;
    // True between markLevelPause and markLevelContinue; while set, tag calls and
    // markLevelLoadCompleted are rejected.
    private boolean mScenePause = false;

    public ApmModule(String appId,
        String appSecret,
        CCStrategyTemplate ccStrategyTemplate,
        TDMReportExecStatusHelper reportExecStatusHelper,
        SessionState sessionState,
        DeviceInfoHelper deviceInfoHelper) {
        super(appId, appSecret, ccStrategyTemplate, reportExecStatusHelper, sessionState, deviceInfoHelper);
    }

    // Fetches the device id only while none is cached and passes it to native code only when it is
    // non-empty. initContext and every markLevelLoad call it, so an id that becomes available
    // after init is still picked up.
    private void GetCSDeviceId() {
        if (mCrashSightDeviceId.isEmpty()) {
            mCrashSightDeviceId = WeSightConnection.GetCSDeviceId();
            if (!mCrashSightDeviceId.isEmpty()) {
                GPMNativeHelper.SetCsDeviceId(mCrashSightDeviceId);
            }
        }
    }

    // On API 30 and later, when the exit-info feature is enabled, asks ActivityManager for at most
    // one historical exit record of this package (pid 0 matches any process) and logs its reason,
    // status, PSS, RSS and timestamp; exceptions are caught and dropped.
    private void PostExitReason(){
        if (!mAPMCCStrategy.isFeatureEnabled("FEATURE_EXIT_INFO")){
            return;
        }
        if(Build.VERSION.SDK_INT >= 30){
            try{
                ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
                if(activityManager == null){
                    return;
                }
                List<ApplicationExitInfo> exitInfos =  activityManager.getHistoricalProcessExitReasons(mDeviceInfoHelper.mBundleId,0,1);
                // Anything other than exactly one record, including an empty list on a first
                // install, ends the method without logging.
                if(exitInfos == null || exitInfos.size() != 1){
                    return;
                }
                ApplicationExitInfo info = exitInfos.get(0);
                if(info != null){
                    String dumpString = "ExitReason " + info.getReason() + " " + info.getStatus() + " " + (int)info.getPss() + " " + (int)info.getRss()+ " " + info.getTimestamp() ;
                    GPMLogger.d(dumpString);
                }
            }catch (Exception e){

            }
        }
    }
    // Writes a fixed value under a fixed key in a separate preferences file when the stored value
    // is missing or different; once it has written, mBuglySet stops later calls from reading the
    // file again.
    private void buglyShare() {
        if (mContext == null) {
            return;
        }
        if (!mBuglySet) {
            SharedPreferences prefs = mContext.getSharedPreferences("BuglySdkInfos", 0);
            if (prefs != null) {
                String buglyVersion = prefs.getString("b563002ef4", "N/A");
                // A stored value equal to the fixed one causes no write and leaves mBuglySet
                // false.
                if (buglyVersion != null && !buglyVersion.equals("N/A")) {
                    if (!buglyVersion.equals("8.3.2.2.2.20")) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("b563002ef4", "8.3.2.2.2.20");
                        editor.commit();

                        mBuglySet = true;
                    }
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("b563002ef4", "8.3.2.2.2.20");
                    editor.commit();

                    mBuglySet = true;
                }
            }
        }
    }

    // Compares a "dist#build" key, such as "1.2#45", with the one saved by the previous launch and
    // always saves the new key. With nothing saved, the "N/A" default differs from any real key,
    // so a fresh install counts as a first launch; a missing context yields false.
    private boolean checkFirstLaunch() {
        String currentVersion = mDeviceInfoHelper.mAppDistVersion + '#' + mDeviceInfoHelper.mAppBuildVersion;

        String lastVersion = "";
        boolean isFirstLaunch = false;
        if (mContext != null) {
            SharedPreferences prefs = mContext.getSharedPreferences("apm_cfg", 0);
            if (prefs != null) {
                lastVersion = prefs.getString("apm_version_check", "N/A");
                isFirstLaunch = !lastVersion.equals(currentVersion);

                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putString("apm_version_check", currentVersion);
                    editor.commit();
                }
            }
        }
        GPMLogger.d("currentVersion :" + currentVersion + " " + lastVersion + " " + isFirstLaunch);
        return isFirstLaunch;
    }

    // A known open id is persisted; an unknown one is loaded from preferences, falling back to
    // "APM_HN", and pushed to native code, so reports always carry some user name.
    private void initCachedOpenId() {
        if (mOpenId != null) {
            SharedPreferences prefs = mContext.getSharedPreferences("apm_cfg", 0);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putString("apm_user_name", mOpenId);
                    editor.commit();
                }
            }
        }
        if (mOpenId == null) {
            SharedPreferences prefs = mContext.getSharedPreferences("apm_cfg", 0);
            if (prefs != null) {
                String name = prefs.getString("apm_user_name", "APM_HN");

                GPMLogger.d("retrive last login name : " + name);

                mOpenId = name;
                if (name != null) {
                    GPMNativeHelper.setOpenId(name);
                }
            }
        }
    }

    /**
     * 每次启动时在内置存储中创建一个空文件，以触发受Selinux访问限制的功能
     */
    private void preCreateFile() {
        //create empty file to trigger selinux cfg

        FileOutputStream fileOutputStream = null;
        // Mode 0 is private mode, which creates or truncates "tri_init" in the app's files
        // directory; the stream is closed right away because only the file's existence matters.
        try {
            fileOutputStream = mContext.openFileOutput("tri_init", 0);
            if (fileOutputStream == null) {
                return;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    //启动结束时间到达的回调
    public static void startUpFinish() {
        // Only the first call records a time and starts the thread.
        if (mStartUpTIme != 0) {
            return;
        }

        mStartUpTIme = SystemClock.elapsedRealtime();
        Thread startUpThread = new Thread(new Runnable() {
            public void run() {
                try {
                    long flagTime = 0;
                    // The process start time is read only when the SDK level is above 24;
                    // otherwise 0 is sent as the flag time.
                    if (Build.VERSION.SDK_INT > 24) {
                        flagTime = android.os.Process.getStartElapsedRealtime();
                    }
                    // Waits for initContext so that sIsFirstLaunch is final and native code is
                    // ready before the times are posted.
                    mInitSem.acquire();
                    GPMNativeHelper.postStartUpTime(mStartUpTIme, flagTime, sIsFirstLaunch);
                } catch (Exception e) {
                    GPMLogger.e("post startUpTime error: " + e.getMessage());
                }
            }
        });
        startUpThread.setName("APM-startUpFinishThread");
        startUpThread.start();
    }

    // Shared gate for most public methods, applied in order: strategy present, module initialised,
    // the named feature enabled by the strategy, and the local PerfSight switch on. Any failure
    // logs and returns false, and the caller then does nothing.
    private boolean validCheck(String funcName, String featureName) {
        if (mAPMCCStrategy == null) {
            GPMLogger.e("funcname: " + funcName + " cc is null");
            return false;
        }

        if (!mApmModelInit) {
            GPMLogger.e("APM module inited failed");
            return false;
        }

        if (!mAPMCCStrategy.isFeatureEnabled(featureName)) {
            GPMLogger.v("funcname: " + funcName + " disabled by qcc");
            return false;
        }

        if (!ApmLocalStrategy.getInstance().IsPerfSightEnable()) {
            GPMLogger.w("APM module stop");
            return false;
        }

        return true;
    }

    @Override
    public void AutoEndScene(boolean isForceUpdate) {
        // A forced update leaves the open scene alone; otherwise an open scene is finished, and
        // with no scene open nothing happens.
        if ((!isForceUpdate) && mCurrentSceneName != null) {
            markLevelFin();
        }
    }

    @Override
    public void ScanWifiInfo() {
        if (mWifiScanner != null) {
            mWifiScanner.ScanWifi();
        }
    }

    @Override
    public void TraceRoute(String location) {
        // Checks only initialisation, not the strategy features that validCheck applies.
        if (!mApmModelInit) {
            GPMLogger.e("APM module inited failed");
            return;
        }

        GPMNativeHelper.traceRoute(location);
    }

    @Override
    public void beginExtTag(String name) {

        if (!validCheck("beginExtTag", "EXT_TAG_FUNC")) {
            return;
        }

        // Extended tags need an open, unpaused scene but are not kept on mTagStack, so neither the
        // limit of 8 nor the nesting order applies to them.
        if (mCurrentSceneName == null) {
            GPMLogger.e("beginExtTag error, there's no scene been marked");
            return;
        }

        if (mScenePause) {
            GPMLogger.w("beginExtTag ERROR, scene is suspended");
            return;
        }

        if (name == null) {
            GPMLogger.e("AddTag ERROR, TagName is null");
            return;
        }

        // Action code 15 marks the start of an extended tag within the current scene index.
        GPMNativeHelper.levelControl(sBackwardStartIdx, 15, 0, name, "");
        GPMLogger.i("beginExtTag: " + name + " in Level " + mCurrentSceneName);
    }

    @Override
    public void beginTag(String name) {

        if (!validCheck("beginTag", "TAG_FUNC")) {
            return;
        }

        if (mCurrentSceneName == null) {
            GPMLogger.e("AddTag ERROR, no current scene marked");
            if (GPMLogger.isDebugMode()) {
                GPMLogger.dispatch(-1, "beginTagError, no scene marked");
            }
            return;
        }

        if (mScenePause) {
            GPMLogger.w("beginTag ERROR, scene is suspended");
            return;
        }

        if (name == null) {
            GPMLogger.e("AddTag ERROR, TagName is null");
            return;
        }

        // Tags may nest at most 8 deep; a ninth beginTag is rejected before anything is pushed.
        if (mTagStack.size() >= 8) {
            GPMLogger.e("AddTag ERROR, reaches max limit 8, return");
            
            if (GPMLogger.isDebugMode()) {
                GPMLogger.dispatch(-1, "AddTag ERROR, reaches max limit 8");
            }
            return;
        }

        // Only the top of the stack is compared, so "A","B","A" is accepted while "A","A" is
        // rejected.
        if (mTagStack.size() != 0 && mTagStack.peek().equals(name)) {
            GPMLogger.e("AddTag ERROR, equals the last TagName : " + name);
            if (GPMLogger.isDebugMode()) {
                GPMLogger.dispatch(-1, "AddTag ERROR, equals the last TagName : " + name);
            }
            return;
        }
        mTagStack.push(name);

        // Action code 11 starts a regular tag; the name goes to native code after it has been
        // pushed.
        GPMNativeHelper.levelControl(sBackwardStartIdx, 11, 0, name, "");
        GPMLogger.i("BeginTag: " + name + " in Level " + mCurrentSceneName);
        if (GPMLogger.isDebugMode()) {
            GPMLogger.dispatch(0, "BeginTag: " + name);
        }
    }

    @Override
    public int checkDCLSByQcc(String appSecret, String base64Server, String context) {

        // The three DCLS checks share this pattern: -1 when the gate fails or no QccAgent exists,
        // otherwise the agent's own result.
        if (!validCheck("checkDCLSByQcc", "DEF_DCLS")) {
            return -1;
        }

        if (mQccAgent == null) {
            return -1;
        }
        return mQccAgent.checkDCLSByQcc(appSecret, base64Server, context);
    }

    @Override
    public int checkDCLSByQccSync(String appSecret, String base64Server, String context) {

        if (!validCheck("checkDCLSByQccSync", "DEF_DCLS")) {
            return -1;
        }

        if (mQccAgent == null) {
            return -1;
        }
        return mQccAgent.checkDCLSByQccSync(appSecret, base64Server, context);
    }

    @Override
    public int checkDCLSByString(String base64String, String appSecret, String base64Server, String context) {

        if (!validCheck("checkDCLSByString", "DEF_DCLS")) {
            return -1;
        }

        if (mQccAgent == null) {
            return -1;
        }
        return mQccAgent.checkDCLSByString(base64String, appSecret, base64Server, context);
    }

    @Override
    public void enableDebugMode() {

        GPMLogger.enableDebugMode();

        GPMNativeHelper.enableDebugMode();
    }

    @Override
    public void enablePostEventFunc() {
        // Only the init flag and the strategy are checked here; the strategy then turns on
        // step-event posting.
        if (!mApmModelInit) {
            GPMLogger.e("APM module inited failed");
            return;
        }

        if (mAPMCCStrategy == null) {
            return;
        }

        mAPMCCStrategy.enableApmStepEvent();
    }

    @Override
    public void endExtTag(String name) {

        if (!validCheck("endExtTag", "EXT_TAG_FUNC")) {
            return;
        }

        if (mCurrentSceneName == null) {
            GPMLogger.e("endExtTag error, there's no scene been marked");
            return;
        }

        if (mScenePause) {
            GPMLogger.w("endExtTag ERROR, scene is suspended");
            return;
        }

        if (name == null) {
            GPMLogger.e("endExtTag ERROR, TagName is null");
            return;
        }

        // Action code 16 closes an extended tag by name; an unmatched name is not checked on this
        // side.
        GPMNativeHelper.levelControl(sBackwardStartIdx, 16, 0, name, "");
        if (GPMLogger.isDebugMode()) {
            GPMLogger.dispatch(0, "endTag");
        }
    }

    @Override
    public void endTag() {

        if (!validCheck("endTag", "TAG_FUNC")) {
            return;
        }

        // An empty stack is checked before the pause flag, so an empty-stack endTag logs an error
        // even while paused.
        if (mTagStack.size() == 0) {
            GPMLogger.e("EndTag ERROR, there's no tag marked");
            if (GPMLogger.isDebugMode()) {
                GPMLogger.dispatch(-1, "EndTag ERROR, there's no tag marked");
            }
            return;
        }

        if (mScenePause) {
            GPMLogger.w("EndTag ERROR, scene is suspended");
            return;
        }

        // The newest tag is popped before the native call, so a failure there still leaves the tag
        // closed on this side.
        String name = mTagStack.pop();

        GPMNativeHelper.levelControl(sBackwardStartIdx, 13, 0, name, "");
        if (GPMLogger.isDebugMode()) {
            GPMLogger.dispatch(0, "endTag");
        }
    }

    @Override
    public String getErrorMsg(int code) {
        // Maps numeric codes to readable messages: 0 gives an empty string and any unlisted code
        // gives "unknown error: " plus the number, e.g. 999 gives "unknown error: 999".
        switch (code) {
            case 100:
                return "MarkLevelLoad, AppId is null";
            case 101:
                return "MarkLevelLoad, context is null";
            case 102:
                return "MarkLevelLoad, SceneName is null";
            case 103:
                return "MarkLevelLoad, CC disabled";
            case 104:
                return "MarkLevelLoad, Same scene name";
            case 110:
                return "MarkLevelLoadCompleted, AppId is null";
            case 111:
                return "MarkLevelLoadCompleted, apm disabled";
            case 112:
                return "MarkLevelloadCompleted, no scene set";
            case 113:
                return "MarkLevelloadCompleted, current level is loaded";
            case 120:
                return "MarkLevelFin, appid is null";
            case 121:
                return "MarkLevelFin, apm disabled";
            case 122:
                return "MarkLevelFin, no scene set";
            case 123:
                return "MarkLevelFin, context is null";
            case 130:
                return "InitContext, init more than once";
            case 131:
                return "InitContext, context is null";
            case 132:
                return "InitContext, CC disabled";
            case 133:
                return "InitContext, exception occurred";
            case 0:
                return "";
            default:
                return "unknown error: " + code;
        }
    }

    @Override
    public int initContext(String appId, String secretId, boolean enableDebugMode) {

        if (mApmModelDuplicateInit) {
            return -1;
        }

        buglyShare();

        mApmModelDuplicateInit = true;

        if (mQccAgent == null) {
            mQccAgent = new QccAgent(mContext, appId, mDeviceInfoHelper);
        }

        if (enableDebugMode) {
            enableDebugMode();
        }

        preCreateFile();

        // 设置GPU信息
        EngineMetaInfoHandler.GpuInfo gpuInfo = EngineMetaInfoHandler.getGpuInfo(mContext, true);

        // Sends GPU info gathered with the second argument true; the exception is only logged so
        // init continues without it.
        try {
            GPMNativeHelper.nativeSetGfxInfo(gpuInfo.getVendor(), gpuInfo.getRender(), gpuInfo.getVersion());
        } catch (Exception e) {
            GPMLogger.e("NativeSetGfxInfo Error");
        }

        // 设置参数引用
        if (mCCStrategyTemplate instanceof APMCCStrategy) {
            mAPMCCStrategy = (APMCCStrategy) mCCStrategyTemplate;
        }

        // 若当前版本是x86架构,并且CC控制x86关闭,则不采集
        boolean isx86 = DeviceInfoHelper.isArch86();
        // Reads the strategy field assigned just above, so it expects the template to be an
        // APMCCStrategy.
        if (isx86 && (!mAPMCCStrategy.isFeatureEnabled("X86_OPEN_COLLECT"))) {
            GPMLogger.e("x86 collection disabled by cc");
            return 10003;
        }

        // get csdeviceid

        GetCSDeviceId();

        // send startup msg

        if (mAPMCCStrategy.isFeatureEnabled("LAUNCH_MSG")) {
            // The startup packet is sent on its own thread and before the module and INIT checks,
            // so it is sent even when init then returns 10003; a random int and the session ids go
            // with it.
            Thread bootThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        Random perfSightRandom = new Random();

                        GPMNativeHelper.packetAndSendByTDM("apm_startup", 0, 0, 0, "NA", (Integer) NetworkUtil.getNetworkState(mContext).getLeft(), System.currentTimeMillis(),
                                0, perfSightRandom.nextInt(), mSessionState.getSessionId(), mCrashSightDeviceId, mSessionState.getUniversalSessionId(), "NA");
                    } catch (Exception e) {
                        GPMLogger.e("SendbootMsg error: " + e.getMessage());
                    }
                }
            });
            bootThread.setName("APM-startupThread");
            bootThread.start();
        }

        // 判断模块是否在服务器关闭
        if (!mAPMCCStrategy.checkModuleEnabled()) {
            GPMLogger.e("disabled by CC Strategy, init failed");
            return 10003;
        }

        // 判断apm在服务器上是否可以初始化
        if (!mAPMCCStrategy.isFeatureEnabled("INIT")) {
            GPMLogger.e("init disabled by CC strategy, init failed");
            return 10003;
        }

        GPMLogger.v("APM SDK VERSION: 833");

        FileUtil.cleanSpace(mContext);
        initCachedOpenId();

        // The open id resolved by initCachedOpenId just above is handed to the request layer, so
        // that step must stay first.
        RequestImp.initOnce(mContext, mAppId, mOpenId, mDeviceInfoHelper);
        RequestCosImp.initOnce(mContext);
        mInitTimeInMills = System.currentTimeMillis();

        if (mReceiverMgr == null) {
            mReceiverMgr = new ReceiverMgr();
            mReceiverMgr.registerStatusReceiver(mContext);
        }

        if (mRoutine == null) {
            mRoutine = new Routine(mContext, mAPMCCStrategy, mDeviceInfoHelper.mBrand);
        }

        if (mTrimMemMgr == null) {
            mTrimMemMgr = new TrimMemMgr(mContext, mAPMCCStrategy);
        }

        if (mWifiScanner == null) {
            mWifiScanner = new WifiScanner( mContext, mAPMCCStrategy);
        }

        if (mDisplayListener == null) {
            mDisplayListener = new VirtualDisplayListener(mContext, mAPMCCStrategy);
        }


        String gameActivity = ActivityHelper.getCurrentActivityName();
        GPMNativeHelper.setGameActivity(gameActivity);

        // Every helper is registered for lifecycle callbacks in this order: routine, receiver,
        // trim-memory, Wi-Fi, display.
        List<ActivityStatusChangedInterface> list = new ArrayList<ActivityStatusChangedInterface>();
        list.add(mRoutine);
        list.add(mReceiverMgr);
        list.add(mTrimMemMgr);
        list.add(mWifiScanner);
        list.add(mDisplayListener);

        LifeCycleMgr.registerLifeCycle(mContext, list);

        mRoutine.start();

        GPMNativeHelper.startNativeMonitoring();

        if (mAPMCCStrategy.isFeatureEnabled("TRACE_THREAD")) {
            // Throwable is caught so a missing native library, which raises an Error rather than
            // an Exception, only skips backtrace setup.
            try {
                GPMLogger.i("init with backtrace");
                System.loadLibrary("ApmBacktrace");
                Backtrace.instance().configure(mContext.getApplicationContext()).commit();
            } catch (Throwable ignored) {
                GPMLogger.i("failed to find backtrace lib");
            }
        }

        GPMLogger.i("PerfSight INIT SUCCESSED");
        // Set only after monitoring has started, so gated calls made before this point are
        // rejected.
        mApmModelInit = true;

        sIsFirstLaunch = checkFirstLaunch();
        // Releases the single permit that the startUpFinish thread waits for.
        mInitSem.release();

        mServiceAgent.init(mContext, mAPMCCStrategy);
        PostExitReason();

        return 0;
    }

    @Override
    public void linkStepEventSession(String sessionId) {
        if (!validCheck("linkStepEventSession", "POST_STEP_EVENT")) {
            return;
        }

        // The step-event portal is created lazily by whichever of this method and postStepEvent
        // runs first.
        if (mStepPortal == null) {
            mStepPortal = new StepEventPortal( mContext, mSessionState);
        }

        if (mStepPortal != null) {
            mStepPortal.linkSession(sessionId);
        } else {
            GPMLogger.e("linkStepEventSession error, portal is null");
        }
    }

    /**
     * 恢复场景，暂停和恢复的时间差不计入ElapsedTime
     */
    @Override
    public void markLevelContinue() {
        // Shares the TAG_FUNC gate with markLevelPause; resuming an unpaused scene does nothing.
        if (!validCheck("markLevelContinue", "TAG_FUNC")) {
            return;
        }

        if (mCurrentSceneName == null) {
            GPMLogger.e("markLevelContinue ERROR, no current scene marked");
            return;
        }

        if (!mScenePause) {
            return;
        }

        mScenePause = false;

        if (mRoutine != null) {
            mRoutine.markLevelContinue();
        }

        // Pause state code 2 marks a resume, matching code 1 sent by markLevelPause.
        GPMNativeHelper.postPause(2);
    }

    @Override
    public void markLevelFin() {

        if (!validCheck("markLevelFin", "MARK_LEVEL_FIN")) {
            return;
        }

        if (this.mCurrentSceneName == null) {
            GPMLogger.e("markLevelFin, no scene marked");
            GPMLogger.dispatch(-1, "markLevelFin, no scene marked");
            return;
        }

        // A paused scene is resumed first, so the native layer sees the resume before the finish.
        if (mScenePause) {
            markLevelContinue();
        }

        mIsLevelFin = true;
        mIsLevelLoaded = false;

        // Action code 3 finishes the scene under its current index; clearing the name afterwards
        // makes later tag and load-complete calls fail until the next markLevelLoad.
        GPMNativeHelper.levelControl(sBackwardStartIdx, 3, 0, this.mCurrentSceneName, "");
        GPMLogger.i("markLevelFin, Level : " + mCurrentSceneName);

        String lastSceneName = this.mCurrentSceneName;
        this.mCurrentSceneName = null;

        if (mRoutine != null) {
            mRoutine.markLevelFin();
        }

        GPMLogger.dispatch(0, "markLevelFin, sceneName: " + lastSceneName);
    }

    // Opens a new scene: it sets a fresh connection UUID and refreshes the device id, clears open
    // tags, pushes GPU info on the first scene, drops a repeat of the open scene, auto-finishes
    // any other open scene, then assigns the next scene index and tells native code.
    @Override
    public void markLevelLoad(String sceneName) {

        if (!validCheck("markLevelLoad", "MARK_LEVEL_LOAD")) {
            return;
        }

        if (sceneName == null) {
            GPMLogger.e("MarkLevelLoad ERROR, SceneName is null");
            GPMLogger.dispatch(-1, "markLevelLoad error, sceneName is null");
            return;
        }



        // The new UUID is set on the connection before the duplicate check, so even a filtered
        // repeat replaces the connection ids.
        UUID connUuid = UUID.randomUUID();
        WeSightConnection.setConnectionUUids(mSessionState.getUniversalSessionId(), mSessionState.getSessionId(), connUuid.toString());

        GetCSDeviceId();

        if (mTagStack != null) {
            mTagStack.clear();
        }

        if (!mIsGpuInfoNativeSet) {
            EngineMetaInfoHandler.GpuInfo gpuInfo = EngineMetaInfoHandler.getGpuInfo(mContext, false);
            GPMNativeHelper.nativeSetGfxInfo(gpuInfo.getVendor(), gpuInfo.getRender(), gpuInfo.getVersion());

            GPMLogger.d( gpuInfo.getVendor()+" "+gpuInfo.getRender() + "  "+gpuInfo.getVersion()) ;
            // The strategy flag is reset from the SDK level being Q or newer together with a
            // vendor-name match that ignores case, and the routine's EGL PSS setting then follows
            // that flag.
            mAPMCCStrategy.resetEnabledQualcommGfx(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && "qualcomm".equalsIgnoreCase(gpuInfo.getVendor()));
            mRoutine.setEglPssEnable(mAPMCCStrategy.isFeatureEnabled("QUALCOMM_GFX"));

            mIsGpuInfoNativeSet = true;
        }

        // Loading the scene that is already open is dropped rather than restarted.
        if (this.mCurrentSceneName != null && sceneName.equals(this.mCurrentSceneName) && !mIsLevelFin) {
            GPMLogger.e("MarkLevelLoad: scene name is the same, sceneName : " + mCurrentSceneName);
            GPMLogger.dispatch(-1, "markLevelLoad repeated: " + sceneName + ", filtered");
            return;
        }

        // 1000*60*60*30 ms is 108,000,000 ms, i.e. 30 hours; past that, the timer restarts and
        // server info is re-reported on a background thread.
        if (System.currentTimeMillis()-mInitTimeInMills> 1000*60*60*30L){
            mInitTimeInMills = System.currentTimeMillis();
            GPMLogger.d("re-connect server info");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        RequestImp.reportNetWorkByPerfSight(false);
                    }catch (Exception e){
                        GPMLogger.e("get server info failed: "+e.getMessage());
                    }
                }
            }).start();
        }

        // An open scene with a different name, or the same name already finished, is finished
        // here, so markLevelFin runs before the new name is stored.
        if (this.mCurrentSceneName != null) {
            markLevelFin();
            GPMLogger.dispatch(0, "markLevelLoad without markLevelFin: " + sceneName + " , auto markLevelFin");
        }

        mIsLevelFin = false;
        mIsLevelLoaded = false;

        // An empty name is replaced, so "" is recorded as "A_DEF_NULL_".
        if (sceneName.length() == 0) {
            sceneName = "A_DEF_NULL_";
        }
        this.mCurrentSceneName = sceneName;

        // Example: with sForwardStartIdx at 30002, this scene uses 30002 and the next one will use
        // 30003.
        sBackwardStartIdx = sForwardStartIdx;
        ++sForwardStartIdx;

        String gameActivity = ActivityHelper.getCurrentActivityName();
        GPMLogger.d(" main activity :" + gameActivity );
        
        GPMNativeHelper.setGameActivity(gameActivity);
        // Action code 1 opens the scene and also carries the fusion quality and the connection
        // UUID.
        GPMNativeHelper.levelControl(sBackwardStartIdx, 1, mFusionQuality, sceneName, connUuid.toString());
        if(mAPMCCStrategy != null && mAPMCCStrategy.isFeatureEnabled("LOW_MEM_STATE_REPORT")) {
            GPMNativeHelper.readLowMemInfoMmap();
        }

        GPMLogger.i("MarkLevelLoad, Level : " + sceneName);

        if (mRoutine != null) {
            mRoutine.markLevel();
        }

        mSceneLoadTimestamp = System.currentTimeMillis();

        GPMLogger.dispatch(0, "markLevelLoad: " + sceneName);
    }

    @Override
    public void markLevelLoadCompleted() {

        if (!validCheck("markLevelLoadCompleted", "MARK_LEVEL_LOAD_COMPLETED")) {
            return;
        }

        if (mScenePause) {
            GPMLogger.w("markLevelLoadCompleted ERROR, scene is suspended");
            return;
        }

        if (mCurrentSceneName == null) {
            GPMLogger.e("MarkLevelloadCompleted:  no current scene marked");
            if (GPMLogger.isDebugMode()) {
                GPMLogger.dispatch(-1, "MarkLevelloadCompleted:  no current scene marked");
            }
            return;
        }

        // A second completion for the same scene is rejected until markLevelLoad or markLevelFin
        // resets the flag.
        if (mIsLevelLoaded) {
            GPMLogger.e("MarkLevelloadCompleted:  the current level is loaded, " + mCurrentSceneName);
            if (GPMLogger.isDebugMode()) {
                GPMLogger.dispatch(-1, "MarkLevelloadCompleted:  the current level is loaded, " + mCurrentSceneName);
            }
            return;
        }

        mIsLevelLoaded = true;

        GPMNativeHelper.levelControl(sBackwardStartIdx, 2, 0, mCurrentSceneName, "");
        // Load time in ms since markLevelLoad, cast to int; e.g. load at 10,000 and completion at
        // 12,500 gives 2,500.
        mSceneLoadTime = (int)(System.currentTimeMillis() - mSceneLoadTimestamp);
        GPMLogger.i("scene loaded time: " + mCurrentSceneName + " " + mSceneLoadTime);
        if (GPMLogger.isDebugMode()) {
            GPMLogger.dispatch(0, "MarkLevelloadCompleted:  " + mCurrentSceneName);
        }
    }

    /**
     * 暂停场景，不计入ElapsedTime
     */
    @Override
    public void markLevelPause() {
        // Pausing an already paused scene does nothing, so repeated pauses send code 1 only once.
        if (!validCheck("markLevelPause", "TAG_FUNC")) {
            return;
        }

        if (mCurrentSceneName == null) {
            GPMLogger.e("markLevelPause ERROR, no current scene marked");
            return;
        }

        if (mScenePause) {
            return;
        }

        mScenePause = true;

        if (mRoutine != null) {
            mRoutine.markLevelPause();
        }

        GPMNativeHelper.postPause(1);
    }

    @Override
    public void PostFrame() {
    }

    @Override
    public void postCoordinates(float x, float y, float z, float pitch, float yaw, float roll) {
        if (!validCheck("postCoordinates", "POST_TRACK_STATE")) {
            return;
        }

        GPMNativeHelper.postCoordinates(x, y, z, pitch, yaw, roll);
    }

    @Override
    public void postDyeingEvent(int eventId, String eventData) {

        // No init or scene requirement beyond validCheck; the event does not need an open scene.
        if (!validCheck("postDyeingEvent", "POST_EVENT")) {
            return;
        }

        // Blank or "NA" data is sent as null, e.g. "   " becomes null; null input stays null.
        if (eventData != null && (eventData.trim().length() == 0 || "NA".equals(eventData))) {
            eventData = null;
        }

        GPMNativeHelper.postEvent(eventId, eventData);
    }

    @Override
    public void postEvent(String key, Map<String, String> eventData) {
    }

    @Override
    public void postStepEvent(String stepKey, int nextStepId, int mainLinkId, int subLinkId, String linkKey, String context, boolean isFront,
          boolean isSession) {

        if (!validCheck("postStepEvent", "POST_STEP_EVENT")) {
            return;
        }

        if (mStepPortal == null) {
            mStepPortal = new StepEventPortal( mContext, mSessionState);
        }

        // The isFront and isSession arguments are not passed on to the portal.
        mStepPortal.postStepEvent(stepKey, nextStepId, mainLinkId, subLinkId, linkKey, context);
    }

    @Override
    public void setDefinedDeviceClass(int deviceClass) {
        GPMNativeHelper.setDeviceClass(deviceClass);
    }

    @Override
    public void setOpenId(String openId) {
        // A null open id leaves the cached and stored values unchanged.
        if (openId == null) {
            return;
        }

        mOpenId = openId;

        if (mContext != null) {
            SharedPreferences prefs = mContext.getSharedPreferences("apm_cfg", 0);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putString("apm_user_name", mOpenId);
                    editor.commit();
                }
            }
        }

        GPMNativeHelper.setOpenId(openId);
        if (GPMLogger.isDebugMode()) {
            GPMLogger.dispatch(0, "setOpenId: " + openId);
        }
    }

    @Override
    public void setQulaity(int fusionQuality, int level) {
        // Only the fusion quality is kept for the next markLevelLoad; both values go to native
        // code at once.
        mFusionQuality = fusionQuality;
        GPMNativeHelper.setQuality(fusionQuality, level);
    }

    @Override
    public void setServerInfo(String ip, String port) {

    }

    @Override
    public void setTargetFramerate(int frameRate) {
        GPMNativeHelper.setTargetFramerate(frameRate);
    }

    @Override
    public void setVersionIden(String identifier) {
        // An empty or null identifier is only logged and is still forwarded.
        if (identifier == null || identifier.isEmpty()){
            GPMLogger.e("VersionName is NULL or is empty");
        }

        GPMNativeHelper.setRevisedVersion(identifier);
    }

    @Override
    public void syncServerTime(long timestamp) {
        mSyncServerTime = timestamp;
        // Local time is taken in seconds, e.g. 12,345,678 ms becomes 12,345, and is sent alongside
        // the given server timestamp.
        mSyncLocalTime = System.currentTimeMillis() / 1000;
        GPMNativeHelper.syncServerTime(mSyncServerTime, mSyncLocalTime, 1);
    }
}
