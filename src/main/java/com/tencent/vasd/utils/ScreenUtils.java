/*
 * A lazily created singleton reports the largest window size an activity can get, using whichever
 * window API the running Android version offers.
 */
package com.tencent.vasd.utils;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;

/** Window sizes in pixels. */
public class ScreenUtils {
    private static ScreenUtils mInstance;

    public static synchronized ScreenUtils getInstance() {
        if (mInstance == null) {
            mInstance = new ScreenUtils();
        }
        return mInstance;
    }

    /** The largest size the activity's window can take: x is the width, y the height. */
    public Point getMaxWinPoint(Activity activity) {
        Point point = new Point();
        // From API 30 (R) the maximum window metrics are read; older versions fall back to the
        // display's real size, which includes the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Rect bounds = activity.getWindowManager().getMaximumWindowMetrics().getBounds();
            point.set(bounds.width(), bounds.height());
        } else {
            activity.getWindowManager().getDefaultDisplay().getRealSize(point);
        }
        return point;
    }
}
