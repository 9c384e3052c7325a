/*
 * Base class for a reporting module. It holds the module name, app id, feature strategy, report
 * helper, session state and device helper given at construction, plus four named message observers
 * it creates itself. Six operations are abstract: initContext, getErrorMsg, setOpenId,
 * markLevelLoad, markLevelFin and enableDebugMode. Every other entry point is a no-op or returns 0
 * here, so a subclass overrides only the features it supports. setContext has to run before
 * addLifeCycleCallbacks, which reads the stored context.
 */
package com.tencent.gcloud.gpm.template;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;

import com.tencent.gcloud.gpm.messageobserver.GeneralObserver;
import com.tencent.gcloud.gpm.messageobserver.IMessageObserver;
import com.tencent.gcloud.gpm.portal.SessionState;
import com.tencent.gcloud.gpm.reporter.TDMReportExecStatusHelper;
import com.tencent.gcloud.gpm.utils.ApplicationProvider;
import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;

import java.util.Map;

public abstract class GPMModuleTemplate {

    /**
     * Returned by getCCStrategy so callers can read the module's feature switches through it.
     */
    protected CCStrategyTemplate        mCCStrategyTemplate;
    protected String                    mModuleName;
    protected String                    mAppId;
    protected IMessageObserver          mMarkLevelActionObserver;
    protected IMessageObserver          mSetQualityActionObserver;
    protected Context                   mContext;
    protected IMessageObserver          mLogActionObserver;
    protected IMessageObserver          mFpsActionObserver;
    protected TDMReportExecStatusHelper mTdmReporterExecStatusHelper;
    protected SessionState              mSessionState;
    protected DeviceInfoHelper          mDeviceInfoHelper;

    /**
     * Only stores the given collaborators. None is checked for null and no context is set, so
     * mContext stays null until setContext runs.
     */
    public GPMModuleTemplate(String moduleName,
                                String appId,
                                CCStrategyTemplate ccStrategyTemplate,
                                TDMReportExecStatusHelper tdmReporterExecStatusHelper,
                                SessionState sessionState,
                                DeviceInfoHelper deviceInfoHelper) {
        mModuleName = moduleName;
        mAppId = appId;
        mCCStrategyTemplate = ccStrategyTemplate;
        mTdmReporterExecStatusHelper = tdmReporterExecStatusHelper;
        mSessionState = sessionState;
        mDeviceInfoHelper = deviceInfoHelper;

        // Each observer gets a fixed name and true. The four are created per module instance and
        // are available to subclasses as protected fields.
        mMarkLevelActionObserver = new GeneralObserver("GPMOnMarkLevelLoad", true);
        mSetQualityActionObserver = new GeneralObserver("GPMOnSetQuality", true);
        mLogActionObserver = new GeneralObserver("GPMOnLog", true);
        mFpsActionObserver = new GeneralObserver("GPMOnFpsNotify", true);
    }

    public CCStrategyTemplate getCCStrategy() {
        return mCCStrategyTemplate;
    }

    public String getModuleName() {
        return mModuleName;
    }

    /**
     * Keeps the application context rather than the one passed in, so an Activity passed here is
     * not retained; a null argument throws NullPointerException.
     */
    public void setContext(Context context) {
        mContext = context.getApplicationContext();
    }

    public abstract int initContext(String openId, String appVersion, boolean isDebug);

    public abstract String getErrorMsg(int errorCode);

    public void AutoEndScene(boolean auto) {
        // do nothing
    }

    public abstract void setOpenId(String openID);

    public void postDyeingEvent(int status, String extraInfo) {
        // do nothing
    }

    /**
     * The base version ignores all arguments, including addLevel and skipPeriod, so step events go
     * nowhere unless a subclass overrides this.
     */
    public void postStepEvent(String eventCategory, int stepId,
                              int stepStatus, int stepCode,
                              String stepMsg, String extDefinedKey, boolean addLevel, boolean skipPeriod) {
        // do nothing
    }

    public abstract void markLevelFin();

    public void markLevelContinue() {
        // do nothing
    }

    public void markLevelPause() {
        // do nothing
    }

    public void syncServerTime(long serverTime) {
        // do nothing
    }

    public void beginTag(String id) {
        // do nothing
    }

    public void endTag() {
        // do nothing
    }

    public void PostFrame() {
        // do nothing
    }

    /**
     * Ignored here; step-event linking only happens in a subclass that overrides this.
     */
    public void linkStepEventSession(String openId) {
        // do nothing
    }

    public void postEvent(String key, String customParam) {
        // do nothing
    }

    public void postEvent(String key, Map<String, String> params) {
        // do nothing
    }

    /**
     * Enable trace framework event
     */
    public void enablePostEventFunc() {
        // do nothing
    }

    public void postCoordinates(float x, float y, float z, float angleX, float angleY,
                                float angleZ) {
        // do nothing
    }

    public void beginExtTag(String id) {
        // do nothing
    }

    public void endExtTag(String id) {
        // do nothing
    }

    public void addCustomParamsInStepEvent(String eventCategory, String paramKey) {
        // do nothing
    }

    public void addCustomParamsInStepEvent(String eventCategory, Map<String, String> params) {
        // do nothing
    }

    public void addCustomParamsInGame(String customParam) {
        // do nothing
    }

    public void addCustomParamsInGame(Map<String, String> customParam) {
        // do nothing
    }

    public void postNetLatency(int latency) {
        // do nothing
    }

    public void setQulaity(int type, int quality) {
        // do nothing
    }

    public void setServerInfo(String cIP, String cPort) {
        // do nothing
    }

    public void setEngineMetaInfo(int renderType, String renderVersion, int engineType, String engineVersion,
                                  String buildID, String buildType, int downgradeID, int gpuLevel, int scaleFactor, int finalEngineType) {
        // do nothing
    }

    public void saveGpuInfo(String gpuInfo) {
        // do nothing
    }

    public void saveFps(float fPSAVG, int hAVG, int mAVG, int sAVG, int midCPUCoreFreq, int highCPUCoreFreq, int gPUFreq, int freeMemory,
                        int borderlineType, int exceptionType, String exceptionContext) {
        // do nothing
    }

    public void markLevelLoadCompleted() {
        // do nothing
    }

    public abstract void markLevelLoad(String level);

    public void setVersionIden(String uniqueID) {
        // do nothing
    }

    public void setDefinedDeviceClass(int definedDeviceClass) {
        // do nothing
    }

    public void setTargetFramerate(int targetFramerate) {
        // do nothing
    }

    /**
     * All three DCLS checks return 0 in the base class, so callers get 0 from any module that does
     * not override them.
     */
    public int checkDCLSByString(String declString, String unuse1, String unuse2, String unuse3) {
        // do nothing
        return 0;
    }

    public int checkDCLSByQccSync(String serverIP, String serverPort, String declString) {
        // do nothing
        return 0;
    }

    public int checkDCLSByQcc(String serviceKey, String cIP, String cPort) {
        // do nothing
        return 0;
    }

    public void detectInTimeout() {
        // do nothing
    }

    public abstract void enableDebugMode();

    public void TraceRoute(String domain) {
        // do nothing
    }

    public void ScanWifiInfo() {
        // do nothing
    }

    /**
     * registerActivityLifecycleCallbacks exists from API level 14, which the annotation marks.
     */
    @TargetApi(14)
    public void addLifeCycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        // Resolved from the context stored by setContext. If no Application is obtained, the
        // callbacks are silently not registered.
        Application app =
                ApplicationProvider.get(mContext);
        if (app != null) {
            app.registerActivityLifecycleCallbacks(callbacks);
        }
    }
}
