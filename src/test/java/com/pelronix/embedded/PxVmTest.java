/*
 * Exercises PxVm with the engine started for each test. A script run before Init is refused. After
 * Init, native callbacks addressed to the VM id reach its listener in order, and the value the
 * listener returns from OnExternalOpen goes back to the native caller. After Destroy the id reads
 * 0 and further callbacks are dropped.
 */
package com.pelronix.embedded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrivel.ue4.GameActivity;
import com.pelronix.embedded.Native.PxEmbedNative;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J11 the script VM and its events. */
@RunWith(RobolectricTestRunner.class)
public class PxVmTest {
  @Before
  public void start() {
    assertEquals(0, PxEmbedMgr.StartUp(Robolectric.buildActivity(GameActivity.class).setup().get(), 0, "GAMELET"));
  }

  @After
  public void stop() {
    PxEmbedMgr.Shutdown();
  }

  @Test
  public void vmRunsScriptsAndReportsUntilDestroyed() throws Exception {
    List<String> events = new ArrayList<>();
    PxVm vm = new PxVm();
    // -1 because Init has not yet run and the VM has no id.
    assertEquals(-1, vm.DoBuffer("1".getBytes(), "early.js", false, -1));
    vm.SetPxVmListener(new IPxVmListener() {
      @Override public void OnDestroy() { events.add("destroy"); }
      @Override public void OnExternalClose() { events.add("close"); }
      @Override public int OnExternalOpen(String url, String name, String features, boolean same, IPxExternOpenListener l) {
        events.add("open " + url);
        return 7;
      }
      @Override public void OnInternalError(int code, String params) { events.add("error " + code); }
      @Override public void OnLoadComplete(String url, int code) { events.add("loaded " + url + " " + code); }
      @Override public void OnMessage(String message) { events.add("message " + message); }
    });
    vm.Init(true, -1);
    int id = vm.VmId();
    assertTrue(id > 0);
    assertEquals(0, vm.DoBuffer("1".getBytes(), "inline.js", false, -1));
    assertEquals(0, vm.PostMessage("to vm"));

    PxEmbedNative.CallJavaVmOnLoadComplete(id, "inline.js", 0);
    PxEmbedNative.CallJavaVmOnMessage(id, "from vm");
    // The 7 returned by the listener comes back to the native caller unchanged.
    assertEquals(7, PxEmbedNative.CallJavaVmOnExternalOpen(id, 1, "https://app.test/", "", "", false));
    PxEmbedNative.CallJavaVmOnInternalError(id, "oops", 5);
    PxEmbedNative.CallJavaVmOnExternalClose(id);
    PxEmbedNative.CallJavaVmOnDestroy(id);

    assertEquals(0, vm.Destroy(-1));
    assertEquals(0, vm.VmId());
    // Sent after Destroy; the expected list lacks it, so the VM no longer answers to its old id.
    PxEmbedNative.CallJavaVmOnMessage(id, "after destroy");
    assertEquals(List.of("loaded inline.js 0", "message from vm", "open https://app.test/", "error 5", "close",
        "destroy"), events);
  }
}
