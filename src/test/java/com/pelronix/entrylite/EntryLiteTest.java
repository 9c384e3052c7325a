/*
 * Covers the gamelet entry end to end. Each test starts the game, collects MSDKPxVM results
 * through an observer list, and acts as the platform by pushing JSON commands into CmdDispatcher's
 * private JNI entry. What the entry sends back is read from ShadowOpenPlatformMgr's received
 * lines, split into "message " JSON envelopes and "config " strings. Hosted windows are created
 * and driven through ViewWrapperMgr's private JNI methods, while engine-side events go through
 * PxEmbedNative. The CDN test writes the core, the config and cdn.json into the external cache, so
 * the SDK VM's choice between those files and the bundled asset can be observed.
 */
package com.pelronix.entrylite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import app.LaunchMain;
import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.embedded.PxView;
import com.pelronix.embedded.shadows.ShadowPxEmbedNative;
import com.pelronix.entrylite.shadows.ShadowOpenPlatformMgr;
import com.syrotro.gcloud.msdk.api.pxvm.MSDKPxVM;
import com.syrotro.gcloud.msdk.api.pxvm.MSDKPxVMRet;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Gamelet entry: E1/P1 open a URL, E2 platform commands, E3 entry actions, E4 windows, E5 core. */
@RunWith(RobolectricTestRunner.class)
public class EntryLiteTest {
  Activity game;
  /**
   * Every MSDKPxVMRet the observer receives, in order; tests index it to tell the openUrl
   * acknowledgement apart from later responses.
   */
  final List<MSDKPxVMRet> rets = new ArrayList<>();

  @Before
  public void setUp() throws Exception {
    game = LaunchMain.startGame(new ArrayList<>());
    MSDKPxVM.setPxViewObserver(rets::add);
    // Empties the shadow's received lines so the helpers below see only this test's traffic.
    ShadowOpenPlatformMgr.reset();
  }

  @After
  public void tearDown() {
    // The observer is detached first; then the SDK VM and the embed manager are shut down and the
    // cached CDN files deleted, so the next test starts without them.
    MSDKPxVM.setPxViewObserver(null);
    OpenPlatformMgr.ShutdownSdkVM();
    PxEmbedMgr.Shutdown();
    deleteAll(cdnDir());
  }

  /** Calls a private static JNI entry as native does. */
  static Object jni(Class<?> cls, String name, Object... args) throws Exception {
    // Matches on the name only and takes the first declared method, so overloads are not told
    // apart; invoking with a null receiver requires the target to be static.
    for (Method m : cls.getDeclaredMethods()) {
      if (m.getName().equals(name)) {
        m.setAccessible(true);
        return m.invoke(null, args);
      }
    }
    throw new NoSuchMethodException(name);
  }

  static void platform(String json) throws Exception {
    // Hands a raw command JSON to the dispatcher as the platform's native side would.
    jni(CmdDispatcher.class, "OnMessageToEntry", json);
  }

  /** The args of each message with this cmd that reached the platform. */
  static List<JSONObject> sent(int cmd) throws Exception {
    List<JSONObject> out = new ArrayList<>();
    for (String line : ShadowOpenPlatformMgr.received()) {
      // The eight-character "message " prefix is stripped before parsing; lines of other kinds are
      // ignored.
      if (line.startsWith("message ")) {
        JSONObject msg = new JSONObject(line.substring(8));
        if (msg.getInt("cmd") == cmd) {
          out.add(msg.getJSONObject("args"));
        }
      }
    }
    return out;
  }

  /** The URL request with this id that went out to the SDK VM, or null. */
  static JSONObject exec(int requestId) throws Exception {
    // Searches every request ever sent, so a request id is found even if it went out more than
    // once.
    for (JSONObject args : sent(70001)) {
      if (args.getInt("requestId") == requestId) {
        return args;
      }
    }
    return null;
  }

  static List<String> configs() {
    List<String> out = new ArrayList<>();
    for (String line : ShadowOpenPlatformMgr.received()) {
      if (line.startsWith("config ")) {
        // Strips the seven-character "config " prefix; the list keeps one entry each time the SDK
        // VM is opened, in order.
        out.add(line.substring(7));
      }
    }
    return out;
  }

