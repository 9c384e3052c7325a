/*
 * Runs the engine's CPU/GPU sampler and thread lister against the host's own /sys and /proc. The
 * CPU test starts the game, then checks that the first PATH entry is the test bin directory, so
 * any su that runs is the one from there. It calls Init, waits for AsyncUpdate to finish, and
 * parses the text report line by line against the host's core count and current cpu0 frequency.
 */
package com.evrivel.ue4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import app.LaunchMain;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's CPU/GPU and thread helpers on this machine's /sys and /proc (su is the fake one). */
@RunWith(RobolectricTestRunner.class)
public class KGAndroidTest {

  @Test
  public void cpuGpuInfo() throws Exception {
    LaunchMain.startGame(new ArrayList<>());
    // su must be the fake one (pom.xml, surefire's PATH): no real root shell in tests.
    assertTrue(System.getenv("PATH").split(File.pathSeparator)[0].endsWith("src/test/bin"));
    KGAndroidGetCpuGpu kg = new KGAndroidGetCpuGpu();
    kg.Init();
    // The expected core count comes from the same directory the sampler reads: entries named cpu
    // followed by digits.
    int cores = new File("/sys/devices/system/cpu").list((d, n) -> n.matches("cpu[0-9]+")).length;
    assertEquals(cores, KGAndroidGetCpuGpu.NumCpuCores);
    // /proc/stat was read through su.
    assertTrue(kg.mCoresFreq.get(0).CurrCpuTime.totalTime > 0);

    Object sample = kg.mCoresFreq.get(0).CurrCpuTime;
    // The test relies on AsyncUpdate running on AsyncTask's serial executor: a countdown queued
    // after it runs only when the update is done, and a new CurrCpuTime object then shows the
    // sample was replaced.
    kg.AsyncUpdate();
    CountDownLatch done = new CountDownLatch(1);
    AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
    assertTrue(done.await(20, TimeUnit.SECONDS));
    assertNotSame(sample, kg.mCoresFreq.get(0).CurrCpuTime);

    String[] lines = kg.GetCpuGpuInfo().split("\n");
    // The report has one gpu line, then one line per core.
    assertEquals(cores + 1, lines.length);
    assertTrue(lines[0], lines[0].matches("gpu: \\d+MHZ \\d+%"));
    for (int i = 0; i < cores; i++) {
      // Each core line holds its MHz, a load from 0 to 100 percent and a word.
      assertTrue(lines[i + 1], lines[i + 1].matches("cpu" + i + ": \\d+MHZ (\\d|[1-9]\\d|100)% \\w+"));
    }
    File cur = new File("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
    // readIntegerFile2 is expected to give cpu0's scaling_cur_freq in kHz, so dividing by 1000
    // matches the report's MHz; with no such file the report shows 0.
    int mhz = cur.exists() ? KGAndroidGetCpuGpu.readIntegerFile2() / 1000 : 0;
    assertTrue(lines[1], lines[1].startsWith("cpu0: " + mhz + "MHZ"));
  }

  @Test
  public void threadIdList() {
    int[] ids = KGAndroidGetThreadInfo.GetThreadIDList();
    // The list must include this JVM's own pid.
    assertTrue(Arrays.stream(ids).anyMatch(id -> id == ProcessHandle.current().pid()));
  }
}
