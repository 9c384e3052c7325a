/*
 * Runs the app inside Robolectric's sandbox the way a device launch would. It resolves the
 * launcher activity, sets up each activity through its controller, and follows the intents each
 * one starts until none is left. Other tests reuse start and startGame so they begin from the same
 * showing activity. The shared controller list records the order of starts, and follow treats its
 * last entry as the activity that launched the next. declareRuntimePermissions runs before the
 * gate asks for permissions, so its request has entries to grant.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Command-line start: launches the manifest's MAIN/LAUNCHER activity inside Robolectric's sandbox
 * (the tests' configuration), follows each activity it starts, and prints the package, the activity
 * showing at the end and its view tree. Not a *Test, so surefire leaves it alone.
 * Run: mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchMain {

  private static final String[] RUNTIME_PERMISSIONS = {
    "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
    "android.permission.RECORD_AUDIO",
    "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"
  };

  public static void main(String[] args) {
    // Running LaunchMain as a JUnit class gives launch the Robolectric runner and its sandbox,
    // which a plain main call would lack.
    Result result = JUnitCore.runClasses(LaunchMain.class);
    result.getFailures().forEach(f -> System.err.println(f.getTrace()));
    System.out.println(result.wasSuccessful() ? "LAUNCH OK" : "LAUNCH FAILED");
    // Robolectric's sandbox thread never ends: exit explicitly.
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void launch() throws Exception {
    Activity showing = start(new ArrayList<>());
    System.out.println("package " + showing.getPackageName());
    System.out.println("showing " + showing.getClass().getName());
    dump(showing.getWindow().getDecorView(), "");
  }

  /**
   * Starts the launcher activity and follows the activities that each one starts, as Android
   * would; returns the one showing at the end. Every controller started is added to {@code out}.
   */
  public static Activity start(List<ActivityController<? extends Activity>> out) throws Exception {
    var app = RuntimeEnvironment.getApplication();
    declareRuntimePermissions();
    Intent intent =
        new Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(app.getPackageName());
    // Limiting the query to the app's own package keeps other packages' launchers out; if the
    // manifest declares several, the first match is used.
    List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
    if (launchers.isEmpty()) {
      throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
    }
    // setClassName makes the intent explicit, which gives follow a component class to load.
    intent.setClassName(app.getPackageName(), launchers.get(0).activityInfo.name);
    return follow(intent, out);
  }

  /**
   * Starts the app as a user who passes the privacy gate (agree, confirm the permission notice,
   * grant) and returns the game's activity that it opens. Every controller started is added to
   * {@code out}, the gate's first.
   */
  public static Activity startGame(List<ActivityController<? extends Activity>> out)
      throws Exception {
    Activity gate = start(out);
    click(gate, "msdk_policy_confirm_btn");
    click(gate, "msdk_permission_confirm_btn");
    // The last request is the one the confirm button triggered; granting it in the shadow and then
    // calling onRequestPermissionsResult acts like the user tapping Allow.
    ShadowActivity.PermissionsRequest request = shadowOf(gate).getLastRequestedPermission();
    shadowOf(gate.getApplication()).grantPermissions(request.requestedPermissions);
    // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so every permission is reported
    // as granted.
    int[] granted = new int[request.requestedPermissions.length];
    gate.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    return follow(nextActivity(gate), out);
  }

  private static void click(Activity activity, String idName) {
    // getIdentifier finds the id by its resource name and returns 0 when no such id exists.
    int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
    activity.findViewById(id).performClick();
  }

  /**
   * Robolectric's package manager doesn't load the framework's permission declarations: declares
   * the runtime (dangerous) ones, as a device knows them, so that the privacy gate asks for them.
   */
  public static void declareRuntimePermissions() {
    var pm = RuntimeEnvironment.getApplication().getPackageManager();
    for (String name : RUNTIME_PERMISSIONS) {
      PermissionInfo info = new PermissionInfo();
      info.name = name;
      info.packageName = "android";
      // The dangerous level marks these as runtime permissions that must be requested and granted,
      // not given at install.
      info.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
      shadowOf(pm).addPermissionInfo(info);
    }
  }

  /**
   * Starts the intent's activity and follows the activities that it starts in turn; each one that
   * started another is paused and stopped, and destroyed if it finished.
   */
  public static Activity follow(Intent intent, List<ActivityController<? extends Activity>> out)
      throws Exception {
    // The activity that starts the next one is the last one started.
    ActivityController<? extends Activity> previous = out.isEmpty() ? null : out.get(out.size() - 1);
    Activity showing = null;
    // The loop ends only when the newest activity started no further in-app activity; showing then
    // holds that activity.
    while (intent != null) {
      Class<? extends Activity> cls =
          Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      ActivityController<? extends Activity> controller =
          Robolectric.buildActivity(cls, intent).setup();
      if (previous != null) {
        // The activity that started this one goes to the background, or away if it finished.
        previous.pause().stop();
        // Only an activity that finished is destroyed; the others stay stopped, as on a back
        // stack.
        if (previous.get().isFinishing()) {
          previous.destroy();
        }
      }
      // Appending each controller lets a later call, such as startGame's second follow, find it as
      // the previous activity.
      out.add(controller);
      previous = controller;
      showing = controller.get();
      intent = nextActivity(showing);
    }
    return showing;
  }

  /**
   * The next intent that the activity started for one of the app's activities; system screens
   * (the permission dialog, settings) are passed over. Null when there is none.
   */
  public static Intent nextActivity(Activity activity) {
    Intent intent;
    do {
      // getNextStartedActivity removes the intent from the shadow's queue, so every call moves on
      // and a skipped system intent is gone for later callers.
      intent = shadowOf(activity).getNextStartedActivity();
    } while (intent != null && intent.getComponent() == null);
    return intent;
  }

  private static void dump(View v, String indent) {
    // A TextView also prints its text in quotes, so buttons and labels show what they display.
    String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
    System.out.println(indent + v.getClass().getSimpleName() + text);
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        // Children are printed depth-first with two more spaces per level, so the indentation
        // shows the nesting.
        dump(g.getChildAt(i), indent + "  ");
      }
    }
  }
}
