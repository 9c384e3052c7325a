// Stand-in for a class of androidx.core (an AAR that can't be had here), under the short name
// that the app's code calls: checks a permission.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class a_2 {

    /** PERMISSION_GRANTED or PERMISSION_DENIED for {@code permission} in this process. */
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
