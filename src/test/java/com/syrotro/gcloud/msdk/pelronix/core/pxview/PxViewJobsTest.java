/*
 * Exercises the PixUI view manager from its two kinds of caller. In the first test, native-style
 * calls go straight to MSDKPxViewManager, and each result is read back as a text line recorded by
 * the adapter shadow. In the second, a JSMSDKPxView is driven from a worker thread, and each
 * result reaches a script callback proxy only after the main looper is idled. Both tests start the
 * game so that views are attached under its content frame. Both also check the error answers after
 * a view has been removed.
 */
package com.syrotro.gcloud.msdk.pelronix.core.pxview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import app.LaunchMain;
import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.PxEmbedMgr;
import com.syrotro.gcloud.msdk.pelronix.core.proxy.MSDKCallbackImpl;
import com.syrotro.gcloud.msdk.pelronix.core.proxy.MSDKCallbackProxy;
import com.syrotro.gcloud.msdk.pelronix.core.vm.MSDKPxViewWrapper;
import com.syrotro.gcloud.msdk.shadows.ShadowMSDKPxViewAdapterHelper;
import com.syrotro.gcloud.msdk.shadows.ShadowMSDKScriptVMManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** C11 PixUI views driven by native, C12 PixUI views driven by JS. */
@RunWith(RobolectricTestRunner.class)
public class PxViewJobsTest {
  Activity game;
  ViewGroup content;

  @Before
  public void setUp() throws Exception {
    game = LaunchMain.startGame(new ArrayList<>());
    content = game.findViewById(android.R.id.content);
    // The shadow keeps its received lines across tests, so clearing them here lets assertNative
    // see only this test's answers.
    ShadowMSDKPxViewAdapterHelper.reset();
  }

  @After
  public void tearDown() {
    // Shuts the embed manager down after each test, so the next test's started game gets fresh
    // embed state.
    PxEmbedMgr.Shutdown();
  }

  /**
   * Relies on addView appending, so the most recently attached view is the content frame's last
   * child; the cast fails if that child is not a wrapper.
   */
  static MSDKPxViewWrapper last(ViewGroup group) {
    return (MSDKPxViewWrapper) group.getChildAt(group.getChildCount() - 1);
  }

  /**
   * Each recorded line reads "method sceneId viewId code message". The list itself is the failure
   * text, so a miss shows everything that was received.
   */
  static void assertNative(String line) {
    List<String> got = ShadowMSDKPxViewAdapterHelper.received();
    assertTrue(got.toString(), got.contains(line));
  }

  @Test
  public void nativeDrivenViewAnswersNativeForEachOperation() throws Exception {
    MSDKPxViewManager manager = MSDKPxViewManager.getInstance();
    int id = manager.createView("s1");
    // View ids come from one counter shared across scene ids: creating for "s0" right after "s1"
    // yields id + 1.
    assertEquals(id + 1, manager.createView("s0"));
    manager.loadUrl("s1", id, "https://p/a.html");
    manager.addView("s1", id);
    MSDKPxViewWrapper view = last(content);
    assertNative("onViewAdded s1 " + id + " 0 success");

    manager.setPosition("s1", id, 5, 6);
    assertNative("onSetPosition s1 " + id + " 0 ");
    assertEquals(5f, view.getX(), 0f);
    manager.setSize("s1", id, 100, 50);
    assertNative("onSetSize s1 " + id + " 0 ");
    assertEquals(50, view.getLayoutParams().height);
    manager.setVisibility("s1", id, false);
    assertNative("onSetVisibility s1 " + id + " 0 ");
    assertFalse(manager.isVisible("s1", id));

    // Native addresses the view by the wrapper's own PxViewId rather than the manager id, yet the
    // answer is still reported under "s1" and the manager id.
    PxEmbedNative.CallJavaViewOnMessage(view.GetPxViewId(), "{\"a\":1}");
    assertNative("onViewMessage s1 " + id + " 0 {\"a\":1}");
    PxEmbedNative.CallJavaViewOnLoadComplete(view.GetPxViewId(), "https://p/a.html", 0);
    assertNative("onLoadUrl s1 " + id + " 0 https://p/a.html");

    // Adding the same view twice is refused with code 11 and the parent message, instead of
    // attaching it again.
    manager.addView("s1", id);
    assertNative("onViewAdded s1 " + id + " 11 this view already has a parent");
    manager.remove("s1", id);
    assertNull(view.getParent());
    // After remove, the manager no longer finds the id, so later calls answer with code 11 and a
    // per-operation message.
    manager.setSize("s1", id, 1, 1);
    assertNative("onSetSize s1 " + id + " 11 no view found to setSize");
    manager.remove("s1", id);
    assertNative("onViewRemoved s1 " + id + " 11 no view found to remove");
  }

  /** Runs on another thread, as the script VM calls, and waits for it. */
  static void fromJs(Runnable r) throws InterruptedException {
    // Joining guarantees the call has returned, but the work it posts to the main looper stays
    // queued until a test idles the looper.
    Thread t = new Thread(r);
    t.start();
    t.join();
  }

  static List<Object> args(String method) {
    // Returns the arguments last delivered to the given method of the "pxcb" callback module.
    return MSDKCallbackProxy.getCallbackArgs("pxcb", method);
  }

  @Test
  public void jsDrivenViewPostsEachOperationAndAnswersThroughItsCallback() throws Exception {
    // Creates the script-side callback under module "pxcb" for scene "s2", so that args can read
    // its deliveries.
    JSMSDKPxViewCallback callback = (JSMSDKPxViewCallback) MSDKCallbackImpl.CreateCallback(
        JSMSDKPxViewCallback.class.getName(), "pxcb", "s2");
    JSMSDKPxView[] view = new JSMSDKPxView[1];
    fromJs(() -> view[0] = new JSMSDKPxView("s2", 7, callback));
    // The constructor only posts its work, so right after the thread ends the creation answer must
    // not be there yet.
    assertFalse(Arrays.asList("s2", 7, 0, "").equals(args("onViewCreated")));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList("s2", 7, 0, ""), args("onViewCreated"));
    // Takes the newest message the script VM shadow received. It is JSON whose "data" field is
    // itself a JSON string carrying the method name.
    String toJs = ShadowMSDKScriptVMManager.received().get(ShadowMSDKScriptVMManager.received().size() - 1);
    JSONObject msg = new JSONObject(toJs);
    assertEquals("pxcb", msg.getString("module"));
    assertEquals("onViewCreated", new JSONObject(msg.getString("data")).getString("methodName"));

    // loadUrl and addView are queued from the same thread in this order, so the page URL is set
    // before the view is attached.
    fromJs(() -> {
      view[0].loadUrl("https://p/b.html");
      view[0].addView();
    });
    shadowOf(Looper.getMainLooper()).idle();
    MSDKPxViewWrapper shown = last(content);
    assertEquals(Arrays.asList("s2", 7, 0, "success"), args("onViewAdded"));
    fromJs(() -> view[0].setSize(80, 40));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList("s2", 7, 0, ""), args("onSetSize"));
    assertEquals(80, shown.getLayoutParams().width);
    fromJs(() -> view[0].setVisibility(false));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList("s2", 7, 0, ""), args("onSetVisibility"));
    assertFalse(view[0].isVisible());

    fromJs(() -> view[0].remove());
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(shown.getParent());
    // a second remove finds no view
    fromJs(() -> view[0].remove());
    shadowOf(Looper.getMainLooper()).idle();
    // Index 2 of the arguments is the result code, which becomes 11 when the second remove finds
    // no view.
    assertEquals(11, args("onViewRemoved").get(2));
  }
}
