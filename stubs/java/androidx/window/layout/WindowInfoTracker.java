package androidx.window.layout;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;

/**
 * Stand-in for androidx.window's WindowInfoTracker (an AAR that can't be had here): this
 * machine's display has no folding feature, so an activity's window layout has no display
 * features.
 */
public class WindowInfoTracker {

    public static final Companion Companion = new Companion();

    public static final class Companion {

        public WindowInfoTracker getOrCreate(Context context) {
            return new WindowInfoTracker();
        }
    }

    public WindowLayoutInfo currentWindowLayoutInfo(Activity activity) {
        // Always no display features, even where androidx.window would report a fold.
        return new WindowLayoutInfo(Collections.<DisplayFeature>emptyList());
    }
}
