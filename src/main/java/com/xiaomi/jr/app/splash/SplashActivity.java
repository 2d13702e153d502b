/*
 * Hosts the splash screen. It attaches one SplashFragment to fragment_container and forwards
 * window focus to it, which starts the consent and ad flow. It implements SplashHost so the
 * fragment can report its ad state and ask to finish.
 */
package com.xiaomi.jr.app.splash;

import android.os.Bundle;

import com.miui.supportlite.app.Activity;
import com.xiaomi.jr.app.R;
import com.xiaomi.jr.common.utils.FragmentHelper;

public class SplashActivity extends Activity implements SplashHost {
    private SplashFragment splashFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        // After recreation the fragment manager restores the fragment, so the existing one is
        // reused instead of adding a second.
        splashFragment = (SplashFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (splashFragment == null) {
            splashFragment = new SplashFragment();
            FragmentHelper.addFragment(getSupportFragmentManager(), R.id.fragment_container, splashFragment, "splash");
        }
    }

    @Override
    public void onSplashDone() {

    }

    @Override
    public boolean isSplashAdShowing() {
        return splashFragment != null && splashFragment.isAdShown();
    }

    @Override
    public boolean canSkipSplash() {
        return true;
    }

    @Override
    public void finishSplash(boolean openHomePage) {
        // Finishes without an exit animation; openHomePage is not used here.
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back sends the task to the background rather than finishing the splash.
        moveTaskToBack(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        splashFragment.onFocusChanged(hasFocus);
    }
}