  int openUrl(String url) {
    MSDKPxVM.openUrl(url);
    // Reads the newest result, which openUrl delivers synchronously with code 0 and a positive
    // request id.
    MSDKPxVMRet ret = rets.get(rets.size() - 1);
    assertEquals(0, ret.retCode);
    assertTrue(ret.requestId > 0);
    return ret.requestId;
  }

  @Test
  public void openUrlAnswersWithTheRequestIdThenWithTheResponse() throws Exception {
    int id = openUrl("gamelet://shop");
    assertTrue(PxEmbedMgr.IsStartUp());
    // queued until the SDK VM says it is ready
    assertNull(exec(id));
    // Once the platform sends cmd 40001, the queued request goes out carrying the URL.
    platform("{\"cmd\":40001,\"args\":{}}");
    assertEquals("gamelet://shop", exec(id).getString("url"));

    // The cmd 40006 response becomes the second result, with methodNameID 1511; its message is the
    // args without requestId.
    platform("{\"cmd\":40006,\"args\":{\"requestId\":" + id + ",\"code\":0,\"item\":7}}");
    MSDKPxVMRet ret = rets.get(1);
    assertEquals(1511, ret.methodNameID);
    assertEquals(0, ret.retCode);
    assertEquals(id, ret.requestId);
    assertEquals(new JSONObject("{\"code\":0,\"item\":7}").toString(), ret.message);
    // a repeated response is dropped
    platform("{\"cmd\":40006,\"args\":{\"requestId\":" + id + ",\"code\":0}}");
    assertEquals(2, rets.size());

    // once the SDK is ready a request goes out at once; a failed response gives 9999
    int next = openUrl("gamelet://bag");
    // No 40001 is needed this time: the request is in the sent list straight after openUrl.
    assertNotNull(exec(next));
    platform("{\"cmd\":40006,\"args\":{\"requestId\":" + next + ",\"code\":5}}");
    // The non-zero code 5 becomes retCode 9999 on the fourth result, which keeps the request id.
    assertEquals(9999, rets.get(3).retCode);
    assertEquals(next, rets.get(3).requestId);
  }

  @Test
  public void openUrlRefusesOffTheMainThreadAndWithoutActivity() throws Exception {
    AtomicInteger offMain = new AtomicInteger();
    // OpenUrl returns its error code as an int, so the worker stores it for the main thread to
    // assert.
    Thread t = new Thread(() -> offMain.set(PxEntryLite.OpenUrl("gamelet://x")));
    t.start();
    t.join();
    assertEquals(EOpenUrlErrorCode.NOT_IN_MAIN_THREAD.getValue(), offMain.get());
    // With the activity cleared, the next call fails with ACTIVITY_NOT_SET instead.
    PxEntryLite.SetActivity(null);
    assertEquals(EOpenUrlErrorCode.ACTIVITY_NOT_SET.getValue(), PxEntryLite.OpenUrl("gamelet://x"));
  }

  @Test
  public void openUrlReportsAFailedEngineStartToTheObserver() {
    // The static start-up result is forced to fail and restored in finally, so later tests start
    // normally even if openUrl throws.
    ShadowPxEmbedNative.startupResult = -7;
    try {
      MSDKPxVM.openUrl("gamelet://shop");
    } finally {
      ShadowPxEmbedNative.startupResult = 0;
    }
    assertFalse(PxEmbedMgr.IsStartUp());
    MSDKPxVMRet ret = rets.get(rets.size() - 1);
    assertEquals(1511, ret.methodNameID);
    assertEquals(9999, ret.retCode);
    // The engine failure shows in thirdCode, while retCode is the general 9999.
    assertEquals(EOpenUrlErrorCode.EMBED_STARTUP_FAILED.getValue(), ret.thirdCode);
  }

  static View window(int viewId) {
    // The wrapper is dereferenced without a check, so call this only while the window exists.
    return ViewWrapperMgr.GetViewWrapperByViewId(viewId).GetPxView();
  }

  JSONObject action(int actionId, int type, String args) throws Exception {
    // Sends cmd 40005, leaving args out when it is null, then returns the cmd 70002 reply with the
    // same actionId, or null if none was sent; since all sent messages are scanned, action ids
    // must be unique within a test.
    platform("{\"cmd\":40005,\"args\":{\"actionId\":" + actionId + ",\"type\":" + type
        + (args == null ? "" : ",\"args\":" + args) + "}}");
    for (JSONObject reply : sent(70002)) {
      if (reply.getInt("actionId") == actionId) {
        return reply;
      }
    }
    return null;
  }

