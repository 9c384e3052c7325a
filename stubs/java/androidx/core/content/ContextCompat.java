// Stand-in for androidx.core's ContextCompat (an AAR that can't be had here): checks a permission.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    /** PERMISSION_GRANTED or PERMISSION_DENIED for {@code permission} in this process. */
    public static int checkSelfPermission(Context context, String permission) {
        // A null permission is not rejected here, unlike androidx.core, which throws.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
