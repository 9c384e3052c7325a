/*
 * Runs the monitoring SDK end to end through GPMAgent, with the native layer replaced by
 * ShadowGPMNativeHelper. The shadow records each native call as a formatted string, which is read
 * back through calls(prefix). It records each GEM report as a map of fields, read back through
 * events(name). It answers cloud-control lookups from the CC map. setUp clears the process-wide
 * singletons and shadow records by reflection and starts a fresh GameActivity, so each test sees a
 * first launch. Work that the SDK hands to other threads is waited for with await, which polls a
 * condition, or gemIdle, which drains GEM's handler queue.
 */
package com.tencent.gcloud.gpm.portal;

import static com.tencent.gcloud.gpm.jni.ShadowGPMNativeHelper.CC;
import static com.tencent.gcloud.gpm.jni.ShadowGPMNativeHelper.calls;
import static com.tencent.gcloud.gpm.jni.ShadowGPMNativeHelper.events;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.evrivel.ue4.GameActivity;
import com.tencent.gcloud.gpm.apm.ApmLocalStrategy;
import com.tencent.gcloud.gpm.apm.ApmModule;
import com.tencent.gcloud.gpm.apm.Routine;
import com.tencent.gcloud.gpm.gem.GemModule;
import com.tencent.gcloud.gpm.gem.base.lifecycle.ActivityLifecycleDetector;
import com.tencent.gcloud.gpm.jni.ShadowGPMNativeHelper;
import com.tencent.gcloud.gpm.reporter.RequestImp;
import com.tencent.gcloud.gpm.standalonecc.CCFetcher;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The performance monitor as the engine drives it through GPMAgent, on the started GameActivity. */
@RunWith(RobolectricTestRunner.class)
public class GPMAgentTest {
    /**
     * Drives the game activity's lifecycle; several tests pause and stop it to move the app into
     * the background.
     */
    private ActivityController<GameActivity> controller;
    private GameActivity activity;
    /**
     * Taken after the static instance is nulled, so it is a new agent with no modules started.
     */
    private GPMAgent agent;

    @Before
    public void setUp() {
        // the SDK keeps process-wide singletons: each test is a fresh start of the app
        ReflectionHelpers.setStaticField(GPMAgent.class, "sInstance", null);
        // The report request singleton and its API URL are static and would otherwise keep an
        // earlier test's server address.
        ReflectionHelpers.setStaticField(RequestImp.class, "instance", null);
        ReflectionHelpers.setStaticField(RequestImp.class, "url_by_api_", "");
        // Startup time and the init semaphore are static; a fresh semaphore with no permits means
        // APM counts as not yet up, which startUpTimeIsPostedOnceApmIsUp depends on.
        ReflectionHelpers.setStaticField(ApmModule.class, "mStartUpTIme", 0L);
        ReflectionHelpers.setStaticField(ApmModule.class, "mInitSem", new Semaphore(0));
        // An empty list drops lifecycle callbacks registered by an earlier test's modules.
        ReflectionHelpers.setStaticField(ActivityLifecycleDetector.class, "sActivityLifecycleCallbacks", Collections.emptyList());
        ReflectionHelpers.setStaticField(GPMLogger.class, "sDebug", false);
        // The main local strategy must be on for scene marking to reach native;
        // engineValuesReachNativeAndLocalStrategyStopsScenes shows that turning it off stops new
        // scenes.
        ApmLocalStrategy.getInstance().SetLocalStrategy(ApmLocalStrategy.StrategyType.kMain.ordinal(), true);
        Routine.getFpsList();
        // The simulated engine frame counter, native call log, GEM event log and cloud-control
        // answers all start empty.
        ShadowGPMNativeHelper.FRAMES = 0;
        ShadowGPMNativeHelper.CALLS.clear();
        ShadowGPMNativeHelper.EVENTS.clear();
        CC.clear();
        // setup runs create, start and resume, so the activity is in front before init.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        agent = GPMAgent.getInstance();
    }

    /**
     * Polls up to 400 times with 25 ms sleeps, about ten seconds, then asserts once more so a
     * timeout fails with the given label.
     */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * Returns the init result code: 0 on first success, 10001 when already initialised, 10003 when
     * cloud control refuses init.
     */
    private int init() {
        return agent.initContext(activity, "appkey", "open1", false, 0);
    }

