/*
 * Drives the embedded WebView through EmbedWebViewManager inside a started GameActivity. openUrl
 * is fed a request JSON whose extraJson carries the observer id, colours, toolbar and share
 * options. Every report meant for the game is captured by swapping the static
 * WebViewUtils.callback, which records observer ids and event JSON in order; the original callback
 * is put back after each test. The helpers search the view tree for the shown ToolBarWebView, its
 * WebView and its buttons. Page behaviour is simulated by calling the WebView's chrome client
 * directly. Because the manager posts its work, every step is followed by idling the main looper.
 */
package com.syrotro.gcloud.msdk.pelronix.embedwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.evrivel.ue4.GameActivity;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewReqInfo;
import com.syrotro.gcloud.msdk.pelronix.base.WebViewUtils;
import com.syrotro.gcloud.msdk.pelronix.view.ToolBarWebView;
import com.syrotro.gcloud.msdk.pelronix.webview.WebViewIPCActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The embedded WebView opened by the game's webview module in the started GameActivity. */
@RunWith(RobolectricTestRunner.class)
public class EmbedWebViewTest {

    private GameActivity game;
    /**
     * Event JSON objects in arrival order. Tests read the last element as the newest report.
     */
    private final List<JSONObject> events = new ArrayList<>();
    /**
     * Observer ids, index for index with events.
     */
    private final List<Integer> observers = new ArrayList<>();
    private WebViewUtils.EmbedWebViewCallback nativeCallback;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        nativeCallback = WebViewUtils.callback;
        // The capture ignores seqId and turns unparsable JSON into a test failure, not a silent
        // drop.
        WebViewUtils.callback = (observerId, retJson, seqId) -> {
            try {
                observers.add(observerId);
                events.add(new JSONObject(retJson));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        };
    }

    @After
    public void closeView() {
        // Closing and idling after every test removes any view left open, so the next test's
        // shown() never finds a stale one.
        EmbedWebViewManager.getInstance().close();
        shadowOf(Looper.getMainLooper()).idle();
        WebViewUtils.callback = nativeCallback;
    }

    private void open(String url, String extraJson) throws Exception {
        // extraJson is put in as a string, not an object, so the request carries it as a nested
        // JSON string.
        JSONObject req = new JSONObject().put("url", url).put("extraJson", extraJson);
        EmbedWebViewManager.getInstance().openUrl("seq", new MSDKWebViewReqInfo(req.toString()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first search in child order that also checks the root itself, so the first match
        // in pre-order wins. It returns null when nothing matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private ToolBarWebView shown() {
        return find(game.findViewById(android.R.id.content), ToolBarWebView.class);
    }

    private static Button button(View root, String text) {
        List<View> out = new ArrayList<>();
        // findViewsWithText needs an ArrayList; the double cast lets the List<View> be passed.
        // get(0) throws when no view carries the text.
        root.findViewsWithText((ArrayList<View>) (List<?>) out, text, View.FIND_VIEWS_WITH_TEXT);
        return (Button) out.get(0);
    }

    private static String lastUrl(ToolBarWebView view) {
        // Reads what the shadow recorded as the last loadUrl. JavaScript calls made through
        // loadUrl show up here as "javascript:" URLs.
        return shadowOf(find(view, WebView.class)).getLastLoadedUrl();
    }

    /** The page calls prompt(message), as its JS bridge does. */
    private static boolean prompt(ToolBarWebView view, String message) {
        WebView web = find(view, WebView.class);
        // Calls the chrome client's onJsPrompt directly with an empty default value and a result
        // that ignores its answer. The returned flag is whether the client took the message.
        return shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), message, "", new JsPromptResult(result -> { }));
    }

    /** The page's file chooser request, as the WebView hands it in. */
    private static class Picker extends WebChromeClient.FileChooserParams {
        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
    }

