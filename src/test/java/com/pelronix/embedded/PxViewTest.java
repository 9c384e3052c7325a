/*
 * Drives PxView through Robolectric against ShadowPxEmbedNative, with the test acting as the
 * native side by calling the static PxEmbedNative entries directly. Each test starts the embed
 * manager on a fresh GameActivity before any view is built, and Shutdown after each test pairs
 * with that start. The shared listener appends one string per callback to events, so a single list
 * comparison checks both the order of the callbacks and the thread they arrived on. The draw tests
 * build little-endian paint records by hand and push them through CallJavaMgrViewPaintData. They
 * then draw the view's first child into a bitmap canvas and read back the ShadowCanvas history.
 */
package com.pelronix.embedded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.widget.FrameLayout;
import com.evrivel.ue4.GameActivity;
import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.SubView.PxSubViewCanvas;
import com.pelronix.embedded.SubView.PxSubViewHD;
import com.pelronix.embedded.shadows.ShadowPxEmbedNative;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

/** J2 the view, J3 the software canvas and its buffer rules, J8 page events. */
@RunWith(RobolectricTestRunner.class)
public class PxViewTest {
  GameActivity activity;
  FrameLayout layout;
  /**
   * Filled by the listener in call order; tests clear it after setup when only later callbacks
   * matter.
   */
  final List<String> events = new ArrayList<>();
  /**
   * The answer OnEventConfirm hands back; while it is null, the first confirm in the page-events
   * test comes back false at the native side.
   */
  Boolean confirmAnswer = null;

  /** Records each event with whether it came on the main thread. */
  final IPxViewListener listener = new IPxViewListener() {
    void add(String event) {
      // An empty suffix marks the main looper, so any expected string without " OFF-MAIN" also
      // proves that the callback ran on the main thread.
      events.add(event + (Looper.myLooper() == Looper.getMainLooper() ? "" : " OFF-MAIN"));
    }

    @Override public void OnExternalOpen(String url, String name, String features, boolean same, IPxExternOpenListener l) {
      add("open " + url + " " + name + " " + features + " " + same);
      // Answers the open request at once; the shadow then records "viewExternOpened 5 42 0", which
      // joins the native request id 5 with the 42 given here.
      l.OnOpened(42, 0, false);
    }
    @Override public void OnExternalClose() { add("close"); }
    @Override public void OnInternalError(int code, String params) { add("error " + code + " " + params); }
    @Override public void OnSetWindowPass(boolean pass) { add("pass " + pass); }
    @Override public void OnSetWindowPriority(int priority) { add("priority " + priority); }
    @Override public void OnMessage(String message) { add("message " + message); }
    @Override public void OnEventTransform(EPxTransformType type, int x, int y) { add("transform " + type + " " + x + " " + y); }
    // Returns the default with "!" appended, so the test can see the listener's own answer reach
    // native: "typed" comes back as "typed!".
    @Override public String OnEventPrompt(String text, String def) { add("prompt " + text); return def + "!"; }
    @Override public Boolean OnEventConfirm(String text) { add("confirm " + text); return confirmAnswer; }
    @Override public void OnLoadComplete(String url, int code) { add("loaded " + url + " " + code); }
    @Override public void OnViewDestroy() { add("destroy"); }
    @Override public void OnViewLoaded(int code, String msg) { add("view " + code + " " + msg); }
  };

  @Before
  public void start() {
    // The shadow's received list is static and outlives a test, so it is emptied before each one.
    ShadowPxEmbedNative.received.clear();
    activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    layout = new FrameLayout(activity);
    activity.setContentView(layout);
    // 0 means the engine started; every view and native call below depends on it.
    assertEquals(0, PxEmbedMgr.StartUp(activity, 0, "GAMELET"));
  }

  @After
  public void stop() {
    PxEmbedMgr.Shutdown();
  }

  /**
   * Builds a canvas-backed view and attaches it at once, so it already has a view id when
   * returned.
   */
  PxView canvasView() {
    PxView view = new PxView(activity);
    view.InitPxView(true, false);
    view.SetPxViewListener(listener);
    layout.addView(view);
    return view;
  }

