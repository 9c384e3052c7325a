/*
 * Robolectric tests of the background pre-download manager against a MockWebServer. Before each
 * test the game is started past the privacy gate, the manifest's task-URL metadata is pointed at
 * the mock server, Wi-Fi is set, and a dispatcher receiver and a job listener are registered;
 * tearDown undoes these. The server answers task requests by token: t1 lists a good file and a
 * failing one, t2 one good file, t3 a named file in a folder, t4 a file with no checksum. Each
 * test starts a job, waits on a latch that the listener releases, then inspects files, request
 * counts and recorded events.
 */
package com.belmeno.mgpa.bgdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import app.LaunchMain;
import com.belmeno.mgpa.bgdownload.core.DownloadCoreImpl;
import com.belmeno.mgpa.bgdownload.core.PreDownloadPkg;
import com.belmeno.mgpa.download.BgDownloadCloudConfig;
import com.belmeno.mgpa.download.KeepAliveService;
import com.belmeno.mgpa.gradish.DownloadEvent;
import com.belmeno.mgpa.gradish.EventDispatcher;
import com.belmeno.mgpa.gradish.GameSceneInfo;
import com.belmeno.mgpa.gradish.GlobalConfigHolder;
import com.evrivel.ue4.R;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.Dispatcher;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class BgPreDownloadTest {

  /**
   * 6000 bytes, plus the 4-byte b.bin, is 6004 bytes; at the speed of 10000 the first test sets,
   * that takes about 0.6 s if the unit is bytes per second, which fits its 550 ms lower bound.
   */
  private static final String A = "a".repeat(6000);
  /**
   * Hex MD5 of A; the t1 and t2 task lists send it so that a.bin passes its check.
   */
  private static final String A_MD5 = "56d1d803c5f755f96819a2996fb65e43";
  private final MockWebServer server = new MockWebServer();
  /**
   * Synchronized lists, because callbacks can arrive on download threads while the test thread
   * reads them.
   */
  private final List<String> messages = Collections.synchronizedList(new ArrayList<>());
  private final List<PreDownloadJobStatus> statuses = Collections.synchronizedList(new ArrayList<>());
  private final BgPreDownloadManager manager = BgPreDownloadManager.getInstance();
  private Application app;
  private File dir;
  /**
   * Volatile because the test thread replaces the latch before each run while the listener counts
   * it down from another thread.
   */
  private volatile CountDownLatch ended;

  private final EventDispatcher.Receiver receiver = new EventDispatcher.Receiver() {
    // Each message is stored as key:message; for example key -75 with message 42 becomes "-75:42".
    @Override public void onMessage(int key, String message) { messages.add(key + ":" + message); }
    @Override public void onEvent(DownloadEvent event) { messages.add(event.type + ":" + event.info); }
  };

  private final IPreDownloadJobListener listener = new IPreDownloadJobListener() {
    @Override public void onPreDownloadJobStatusChange(PreDownloadJobStatus s, PreDownloadJobInfo info) {
      statuses.add(s);
      // A pause or the end of a follow run marks a finished run; any other status is only
      // recorded.
      if (s == PreDownloadJobStatus.DOWNLOAD_PAUSE || s == PreDownloadJobStatus.FOLLOW_END) ended.countDown();
    }
    @Override public void onPreDownloadFileStatusChange(PreDownloadPkg.DownloadStatus s,
        PreDownloadJobInfo.PreDownloadPkgInfo info) {}
  };

  @Before
  public void setUp() throws Exception {
    LaunchMain.startGame(new ArrayList<>());
    app = RuntimeEnvironment.getApplication();
    com.belmeno.mgpa.vendor.utils.AppUtil.init(app);
    dir = new File(app.getFilesDir(), "pd");
    // Deleting a.bin makes each test download it again instead of finding a file left by an
    // earlier test.
    new File(dir, "a.bin").delete();
    server.setDispatcher(new Dispatcher() {
      @Override public MockResponse dispatch(RecordedRequest r) {
        String path = r.getPath();
        // startsWith matches the token whatever query text follows it.
        if (path.startsWith("/task?token=t1")) {
          return new MockResponse().setBody("{\"files\":[{\"url\":\"/a.bin\",\"size\":6000,\"md5\":\"" + A_MD5
              + "\"},{\"url\":\"/b.bin\",\"size\":4,\"md5\":\"00000000000000000000000000000000\"}]}");
        }
        if (path.startsWith("/task?token=t2")) {
          return new MockResponse().setBody("{\"files\":[{\"url\":\"/a.bin\",\"size\":6000,\"md5\":\"" + A_MD5 + "\"}]}");
        }
        // t4 lists b.bin with neither a size nor a checksum.
        if (path.startsWith("/task?token=t4")) return new MockResponse().setBody("{\"files\":[{\"url\":\"/b.bin\",\"size\":4}]}");
        if (path.startsWith("/task?token=t3")) {
          // The fileName and folderPath are expected to place the file at hotfix/h.bin under the
          // download folder.
          return new MockResponse().setBody("{\"files\":[{\"url\":\"/b.bin\",\"fileName\":\"h.bin\",\"folderPath\":\"hotfix\"}]}");
        }
        if (path.equals("/a.bin")) return new MockResponse().setBody(new Buffer().writeUtf8(A));
        if (path.equals("/b.bin")) return new MockResponse().setBody("bbbb");
        return new MockResponse().setResponseCode(404);
      }
    });
    server.start();
    // Writes the mock server's task URL into the app's manifest metadata, so the manager fetches
    // its task lists from the mock server.
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
        .applicationInfo.metaData.putString(DownloadCoreImpl.META_TASK_URL, server.url("/task").toString());
    network(ConnectivityManager.TYPE_WIFI);
    EventDispatcher.getInstance().register(receiver);
    manager.registerDownloadStatusListener(listener);
  }

  @After
  public void tearDown() throws Exception {
    manager.unregisterDownloadStatusListener(listener);
    EventDispatcher.getInstance().unregister(receiver);
    // Clearing the scene id keeps one test's scene out of the next through the shared
    // GameSceneInfo.
    GameSceneInfo.setScenesId(null);
    server.shutdown();
  }

  private void network(int type) {
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        type, 0, true, NetworkInfo.State.CONNECTED));
  }

  private PreDownloadConfig config(boolean mobile, long speed, String token) {
    // Builds a game-role config for the test folder; the mobile flag, speed and token vary, and
    // the last argument is always true.
    return new PreDownloadConfig(mobile, dir.getPath(), speed, token, CtrlRole.GAME, true);
  }

  private void run(Runnable start) throws Exception {
    // A new latch for each run, so a count-down left over from an earlier run cannot end this
    // wait.
    ended = new CountDownLatch(1);
    start.run();
    // Fails if the job neither pauses nor ends within 20 seconds.
    assertTrue(ended.await(20, TimeUnit.SECONDS));
  }

  @Test
  public void backgroundDownloadChecksFilesReportsProgressAndKeepsServiceAlive() throws Exception {
    assertTrue(manager.init(config(false, 10000, "t1")));
    GameSceneInfo.setScenesId("scene1");
    long begin = System.nanoTime();
    run(manager::start);
    assertTrue(System.nanoTime() - begin > 550_000_000L);

    assertEquals(A, new String(Files.readAllBytes(new File(dir, "a.bin").toPath())));
    // b.bin failed its checksum, so no file is kept for it.
    assertFalse(new File(dir, "b.bin").exists());
    PreDownloadJobInfo tasks = manager.getTasks();
    // A single failed file makes the whole job end with DOWNLOAD_ERROR, even though a.bin
    // completed.
    assertEquals(EndReason.DOWNLOAD_ERROR, tasks.endReason);
    assertEquals(2, tasks.fileTasks.size());
    for (PreDownloadJobInfo.PreDownloadPkgInfo pkg : tasks.fileTasks) {
      assertEquals(pkg.fileName.equals("a.bin") ? null : PreDownloadPkg.ERROR_MD5, pkg.errorCode);
    }
    // 6000 + 4 = 6004: the size counts b.bin's bytes even though its file was not kept.
    assertEquals(6004, manager.getDownloadedSize());
    assertTrue(statuses.containsAll(Arrays.asList(PreDownloadJobStatus.INFO_FETCH_END,
        PreDownloadJobStatus.DOWNLOAD_START, PreDownloadJobStatus.DOWNLOAD_PROGRESS)));
    assertTrue(manager.queryTask(false).contains("b.bin"));
    // Three requests: the task list, a.bin and b.bin.
    assertEquals(3, server.getRequestCount());

    // progress shown through the game's event bus while the scene is active, then hidden
    assertTrue(messages.stream().anyMatch(m -> m.matches("-75:\\d\\d?")));
    assertEquals("-75:-1", messages.get(messages.size() - 1));
    assertTrue(messages.stream().anyMatch(m -> m.startsWith("VACANT_DOWNLOAD:")));

    // The keep-alive service was started with the default notification title and stopped once the
    // job ended.
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(KeepAliveService.class.getName(), started.getComponent().getClassName());
    assertEquals(BgDownloadCloudConfig.DEFAULT_NOTIFY_TITLE, started.getStringExtra(KeepAliveService.STATE_TITLE));
    assertEquals(KeepAliveService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

    // Cleaning by URL deletes the matching local file and subtracts its bytes: 6004 - 6000 = 4.
    manager.cleanPreDownloadFile(new String[] {server.url("/a.bin").toString()});
    assertFalse(new File(dir, "a.bin").exists());
    assertEquals(4, manager.getDownloadedSize());
  }

  @Test
  public void followReportsInGameWithoutNotifyWhenCloudSaysSo() throws Exception {
    GlobalConfigHolder.Config holder = GlobalConfigHolder.getInstance().config;
    BgDownloadCloudConfig saved = holder.bgPreDownloadConfig;
    // Cloud settings for this test only; the saved object is restored in finally, so other tests
    // see the original.
    holder.bgPreDownloadConfig = new BgDownloadCloudConfig("game", true, false, "t", 30, 1, false, false, -1, true);
    try {
      assertTrue(manager.init(config(false, 0, "t2")));
      GameSceneInfo.setScenesId("scene2");
      // Clearing the log lets the MGPA check below see only this run's lines.
      ShadowLog.clear();
      run(manager::startFollow);
      assertTrue(new File(dir, "a.bin").isFile());
      assertEquals(EndReason.DOWNLOAD_COMPLETE, manager.getTasks().endReason);
      assertFalse(messages.stream().anyMatch(m -> m.startsWith("-75:")));
      assertNull(shadowOf(app).getNextStartedService());
      // The report line must name the event, the scene set above and the end reason.
      assertTrue(ShadowLog.getLogsForTag("MGPA").stream().anyMatch(l -> l.msg.contains("VMP_IN_GAME_PRE_DOWNLOAD")
          && l.msg.contains("scenesID=scene2") && l.msg.contains("endReason=DOWNLOAD_COMPLETE")));

      manager.startHotfix("t3");
      File hotfix = new File(dir, "hotfix/h.bin");
      // Polls every 100 ms, up to 100 times (about 10 s), until the hotfix file appears.
      for (int i = 0; i < 100 && !hotfix.isFile(); i++) Thread.sleep(100);
      assertEquals("bbbb", new String(Files.readAllBytes(hotfix.toPath())));
    } finally {
      holder.bgPreDownloadConfig = saved;
    }
  }

  @Test
  public void initRoleGateAndPathChecks() throws Exception {
    assertFalse(manager.init(null));
    assertTrue(manager.init(config(false, 0, "t1")));
    // This second init is refused and leaves the token from the first accepted init in place.
    assertFalse(manager.init(new PreDownloadConfig(true, dir.getPath(), 0, "x", CtrlRole.toCtrlRole("tgpa"), true)));
    assertEquals("t1", BgPreDownloadManager.mConfig.getToken());
    assertEquals(CtrlRole.NONE, CtrlRole.toCtrlRole("other"));
    File file = new File(app.getFilesDir(), "plain");
    assertTrue(file.createNewFile());
    assertFalse(manager.init(new PreDownloadConfig(false, file.getPath(), 0, "x", CtrlRole.GAME, true)));
    assertFalse(manager.init(new PreDownloadConfig(false, "", 0, "x", CtrlRole.GAME, true)));
    // Refused inits leave the accepted config, with token t1, unchanged.
    assertEquals("t1", BgPreDownloadManager.mConfig.getToken());
  }

  @Test
  public void mobileNetworkRefusedThenResumedOnWifi() throws Exception {
    network(ConnectivityManager.TYPE_MOBILE);
    assertTrue(manager.init(config(false, 0, "t2")));
    run(manager::start);
    // With the mobile flag false on a mobile network, the run ends with INCORRECT_NETWORK after
    // only the task-list request.
    assertEquals(EndReason.INCORRECT_NETWORK, manager.getTasks().endReason);
    assertEquals(1, server.getRequestCount());

    network(ConnectivityManager.TYPE_WIFI);
    ended = new CountDownLatch(1);
    // Once the main looper idles and delivers the connectivity broadcast, the manager resumes by
    // itself on Wi-Fi; the new latch catches the end of that run.
    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(ended.await(20, TimeUnit.SECONDS));
    assertEquals(EndReason.DOWNLOAD_COMPLETE, manager.getTasks().endReason);
  }

  @Test
  public void fileWithoutMd5IsKeptOnTheNextRun() throws Exception {
    new File(dir, "b.bin").delete();
    assertTrue(manager.init(config(false, 0, "t4")));
    run(manager::startFollow);
    run(manager::startFollow);
    assertEquals(EndReason.DOWNLOAD_COMPLETE, manager.getTasks().endReason);
    // Three requests, two task lists and one b.bin download, show that the second run kept the
    // file already on disk.
    assertEquals(3, server.getRequestCount());
  }

  @Test
  public void keepAliveServiceRunsTheTokenInFrontAndStopsWithTheTask() throws Exception {
    assertTrue(manager.init(config(false, 0, "t1")));
    // The latch is set before the service is created because creating the service starts the t1
    // job.
    ended = new CountDownLatch(1);
    ServiceController<KeepAliveService> controller =
        Robolectric.buildService(KeepAliveService.class, new Intent()).create();
    assertTrue(ended.await(20, TimeUnit.SECONDS));
    assertTrue(new File(dir, "a.bin").isFile());
    KeepAliveService service = controller.get();
    assertNotNull(shadowOf(service).getLastForegroundNotification());

    controller.withIntent(new Intent().putExtra(KeepAliveService.STATE_TITLE, "Downloading")
        .putExtra(KeepAliveService.STATE_ICON, R.drawable.app_icon)).startCommand(0, 1);
    // The second command carries no extras, yet notification 103 still shows the title and icon
    // from the first.
    controller.withIntent(new Intent()).startCommand(0, 2);
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification n = shadowOf(nm).getNotification(103);
    assertEquals("Downloading", n.extras.getString(Notification.EXTRA_TITLE));
    assertEquals(R.drawable.app_icon, n.getSmallIcon().getResId());
    assertEquals(com.evrivel.ue4.GameActivity.class.getName(),
        shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

    KeepAliveService.KeepAliveServiceLocalBinder binder =
        (KeepAliveService.KeepAliveServiceLocalBinder) service.onBind(new Intent());
    // stopForeground and then bringServiceToForeground switch isStartForeground; a second bring
    // while already in front updates notification 103 in place.
    binder.stopForeground();
    assertFalse(binder.isStartForeground());
    binder.bringServiceToForeground("Bound", R.drawable.app_icon);
    assertTrue(binder.isStartForeground());
    assertEquals("Bound", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
    binder.bringServiceToForeground("Again", R.drawable.app_icon);
    assertEquals("Again", shadowOf(nm).getNotification(103).extras.getString(Notification.EXTRA_TITLE));

    // Removing the task makes the service stop itself and leave the foreground.
    service.onTaskRemoved(new Intent());
    assertTrue(shadowOf(service).isStoppedBySelf());
    assertTrue(shadowOf(service).isForegroundStopped());
  }
}
