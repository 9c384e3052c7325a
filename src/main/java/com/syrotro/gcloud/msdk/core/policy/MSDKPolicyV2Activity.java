/*
 * onCreate resolves the popup module's static methods into fields, builds a dynamic proxy
 * implementing the module's callback interface, then asks whether scene 0 has a popup. Reject
 * disables device info, reports the click and finishes the activity; confirm requests the remote
 * config, enables device info, reports the click and asks for the base activity's
 * requiredPermissions. The remote config request takes three values read from an asset ini file.
 * Every reflective step logs and continues on failure, so method fields can stay null and
 * haveDialog then answers false.
 */
package com.syrotro.gcloud.msdk.core.policy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Policy activity that shows the startup policy dialog through the optional MSDKPopup module
 * (looked up by reflection). Without a dialog it enables device info, requests the popup
 * remote config and navigates to the target activity directly.
 */
public class MSDKPolicyV2Activity extends MSDKPolicyBaseActivity {

    /*消息弹窗初始化相关*/
    private Class msdkPopupClazz;
    /**
     * The popup module's callback interface; when it cannot be loaded, no proxy is built and
     * policyPopupCallback stays null.
     */
    private Class popupCallbackClazz;
    private Method havePopupMethod;
    private Method showDialogMethodBySceneType;
    private Method requestRemoteConfigMethod;
    private Object policyPopupCallback;

    private static final String CONFIG_INI = "MSDKConfig.ini";

    /**
     * Returns false both when the lookup failed and when the invocation throws; havePopupWindow is
     * static, so the receiver is null.
     */
    private boolean haveDialog(int sceneId) {
        if (this.havePopupMethod == null) {
            return false;
        } else {
            boolean havePopup = false;

            try {
                havePopup = (boolean) this.havePopupMethod.invoke((Object) null, this, sceneId);
            } catch (IllegalAccessException e) {
                MSDKPolicyLog.e(e.toString());
            } catch (InvocationTargetException e) {
                MSDKPolicyLog.e(e.toString());
            }

            return havePopup;
        }
    }

    private void initMSDKPopup(Context context) {
        try {
            // Lookups run in order and the first failure jumps to the catch, so only earlier
            // fields are set: if requestRemoteConfig is missing, havePopupMethod and
            // showDialogMethodBySceneType are still usable.
            this.msdkPopupClazz = Class.forName("com.syrotro.gcloud.msdk.popup.MSDKPopup");
            if (this.msdkPopupClazz != null) {
                Method method = this.msdkPopupClazz.getMethod("init", Context.class);
                if (method != null) {
                    // The module is initialized before havePopupWindow is queried in onCreate.
                    method.invoke((Object) null, context);
                }

                this.havePopupMethod = this.msdkPopupClazz.getMethod("havePopupWindow", Context.class, Integer.TYPE);
                this.popupCallbackClazz = Class.forName("com.syrotro.gcloud.msdk.popup.IMSDKPopupWindowCallback");
                if (this.popupCallbackClazz != null) {
                    this.showDialogMethodBySceneType = this.msdkPopupClazz.getMethod("showDialogs", Activity.class, Integer.TYPE, this.popupCallbackClazz);
                }

                this.requestRemoteConfigMethod = this.msdkPopupClazz.getMethod("requestRemoteConfig", String.class, String.class, String.class);
            }
        } catch (ClassNotFoundException e) {
            MSDKPolicyLog.e(e.toString());
        } catch (NoSuchMethodException e) {
            MSDKPolicyLog.e(e.toString());
        } catch (InvocationTargetException e) {
            MSDKPolicyLog.e(e.toString());
        } catch (IllegalAccessException e) {
            MSDKPolicyLog.e(e.toString());
        }

    }

