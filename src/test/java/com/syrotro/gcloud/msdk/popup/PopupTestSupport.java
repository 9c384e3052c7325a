/*
 * Static helpers shared by the popup tests. resetSdk puts the SDK's statics back to a fresh
 * process's values, and await and awaitDialog pump the main looper until a condition holds. view
 * and text find dialog widgets by id name, while writeContent and saveConfig put encrypted files
 * where init reads them.
 */
package com.syrotro.gcloud.msdk.popup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.syrotro.gcloud.msdk.popup.network.MSDKPopupUriConstants;
import com.syrotro.gcloud.msdk.popup.utils.FileUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKCryptUtils;
import com.syrotro.gcloud.msdk.popup.utils.TimeUtils;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowDialog;

/** Helpers for the popup tests: a fresh SDK per test, waiting for dialogs and callbacks. */
public final class PopupTestSupport {
  private PopupTestSupport() {}

  /** The SDK keeps its state in statics; each test starts from a fresh process's state. */
  public static void resetSdk() throws Exception {
    // The fields are private, so reflection sets them; with both false, the next init and the next
    // remote request run again.
    for (String name : new String[] {"isInited", "isRequestedRemoteConfig"}) {
      Field field = MSDKPopup.class.getDeclaredField(name);
      field.setAccessible(true);
      field.setBoolean(null, false);
    }
    Field enable = TimeUtils.class.getDeclaredField("enable");
    enable.setAccessible(true);
    enable.setBoolean(null, false);
    // Cleared so that no earlier test's server address is used.
    MSDKPopupUriConstants.HOST = "";
  }

  /** Runs the main looper until the condition holds (background threads post to it). */
  public static void await(BooleanSupplier condition) throws InterruptedException {
    // Gives up after ten seconds with an AssertionError.
    long end = System.currentTimeMillis() + 10_000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      // Runs the tasks posted to the main looper; the short sleep lets background threads post
      // more.
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  public static Dialog awaitDialog() throws InterruptedException {
    // Requires isShowing too, since the latest dialog may be one that was already dismissed.
    await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    return ShadowDialog.getLatestDialog();
  }

  public static View view(Dialog dialog, String idName) {
    Context c = dialog.getContext();
    // Resolves the id by name through the dialog's resources, so no generated id constant is
    // needed.
    return dialog.findViewById(c.getResources().getIdentifier(idName, "id", c.getPackageName()));
  }

  public static String text(Dialog dialog, String idName) {
    return ((TextView) view(dialog, idName)).getText().toString();
  }

  /** Stores content as the SDK does: encrypted, in the popup's file. */
  public static void writeContent(Context context, String sig, String html) {
    File file = new File(new File(context.getFilesDir(), "popup/html"), sig);
    FileUtils.write(file.getAbsolutePath(), MSDKCryptUtils.encrypt(context, html).getBytes());
  }

  /** A config saved by an earlier run: encrypted, where the SDK keeps it. */
  public static void saveConfig(Context context, String... popups) {
    String json = "{\"popups\":[" + String.join(",", popups) + "]}";
    File file = new File(context.getFilesDir(), "popup/MSDKPopup.config");
    FileUtils.write(file.getAbsolutePath(), MSDKCryptUtils.encrypt(context, json).getBytes());
  }

  /** A recording callback. */
  public static IMSDKPopupWindowCallback recorder(List<String> results) {
    // Each callback adds one entry, such as "CONFIRM startup_policy".
    return (action, msg) -> results.add(action + " " + msg);
  }
}
