/*
 * Follows WeChat's answers back into the game. fromWeChat packs a response or request the way
 * WeChat would and addresses it to the app's wxapi.WXEntryActivity. That activity hands on to
 * WeChatAgentActivity, which, as run shows, finishes in onCreate after starting the game with
 * wake-up extras, or gives the response to a script listener when one is set.
 * WeChatAgentActivity's listener and pluginDataCache are static, so tests reset them around their
 * use. The last tests cover the file URI helper, which depends on the installed WeChat package,
 * and the Base64 helper for TDI answers.
 */
package com.syrotro.gcloud.msdk.pelronix.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.evrivel.ue4.GameActivity;
import com.evrivel.ue4.wxapi.WXEntryActivity;
import com.syrotro.gcloud.msdk.pelronix.core.proxy.MSDKCallbackImpl;
import com.syrotro.gcloud.msdk.pelronix.core.proxy.MSDKCallbackProxy;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendTdiAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** WeChat's return entry, file sharing and helpers, with the game started. */
@RunWith(RobolectricTestRunner.class)
public class WeChatEntryTest {

    private GameActivity game;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @After
    public void clearListener() {
        // The listener is static on WeChatAgentActivity, so clearing it stops one test's script
        // listener from capturing another test's responses.
        WeChatAgentActivity.setListener(null);
    }

    /** The Intent that WeChat sends to the app's WXEntryActivity. */
    private Intent fromWeChat(BaseResp resp, BaseReq req) {
        Bundle extras = new Bundle();
        // Exactly one of resp and req is expected. A response takes precedence and is serialised
        // with the SDK's own toBundle.
        if (resp != null) {
            resp.toBundle(extras);
        } else {
            req.toBundle(extras);
        }
        return new Intent().setComponent(new ComponentName(game, game.getPackageName() + ".wxapi.WXEntryActivity"))
                .putExtras(extras);
    }

    private Intent run(Intent intent) {
        // Only create() is run, so the agent has to finish and start its target from within
        // onCreate.
        WeChatAgentActivity agent = Robolectric.buildActivity(WeChatAgentActivity.class, intent).create().get();
        assertTrue(agent.isFinishing());
        return shadowOf(agent).getNextStartedActivity();
    }

    @Test
    public void signInAnswerWakesTheGameWithTheCode() throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "c0de";
        resp.openId = "oid";
        // The entry activity does not handle the answer itself; it forwards it to
        // WeChatAgentActivity.
        Intent handedOn = shadowOf(Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp, null)).setup().get())
                .getNextStartedActivity();
        assertEquals(WeChatAgentActivity.class.getName(), handedOn.getComponent().getClassName());
        Intent wake = run(handedOn);
        assertEquals(GameActivity.class.getName(), wake.getComponent().getClassName());
        assertEquals("WeChat", wake.getStringExtra(WeChatAgentActivity.MSDK_WAKEUP_PLATFORM));
        assertEquals("oid", wake.getStringExtra(WeChatAgentActivity.MSDK_WAKEUP_OPENID));
        // The sign-in code is kept in the static pluginDataCache as JSON, while the wake Intent
        // carries the platform and openId.
        assertEquals("{\"code\":\"c0de\"}", WeChatAgentActivity.pluginDataCache);
    }

    @Test
    public void launchRequestAndPlainIntentBringTheGameBack() {
        LaunchFromWX.Req req = new LaunchFromWX.Req();
        req.openId = "oid2";
        Intent wake = run(fromWeChat(null, req));
        // Default 9 lets the assertion tell a missing extra from the 0 that a launch request sets.
        assertEquals(0, wake.getIntExtra("THIRD_REQ_RESULT", 9));
        assertEquals("oid2", wake.getStringExtra(WeChatAgentActivity.MSDK_WAKEUP_OPENID));

        // An Intent with no WeChat payload still wakes the game and keeps its original extras.
        Intent plain = run(new Intent().putExtra("x", 1));
        assertEquals(GameActivity.class.getName(), plain.getComponent().getClassName());
        assertEquals(1, plain.getIntExtra("x", 0));
    }

    @Test
    public void scriptListenerGetsTheResponseInstead() {
        // Builds the script-side listener under module "wxModule", so its delivered arguments can
        // be read back.
        Object js = MSDKCallbackImpl.CreateCallback(WeChatListener.JSListener.class.getName(), "wxModule", "s");
        WeChatAgentActivity.setListener(new WeChatListener("{\"bound\":1}", (WeChatListener.JSListener) js));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "other";
        // Cleared first, so the final assertion shows that the listener path leaves the cache
        // untouched.
        WeChatAgentActivity.pluginDataCache = "";
        run(fromWeChat(resp, null));
        ArrayList<Object> args = MSDKCallbackProxy.getCallbackArgs("wxModule", "onRespListener");
        // The listener receives the JSON bound to it, followed by the response object itself.
        assertEquals("{\"bound\":1}", args.get(0));
        assertEquals("other", ((SendAuth.Resp) args.get(1)).code);
        assertEquals("", WeChatAgentActivity.pluginDataCache);
    }

    @Test
    public void fileUriIsAContentUriOnlyForAWeChatThatCanOpenIt() throws Exception {
        File file = new File(game.getFilesDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {1, 2, 3});
        }
        // Without the WeChat package installed, an existing file is returned as its plain path and
        // a missing file as an empty string.
        assertEquals(file.getPath(), WeChatFileProvider.getFileUri(game, WXAPIFactory.createWXAPI(game, "id", false), file.getPath(), "img"));
        assertEquals("", WeChatFileProvider.getFileUri(game, WXAPIFactory.createWXAPI(game, "id", false), file.getPath() + "x", "img"));

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.setLongVersionCode(0x27000D00);
        // With WeChat installed at this version code, the helper switches to a content URI under
        // its own FileProvider authority, with files-dir entries under "files".
        shadowOf(game.getPackageManager()).installPackage(weChat);
        String uri = WeChatFileProvider.getFileUri(game, WXAPIFactory.createWXAPI(game, "id", false), file.getPath(), "img");
        assertEquals("content://com.evrivel.ue4.wechat.fileprovider/files/share.png", uri);
    }

    @Test
    public void tdiAnswerGivesItsBufferInBase64() {
        SendTdiAuth.Resp tdi = new SendTdiAuth.Resp();
        tdi.tdiAuthBuffer = new byte[] {'h', 'i'};
        // trim drops any trailing line break after the encoded text. Two bytes "hi" encode to
        // "aGk=".
        assertEquals("aGk=", WeChatUtils.getBase64StringFromBaseResp(tdi).trim());
        // A response that is not a TDI answer gives an empty string.
        assertEquals("", WeChatUtils.getBase64StringFromBaseResp(new SendAuth.Resp()));
    }
}
