package androidx.window.layout;

/**
 * Stand-in for androidx.window's FoldingFeature (an AAR that can't be had here): a fold of the
 * display and its state.
 */
public interface FoldingFeature extends DisplayFeature {

    /**
     * Only the state here; androidx.window's FoldingFeature also has orientation, occlusion type,
     * isSeparating and bounds.
     */
    State getState();

    final class State {

        public static final State FLAT = new State("FLAT");
        public static final State HALF_OPENED = new State("HALF_OPENED");

        private final String description;

        private State(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            return description;
        }
    }
}
