package com.xiaomi.jr.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.xiaomi.jr.account.AccountResultActivity;
import com.xiaomi.jr.app.apkdist.AppUrlConfig;
import com.xiaomi.jr.app.settings.MiuiStyleSettingActivity;
import com.xiaomi.jr.app.visitor.VisitorDescActivity;
import com.xiaomi.jr.deeplink.DeeplinkUtils;
import com.xiaomi.jr.scaffold.LinkableActivity;
import com.xiaomi.jr.scaffold.helpers.UrlConstants;
import com.xiaomi.jr.web.WebManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** The app's deep links, as the start registers them: each opens its screen, any other the generic page. */
@RunWith(RobolectricTestRunner.class)
public class MiFiDeeplinkConfigTest {

    /**
     * Opens url from caller and returns the intent it started, or null if none. A link may be
     * started from the caller or from the application, so the caller's queue is read first.
     */
    private static Intent open(Activity caller, String url) {
        DeeplinkUtils.openDeeplink(caller, null, url);
        // Routing may post to the main looper, so the queue is drained before reading what was
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(caller).getNextStartedActivity();
        return started != null ? started : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void appLinksOpenTheirScreensAndUnknownOnesTheGenericPage() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        assertEquals(MiuiStyleSettingActivity.class.getName(),
                open(caller, UrlConstants.MORE_SETTINGS_URL).getComponent().getClassName());
        assertEquals(VisitorDescActivity.class.getName(),
                open(caller, UrlConstants.VISITOR_MODEL_URL).getComponent().getClassName());
        assertEquals(MiFinanceActivity.class.getName(),
                open(caller, UrlConstants.APP_HOME_URL).getComponent().getClassName());
        assertEquals(MiFinanceActivity.class.getName(),
                open(caller, AppUrlConfig.PROFILE_URL).getComponent().getClassName());
        // The coins center host maps to an action rather than a component.
        assertEquals("com.xiaomi.action.VIEW_MILI_CENTER", open(caller, "https://m.coins-center.example/").getAction());

        Intent page = open(caller, "https://m.finance.example/loan/index.html");
        assertEquals(LinkableActivity.class.getName(), page.getComponent().getClassName());
        // A link with no registered screen falls to LinkableActivity with page_type 1 and the url
        // unchanged.
        assertEquals(1, page.getIntExtra("page_type", 0));
        assertEquals("https://m.finance.example/loan/index.html", page.getStringExtra("url"));
    }

    @Test
    public void ownSchemeLinkFromOutsideOpensItsScreen() {
        // The app's own scheme arrives through the entry activity, as it would from another app.
        Activity entry = Robolectric.buildActivity(BaseEntryActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse(UrlConstants.SCHEME_NAME + "://api.finance.example/app/moresettings"))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(entry).getNextStartedActivity();

        assertEquals(MiuiStyleSettingActivity.class.getName(), (started != null ? started
                : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).getComponent().getClassName());
    }

    @Test
    public void externalLinksGoToTheBrowserAndRedirectsOnlyToAllowedPages() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // With _target=_external the url goes to the browser unchanged, that parameter included.
        Intent browser = open(caller, "https://shop.example/item?_target=_external");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example/item?_target=_external", browser.getDataString());

        // A redirect target must fall under an allowed host, so the hosts are set before the
        // redirect calls.
        WebManager.setAllowedHosts(new ArrayList<>(Arrays.asList("finance.example")));
        Intent page = open(caller, UrlConstants.APP_REDIRECT_URL + "?from=push&url="
                + Uri.encode("https://m.finance.example/bill"));
        assertEquals(LinkableActivity.class.getName(), page.getComponent().getClassName());
        // The redirect's other query parameters are added to the target: from=push ends up as
        // ?from=push on the bill url.
        assertEquals("https://m.finance.example/bill?from=push", page.getStringExtra("url"));

        // A target outside the allowed hosts starts nothing; the toast names the merged url.
        assertNull(open(caller, UrlConstants.APP_REDIRECT_URL + "?from=push&url=" + Uri.encode("https://evil.test/x")));
        assertEquals("Untrusted redirect url: https://evil.test/x?from=push", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginAndProfileLinksFollowTheAccountAndReloginRestartsTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // the system's account page (the device's Xiaomi account authenticator)
        shadowOf(AccountManager.get(app)).addAuthenticator("com.xiaomi");
        // With the authenticator present but no account, the login link opens the account result
        // screen.
        assertEquals(AccountResultActivity.class.getName(),
                open(caller, AppUrlConfig.LOGIN_URL).getComponent().getClassName());

        // Once an account exists, the profile link opens the system's account settings action.
        shadowOf(AccountManager.get(app)).addAccount(new Account("alice", "com.xiaomi"));
        assertEquals("android.settings.XIAOMI_ACCOUNT_SYNC_SETTINGS",
                open(caller, AppUrlConfig.PASSPORT_PROFILE_URL).getAction());
        // no reminder waits, so the restart needs no calendar permission
        DeeplinkUtils.openDeeplink(caller, null, AppUrlConfig.LOGIN_URL + "?_relogin=true");
        // signed out and the cache cleared off the main thread, the app starts anew
        String restarted = null;
        // The restart comes from another thread. For up to 5 s of real time, the loop drains the
        // looper and reads the app's start queue until the home appears, skipping any earlier
        // starts.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                && !MiFinanceActivity.class.getName().equals(restarted); ) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            restarted = started != null ? started.getComponent().getClassName() : null;
        }
        assertEquals(MiFinanceActivity.class.getName(), restarted);
    }

    @Test
    public void scanPayLinkOnMiuiFallsBackToTheWebPageWithoutThePayApp() {
        // This MIUI version name makes initialize register the MIUI links.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V140");
        Application app = RuntimeEnvironment.getApplication();
        // as the app's start registers the links on MIUI
        MiFiDeeplinkConfig.initialize(app);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        // Without the pay app, the scan link opens as a web page with its url kept.
        Intent page = open(caller, "https://trade.scan-service.example/qr?c=1");
        assertNotNull(page);
        assertEquals(LinkableActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://trade.scan-service.example/qr?c=1", page.getStringExtra("url"));
    }

    @Test
    public void paymentEntryLinkOpensThePaymentScreenOfItsEntry() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        DeeplinkUtils.openDeeplink(caller, null, "https://app.wallet.example/?id=norlatix.counter&order="
                + Uri.encode("{\"tradeId\":\"t1\"}"));
        shadowOf(Looper.getMainLooper()).idle();

        // The payment screen is started for a result, so the result queue is read, not the plain
        // one.
        Intent pay = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals("com.xiaomi.action.NORLATIX_PAY_ORDER", pay.getAction());
    }
}
