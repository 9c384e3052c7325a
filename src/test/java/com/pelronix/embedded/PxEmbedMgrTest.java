/*
 * Tests PxEmbedMgr, the manager that ties the embedded runtime to GameActivity, through the same
 * PxEmbedNative calls the native side makes. Each test builds a fresh GameActivity, starts the
 * manager on it, and shuts the manager down afterwards. ShadowPxEmbedNative records what the
 * manager sends back as strings in received, and its frames counter shows whether ticking runs.
 * Answers to background work arrive as the main looper is pumped, so the tests advance it with
 * frames while they wait.
 */
package com.pelronix.embedded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import com.evrivel.ue4.GameActivity;
import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.SubView.Canvas.PxCanvasFont.PxFontBitmapMgr;
import com.pelronix.embedded.shadows.ShadowPxEmbedNative;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** J1 lifecycle, J10 clipboard, J12 file loading with J14's pump, J13 logging. */
@RunWith(RobolectricTestRunner.class)
public class PxEmbedMgrTest {
  /**
   * Kept so tests can drive the activity's lifecycle and watch the manager follow it.
   */
  private ActivityController<GameActivity> controller;

  @Before
  public void start() {
    // received is static, so it is cleared before each test.
    ShadowPxEmbedNative.received.clear();
    controller = Robolectric.buildActivity(GameActivity.class).setup();
    // StartUp returns 0 on success.
    assertEquals(0, PxEmbedMgr.StartUp(controller.get(), 0, "GAMELET"));
  }

  @After
  public void stop() {
    PxEmbedMgr.Shutdown();
  }

  /** Ticks the frames (and the UI runnable queue) for a while. */
  static void frames(int ms) {
    // Moves the main looper's clock forward by ms and runs whatever falls due, which is what
    // drives the manager's frame ticks.
    ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
  }

  @Test
  public void startUpTicksFollowsTheActivityAndShutsDownWithIt() {
    assertTrue(PxEmbedMgr.IsStartUp());
    assertNotNull(PxFontBitmapMgr.Instance());
    int before = ShadowPxEmbedNative.frames;
    frames(100);
    // The frame counter grows while the looper advances, which shows ticking.
    assertTrue(ShadowPxEmbedNative.frames > before);

    // Pausing and stopping, then starting and resuming, sends background and then foreground to
    // native, once each.
    controller.pause().stop();
    controller.start().resume();
    assertEquals(List.of("background", "foreground"), ShadowPxEmbedNative.received);

    // Destroying the activity shuts the manager down with it: the font bitmap manager is gone, and
    // more looper time ticks no frames.
    controller.pause().stop().destroy();
    assertFalse(PxEmbedMgr.IsStartUp());
    assertEquals(null, PxFontBitmapMgr.Instance());
    int after = ShadowPxEmbedNative.frames;
    frames(100);
    assertEquals(after, ShadowPxEmbedNative.frames);
  }

  @Test
  public void clipboardRoundTrip() {
    // Clipboard text set for view 1 reads back unchanged.
    PxEmbedNative.CallJavaViewSetClipboardText(1, "copied");
    assertEquals("copied", PxEmbedNative.CallJavaViewGetClipboardText(1));
  }

  /**
   * Polls for up to 100 rounds of 20 ms of sleep plus 20 ms of looper time, stopping early once
   * count answers have arrived; it never fails itself, leaving that to the assertion.
   */
  private void awaitReply(int count) throws InterruptedException {
    for (int i = 0; i < 100 && ShadowPxEmbedNative.received.size() < count; i++) {
      Thread.sleep(20);
      frames(20);
    }
  }

