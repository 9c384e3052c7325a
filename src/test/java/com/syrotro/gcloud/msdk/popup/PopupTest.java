/*
 * Runs the popup SDK end to end on a started GameActivity, the way the game calls it. init loads
 * the bundled and saved configs, showDialog and showDialogs put dialogs up, and button clicks
 * reach a recording callback that appends "ACTION message" strings to results. Dialogs and
 * callbacks come through the main looper, so tests wait with await and awaitDialog instead of
 * asserting at once. setUp resets the SDK's static state and builds a fresh activity before each
 * test; tests that need the network start a local MockWebServer, which tearDown shuts down. The
 * last test calls MSDKPopupManager and MSDKPopupConfig directly to check the display rules.
 */
package com.syrotro.gcloud.msdk.popup;

import static com.syrotro.gcloud.msdk.popup.PopupTestSupport.await;
import static com.syrotro.gcloud.msdk.popup.PopupTestSupport.awaitDialog;
import static com.syrotro.gcloud.msdk.popup.PopupTestSupport.recorder;
import static com.syrotro.gcloud.msdk.popup.PopupTestSupport.saveConfig;
import static com.syrotro.gcloud.msdk.popup.PopupTestSupport.text;
import static com.syrotro.gcloud.msdk.popup.PopupTestSupport.view;
import static com.syrotro.gcloud.msdk.popup.PopupTestSupport.writeContent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;
import com.evrivel.ue4.GameActivity;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfig;
import com.syrotro.gcloud.msdk.popup.network.MSDKPopupHttpUtils;
import com.syrotro.gcloud.msdk.popup.network.MSDKPopupUriConstants;
import com.syrotro.gcloud.msdk.popup.utils.FileUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKCryptUtils;
import com.syrotro.gcloud.msdk.popup.utils.Md5;
import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Popup notices shown on the started game activity, as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class PopupTest {
  private Activity game;
  private Context ctx;
  /**
   * Holds one "ACTION message" entry per callback, in arrival order; the list is synchronized so
   * the callback's appends and the reads in await's polling don't race.
   */
  private final List<String> results = Collections.synchronizedList(new ArrayList<>());
  /**
   * Only tests that talk to a server set this; it stays null otherwise, which is why tearDown
   * checks it.
   */
  private MockWebServer server;

  @Before
  public void setUp() throws Exception {
    // The SDK's flags are statics that outlive a test; without this reset an earlier init would
    // still count, and the first rejection expected in rejectionsAnswerError would not happen.
    PopupTestSupport.resetSdk();
    game = Robolectric.buildActivity(GameActivity.class).setup().get();
    ctx = game.getApplicationContext();
  }

  @After
  public void tearDown() throws Exception {
    if (server != null) {
      server.shutdown();
    }
  }

  /**
   * Builds one popup entry as JSON text. pop_id is always 7 and content_type always 1; options is
   * a JSON string holding an escaped array with a NEGATIVE "Later" button and a POSITIVE "OK"
   * button. extra is pasted raw before the closing brace, so it must be empty or start with a
   * comma: popup("a", 1, "a1", 1, 1, "") starts
   * {"pop_id":7,"scene":"a","scene_type":1,"sig":"a1","frequency":1.
   */
  private static String popup(String scene, int sceneType, String sig, int frequency, int window,
      String extra) {
    return "{\"pop_id\":7,\"scene\":\"" + scene + "\",\"scene_type\":" + sceneType + ",\"sig\":\""
        + sig + "\",\"frequency\":" + frequency + ",\"content_type\":1,\"window_type\":" + window
        + ",\"options\":\"[{\\\"type\\\":\\\"NEGATIVE\\\",\\\"text\\\":\\\"Later\\\"},"
        + "{\\\"type\\\":\\\"POSITIVE\\\",\\\"text\\\":\\\"OK\\\"}]\"" + extra + "}";
  }

  /**
   * Waits for a showing dialog first, since dialogs are posted to the looper and may not be up yet
   * when the show call returns.
   */
  private void click(String idName) throws Exception {
    view(awaitDialog(), idName).performClick();
  }

  @Test
  public void initLoadsTheBundledPolicyPopupAndShowsItOnce() throws Exception {
    // Only init is needed for the bundled policy to count as a scene-type-0 popup; no config or
    // content is written beforehand.
    MSDKPopup.init(game);
    assertTrue(MSDKPopup.havePopupWindow(ctx, 0));
    // Content lives under popup/html, named by the popup's sig, and is stored encrypted, so the
    // readable text is absent from the raw bytes.
    byte[] stored = FileUtils.read(new File(ctx.getFilesDir(), "popup/html/startup_policy_v1"));
    assertFalse(new String(stored).contains("Privacy policy"));

    MSDKPopup.showDialogs(game, 0, recorder(results));
    Dialog dialog = awaitDialog();
    assertTrue(text(dialog, "msdkpopup_policy_dialog_html_view").contains("Privacy policy"));
    assertEquals("Agree", text(dialog, "msdkpopup_policy_dialog_confirm"));
    assertEquals("Reject", text(dialog, "msdkpopup_policy_dialog_cancel"));
    view(dialog, "msdkpopup_policy_dialog_confirm").performClick();
    // The callback arrives through the looper, so the test waits for it before reading results.
    await(() -> results.size() == 1);
    assertEquals("CONFIRM startup_policy", results.get(0));
    assertFalse(dialog.isShowing());
    // After a confirm, the once-only policy no longer counts as pending for scene type 0.
    assertFalse(MSDKPopup.havePopupWindow(ctx, 0));
  }

  @Test
  public void savedConfigIsMergedWithTheBundledOneCleanedAndShownInOrder() throws Exception {
    // Two saved popups: login_notice has scene type 2 and frequency 2, while extra_terms has scene
    // type 0, frequency 1 and priority -1. The content file "unused" and the frequency record
    // "gone_v0" belong to no popup in either config.
    saveConfig(ctx, popup("login_notice", 2, "login_v1", 2, 1, ""),
        popup("extra_terms", 0, "extra_v1", 1, 2, ",\"priority\":-1"));
    writeContent(ctx, "login_v1", "<p>Welcome <size value=\"20\">back</size></p>");
    writeContent(ctx, "extra_v1", "<p>Extra terms</p>");
    writeContent(ctx, "unused", "<p>old</p>");
    ctx.getSharedPreferences("MSDKPopupFrequencyOnce", 0).edit().putString("gone_v0", "1").commit();

    MSDKPopup.init(game);
    // init removes content files and frequency records whose sig no popup uses; the two popups'
    // own files stay.
    assertFalse(new File(ctx.getFilesDir(), "popup/html/unused").exists());
    assertFalse(ctx.getSharedPreferences("MSDKPopupFrequencyOnce", 0).contains("gone_v0"));

    // The bundled policy (priority 0) comes before the saved one (priority -1).
    MSDKPopup.showDialogs(game, 0, recorder(results));
    assertTrue(text(awaitDialog(), "msdkpopup_policy_dialog_html_view").contains("Privacy policy"));
    click("msdkpopup_policy_dialog_confirm");
    // Confirming the first dialog brings up the next scene-type-0 popup; checking the latest
    // dialog's text also waits until that second dialog has replaced the first.
    await(() -> results.size() == 1 && text(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "msdkpopup_policy_dialog_html_view").contains("Extra terms"));
    click("msdkpopup_policy_dialog_cancel");
    await(() -> results.size() == 2);
    assertEquals(Arrays.asList("CONFIRM startup_policy", "CANCEL extra_terms"), results);
    // Declining leaves a once-only popup to be shown again.
    assertTrue(MSDKPopup.havePopupWindow(ctx, "extra_terms"));

    // login_notice has scene type 2, so showDialogs(..., 0) skipped it; here it is shown by its
    // scene name.
    MSDKPopup.showDialog(game, "login_notice", recorder(results));
    Dialog notice = awaitDialog();
    CharSequence welcome = ((TextView) view(notice, "msdkpopup_richtext_dialog_html_view")).getText();
    assertTrue(welcome.toString().contains("Welcome back"));
    // The size tag becomes exactly one AbsoluteSizeSpan of 20 over "back", and the tags themselves
    // are gone from the text.
    AbsoluteSizeSpan[] sized = ((Spanned) welcome).getSpans(0, welcome.length(), AbsoluteSizeSpan.class);
    assertEquals(1, sized.length);
    assertEquals(20, sized[0].getSize());
    // This dialog shows no confirm button, so the close button ends it and reports CLOSE.
    assertEquals(View.GONE, view(notice, "msdkpopup_richtext_dialog_confirm").getVisibility());
    view(notice, "msdkpopup_richtext_dialog_close").performClick();
    await(() -> results.size() == 3);
    assertEquals("CLOSE login_notice", results.get(2));
  }

  @Test
  public void remoteConfigIsFetchedSignedMergedAndSavedEncrypted() throws Exception {
    // The dispatcher answers the config request with one popup whose uri points back to this
    // server's /event.html, so the content fetch hits the same server.
    server = new MockWebServer();
    server.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest request) {
        // startsWith is used because the request carries a signed query string after the path.
        if (request.getPath().startsWith("/popup/get_info")) {
          String base = server.url("/").toString();
          return new MockResponse().setBody("{\"code\":0,\"server_time\":"
              + System.currentTimeMillis() / 1000 + ",\"popups\":["
              + popup("event_notice", 1, "event_v1", 2, 2, ",\"uri\":\"" + base + "event.html\"")
              + "]}");
        }
        if (request.getPath().equals("/event.html")) {
          return new MockResponse().setBody("<p>Event</p>");
        }
        return new MockResponse().setResponseCode(404);
      }
    });
    // Port 0 lets the system pick a free port; the host passed to requestRemoteConfig is built
    // from it.
    server.start(InetAddress.getByName("127.0.0.1"), 0);
    MSDKPopup.init(game);
    MSDKPopup.requestRemoteConfig("http://127.0.0.1:" + server.getPort(), "1001", "secret");
    // The remote popup only counts once both its config and its content are in, so this waits out
    // the whole fetch.
    await(() -> MSDKPopup.havePopupWindow(ctx, "event_notice"));

    // The config request is the first one recorded, since the content URL is only known from its
    // answer.
    RecordedRequest info = server.takeRequest(1, TimeUnit.SECONDS);
    String query = info.getRequestUrl().encodedQuery();
    // The signed part is everything before "&sig=": game_id first, then install_id, with os=1 and
    // the version at the end. The sig must equal the MD5 of "/popup/get_info?" + that part +
    // "secret".
    String unsigned = query.substring(0, query.indexOf("&sig="));
    assertTrue(unsigned.startsWith("game_id=1001&install_id="));
    assertTrue(unsigned.endsWith("&os=1&version=1.0.0.327"));
    assertEquals(Md5.md5("/popup/get_info?" + unsigned + "secret"),
        info.getRequestUrl().queryParameter("sig"));

    // The merged config is written encrypted: the scene name is absent from the raw bytes, and
    // decrypting gives two popups, the bundled policy and the fetched one.
    byte[] saved = FileUtils.read(new File(ctx.getFilesDir(), "popup/MSDKPopup.config"));
    assertFalse(new String(saved).contains("event_notice"));
    JSONObject plain = new JSONObject(MSDKCryptUtils.decrypt(ctx, saved));
    assertEquals(2, plain.getJSONArray("popups").length());

    // A fresh init with no new request must still find both popups, so they come from the saved
    // file.
    PopupTestSupport.resetSdk();
    MSDKPopup.init(game);
    assertTrue(MSDKPopup.havePopupWindow(ctx, "event_notice"));
    assertTrue(MSDKPopup.havePopupWindow(ctx, 0));
  }

  @Test
  public void serverConditionAndReportCarryTheLoginState() throws Exception {
    // A one-element array, so the anonymous dispatcher sees the value the test changes later.
    final int[] needPopup = {0};
    server = new MockWebServer();
    server.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest request) {
        // Requests to /check get need_popup from the array; every other path, such as /report,
        // gets a bare success code.
        String body = request.getPath().startsWith("/check")
            ? "{\"code\":0,\"need_popup\":" + needPopup[0] + "}" : "{\"code\":0}";
        return new MockResponse().setBody(body);
      }
    });
    server.start(InetAddress.getByName("127.0.0.1"), 0);
    String base = "http://127.0.0.1:" + server.getPort();
    saveConfig(ctx, popup("vip_notice", 1, "vip_v1", 2, 2,
        ",\"check_url\":\"" + base + "/check\",\"report_url\":\"" + base + "/report\""));
    writeContent(ctx, "vip_v1", "<p>VIP</p>");
    MSDKPopup.init(game);
    // The login state set here travels in the body of the check request.
    MSDKPopup.setLoginState(5, "open-1", "token-1", "jwt-1");

    MSDKPopup.showDialog(game, "vip_notice", recorder(results));
    await(() -> results.size() == 1);
    // With need_popup 0 the server check refuses the popup, and the callback reports that there
    // are no popups to show.
    assertEquals("ERROR There are no popups to show!", results.get(0));
    RecordedRequest check = server.takeRequest(1, TimeUnit.SECONDS);
    assertEquals("POST", check.getMethod());
    JSONObject body = new JSONObject(check.getBody().readUtf8());
    assertEquals(5, body.getInt("channel_id"));
    assertEquals("open-1", body.getString("gopenid"));
    assertEquals("token-1", body.getString("token"));
    assertEquals("jwt-1", body.getString("jwt_token"));
    assertEquals("vip_notice", body.getString("scene"));

    // Now the check allows it, so the dialog appears and the confirm click is reported.
    needPopup[0] = 1;
    MSDKPopup.showDialog(game, "vip_notice", recorder(results));
    click("msdkpopup_richtext_dialog_confirm");
    await(() -> results.size() == 2);
    assertEquals("CONFIRM vip_notice", results.get(1));
    // The first request taken here is the second check; skipping it leaves the report as the next
    // request.
    server.takeRequest(1, TimeUnit.SECONDS);
    // Waits longer because the report goes out only after the click.
    RecordedRequest report = server.takeRequest(5, TimeUnit.SECONDS);
    assertEquals("/report", report.getRequestUrl().encodedPath());
    // The body's data field is itself a JSON string, so it is parsed twice.
    JSONObject data = new JSONObject(new JSONObject(report.getBody().readUtf8()).getString("data"));
    assertEquals("CONFIRM", data.getString("action"));
  }

  @Test
  public void closingTheActivityUnderAPopupAnswersError() throws Exception {
    // Uses a separate controller so its activity can be destroyed while the dialog is up.
    ActivityController<GameActivity> closing = Robolectric.buildActivity(GameActivity.class).setup();
    MSDKPopup.init(closing.get());
    MSDKPopup.showDialogs(closing.get(), 0, recorder(results));
    awaitDialog();
    // Destroying the activity under the dialog ends in an ERROR callback rather than a button
    // action.
    closing.pause().stop().destroy();
    await(() -> results.size() == 1);
    assertEquals("ERROR MSDKPopup.show failed: activity is finishing", results.get(0));
  }

  @Test
  public void rejectionsAnswerError() throws Exception {
    // Called before init, so it answers the init error and makes no popup available.
    MSDKPopup.showDialog(game, "startup_policy", recorder(results));
    assertFalse(MSDKPopup.havePopupWindow(ctx, 0));
    MSDKPopup.init(game);
    MSDKPopup.showDialog(null, "startup_policy", recorder(results));
    MSDKPopup.showDialog(game, "", recorder(results));
    MSDKPopup.showDialog(game, "no_such_scene", recorder(results));
    MSDKPopup.showDialogs(game, 42, recorder(results));
    MSDKPopup.showDialogs(game, 2, recorder(results));
    assertFalse(MSDKPopup.havePopupWindow(ctx, "no_such_scene"));
    // These results are checked without await, so each rejection answers before its call returns.
    // Scene type 42 is rejected as invalid, while 2 passes that check but finds no popup.
    assertEquals(Arrays.asList(
        "ERROR MSDKPopup.init has not been executed!",
        "ERROR MSDKPopup.show failed: activity is null",
        "ERROR MSDKPopup.show failed: scene is empty",
        "ERROR There are no popups to show!",
        "ERROR MSDKPopup.show failed: sceneType is invalid",
        "ERROR There are no popups to show!"), results);
  }

  @Test
  public void frequencyTimeWindowAndContentRules() throws Exception {
    MSDKPopupManager manager = new MSDKPopupManager(ctx);
    // In seconds, like start_time and end_time.
    long now = System.currentTimeMillis() / 1000;
    // once has frequency 1, early starts an hour from now, late ended an hour ago and inside spans
    // now. All four get content and pass checkLegality; noContent gets none.
    MSDKPopupConfig once = MSDKPopupConfig.parse(new JSONObject(popup("a", 1, "a1", 1, 1, "")));
    MSDKPopupConfig early = MSDKPopupConfig.parse(
        new JSONObject(popup("b", 1, "b1", 2, 1, ",\"start_time\":" + (now + 3600))));
    MSDKPopupConfig late = MSDKPopupConfig.parse(
        new JSONObject(popup("c", 1, "c1", 2, 1, ",\"end_time\":" + (now - 3600))));
    MSDKPopupConfig inside = MSDKPopupConfig.parse(new JSONObject(popup("d", 1, "d1", 2, 1,
        ",\"start_time\":" + (now - 3600) + ",\"end_time\":" + (now + 3600))));
    for (MSDKPopupConfig config : Arrays.asList(once, early, late, inside)) {
      writeContent(ctx, config.sig, "<p>x</p>");
      assertTrue(config.checkLegality(ctx));
    }
    MSDKPopupConfig noContent = MSDKPopupConfig.parse(new JSONObject(popup("e", 1, "e1", 2, 1, "")));
    noContent.checkLegality(ctx);

    assertTrue(manager.shouldPopup(once, false));
    // A "1" stored under the sig in MSDKPopupFrequencyOnce marks the once-only popup as shown, so
    // it is refused from then on.
    ctx.getSharedPreferences("MSDKPopupFrequencyOnce", 0).edit().putString("a1", "1").commit();
    assertFalse(manager.shouldPopup(once, false));
    assertFalse(manager.shouldPopup(early, false));
    assertFalse(manager.shouldPopup(late, false));
    assertTrue(manager.shouldPopup(inside, false));
    // Refused because no content file exists for e1.
    assertFalse(manager.shouldPopup(noContent, false));
    assertFalse(manager.shouldPopup(null, false));

    // A failed fetch of the remote config leaves the popup clock as it was.
    MockWebServer dead = new MockWebServer();
    // Starting and then shutting down the server leaves a port with nothing listening, so getInfo
    // fails and answers null.
    dead.start(InetAddress.getByName("127.0.0.1"), 0);
    MSDKPopupUriConstants.HOST = "http://127.0.0.1:" + dead.getPort();
    dead.shutdown();
    assertNull(MSDKPopupHttpUtils.getInfo());
    // The time-window checks give the same answers after the failed fetch.
    assertTrue(manager.shouldPopup(inside, false));
    assertFalse(manager.shouldPopup(late, false));
  }
}
