package androidx.window.java.layout;

import android.app.Activity;

import androidx.core.util.Consumer;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowLayoutInfo;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Stand-in for androidx.window's callback adapter (an AAR that can't be had here): a listener
 * added for an activity is told the activity's window layout through the given executor, unless
 * it is removed before.
 */
public class WindowInfoTrackerCallbackAdapter {

    private final WindowInfoTracker tracker;
    private final Set<Consumer<WindowLayoutInfo>> listeners = ConcurrentHashMap.newKeySet();

    public WindowInfoTrackerCallbackAdapter(WindowInfoTracker tracker) {
        this.tracker = tracker;
    }

    public void addWindowLayoutInfoListener(final Activity activity, Executor executor,
                                            final Consumer<WindowLayoutInfo> consumer) {
        listeners.add(consumer);
        // Delivers the current layout once; androidx.window keeps reporting every layout change
        // until the listener is removed.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(consumer)) {
                    consumer.accept(tracker.currentWindowLayoutInfo(activity));
                }
            }
        });
    }

    public void removeWindowLayoutInfoListener(Consumer<WindowLayoutInfo> consumer) {
        listeners.remove(consumer);
    }
}