    /** Waits until GEM's work thread has run what is queued on it. */
    private void gemIdle() throws InterruptedException {
        // GEM's work handler runs posted tasks in order, so once the latch posted behind them
        // counts down, all work queued before it has run; a module other than GemModule is
        // skipped.
        for (Object module : (List<?>) ReflectionHelpers.getField(agent, "mSDKKitList")) {
            if (module instanceof GemModule) {
                Handler handler = ReflectionHelpers.getField(module, "mWorkHandler");
                CountDownLatch latch = new CountDownLatch(1);
                handler.post(latch::countDown);
                assertTrue(latch.await(10, TimeUnit.SECONDS));
            }
        }
    }

    /**
     * Builds a map from alternating keys and values, so map("k","v") gives {k=v}; an odd count
     * would throw on the missing value.
     */
    private static Map<String, String> map(String... kv) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    public void initStartsBothModulesOnce() throws Exception {
        assertEquals(0, init());
        // A second init is refused with 10001 and starts nothing twice.
        assertEquals(10001, init());
        assertEquals("false", events("gsdk_init").get(0).get("debug"));
        // APM: the open id cached for this install, native monitoring, the startup packet
        assertEquals(asList("setOpenId(APM_HN)"), calls("setOpenId"));
        assertEquals(1, calls("enableStandaloneReport").size());
        // The startup packet is sent from another thread, hence the wait.
        await("startup packet", () -> calls("packetAndSendByTDM(apm_startup").size() == 1);
        assertFalse(agent.getSDKDefinedDeviceID().isEmpty());
    }

    @Test
    public void initGatesAndErrorCodes() {
        // Cloud control can refuse init; since nothing started, the next init below still
        // succeeds.
        CC.put("INIT", "false");
        assertEquals(10003, init());
        CC.clear();
        // nothing was started, so a later call may still init; without a context, the process's
        // application stands in
        assertEquals(0, agent.initContext(null, "appkey", "open1", false, 0));
        assertEquals("MarkLevelLoad, Same scene name", agent.getErrorMsg(104));
        assertEquals("8.3.2.2.2.20", agent.getSDKVersion());

        // A new agent initialised with 3 as the last argument: with it, marking a level sends
        // nothing to native.
        ReflectionHelpers.setStaticField(GPMAgent.class, "sInstance", null);
        agent = GPMAgent.getInstance();
        assertEquals(0, agent.initContext(activity, "appkey", "open1", false, 3));
        agent.markLevelLoad("S");
        assertTrue(calls("levelControl").isEmpty());
    }

    @Test
    public void sceneMarkingReachesNativeAndGemLevelWithFpsStatistics() throws Exception {
        init();
        agent.markLevelLoad("A");
        agent.markLevelLoadCompleted();
        agent.markLevelPause();
        agent.markLevelContinue();
        agent.addCustomParamsInGame("{\"map\":\"desert\"}");
        gemIdle();
        // FPS samples as APM's sampler takes them from the engine's frame counter
        List<Float> samples = ReflectionHelpers.getStaticField(Routine.class, "mFpsList");
        // Sum 207 over 4 samples gives avgfps 51.75, maxfps 60, minfps 30 and fpscount 4 in the
        // first level report below.
        samples.addAll(asList(60f, 30f, 60f, 57f));
        // An empty name closes A with phase 3 and opens the next scene, numbered 30001, under the
        // name A_DEF_NULL_.
        agent.markLevelLoad("");
        agent.markLevelFin();
        // Each entry is levelControl(scene number, phase, quality, name); phase 1 is load, 2 load
        // completed and 3 finish. Pause and continue go to postPause instead.
        assertEquals(asList("levelControl(30000,1,0,A)", "levelControl(30000,2,0,A)", "levelControl(30000,3,0,A)",
                "levelControl(30001,1,0,A_DEF_NULL_)", "levelControl(30001,3,0,A_DEF_NULL_)"), calls("levelControl"));
        assertEquals(asList("postPause(1)", "postPause(2)"), calls("postPause"));
        // Index 1 is the second setGameActivity call, after the one made at init.
        assertEquals("setGameActivity(" + GameActivity.class.getName() + ")", calls("setGameActivity").get(1));
        gemIdle();
        List<Map<String, String>> levels = events("gsdk_game_level");
        assertEquals(2, levels.size());
        Map<String, String> a = levels.get(0);
        assertEquals("A", a.get("level"));
        assertEquals("desert", a.get("map"));
        assertEquals("51.75", a.get("avgfps"));
        assertEquals("60", a.get("maxfps"));
        assertEquals("30", a.get("minfps"));
        assertEquals("4", a.get("fpscount"));
        assertEquals("1", a.get("fcnt2"));
        // steady samples: only the 3-frame change is within fcntx0 (20); drops of 30 are not
        assertEquals("1", a.get("fcntx0"));
        assertEquals("60.0,30.0,60.0,57.0,", a.get("fpsdots"));
        // Custom params were added while A was open, so the second level's report has no map
        // field.
        assertNull(levels.get(1).get("map"));

        agent.markLevelLoad("B");
        // Loading the open scene's name again is ignored: one load for scene 30002 and no scene
        // 30003.
        agent.markLevelLoad("B");
        assertEquals(1, calls("levelControl(30002,1").size());
        assertTrue(calls("levelControl(30003").isEmpty());
        agent.markLevelFin();
    }

