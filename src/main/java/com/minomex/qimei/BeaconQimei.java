/*
 * Gets a device identifier in its qimei16 or qimei36 form from the Qimei SDK, using settings from
 * the config map given at construction. Each lookup first calls the synchronized Init, which
 * returns early once SDK init has succeeded. On bad input, Init reports ERROR_PARAMS under the
 * Init command and leaves the SDK unset, so the lookup returns null. A lookup first tries the
 * value the SDK already holds. If that is missing or empty, it asks again asynchronously, returns
 * null and delivers the outcome only through the TDMBridgeCallback.
 */
package com.minomex.qimei;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.minomex.callback.TDMBridgeCallback;
import com.tencent.tdm.qimei.sdk.IAsyncQimeiListener;
import com.tencent.tdm.qimei.sdk.IQimeiSDK;
import com.tencent.tdm.qimei.sdk.Qimei;
import com.tencent.tdm.qimei.sdk.QimeiSDK;

import java.util.Map;

public class BeaconQimei {
    private boolean isInit = false;
    private IQimeiSDK qimeiSDK;
    private boolean isEnableOAID = false;
    private final String QIMEIURL = "GCloud.TDM.TGEMIT_QIMEI_ADDRESS_FORMAL";
    /**
     * Holds the SDK version string once Init reaches its end; stays empty before that or when Init
     * returned early.
     */
    public String QimeiVersion = "";

    /**
     * Same map TDMQimei keeps, so its TEST_MODE entry drives both SDK logging here and
     * TDMQimei.LogInfo.
     */
    private Map<String,Object> configs;

    public BeaconQimei(Map<String,Object> configs)
    {
        this.configs = configs;
    }

