/*
 * Calls the MSDK plug-in routers and bridges the way the native core does, inside a started
 * GameActivity. Plug-ins report what they run through Android logs, so each test reads ShadowLog
 * by tag. Routers that post to the main thread are called from a worker through onWorker, and the
 * main looper is idled before their logs are checked. Failures thrown synchronously on the worker,
 * such as bad JSON or an unknown plug-in, come back as the result of onWorker.
 */
package com.syrotro.gcloud.msdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evrivel.ue4.GameActivity;
import com.syrotro.gcloud.msdk.api.crash.MSDKPluginCrash;
import com.syrotro.gcloud.msdk.api.extend.MSDKPluginExtend;
import com.syrotro.gcloud.msdk.api.friend.MSDKPluginFriend;
import com.syrotro.gcloud.msdk.api.push.MSDKPluginPush;
import com.syrotro.gcloud.msdk.api.report.MSDKPluginReport;
import com.syrotro.gcloud.msdk.api.sensitive.MSDKSensitiveHelper;
import com.syrotro.gcloud.msdk.api.tools.MSDKTools;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKWare;
import com.syrotro.gcloud.msdk.shadows.ShadowMSDKScriptVMManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Native bridges and plug-in routers, called as the native core calls them in the started game. */
@RunWith(RobolectricTestRunner.class)
public class MSDKBridgesTest {

    @Before
    public void startGame() {
        Robolectric.buildActivity(GameActivity.class).setup();
        // Logs are cleared after the activity starts, so its start-up logging never reaches the
        // assertions.
        ShadowLog.clear();
    }

