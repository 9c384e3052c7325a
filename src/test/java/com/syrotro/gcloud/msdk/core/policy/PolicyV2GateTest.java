/*
 * Starts the popup-based gate directly and checks its three outcomes. Confirming leads to a remote
 * config request, then a permission request, then the game. Cancelling closes the gate with no
 * game, even while another policy popup is queued. With the policy popup already shown once, the
 * gate goes straight on. A MockWebServer on a fixed local port answers the popup service calls
 * with one empty popup list per test, and PopupTestSupport resets the SDK so that each test starts
 * from a clean popup state.
 */
package com.syrotro.gcloud.msdk.core.policy;

import static com.syrotro.gcloud.msdk.popup.PopupTestSupport.await;
import static com.syrotro.gcloud.msdk.popup.PopupTestSupport.awaitDialog;
import static com.syrotro.gcloud.msdk.popup.PopupTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import app.LaunchMain;
import com.evrivel.ue4.GameActivity;
import com.syrotro.gcloud.msdk.popup.PopupTestSupport;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** The popup-based gate, started as a launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class PolicyV2GateTest {
  /** The popup service that assets/MSDKConfig.ini names. */
  private final MockWebServer popupServer = new MockWebServer();

  /**
   * The order matters: reset the SDK, queue the response, start the server, then declare the
   * runtime permissions the gate will request. The port is fixed because the gate reaches the
   * service through its configured address.
   */
  @Before
  public void setUp() throws Exception {
    PopupTestSupport.resetSdk();
    // server_time is the current time in seconds, and the popup list is empty, so no remote popup
    // joins the local ones.
    popupServer.enqueue(new MockResponse().setBody(
        "{\"code\":0,\"server_time\":" + System.currentTimeMillis() / 1000 + ",\"popups\":[]}"));
    popupServer.start(InetAddress.getByName("127.0.0.1"), 38765);
    LaunchMain.declareRuntimePermissions();
  }

  @After
  public void tearDown() throws Exception {
    popupServer.shutdown();
  }

  /**
   * Builds the gate from an explicit MAIN intent and runs it through setup, so the lifecycle up to
   * onResume has run before the test acts.
   */
  private static Activity startGate() {
    Intent intent = new Intent(Intent.ACTION_MAIN)
        .setClassName(RuntimeEnvironment.getApplication(), MSDKPolicyV2Activity.class.getName());
    return Robolectric.buildActivity(MSDKPolicyV2Activity.class, intent).setup().get();
  }

  /**
   * Waits up to ten seconds because the config fetch runs asynchronously; takeRequest returns null
   * if nothing arrives in that time. The request must hit the popup path and carry game_id 1001.
   */
  private void assertRemoteConfigAsked() throws InterruptedException {
    RecordedRequest request = popupServer.takeRequest(10, TimeUnit.SECONDS);
    assertEquals("/popup/get_info", request.getRequestUrl().encodedPath());
    assertEquals("1001", request.getRequestUrl().queryParameter("game_id"));
  }

  @Test
  public void confirmAsksForRemoteConfigAndPermissionsThenOpensTheGame() throws Exception {
    Activity gate = startGate();
    // The policy dialog appears asynchronously, so awaitDialog waits for it before the click, and
    // the permission request is then awaited the same way.
    view(awaitDialog(), "msdkpopup_policy_dialog_confirm").performClick();
    await(() -> shadowOf(gate).getLastRequestedPermission() != null);
    assertRemoteConfigAsked();

    // An all-zero int array means every result is PERMISSION_GRANTED, which matches the grant just
    // made on the shadow application.
    ShadowActivity.PermissionsRequest request = shadowOf(gate).getLastRequestedPermission();
    shadowOf(gate.getApplication()).grantPermissions(request.requestedPermissions);
    gate.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[request.requestedPermissions.length]);
    assertTrue(gate.isFinishing());
    assertEquals(GameActivity.class.getName(),
        LaunchMain.nextActivity(gate).getComponent().getClassName());
  }

  @Test
  public void cancelClosesTheGateThoughAnotherPolicyPopupWaits() throws Exception {
    Context ctx = RuntimeEnvironment.getApplication();
    // Saves a second policy popup config, along with its HTML content, so that a second popup is
    // pending when the first is cancelled.
    PopupTestSupport.saveConfig(ctx, "{\"pop_id\":8,\"scene\":\"extra_terms\",\"scene_type\":0,\"sig\":\"extra_v1\","
        + "\"frequency\":1,\"content_type\":1,\"window_type\":2,\"priority\":-1}");
    PopupTestSupport.writeContent(ctx, "extra_v1", "<p>Extra terms</p>");
    Activity gate = startGate();
    view(awaitDialog(), "msdkpopup_policy_dialog_cancel").performClick();
    // The batch goes on to the second popup, which can't show on the closing gate.
    await(() -> ShadowLog.getLogsForTag("MSDKPolicy").stream()
        .anyMatch(log -> log.msg.startsWith("policy popup result: ERROR")));
    // The cancel outcome is no permission request and no next activity.
    assertTrue(gate.isFinishing());
    assertNull(shadowOf(gate).getLastRequestedPermission());
    assertNull(LaunchMain.nextActivity(gate));
  }

  @Test
  public void withoutAPolicyPopupTheGateGoesStraightOn() throws Exception {
    // Marks the startup policy popup as already shown in the once-only frequency store, so the
    // gate has nothing to display, finishes during setup, and still fetches the remote config.
    RuntimeEnvironment.getApplication().getSharedPreferences("MSDKPopupFrequencyOnce", 0).edit()
        .putString("startup_policy_v1", "1").commit();
    Activity gate = startGate();
    assertTrue(gate.isFinishing());
    assertEquals(GameActivity.class.getName(),
        LaunchMain.nextActivity(gate).getComponent().getClassName());
    assertRemoteConfigAsked();
  }
}