    /**
     * Reads a string from the application's manifest meta-data; any exception, including a missing
     * meta-data bundle, is logged and gives null.
     */
    private String ReadQimeiURL(Context context, String key)
    {
        String addr = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            addr = applicationInfo.metaData.getString(key);
        } catch (Exception e) {
            TDMQimei.LogError("GetMetaString exception : " + key);
            TDMQimei.LogError("Exception Track: " + e.getMessage());
        }
        return addr;
    }

    /**
     * Synchronized so concurrent lookups cannot set up the SDK twice; isInit comes only from the
     * SDK's init result, so a false result lets the next call run the whole setup again.
     */
    synchronized public void Init(Context context,TDMBridgeCallback callback){

        if (isInit) {
            TDMQimei.LogInfo("qimei has initialzed");
            return ;
        }
        if (context == null ) {
            if (callback != null){
                callback.OnResult(TDMQimei.Init,TDMBridgeCallback.ERROR_PARAMS,null);
            }

            TDMQimei.LogError("BeaconMiniQimei beacon init context error");
            return;
        }
        // APP_ID must be a non-empty String; any other type, including null, is rejected before
        // the SDK instance is requested.
        Object appId = this.configs.get(TDMQimei.AppID);
        if(!(appId instanceof String) || "".equals(appId)) {
            if (callback != null){
                callback.OnResult(TDMQimei.Init,TDMBridgeCallback.ERROR_PARAMS,"App id should not empty");
            }

            TDMQimei.LogError("beacon init error, App id should not empty");
            return;
        }

        TDMQimei.LogInfo("BeaconQimei Start init");

        qimeiSDK = QimeiSDK.getInstance(appId.toString());

        // OAID stays off unless the map holds Boolean true; a String such as "true" is ignored.
        Object oaid_enable = this.configs.get(TDMQimei.EnableOAID);
        if (oaid_enable instanceof Boolean) {
            isEnableOAID = (boolean) oaid_enable;
        }
        TDMQimei.LogInfo("Set qimeisdk enable oaid  = " + isEnableOAID);
        // Android ID and MAC are always turned off; all strategy settings are applied before
        // init(context) runs.
        qimeiSDK.getStrategy().enableAndroidId(false).enableMAC(false).enableOAID(isEnableOAID);
        // IMEI and IMSI are turned off only when both the app's target SDK and the running
        // platform are Android 10 or later; otherwise the SDK default is left as is.
        if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            qimeiSDK.getStrategy().enableIMEI(false).enableIMSI(false);
        }


        // A missing or non-String version is skipped silently.
        Object version = this.configs.get(TDMQimei.AppVersion);
        if (version instanceof String) {
            TDMQimei.LogInfo("AppVersion:" + version.toString());
            qimeiSDK.setAppVersion(version.toString());
        }

        isInit = qimeiSDK.init(context);
        // Log switching happens after init and is applied even when init returned false.
        Object test_mode = this.configs.get(TDMQimei.TestMode);
        if (test_mode instanceof Boolean) {
            boolean mode = (boolean) test_mode;
            qimeiSDK.setLogAble(mode);
        }

        String qimeiSdkVersion = qimeiSDK.getSdkVersion();
        TDMQimei.LogInfo(String.format("Qimei SDK Version : %s", qimeiSdkVersion));
        QimeiVersion = qimeiSdkVersion;

        return ;
    }


    /**
     * Returns qimei16 at once when the SDK already holds a non-empty value, also passing it to the
     * callback with SUCCESS; otherwise returns null and the outcome arrives later through the
     * listener.
     */
    public String getQimei(Context context,TDMBridgeCallback callback){
        TDMQimei.LogInfo("BeaconMiniQimei start get qimei");

        this.Init(context,callback);

        // Null only while no Init call has got past the context and APP_ID checks.
        if (qimeiSDK == null){
            TDMQimei.LogError("BeaconMiniQimei get QimeiSDK instance fail");
            return null;
        }

        Qimei qimeiEntity = qimeiSDK.getQimei();


        if (qimeiEntity != null) {
            String qimei16 = qimeiEntity.getQimei16();
            if (qimei16 != null && qimei16.length() > 0) {
                if (callback != null){
                    callback.OnResult(TDMQimei.GetQimei,TDMBridgeCallback.SUCCESS,qimei16);
                }

                return qimei16;
            }

        }

        // Runs later: with no callback the result is logged and dropped, a null entity or empty
        // value is reported as ERROR_FAILED, and only a non-empty qimei16 gives SUCCESS.
        qimeiSDK.getQimei(new IAsyncQimeiListener() {
            @Override
            public void onQimeiDispatch(Qimei qimei) {
                TDMQimei.LogInfo("BeaconMiniQimei success to get qimei");

                if (callback == null){
                    TDMQimei.LogError("BeaconMiniQimei no callback, give up this result");
                    return;
                }

                if(qimei == null) {
                    TDMQimei.LogError("BeaconMiniQimei fail to get qimei");
                    callback.OnResult(TDMQimei.GetQimei,TDMBridgeCallback.ERROR_FAILED,"fail to get qimei");

                    return;
                }

                String imei = qimei.getQimei16();
                if(imei == null || imei.isEmpty()) {
                    TDMQimei.LogError("BeaconMiniQimei success to get qimei, but no value");
                    callback.OnResult(TDMQimei.GetQimei,TDMBridgeCallback.ERROR_FAILED,"may be no permission");

                    return;
                }
                callback.OnResult(TDMQimei.GetQimei,TDMBridgeCallback.SUCCESS,imei);
            }

        });

        return null;
    }
    /**
     * Same flow as getQimei, but reads qimei36 and reports under the GetQimei36 command.
     */
    public String getQimei36(Context context, TDMBridgeCallback callback) {

        TDMQimei.LogInfo("BeaconMiniQimei start get qimei36");

        this.Init(context, callback);

        if (qimeiSDK == null) {
            TDMQimei.LogError("BeaconMiniQimei get QimeiSDK instance fail");
            return null;
        }

        Qimei qimeiEntity = qimeiSDK.getQimei();

        if (qimeiEntity != null) {
            String qimei36 = qimeiEntity.getQimei36();
            if (qimei36 != null && !qimei36.isEmpty()) {
                if (callback != null){
                    callback.OnResult(TDMQimei.GetQimei36, TDMBridgeCallback.SUCCESS, qimei36);
                }

                return qimei36;
            }
        }

        qimeiSDK.getQimei(new IAsyncQimeiListener() {
            @Override
            public void onQimeiDispatch(Qimei qimei) {
                TDMQimei.LogInfo("BeaconMiniQimei success to get qimei36");

                if (callback == null) {
                    TDMQimei.LogError("no callback, give up this result");
                    return;
                }

                if (qimei == null) {
                    TDMQimei.LogError("BeaconMiniQimei fail to get qimei36");
                    callback.OnResult(TDMQimei.GetQimei36, TDMBridgeCallback.ERROR_FAILED, "fail to get qimei36");

                    return;
                }
                String imei = qimei.getQimei36();
                if (imei == null || imei.isEmpty()) {
                    TDMQimei.LogError("BeaconMiniQimei success to get qimei36, but no value");
                    callback.OnResult(TDMQimei.GetQimei36, TDMBridgeCallback.ERROR_FAILED, "may be no permission");

                    return;
                }
                callback.OnResult(TDMQimei.GetQimei36, TDMBridgeCallback.SUCCESS, imei);
            }

                });

        return null;
    }
}