  @Test
  public void canvasViewLoadsPostsAndCloses() {
    PxView view = new PxView(activity);
    view.InitPxView(false, false);
    view.SetPxViewListener(listener);
    // Not attached, so not hardware accelerated: the canvas sub view, which waits for its window.
    assertTrue(view.getChildAt(0) instanceof PxSubViewCanvas);
    // Before the view has a window, LoadUrl returns 1 and PostMessage returns -1; after attaching,
    // the same calls return 0.
    assertEquals(1, view.LoadUrl("https://page.test/index.html"));
    assertEquals(-1, view.PostMessage("early"));

    // Attaching is what gives the view its id and fires the single "view 0 success" callback.
    layout.addView(view);
    assertTrue(view.GetPxViewId() > 0);
    assertEquals(List.of("view 0 success"), events);
    assertEquals(0, view.LoadUrl("https://page.test/next.html"));
    assertEquals(0, view.LoadData("<div/>".getBytes(), "https://page.test/data"));
    assertEquals(0, view.PostMessage("hello"));
    assertEquals(0, view.Close());
  }

  @Test
  public void hdViewOnAHardwareAcceleratedWindow() {
    PxView view = new PxView(activity);
    // The view is added to the layout before InitPxView, so the choice falls on PxSubViewHD,
    // unlike the unattached case above.
    layout.addView(view);
    view.InitPxView(false, false);
    view.SetPxViewListener(listener);
    PxSubViewHD hd = (PxSubViewHD) view.getChildAt(0);
    assertEquals(1, view.LoadUrl("https://page.test/hd.html"));
    // Robolectric gives a TextureView no surface: hand it one as the window would.
    hd.onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
    // The id exists only after the surface arrives, just as the canvas view waits for its window.
    assertTrue(view.GetPxViewId() > 0);
    assertEquals(List.of("view 0 success"), events);
    assertEquals(0, view.PostMessage("hi"));
    assertEquals(0, view.Close());
  }

  @Test
  public void pageEventsReachTheListenerOnTheMainThread() throws Exception {
    int id = canvasView().GetPxViewId();
    events.clear();
    // Native callbacks come from an engine thread; the listener must not see them until the main
    // looper runs.
    Thread thread = new Thread(() -> {
      try {
        PxEmbedNative.CallJavaViewOnMessage(id, "from engine");
        PxEmbedNative.CallJavaViewOnLoadComplete(id, "https://page.test/", 0);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    thread.start();
    thread.join();
    // The worker has been joined but the looper not idled, and nothing has been delivered, so the
    // calls were posted rather than run on the worker.
    assertTrue(events.isEmpty());
    shadowOf(Looper.getMainLooper()).idle();

    PxEmbedNative.CallJavaViewOnExternalOpen(id, 5, "https://other.test/", "win", "w=1", true);
    PxEmbedNative.CallJavaViewOnInternalError(id, "bad", 3);
    PxEmbedNative.CallJavaViewSetWindowPass(id, true);
    PxEmbedNative.CallJavaViewSetWindowPriority(id, 2);
    // Transform type 1 is expected to arrive as EPxTransformTypeResize with x 10 and y 20.
    PxEmbedNative.CallJavaViewOnTransFromEvent(id, 1, 10, 20);
    // Prompt and confirm hand their answers straight back to the native caller, unlike the posted
    // events.
    assertEquals("typed!", PxEmbedNative.CallJavaViewOnPrompt(id, "name?", "typed"));
    assertFalse(PxEmbedNative.CallJavaViewOnConfirm(id, "sure?"));
    confirmAnswer = true;
    assertTrue(PxEmbedNative.CallJavaViewOnConfirm(id, "really?"));
    PxEmbedNative.CallJavaViewOnExternalClose(id);
    PxEmbedNative.CallJavaViewOnDestroy(id);
    // Close is held back even though this call came from the test thread; only after the looper
    // advances 5 ms does it appear, followed by destroy.
    assertFalse(events.contains("close"));
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5));

    assertEquals(List.of(
        "message from engine", "loaded https://page.test/ 0",
        "open https://other.test/ win w=1 true", "error 3 bad", "pass true", "priority 2",
        "transform EPxTransformTypeResize 10 20", "prompt name?", "confirm sure?", "confirm really?",
        "close", "destroy"), events);
    assertEquals(List.of("viewExternOpened 5 42 0"), ShadowPxEmbedNative.received);
    // A prompt for an id with no bound view returns the empty string, not the default it was
    // given.
    assertEquals("", PxEmbedNative.CallJavaViewOnPrompt(id + 100, "nobody", "x"));
  }

  // --- draw buffers as native writes them ---

  static ByteBuffer le(int size) {
    // Every draw buffer here is little-endian, the byte order the paint parser reads.
    return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
  }

  static void identity(ByteBuffer b) {
    // Writes the six floats 1 0 0 1 0 0, which take 24 bytes and are written into every drawing
    // body built here.
    b.putFloat(1).putFloat(0).putFloat(0).putFloat(1).putFloat(0).putFloat(0);
  }

  static byte[] item(int type, byte[] body) {
    // Frames a body as one type byte, a 4-byte length and the body itself; an 8-byte body becomes
    // 13 bytes.
    return le(5 + body.length).put((byte) type).putInt(body.length).put(body).array();
  }

  static byte[] fillRect(float x, float y, float w, float h, int color) {
    // 76 bytes: the 24 transform bytes, four floats and one colour fill the first 44, and the rest
    // stay zero.
    ByteBuffer b = le(76);
    identity(b);
    b.putFloat(x).putFloat(y).putFloat(w).putFloat(h).putInt(color);
    return item(7, b.array());
  }

  /**
   * A record is four marker bytes, the view id and the payload length, so a 12-byte header
   * precedes the concatenated items.
   */
  static byte[] record(int viewId, byte[]... items) {
    ByteArrayOutputStream payload = new ByteArrayOutputStream();
    for (byte[] i : items) {
      payload.writeBytes(i);
    }
    return le(12 + payload.size()).put(new byte[] {0x56, 0x34, 0x12, (byte) 0xFE})
        .putInt(viewId).putInt(payload.size()).put(payload.toByteArray()).array();
  }

  static byte[] concat(byte[]... parts) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (byte[] p : parts) {
      out.writeBytes(p);
    }
    return out.toByteArray();
  }