  @Test
  public void loadsFilesAndUrlsForNative() throws Exception {
    File file = new File(controller.get().getCacheDir(), "page.txt");
    Files.write(file.toPath(), "from file".getBytes());
    try (MockWebServer server = new MockWebServer()) {
      server.enqueue(new MockResponse().setBody("from http"));
      server.enqueue(new MockResponse().setResponseCode(404));
      server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
      String url = "http://127.0.0.1:" + server.getPort() + "/page.js";
      String missing = "http://127.0.0.1:" + server.getPort() + "/missing.js";

      // Four loads: a file URL, a served URL, a 404, and a plain path that does not exist; each
      // waits for its answer, so the order in received is fixed.
      assertTrue(PxEmbedNative.CallJavaMgrStartLoadFile(1, "file://" + file, 0));
      awaitReply(1);
      assertTrue(PxEmbedNative.CallJavaMgrStartLoadFile(2, url, 0));
      awaitReply(2);
      assertTrue(PxEmbedNative.CallJavaMgrStartLoadFile(3, missing, 0));
      awaitReply(3);
      assertTrue(PxEmbedNative.CallJavaMgrStartLoadFile(4, file.getPath() + ".none", 0));
      awaitReply(4);
      // Each answer carries the id and the path as given, then either 0 with the content or -1
      // with null, for both the 404 and the missing file.
      assertEquals(List.of(
          "fileLoaded 1 file://" + file + " 0 from file",
          "fileLoaded 2 " + url + " 0 from http",
          "fileLoaded 3 " + missing + " -1 null",
          "fileLoaded 4 " + file.getPath() + ".none -1 null"), ShadowPxEmbedNative.received);
    }
  }

  @Test
  public void stoppedLoadIsNotAnswered() throws Exception {
    File file = new File(controller.get().getCacheDir(), "stop.txt");
    Files.write(file.toPath(), "x".getBytes());
    assertTrue(PxEmbedNative.CallJavaMgrStartLoadFile(5, file.getPath(), 0));
    // Stopping right after starting returns true, because the load was still pending.
    assertTrue(PxEmbedNative.CallJavaMgrStopLoadFile(5, file.getPath(), 0));
    Thread.sleep(200);
    // Sleeping and then running the UI runnables gives a finished load its chance to answer, and
    // none comes.
    PxEmbedNative.CallJavaMgrExecuteUiRunnables();
    assertTrue(ShadowPxEmbedNative.received.isEmpty());
    // A second stop returns false, because the load was already removed.
    assertFalse(PxEmbedNative.CallJavaMgrStopLoadFile(5, file.getPath(), 0));
  }

  @Test
  public void logsPassTheGroupAndLevelMasksToListeners() throws Exception {
    List<String> logs = new ArrayList<>();
    IPxLogListener listener = PxLog.AddLogListener((group, level, message) -> logs.add(group + " " + level + " " + message));
    try {
      // Native group 1 and level 2 map to Script and Error; 7 and 9 are not in the tables and fall
      // back to Core and Log.
      PxEmbedNative.CallJavaMgrLog(1, 2, "script error");
      PxEmbedNative.CallJavaMgrLog(7, 9, "unknown");
      // With Debug switched off, Debug output is filtered while Warn passes.
      PxLog.SwitchJniLogType(EPxLogLevelType.EPxLogLevelDebug, false);
      PxLog.Debug("hidden");
      PxLog.Warn("shown");
      PxLog.SwitchJniLogType(EPxLogLevelType.EPxLogLevelDebug, true);
      PxLog.SwitchJniLogGroup(EPxLogGroupType.EPxLogGroupJava, false);
      // With the Java group off, OutPutLog returns false and the listener hears nothing.
      assertFalse(PxLog.OutPutLog(EPxLogGroupType.EPxLogGroupJava, EPxLogLevelType.EPxLogLevelError, "off"));
      PxLog.SwitchJniLogGroup(EPxLogGroupType.EPxLogGroupJava, true);
      // A log from another thread is not delivered on that thread: after join only three entries
      // are present, and the fourth arrives once the looper is pumped.
      Thread thread = new Thread(() -> {
        try {
          PxEmbedNative.CallJavaMgrLog(0, 3, "from a thread");
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      });
      thread.start();
      thread.join();
      assertEquals(3, logs.size());
      frames(10);
    } finally {
      // The listener is static state, so removing it in finally keeps later tests from logging
      // into this list.
      PxLog.RemoveLogListener(listener);
    }
    // Group 0 with level 3 maps to Core and Debug.
    assertEquals(List.of(
        "EPxLogGroupScript EPxLogLevelError script error",
        "EPxLogGroupCore EPxLogLevelLog unknown",
        "EPxLogGroupJava EPxLogLevelWarn shown",
        "EPxLogGroupCore EPxLogLevelDebug from a thread"), logs);
  }
}
