/*
 * Drives the first privacy gate through LaunchMain as a user would: clicking the policy and
 * permission buttons, answering the system permission dialog, then checking the stored consent
 * flags, the device-info switch in MinoMex and which activity opens next. The gate keeps its state
 * in the MSDK_POLICY_PREFERENCES store and in an msdk_policy_result file. The later tests seed
 * these before launch to reach the game directly, the permission notice, or a consent reset.
 * Robolectric gives each test a fresh application, so the preferences start empty unless a test
 * writes them.
 */
package com.syrotro.gcloud.msdk.core.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import app.LaunchMain;
import com.evrivel.ue4.GameActivity;
import com.minomex.tdm.MinoMex;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The v1 privacy gate, driven through the launcher as a user drives it. */
@RunWith(RobolectricTestRunner.class)
public class PolicyGateTest {
  /**
   * The one permission the test expects to find among those that the confirm button requests.
   */
  private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

  private final Context app = RuntimeEnvironment.getApplication();

  /**
   * Uses the same store and key names as the gate, so the test reads and seeds exactly what the
   * gate persists.
   */
  private SharedPreferences prefs() {
    return app.getSharedPreferences("MSDK_POLICY_PREFERENCES", Context.MODE_PRIVATE);
  }

  /**
   * Views are looked up by resource name rather than through R constants, so idName must match the
   * layout's IDs exactly as they are written.
   */
  private static View view(Activity activity, String idName) {
    return activity.findViewById(
        activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
  }

  /**
   * Simulates the system dialog's answer by filling every result slot with one value. On a grant,
   * it also marks the permissions as granted in the shadow application, so that later permission
   * checks agree with the callback.
   */
  private static void answer(Activity gate, int result) {
    ShadowActivity.PermissionsRequest request = shadowOf(gate).getLastRequestedPermission();
    int[] results = new int[request.requestedPermissions.length];
    java.util.Arrays.fill(results, result);
    if (result == PackageManager.PERMISSION_GRANTED) {
      shadowOf(gate.getApplication()).grantPermissions(request.requestedPermissions);
    }
    gate.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
  }

  /**
   * Reads the private deviceInfoEnabled field of the MinoMex singleton by reflection, because the
   * test has no other way to observe it; renaming that field breaks these tests at runtime, not at
   * compile time.
   */
  private static boolean deviceInfoEnabled() throws Exception {
    Field field = MinoMex.class.getDeclaredField("deviceInfoEnabled");
    field.setAccessible(true);
    return field.getBoolean(MinoMex.getInstance());
  }

  @Test
  public void agreeStoresConsentAndConfirmAsksForThePermissions() throws Exception {
    // LaunchMain.start returns whichever activity the launcher ends up showing; with empty
    // preferences, that is the gate.
    Activity gate = LaunchMain.start(new ArrayList<>());
    assertTrue(((TextView) view(gate, "msdk_policy_content_tv")).getText().toString()
        .contains("Privacy policy"));
    // At first only the policy layout shows; the permission layout is INVISIBLE rather than GONE.
    assertEquals(View.INVISIBLE, view(gate, "msdk_perimission_layout").getVisibility());

    // Agreeing does three things, all checked below: it stores MSDK_POLICY_ALLOWED, switches on
    // device-info collection, and swaps the policy layout for the permission layout.
    view(gate, "msdk_policy_confirm_btn").performClick();
    assertTrue(prefs().getBoolean("MSDK_POLICY_ALLOWED", false));
    assertTrue(deviceInfoEnabled());
    assertEquals(View.INVISIBLE, view(gate, "msdk_policy_layout").getVisibility());
    assertEquals(View.VISIBLE, view(gate, "msdk_perimission_layout").getVisibility());
    assertTrue(((TextView) view(gate, "msdk_permission_content_tv")).getText().toString()
        .contains("Storage"));

    // Confirming records MSDK_PERMISSION_CONFIRMED and starts a system request that includes
    // external storage.
    view(gate, "msdk_permission_confirm_btn").performClick();
    assertTrue(prefs().getBoolean("MSDK_PERMISSION_CONFIRMED", false));
    assertTrue(java.util.Arrays.asList(
        shadowOf(gate).getLastRequestedPermission().requestedPermissions).contains(STORAGE));
  }

  @Test
  public void rejectClosesTheGateAndStoresNothing() throws Exception {
    Activity gate = LaunchMain.start(new ArrayList<>());
    // Rejecting finishes the gate with no next activity and leaves both the preference and the
    // device-info switch off.
    view(gate, "msdk_policy_reject_btn").performClick();
    assertTrue(gate.isFinishing());
    assertNull(LaunchMain.nextActivity(gate));
    assertFalse(prefs().getBoolean("MSDK_POLICY_ALLOWED", false));
    assertFalse(deviceInfoEnabled());
  }

  @Test
  public void refusalShowsSecondNoticeWhoseButtonsOpenSettingsAndAskAgain() throws Exception {
    Activity gate = LaunchMain.start(new ArrayList<>());
    view(gate, "msdk_policy_confirm_btn").performClick();
    view(gate, "msdk_permission_confirm_btn").performClick();
    // After a denial the gate stays open and replaces the permission layout with a second notice
    // that offers quit, settings and retry.
    answer(gate, PackageManager.PERMISSION_DENIED);
    assertFalse(gate.isFinishing());
    assertEquals(View.INVISIBLE, view(gate, "msdk_perimission_layout").getVisibility());
    assertTrue(view(gate, "msdk_permission_second_quit_btn").isShown());

    // The settings button may start other intents first, so the loop skips ahead until the
    // app-details settings intent appears; that intent's data must name the game's package.
    view(gate, "msdk_permission_second_setting_btn").performClick();
    Intent settings = shadowOf(gate).getNextStartedActivity();
    while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction())) {
      settings = shadowOf(gate).getNextStartedActivity();
    }
    assertEquals("package:com.evrivel.ue4", settings.getDataString());

