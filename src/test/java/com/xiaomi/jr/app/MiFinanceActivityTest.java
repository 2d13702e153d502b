package com.xiaomi.jr.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.miui.supportlite.app.AlertDialog;
import com.xiaomi.jr.account.AccountResultActivity;
import com.xiaomi.jr.ad.AdUpdateJobService;
import com.xiaomi.jr.app.flutter.MiFiFlutterFragment;
import com.xiaomi.jr.app.visitor.MiFiVisitorActivity;
import com.xiaomi.jr.http.ClientConfigurer;
import com.xiaomi.jr.http.ClientHolder;
import com.xiaomi.jr.scaffold.cta.CtaPrefs;
import com.xiaomi.jr.scaffold.helpers.UrlConstants;
import com.xiaomi.jr.start.AppStart;
import com.xiaomi.jr.start.BehindCheckApp;
import com.xiaomi.jr.start.ProcessExit;

import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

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

    @Test
    public void decliningConsentEndsTheApp() throws Exception {
        BehindCheckApp.firstRun(RuntimeEnvironment.getApplication());
        MiFinanceActivity activity = (MiFinanceActivity) AppStart.launch();
        activity.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog consent = (AlertDialog) activity.getSupportFragmentManager().findFragmentByTag("cta");

        try (ProcessExit exit = ProcessExit.watch()) {
            consent.getNegativeButton().performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertTrue(exit.await());
        }
        assertFalse(CtaPrefs.getPassed());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updatedAgreementShowsOverTheLauncherAndDisagreeingOpensTheVisitorMode() throws Exception {
        ClientHolder.setClient(new ClientConfigurer.Builder(RuntimeEnvironment.getApplication())
                .baseUrl("http://localhost/")
                .addInterceptor(chain -> new Response.Builder().request(chain.request())
                        .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create(MediaType.parse("application/json"), "{\"code\":0,\"success\":true,"
                                + "\"value\":{\"updateFlag\":true,\"extraInfo\":\"Please read {1}\",\"privacyProtocolConfigs\":"
                                + "[{\"protocolName\":\"Privacy\",\"protocolUrl\":\"https://m.finance.example/privacy\"}]}}"))
                        .build())
                .build());
        MiFinanceActivity activity = (MiFinanceActivity) AppStart.launch();
        activity.onWindowFocusChanged(true);
        AlertDialog dialog = null;
        for (long end = System.currentTimeMillis() + 5000; dialog == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (AlertDialog) activity.getSupportFragmentManager().findFragmentByTag("agreement");
        }
        dialog.getNegativeButton().performClick();

        assertEquals(MiFiVisitorActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linkExtraOpensItsPageAndANewLinkNavigatesTheHome() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiFinanceActivity.class)
                .putExtra("url", UrlConstants.APP_HOME_URL + "?id=mine");
        MiFinanceActivity activity = Robolectric.buildActivity(MiFinanceActivity.class, intent).setup().get();
        activity.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MiFiFlutterFragment home = (MiFiFlutterFragment) activity.getSupportFragmentManager().findFragmentByTag("flutter");
        assertTrue(home.getInitialRoute(), home.getInitialRoute().startsWith(UrlConstants.APP_HOME_URL + "?id=mine"));

        activity.onNewIntent(new Intent().putExtra("url", UrlConstants.APP_HOME_URL + "?id=wealth"));
        activity.reloadPage();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> sent = new ArrayList<>();
        for (Object[] message : home.getFlutterEngine().getDartExecutor().getSentMessages()) {
            MethodCall call = (MethodCall) message[1];
            sent.add(call.method + (call.arguments == null ? "" : " " + call.arguments));
        }
        assertTrue(sent.toString(), sent.get(sent.size() - 2).startsWith("navigate " + UrlConstants.APP_HOME_URL + "?id=wealth"));
        assertEquals("reload", sent.get(sent.size() - 1));
    }

    @Test
    public void forceLoginExtraAsksForTheAccountOnceTheHomeIsShown() {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAuthenticator("com.xiaomi");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiFinanceActivity.class)
                .putExtra(MiFinanceActivity.FORCE_LOGIN_KEY, true);
        MiFinanceActivity activity = Robolectric.buildActivity(MiFinanceActivity.class, intent).setup().get();
        activity.onWindowFocusChanged(true);
        // the splash shows its picture, then hands over to the home
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(AccountResultActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeSchedulesTheDailySplashAdUpdateAfterItsStartDelay() throws Exception {
        MiFinanceActivity activity = (MiFinanceActivity) AppStart.launch();
        activity.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        JobScheduler jobs = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        assertNull(jobs.getPendingJob(1));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MiFinanceActivity.INIT_DELAY));
        JobInfo update = jobs.getPendingJob(1);
        assertEquals(AdUpdateJobService.class.getName(), update.getService().getClassName());
        assertTrue(update.isPeriodic());
    }
}