    @Test
    public void tagsNeedAnOpenSceneAndNestUpToEight() {
        init();
        // With no scene open the tag is dropped.
        agent.beginTag("T");
        assertTrue(calls("levelControl").isEmpty());
        agent.markLevelLoad("S");
        agent.beginTag("T");
        // A repeated begin of the tag already open adds nothing, so T appears once; the third
        // endTag below finds no open tag. Tags use phases 11 and 13, ext tags 15 and 16.
        agent.beginTag("T");
        agent.beginTag("U");
        agent.endTag();
        agent.endTag();
        agent.endTag();
        agent.beginExtTag("E");
        agent.endExtTag("E");
        assertEquals(asList("levelControl(30000,1,0,S)", "levelControl(30000,11,0,T)", "levelControl(30000,11,0,U)",
                "levelControl(30000,13,0,U)", "levelControl(30000,13,0,T)", "levelControl(30000,15,0,E)",
                "levelControl(30000,16,0,E)"), calls("levelControl"));
        // Nine begins with two tags already counted: only eight more reach native, giving 2 + 8,
        // as nesting stops at eight.
        for (int i = 0; i < 9; i++) {
            agent.beginTag("t" + i);
        }
        assertEquals(2 + 8, calls("levelControl(30000,11,").size());
        agent.markLevelFin();
    }

    @Test
    public void eventsGoToGemReportsAndDyeingEventsToNative() {
        init();
        agent.setOpenId("u1");
        agent.postEvent("evt", map("k", "v"));
        agent.postEvent("evt2", "{\"n\":1}");
        // Integer events go to native, where the message NA is passed as null.
        agent.postEvent(7, "NA");
        agent.postEvent(8, "data");
        Map<String, String> evt = events("evt").get(0);
        assertEquals("v", evt.get("k"));
        assertEquals("u1", evt.get("openid"));
        // GEM event reports carry the open id set earlier plus the xg and ldns fields the SDK
        // adds.
        assertTrue(evt.containsKey("xg") && evt.containsKey("ldns"));
        assertEquals("1", events("evt2").get(0).get("n"));
        assertEquals(asList("postEvent(7,null)", "postEvent(8,data)"), calls("postEvent"));
        // APM_HN is the id set at init, before the game's own setOpenId.
        assertEquals(asList("setOpenId(APM_HN)", "setOpenId(u1)"), calls("setOpenId"));

        // With POST_EVENT refused, neither the GEM report nor the native event is sent.
        CC.put("POST_EVENT", "false");
        agent.postEvent("evt3", map("k", "v"));
        agent.postEvent(9, "x");
        assertTrue(events("evt3").isEmpty());
        assertTrue(calls("postEvent(9").isEmpty());
    }

    @Test
    public void stepEventsGoToNativeLinkedAndToGemLoginFlows() throws Exception {
        init();
        // APM sends step events only once the game enables them
        agent.postStepEvent("login", 1, 0, 0, "start", "k", false, false);
        agent.enableApmStepEvent();
        // Links the login flow to the universal session id, which the native packet below carries;
        // the empty message arrives as NA.
        agent.linkStepEventSession("login");
        agent.postStepEvent("login", 2, 0, 0, "", "k", false, false);
        String linked = SessionState.getInstance().getUniversalSessionId();
        await("step event", () -> calls("packetAndSendByTDM(login").size() == 1);
        assertEquals("packetAndSendByTDM(login,2,0,0,NA," + linked + ",k)", calls("packetAndSendByTDM(login").get(0));

        agent.addCustomParamsInStepEvent("login", "{\"server\":\"s1\"}");
        // The true in seventh place ends the flow and sends gsdk_report_login. Each step field
        // reads success_message, where status 0 gives true and 1 gives false; step 2's empty
        // message leaves true_. isBack 0 means it ended in front.
        agent.postStepEvent("login", 3, 1, 0, "done", "", true, false);
        gemIdle();
        Map<String, String> flow = events("gsdk_report_login").get(0);
        assertEquals("0", flow.get("isBack"));
        assertEquals("true_start", flow.get("s1"));
        assertEquals("true_", flow.get("s2"));
        assertEquals("false_done", flow.get("s3"));
        assertTrue(flow.containsKey("t3"));
        assertEquals("s1", flow.get("server"));
        assertEquals("8.3.2.2.2.20", flow.get("version"));
    }

