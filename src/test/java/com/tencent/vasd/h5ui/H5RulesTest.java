/*
 * Checks, on Robolectric's application context, behaviour the H5 panel code depends on. It covers
 * LRU eviction of cached files by use count, and removal of expired scene caches, whose stored
 * expiry only moves later. It covers event delivery chosen by event type and argument type, where
 * an observer can unsubscribe while it is being notified. It also covers remote log lines, which
 * are built as JSON only when a did is set. Each test makes its own files and config; the
 * EventManager instance is shared, so the event test unregisters what it adds.
 */
package com.tencent.vasd.h5ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.vasd.Startup;
import com.tencent.vasd.config.ScenesConfig;
import com.tencent.vasd.constants.ConstantEnum;
import com.tencent.vasd.utils.LogHandler;
import com.tencent.vasd.utils.Observer.EventManager;
import com.tencent.vasd.utils.Observer.IObserver;
import com.tencent.vasd.utils.ResourceUtils;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the H5 panel jobs rest on: cache upkeep, event passing, remote log lines. */
@RunWith(RobolectricTestRunner.class)
public class H5RulesTest {
  private final Context context = RuntimeEnvironment.getApplication();

  /**
   * Creates dir if needed and writes one byte, so each test has real files whose deletion it can
   * observe.
   */
  private File file(File dir, String name) throws Exception {
    dir.mkdirs();
    File f = new File(dir, name);
    Files.write(f.toPath(), new byte[] {1});
    return f;
  }

  @Test
  public void leastUsedCachedFilesGoFirst() throws Exception {
    File dir = new File(context.getCacheDir(), "lru");
    File a = file(dir, "a"), b = file(dir, "b"), c = file(dir, "c");
    ResourceLRU lru = new ResourceLRU();
    // Recorded uses: a 3, b 1, c 2.
    for (int i = 0; i < 3; i++) lru.addUse("a", a.getPath(), context);
    lru.addUse("b", b.getPath(), context);
    for (int i = 0; i < 2; i++) lru.addUse("c", c.getPath(), context);

    // Only b, the least used, must go, from disk and from the entries; a and c keep their files
    // and their counts.
    lru.deleteRes(2, context);

    assertFalse(b.exists());
    assertTrue(a.exists() && c.exists());
    assertEquals(null, lru.getResLRUEntity("b"));
    assertEquals(3, lru.getResLRUEntity("a").uses);
    assertEquals(2, lru.getResLRUEntity("c").uses);
  }

  @Test
  public void expiredScenesLoseTheirCacheAndExpiryOnlyMovesLater() throws Exception {
    File root = new File(context.getCacheDir(), "res");
    File old = file(new File(root, "1"), "x.1");
    File fresh = file(new File(root, "2"), "y.1");
    ScenesConfig config = new ScenesConfig();
    // Data and Task are inner classes, so they need an enclosing ScenesConfig instance, hence
    // config.new.
    config.data = config.new Data();
    config.data.tasks = new ArrayList<>();
    ScenesConfig.Task task = config.new Task();
    task.command = "cache_files";
    config.data.tasks.add(task);
    // Seconds, the unit of task.expire and of the stored timeStamp asserted below.
    long now = System.currentTimeMillis() / 1000;

    task.expire = now - 10;
    ResourceUtils.updateResConfig(config, context, 1);
    task.expire = now + 3600;
    ResourceUtils.updateResConfig(config, context, 2);
    task.expire = now - 10;
    ResourceUtils.updateResConfig(config, context, 2); // an earlier expiry is not taken
    // Scene 1 ends expired and scene 2 at now + 3600; the sweep must remove folder 1 whole and
    // leave folder 2.
    ResourceUtils.handleInvalidRes(context, root.getPath());

    assertFalse(old.getParentFile().exists());
    assertTrue(fresh.exists());
    String kept = context.getSharedPreferences("RESOURCECONFIGHANDLE", Context.MODE_PRIVATE).getString("CONFIGDATA", "");
    // Only scene 2 is kept, so the expired scene's entry is dropped too; the exact string also
    // fixes the field order timeStamp then sceneID.
    assertEquals("{\"list\":[{\"timeStamp\":" + (now + 3600) + ",\"sceneID\":2}]}", kept);
  }

  @Test
  public void eventsGoByTypeAndOverloadAndObserversMayLeaveWhileNotified() {
    List<String> heard = new ArrayList<>();
    EventManager events = EventManager.getInstance();
    IObserver observer = new IObserver() {
      @Override public void update() {}
      @Override public void update(ConstantEnum.EventType type) {}
      @Override public void update(ConstantEnum.EventType type, int sceneID) {
        heard.add(type + " int " + sceneID);
        events.delete(this, type);
      }
      @Override public void update(ConstantEnum.EventType type, Object payload) {
        heard.add(type + " object " + payload);
      }
    };
    // The second add and the self-delete inside update must together give a single delivery of 7
    // and none of 8.
    events.add(observer, ConstantEnum.EventType.CLOSEPANEL);
    events.add(observer, ConstantEnum.EventType.CLOSEPANEL);
    events.add(observer, ConstantEnum.EventType.JSPROMPT);

    events.notifyEvent(ConstantEnum.EventType.CLOSEPANEL, 7);
    events.notifyEvent(ConstantEnum.EventType.CLOSEPANEL, 8);
    events.notifyEvent(ConstantEnum.EventType.JSPROMPT, "p");
    // No observer is registered for SHAREERROR, so q is not heard.
    events.notifyEvent(ConstantEnum.EventType.SHAREERROR, "q");
    events.delete(observer, ConstantEnum.EventType.JSPROMPT);

    assertEquals(List.of("CLOSEPANEL int 7", "JSPROMPT object p"), heard);
  }

  @Test
  public void remoteLogLines() {
    ScenesConfig config = new ScenesConfig();
    StackTraceElement at = new StackTraceElement("C", "load", "Scene.java", 42);
    // With a null fifth argument, the value later asserted as did, remoteErrorLog returns an empty
    // string.
    Startup.init("http://127.0.0.1:1/c", "1", "game", "CN", null, "user");
    assertEquals("", LogHandler.remoteErrorLog("boom", 3, config, at));

    Startup.init("http://127.0.0.1:1/c", "1", "game", "CN", "dev", "user");
    JsonObject line = JsonParser.parseString(LogHandler.remoteErrorLog("boom", 3, config, at)).getAsJsonObject();
    assertEquals("error", line.get("level").getAsString());
    assertEquals("Scene.java", line.get("file").getAsString());
    assertEquals("42", line.get("line").getAsString());
    assertEquals(3, line.get("scene").getAsInt());
    assertEquals("boom", line.get("message").getAsString());
    assertEquals("dev", line.get("did").getAsString());
    assertEquals("user", line.get("uid").getAsString());
    // Info lines are also empty for an empty message or a null config.
    assertEquals("", LogHandler.remoteInfoLog("", 3, config, at));
    assertEquals("", LogHandler.remoteInfoLog("x", 3, null, at));
  }
}