    private static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    /** Runs the call on a worker thread, as JNI calls arrive, and returns what it threw. */
    private static Throwable onWorker(ThrowingRunnable call) throws InterruptedException {
        // Carries the worker's throwable out of the thread; null means the call returned normally.
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        Thread t = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable e) {
                thrown.set(e);
            }
        });
        t.start();
        // Joining waits only for the worker; anything the call posted to the main looper is still
        // pending afterwards.
        t.join();
        return thrown.get();
    }

    interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Test
    public void crashRouterCreatesThePluginOnceAndRunsCallsOnTheMainThread() throws Exception {
        assertNull(onWorker(() -> MSDKPluginCrash.init("Log")));
        assertNull(onWorker(() -> MSDKPluginCrash.setUserValue("Log", "k", "v")));
        // Nothing has run yet, because init was posted to the main looper.
        assertFalse(logs("LogCrash").contains("init"));
        shadowOf(Looper.getMainLooper()).idle();
        // "created" appears once across two calls, so the plug-in is built on the first call and
        // then reused.
        assertEquals(List.of("created", "init", "setUserValue k=v"), logs("LogCrash"));

        Throwable unknown = onWorker(() -> MSDKPluginCrash.init("Nobody"));
        // An unknown plug-in name fails synchronously on the worker with ClassNotFoundException.
        assertTrue(unknown instanceof ClassNotFoundException);
    }

    @Test
    public void extendRouterReturnsThePluginAnswerOnTheCallingThread() throws Exception {
        String first = MSDKPluginExtend.invoke("Log", "log", "{\"p\":1}", "first");
        String second = MSDKPluginExtend.invoke("Log", "log", "{\"p\":2}", "second");
        assertEquals("log {\"p\":1} first (created with first)", first);
        // Both answers say "created with first", so the first call's instance is reused, and each
        // result returns on the calling thread.
        assertEquals("log {\"p\":2} second (created with first)", second);
        try {
            MSDKPluginExtend.invoke("Log", "missing", "", "");
            fail();
        } catch (NoSuchMethodException expected) {
        }
    }

    @Test
    public void friendRouterSharesThroughTheWeChatPlugin() throws Exception {
        assertNull(onWorker(() -> MSDKPluginFriend.share("WeChat",
                "{\"type\":10001,\"title\":\"t\",\"link\":\"http://l\"}", "seq1", 201)));
        // isBackendSupported answers synchronously, here with false.
        assertFalse(MSDKPluginFriend.isBackendSupported("WeChat", 1, 2, "{}"));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> lines = logs("WeChatFriend");
        assertTrue(lines.get(lines.size() - 1), lines.get(lines.size() - 1).startsWith("share "));
        // The sequence and observer values passed to share reach the plug-in and end its log line.
        assertTrue(lines.get(lines.size() - 1).endsWith("seq seq1 observer 201"));
        Throwable bad = onWorker(() -> MSDKPluginFriend.sendMessage("WeChat", "not json", "s", 1));
        // Text that is not JSON is parsed before anything is posted, so the JSONException reaches
        // the worker.
        assertTrue(bad instanceof JSONException);
    }

    @Test
    public void pushAndReportRoutersReachTheirPlugins() throws Exception {
        assertNull(onWorker(() -> MSDKPluginPush.addLocalNotification("Log", "{\"type\":1,\"title\":\"hi\",\"builderID\":9}", "s1")));
        HashMap<String, String> info = new HashMap<>();
        info.put("a", "b");
        assertNull(onWorker(() -> MSDKPluginReport.reportEvent("Log", "ev", "act", info, true, "{}")));
        // The malformed "{" fails on the worker, so after idling only the first call's add line is
        // logged.
        assertTrue(onWorker(() -> MSDKPluginPush.addLocalNotification("Log", "{", "s2")) instanceof JSONException);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logs("LogPush").get(1).startsWith("addLocalNotification "));
        assertEquals(1, logs("LogPush").stream().filter(l -> l.startsWith("add")).count());
        // The map appears in its toString form.
        assertEquals("reportEvent ev act {a=b} true", logs("LogReport").get(1));
    }

    @Test
    public void sensitiveHelperAnswersFromTheNativeStore() throws Exception {
        // Empty before anything is stored.
        assertEquals("", MSDKSensitiveHelper.getCollectSensitiveInfo(""));
        MSDKWare.set(MSDKWare.Key.KEY_SENSITIVE_COLLECT_CACHE, "{\"AndroidID\":\"id1\",\"Apn\":\"wifi\",\"Imei\":false,\"Other\":\"o\"}");
        MSDKWare.set(MSDKWare.Key.KEY_SENSITIVE_COULD_COLLECT, "true");
        // With an empty key every known field comes back, false values become the string "false",
        // and the unknown key Other is dropped.
        JSONObject all = new JSONObject(MSDKSensitiveHelper.getCollectSensitiveInfo(""));
        assertEquals("id1", all.getString("AndroidID"));
        assertEquals("false", all.getString("Imei"));
        assertFalse(all.has("Other"));
        assertEquals("false", MSDKSensitiveHelper.getCollectSensitiveInfo("Imei"));
        // A single key answers only for some fields: Imei gives "false" while AndroidID gives "".
        assertEquals("", MSDKSensitiveHelper.getCollectSensitiveInfo("AndroidID"));
        assertTrue(MSDKSensitiveHelper.getCouldCollectSensitiveInfo());
        MSDKWare.remove(MSDKWare.Key.KEY_SENSITIVE_COULD_COLLECT);
        // Once the flag is removed, the answer is false.
        assertFalse(MSDKSensitiveHelper.getCouldCollectSensitiveInfo());
    }

    @Test
    public void toolsConfigOverloadsParseTheConfiguredValues() {
        assertEquals(1001, MSDKTools.getConfig("MSDK_GAME_ID", 5));
        assertEquals(1001L, MSDKTools.getConfig("MSDK_GAME_ID", 5L));
        assertTrue(MSDKTools.getConfig("MSDK_DEBUG", false));
        assertFalse(MSDKTools.getConfig("MSDK_PIX_FAAS_UPDATE", true));
        // MSDK_PIX_FAAS_HOST yields the given default 5, and MSDK_PIX_FAAS_UPDATE yields false
        // despite the default true.
        assertEquals(5, MSDKTools.getConfig("MSDK_PIX_FAAS_HOST", 5));
    }

    @Test
    public void recoverGuestRequestReachesTheScriptVm() throws Exception {
        MSDKTools.requestRecoverGuest();
        List<String> received = ShadowMSDKScriptVMManager.received();
        JSONObject envelope = new JSONObject(received.get(received.size() - 1));
        // The request is wrapped twice: an outer envelope with module "game" whose data is a JSON
        // string holding the tools message.
        assertEquals("game", envelope.getString("module"));
        JSONObject message = new JSONObject(envelope.getString("data"));
        assertEquals("tools", message.getString("module"));
        assertEquals("requestRecoverGuest", message.getString("method"));
    }
}