  ShadowCanvas draw(PxView view) {
    // The 200x200 ARGB bitmap gives the canvas a real target; only the ShadowCanvas history is
    // read back.
    Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
    // Draws the sub view directly, since that child holds the parsed items.
    view.getChildAt(0).draw(canvas);
    return shadowOf(canvas);
  }

  @Test
  public void paintDataIsParsedIntoDrawItemsAndDrawn() throws Exception {
    PxView view = canvasView();
    int id = view.GetPxViewId();
    // The font and image handles come from the view's resources and are then embedded by number in
    // the text and image bodies.
    int font = PxEmbedNative.CallJavaViewResCreateFont(id, "default", 16, 400, 0, 0);
    int image = PxEmbedNative.CallJavaViewResCreateImage(id, "https://page.test/pic.png");

    byte[] text = "Hi".getBytes();
    // Text body: the font id, the byte length, the bytes, then the transform, the box 5,6,50,20
    // and an opaque black colour.
    ByteBuffer t = le(8 + text.length + 60);
    t.putInt(font).putInt(text.length).put(text);
    identity(t);
    t.putFloat(5).putFloat(6).putFloat(50).putFloat(20).putInt(0xFF000000);
    ByteBuffer r = le(108);
    identity(r);
    r.putFloat(0).putFloat(0).putFloat(100).putFloat(50).putInt(2).putInt(2).putInt(2).putInt(2).putInt(0);
    r.putInt(0xFF00FF00).putInt(0xFF00FF00).putInt(0xFF00FF00).putInt(0xFF00FF00);
    ByteBuffer l = le(52);
    identity(l);
    // Yields the only drawn line; its last float pair ends at 30, asserted later as stopX.
    l.putInt(3).putInt(0).putInt(0xFF0000FF).putFloat(1).putFloat(2).putFloat(30).putFloat(40);
    ByteBuffer img = le(4 + 24 + 32 + 4 + 32 + 20 + 1);
    img.putInt(image);
    identity(img);
    img.putFloat(0).putFloat(0).putFloat(10).putFloat(10).putFloat(0).putFloat(0).putFloat(10).putFloat(10).putInt(-1);
    ByteBuffer clip = le(72);
    identity(clip);
    clip.putFloat(0).putFloat(0).putFloat(150).putFloat(150);

    // Eight items in one record for this view; the 8 zero bytes of type 9 and the empty type 3
    // item travel alongside the drawing items.
    byte[] data = record(id, item(2, clip.array()), item(4, t.array()), item(5, r.array()), item(9, new byte[8]),
        item(6, img.array()), item(8, l.array()), fillRect(10, 20, 30, 40, 0xFFFF0000), item(3, new byte[0]));
    // The second argument is the number of valid bytes, here the whole array.
    PxEmbedNative.CallJavaMgrViewPaintData(data, data.length);

    ShadowCanvas drawn = draw(view);
    assertEquals(1, drawn.getTextHistoryCount());
    assertEquals("Hi", drawn.getDrawnTextEvent(0).text);
    // Two rects are expected: one from the type 5 item and the fill, which is the second one
    // drawn.
    assertEquals(2, drawn.getRectPaintHistoryCount());
    ShadowCanvas.RectPaintHistoryEvent fill = drawn.getDrawnRect(1);
    assertEquals(10f, fill.left, 0);
    // bottom is y plus height: 20 + 40 = 60.
    assertEquals(60f, fill.bottom, 0);
    assertEquals(0xFFFF0000, fill.paint.getColor());
    assertEquals(1, drawn.getLinePaintHistoryCount());
    assertEquals(30f, drawn.getDrawnLine(0).stopX, 0);
  }