    @Test
    public void stoppingTheActivityFlushesEveryOpenLoginFlowAndCallStatistics() throws Exception {
        init();
        agent.postStepEvent("a", 1, 0, 0, "x", "", false, false);
        agent.postStepEvent("b", 1, 0, 0, "y", "", false, false);
        agent.postStepEvent("b", 2, 0, 0, "z", "", false, false);
        gemIdle();
        // Stopping the only activity flushes both flows still open, marked isBack 1, and the call
        // statistics count three postStepEvent calls.
        controller.pause().stop();
        gemIdle();
        assertEquals("1", events("gsdk_report_a").get(0).get("isBack"));
        assertEquals("true_z", events("gsdk_report_b").get(0).get("s2"));
        assertEquals("postStepEvent:3", events("gsdk_model_call_stat").get(0).get("mode"));
    }

    /**
     * Reads the background flag held by the APM module's routine; fails if init built no APM
     * module.
     */
    private boolean inBackground() {
        for (Object module : (List<?>) ReflectionHelpers.getField(agent, "mSDKKitList")) {
            if (module instanceof ApmModule) {
                return ReflectionHelpers.getField(ReflectionHelpers.getField(module, "mRoutine"), "mIsBackgroud");
            }
        }
        throw new AssertionError("no APM module");
    }

    @Test
    public void theAppGoesToTheBackgroundWhenItsOnlyActivityStops() {
        init();
        controller.pause().stop();
        assertTrue(inBackground());
    }

    @Test
    public void anActivityStoppingBehindAnotherLeavesTheAppInFront() {
        init();
        // A second activity is set up in front, so the game stopping behind it leaves the app in
        // front; only the last stop sends it to the background.
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        controller.pause().stop();
        assertFalse(inBackground());
        other.pause().stop();
        assertTrue(inBackground());
    }

    @Test
    public void engineValuesReachNativeAndLocalStrategyStopsScenes() {
        init();
        // The quality's first value appears as the third field of the next levelControl.
        agent.setQulaity(2, 1);
        agent.markLevelLoad("S");
        // The 1 marks a time given by the game; a time taken from the server's answer is synced
        // with 2 in reportsPostTheirFilesAndApplyTheServerAnswer.
        agent.syncServerTime(1000L);
        assertEquals(asList("setQuality(2,1)"), calls("setQuality"));
        assertEquals(asList("levelControl(30000,1,2,S)"), calls("levelControl"));
        assertEquals(asList("syncServerTime(1000,1)"), calls("syncServerTime"));

        // With the main strategy off, loading T opens no scene and only finishes S, with quality
        // 0. The unknown type 42 never reaches native.
        agent.SetLocalStrategy(ApmLocalStrategy.StrategyType.kMain.ordinal(), false);
        agent.markLevelLoad("T");
        agent.SetLocalStrategy(42, true);
        assertEquals(asList("levelControl(30000,1,2,S)", "levelControl(30000,3,0,S)"), calls("levelControl"));
        assertEquals(asList("setLocalStrategy(0,false)"), calls("setLocalStrategy"));
    }

    @Test
    public void deviceClassIsAskedOnlyAfterInitAndWhileCloudControlAllowsIt() {
        // Before init the device class is -1.
        assertEquals(-1, agent.checkDCLSByQcc("k", "s", "c"));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 bytes is 4 GiB of total memory for the device-class check.
        memory.totalMem = 4L << 30;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        init();
        int deviceClass = agent.checkDCLSByQcc("k", "s", "c");
        assertNotEquals(-1, deviceClass);
        assertEquals(deviceClass, agent.checkDCLSByQccSync("k", "s", "c"));
        // Once cloud control refuses DEF_DCLS, both the query and string forms answer -1.
        CC.put("DEF_DCLS", "false");
        assertEquals(-1, agent.checkDCLSByQcc("k", "s", "c"));
        assertEquals(-1, agent.checkDCLSByString("2048", "1", "1", "100"));
    }

