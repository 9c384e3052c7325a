package androidx.window.layout;

import java.util.List;

/**
 * Stand-in for androidx.window's WindowLayoutInfo (an AAR that can't be had here): the display
 * features that cross a window.
 */
public final class WindowLayoutInfo {

    private final List<DisplayFeature> displayFeatures;

    public WindowLayoutInfo(List<DisplayFeature> displayFeatures) {
        // No equals here, unlike androidx.window, so two infos with equal features are not equal.
        this.displayFeatures = displayFeatures;
    }

    public List<DisplayFeature> getDisplayFeatures() {
        return displayFeatures;
    }
}