  @Test
  public void recordsForUnboundViewsAreSkippedAndABadMarkerEndsTheWalk() throws Exception {
    PxView view = canvasView();
    int id = view.GetPxViewId();
    // Clearing the first marker byte makes this record's header invalid.
    byte[] bad = record(id, fillRect(0, 0, 5, 5, -1));
    bad[0] = 0;
    // Walk order: a record for an unbound id (skipped), the 1,1 fill for this view, the broken
    // record, then a 2,2 fill that is never reached; the 16 zero bytes appended later lie past the
    // length passed and are not read.
    byte[] data = concat(record(id + 1000, fillRect(0, 0, 9, 9, -1)), record(id, fillRect(1, 1, 7, 7, -1)), bad,
        record(id, fillRect(2, 2, 8, 8, -1)));
    // Only the bytes before the last record count.
    PxEmbedNative.CallJavaMgrViewPaintData(concat(data, new byte[16]), data.length);

    ShadowCanvas drawn = draw(view);
    // Exactly one rect, at left 1, shows both the skip and the early stop.
    assertEquals(1, drawn.getRectPaintHistoryCount());
    assertEquals(1f, drawn.getDrawnRect(0).left, 0);
  }

  @Test
  public void imagesAndFontsAnswerNative() throws Exception {
    int id = canvasView().GetPxViewId();
    int image = PxEmbedNative.CallJavaViewResCreateImage(id, "https://page.test/pic.png");
    // Before any pixels arrive, the image reports 10 for index 0.
    assertEquals(10, PxEmbedNative.CallJavaViewResGetImageSize(id, image, 0));
    byte[] pixels = {(byte) 255, 0, 0, (byte) 255, 0, (byte) 255, 0, (byte) 255};
    // Eight bytes cover the 2-by-1 update; afterwards index 0 reads 2 and index 1 reads 1.
    assertTrue(PxEmbedNative.CallJavaViewResUpdateImageByRawData(id, image, 2, 1, 2, 0, pixels));
    assertEquals(2, PxEmbedNative.CallJavaViewResGetImageSize(id, image, 0));
    assertEquals(1, PxEmbedNative.CallJavaViewResGetImageSize(id, image, 1));
    // The 4, 4, 4 update with the same eight bytes is refused.
    assertFalse(PxEmbedNative.CallJavaViewResUpdateImageByRawData(id, image, 4, 4, 4, 0, pixels));
    assertTrue(PxEmbedNative.CallJavaViewResDeleteImage(id, image));
    // A second delete of the same handle returns false.
    assertFalse(PxEmbedNative.CallJavaViewResDeleteImage(id, image));

    int font = PxEmbedNative.CallJavaViewResCreateFont(id, "default", 16, 700, 0, 1);
    assertTrue(font > 0);
    assertTrue(PxEmbedNative.CallJavaViewResTextWidth(id, font, "abc") > 0);
    assertEquals("default", PxEmbedNative.CallJavaViewResDefaultFontName());
    // 12 points convert to 16 pixels, a factor of 4/3.
    assertEquals(16f, PxEmbedNative.CallJavaViewResPtToPix(12), 0);
    assertTrue(PxEmbedNative.CallJavaViewResDeleteFont(id, font));
    // A deleted font measures as 0 rather than failing.
    assertEquals(0f, PxEmbedNative.CallJavaViewResTextWidth(id, font, "abc"), 0);
    // An unbound view gets the neutral answer.
    assertEquals(0, PxEmbedNative.CallJavaViewResCreateFont(id + 1000, "default", 16, 400, 0, 0));
  }
}
