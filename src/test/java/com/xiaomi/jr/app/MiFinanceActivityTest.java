package com.xiaomi.jr.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.miui.supportlite.app.AlertDialog;
import com.xiaomi.jr.R;
import com.xiaomi.jr.account.AccountResultActivity;
import com.xiaomi.jr.ad.AdUpdateJobService;
import com.xiaomi.jr.app.flutter.MiFiFlutterFragment;
import com.xiaomi.jr.app.visitor.MiFiVisitorActivity;
import com.xiaomi.jr.common.utils.AppInfoUtils2;
import com.xiaomi.jr.scaffold.cta.CtaPrefs;
import com.xiaomi.jr.scaffold.helpers.UrlConstants;
import com.xiaomi.jr.start.AppStart;
import com.xiaomi.jr.start.BehindCheckApp;
import com.xiaomi.jr.start.ProcessExit;
import com.xiaomi.jr.start.Touch;
import com.xiaomi.jr.web.archive.ArchiveUtils;

import appserver.AppServer;

import io.flutter.plugin.common.MethodCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The launcher: its splash asks for privacy consent; accepting runs the work that waits for it
 * (doPostCTA) and hands over to the Flutter home page.
 */
@RunWith(RobolectricTestRunner.class)
public class MiFinanceActivityTest {
    /**
     * The app reads this server's address from mifi.api.host. Each test publishes what it should
     * answer.
     */
    private final AppServer server = new AppServer();

    @Before
    public void setUp() throws Exception {
        // Set before any launch, so every request of the test reaches this server.
        System.setProperty("mifi.api.host", server.start());
    }

    @After
    public void tearDown() throws Exception {
        // Cleared and stopped after each test, so no later test reads an address that no longer
        // answers.
        System.clearProperty("mifi.api.host");
        server.stop();
    }

    @Test
    public void acceptingConsentRunsPostCtaAndOpensTheFlutterHome() throws Exception {
        // First run: consent has not been given yet, so the launcher shows the "cta" dialog.
        BehindCheckApp.firstRun(RuntimeEnvironment.getApplication());
        MiFinanceActivity activity = (MiFinanceActivity) AppStart.launch();
        // The consent dialog waits for window focus.
        activity.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog consent = (AlertDialog) activity.getSupportFragmentManager().findFragmentByTag("cta");

        Touch.tap(consent.getView().findViewById(com.xiaomi.jr.scaffold.R.id.agreement_checkbox));
        Touch.tap(consent.getPositiveButton());
        // One second of looper time lets the work posted after consent run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(CtaPrefs.getPassed());
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // doPostCTA creates the notification channels, so a non-empty list shows that it ran.
        assertFalse(notifications.getNotificationChannels().isEmpty());
        MiFiFlutterFragment home = (MiFiFlutterFragment) activity.getSupportFragmentManager().findFragmentByTag("flutter");
        // The route is passed as the message so a failure shows what the home opened.
        assertTrue(home.getInitialRoute(), home.getInitialRoute().startsWith(UrlConstants.APP_HOME_URL + "?from=local"));
    }

    @Test
    public void decliningConsentEndsTheApp() throws Exception {
        BehindCheckApp.firstRun(RuntimeEnvironment.getApplication());
        MiFinanceActivity activity = (MiFinanceActivity) AppStart.launch();
        activity.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog consent = (AlertDialog) activity.getSupportFragmentManager().findFragmentByTag("cta");

        // The exit is awaited inside the watch; try-with-resources closes it even when an
        // assertion fails.
        try (ProcessExit exit = ProcessExit.watch()) {
            consent.getNegativeButton().performClick();
            // 200 ms of looper time lets the posted exit run before it is awaited.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertTrue(exit.await());
        }
        // Declining leaves consent unrecorded and the launcher finishing.
        assertFalse(CtaPrefs.getPassed());
        assertTrue(activity.isFinishing());
    }

    /** The agreement notice of the server's newest version, shown over the launcher (AgreementManager). */
    private static AlertDialog agreementNotice(MiFinanceActivity activity) {
        // The notice waits on a server reply from another thread. This polls for up to 5 s of real
        // time, draining the looper each round, and returns null if no notice appeared.
        AlertDialog dialog = null;
        for (long end = System.currentTimeMillis() + 5000; dialog == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (AlertDialog) activity.getSupportFragmentManager().findFragmentByTag("agreement");
        }
        return dialog;
    }

