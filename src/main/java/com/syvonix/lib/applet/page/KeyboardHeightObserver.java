package com.syvonix.lib.applet.page;

/**
 * Told by {@link KeyboardHeightProvider} when the soft keyboard's height or the screen's
 * orientation changes; {@link KeyboardWatchDog} is the one that the pages use.
 */
public interface KeyboardHeightObserver {

    void onKeyboardHeightChanged(int height, int orientation, boolean isOpen);

    default void onKeyboardStateChanged(int state, int stateSource) {
        DefaultImpls.onKeyboardStateChanged(this, state, stateSource);
    }

    /** The provider's report of a new height, handed to onKeyboardHeightChanged. */
    default void onHeightChanged(int height, int orientation, boolean isOpen) {
        onKeyboardHeightChanged(height, orientation, isOpen);
    }

    default void onOrientationChanged(int oldOrientation, int newOrientation) {
    }

    /** The default bodies, for implementers that name them. */
    final class DefaultImpls {
        private DefaultImpls() {
        }

        public static void onKeyboardStateChanged(KeyboardHeightObserver observer, int state, int stateSource) {
        }
    }
}
