/*
 * Callbacks a splash host activity implements for SplashFragment.
 */
package com.xiaomi.jr.app.splash;

public interface SplashHost {
    boolean isSplashAdShowing();

    boolean canSkipSplash();

    void onSplashDone();

    void finishSplash(boolean openHomePage);
}