    // Retrying and then granting finishes the gate and hands over to GameActivity.
    view(gate, "msdk_permission_second_confirm_btn").performClick();
    answer(gate, PackageManager.PERMISSION_GRANTED);
    assertTrue(gate.isFinishing());
    assertEquals(GameActivity.class.getName(),
        LaunchMain.nextActivity(gate).getComponent().getClassName());
  }

  @Test
  public void quitOnSecondNoticeCloses() throws Exception {
    Activity gate = LaunchMain.start(new ArrayList<>());
    view(gate, "msdk_policy_confirm_btn").performClick();
    view(gate, "msdk_permission_confirm_btn").performClick();
    answer(gate, PackageManager.PERMISSION_DENIED);
    // Quitting on the second notice ends the flow without starting the game.
    view(gate, "msdk_permission_second_quit_btn").performClick();
    assertTrue(gate.isFinishing());
    assertNull(LaunchMain.nextActivity(gate));
  }

  @Test
  public void laterLaunchWithConsentAndPermissionsGoesStraightToTheGame() throws Exception {
    // Seeds consent at policy version 1 and grants every permission the package declares, which is
    // the state after a completed first run; the launch then skips the gate entirely.
    prefs().edit().putBoolean("MSDK_POLICY_ALLOWED", true).putInt("MSDK_POLICY_VERSION", 1)
        .putBoolean("MSDK_PERMISSION_CONFIRMED", true).commit();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(app.getPackageManager()
        .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    assertEquals(GameActivity.class, LaunchMain.start(new ArrayList<>()).getClass());
  }

  @Test
  public void resultFileStandsForConsentAndLeadsToThePermissionNotice() throws Exception {
    // The file's presence alone counts as consent: the gate opens straight on the permission
    // notice even though the preference is unset.
    assertTrue(new File(app.getFilesDir(), "msdk_policy_result").createNewFile());
    Activity gate = LaunchMain.start(new ArrayList<>());
    assertEquals(MSDKPolicyActivity.class, gate.getClass());
    assertEquals(View.INVISIBLE, view(gate, "msdk_policy_layout").getVisibility());
    assertEquals(View.VISIBLE, view(gate, "msdk_perimission_layout").getVisibility());
  }

  @Test
  public void higherManifestVersionClearsConsent() throws Exception {
    // A stored version of 0 is below the current version 1, so the gate clears consent, records
    // the new version and shows the policy again, even though every permission is granted.
    prefs().edit().putBoolean("MSDK_POLICY_ALLOWED", true).putInt("MSDK_POLICY_VERSION", 0)
        .putBoolean("MSDK_PERMISSION_CONFIRMED", true).commit();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(app.getPackageManager()
        .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    Activity gate = LaunchMain.start(new ArrayList<>());
    assertEquals(MSDKPolicyActivity.class, gate.getClass());
    assertEquals(View.VISIBLE, view(gate, "msdk_policy_layout").getVisibility());
    assertFalse(prefs().getBoolean("MSDK_POLICY_ALLOWED", true));
    assertEquals(1, prefs().getInt("MSDK_POLICY_VERSION", 0));
  }
}
