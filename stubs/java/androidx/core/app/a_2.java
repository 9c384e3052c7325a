// Stand-in for a class of androidx.core (an AAR that can't be had here), under the short name
// that the app's code calls: asks for permissions through the activity.
package androidx.core.app;

import android.app.Activity;

public class a_2 {

    /** Asks the user for {@code permissions}; the answer comes to the activity's callback. */
    public static void m(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
