/*
 * Drives UEGift the way the engine does, on a freshly started game activity. The @Before resets
 * UEGift's statics by reflection and launches the activity. Each test then calls the private
 * startRecording reflectively, answers the consent request through ShadowActivity and reads the
 * status lines logged under ShadowUEGift.TAG. A recording needs setupVideo first and a consent
 * answer before any status appears; after an accepted consent, later starts skip the request.
 */
package com.zalvelor.uegift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import app.LaunchMain;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** Screen recording driven by the engine, on the started GameActivity. */
@RunWith(RobolectricTestRunner.class)
public class UEGiftTest {

  private Activity game;
  private ShadowActivity shadow;

  @Before
  public void startGame() throws Exception {
    // The singleton is cleared so GetInstance builds a fragment on this test's activity rather
    // than returning one from an earlier test.
    Field instance = UEGift.class.getDeclaredField("Instance");
    instance.setAccessible(true);
    instance.set(null, null);
    // These statics outlive a test too; the consent flow below relies on the first start asking
    // again.
    UEGift.is_first1 = true;
    UEGift.is_first2 = true;
    UEGift.one_intent = null;
    game = LaunchMain.startGame(new ArrayList<>());
    shadow = shadowOf(game);
  }

  private static List<String> statuses() {
    // Messages in log order; the tests compare whole sequences, so any extra line under this tag
    // breaks them.
    return ShadowLog.getLogsForTag(ShadowUEGift.TAG).stream().map(l -> l.msg).collect(Collectors.toList());
  }

  /** The consent screen asked for (request 777), if any. */
  private Intent consent() {
    // Drains the queue of activities started for result, skipping other request codes; null means
    // no consent request was made since the last call.
    for (ShadowActivity.IntentForResult i; (i = shadow.getNextStartedActivityForResult()) != null; ) {
      if (i.requestCode == 777) {
        return i.intent;
      }
    }
    return null;
  }

  /** The engine calls the private startRecording through JNI. */
  private static void start(UEGift gift) throws Exception {
    Method m = UEGift.class.getDeclaredMethod("startRecording");
    m.setAccessible(true);
    m.invoke(gift);
    // Runs what startRecording posted to the main thread before the test asserts.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void recordWithConsent() throws Exception {
    UEGift gift = UEGift.GetInstance();
    // Lets the fragment transaction commit so the fragment can be found under UeUtilGift.
    shadowOf(Looper.getMainLooper()).idle();
    assertSame(gift, game.getFragmentManager().findFragmentByTag("UeUtilGift"));
    gift.setupVideo(1080, 30, 8_000_000, 0, true);

    // The consent is asked, with the audio permission; a refusal starts nothing and is not kept.
    start(gift);
    Intent consent = consent();
    assertEquals(Manifest.permission.RECORD_AUDIO, shadow.getLastRequestedPermission().requestedPermissions[0]);
    shadow.receiveResult(consent, Activity.RESULT_CANCELED, null);
    assertTrue(statuses().isEmpty());

    start(gift);
    consent = consent();
    shadow.receiveResult(consent, Activity.RESULT_OK, new Intent("consent"));
    assertEquals(List.of("start_record"), statuses());
    File folder = new File(game.getFilesDir(), "UeGift");
    // Accepting creates exactly one file under filesDir/UeGift for this recording.
    assertEquals(1, folder.list().length);
    gift.stopRecording();
    assertEquals(List.of("start_record", "stop_record"), statuses());
    String video = new File(folder, folder.list()[0]).getPath();
    // After stopRecording the finished file has been passed to the media scanner.
    assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(video));

    // Later recordings start at once, in the folder that setUpSaveFolder names.
    gift.setUpSaveFolder();
    start(gift);
    // No request 777: the consent accepted before is reused.
    assertNull(consent());
    assertEquals("start_record", statuses().get(2));
    assertEquals(1, new File(game.getExternalFilesDir(null), "UeGift/record_files").list().length);

    // Settings that the encoder does not take.
    gift.setupVideo(1080, 30, 8_000_000, 0, true, "NOPE");
    start(gift);
    // Statuses 3 and 4, after the three earlier ones.
    assertEquals(List.of("Some settings are not supported by your device", "init_record_error"),
        statuses().subList(3, 5));
  }

  @Test
  public void permissionCheckAndRequest() {
    UEGift gift = UEGift.GetInstance();
    shadowOf(game.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
    assertFalse(gift.hasPermission(Manifest.permission.RECORD_AUDIO));
    gift.requestPermission(Manifest.permission.RECORD_AUDIO);
    assertNotNull(shadow.getLastRequestedPermission());
    // Requests go out with request code 0.
    assertEquals(0, shadow.getLastRequestedPermission().requestCode);
    shadowOf(game.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    assertTrue(gift.hasPermission(Manifest.permission.RECORD_AUDIO));
    gift.requestPermission(Manifest.permission.RECORD_AUDIO);
    assertEquals(0, shadow.getLastRequestedPermission().requestCode);
  }
}