    @Test
    public void queriesAnswerFromTheBatteryAndStorage() {
        // Before init each query answers -1 and the device id is empty.
        assertEquals(-1, agent.getApmInfo(3, false));
        assertEquals(-1, agent.getDiskStorageAvailableSizeInKiB());
        assertEquals("", agent.getSDKDefinedDeviceID());
        // Sticky battery state read at init: key 3 gives the voltage 3850, key 4 gives 1 for
        // charging, and key 5 gives 35 from the 350 tenths of a degree; key 6 answers -2.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3850)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 350));
        init();
        assertEquals(3850, agent.getApmInfo(3, false));
        assertEquals(1, agent.getApmInfo(4, false));
        assertEquals(35, agent.getApmInfo(5, false));
        assertEquals(-2, agent.getApmInfo(6, false));
        assertTrue(agent.getDiskStorageAvailableSizeInKiB() >= 0);
    }

    @Test
    public void networkDiagnosticsProbeLoopback() throws Exception {
        // A listening socket on a free loopback port gives the network probes a real target.
        // Cloud-control entries point the TCP and domain probes at it, and the empty second domain
        // is reported as all -1.
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            int port = server.getLocalPort();
            CC.put("tcp", "127.0.0.1:" + port);
            CC.put("domain", "true");
            CC.put("domain1", "127.0.0.1");
            CC.put("port1", String.valueOf(port));
            CC.put("domain2", "");
            init();
            Map<String, String> con = events("gsdk_report_con").get(0);
            // The d1 pattern is host_time_host_-1_port_true, with the measured time as digits.
            assertTrue(con.get("d1"), con.get("d1").matches("127\\.0\\.0\\.1_\\d+_127\\.0\\.0\\.1_-1_" + port + "_true"));
            assertEquals("-1_-1_-1_-1_-1_-1", con.get("d2"));
            agent.detectInTimeout();
            gemIdle();
            String tcp = events("gsdk_report_speed").get(0).get("tcp1");
            assertTrue(tcp, tcp.matches("127\\.0\\.0\\.1_" + port + "_\\d+"));
            ScanResult wifi = new ScanResult();
            // 5180 MHz counts as a 5 GHz network in the scan log line.
            wifi.frequency = 5180;
            shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                    .setScanResults(asList(wifi));
            agent.scanWifiInfo();
            assertTrue(ShadowLog.getLogsForTag("GPM").stream()
                    .anyMatch(log -> log.msg.equals("wifi scan: 1 networks, 1 on 5GHz")));
        }
    }

    @Test
    public void debugMarkerFileTurnsOnDebugMode() throws Exception {
        // An empty marker file in the app's files directory is enough to turn on debug mode at
        // init.
        activity.openFileOutput("__apmtmode", 0).close();
        init();
        assertTrue(GPMLogger.isDebugMode());
    }

    @Test
    public void startUpTimeIsPostedOnceApmIsUp() throws Exception {
        // Before init the finish signal posts nothing; the sleep gives a stray post time to
        // appear.
        GPMAgent.startUpFinish();
        Thread.sleep(100);
        assertTrue(calls("postStartUpTime").isEmpty());
        init();
        GPMAgent.startUpFinish();
        await("startup time", () -> calls("postStartUpTime").size() == 1);
        assertEquals("postStartUpTime(true)", calls("postStartUpTime").get(0));
    }

    @Test
    public void reportsPostTheirFilesAndApplyTheServerAnswer() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.start(InetAddress.getByName("127.0.0.1"), 0);
            // The upload URL must be set before init for reports to go to the mock server.
            GPMAgent.SetPerfSightUploadURL("http://127.0.0.1:" + server.getPort());
            init();
            try (FileOutputStream out = activity.openFileOutput("perfsight_report", 0)) {
                out.write("perf-data".getBytes("UTF-8"));
            }
            server.enqueue(new MockResponse().setBody("ok"));
            // The report file's bytes are the request body, and the file is deleted after the
            // server answers.
            assertTrue(RequestImp.reportByPerfSight());
            RecordedRequest perf = server.takeRequest();
            assertEquals("/apmApi/android/perf", perf.getPath());
            assertEquals("appkey", perf.getHeader("appId"));
            // The header carries the session id as deviceId and 833 as sdkVersion.
            assertEquals("833", perf.getHeader("sdkVersion"));
            assertEquals(SessionState.getInstance().getUniversalSessionId(), perf.getHeader("deviceId"));
            assertEquals("perf-data", perf.getBody().readUtf8());
            assertFalse(activity.getFileStreamPath("perfsight_report").exists());
            // Returns false in this state, after the report file was deleted.
            assertFalse(RequestImp.uploadFileByPerfSight());

            // The server answer is applied field by field. The numbered fileName and recordId
            // entries become the upload file name pair, and the tr_task entries become one
            // trace-route rule. flushTime is synced as server time, and the remaining
            // pss_intervals is stored as standalone cloud control.
            server.enqueue(new MockResponse().setBody("{\"flushTime\":1700000000000,\"strategyMap\":{"
                    + "\"fileName_1\":\"trace.log\",\"recordId_1\":\"r1\",\"tr_task_target_1\":\"host.test\","
                    + "\"tr_task_scene_1\":\"S\",\"tr_task_counter_1\":\"3\",\"pss_intervals\":\"0\"},"
                    + "\"cosInfo\":{\"token\":\"t\"}}"));
            RequestImp.reportNetWorkByPerfSight(false);
            assertEquals("/apmApi/android/networking", server.takeRequest().getPath());
            assertArrayEquals(new String[]{"r1", "trace.log"}, RequestImp.GetUploadFileName());
            assertEquals(asList("PostTraceRouteTaskRules(host.test,S,3,true)"), calls("PostTraceRouteTaskRules"));
            assertEquals(asList("syncServerTime(1700000000000,2)"), calls("syncServerTime"));
            assertEquals(map("pss_intervals", "0"), CCFetcher.loadStandaloneCC(activity));

            // a report the server moves once is posted again at the new address
            try (FileOutputStream out = activity.openFileOutput("perfsight_report", 0)) {
                out.write("perf-data".getBytes("UTF-8"));
            }
            server.enqueue(new MockResponse().setResponseCode(307).addHeader("Location", server.url("/moved")));
            server.enqueue(new MockResponse().setBody("ok"));
            assertTrue(RequestImp.reportByPerfSight());
            // The first request went to the original path and got the 307; the second follows its
            // Location.
            server.takeRequest();
            assertEquals("/moved", server.takeRequest().getPath());
        }
    }

    @Test
    public void reportUrlComesFromManifestWithoutItsPerfPath() {
        init();
        Object request = ReflectionHelpers.getStaticField(RequestImp.class, "instance");
        // The URL comes from the test manifest's meta-data with the perf path removed.
        assertEquals("http://127.0.0.1:8080", ReflectionHelpers.getField(request, "url"));
    }

    @Test
    public void anAppWithoutMetaDataStillInits() {
        // Clearing metaData checks that init copes with an app that declares none.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = null;
        init();
        assertNotNull(ReflectionHelpers.getStaticField(RequestImp.class, "instance"));
    }

    @Test
    public void samplingTicksWhileALevelIsMarked() throws Exception {
        init();
        agent.markLevelLoad("S");
        // the engine draws about 100 frames a second
        Thread engine = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                ShadowGPMNativeHelper.FRAMES++;
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        engine.start();
        try {
            // The samplers run on their own schedule, so the test waits for PSS, network-state and
            // FPS output.
            await("pss", () -> !calls("postPssValue").isEmpty() && !calls("postNetworkState").isEmpty());
            await("fps", () -> {
                List<Float> samples = ReflectionHelpers.getStaticField(Routine.class, "mFpsList");
                // The sampler thread writes the list, so it is read under its lock.
                synchronized (samples) {
                    return !samples.isEmpty();
                }
            });
        } finally {
            // Interrupting in finally stops the engine thread even when a wait fails.
            engine.interrupt();
        }
        agent.markLevelFin();
        gemIdle();
        assertTrue(Integer.parseInt(events("gsdk_game_level").get(0).get("fpscount")) > 0);
    }

    @Test
    public void levelsWorkWithPssAndBatterySamplingOff() throws Exception {
        // Intervals of 0 turn off PSS and battery sampling, while traffic sampling at 1 shows that
        // sampling still runs and the level is still reported.
        CC.put("pss_intervals", "0");
        CC.put("battery_intervals", "0");
        CC.put("net_traffic_intervals", "1");
        init();
        agent.markLevelLoad("S");
        await("traffic", () -> !calls("postNetTraffic").isEmpty());
        agent.markLevelFin();
        gemIdle();
        assertEquals("S", events("gsdk_game_level").get(0).get("level"));
    }
}
