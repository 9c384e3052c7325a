/*
 * Receives the callbacks WeChat delivers to this app, then hands control back to the game's main
 * screen. onCreate and onNewIntent first let a gamestick transaction be forwarded to a
 * signature-checked companion package. Otherwise they register the configured app ID and let
 * IWXAPI.handleIntent route the intent to onReq or onResp. Those callbacks write wake-up data
 * (platform, openid, result code, extra message) into this activity's own intent, notify the
 * static WeChatListener if one is set, and relaunch the main activity with those extras before
 * finishing.
 */
package com.syrotro.gcloud.msdk.pelronix.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Log;

import com.syrotro.gcloud.msdk.pelronix.core.tools.ConfigManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatAgentActivity extends Activity implements IWXAPIEventHandler {
    public static final String MSDK_WAKEUP_PLATFORM = "platform";
    public static final String MSDK_WAKEUP_OPENID = "openid";
    private static final String CUSTOM_MAIN_ACTIVITY = "MSDK_GAME_ACTIVITY_CLASS_NAME";
    private static final String MSDK_WECHAT_CHANNEL = "WeChat";
    /**
     * Shared by every instance; when set, onReq and onResp forward to it, and when null onResp
     * instead turns a login response into a wake-up of the main activity.
     */
    private static WeChatListener listener = null;
    private static int MSDK_ERRORCODE_SUCCESS = 0;
    private static int MSDK_ERRORCODE_UNKNOWN = -1;
    /**
     * Static, so it outlives this short-lived activity; it holds the JSON built from the last
     * login response received while no listener was set.
     */
    public static String pluginDataCache = "";
    /**
     * Created in onCreate; onNewIntent reuses it without creating or registering it again.
     */
    private IWXAPI api;

    /**
     * Adds extras to the intent this activity was started with, not to a copy, so the same object
     * later given to goBackToMainActivity carries them; the result code is always success, and the
     * extra message stays empty unless the response is a mini-program launch response.
     */
    private Intent getWakeupIntent(BaseResp baseResp) {
        Log.d("WeChatAgentActivity", "getWakeupIntent start");
        Intent intent = getIntent();
        String extMessage = "";
        if (baseResp instanceof WXLaunchMiniProgram.Resp) {
            WXLaunchMiniProgram.Resp resp = ((WXLaunchMiniProgram.Resp) baseResp);
            extMessage = resp.extMsg;
        }
        int errcode = MSDK_ERRORCODE_SUCCESS;
        intent.putExtra(MSDK_WAKEUP_PLATFORM, MSDK_WECHAT_CHANNEL); // 平台类型
        intent.putExtra("_wxobject_message_ext", extMessage);
        intent.putExtra("THIRD_REQ_RESULT", errcode);
        return intent;
    }

    /**
     * 拉起游戏主页
     */
    private void goBackToMainActivity(Activity activity, Intent extras) {
        // A non-empty meta-data value names the activity class to open; otherwise the package's
        // launcher intent is used.
        String mainActivity = readFromAppLN(activity, CUSTOM_MAIN_ACTIVITY, "");
        Log.d("WeChatAgentActivity", "custom main activity : " + mainActivity);

        Intent intent;
        if (!mainActivity.isEmpty()) {
            intent = new Intent();
            intent.setClassName(activity, mainActivity);
        } else {
            PackageManager packageManager = activity.getPackageManager();
            intent = packageManager.getLaunchIntentForPackage(activity.getPackageName());

            // Without a launcher entry there is nothing to start, so the method returns without
            // starting or finishing anything.
            if (intent == null) {
                Log.e("WeChatAgentActivity", "getLaunchIntentForPackage return null, please check AndroidManifest.xml!");
                return;
            }
        }

        // setFlags replaces any flags the launcher intent already had, so only the new-task and
        // reset-task flags are sent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Copies every extra of the given intent, e.g. platform=WeChat and THIRD_REQ_RESULT=0 from
        // getWakeupIntent, onto the launch intent.
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
        activity.finish();
    }

    //游戏棒方案校验代码
    private boolean handleGameStickIntent(Intent intent) {
        //----------------gamestick----------------
        Log.d("WeChatAgentActivity", "handleGameStickIntent start");
        // Returns true only when the transaction extra starts with gamestick_launch, the gamestick
        // package is installed, and its first signing certificate matches one of two fingerprints;
        // the request is then passed on and this activity finishes. Any exception, including the
        // package not being installed, yields false so normal handling continues.
        try {
            if (intent != null && intent.getExtras() != null) {
                String transaction = intent.getStringExtra("_wxapi_baseresp_transaction");
                Log.d("WeChatAgentActivity", "WXEntryActivity _wxapi_baseresp_transaction:" + transaction);
                if (transaction != null && transaction.startsWith("gamestick_launch")) {
                    String packageName = "com.syrotro.gamestick";
                    //获取游戏准包的签名
                    PackageInfo packageInfo = this.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES | PackageManager.GET_PERMISSIONS);
                    if (packageInfo == null) {
                        return false;
                    }
                    // Only the first signature is checked; a package with an empty signature array
                    // falls through to return false.
                    Signature[] signs = packageInfo.signatures;
                    if (signs.length > 0) {
                        Signature sign = signs[0];
                        //计算MD5签名
                        StringBuilder builderSig = new StringBuilder();
                        byte[] e = sign.toByteArray();
                        MessageDigest md2 = MessageDigest.getInstance("MD5");
                        md2.reset();
                        md2.update(e);
                        e = md2.digest();

                        // Each digest byte becomes two lowercase hex digits: 0x0A gives v=10 and
                        // "a", padded to "0a"; the byte -1 masks to 255 and gives "ff". The
                        // 16-byte MD5 digest thus yields 32 characters.
                        for (int i = 0; i < e.length; ++i) {
                            int v = e[i] & 255;
                            String hv = Integer.toHexString(v);
                            if (hv.length() == 1) {
                                builderSig.append("0");
                                builderSig.append(Integer.toHexString(v));
                            } else {
                                builderSig.append(Integer.toHexString(v));
                            }
                        }
                        // This string is lowercase while the expected fingerprints are uppercase,
                        // which is why the comparison below ignores case.
                        String certMd5 = builderSig.toString();//获取签名字串
                        Log.d("WeChatAgentActivity", "certMd5 : " + certMd5);
                        //如果签名一致
                        if ("7CC749CFC0FB5677E6ABA342EDBDBA5A".equalsIgnoreCase(certMd5) || "00B1208638DE0FCD3E920886D658DAF6".equalsIgnoreCase(certMd5)) {
                            Log.d("WeChatAgentActivity", "certMd5 is match");
                            Intent newIntent = new Intent();
                            newIntent.setComponent(null);
                            // An implicit intent with this action, limited to the gamestick
                            // package, carrying this app's package name as AuthPackageName.
                            newIntent.setAction("com.syrotro.gamestick.wxtransactionac");
                            newIntent.putExtra("AuthPackageName", this.getPackageName());
                            newIntent.setPackage(packageName);
                            startActivityForResult(newIntent, 1);
                            this.finish();
                            // Returning true makes onCreate and onNewIntent skip WeChat handling
                            // entirely.
                            return true;
                        }
                    }
                } else {
                    Log.d("WeChatAgentActivity", "transaction error");
                }
            } else {
                Log.d("WeChatAgentActivity", "intent is null");
            }
            return false;

        } catch (Exception exception) {
            Log.e("WeChatAgentActivity", exception.getMessage());
            return false;
        }
    }

    /**
     * Reads a string from the app's manifest meta-data; defValue comes back when there is no
     * package manager, no meta-data bundle, the key is absent, or the lookup throws one of the
     * caught exceptions.
     */
    private String readFromAppLN(Context context, String key, String defValue) {
        String result = defValue;
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            try {
                ApplicationInfo ai = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (ai.metaData != null) {
                    result = ai.metaData.getString(key, defValue);
                }
            } catch (PackageManager.NameNotFoundException exception) {
                Log.d("WeChatAgentActivity", exception.getMessage());
            } catch (ClassCastException exception) {
                Log.d("WeChatAgentActivity", exception.getMessage());
            }
        }
        return result;
    }

    /**
     * Replaces the single static listener for all instances; passing null makes onResp handle
     * login responses itself.
     */
    public static void setListener(WeChatListener listener) {
        WeChatAgentActivity.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("WeChatAgentActivity", "onCreate");
        //优先判断gameStick请求
        if (handleGameStickIntent(getIntent())) {
            return;
        }
        // 初始化  WXAPIFactory
        String appID = ConfigManager.getInstance(this)
                .readProperties(WeChatConst.MSDK_WECHAT_CONFIG_SECTION, WeChatConst.MSDK_WECHAT_APP_ID);
        // The app ID is read through ConfigManager with WeChatConst's config section and
        // WECHAT_APP_ID key, and the same value is passed to registerApp below.
        this.api = WXAPIFactory.createWXAPI(this, appID, false);
        // Registration failure ends the activity unless it is already finishing; in that case
        // execution continues to handleIntent.
        if (!this.api.registerApp(appID) && !this.isFinishing()) {
            Log.e("WeChatAgentActivity", "register WeChat error , current app id is " + appID);
            this.finish();
            return;
        }

        // handleIntent routes an intent carrying a WeChat message to onReq or onResp; false means
        // it did not, so the game is opened directly with the incoming extras.
        boolean ishanled = this.api.handleIntent(this.getIntent(), this);
        Log.d("WeChatAgentActivity", "onCreate ishanled: " + ishanled);
        if (!ishanled) {
            goBackToMainActivity(this, getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("WeChatAgentActivity", "onNewIntent start");
        super.onNewIntent(intent);
        // Replacing the stored intent matters because handleGameStickIntent here, getWakeupIntent
        // and onResp's login branch all read getIntent().
        this.setIntent(intent);
        //gameStick方案
        if (handleGameStickIntent(getIntent())) {
            return;
        }
        boolean ishanled = this.api.handleIntent(intent, this);
        if (!ishanled) {
            goBackToMainActivity(this, intent);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // 微信发送请求到第三方应用时，会回调到该方法
        Log.d("WeChatAgentActivity", "onReq");
        // The listener sees the request first; the game is opened either way.
        if (listener != null) {
            listener.onReqListener(baseReq);
        }
        // The game gets openid, platform and THIRD_REQ_RESULT from the request; the result stays
        // -1 when no openid was found.
        goBackToMainActivity(this, getWakeupIntent(baseReq));
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // 向微信请求响应时，会回调到该方法
        Log.d("WeChatAgentActivity", "onResp");

        // 19: launch mini program response
        if(baseResp.getType() == 19){
            // Mini-program responses only open the game here; the listener is still notified
            // below.
            goBackToMainActivity(this, getWakeupIntent(baseResp));
        }
        else if(listener == null && baseResp instanceof SendAuth.Resp){
            Log.d("WeChatAgentActivity", "launch from WeChat, wake up with login info");
            // Reached only with no listener and a login response: the auth code goes into
            // pluginDataCache, and the openid, or an empty string for null, rides on the intent.
            Intent intent = getIntent();
            intent.putExtra(MSDK_WAKEUP_PLATFORM, MSDK_WECHAT_CHANNEL);
            SendAuth.Resp resp = ((SendAuth.Resp) baseResp);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", resp.code);
            }
            catch (JSONException exception) {
                Log.e("WeChatAgentActivity", exception.getMessage());
            }
            // If resp.code is null, JSONObject.put removes the key and the cache becomes {}.
            pluginDataCache = jsonObject.toString();
            String openId = baseResp.openId == null ? "" : baseResp.openId;
            intent.putExtra(MSDK_WAKEUP_OPENID, openId);
            goBackToMainActivity(this, intent);
        }

        // Every response type reaches the listener, mini-program responses included.
        if (listener != null) {
            listener.onRespListener(baseResp);
        }

        // goBackToMainActivity usually finished the activity already; this covers response types
        // it does not handle and the case where no launcher intent was found.
        if(!this.isFinishing()){
            finish();
        }
    }

    /**
     * Only message-from-WeChat and launch-from-WeChat requests supply an openid; any other
     * request, or an empty openid, leaves THIRD_REQ_RESULT at -1 and adds neither openid nor
     * platform.
     */
    private Intent getWakeupIntent(BaseReq baseReq) {
        Log.d("WeChatAgentActivity", "getWakeupIntent start");
        Intent intent = getIntent();
        String openId = "";
        if (baseReq instanceof ShowMessageFromWX.Req) {
            ShowMessageFromWX.Req req = ((ShowMessageFromWX.Req) baseReq);
            openId = req.openId;
        } else if (baseReq instanceof LaunchFromWX.Req) {
            LaunchFromWX.Req req = ((LaunchFromWX.Req) baseReq);
            openId = req.openId;
        }
        int errcode = MSDK_ERRORCODE_UNKNOWN;
        if (openId != null && !openId.isEmpty()) {
            errcode = MSDK_ERRORCODE_SUCCESS;
            intent.putExtra(MSDK_WAKEUP_OPENID, baseReq.openId);
            intent.putExtra(MSDK_WAKEUP_PLATFORM, MSDK_WECHAT_CHANNEL);
        }
        intent.putExtra("THIRD_REQ_RESULT", errcode);
        return intent;
    }
}
