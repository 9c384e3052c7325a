/*
 * Robolectric tests that first start the game past the privacy gate through LaunchMain.startGame
 * and then check three tools against that activity. The profiler recorder writes its argument file
 * and logs a stop. Push logging forwards each level to Android's log until it is disabled. The
 * notification icon id resolves to a drawable that has a size.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;
import app.log.PushLog;
import app.notify.NotifyIcons;
import app.perf.PerfRecorder;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Profiler recording, push log and the pinned notification icon, on the started app. */
@RunWith(RobolectricTestRunner.class)
public class AppToolsTest {

  @Test
  public void perfRecording() throws Exception {
    Activity game = LaunchMain.startGame(new ArrayList<>());
    PerfRecorder recorder = new PerfRecorder(game);
    String files = recorder.getFilesPath(game);
    // The files path is the external files directory with a trailing separator, so file names can
    // be appended to it directly.
    assertEquals(game.getExternalFilesDir(null).getAbsolutePath() + File.separator, files);

    // The engine here has neither DWARF nor off-CPU support: asking for them adds neither.
    recorder.startRecording(files + "perf.data", "4000", "com.evrivel.ue4", true, true);
    File args = new File(game.getDataDir(), "perf/record.args");
    // The whole file is compared, final newline included, so the order and spacing of the
    // arguments are part of what is checked.
    assertEquals("record --app com.evrivel.ue4 --call-graph fp -o " + files + "perf.data -f 4000 --exit-with-parent\n",
        new String(Files.readAllBytes(args.toPath()), "UTF-8"));
    recorder.stopRecording();
    List<String> log = ShadowLog.getLogsForTag("PerfEngine").stream().map(l -> l.msg).collect(Collectors.toList());
    // Only the last PerfEngine log line is checked, so earlier engine output may vary.
    assertEquals("stop", log.get(log.size() - 1));
  }

  @Test
  public void pushLog() throws Exception {
    Activity game = LaunchMain.startGame(new ArrayList<>());
    PushLog.init(game.getApplicationContext());
    PushLog.info("Push", "i");
    PushLog.debug("Push", "d");
    PushLog.warn("Push", "w");
    PushLog.error("Push", "e", new IllegalStateException());
    PushLog.disableLog();
    PushLog.info("Push", "off");
    List<String> log = ShadowLog.getLogsForTag("Push").stream().map(l -> l.type + l.msg).collect(Collectors.toList());
    // Log.INFO and the other levels are ints, so each entry is the priority number followed by the
    // message; "off" must be missing because it was logged after disableLog.
    assertEquals(List.of(Log.INFO + "i", Log.DEBUG + "d", Log.WARN + "w", Log.ERROR + "e"), log);
  }

  @Test
  public void notifyIconResolves() throws Exception {
    Activity game = LaunchMain.startGame(new ArrayList<>());
    assertEquals("stat_sys_third_app_notify",
        game.getResources().getResourceEntryName(NotifyIcons.stat_sys_third_app_notify));
    assertNotNull(game.getDrawable(NotifyIcons.stat_sys_third_app_notify));
    // A positive intrinsic width shows the drawable decodes with a real size.
    assertTrue(game.getDrawable(NotifyIcons.stat_sys_third_app_notify).getIntrinsicWidth() > 0);
  }
}
