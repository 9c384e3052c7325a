/*
 * Tests TDMQimei, a singleton that fetches an install identifier and answers through a
 * TDMBridgeCallback with the command name, a code and the result. The first request is answered
 * later on the main looper, and a request made within a minute of the last one is dropped.
 * minuteLater moves the stored request time back so the test need not wait. Only three GetQimei
 * requests reach the SDK; once an id exists, requests are answered at once. BeaconQimei, built
 * without an app id, reports a params error through the same callback.
 */
package com.minomex.qimei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import app.LaunchMain;
import com.minomex.callback.TDMBridgeCallback;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TDMQimeiTest {

  private final List<String> results = new ArrayList<>();
  /**
   * Flattens each answer into "cmd code result" so it can be matched as a plain string.
   */
  private final TDMBridgeCallback callback = (cmd, code, result) -> results.add(cmd + " " + code + " " + result);

  /** Moves the last QIMEI request back by a minute, as if the time had passed. */
  private static void minuteLater(TDMQimei qimei) throws Exception {
    Field last = TDMQimei.class.getDeclaredField("mLastQ16ReuestTime");
    last.setAccessible(true);
    // 61 seconds back, just past the one-minute window, so the next request counts as outside it.
    last.setLong(qimei, last.getLong(qimei) - 61_000);
  }

  @Test
  public void idAnsweredThroughCallbackAtMostThreeTimes() throws Exception {
    Activity game = LaunchMain.startGame(new ArrayList<>());
    Map<String, Object> configs = new HashMap<>();
    configs.put(TDMQimei.AppID, "1000");
    configs.put(TDMQimei.TestMode, true);
    TDMQimei qimei = TDMQimei.GetInstance().Init(configs);

    // No id yet: it comes later, on the main thread.
    qimei.GetQimei(game, callback);
    assertTrue(results.isEmpty());
    // Draining the main looper delivers the pending answer: code 0 and a 16-digit hex id.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, results.size());
    assertTrue(results.get(0), results.get(0).matches("TDMQimei_GetQimei 0 [0-9a-f]{16}"));
    String id = results.get(0);

    qimei.GetQimei36(game, callback);
    // The 36-character form is answered at once, with no idle needed.
    assertTrue(results.get(1), results.get(1).matches("TDMQimei_GetQimei36 0 [-0-9a-f]{36}"));
    assertEquals("1.0.0-standin", qimei.GetQimeiVersion());

    // Within a minute the call is dropped.
    qimei.GetQimei(game, callback);
    shadowOf(Looper.getMainLooper()).idle();
    // Still two results after idling, so the dropped request was never answered.
    assertEquals(2, results.size());

    // New configs make a new SDK wrapper; the install keeps its id, answered at once.
    TDMQimei.GetInstance().Init(new HashMap<>(configs));
    minuteLater(qimei);
    qimei.GetQimei(game, callback);
    // Answered without idling and equal to the first result string, so the id outlived the
    // re-init.
    assertEquals(id, results.get(2));
    minuteLater(qimei);
    qimei.GetQimei(game, callback);
    assertEquals(id, results.get(3));
    // A fourth call never reaches the SDK.
    minuteLater(qimei);
    qimei.GetQimei(game, callback);
    shadowOf(Looper.getMainLooper()).idle();
    // GetQimei reached the SDK three times (the first call and two after re-init); the fourth
    // gives nothing even after idling.
    assertEquals(4, results.size());
  }

  @Test
  public void missingAppIdIsAParamsError() throws Exception {
    Activity game = LaunchMain.startGame(new ArrayList<>());
    BeaconQimei beacon = new BeaconQimei(new HashMap<>());
    // Without an app id, getQimei returns null and reports code 1 with the message under the
    // InitBeacon command.
    assertEquals(null, beacon.getQimei(game, callback));
    assertEquals(List.of("TDMQimei_InitBeacon 1 App id should not empty"), results);
  }
}