    private void initPopupCallback() {
        // This object becomes the InvocationHandler of the generated proxy that the popup module
        // calls back.
        MSDKPolicyPopupCallbackProxy popupCallbackProxy = new MSDKPolicyPopupCallbackProxy() {
            public void onCancel() {
                MSDKPolicyTDMHelper.enableDeviceInfo(false);
                MSDKPolicyLog.i("initPolicyLayout - user click reject button");
                MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("PolicyLayout-onRejectBtnClick"));
                // Rejecting closes the policy screen without navigating to the target activity.
                MSDKPolicyV2Activity.this.finish();
            }

            public void onConfirm() {
                // The remote config is requested only once the user has confirmed.
                MSDKPolicyV2Activity.this.requestPopupRemoteConfig();
                MSDKPolicyTDMHelper.enableDeviceInfo(true);
                MSDKPolicyLog.i("initPermissionLayout - user click confirm button");
                MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("PermissionLayout-onConfirmBtnClick"));
                String[] permissions = (String[]) MSDKPolicyV2Activity.this.requiredPermissions.toArray(new String[MSDKPolicyV2Activity.this.requiredPermissions.size()]);
                MSDKPolicyV2Activity.this.requestPermissions(permissions);
            }
        };
        if (this.popupCallbackClazz != null) {
            // The proxy implements only the module's callback interface and is defined in this
            // activity's class loader.
            this.policyPopupCallback = Proxy.newProxyInstance(this.getClassLoader(), new Class[]{this.popupCallbackClazz}, popupCallbackProxy);
        }
    }

    private void requestPopupRemoteConfig() {
        // Empty strings are passed on for any key the file does not contain.
        String popUrl = "";
        String gameId = "";
        String sdkKey = "";
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;

        IOException e;
        try {
            inputStream = this.getAssets().open(CONFIG_INI);
            inputStreamReader = new InputStreamReader(inputStream);
            reader = new BufferedReader(inputStreamReader);

            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Each trimmed line is matched against three anchored patterns, first match wins
                // and a repeated key overwrites the earlier value; "MSDK_GAME_ID = 1234" sets
                // gameId to "1234", while "MSDK_GAME_ID = 12a" matches nothing and leaves it
                // unchanged.
                Pattern popUrlPattern = Pattern.compile("^MSDK_POP_URL\\s*=\\s*(\\S+)$");
                Pattern gameIdPattern = Pattern.compile("^MSDK_GAME_ID\\s*=\\s*(\\d+)$");
                Pattern sdkKeyPattern = Pattern.compile("^MSDK_SDK_KEY\\s*=\\s*(\\w+)$");
                Matcher popUrlMatcher = popUrlPattern.matcher(line);
                Matcher gameIdMatcher = gameIdPattern.matcher(line);
                Matcher sdkKeyMatcher = sdkKeyPattern.matcher(line);
                if (popUrlMatcher.find()) {
                    popUrl = popUrlMatcher.group(1);
                } else if (gameIdMatcher.find()) {
                    gameId = gameIdMatcher.group(1);
                } else if (sdkKeyMatcher.find()) {
                    sdkKey = sdkKeyMatcher.group(1);
                }
            }

            // Reached only if the asset was opened and read without an IOException, so a missing
            // ini file means no remote config request at all.
            if (this.requestRemoteConfigMethod != null) {
                try {
                    this.requestRemoteConfigMethod.invoke((Object) null, popUrl, gameId, sdkKey);
                } catch (IllegalAccessException invokeException) {
                    MSDKPolicyLog.e(invokeException.toString());
                } catch (InvocationTargetException invokeException) {
                    MSDKPolicyLog.e(invokeException.toString());
                }
            }
        } catch (IOException readException) {
            e = readException;
            MSDKPolicyLog.e(e.toString());
        } finally {
            // Readers close in reverse order of opening, each in its own try so one failing close
            // does not skip the rest.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException closeException) {
                    MSDKPolicyLog.e(closeException.toString());
                }
            }

            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException closeException) {
                    MSDKPolicyLog.e(closeException.toString());
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeException) {
                    e = closeException;
                    MSDKPolicyLog.e(e.toString());
                }
            }

        }

    }

    /**
     * The event is reported before the dialog is shown, so it is logged even if the invocation
     * fails.
     */
    private void showPolicyDialog() {
        MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("showPolicyDialog"));

        try {
            // Scene 0 matches the scene queried in onCreate; the callback passed is null if the
            // interface could not be loaded.
            this.showDialogMethodBySceneType.invoke(null, this, 0, this.policyPopupCallback);
        } catch (IllegalAccessException e) {
            MSDKPolicyLog.e(e.toString());
        } catch (InvocationTargetException e) {
            MSDKPolicyLog.e(e.toString());
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(
                MSDKPolicyResourceUtil.getLayoutId(this, "activity_msdk_policy_v2"));
        // Order matters: initPopupCallback needs popupCallbackClazz from initMSDKPopup, and
        // haveDialog needs havePopupMethod.
        initMSDKPopup(this);
        initPopupCallback();

        // scene 0: startup policy dialog
        if (haveDialog(0)) {
            showPolicyDialog();
        } else {
            // Without a dialog, consent is treated as given: device info is enabled and the remote
            // config requested before navigating on.
            MSDKPolicyTDMHelper.enableDeviceInfo(true);
            requestPopupRemoteConfig();
            navigateTargetActivity();
        }
    }
}
