/*
 * Tests font handling through the PxEmbedNative calls: registering a font from a URL, checking and
 * adding system fonts, and building and rendering bitmap-font glyphs. Each test starts the manager
 * on a fresh GameActivity and attaches a PxView, because the view-level calls need its id. Answers
 * sent back to native are read from ShadowPxEmbedNative.received. Downloads come from a loopback
 * MockWebServer, and fonts are stored under font in the activity's cache directory.
 */
package com.pelronix.embedded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import com.evrivel.ue4.GameActivity;
import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.shadows.ShadowPxEmbedNative;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.List;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J5 font registration, J6 system-font checks and added fonts, J7 bitmap-font glyphs. */
@RunWith(RobolectricTestRunner.class)
public class PxFontTest {
  GameActivity activity;
  /**
   * Id of the PxView attached in start; registration answers are tagged with it.
   */
  int viewId;

  @Before
  public void start() {
    ShadowPxEmbedNative.received.clear();
    activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    assertEquals(0, PxEmbedMgr.StartUp(activity, 0, "GAMELET"));
    PxView view = new PxView(activity);
    view.InitPxView(true, false);
    ((FrameLayout) activity.getWindow().getDecorView()).addView(view);
    viewId = view.GetPxViewId();
  }

  @After
  public void stop() {
    PxEmbedMgr.Shutdown();
  }

  private void awaitAnswers(int count) throws InterruptedException {
    // Up to 200 rounds of 10 ms of sleep plus 10 ms of looper time, stopping once count answers
    // have arrived.
    for (int i = 0; i < 200 && ShadowPxEmbedNative.received.size() < count; i++) {
      Thread.sleep(10);
      PxEmbedMgrTest.frames(10);
    }
  }

  /** A real font's bytes: one of the fonts that Robolectric's native runtime carries. */
  private static byte[] realFont() throws IOException {
    // Read from the test classpath; if the resource is absent, in is null and readAllBytes throws
    // NullPointerException.
    try (InputStream in = PxFontTest.class.getClassLoader().getResourceAsStream("fonts/AndroidClock.ttf")) {
      return in.readAllBytes();
    }
  }

  @Test
  public void fontsRegisterFromLoopbackAndFailuresAreAnswered() throws Exception {
    byte[] font = realFont();
    try (MockWebServer server = new MockWebServer()) {
      server.setDispatcher(new Dispatcher() {
        @Override
        public MockResponse dispatch(RecordedRequest request) {
          // Only paths ending in /web.ttf get the font; every other path gets a 404.
          return request.getPath().endsWith("/web.ttf")
              ? new MockResponse().setBody(new Buffer().write(font))
              : new MockResponse().setResponseCode(404);
        }
      });
      server.start(InetAddress.getByName("127.0.0.1"), 0);
      String base = "http://127.0.0.1:" + server.getPort() + "/fonts/";

      // Registering downloads the file and keeps it as font/web.ttf under the cache directory.
      PxEmbedNative.CallJavaViewResRegisterFont(viewId, 1, "web", base + "web.ttf", "", 0);
      awaitAnswers(1);
      assertTrue(new File(activity.getCacheDir(), "font/web.ttf").exists());
      // A 404 is answered false and leaves no file behind.
      PxEmbedNative.CallJavaViewResRegisterFont(viewId, 2, "gone", base + "gone.ttf", "", 0);
      awaitAnswers(2);
      // Now in the cache: answered at once, without a request.
      int requests = server.getRequestCount();
      PxEmbedNative.CallJavaViewResRegisterFont(viewId, 3, "web", base + "web.ttf", "", 0);
      // The count is unchanged, so a cached font is registered without a download, and its answer
      // is already in received by the check below without any wait.
      assertEquals(requests, server.getRequestCount());
    }
    // Each answer carries the request id, the view id and whether it succeeded.
    assertEquals(List.of("fontRegister 1 " + viewId + " true", "fontRegister 2 " + viewId + " false",
        "fontRegister 3 " + viewId + " true"), ShadowPxEmbedNative.received);
    assertFalse(new File(activity.getCacheDir(), "font/gone.ttf").exists());
  }

  @Test
  public void systemFontChecksAndAddedFonts() throws Exception {
    // The default family at weight 400 scores 100.
    assertEquals(100, PxEmbedNative.CallJavaFunCheckNativeFontSupport("default", 400, 0));
    // Empty font data is refused.
    assertFalse(PxEmbedNative.CallJavaFunAddNativeFontByData("empty", new byte[0]));
    assertTrue(PxEmbedNative.CallJavaFunAddNativeFontByData("added", realFont()));
    // Added data is written under font by its name, with no extension appended.
    assertTrue(new File(activity.getCacheDir(), "font/added").exists());
    // Once added, the name also scores 100 at weight 700 with style 1.
    assertEquals(100, PxEmbedNative.CallJavaFunCheckNativeFontSupport("added", 700, 1));
    assertTrue(PxEmbedNative.CallJavaAddNativeFontByPath("added", "file:///nowhere.ttf"));
  }

  @Test
  public void bitmapFontsAreSharedByKeyAndRenderGlyphs() throws Exception {
    int[] metrics = new int[4];
    // The call fills metrics: here the fourth entry is 1000 and the second is zero or negative.
    int font = PxEmbedNative.CallJavaCreateBitmapFont("default", 400, 0, metrics);
    assertTrue(font > 0);
    assertEquals(1000, metrics[3]);
    assertTrue(metrics[1] <= 0);
    // The same family, weight and style return the same font id, so fonts are shared by that key;
    // changing weight and style gives a new id.
    assertEquals(font, PxEmbedNative.CallJavaCreateBitmapFont("default", 400, 0, new int[4]));
    assertTrue(PxEmbedNative.CallJavaCreateBitmapFont("default", 700, 1, new int[4]) != font);

    // Native's order, as the glyph service reads it: font id, code point, dpi, point size.
    int[] glyph = new int[6];
    // Building returns 0 and writes into glyph, with a positive first entry.
    assertEquals(0, PxEmbedNative.CallJavaBitmapFontBuildText(font, 'A', 160, 20, glyph));
    assertTrue(glyph[0] > 0);
    // The pixel buffer is width times height: 12 by 16.
    int[] pixels = new int[12 * 16];
    assertEquals(0, PxEmbedNative.CallJavaBitmapFontRenderText(font, 'A', 12, 16, pixels));
    // An id that was never created fails with -1.
    assertEquals(-1, PxEmbedNative.CallJavaBitmapFontBuildText(font + 100, 'A', 160, 20, glyph));
    int[] offMain = new int[1];
    // Rendering from a thread other than main returns -1, so glyphs are rendered only on the main
    // thread.
    Thread thread = new Thread(() -> offMain[0] = PxEmbedNative.CallJavaBitmapFontRenderText(font, 'A', 12, 16, pixels));
    thread.start();
    thread.join();
    assertEquals(-1, offMain[0]);

    // Shared twice: the second destroy removes it.
    assertTrue(PxEmbedNative.CallJavaDestroyBitmapFont(font));
    assertTrue(PxEmbedNative.CallJavaDestroyBitmapFont(font));
    // After the second destroy the id is gone, so a third destroy returns false.
    assertFalse(PxEmbedNative.CallJavaDestroyBitmapFont(font));
  }
}
