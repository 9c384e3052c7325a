/*
 * Process-wide entry point for the identifier lookups. Init stores the config map and builds a
 * fresh BeaconQimei from it. The two Get methods forward to that wrapper under a rate limit. The
 * same map gates LogInfo, which prints only when TEST_MODE is Boolean true, while LogError always
 * prints.
 */
package com.minomex.qimei;

import android.content.Context;
import android.util.Log;

import com.minomex.callback.TDMBridgeCallback;

import java.util.Map;

public class TDMQimei {

    public static final String AppID = "APP_ID";
    public static final String AppVersion = "APP_VERSION";
    public static final String TestMode = "TEST_MODE";

    public static final String Init = "TDMQimei_InitBeacon";
    public static final String GetQimei = "TDMQimei_GetQimei";
    public static final String GetQimei36 = "TDMQimei_GetQimei36";
    public static final String EnableOAID = "QIMEI_OAID_ENABLE";
    public static final String Enable = "QIMEI_ENABLE";


    /**
     * Created eagerly, so GetInstance never returns null.
     */
    private static TDMQimei mInstance = new TDMQimei();
    private Map<String, Object> mConfigs = null;

    public static TDMQimei GetInstance() {
        return mInstance;
    }



    public static void LogError(String str) {
        android.util.Log.e("TDMQimei", str);
    }
    public static void LogInfo(String str) {
        if (GetInstance().mConfigs == null) {
            return;
        }

        if (GetInstance().mConfigs.get(TDMQimei.TestMode) instanceof Boolean) {
            Boolean mode = (Boolean) GetInstance().mConfigs.get(TDMQimei.TestMode);
            if (Boolean.TRUE.equals(mode)) {
                android.util.Log.d("TDMQimei", str);
            }
        }
    }



    private BeaconQimei mBeaconQimei = null;

     private TDMQimei (){

    }


    /**
     * Each Get method forwards at most MAX_TIME requests per process, at least 60 seconds apart;
     * the qimei16 and qimei36 counters are separate and Init does not reset them.
     */
    private final int MAX_TIME = 3;

    private long mLastQ16ReuestTime = 0;
    private long mLastQ36RequestTime = 0;
    private int mRetryQ16Time = 0;
    private int mRetryQ36Time = 0;


    /**
     * Calls blocked by the limit return without touching the callback. Example: calls at 0 s, 30 s
     * and 61 s forward the first and third; after three forwarded calls every later call is
     * dropped.
     */
    public void GetQimei(Context context,TDMBridgeCallback callback){
        if (mBeaconQimei == null) {
            LogError("init beacon first, set Configs");
            return;
        }
        synchronized (this){
            // Check and update share one lock so two threads cannot both pass the same 60-second
            // window.
            long curTime = System.currentTimeMillis();
            if (mRetryQ16Time >= MAX_TIME) {
                return;
            }
            if (curTime - mLastQ16ReuestTime < 60000){
                return;
            }
            mRetryQ16Time += 1;
            mLastQ16ReuestTime = curTime;
        }

        mBeaconQimei.getQimei(context,callback);
    }

    public void GetQimei36(Context context,TDMBridgeCallback callback){
        if (mBeaconQimei == null) {
            LogError("init beacon first, set Configs");
            return;
        }
        synchronized (this){
            long curTime = System.currentTimeMillis();
            if (mRetryQ36Time >= MAX_TIME) {
                return;
            }
            if (curTime - mLastQ36RequestTime < 60000){
                return;
            }
            mRetryQ36Time += 1;
            mLastQ36RequestTime = curTime;
        }
        mBeaconQimei.getQimei36(context,callback);
    }


    /**
     * Empty until a BeaconQimei has finished its Init.
     */
    public String GetQimeiVersion() {
        if (mBeaconQimei != null) {
            return mBeaconQimei.QimeiVersion;
        }
        return "";
    }

    /**
     * Replaces the wrapper, so SDK setup runs again on the next lookup; returns the singleton for
     * chaining.
     */
    public TDMQimei Init(Map<String, Object> configs) {
        this.mConfigs = configs;
        this.mBeaconQimei = new BeaconQimei(configs);
        return mInstance;
    }



}
