/*
 * Checks the launch path: LaunchMain starts the MSDKPolicyActivity gate first, which finishes
 * itself and leaves GameActivity showing, with no H5ExtraIgnoreViews registered yet.
 */
package com.evrivel.ue4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import app.LaunchMain;
import com.syrotro.gcloud.msdk.core.policy.MSDKPolicyActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Test
  public void launcherLeadsThroughTheGateToGameActivity() throws Exception {
    List<ActivityController<? extends Activity>> started = new ArrayList<>();
    Activity showing = LaunchMain.startGame(started);
    // started keeps the activities in launch order, so entry 0 is the gate.
    Activity gate = started.get(0).get();
    assertEquals(MSDKPolicyActivity.class, gate.getClass());
    assertTrue(gate.isFinishing());
    assertEquals(GameActivity.class, showing.getClass());
    assertTrue(((GameActivity) showing).H5ExtraIgnoreViews.isEmpty());
  }
}