  static void assertReply(JSONObject reply, boolean succeed, String errMsg) throws Exception {
    assertEquals(succeed, reply.getBoolean("succeed"));
    assertEquals(errMsg, reply.getString("errMsg"));
  }

  @Test
  public void entryActionsChangeHostedWindowsAndAnswer() throws Exception {
    openUrl("gamelet://shop");
    // OnCreateWindow returns the platform window id, which is not the engine view id.
    int viewId = (Integer) jni(ViewWrapperMgr.class, "OnCreateWindow", "app1", "{}", "https://g/index.html");
    String w = "{\"viewId\":" + viewId;

    assertReply(action(1, 0, w + ",\"width\":300,\"height\":200}"), true, "success");
    assertReply(action(2, 1, w + ",\"x\":10,\"y\":20}"), true, "success");
    // The size and position actions write straight into the FrameLayout params: 300x200, with
    // margins 10 and 20.
    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) window(viewId).getLayoutParams();
    assertEquals(300, lp.width);
    assertEquals(200, lp.height);
    assertEquals(10, lp.leftMargin);
    assertEquals(20, lp.topMargin);
    assertReply(action(3, 2, w + ",\"visible\":false}"), true, "success");
    // Hiding sets the PxView's child, not the PxView itself, to GONE.
    assertEquals(View.GONE, ((PxView) window(viewId)).getChildAt(0).getVisibility());
    assertReply(action(4, 6, w + ",\"msg\":\"hi\"}"), true, "success");
    assertReply(action(5, 7, "{\"fontName\":\"Roboto\"}"), true, "success");
    // The config string is passed on as given: the latest config line equals the unescaped
    // {"a":1}.
    assertReply(action(6, 5, "{\"config\":\"{\\\"a\\\":1}\"}"), true, "success");
    assertEquals("{\"a\":1}", configs().get(configs().size() - 1));
    assertReply(action(7, 5, "{\"config\":\"broken\"}"), false, "set config failed with code -1");
    assertReply(action(8, 9, "{}"), false, "invalid action type");
    // With no args at all, the action fails.
    assertFalse(action(9, 0, null).getBoolean("succeed"));

