package com.norlatix.bindcard.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norlatix.bindcard.model.FetchBankCardInfoResult;
import com.norlatix.bindcard.model2.BindCardCheckModel;
import com.norlatix.bindcard.model2.BindCardModel;
import com.norlatix.bindcard.model2.CheckBankCardNumModel;
import com.norlatix.bindcard.R;
import com.norlatix.bindcard.ui.BindCardActivity;
import com.norlatix.bindcard.ui.BindCardCheckInfoFragment;
import com.norlatix.bindcard.ui.BindCardInputCardNumberFragment;
import com.norlatix.bindcard.ui.BindCardSelectCardTypeFragment;
import com.norlatix.bindcard.ui.OneClickBindCardEntryFragment;
import com.norlatix.bindcard.view.BindCardAgreementCheckBox;
import com.norlatix.bindcard.view.InputNumberView;
import com.norlatix.common.account.AccountHolder;
import com.norlatix.common.data.Session;
import com.norlatix.common.data.SessionManager;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.ui.pub.TranslucentActivity;
import com.norlatix.core.internal.ApplicationWrapper;
import com.norlatix.core.internal.Framework;
import com.norlatix.core.internal.loader.BundleListLoader;
import com.norlatix.counter.model.BankCard;
import com.norlatix.counter.model.PayType;
import com.norlatix.wallet.api.ProcessInfo;
import com.norlatix.wallet.component.keyboard.SafeKeyboardView;
import com.norlatix.wallet.service.PlatformApiUtil;
import com.norlatix.wallet.ui.AppEntryActivity;
import com.xiaomi.jr.account.AccountManager2;
import com.xiaomi.jr.account.PassportAccounts;
import com.xiaomi.jr.scaffold.LinkableActivity;
import com.xiaomi.jr.scaffold.account.AccountProvider;
import com.xiaomi.jr.scaffold.cta.CtaPrefs;
import com.xiaomi.jr.start.Touch;
import com.xiaomi.jr.web.WebFragment;
import com.xiaomi.jr.web.WebManager;
import com.xiaomi.passport.accountmanager.XiaomiAccountManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import paymentserver.PaymentServer;

/**
 * One-click binding: a partner's signed link fetches the partner's card and its holder for the bind
 * steps (a bad sign binds normally); a verified user binds his bank's card on the bank's page; the bank's
 * redirect after the bind: which URLs are caught and what the page gets.
 */
@RunWith(RobolectricTestRunner.class)
public class OneClickBindCardTest {
    private static final String CALLBACK = "https://m.pay.vendor.example/intercept/bindcard/oneClickBind/callback";
    private static final String CARD = "6222020200112233446";
    private static final String PARTNER_KEY = "partner-secret";

