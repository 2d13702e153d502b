package com.norlatix.bindcard.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;

import com.norlatix.bindcard.model.FetchBankCardInfoResult;
import com.norlatix.bindcard.R;
import com.norlatix.bindcard.ui.BindCardActivity;
import com.norlatix.bindcard.ui.BindCardCheckInfoFragment;
import com.norlatix.bindcard.ui.BindCardInputCardNumberFragment;
import com.norlatix.bindcard.ui.OneClickBindCardEntryFragment;
import com.norlatix.bindcard.view.InputNumberView;
import com.norlatix.common.account.AccountHolder;
import com.norlatix.common.ui.pub.TranslucentActivity;
import com.norlatix.core.internal.ApplicationWrapper;
import com.norlatix.core.internal.Framework;
import com.norlatix.core.internal.loader.BundleListLoader;
import com.norlatix.wallet.ui.AppEntryActivity;
import com.xiaomi.jr.account.AccountManager2;
import com.xiaomi.jr.account.PassportAccounts;
import com.xiaomi.jr.scaffold.account.AccountProvider;
import com.xiaomi.jr.scaffold.cta.CtaPrefs;
import com.xiaomi.passport.accountmanager.XiaomiAccountManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import paymentserver.PaymentServer;

/**
 * One-click binding: a partner's signed link fetches the partner's card and its holder for the bind
 * steps (a bad sign binds normally); the bank's redirect after the bind: which URLs are caught and
 * what the page gets.
 */
@RunWith(RobolectricTestRunner.class)
public class OneClickBindCardTest {
    private static final String CALLBACK = "https://m.pay.vendor.example/intercept/bindcard/oneClickBind/callback";
    private static final String CARD = "6222020200112233446";
    private static final String PARTNER_KEY = "partner-secret";

    private final PaymentServer server = new PaymentServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        // alice is signed in; the consent is settled, so a link goes straight to its entry
        app = RuntimeEnvironment.getApplication();
        XiaomiAccountManager.setup(app, false).addAccountEntered("alice", "pass-token");
        PassportAccounts accounts = new PassportAccounts(app);
        AccountProvider.setAccount(accounts);
        AccountHolder.setAccount(accounts);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b")};
        String host = server.start();
        System.setProperty("norlatix.api.host", host);
        server.setSecurity(AccountManager2.getInstance().getAccountHint(app, host, "test").security);
        CtaPrefs.setForced(true);
        Framework.init(new ApplicationWrapper(app));
        BundleListLoader.getInstance().load(new String[]{"com.norlatix.bindcard"});
    }

    @After
    public void tearDown() throws Exception {
        CtaPrefs.setForced(false);
        XiaomiAccountManager.setup(app, false).removeXiaomiAccount(null, null);
        System.clearProperty("norlatix.api.host");
        server.stop();
    }

    /** Opens the partner's link for its key with this sign; gives the screen that its relay step opens next. */
    private Intent openLink(String bindKey, String sign) throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("norlatix://walletapp?id=norlatix.oneClickBindCard&bindKey="
                + bindKey + "&sign=" + sign)).setClass(app, AppEntryActivity.class);
        AppEntryActivity entry = Robolectric.buildActivity(AppEntryActivity.class, link).setup().get();
        Intent relay = shadowOf(entry).getNextStartedActivity();
        assertEquals(OneClickBindCardEntryFragment.class.getName(), relay.getStringExtra("fragment"));
        TranslucentActivity screen = Robolectric.buildActivity(TranslucentActivity.class, relay).setup().get();
        Intent next = null;
        for (int i = 0; i < 1000 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            next = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull(server.getPaths().toString(), next);
        assertTrue(server.getPaths().contains("api/oneClick/bind"));
        return next;
    }

    /** The partner's sign of its bind key: hex HMAC-SHA256 under the partner's key. */
    private static String partnerSign(String key, String bindKey) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return String.format("%064x", new BigInteger(1, mac.doFinal(bindKey.getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void thePartnersLinkFetchesItsCardAndHolderForTheBindSteps() throws Exception {
        String bindKey = server.oneClickKey(PARTNER_KEY, CARD, "13812345678", "Li Lei", "110101199003070011");
        Intent next = openLink(bindKey, partnerSign(PARTNER_KEY, bindKey));

        assertEquals(BindCardCheckInfoFragment.class.getName(), next.getStringExtra("fragment"));
        FetchBankCardInfoResult card = (FetchBankCardInfoResult) next.getBundleExtra("fragmentArguments")
                .getSerializable("oneClickCardInfo");
        assertEquals(CARD, card.mOneClickBankCardNo);
        assertEquals("Li Lei", card.mOneClickRealName);
        assertEquals("IC", card.mCertType.getCertType());
        // the step shows the holder's phone, masked and fixed
        BindCardActivity step = Robolectric.buildActivity(BindCardActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        InputNumberView phone = step.findViewById(R.id.inv_phone_check_info);
        assertEquals("138****5678", phone.getInputText());
    }

    @Test
    public void aLinkWithABadSignBindsNormally() throws Exception {
        String bindKey = server.oneClickKey(PARTNER_KEY, CARD, "13812345678", "Li Lei", "110101199003070011");
        Intent next = openLink(bindKey, partnerSign("another-key", bindKey));

        assertEquals(BindCardInputCardNumberFragment.class.getName(), next.getStringExtra("fragment"));
        assertNotNull(next.getBundleExtra("fragmentArguments").getString("processId"));
    }

    @Test
    public void onlyThePayHostsCallbackPathIsCaught() throws Exception {
        OneClickBindCard.CallbackUrlMatcher matcher = new OneClickBindCard.CallbackUrlMatcher();
        assertTrue(matcher.match(CALLBACK + "?bindId=b-1"));
        assertFalse(matcher.match(CALLBACK + "/"));
        assertFalse(matcher.match("https://bank.example/intercept/bindcard/oneClickBind/callback"));

        JSONObject data = new JSONObject(new OneClickBindCard.UrlResultParser()
                .getResponseData(CALLBACK + "?bindId=b-1&result=ok"));
        assertEquals("b-1", data.getString("bindId"));
        assertEquals("ok", data.getString("result"));
    }
}
