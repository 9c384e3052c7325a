// Stand-in for androidx.core's ActivityCompat (an AAR that can't be had here): the members that
// the app calls.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {

    /** Receives the answer to {@link #requestPermissions}. */
    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /** Asks the user for {@code permissions}; the answer comes to the activity's callback. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // No check here, unlike androidx.core, which throws on a null or empty permission.
        activity.requestPermissions(permissions, requestCode);
    }
}