    private final PaymentServer server = new PaymentServer();
    private Application app;
    private String host;
    /** What the page last opened by opened() was started with. */
    private Intent started;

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
        host = server.start();
        System.setProperty("norlatix.api.host", host);
        server.setSecurity(AccountManager2.getInstance().getAccountHint(app, host, "test").security);
        CtaPrefs.setForced(true);
        Framework.init(new ApplicationWrapper(app));
        BundleListLoader.getInstance().load(new String[]{"com.norlatix.bindcard"});
    }

    @After
    public void tearDown() throws Exception {
        CtaPrefs.setForced(false);
        WebManager.setAllowedHosts(new ArrayList<>(Arrays.asList(app.getResources().getStringArray(com.xiaomi.jr.R.array.web_allowed_hosts))));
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

    /** Runs the main thread until the value is there (at most 20 s). */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 1000 && value.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(value.get());
        return value.get();
    }

    /** Calls a model with a callback of this interface; gives the name of the callback's answer. */
    private static <T> String answered(Class<T> callback, Consumer<T> call) throws InterruptedException {
        AtomicReference<String> name = new AtomicReference<>();
        call.accept(callback.cast(Proxy.newProxyInstance(callback.getClassLoader(), new Class<?>[]{callback},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() != Object.class) {
                        name.compareAndSet(null, method.getName());
                    }
                    return method.getName().equals("equals") ? proxy == args[0]
                            : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : null;
                })));
        return await(name::get);
    }

    /** The bind's card-type step, reached from the partner's link (a sign that fails binds normally) by its recommended bank. */
    private BindCardSelectCardTypeFragment cardTypeStepOfThePartnersBank() throws Exception {
        String bindKey = server.oneClickKey(PARTNER_KEY, CARD, "13812345678", "Li Lei", "110101199003070011");
        BindCardActivity screen = Robolectric.buildActivity(BindCardActivity.class,
                openLink(bindKey, partnerSign("another-key", bindKey))).setup().get();
        ListView banks = screen.findViewById(R.id.ll_recommend_list_bind_card);
        await(() -> banks.getAdapter() != null && banks.getAdapter().getCount() > 0 ? banks : null);
        shadowOf(banks).performItemClick(0);
        BindCardSelectCardTypeFragment select = await(() -> fragmentOf(screen, BindCardSelectCardTypeFragment.class));
        while (shadowOf(screen).getNextStartedActivityForResult() != null) {
            // the pages the link's screens opened before
        }
        return select;
    }

    /** The page that this screen opened for its result, started. */
    private Activity opened(Activity from) throws Exception {
        started = await(() -> shadowOf(from).peekNextStartedActivityForResult()).intent;
        shadowOf(from).getNextStartedActivityForResult();
        return Robolectric.buildActivity((Class<Activity>) Class.forName(started.getComponent().getClassName()), started)
                .setup().get();
    }

    private static <F> F fragmentOf(BindCardActivity screen, Class<F> type) {
        for (Fragment step : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(step)) {
                return type.cast(step);
            }
        }
        return null;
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

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void aUserNotYetVerifiedTypesHisNameAndIdOnTheCardTypeStepAndGoesOnToHisPassword() throws Exception {
        // alice has bound no card: her partner's link offers her bank
        BindCardSelectCardTypeFragment step = cardTypeStepOfThePartnersBank();
        View select = step.getView();
        // she picks the debit type and types her name and ID into their inputs
        Touch.tap(select.findViewById(R.id.rl_debit_card_type_group));
        Touch.tap(select.<InputNumberView>findViewById(R.id.inv_name_select_card_type).getEditText());
        ((TextView) select.findFocus()).setText("Li Lei");
        Touch.tap(select.<InputNumberView>findViewById(R.id.inv_id_select_card_type).getEditText());
        ((TextView) select.findFocus()).setText("110101199003070011");
        // the agreement is ticked as it starts: she unticks and ticks it, then goes on to set her pay password
        View tick = select.findViewById(R.id.acb_select_card_type).findViewById(R.id.ll_icon_container_cb);
        Touch.tap(tick);
        Touch.tap(tick);
        assertTrue(select.<BindCardAgreementCheckBox>findViewById(R.id.acb_select_card_type).isChecked());
        Touch.tap(select.findViewById(R.id.tv_next_select_card_type));
        Activity sheet = opened(step.getActivity());
        assertNotNull(await(() -> sheet.<SafeKeyboardView>findViewById(com.xiaomi.jr.R.id.skv_pwd)));
    }

    @Test
    public void aVerifiedUserBindsThePartnersCardOnItsBanksPage() throws Exception {
        // Li Lei bound a card before (its number, his details, the SMS code): he needs no liveness check
        Session session = SessionManager.getSession(app);
        AtomicReference<String> first = new AtomicReference<>();
        PlatformApiUtil.startDefaultProcess(session, ProcessInfo.BINDCARD, "", new ApiCallback<ProcessInfo>(app) {
            @Override
            protected void handleSuccess(ProcessInfo info) {
                first.set(info.mProcessId);
            }
        });
        await(first::get);
        answered(CheckBankCardNumModel.CheckBankCardNumCallback.class,
                cb -> new CheckBankCardNumModel(session).checkBankCardNum(first.get(), "6217000010001234569", "", cb));
        answered(BindCardCheckModel.CheckBankCardInfoCallback.class, cb -> new BindCardCheckModel(session)
                .checkBankCardInfo(first.get(), "Li Lei", "110101199003070011", "IC", "", "", "", "13912345678", cb));
        assertEquals("onSuccess", answered(BindCardModel.BindCardCallback.class,
                cb -> new BindCardModel(session).bindCardWithOptions(first.get(), server.smsTo("13912345678"), false, cb)));
        // the web pages' list takes the payment server's host, as the payment layer's setting points at it
        List<String> hosts = new ArrayList<>(Arrays.asList(app.getResources().getStringArray(com.xiaomi.jr.R.array.web_allowed_hosts)));
        hosts.add(Uri.parse(host).getHost());
        WebManager.setAllowedHosts(hosts);

        // his partner's link offers his bank for one-click binding
        BindCardSelectCardTypeFragment select = cardTypeStepOfThePartnersBank();
        BindCardActivity screen = (BindCardActivity) select.getActivity();
        // his bank binds debit cards (its credit type is not supported): he picks the debit type and goes on
        Touch.tap(select.getView().findViewById(R.id.rl_debit_card_type_group));
        Touch.tap(select.getView().findViewById(R.id.tv_next_select_card_type));
        // he sets his pay password; the bind's sign then opens his bank's page
        Activity sheet = opened(screen);
        SafeKeyboardView keys = await(() -> sheet.<SafeKeyboardView>findViewById(com.xiaomi.jr.R.id.skv_pwd));
        for (char digit : "135790135790".toCharArray()) {
            Touch.tapKey(keys, String.valueOf(digit));
        }
        await(() -> sheet.isFinishing() ? sheet : null);
        shadowOf(screen).receiveResult(started, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
        LinkableActivity bank = (LinkableActivity) opened(screen);
        WebFragment page = (WebFragment) bank.getSupportFragmentManager().findFragmentByTag("web");
        String url = shadowOf(page.getWebView()).getLastLoadedUrl();
        assertNotNull(url);

        // the page shows the card; its button goes back to the wallet, which ends the page with its result
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        assertTrue(html, html.contains("card ending 3446") && html.contains(">Bind</button>"));
        Matcher button = Pattern.compile("location.href='([^']+)'").matcher(html);
        assertTrue(button.find());
        assertTrue(shadowOf(page.getWebView()).getWebViewClient().shouldOverrideUrlLoading(page.getWebView(), button.group(1)));
        await(() -> bank.isFinishing() ? bank : null);
        shadowOf(screen).receiveResult(started, shadowOf(bank).getResultCode(), shadowOf(bank).getResultIntent());

        // the callback binds the card on the server: the bind screen ends with it, among his cards there
        await(() -> screen.isFinishing() ? screen : null);
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(result.getBooleanExtra("isOneClickBind", false));
        assertEquals("3446", ((BankCard) result.getSerializableExtra("bankCard")).mCardTailNum);
        List<String> tails = new ArrayList<>();
        for (PayType card : (List<PayType>) result.getSerializableExtra("result")) {
            tails.add(card.mBankCard.mCardTailNum);
        }
        assertEquals("[4569, 3446]", tails.toString());
    }
}
