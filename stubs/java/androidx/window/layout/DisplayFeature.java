package androidx.window.layout;

/**
 * Stand-in for androidx.window's DisplayFeature (an AAR that can't be had here): a feature of the
 * display, such as a fold.
 */
public interface DisplayFeature {
}
