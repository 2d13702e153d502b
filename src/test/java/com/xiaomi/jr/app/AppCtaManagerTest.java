package com.xiaomi.jr.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.miui.supportlite.app.AlertDialog;
import com.xiaomi.jr.app.splash.SplashActivity;
import com.xiaomi.jr.start.BehindCheckApp;
import com.xiaomi.jr.start.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** A page opened before the privacy consent waits behind the splash and is opened once it is given. */
@RunWith(RobolectricTestRunner.class)
public class AppCtaManagerTest {

    public static class PageActivity extends Activity {
    }

    @Test
    public void pageOpenedBeforeConsentIsReplayedAfterIt() {
        // Sets up a first run without consent, so any activity created next is diverted to the
        // splash.
        BehindCheckApp.firstRun(RuntimeEnvironment.getApplication());
        Activity page = Robolectric.buildActivity(PageActivity.class).create().get();
        // The page finishes itself at once and passes its start on to the splash.
        assertTrue(page.isFinishing());
        Intent toSplash = shadowOf(page).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
        // The consent dialog appears only once the splash window has focus.
        splash.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog consent = (AlertDialog) splash.getSupportFragmentManager().findFragmentByTag("cta");
        // The agreement checkbox is ticked before the positive button is pressed.
        Touch.tap(consent.getView().findViewById(com.xiaomi.jr.scaffold.R.id.agreement_checkbox));
        Touch.tap(consent.getPositiveButton());
        // One second of looper time lets the hand-over after consent run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The replayed intent names the page that was first opened.
        assertEquals(PageActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
