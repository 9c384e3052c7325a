/*
 * Checks the platform hub as GameActivity joins it: lifecycle events reach a registered ILifeCycle
 * listener, the parameter cache and the script VM; callback proxies forward calls as script
 * messages; logging and config follow the bundled ini; and the file, bundle, image and
 * sensitive-info helpers convert data as expected. setUp registers a recording listener before
 * building the activity, so the events list holds every call in order from onCreate on. Script
 * messages are read from ShadowMSDKScriptVMManager, which keeps each one as a JSON string whose
 * data field is itself JSON text.
 */
package com.syrotro.gcloud.msdk.pelronix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;

import com.evrivel.ue4.GameActivity;
import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.pelronix.core.common.MSDKFile;
import com.syrotro.gcloud.msdk.pelronix.core.lifecycle.MSDKPIXLifeCycleDispatcher;
import com.syrotro.gcloud.msdk.pelronix.core.lifecycle.MSDKPIXLifeCycleManager;
import com.syrotro.gcloud.msdk.pelronix.core.proxy.MSDKCallbackImpl;
import com.syrotro.gcloud.msdk.pelronix.core.proxy.MSDKCallbackProxy;
import com.syrotro.gcloud.msdk.pelronix.core.sensitive.MSDKSensitive;
import com.syrotro.gcloud.msdk.pelronix.core.tools.CommonTools;
import com.syrotro.gcloud.msdk.pelronix.core.tools.ConfigManager;
import com.syrotro.gcloud.msdk.pelronix.core.tools.ImageTools;
import com.syrotro.gcloud.msdk.pelronix.core.tools.JSMessageDefine.LifeCycleMethod;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXINI;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXInit;
import com.syrotro.gcloud.msdk.pelronix.core.vm.IMSDKVMListener;
import com.syrotro.gcloud.msdk.pelronix.core.vm.MSDKVMListener;
import com.syrotro.gcloud.msdk.api.sensitive.MSDKSensitiveHelper;
import com.syrotro.gcloud.msdk.shadows.ShadowMSDKScriptVMManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The platform hub as GameActivity joins it. */
@RunWith(RobolectricTestRunner.class)
public class MSDKPlatformTest {

