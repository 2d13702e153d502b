package com.xiaomi.jr.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.os.Looper;
import android.widget.CheckBox;

import com.miui.supportlite.app.AlertDialog;
import com.xiaomi.jr.app.flutter.MiFiFlutterFragment;
import com.xiaomi.jr.scaffold.cta.CtaPrefs;
import com.xiaomi.jr.scaffold.helpers.UrlConstants;
import com.xiaomi.jr.start.AppStart;
import com.xiaomi.jr.start.BehindCheckApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The launcher: its splash asks for privacy consent; accepting runs the work that waits for it
 * (doPostCTA) and hands over to the Flutter home page.
 */
@RunWith(RobolectricTestRunner.class)
public class MiFinanceActivityTest {

    @Test
    public void acceptingConsentRunsPostCtaAndOpensTheFlutterHome() throws Exception {
        BehindCheckApp.firstRun(RuntimeEnvironment.getApplication());
        MiFinanceActivity activity = (MiFinanceActivity) AppStart.launch();
        activity.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog consent = (AlertDialog) activity.getSupportFragmentManager().findFragmentByTag("cta");

        ((CheckBox) consent.getView().findViewById(com.xiaomi.jr.scaffold.R.id.agreement_checkbox)).setChecked(true);
        consent.getPositiveButton().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(CtaPrefs.getPassed());
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertFalse(notifications.getNotificationChannels().isEmpty());
        MiFiFlutterFragment home = (MiFiFlutterFragment) activity.getSupportFragmentManager().findFragmentByTag("flutter");
        assertTrue(home.getInitialRoute(), home.getInitialRoute().startsWith(UrlConstants.APP_HOME_URL + "?from=local"));
    }
}