    @Test
    public void updatedAgreementShowsOverTheLauncherAndDisagreeingOpensTheVisitorMode() throws Exception {
        // Agreement version "2" is published, so the launch sees an updated agreement.
        server.publishAgreement("Privacy", "2", "https://m.finance.example/privacy", "Please read {1}");
        MiFinanceActivity activity = (MiFinanceActivity) AppStart.launch();
        activity.onWindowFocusChanged(true);
        agreementNotice(activity).getNegativeButton().performClick();

        assertEquals(MiFiVisitorActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreeingToTheUpdatedAgreementEndsItsNotice() throws Exception {
        server.publishAgreement("Privacy", "2", "https://m.finance.example/privacy", "Please read {1}");
        MiFinanceActivity activity = (MiFinanceActivity) AppStart.launch();
        activity.onWindowFocusChanged(true);
        agreementNotice(activity).getPositiveButton().performClick();
        // The agreement is reported from another thread, so this polls for up to 60 s until the
        // server records the version.
        for (long end = System.currentTimeMillis() + 60000; server.agreedVersion() == null
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertEquals("2", server.agreedVersion());

        // the next start asks again and is told there is nothing new to agree to
        MiFinanceActivity next = (MiFinanceActivity) AppStart.launch();
        next.onWindowFocusChanged(true);
        // After agreeing, the notice lookup waits its full 5 s and finds nothing.
        assertNull(agreementNotice(next));
        // Exactly two notice requests, one per launch: the second start asked the server again.
        assertEquals(2, java.util.Collections.frequency(server.getPaths(), "v1/agreement/notice/v3"));
    }

    @Test
    public void aNewerReleaseIsOfferedOnceTheHomeIsUpAndAForcedOneCantBePutOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A version code one above the installed one makes the release newer. The last argument is
        // what the forced-release checks below rest on.
        server.publishRelease(AppInfoUtils2.getVersionCode(app) + 1, "9.9", "https://m.finance.example/download",
                "Faster bills", true);
        MiFinanceActivity activity = (MiFinanceActivity) AppStart.launch();
        activity.onWindowFocusChanged(true);
        // The offer waits for the home's INIT_DELAY; the extra 5 s covers the splash hand-over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MiFinanceActivity.INIT_DELAY + 5000));
        // The release reply arrives on another thread, so this sleeps in real time and drains the
        // looper, for up to 60 s.
        for (long end = System.currentTimeMillis() + 60000; ShadowAlertDialog.getLatestAlertDialog() == null
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        android.app.AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Faster bills", shadowOf(offer).getMessage().toString());
        // A forced release can't be dismissed: the dialog is not cancelable and has no negative
        // button.
        assertFalse(shadowOf(offer).isCancelable());
        assertEquals(View.GONE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(activity).getNextStartedActivity();
        // Other activities may have started first; this skips to the first ACTION_VIEW, which
        // carries the download url.
        while (download != null && !Intent.ACTION_VIEW.equals(download.getAction())) {
            download = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("https://m.finance.example/download", download.getDataString());
    }

    @Test
    public void hotPatchOfTheServerIsFetchedOnceTheHomeIsUp() throws Exception {
        // Patch id 7 is published; the app must then request files/patch-7.apk.
        server.publishPatch(7, "patch-7".getBytes(StandardCharsets.UTF_8), "fixes");
        MiFinanceActivity activity = (MiFinanceActivity) AppStart.launch();
        activity.onWindowFocusChanged(true);
        // the home's start work runs INIT_DELAY after the splash; the patch file is asked for on its own thread
        for (long end = System.currentTimeMillis() + 60000; !server.getPaths().contains("files/patch-7.apk")
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            // Real time passes for the download thread while the looper clock moves 100 ms per
            // round, so INIT_DELAY is eventually reached.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(7, com.xiaomi.jr.tinkerpatch.TinkerPatchManager.patchId);
        assertTrue(server.getPaths().contains("files/patch-7.apk"));
    }

    @Test
    public void startInstallsTheNewerWebPackage() throws Exception {
        // A one-entry zip whose path begins with the page's host, the same host that lookup is
        // asked for below.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("m.example.com/shop/index.html"));
            out.write("<p>shop</p>".getBytes(StandardCharsets.UTF_8));
        }
        server.publishArchive(zip.toByteArray());
        // Nothing is installed before the launch, so a later non-null lookup shows the package was
        // fetched and installed.
        assertNull(ArchiveUtils.lookup("https://m.example.com/shop/"));

        // the splash hands over to the home, which looks for a newer package
        AppStart.launch().onWindowFocusChanged(true);
        for (long end = System.currentTimeMillis() + 60000; ArchiveUtils.lookup("https://m.example.com/shop/") == null
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNotNull(ArchiveUtils.lookup("https://m.example.com/shop/"));
    }

    @Test
    public void linkExtraOpensItsPageAndANewLinkNavigatesTheHome() {
        // The url extra becomes the home's initial route.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiFinanceActivity.class)
                .putExtra("url", UrlConstants.APP_HOME_URL + "?id=mine");
        MiFinanceActivity activity = Robolectric.buildActivity(MiFinanceActivity.class, intent).setup().get();
        activity.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MiFiFlutterFragment home = (MiFiFlutterFragment) activity.getSupportFragmentManager().findFragmentByTag("flutter");
        assertTrue(home.getInitialRoute(), home.getInitialRoute().startsWith(UrlConstants.APP_HOME_URL + "?id=mine"));

        // The new link reaches the home only after reloadPage.
        activity.onNewIntent(new Intent().putExtra("url", UrlConstants.APP_HOME_URL + "?id=wealth"));
        activity.reloadPage();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> sent = new ArrayList<>();
        // Each sent message holds a MethodCall at index 1; its method and arguments are joined
        // into one string per message.
        for (Object[] message : home.getFlutterEngine().getDartExecutor().getSentMessages()) {
            MethodCall call = (MethodCall) message[1];
            sent.add(call.method + (call.arguments == null ? "" : " " + call.arguments));
        }
        // The last two messages must be navigate to the new link, then reload, in that order.
        assertTrue(sent.toString(), sent.get(sent.size() - 2).startsWith("navigate " + UrlConstants.APP_HOME_URL + "?id=wealth"));
        assertEquals("reload", sent.get(sent.size() - 1));
    }

    @Test
    public void forceLoginExtraAsksForTheAccountOnceTheHomeIsShown() throws Exception {
        // Registers the Xiaomi authenticator, so the forced login has an account type to ask for.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAuthenticator("com.xiaomi");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiFinanceActivity.class)
                .putExtra(MiFinanceActivity.FORCE_LOGIN_KEY, true);
        MiFinanceActivity activity = Robolectric.buildActivity(MiFinanceActivity.class, intent).setup().get();
        activity.onWindowFocusChanged(true);
        // the splash shows its picture, then hands over to the home, which asks for the account
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // peek leaves the intent in the queue for the assert below to take.
        for (long end = System.currentTimeMillis() + 60000; shadowOf(activity).peekNextStartedActivity() == null
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertEquals(AccountResultActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeSchedulesTheDailySplashAdUpdateAfterItsStartDelay() throws Exception {
        MiFinanceActivity activity = (MiFinanceActivity) AppStart.launch();
        activity.onWindowFocusChanged(true);
        // the splash hands over to the home (its container gone) once its background steps are done;
        // the home's delay starts then
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The splash container hides once the hand-over is done, and the home's delay counts from
        // then.
        for (long end = System.currentTimeMillis() + 60000; activity.findViewById(R.id.splash_container).isShown()
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        JobScheduler jobs = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        // Job 1 must not be scheduled before INIT_DELAY has passed since the hand-over.
        assertNull(jobs.getPendingJob(1));

        // Advancing the looper by exactly INIT_DELAY is enough to schedule the periodic ad update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MiFinanceActivity.INIT_DELAY));
        JobInfo update = jobs.getPendingJob(1);
        assertEquals(AdUpdateJobService.class.getName(), update.getService().getClassName());
        assertTrue(update.isPeriodic());
    }
}
