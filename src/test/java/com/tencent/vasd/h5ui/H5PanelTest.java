/*
 * Runs the H5 panel SDK from a started GameActivity against a MockWebServer on the loopback
 * address. The server answers config requests from the configs queue, serves two script files and
 * records every path. Each test loads a Scene, which fetches its config and reports back through
 * engine callbacks that ShadowBaseScene records as strings. The test then works the panel through
 * its WebView's clients, prompts and JavaScript bridge, checking the engine calls, loaded URLs,
 * layout and started intents. Main-looper work is run by hand with idle, and asynchronous steps
 * are waited for with waitFor.
 */
package com.tencent.vasd.h5ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import app.LaunchMain;
import com.evrivel.ue4.GameActivity;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tencent.vasd.utils.MD5Utils;
import com.tencent.vasd.utils.ScreenUtils;
import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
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
import org.robolectric.shadows.ShadowActivity;

/** The H5 panel jobs, from the started GameActivity, with the panel config server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class H5PanelTest {
  /**
   * Static so each test uses a new scene id; the scene manager's map and the per-id cache
   * directory outlive a single test.
   */
  private static int nextSceneID = 100;
  /**
   * Body of both script files; its MD5 is the hash the cache task expects.
   */
  private static final String JS = "console.log(1)";

  private MockWebServer server;
  /**
   * Written by tests and read by the server thread, hence synchronized; the head entry is removed
   * only while more than one is queued, so the last config answers every later request.
   */
  private final List<String> configs = Collections.synchronizedList(new ArrayList<>());
  private final List<String> paths = Collections.synchronizedList(new ArrayList<>());
  private GameActivity game;
  private int id;

  @Before
  public void setUp() throws Exception {
    server = new MockWebServer();
    server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest request) {
        paths.add(request.getPath());
        if (request.getPath().startsWith("/config")) {
          return new MockResponse().setBody(configs.size() > 1 ? configs.remove(0) : configs.get(0));
        } else if (request.getPath().equals("/a.js")) {
          return new MockResponse().setBody(JS);
        } else if (request.getPath().equals("/gz.js")) {
          // Same script gzip-compressed with a matching header, so the preload must decode it to
          // match the hash.
          return new MockResponse().addHeader("Content-Encoding", "gzip").setBody(gzip(JS));
        }
        return new MockResponse().setResponseCode(404);
      }
    });
    server.start(InetAddress.getByName("127.0.0.1"), 0);
    game = (GameActivity) LaunchMain.startGame(new ArrayList<>());
    // Drops engine calls made while the game started.
    ShadowBaseScene.calls.clear();
    id = nextSceneID++;
  }

  @After
  public void tearDown() throws Exception {
    server.shutdown();
  }

  private static Buffer gzip(String text) {
    Buffer out = new Buffer();
    try (okio.BufferedSink sink = okio.Okio.buffer(new okio.GzipSink(out))) {
      sink.writeUtf8(text);
    } catch (Exception e) {
      throw new AssertionError(e);
    }
    return out;
  }

  /**
   * Builds the response up to the end of the configure object without closing data and the root,
   * so callers can add fields such as tasks next to configure. more goes inside configure. The
   * style puts the panel at 80% by 50% with 10% and 25% offsets.
   */
  private String configure(String more) {
    return "{\"code\":0,\"data\":{\"configure\":{\"index\":\"" + server.url("/index.html")
        + "\",\"backgroundColor\":\"#000000\",\"wxShareAppID\":\"wxid\",\"qqShareAppID\":\"qqid\","
        + "\"fileProviderAuthorities\":\"com.evrivel.ue4.vasd.fileprovider\","
        + "\"style\":{\"width\":\"80%\",\"height\":\"50%\",\"left\":\"10%\",\"top\":\"25%\"}" + more + "}";
  }

  private String config(String more) {
    return configure(more) + "}}";
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Polls every 10 ms for up to ten seconds, running main-looper work between checks because some
   * steps finish there; a timeout fails with the engine calls seen so far.
   */
  private static void waitFor(BooleanSupplier done) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (!done.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        fail("timed out; engine calls: " + ShadowBaseScene.calls());
      }
      Thread.sleep(10);
      idle();
    }
  }

  private static boolean called(String call) {
    return ShadowBaseScene.calls().contains(call);
  }

  /** The engine's load of a scene, with its settings pointed at the loopback server. */
  private Scene load(String config) throws Exception {
    configs.add(config);
    Scene scene = new Scene(1000 + id);
    // The config URL gets scene_id and the load's query appended, and the same query is added to
    // the page URL.
    scene.InitConfig("game", server.url("/config").toString(), "dev", "CN", "", "session");
    scene.Load(game, id, "a=1");
    // Loading ends with exactly one UnsafeOnLoaded callback, whose code follows it.
    waitFor(() -> ShadowBaseScene.calls().stream().anyMatch(c -> c.startsWith("UnsafeOnLoaded")));
    idle();
    return scene;
  }

  private Scene shown(String config) throws Exception {
    Scene scene = load(config);
    scene.Show();
    idle();
    return scene;
  }

  private static WebChromeClient chrome(Scene scene) {
    return shadowOf(scene.webViewEntity.webView).getWebChromeClient();
  }

  /** A prompt from the scene's own page. */
  private String prompt(Scene scene, String message, String value) {
    return prompt(scene, server.url("/index.html?a=1").toString(), message, value);
  }

  /**
   * The result receiver copies the page's answer into answer; onJsPrompt must claim the prompt by
   * returning true.
   */
  private static String prompt(Scene scene, String page, String message, String value) {
    String[] answer = new String[1];
    JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
    assertTrue(chrome(scene).onJsPrompt(scene.webViewEntity.webView, page, message, value, result));
    return answer[0];
  }

  private static String lastUrl(Scene scene) {
    return shadowOf(scene.webViewEntity.webView).getLastLoadedUrl();
  }

  /**
   * A minimal GET subresource request for shouldInterceptRequest, with no headers.
   */
  private static WebResourceRequest request(String url) {
    return new WebResourceRequest() {
      @Override public Uri getUrl() { return Uri.parse(url); }
      @Override public boolean isForMainFrame() { return false; }
      @Override public boolean isRedirect() { return false; }
      @Override public boolean hasGesture() { return false; }
      @Override public String getMethod() { return "GET"; }
      @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
    };
  }

  @Test
  public void loadFetchesConfigAndPrerendersThePage() throws Exception {
    Scene scene = load(config(",\"prerender\":true"));

    assertTrue(called("UnsafeOnLoaded 0 "));
    // The query a=1 passed to Load reaches both the config request and the prerendered page URL.
    assertEquals("/config?scene_id=" + id + "&a=1", paths.get(0));
    assertEquals(server.url("/index.html") + "?a=1", lastUrl(scene));
    assertSame(scene, SceneManager.getInstance().sceneMap.get(id));
  }

  @Test
  public void loadWithoutPrerenderMakesNoWebViewAndAnEmptyAnswerIsAskedAgain() throws Exception {
    // An empty object is answered with code -1 and config null.
    Scene scene = load("{}");
    assertTrue(called("UnsafeOnLoaded -1 config null"));

    // Replaces the single queued answer; the second Load fetches again, so the empty answer was
    // not cached, and without prerender no web view is made.
    configs.set(0, config(""));
    ShadowBaseScene.calls.clear();
    scene.Load(game, id, "");
    waitFor(() -> ShadowBaseScene.calls().stream().anyMatch(c -> c.startsWith("UnsafeOnLoaded")));
    assertTrue(called("UnsafeOnLoaded 0 "));
    assertNull(scene.webViewEntity);
    assertEquals(2, paths.stream().filter(p -> p.startsWith("/config")).count());
  }

  @Test
  public void showEmbedsThePanelSizedFromTheConfig() throws Exception {
    Scene scene = shown(config(",\"prerender\":true"));

    assertTrue(called("UnsafeShowCallback 0 null"));
    KeyEventRelativeLayout panel = scene.curRL;
    assertSame(game.findViewById(android.R.id.content), panel.getParent());
    assertSame(panel, scene.webViewEntity.webView.getParent());
    int screenW = ScreenUtils.getInstance().getMaxWinPoint(game).x;
    // Sizes come from the screen's maximum window width, truncated: a 1080 px width gives 864 px
    // and a 108 px left margin.
    assertEquals((int) (screenW * 0.8f), panel.getLayoutParams().width);
    assertEquals((int) (screenW * 0.1f), ((ViewGroup.MarginLayoutParams) panel.getLayoutParams()).leftMargin);
    assertEquals(255, ((ColorDrawable) panel.getBackground()).getAlpha()); // "#000000" is opaque
    // Both views are registered so the game leaves them alone while the panel shows.
    assertTrue(game.H5ExtraIgnoreViews.contains(panel));
    assertTrue(game.H5ExtraIgnoreViews.contains(scene.webViewEntity.webView));
  }

  @Test
  public void pageClosesThePanel() throws Exception {
    Scene scene = shown(config(",\"prerender\":true"));

    prompt(scene, "$H5UICall.closeWebView", "");
    idle();

    // Closing detaches and hides the panel, reports UnsafeOnClose and unregisters both views.
    assertNull(scene.curRL.getParent());
    assertEquals(View.INVISIBLE, scene.curRL.getVisibility());
    assertTrue(called("UnsafeOnClose"));
    assertTrue(game.H5ExtraIgnoreViews.isEmpty());
    assertNotNull(scene.webViewEntity.webView); // prerendered pages are kept
  }

  @Test
  public void hibernateFreesThePageAwakeLoadsItAndReleaseDropsTheScene() throws Exception {
    Scene scene = load(config(",\"prerender\":true"));

    // Hibernating drops the web view and reports a close; Awake makes a new one and loads the same
    // URL.
    scene.Hibernate();
    idle();
    assertNull(scene.webViewEntity.webView);
    assertTrue(called("UnsafeOnClose"));

    scene.Awake();
    idle();
    assertEquals(server.url("/index.html") + "?a=1", lastUrl(scene));

    // After release the scene is gone from the manager and a later CallJS reaches neither page nor
    // engine.
    scene.Release();
    idle();
    assertNull(SceneManager.getInstance().sceneMap.get(id));
    ShadowBaseScene.calls.clear();
    scene.CallJS("1", 1);
    idle();
    assertTrue(ShadowBaseScene.calls().isEmpty());
  }

  @Test
  public void callJsWaitsForThePageThenAnswersTheEngine() throws Exception {
    Scene scene = load(config(",\"prerender\":true"));
    WebView page = scene.webViewEntity.webView;

    // Before the page finishes, the engine is answered at once with code 1003. The script waits
    // and runs when progress reaches 100, and its result then comes back with code 0.
    scene.CallJS("H5UI.a()", 5);
    idle();
    assertTrue(called("UnsafeCallJSCallback 5  1003 scene is not active"));

    chrome(scene).onProgressChanged(page, 100);
    idle();
    assertEquals("H5UI.a()", shadowOf(page).getLastEvaluatedJavascript());
    shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("2");
    assertTrue(called("UnsafeCallJSCallback 5 2 0 null"));

    // Once the page has finished, scripts are evaluated directly.
    scene.CallJS("H5UI.b()", 6);
    idle();
    shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("3");
    assertTrue(called("UnsafeCallJSCallback 6 3 0 null"));

    // Sends the name with the value wrapped as {"data":...} in a javascript: call.
    scene.extCallback("onGoods", "ok", null);
    idle();
    assertEquals("javascript:onGoods({\"data\":\"ok\"})", shadowOf(page).getLastEvaluatedJavascript());
  }

  @Test
  public void aFailedPageStaysFailedWhenItsProgressEnds() throws Exception {
    Scene scene = load(config(",\"prerender\":true"));
    WebView page = scene.webViewEntity.webView;
    scene.CallJS("H5UI.a()", 5);
    // A title like this marks the page as failed, so reaching 100 runs no queued script.
    chrome(scene).onReceivedTitle(page, "404 Not Found");
    chrome(scene).onProgressChanged(page, 100);
    idle();
    assertNull(shadowOf(page).getLastEvaluatedJavascript());
  }

  @Test
  public void pagePromptProtocol() throws Exception {
    Scene scene = shown(config(",\"prerender\":true"));

    // The language query also fires languageDidChange through a loaded javascript: URL.
    assertEquals("EN", prompt(scene, "$H5UICall.getLanguage", ""));
    assertEquals("javascript:H5UI.fireEvent('languageDidChange', {language: \"EN\"})", lastUrl(scene));

    assertEquals("true", prompt(scene, "$H5UICall.copy", "hello"));
    ClipboardManager cm = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals("hello", cm.getPrimaryClip().getItemAt(0).getText().toString());
    assertEquals("hello", prompt(scene, "$H5UICall.getPasteboard", "none"));
    // a page from another host gets the default, not the clipboard
    assertEquals("none", prompt(scene, "https://other.example.com/index.html", "$H5UICall.getPasteboard", "none"));

    prompt(scene, "$H5UICall.openURL", "{\"url\":\"https://example.org/x\"}");
    Intent view = shadowOf(game).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("https://example.org/x", view.getDataString());

    // Sharing starts a chooser wrapping ACTION_SEND with the link as text.
    prompt(scene, "$H5UICall.share", "{\"content\":\"hi\",\"link\":\"https://example.org\"}");
    Intent chooser = shadowOf(game).getNextStartedActivity();
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("https://example.org", send.getStringExtra(Intent.EXTRA_TEXT));

    // An unknown call returns the value to the page and forwards name and value to the engine as
    // UnsafeOnMessage.
    assertEquals("v", prompt(scene, "game.buy", "v"));
    assertTrue(called("UnsafeOnMessage game.buy v"));
  }

  @Test
  public void nativeCallMovesThePanelAndForwardsExtCalls() throws Exception {
    Scene scene = shown(config(",\"prerender\":true"));
    WebViewEntity bridge = (WebViewEntity) shadowOf(scene.webViewEntity.webView).getJavascriptInterface("androidUtils");

    // The frame arrives as a quoted string with single-quoted keys. 50% takes half the screen
    // width, 100px and 40px give 100 and 40, and a bare 30 gives 30; the height is also pushed
    // into window.innerHeight.
    bridge.nativeCall("$H5UICall.setViewFrame", "\"{'width':'50%','height':'100px','left':30,'top':'40px'}\"", "");
    idle();
    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) scene.curRL.getLayoutParams();
    assertEquals(ScreenUtils.getInstance().getMaxWinPoint(game).x / 2, lp.width);
    assertEquals(100, lp.height);
    assertEquals(30, lp.leftMargin);
    assertEquals(40, lp.topMargin);
    assertEquals("javascript:window.innerHeight=100", shadowOf(scene.webViewEntity.webView).getLastEvaluatedJavascript());

    // Only EquipGoods is forwarded to the engine, under the Scene-plus-id name with true; Other is
    // not.
    bridge.nativeCall("$H5UICallExt.EquipGoods", "{\"id\":1}", "onEquip");
    bridge.nativeCall("$H5UICallExt.Other", "{}", "onOther");
    assertEquals(List.of("UnsafeInvokeMethodDelegate Scene" + id + ".$H5UICallExt.EquipGoods {\"id\":1} onEquip true"),
        ShadowBaseScene.calls().stream().filter(c -> c.startsWith("UnsafeInvoke")).toList());
  }

  @Test
  public void wxShareResultReachesThePage() throws Exception {
    Scene scene = load(config(",\"prerender\":true"));
    WebViewEntity bridge = (WebViewEntity) shadowOf(scene.webViewEntity.webView).getJavascriptInterface("androidUtils");

    bridge.nativeCall("$H5UICall.wxshare", "{\"type\":\"text\",\"to\":\"timeline\",\"content\":\"hi\"}", "onShare");
    // The share request is recorded by the WXAPIFactory test double as the last entry of SENT.
    SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
    assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
    assertEquals("hi", ((WXTextObject) req.message.mediaObject).text);

    SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
    resp.transaction = req.transaction;
    // The response is passed in through the entry activity's intent; it hands it to the package's
    // WXEntryActivity, which finishes. Code 0 gives data "0", and any other code gives error code
    // and message, here "-2 cancelled".
    for (int errCode : new int[] {0, -2}) {
      resp.errCode = errCode;
      resp.errStr = errCode == 0 ? null : "cancelled";
      Bundle extras = new Bundle();
      resp.toBundle(extras);
      Activity weChatEntry = Robolectric.buildActivity(com.evrivel.ue4.wxapi.WXEntryActivity.class, new Intent().putExtras(extras)).setup().get();
      Intent handedOn = shadowOf(weChatEntry).getNextStartedActivity();
      assertEquals(WXEntryActivity.class.getName(), handedOn.getComponent().getClassName());
      assertTrue(Robolectric.buildActivity(WXEntryActivity.class, handedOn).setup().get().isFinishing());
      assertEquals(errCode == 0 ? "javascript:onShare({\"data\":\"0\"})" : "javascript:onShare({\"error\":\"-2 cancelled\"})", lastUrl(scene));
    }
  }

  @Test
  public void qqShareResultReachesThePage() throws Exception {
    Scene scene = load(config(",\"prerender\":true"));
    WebViewEntity bridge = (WebViewEntity) shadowOf(scene.webViewEntity.webView).getJavascriptInterface("androidUtils");

    bridge.nativeCall("$H5UICall.qqshare", "{\"type\":\"news\",\"to\":\"qq\",\"title\":\"t\",\"description\":\"d\","
        + "\"url\":\"https://example.org\",\"previewImageURL\":\"https://example.org/p.png\"}", "onQQ");
    // The share runs through ShareQQActivity, which starts the share app for a result with the
    // title as an extra.
    Intent start = shadowOf(game).getNextStartedActivity();
    assertEquals(ShareQQActivity.class.getName(), start.getComponent().getClassName());
    Activity share = Robolectric.buildActivity(ShareQQActivity.class, start).setup().get();
    ShadowActivity.IntentForResult toQQ = shadowOf(share).getNextStartedActivityForResult();
    assertEquals(Tencent.QQ_PACKAGE, toQQ.intent.getPackage());
    assertEquals("t", toQQ.intent.getStringExtra(QQShare.SHARE_TO_QQ_TITLE));

    // An OK result's response extra reaches the page as data, and the activity finishes.
    shadowOf(share).receiveResult(toQQ.intent, Activity.RESULT_OK, new Intent().putExtra(Tencent.EXTRA_RESPONSE, "done"));
    idle();
    assertTrue(share.isFinishing());
    assertEquals("javascript:onQQ({\"data\":\"done\"})", lastUrl(scene));
  }

  @Test
  public void preloadedFilesAreServedToThePageWhenTheirHashMatches() throws Exception {
    String a = server.url("/a.js").toString();
    String gz = server.url("/gz.js").toString();
    // Expiry is in seconds, one hour ahead; each file's expected hash is the MD5 of JS.
    long expire = System.currentTimeMillis() / 1000 + 3600;
    Scene scene = load(configure(",\"prerender\":true") + ",\"tasks\":[{\"command\":\"cache_files\",\"expire\":" + expire
        + ",\"files\":[{\"url\":\"" + a + "\",\"hash\":\"" + MD5Utils.getMD5(JS, false) + "\"},"
        + "{\"url\":\"" + gz + "\",\"hash\":\"" + MD5Utils.getMD5(JS, false) + "\"}]}]}}");
    File dir = new File(game.getCacheDir(), String.valueOf(id));
    // Cached files are named by the MD5 of their URL plus ".1" in a directory named for the scene
    // id.
    waitFor(() -> new File(dir, MD5Utils.getMD5(gz, false) + ".1").exists() && new File(dir, MD5Utils.getMD5(a, false) + ".1").exists());
    WebView page = scene.webViewEntity.webView;
    WebViewClient client = shadowOf(page).getWebViewClient();

    for (String url : new String[] {a, gz}) {
      WebResourceResponse served = client.shouldInterceptRequest(page, request(url));
      // Both files come back as the plain script, so the gzip body was decoded before caching.
      assertEquals(JS, new String(served.getData().readAllBytes()));
    }
    // An uncached URL is not intercepted, so the web view loads it itself.
    assertNull(client.shouldInterceptRequest(page, request(server.url("/other.js").toString())));

    chrome(scene).onProgressChanged(page, 100);
    idle();
    // Once the page finishes, the URLs served from cache are recorded in shared preferences under
    // USEDATA.
    String uses = game.getSharedPreferences("RESOURCECONFIGHANDLE", Context.MODE_PRIVATE).getString("USEDATA", "");
    assertTrue(uses, uses.contains(a) && uses.contains(gz));
  }

  @Test
  public void fileChooserHandsThePickedFileToThePage() throws Exception {
    Scene scene = load(config(",\"prerender\":true"));
    Uri[][] picked = new Uri[1][];
    ValueCallback<Uri[]> callback = uris -> picked[0] = uris;
    Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
      @Override public int getMode() { return MODE_OPEN; }
      @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
      @Override public boolean isCaptureEnabled() { return false; }
      @Override public CharSequence getTitle() { return null; }
      @Override public String getFilenameHint() { return null; }
      @Override public Intent createIntent() { return pick; }
    };

    // The chooser is routed through SelectActivity, which starts the page's own intent for a
    // result and hands the picked URI to the callback.
    assertTrue(chrome(scene).onShowFileChooser(scene.webViewEntity.webView, callback, params));
    Intent start = shadowOf(game).getNextStartedActivity();
    Activity select = Robolectric.buildActivity(SelectActivity.class, start).setup().get();
    ShadowActivity.IntentForResult forResult = shadowOf(select).getNextStartedActivityForResult();
    assertSame(pick, forResult.intent);
    shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://x/1")));
    assertEquals(Uri.parse("content://x/1"), picked[0][0]);
    // SelectActivity finishes only after a delay, so the test runs the looper 200 ms ahead.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
    assertTrue(select.isFinishing());
  }

  @Test
  public void newWindowsOpenInTheBrowser() throws Exception {
    Scene scene = load(config(",\"prerender\":true"));
    WebView page = scene.webViewEntity.webView;
    WebView.WebViewTransport transport = page.new WebViewTransport();
    Message message = Message.obtain(new Handler(Looper.getMainLooper()), 1, transport);

    // The new window comes back through the transport; its client claims every URL and opens it in
    // an external view. Since that intent starts from the application context, it carries
    // FLAG_ACTIVITY_NEW_TASK.
    assertTrue(chrome(scene).onCreateWindow(page, false, true, message));
    WebView window = transport.getWebView();
    assertTrue(shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, request("https://example.org/n")));
    Intent view = shadowOf(game.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("https://example.org/n", view.getDataString());
    assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
  }

  @Test
  public void separateActivityHostsThePage() throws Exception {
    // With useSeparateActivity the panel is hosted by WebViewActivity, started with the background
    // colour as an extra.
    Scene scene = shown(config(",\"prerender\":true,\"useSeparateActivity\":true,\"backgroundColor\":\"#ffffff\""));
    Intent start = shadowOf(game).getNextStartedActivity();
    assertEquals(WebViewActivity.class.getName(), start.getComponent().getClassName());
    assertEquals("#ffffff", start.getStringExtra("backgroundColor"));

    WebViewActivity host = Robolectric.buildActivity(WebViewActivity.class, start).setup().get();
    // The host registers itself on the scene and puts the web view in its container; the loading
    // view is square and the white background opaque.
    assertSame(host, scene.webViewActivity);
    assertSame(host.findViewById(com.tencent.vasd.sdk.R.id.webViewContainer), scene.webViewEntity.webView.getParent());
    ViewGroup.LayoutParams loading = host.findViewById(com.tencent.vasd.sdk.R.id.loading).getLayoutParams();
    assertEquals(loading.width, loading.height);
    assertEquals(255, ((ColorDrawable) host.findViewById(com.tencent.vasd.sdk.R.id.bg).getBackground()).getAlpha());

    // Closing from the page finishes the host activity.
    prompt(scene, "$H5UICall.closeWebView", "");
    assertTrue(host.isFinishing());
  }
}
