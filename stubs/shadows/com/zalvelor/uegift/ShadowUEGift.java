// Robolectric shadow standing in for the game engine's natives of UEGift (the engine's native
// library is absent): it answers the running activity, its context and a save folder under the
// app's files, names an encoder, and logs the status strings that reach the engine.
package com.zalvelor.uegift;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import java.io.File;
import java.util.Collection;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UEGift.class)
public class ShadowUEGift {

  public static final String TAG = "VideoRecorderCallback";

  /**
   * The activity in front: the resumed one, else a started or created one, as androidx.test's
   * lifecycle monitor (which Robolectric keeps) knows them. The monitor is on the tests' run-time
   * class path only (pom.xml), so it is reached by name.
   */
  @Implementation
  @SuppressWarnings({"unchecked", "rawtypes"})
  protected static Activity myactivity() {
    String pkg = "androidx.test.runner.lifecycle.";
    try {
      Object monitor = Class.forName(pkg + "ActivityLifecycleMonitorRegistry")
          .getMethod("getInstance").invoke(null);
      Class<? extends Enum> stage = (Class<? extends Enum>) Class.forName(pkg + "Stage");
      for (String name : new String[] {"RESUMED", "STARTED", "CREATED"}) {
        Collection<Activity> activities = (Collection<Activity>) monitor.getClass()
            .getMethod("getActivitiesInStage", stage).invoke(monitor, Enum.valueOf(stage, name));
        if (!activities.isEmpty()) {
          return activities.iterator().next();
        }
      }
      return null;
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  @Implementation
  protected static Context mygetcontext() {
    Activity activity = myactivity();
    return activity == null ? null : activity.getApplicationContext();
  }

  @Implementation
  protected static String GetSaveFolder() {
    return new File(mygetcontext().getFilesDir(), "UeGift").getPath();
  }

  @Implementation
  protected static String Getencoder() {
    return "H264";
  }

  @Implementation
  protected void VideoRecorderCallback(String message) {
    Log.i(TAG, message);
  }
}
