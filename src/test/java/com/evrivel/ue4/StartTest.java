package com.evrivel.ue4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import app.LaunchMain;
import com.syrotro.gcloud.msdk.core.policy.MSDKPolicyActivity;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Test
  public void launcherLeadsToGameActivity() throws Exception {
    // A fresh start shows the privacy gate: agree, confirm the permission notice, grant.
    Activity gate = LaunchMain.start(new ArrayList<>());
    assertEquals(MSDKPolicyActivity.class, gate.getClass());
    click(gate, "msdk_policy_confirm_btn");
    click(gate, "msdk_permission_confirm_btn");
    ShadowActivity.PermissionsRequest request = shadowOf(gate).getLastRequestedPermission();
    shadowOf(gate.getApplication()).grantPermissions(request.requestedPermissions);
    int[] granted = new int[request.requestedPermissions.length];
    gate.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    assertTrue(gate.isFinishing());

    Activity showing =
        LaunchMain.follow(LaunchMain.nextActivity(gate), new ArrayList<>());
    assertEquals(GameActivity.class, showing.getClass());
    assertTrue(((GameActivity) showing).H5ExtraIgnoreViews.isEmpty());
  }

  private static void click(Activity activity, String idName) {
    int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
    activity.findViewById(id).performClick();
  }
}