    @Test
    public void openShowsThePageWithItsToolbarAndReportsToTheGame() throws Exception {
        // bgColor -16776961 is the signed int form of 0xFF0000FF: 0xFF0000FF is 4278190335, and
        // 4278190335 − 2^32 = −16776961. The background assertion below compares against that
        // value.
        open("https://example.com/page", "{\"MSDK_KEY_OBSERVER_ID\":7,\"isX5UploadEnable\":true,\"bgColor\":-16776961,\"shareChannels\":[\"WeChat\",\"Browser\"]}");
        ToolBarWebView view = shown();
        assertEquals("https://example.com/page", lastUrl(view));
        WebView web = find(view, WebView.class);
        assertEquals(0xFF0000FF, shadowOf(web).getBackgroundColor());
        assertNotNull(button(view, "Close"));

        // The payload is wrapped in single quotes inside msdkCall, so its apostrophe must arrive
        // escaped as \' in the loaded URL.
        EmbedWebViewManager.getInstance().callJS("seq", "{\"say\":\"it's\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:msdkCall('{\"say\":\"it\\'s\"}')", lastUrl(view));

        // Position and visibility are posted, so both are applied by the single idle that follows.
        // x maps to leftMargin and height to the layout height.
        EmbedWebViewManager.getInstance().setPosition("seq", "{\"x\":10,\"y\":20,\"width\":300,\"height\":200}");
        EmbedWebViewManager.getInstance().setVisibility("seq", false);
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(10, lp.leftMargin);
        assertEquals(200, lp.height);
        assertEquals(View.GONE, view.getVisibility());

        // Progress is reported to the game at once, without idling, as an event carrying the
        // percentage.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
        JSONObject progress = events.get(events.size() - 1);
        assertEquals(111, progress.getInt("msgType"));
        assertEquals(50, progress.getInt("embedProgress"));

        List<Uri[]> picked = new ArrayList<>();
        // The first pass returns RESULT_OK and the second RESULT_CANCELED, both with the same data
        // URI. Each pass takes the request code the chooser actually started with.
        for (int result : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, picked::add, new Picker()));
            int request = shadowOf(game).getNextStartedActivityForResult().requestCode;
            EmbedWebViewManager.getInstance().onActivityResult(request, result, new Intent().setData(Uri.parse("content://files/a.png")));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Uri.parse("content://files/a.png"), picked.get(0)[0]);
        // A cancelled pick hands the page null even though the returned Intent had data.
        assertNull(picked.get(1));

        // Share buttons come from the shareChannels list. WeChat is relayed to WebViewIPCActivity
        // with the observer id from extraJson.
        button(view, "WeChat").performClick();
        Intent ipc = shadowOf(game).getNextStartedActivity();
        assertEquals(WebViewIPCActivity.class.getName(), ipc.getComponent().getClassName());
        assertEquals(103, ipc.getIntExtra("ipc_webview_msg_type", 0));
        assertEquals(7, ipc.getIntExtra("webview_key_observer_id", 0));
        assertEquals("WeChat", new JSONObject(ipc.getStringExtra("ipc_webview_msg")).getString("channel"));

        // The "Browser" channel opens the page with a plain ACTION_VIEW Intent instead of going
        // through the relay.
        button(view, "Browser").performClick();
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());

        button(view, "Close").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown());
        // Closing from the toolbar reports to the game under observer 7.
        JSONObject closed = events.get(events.size() - 1);
        assertEquals(100, closed.getInt("msgType"));
        assertEquals(411, closed.getInt("methodNameID"));
        assertEquals(7, (int) observers.get(observers.size() - 1));
    }

    @Test
    public void shareRequestReachesTheFriendModuleAndTheResultShowsAToast() throws Exception {
        // Opens with three share channels so that each button's route through the relay can be
        // checked in turn.
        open("https://example.com/s", "{\"MSDK_KEY_OBSERVER_ID\":3,\"shareChannels\":[\"QQ\",\"Qzone\",\"Facebook\"]}");
        // Each row holds a button text, the log tag that channel's friend module writes under, and
        // the start of the line it logs.
        String[][] routes = {{"QQ", "QQFriend", "sendMessage "}, {"Qzone", "QQFriend", "share "}, {"Facebook", "FacebookFriend", "share "}};
        for (String[] route : routes) {
            button(shown(), route[0]).performClick();
            Intent ipc = shadowOf(game).getNextStartedActivity();
            // The log is cleared before the relay runs, so the last entry under the tag comes from
            // this share alone.
            ShadowLog.clear();
            // Building the relay from the started Intent replays what the system would do, and the
            // relay must finish itself once it has handed the share on.
            WebViewIPCActivity relay = Robolectric.buildActivity(WebViewIPCActivity.class, ipc).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(relay.isFinishing());
            List<ShadowLog.LogItem> friend = ShadowLog.getLogsForTag(route[1]);
            assertTrue(route[0], friend.get(friend.size() - 1).msg.startsWith(route[2]));
            // The observer id from extraJson (3) must reach the friend module through the relay.
            assertTrue(friend.get(friend.size() - 1).msg.endsWith("observer 3"));
        }

        EmbedWebViewManager.getInstance().onShareCallback("{\"retCode\":0}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Shared", ShadowToast.getTextOfLatestToast());

        // Builds the relay directly with a share message for a channel no module handles. The user
        // is told by toast instead of the share reaching a module.
        Robolectric.buildActivity(WebViewIPCActivity.class, new Intent().putExtra("ipc_webview_msg_type", 102)
                .putExtra("ipc_webview_msg", "{\"channel\":\"Nobody\"}")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Share failed: need plugin", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reopeningReplacesTheViewAndKeepsItWorking() throws Exception {
        // Writes a real 4×4 PNG so the bgPath option has a decodable file.
        File png = new File(game.getCacheDir(), "bg.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        open("https://example.com/one", new JSONObject().put("MSDK_KEY_OBSERVER_ID", 1).put("bgPath", png.getPath()).toString());
        ToolBarWebView first = shown();
        WebView firstWeb = find(first, WebView.class);
        // The background image appears asynchronously, so this polls up to 100 times, 20 ms apart
        // (about 2 s), idling the looper each round until a BitmapDrawable is set.
        for (int i = 0; i < 100 && !(firstWeb.getBackground() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(firstWeb.getBackground() instanceof BitmapDrawable);
        // A second open with withDialog shows the new view in a Dialog, and isToolBarEnable false
        // hides the toolbar, which is the view's first child.
        open("https://example.com/two", "{\"MSDK_KEY_OBSERVER_ID\":2,\"withDialog\":true,\"isToolBarEnable\":false}");
        // Reopening detaches the previous view instead of stacking a second one in the content
        // frame.
        assertNull(first.getParent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ToolBarWebView second = find(dialog.getWindow().getDecorView(), ToolBarWebView.class);
        assertEquals("https://example.com/two", lastUrl(second));
        assertEquals(View.GONE, second.getChildAt(0).getVisibility());

        EmbedWebViewManager.getInstance().callJS("seq", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:msdkCall('{}')", lastUrl(second));
        // Replacing a view must not report a close to the game. Only the explicit close below
        // reports one, under the new observer id 2.
        for (JSONObject e : events) {
            assertFalse(e.toString(), e.getInt("msgType") == 100);
        }
        EmbedWebViewManager.getInstance().close();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(100, events.get(events.size() - 1).getInt("msgType"));
        assertEquals(2, (int) observers.get(observers.size() - 1));
    }

    @Test
    public void pageBridgeRunsItsMethods() throws Exception {
        open("https://example.com/js", "{\"MSDK_KEY_OBSERVER_ID\":5}");
        ToolBarWebView view = shown();

        // getNetworkType answers by calling the page's named Callback with one of five network
        // kinds.
        assertTrue(prompt(view, "{\"MsdkMethod\":\"getNetworkType\",\"Callback\":\"onNet\"}"));
        String answer = lastUrl(view);
        assertTrue(answer, answer.matches("javascript:onNet\\('(wifi|mobile|ethernet|other|none)'\\)"));

        // jsCallNative forwards the page's whole JSON to the game inside msgJsonData.
        assertTrue(prompt(view, "{\"MsdkMethod\":\"jsCallNative\",\"data\":1}"));
        JSONObject toGame = events.get(events.size() - 1);
        assertEquals(101, toGame.getInt("msgType"));
        assertEquals(1, new JSONObject(toGame.getString("msgJsonData")).getInt("data"));

        // shareWebView from the page goes through the relay like a toolbar share, but with
        // from_key 1 in the relayed message.
        assertTrue(prompt(view, "{\"MsdkMethod\":\"shareWebView\",\"channel\":\"WeChat\",\"link\":\"https://example.com\"}"));
        Intent ipc = shadowOf(game).getNextStartedActivity();
        assertEquals(102, ipc.getIntExtra("ipc_webview_msg_type", 0));
        assertEquals(5, ipc.getIntExtra("webview_key_observer_id", 0));
        assertEquals(1, new JSONObject(ipc.getStringExtra("ipc_webview_msg")).getInt("from_key"));

        // Lifecycle events reach the page synchronously as JavaScript calls, with no idle needed.
        EmbedWebViewManager.getInstance().onStop();
        assertEquals("javascript:OnEnterBackground('')", lastUrl(view));
        EmbedWebViewManager.getInstance().onResume();
        assertEquals("javascript:OnEnterForeground('')", lastUrl(view));

        // A JSON message naming an unknown MsdkMethod is still taken, while one without MsdkMethod
        // is passed on.
        assertTrue(prompt(view, "{\"MsdkMethod\":\"noSuchMethod\"}"));
        assertFalse(prompt(view, "{\"Other\":1}"));
        StringBuilder huge = new StringBuilder("{\"MsdkMethod\":\"jsCallNative\",\"d\":\"");
        // Appends 64-character blocks until the message exceeds 3 MiB (3 × 1024 × 1024 = 3145728
        // characters). Such a message must be refused without any event reaching the game.
        while (huge.length() <= 3 * 1024 * 1024) {
            huge.append("0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef");
        }
        int before = events.size();
        assertFalse(prompt(view, huge.append("\"}").toString()));
        assertEquals(before, events.size());

        // closeWebView removes the shown view once idled and reports the close to the game.
        assertTrue(prompt(view, "{\"MsdkMethod\":\"closeWebView\",\"Callback\":\"bye\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(null, shown());
        assertEquals(100, events.get(events.size() - 1).getInt("msgType"));
    }
}