    // Taken before the close, because window(viewId) cannot be called once the wrapper is removed.
    View view = window(viewId);
    assertReply(action(10, 3, w + "}"), true, "success");
    assertNull(view.getParent());
    // After type 3 the id is gone, and later actions name it in their error.
    assertReply(action(11, 1, w + ",\"x\":1,\"y\":1}"), false, "viewId " + viewId + " not exists");
    assertReply(action(12, 6, w + ",\"msg\":\"hi\"}"), false, "viewId " + viewId + " not exists");
  }

  @Test
  public void hostedWindowsLoadAndReportTheirEvents() throws Exception {
    openUrl("gamelet://shop");
    int viewId = (Integer) jni(ViewWrapperMgr.class, "OnCreateWindow", "app1", "{}", "https://g/a.html");
    int other = (Integer) jni(ViewWrapperMgr.class, "OnCreateWindow", "app1", "{}", "https://g/b.html");
    // Window ids are handed out one after another.
    assertEquals(viewId + 1, other);
    PxView view = (PxView) window(viewId);
    // Windows are attached directly to the game's decor view.
    assertSame(game.getWindow().getDecorView(), view.getParent());
    int engineId = view.GetPxViewId();
    assertTrue(engineId > 0);

    PxEmbedNative.CallJavaViewOnLoadComplete(engineId, "https://g/a.html", 0);
    PxEmbedNative.CallJavaViewOnMessage(engineId, "{\"m\":1}");
    PxEmbedNative.CallJavaViewOnExternalOpen(engineId, 3, "https://g/c.html", "app2", "{\"w\":1}", true);
    List<String> got = ShadowOpenPlatformMgr.received();
    // Events come back under the platform window id, not the engine id they were sent with.
    assertTrue(got.contains("loaded " + viewId + " https://g/a.html true"));
    assertTrue(got.contains("windowMessage " + viewId + " {\"m\":1}"));
    assertTrue(got.contains("openRequest " + viewId + " https://g/c.html app2 {\"w\":1} true"));

    assertEquals(0, jni(ViewWrapperMgr.class, "OnSendMessageToWindow", viewId, "{}"));
    assertEquals(0, jni(ViewWrapperMgr.class, "OnDestroyWindow", viewId, "{}"));
    assertNull(view.getParent());
    // A second destroy, and a message to a destroyed window, both return -1.
    assertEquals(-1, jni(ViewWrapperMgr.class, "OnDestroyWindow", viewId, "{}"));
    assertEquals(-1, jni(ViewWrapperMgr.class, "OnSendMessageToWindow", viewId, "{}"));

    // the engine closes the other window itself
    PxView second = (PxView) window(other);
    PxEmbedNative.CallJavaViewOnExternalClose(second.GetPxViewId());
    PxEmbedNative.CallJavaViewOnDestroy(second.GetPxViewId());
    // An engine-side close is applied on the main looper after a delay; 10 ms of idling lets the
    // removal, the unregistering and the "closed" report happen.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    assertNull(second.getParent());
    assertNull(ViewWrapperMgr.GetViewWrapperByViewId(other));
    assertTrue(ShadowOpenPlatformMgr.received().contains("closed " + other));
  }

  File cdnDir() {
    return new File(new File(Utils.GetExternalCacheDir(game), "EntryLite"), "cdn");
  }

  static void deleteAll(File dir) {
    // Deletes only the files directly inside the directory; a null from listFiles, as for a
    // missing directory, is tolerated.
    File[] files = dir.listFiles();
    if (files != null) {
      for (File f : files) {
        f.delete();
      }
    }
  }

  static void write(File f, String text) throws Exception {
    try (FileOutputStream out = new FileOutputStream(f)) {
      out.write(text.getBytes(StandardCharsets.UTF_8));
    }
  }

  void cdn(String core, String config, String version) throws Exception {
    File dir = cdnDir();
    dir.mkdirs();
    write(new File(dir, "gameletcore.bin"), core);
    write(new File(dir, "config.json"), config);
    // binaryMd5 is stored as HashFile returns it and configMd5 upper-cased; the first open still
    // takes the CDN config, so the check accepts the upper-cased form.
    String info = new JSONObject().put("binaryMd5", Utils.HashFile(new File(dir, "gameletcore.bin").getPath()))
        .put("configMd5", Utils.HashFile(new File(dir, "config.json").getPath()).toUpperCase())
        .put("serverVersion", version).toString();
    write(new File(dir, "cdn.json"), info);
  }

  @Test
  public void sdkVmTakesTheCdnCoreOnlyWhenItsMd5sAndVersionMatch() throws Exception {
    String bundled = Utils.ReadAssetFile(game, "openplatform/config.json");
    assertNotNull(bundled);
    cdn("core v2", "{\"cdn\":2}", "1.0.1");
    int id = openUrl("gamelet://shop");
    // With matching md5s and version "1.0.1", the first config the SDK VM receives is the CDN one.
    assertEquals("{\"cdn\":2}", configs().get(0));

    // a changed core file no longer matches its md5: reopening the SDK falls back to the bundle
    write(new File(cdnDir(), "gameletcore.bin"), "core v3");
    // Action type 4 sends no 70002 reply; it reopens the SDK VM, which now rejects the changed
    // core.
    assertNull(action(1, 4, "{}"));
    assertEquals(bundled, configs().get(1));
    // the unanswered request goes out again once the new VM is ready
    platform("{\"cmd\":40001,\"args\":{}}");
    // The unanswered request id is sent again after the new VM's 40001.
    assertNotNull(exec(id));

    cdn("core v4", "{\"cdn\":4}", "1.0.2");
    action(2, 4, "{}");
    // Correct md5s with version "1.0.2" still fall back to the bundle; with "1.0.1" again, the CDN
    // config wins.
    assertEquals(bundled, configs().get(2));
    cdn("core v4", "{\"cdn\":4}", "1.0.1");
    action(3, 4, "{}");
    assertEquals("{\"cdn\":4}", configs().get(3));
  }
}