    private ActivityController<GameActivity> controller;
    /**
     * Shared with the RecordingLifeCycle registered in setUp; each entry is a method name plus one
     * detail taken from its arguments.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void startGame() {
        // one process per run on a device: the callback registers with each test's new Application
        MSDKPIXLifeCycleManager.mMSDKPIXActivityLifeCycleCallback = null;
        // Registered before the activity is built, so that onCreate is recorded too.
        MSDKPIXLifeCycleDispatcher.getInstance().registerLifeCycle(new RecordingLifeCycle(events));
        // The recorder reads "from" out of the Bundle its onCreate receives, and it logs
        // "launcher", so that bundle carries the launch intent's extras.
        Intent launch = new Intent().putExtra("from", "launcher");
        controller = Robolectric.buildActivity(GameActivity.class, launch).setup();
    }

    /**
     * Keeps only messages for the given module and parses each one's data field into its own JSON
     * object, since data arrives as a string.
     */
    private List<JSONObject> jsMessages(String module) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (String m : ShadowMSDKScriptVMManager.received()) {
            JSONObject json = new JSONObject(m);
            if (module.equals(json.optString("module"))) {
                out.add(new JSONObject(json.getString("data")));
            }
        }
        return out;
    }

    @Test
    public void lifecycleReachesListenersCacheAndScripts() throws Exception {
        GameActivity game = controller.get();
        assertSame(game, MSDKPlatform.getActivity());
        assertEquals(Arrays.asList("onCreate launcher", "onStart", "onResume"), events);
        // The manager caches lifecycle arguments by name and method ID, so the launch intent can
        // still be read back after onCreate.
        Intent cachedCreate = (Intent) MSDKPIXLifeCycleManager.getParameterObject("intent", LifeCycleMethod.onCreate.getValue());
        assertEquals("launcher", cachedCreate.getStringExtra("from"));

        MSDKPIXInit.jsDidLoadExtJavaLib();
        MSDKPIXInit.executeCallbacks();
        // Starting an activity for result and feeding a result back through the shadow triggers
        // onActivityResult with request code 5. The recorder logs that code, and the cache stores
        // it as a long.
        game.startActivityForResult(new Intent(game, Activity.class), 5);
        shadowOf(game).receiveResult(new Intent(game, Activity.class), Activity.RESULT_OK, new Intent());
        controller.newIntent(new Intent().putExtra("wake", "up"));
        controller.pause().stop();

        // onDestroy never appears because the controller only pauses and stops;
        // onSaveInstanceState records nothing, so its absence from the list proves nothing.
        assertEquals(Arrays.asList("onCreate launcher", "onStart", "onResume", "onActivityResult 5",
                "onNewIntent up", "onPause", "onStop"), events);
        assertEquals(5L, MSDKPIXLifeCycleManager.getParameterLong("requestCode", LifeCycleMethod.onActivityResult.getValue()));
        // Each android-lifecycle message carries its methodID as a string. The checks compare
        // against LifeCycleMethod values, and onStop surfaces under the Android callback name
        // onActivityStopped.
        List<String> methodIds = new ArrayList<>();
        for (JSONObject data : jsMessages("android-lifecycle")) {
            methodIds.add(data.getString("methodID"));
        }
        // The list's text is the failure message, so a miss prints every methodID that was
        // received.
        assertTrue(methodIds.toString(), methodIds.contains(String.valueOf(LifeCycleMethod.onCreate.getValue())));
        assertTrue(methodIds.contains(String.valueOf(LifeCycleMethod.onActivityResult.getValue())));
        assertTrue(methodIds.contains(String.valueOf(LifeCycleMethod.onActivityStopped.getValue())));

        // removeParams drops every cached argument for a method ID, so requestCode reads as null
        // afterwards.
        MSDKPIXLifeCycleManager.removeParams(LifeCycleMethod.onActivityResult.getValue());
        assertNull(MSDKPIXLifeCycleManager.getParameterObject("requestCode", LifeCycleMethod.onActivityResult.getValue()));
    }

    @Test
    public void scriptCallbackProxyForwardsCallsAndKeepsTheirArguments() throws Exception {
        // CreateCallback returns an object implementing the named interface; calling run on it
        // sends a script message to cbModule whose methodName is the invoked method.
        Runnable task = (Runnable) MSDKCallbackImpl.CreateCallback(Runnable.class.getName(), "cbModule", "seq9");
        task.run();
        Comparable<String> cmp = (Comparable<String>) MSDKCallbackImpl.CreateCallback(Comparable.class.getName(), "cmpModule", "s");
        // The proxy answers compareTo with 0 and keeps the call's arguments under module and
        // method name.
        assertEquals(0, cmp.compareTo("x"));
        assertEquals(Arrays.asList((Object) "x"), MSDKCallbackProxy.getCallbackArgs("cmpModule", "compareTo"));
        // A module and method pair that was never called gives an empty list, not null.
        assertEquals(new ArrayList<>(), MSDKCallbackProxy.getCallbackArgs("nobody", "compareTo"));
        List<JSONObject> sent = jsMessages("cbModule");
        assertEquals("run", sent.get(sent.size() - 1).getString("methodName"));
        // An interface name that can't be loaded yields null rather than an exception.
        assertNull(MSDKCallbackImpl.CreateCallback("no.such.Type", "m", "s"));
    }

    @Test
    public void logAndConfigFollowMSDKConfigIni() {
        assertEquals(1001, MSDKPIXINI.getGameID());
        assertTrue(MSDKPIXINI.isDebug());
        assertTrue(MSDKPIXINI.getDebugConfig("WeChat", true));
        // readProperties looks up a key inside a named ini section; an empty section name gives
        // the empty string rather than null.
        assertEquals("wx0123456789abcdef", ConfigManager.getInstance(controller.get()).readProperties("微信渠道配置", "WECHAT_APP_ID"));
        assertEquals("", ConfigManager.getInstance(controller.get()).readProperties("", "WECHAT_APP_ID"));

        // The log is cleared so that only the next two calls count: the debug line goes out under
        // tag MSDKPIX, and the error line written while logging is closed is dropped.
        ShadowLog.clear();
        MSDKLog.d("s1", "hello debug");
        MSDKLog.setIsCloseLog(true);
        MSDKLog.e("s1", "hidden");
        MSDKLog.setIsCloseLog(false);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MSDKPIX");
        assertEquals(1, logs.size());
        // A line starts with the level, MSDK and the game ID in brackets, e.g. [D][MSDK][1001][,
        // and ends with ": " and the message.
        assertTrue(logs.get(0).msg, logs.get(0).msg.endsWith(": hello debug"));
        assertTrue(logs.get(0).msg, logs.get(0).msg.startsWith("[D][MSDK][1001]["));
    }

    @Test
    public void filesImagesAndBundlesConvert() throws Exception {
        File dir = controller.get().getFilesDir();
        String path = new File(dir, "a.txt").getPath();
        // writeFile takes Base64 text and stores the decoded bytes. readFile with false returns
        // them as plain text, while the one-argument readFile returns Base64 again, which is
        // compared after trimming whitespace.
        assertTrue(MSDKFile.writeFile(path, "aGk="));
        assertEquals("hi", MSDKFile.readFile(path, false));
        assertEquals("aGk=", MSDKFile.readFile(path).trim());
        // A missing asset gives the empty string, not null or an exception.
        assertEquals("", MSDKFile.readAsset(controller.get(), "missing.txt"));

        Bundle inner = new Bundle();
        inner.putInt("n", 3);
        Bundle outer = new Bundle();
        outer.putBundle("inner", inner);
        outer.putStringArray("arr", new String[] {"a", "b"});
        // bundleToJson recurses into nested bundles and turns string arrays into JSON arrays.
        JSONObject json = new JSONObject(CommonTools.bundleToJson(outer));
        assertEquals(3, json.getJSONObject("inner").getInt("n"));
        assertEquals("b", json.getJSONArray("arr").getString(1));

        // With a limit of 1000000, the 2000x500 bitmap comes out as 1000x250: the width is halved
        // and the 4:1 ratio is kept.
        Bitmap wide = ImageTools.imageCompress(Bitmap.createBitmap(2000, 500, Bitmap.Config.ARGB_8888), 1000000);
        assertEquals(1000, wide.getWidth());
        assertEquals(250, wide.getHeight());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String b64 = Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);
        // The callback may run after the call returns, so the outcome is collected in a list and a
        // latch waits up to five seconds.
        final List<String> outcome = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        ImageTools.IGetImagePathCallback cb = new ImageTools.IGetImagePathCallback() {
            @Override
            public void onSuccess(ArrayList<String> paths) {
                outcome.add("ok " + paths);
                done.countDown();
            }

            @Override
            public void onError(String errMsg) {
                outcome.add("error");
                done.countDown();
            }
        };
        String saved = new File(dir, "i.png").getPath();
        // The three lists run in parallel with one entry each: Base64 image data, destination path
        // and a URL. On success the callback gets the saved paths.
        ImageTools.convertBase64ToImage(new ArrayList<>(Arrays.asList(b64)), new ArrayList<>(Arrays.asList(saved)),
                new ArrayList<>(Arrays.asList("http://example.com/i.png")), cb);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("ok [" + saved + "]", outcome.get(0));
        assertTrue(new File(saved).length() > 0);

        outcome.clear();
        final CountDownLatch failed = new CountDownLatch(1);
        // The destination sits in directories that don't exist, so the save fails and onError
        // runs.
        ImageTools.convertBase64ToImage(new ArrayList<>(Arrays.asList(b64)),
                new ArrayList<>(Arrays.asList(new File(dir, "no/such/dir/i.png").getPath())),
                new ArrayList<>(Arrays.asList("http://example.com/i.png")), new ImageTools.IGetImagePathCallback() {
                    @Override
                    public void onSuccess(ArrayList<String> paths) {
                        outcome.add("ok");
                    }

                    @Override
                    public void onError(String errMsg) {
                        outcome.add("error");
                        failed.countDown();
                    }
                });
        assertTrue(failed.await(5, TimeUnit.SECONDS));
        // The short sleep gives any stray onSuccess time to arrive, so the list check proves that
        // only onError was called.
        Thread.sleep(200);
        assertEquals(Arrays.asList("error"), outcome);
    }

    @Test
    public void vmEventsAndSensitiveSwitch() {
        final AtomicReference<String> seen = new AtomicReference<>();
        // testListener is a static hook that MSDKVMListener hands its events to, which is why it
        // is set back to null once the checks are done, before later tests run.
        MSDKVMListener.testListener = new IMSDKVMListener() {
            @Override
            public void onReceiveMessage(String message) {
                seen.set(message);
            }

            @Override
            public void onVmInitComplete(boolean isSuccess, String arg) {
                seen.set(isSuccess + " " + arg);
            }
        };
        MSDKVMListener listener = new MSDKVMListener(11L, 12L);
        listener.onReceiveMessage("msg");
        assertEquals("msg", seen.get());
        listener.onVmInitComplete(true, "ready");
        assertEquals("true ready", seen.get());
        MSDKVMListener.testListener = null;

        // The setter on MSDKSensitive and the getter on MSDKSensitiveHelper read and write the
        // same switch, so a change made through one shows through the other.
        MSDKSensitive.setCouldCollectSensitiveInfo(true);
        assertTrue(MSDKSensitiveHelper.getCouldCollectSensitiveInfo());
        MSDKSensitive.setCouldCollectSensitiveInfo(false);
        assertFalse(MSDKSensitiveHelper.getCouldCollectSensitiveInfo());
    }

    /**
     * Records each ILifeCycle call as a string in the shared list; onCreate logs the bundle's
     * "from" value, or null when there is no bundle.
     */
    private static class RecordingLifeCycle implements ILifeCycle {
        private final List<String> events;

        RecordingLifeCycle(List<String> events) {
            this.events = events;
        }

        @Override
        public void onCreate(Bundle bundle) {
            events.add("onCreate " + (bundle == null ? null : bundle.getString("from")));
        }

        @Override
        public void onStart() {
            events.add("onStart");
        }

        @Override
        public void onStop() {
            events.add("onStop");
        }

        @Override
        public void onResume() {
            events.add("onResume");
        }

        @Override
        public void onPause() {
            events.add("onPause");
        }

        @Override
        public void onDestroy() {
            events.add("onDestroy");
        }

        @Override
        public void onNewIntent(Intent intent) {
            events.add("onNewIntent " + intent.getStringExtra("wake"));
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            events.add("onActivityResult " + requestCode);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Logs the request code and every grant result, although no test here checks for this
            // event.
            events.add("onRequestPermissionsResult " + requestCode + " " + Arrays.toString(grantResults));
        }
    }
}
