// Stand-in for the QIMEI device-id SDK (not served by any registry; its server can't be had): a
// device-id service that makes one id per install and app id, keeps it in the app's shared
// preferences, and answers it synchronously once made and asynchronously on the main thread.
package com.tencent.tdm.qimei.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class QimeiSDK implements IQimeiSDK {

    private static final String TAG = "QimeiSDK";
    private static final String VERSION = "1.0.0-standin";
    private static final Map<String, QimeiSDK> INSTANCES = new HashMap<>();

    private final String appId;
    private final QimeiStrategy strategy = new QimeiStrategy();
    private String appVersion;
    private boolean logAble;
    private SharedPreferences store;

    private QimeiSDK(String appId) {
        this.appId = appId;
    }

    public static synchronized IQimeiSDK getInstance(String appId) {
        QimeiSDK sdk = INSTANCES.get(appId);
        if (sdk == null) {
            sdk = new QimeiSDK(appId);
            INSTANCES.put(appId, sdk);
        }
        return sdk;
    }

    @Override
    public QimeiStrategy getStrategy() {
        return strategy;
    }

    @Override
    public void setAppVersion(String version) {
        appVersion = version;
    }

    @Override
    public synchronized boolean init(Context context) {
        if (context == null) {
            return false;
        }
        store = context.getApplicationContext().getSharedPreferences("qimei_" + appId, Context.MODE_PRIVATE);
        log("init " + appId + " version " + appVersion);
        return true;
    }

    @Override
    public void setLogAble(boolean able) {
        logAble = able;
    }

    @Override
    public String getSdkVersion() {
        return VERSION;
    }

    @Override
    public synchronized Qimei getQimei() {
        if (store == null || !store.contains("q16")) {
            return null;
        }
        return new Qimei(store.getString("q16", null), store.getString("q36", null));
    }

    @Override
    public void getQimei(IAsyncQimeiListener listener) {
        Qimei qimei;
        synchronized (this) {
            qimei = getQimei();
            if (qimei == null && store != null) {
                // Unlike the real SDK, which gets ids from its server, both ids are made here: 16
                // hex digits from 8 random bytes, and a random UUID.
                byte[] bytes = new byte[8];
                new SecureRandom().nextBytes(bytes);
                StringBuilder q16 = new StringBuilder();
                for (byte b : bytes) {
                    q16.append(String.format("%02x", b));
                }
                store.edit().putString("q16", q16.toString())
                        .putString("q36", UUID.randomUUID().toString()).commit();
                qimei = getQimei();
                log("made a new id for this install");
            }
        }
        final Qimei answer = qimei;
        new Handler(Looper.getMainLooper()).post(() -> listener.onQimeiDispatch(answer));
    }

    private void log(String msg) {
        if (logAble) {
            Log.d(TAG, msg);
        }
    }
}
