/*
 * Drives the FoldScreenHelper singleton through the game activity's lifecycle. It checks the fold
 * status and fold-device answer the helper derives from the vendor detectors, set through static
 * setDevice calls, and from a cloud control file in the SDK cache directory, as activity starts,
 * stops and configuration changes reach it. setUp deletes the control file, starts the game and
 * forces the shared helper back to UNKNOWN, and tearDown switches both detectors off, because the
 * helper and the detectors keep static state across tests. Listener callbacks are collected in
 * told so a test can check which changes were heard and in what order.
 */
package com.belmeno.mgpa.foldscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Looper;
import app.LaunchMain;
import com.belmeno.mgpa.foldscreen.impl.PrimaryFoldDetector;
import com.belmeno.mgpa.foldscreen.impl.SecondaryFoldDetector;
import com.belmeno.mgpa.gradish.SdkConstants;
import com.belmeno.mgpa.toolkit.util.SdkUtil;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FoldScreenTest {

  /**
   * Control-file JSON with both the feature switch on and the cloud flag set; the last test shows
   * that the flag alone, without the switch, leaves isFoldDevice false.
   */
  private static final String FOLD_DEVICE = "{\"switch\":{\"foldScreenSupport\":true},"
      + "\"config\":{\"foldScreenCloudData\":{\"isFoldScreenDevice\":true}}}";

  /**
   * One instance for the whole process, so a status set by an earlier test survives into the next
   * one unless setUp resets it.
   */
  private final FoldScreenHelper helper = FoldScreenHelper.getInstance();
  /**
   * Every status the registered listener is handed, in arrival order.
   */
  private final List<Integer> told = new ArrayList<>();
  /**
   * Filled by LaunchMain.startGame; restart uses the last entry as the game's own controller.
   */
  private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
  private Activity game;
  private File control;

  @Before
  public void setUp() throws Exception {
    com.belmeno.mgpa.vendor.utils.AppUtil.init(RuntimeEnvironment.getApplication());
    control = new File(SdkUtil.getCacheDir(), SdkConstants.CONTROL_FILE_NAME);
    // Each test starts with no cloud config, so the device counts as a plain phone until a test
    // writes the file.
    control.delete();
    game = LaunchMain.startGame(controllers);
    // back to UNKNOWN through the vendor path, whatever an earlier test left
    PrimaryFoldDetector.setDevice(true, FoldScreenHelper.UNKNOWN);
    helper.onActivityConfigurationChange(game, new Configuration());
    // The detector is switched off only after the change has been pushed, so the helper already
    // holds UNKNOWN when the test body begins.
    PrimaryFoldDetector.setDevice(false, FoldScreenHelper.UNKNOWN);
  }

  @After
  public void tearDown() {
    // The detectors' state is static and would leak into the next test.
    PrimaryFoldDetector.setDevice(false, FoldScreenHelper.UNKNOWN);
    SecondaryFoldDetector.setDevice(false, FoldScreenHelper.UNKNOWN);
    control.delete();
  }

  /**
   * Stops and restarts the game's activity so the helper sees a fresh start, then runs the
   * main-looper work that start posted before the caller asserts.
   */
  private void restart() {
    ActivityController<? extends Activity> c = controllers.get(controllers.size() - 1);
    c.stop().restart().start();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void gameActivityHandsItsLifecycleToTheHelper() throws Exception {
    assertSame(RuntimeEnvironment.getApplication(), helper.getAppContext());
    helper.registerFoldChangeListener(told::add);
    // a plain phone: no display features, not a fold device, status stays unknown
    restart();
    assertEquals(FoldScreenHelper.UNKNOWN, helper.getFoldStatus());
    assertFalse(helper.isFoldDevice());

    // the cloud control file names this a fold device: no display feature means folded
    Files.write(control.toPath(), FOLD_DEVICE.getBytes());
    // The fold-device answer follows the file at once, while the status only changes on the next
    // restart.
    assertTrue(helper.isFoldDevice());
    restart();
    assertEquals(FoldScreenHelper.STATUS_FOLD, helper.getFoldStatus());

    // a vendor detector drives configuration changes; the listener hears changes only
    SecondaryFoldDetector.setDevice(true, FoldScreenHelper.STATUS_HALF_FOLD);
    // Expected trace: the restart reported FOLD, this change reports HALF_FOLD, the direct call
    // repeats HALF_FOLD and is not heard, and FLAT is heard. The earlier UNKNOWN restart was no
    // change either, so told ends as FOLD, HALF_FOLD, FLAT.
    controllers.get(controllers.size() - 1).configurationChange(new Configuration());
    helper.onActivityConfigurationChange(game, new Configuration());
    SecondaryFoldDetector.setDevice(true, FoldScreenHelper.STATUS_FLAT);
    helper.onActivityConfigurationChange(game, new Configuration());
    assertEquals(List.of(FoldScreenHelper.STATUS_FOLD, FoldScreenHelper.STATUS_HALF_FOLD, FoldScreenHelper.STATUS_FLAT), told);
  }

  @Test
  public void anotherActivityStoppingLeavesTheGamesListener() throws Exception {
    Files.write(control.toPath(), FOLD_DEVICE.getBytes());
    // Built but not created; it only serves as a second activity that the helper is told about.
    Activity other = Robolectric.buildActivity(Activity.class).get();
    helper.onActivityStart(other);
    // the game goes behind and comes back before the other activity stops
    helper.onActivityStop(game);
    helper.onActivityStart(game);
    helper.onActivityStop(other);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(FoldScreenHelper.STATUS_FOLD, helper.getFoldStatus());
  }

  @Test
  public void proxyReachesTheHelperByName() {
    // Each invoke call below is expected to act on the same helper state the direct tests use.
    FoldScreenHelperProxy proxy = FoldScreenHelperProxy.getInstance();
    proxy.invokeInit();
    proxy.invokeRegisterFoldChangeListener(told::add);
    assertEquals(FoldScreenHelper.UNKNOWN, proxy.invokeGetFoldStatus());
    assertFalse(proxy.invokeIsFoldDevice());
    PrimaryFoldDetector.setDevice(true, FoldScreenHelper.STATUS_HALF_FOLD);
    proxy.invokeOnActivityStart(game);
    proxy.invokeOnActivityConfigurationChange(game, new Configuration());
    proxy.invokeOnActivityStop(game);
    // Both the start and the configuration change saw HALF_FOLD, but the listener hears it once.
    assertEquals(List.of(FoldScreenHelper.STATUS_HALF_FOLD), told);
    assertEquals(FoldScreenHelper.STATUS_HALF_FOLD, proxy.invokeGetFoldStatus());
    assertTrue(proxy.invokeIsFoldDevice());
  }

  @Test
  public void cloudConfigReadsPlainJsonOnlyAndNeedsTheSwitch() throws Exception {
    // With no control file the cloud says no.
    assertFalse(new FoldScreenCloudConfig().isFoldDeviceInCloud());
    Files.write(control.toPath(), "{\"config\":{\"foldScreenCloudData\":{\"isFoldScreenDevice\":true}}}".getBytes());
    FoldScreenCloudConfig noSwitch = new FoldScreenCloudConfig();
    // The cloud flag is read even without the switch, yet the feature counts as not open and the
    // helper still answers false.
    assertTrue(noSwitch.isFoldDeviceInCloud());
    assertTrue(noSwitch.isFoldScreenFeatureNotOpen());
    assertFalse(helper.isFoldDevice());
    // A payload that is not JSON yields no config: not a fold device, feature not open.
    Files.write(control.toPath(), "c2lnbmVkIGJsb2I=".getBytes());
    FoldScreenCloudConfig encrypted = new FoldScreenCloudConfig();
    assertFalse(encrypted.isFoldDeviceInCloud());
    assertTrue(encrypted.isFoldScreenFeatureNotOpen());
  }
}
