package com.evrivel.ue4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import app.LaunchMain;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Test
  public void launcherLeadsToGameActivity() throws Exception {
    Activity showing = LaunchMain.start(new ArrayList<>());
    assertEquals(GameActivity.class, showing.getClass());
    assertTrue(((GameActivity) showing).H5ExtraIgnoreViews.isEmpty());
  }
}
