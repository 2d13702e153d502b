package com.norlatix.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.norlatix.bindcard.model2.BindCardCheckModel;
import com.norlatix.bindcard.model2.BindCardModel;
import com.norlatix.bindcard.model2.CheckBankCardNumModel;
import com.norlatix.bindcard.model.CheckBankCardResult;
import com.norlatix.bindcard.ui.BindCardActivity;
import com.norlatix.bindcard.ui.BindCardCheckInfoFragment;
import com.norlatix.bindcard.ui.CheckSmsFragment;
import com.norlatix.bindcard.view.InputNumberView;
import com.norlatix.common.ui.pub.TranslucentActivity;
import com.norlatix.codepay.api.PayApi;
import com.norlatix.codepay.model.PaymentContext;
import com.norlatix.codepay.ui.CodePayActivity;
import com.norlatix.codepay.ui.CodePayCheckSmsFragment;
import com.norlatix.codepay.ui.CodePayConfirmFragment;
import com.norlatix.codepay.model.TradeParams;
import com.norlatix.common.account.AccountHolder;
import com.norlatix.common.data.CryptoUtils;
import com.norlatix.common.data.Session;
import com.norlatix.common.data.SessionManager;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.counter.component.pub.AgreementCheckBox;
import com.norlatix.common.ui.pub.CommonActivity;
import com.norlatix.counter.model.BankCard;
import com.norlatix.counter.model.PayType;
import com.norlatix.counter.ui.CounterEntryActivity;
import com.norlatix.counter.ui.CheckPasswordFragment;
import com.norlatix.counter.ui.CounterFragment;
import com.norlatix.counter.ui.CouponListFragment;
import com.norlatix.counter.ui.pay.QrEntryActivity;
import com.norlatix.counter.ui.PayTypeListFragment;
import com.norlatix.installment.InstallmentEntryActivity;
import com.norlatix.installment.ui.InstallmentListFragment;
import com.norlatix.traderecord.data.TradeRecord;
import com.norlatix.traderecord.ui.TradeRecordListFragment;
import com.norlatix.transfer.ui.TransferAmountFragment;
import com.norlatix.transfer.ui.TransferUserVerifyFragment;
import com.norlatix.wallet.api.PayTypeListTask;
import com.norlatix.wallet.api.ProcessInfo;
import com.norlatix.wallet.component.edit.PasswordView;
import com.norlatix.wallet.component.keyboard.SafeKeyboardView;
import com.norlatix.wallet.service.PlatformApiUtil;
import com.norlatix.wallet.ui.BottomSheetActivity;
import com.norlatix.wallet.ui.VerifyBankCardInfoFragment;
import com.norlatix.bindcard.view.NewInputNumberView;
import com.xiaomi.jr.web.WebManager;
import com.xiaomi.jr.account.AccountManager2;
import com.xiaomi.jr.R;
import com.xiaomi.jr.account.PassportAccounts;
import com.xiaomi.jr.scaffold.account.AccountProvider;
import com.xiaomi.jr.start.Touch;
import com.xiaomi.passport.accountmanager.XiaomiAccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Supplier;

import password.model.CheckPasswordModel;
import password.model.SetPasswordModel;
import paymentserver.PaymentServer;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/** The wallet's jobs against the payment server's stand-in: binding a card, the pay password, checkout and the trade records. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    private static final String CARD = "6222020200112233446";
    private static final String PHONE = "13812345678";

    private final PaymentServer server = new PaymentServer();
    private final ExecutorService requests = Executors.newCachedThreadPool();
    /** One permit each time a background step of the payment code ends. */
    private final Semaphore stepsDone = new Semaphore(0);
    private Application app;
    private Session session;
    private String host;
    /** What the page last opened by opened() was started with. */
    private Intent started;
    /** The counter's entry that checkout() opened. */
    private CounterEntryActivity counter;

    @Before
    public void setUp() throws Exception {
        // alice is signed in; requests carry the app's signature, which an installed app always has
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
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.from(step -> requests.execute(() -> {
            try {
                step.run();
            } finally {
                stepsDone.release();
            }
        })));
        session = SessionManager.getSession(app);
    }

    @After
    public void tearDown() throws Exception {
        RxJavaHooks.reset();
        XiaomiAccountManager.setup(app, false).removeXiaomiAccount(null, null);
        System.clearProperty("norlatix.api.host");
        server.stop();
        requests.shutdownNow();
    }

    /** Runs the main thread until the value is there (at most 60 s), waiting on the background steps; Retrofit's own calls answer on the main thread. */
    private <T> T await(Supplier<T> value) throws Exception {
        for (int i = 0; i < 1200 && value.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (value.get() == null) {
                stepsDone.tryAcquire(50, TimeUnit.MILLISECONDS);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(server.getPaths().toString(), value.get());
        return value.get();
    }

    /** Calls a model with a callback of this interface; returns the name and arguments of the callback's answer. */
    private <T> Object[] step(Class<T> callback, Consumer<T> call) throws Exception {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        call.accept(callback.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{callback},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() != Object.class) {
                        Object[] named = new Object[1 + (args == null ? 0 : args.length)];
                        named[0] = method.getName();
                        System.arraycopy(args == null ? named : args, 0, named, 1, named.length - 1);
                        answer.compareAndSet(null, named);
                    }
                    return method.getName().equals("equals") ? proxy == args[0]
                            : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : null;
                })));
        return await(answer::get);
    }

    /** An ApiCallback that keeps the answer, or the error code as a number. */
    private static final class Answer<T extends NorlatixResponse> extends ApiCallback<T> {
        final AtomicReference<Object> got = new AtomicReference<>();

        Answer(Application app) {
            super(app);
        }

        @Override
        protected void handleSuccess(T response) {
            got.compareAndSet(null, response);
        }

        @Override
        protected void handleError(int errCode, String errDesc, Throwable t) {
            got.compareAndSet(null, errCode);
        }
    }

    private String startProcess(String type) throws Exception {
        Answer<ProcessInfo> started = new Answer<>(app);
        PlatformApiUtil.startDefaultProcess(session, type, "", started);
        return ((ProcessInfo) await(started.got::get)).mProcessId;
    }

    /** Binds CARD as the user does: its number, the holder's details, then the SMS code sent to the phone. */
    private BankCard bindCard() throws Exception {
        String processId = startProcess(ProcessInfo.BINDCARD);
        assertEquals("onSuccess", step(CheckBankCardNumModel.CheckBankCardNumCallback.class,
                cb -> new CheckBankCardNumModel(session).checkBankCardNum(processId, CARD, "", cb))[0]);
        assertEquals("onSuccess", step(BindCardCheckModel.CheckBankCardInfoCallback.class,
                cb -> new BindCardCheckModel(session).checkBankCardInfo(processId, "Alice Lin",
                        "110101199003071234", "IC", "", "", "", PHONE, cb))[0]);
        Object[] bound = step(BindCardModel.BindCardCallback.class,
                cb -> new BindCardModel(session).bindCardWithOptions(processId, server.smsTo(PHONE), false, cb));
        assertEquals("onSuccess", bound[0]);
        return (BankCard) bound[1];
    }

    @Test
    public void aBoundCardIsListedToRechargeFrom() throws Exception {
        BankCard card = bindCard();

        String processId = startProcess(ProcessInfo.RECHARGE);
        Answer<PayTypeListTask> listed = new Answer<>(app);
        PlatformApiUtil.loadFastDebitList(processId, ProcessInfo.RECHARGE, false, listed);
        PayType first = ((PayTypeListTask) await(listed.got::get)).mPayTypes.get(0);
        assertEquals(card.mBindId, first.mBankCard.mBindId);
        assertEquals("3446", first.mBankCard.mCardTailNum);
    }

    @Test
    public void aWrongSmsCodeBindsNoCard() throws Exception {
        String processId = startProcess(ProcessInfo.BINDCARD);
        step(CheckBankCardNumModel.CheckBankCardNumCallback.class,
                cb -> new CheckBankCardNumModel(session).checkBankCardNum(processId, CARD, "", cb));
        step(BindCardCheckModel.CheckBankCardInfoCallback.class, cb -> new BindCardCheckModel(session)
                .checkBankCardInfo(processId, "Alice Lin", "110101199003071234", "IC", "", "", "", PHONE, cb));
        String wrong = server.smsTo(PHONE).equals("000000") ? "111111" : "000000";
        assertEquals("onSmsError", step(BindCardModel.BindCardCallback.class,
                cb -> new BindCardModel(session).bindCardWithOptions(processId, wrong, false, cb))[0]);
    }

    @Test
    public void aPayPasswordSetIsTheOneChecked() throws Exception {
        String setting = startProcess(ProcessInfo.CHANGE_PAYPASS);
        assertEquals("onSuccess", step(SetPasswordModel.SetPasswordCallback.class,
                cb -> new SetPasswordModel(session).setPassword(setting, "135790", cb))[0]);

        String paying = startProcess(ProcessInfo.PAY);
        assertEquals("onSuccess", step(CheckPasswordModel.CheckPasswordCallback.class,
                cb -> new CheckPasswordModel(session).checkPassword(paying, "135790", cb))[0]);
        Object[] wrong = step(CheckPasswordModel.CheckPasswordCallback.class,
                cb -> new CheckPasswordModel(session).checkPassword(paying, "246800", cb));
        assertEquals("onError", wrong[0]);
        assertEquals(2010003, wrong[1]);
    }

    /** The counter's pay page for this order (entry norlatix.counter's intent); counter and started are its entry and the page's intent. */
    private CounterFragment checkout(String order) throws Exception {
        Intent intent = new Intent("com.xiaomi.action.NORLATIX_PAY_ORDER").setClass(app, CounterEntryActivity.class)
                .putExtra("order", order);
        counter = Robolectric.buildActivity(CounterEntryActivity.class, intent).setup().get();
        started = shadowOf(counter).getNextStartedActivityForResult().intent;
        BottomSheetActivity host = Robolectric.buildActivity(BottomSheetActivity.class, started).setup().get();
        return await(() -> fragmentOf(host, CounterFragment.class));
    }

    /** alice's pay password, set as the keypad sends it (its digits hashed twice). */
    private void setPayPassword(String digits) throws Exception {
        String setting = startProcess(ProcessInfo.CHANGE_PAYPASS);
        step(SetPasswordModel.SetPasswordCallback.class, cb -> new SetPasswordModel(session)
                .setPassword(setting, CryptoUtils.hash(CryptoUtils.hash(digits)), cb));
    }

    /** Pays the counter page's trade, which the test marks paid, with the card and the pay password; returns its closed screen. */
    private Activity payAtTheCounter(Activity sheet) throws Exception {
        typeThePayPassword(sheet);
        return await(() -> sheet.isFinishing() ? sheet : null);
    }

    /** Marks the counter page's trade paid, taps its pay button and types the pay password on the keypad, by touch. */
    private void typeThePayPassword(Activity sheet) throws Exception {
        CounterFragment pay = await(() -> fragmentOf(sheet, CounterFragment.class));
        server.markPaid(pay.getArguments().getString("processId"));
        // the pay button shows once the counter has its pay types
        Touch.tap(await(() -> pay.getView().findViewById(R.id.btn_next).isShown() ? pay.getView().findViewById(R.id.btn_next) : null));
        type(await(() -> fragmentOf(sheet, CheckPasswordFragment.class) == null ? null
                : (SafeKeyboardView) sheet.findViewById(R.id.skv_pwd)), "135790");
    }

    /** Pays in the counter that from opened in its wrapper's screen; returns from, given the wrapper's result. */
    private Activity payInTheWrapper(Activity from) throws Exception {
        Activity wrapper = opened(from);
        Intent wrapperIntent = started;
        Activity sheet = payAtTheCounter(opened(wrapper));
        // the pay step's jump back reaches the wrapper in its screen, which ends with the step's result
        shadowOf(wrapper).receiveResult(started, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
        assertTrue(wrapper.isFinishing());
        shadowOf(from).receiveResult(wrapperIntent, shadowOf(wrapper).getResultCode(), shadowOf(wrapper).getResultIntent());
        return from;
    }

    @Test
    public void aPaidRechargeEndsItsScreenWithSuccess() throws Exception {
        bindCard();
        setPayPassword("135790");
        Activity recharge = entered("norlatix.balanceRecharge", new Bundle());
        // the form shows once the page has its process and pay types; over the server's once-limit confirm stays off and the tip warns
        EditText amount = await(() -> recharge.findViewById(R.id.amount_edit).isShown() ? recharge.findViewById(R.id.amount_edit) : null);
        View confirm = recharge.findViewById(R.id.confirm_btn);
        amount.setText("6000");
        assertFalse(confirm.isEnabled());
        assertTrue(shows(recharge.findViewById(R.id.tip), "over the limit for one recharge"));
        amount.setText("12");
        Touch.tap(await(() -> confirm.isEnabled() ? confirm : null));

        payInTheWrapper(recharge);
        assertTrue(recharge.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recharge).getResultCode());
    }

    @Test
    public void aPaidOrderEndsTheCounterWithSuccess() throws Exception {
        bindCard();
        setPayPassword("135790");
        // the order is paid with alice's coupon, which its row's arrow opens the list of
        server.coupon(AccountManager2.getUserId(), "c-1", "1.00 off", 100);
        CounterFragment pay = checkout("{\"orderId\":\"o-10\",\"title\":\"Cake\",\"totalFee\":900}");
        View arrow = await(() -> pay.getView().findViewById(R.id.coupon_arrow).isShown() ? pay.getView().findViewById(R.id.coupon_arrow) : null);
        assertMarkShows(arrow);
        Touch.tap(arrow);
        CouponListFragment coupons = await(() -> fragmentOf(pay.getActivity(), CouponListFragment.class));
        Touch.tap(await(() -> row(coupons.getView().findViewById(android.R.id.list), "1.00 off")));
        await(() -> fragmentOf(pay.getActivity(), CouponListFragment.class) == null ? pay : null);
        Activity sheet = payAtTheCounter(pay.getActivity());

        shadowOf(counter).receiveResult(started, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
        assertTrue(counter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(counter).getResultCode());
        assertEquals("paid", shadowOf(counter).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void aPaidQrOrderEndsItsScreenWithThePayResult() throws Exception {
        bindCard();
        setPayPassword("135790");
        Intent scan = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.wallet.example/qrpay/ABCDEFGHIJ0123456789?totalFee=700"));
        QrEntryActivity entry = Robolectric.buildActivity(QrEntryActivity.class, scan).setup().get();
        Activity qr = payInTheWrapper(opened(entry));
        assertTrue(qr.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(qr).getResultCode());
        assertEquals("paid", shadowOf(qr).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void theCounterWrapperOpensTheCounterWithTheFingerprintItChecked() throws Exception {
        // the caller's stale flag says yes; alice has no fingerprint, which the wrapper's check finds
        Bundle args = new Bundle();
        args.putString("processId", startProcess(ProcessInfo.PAY));
        args.putBoolean("canUseFinger", true);
        Activity wrapper = entered("norlatix.counterWraper", args);
        Intent sheet = await(() -> shadowOf(wrapper).peekNextStartedActivityForResult() == null ? null
                : shadowOf(wrapper).peekNextStartedActivityForResult().intent);
        assertFalse(sheet.getBundleExtra("fragmentArguments").getBoolean("canUseFinger"));
    }

    @Test
    public void aCounterCardPaymentAskingForTheSmsCodeIsPaidWithItAndShowsItsResult() throws Exception {
        bindCard();
        setPayPassword("135790");
        // an order above the stand-in's limit: the card's payment asks for the SMS code sent to the card's phone
        Activity sheet = checkout("{\"orderId\":\"o-11\",\"title\":\"Bike\",\"totalFee\":60000}").getActivity();
        typeThePayPassword(sheet);
        Activity sms = opened(sheet);
        View step = await(() -> fragmentOf(sms, com.norlatix.counter.ui.CheckSmsFragment.class) == null ? null
                : fragmentOf(sms, com.norlatix.counter.ui.CheckSmsFragment.class).getView());
        EditText code = step.findViewById(R.id.sms_captcha);
        String sent = server.smsTo(PHONE);
        code.setText(sent.equals("000000") ? "111111" : "000000");
        Touch.tap(step.findViewById(R.id.button));
        await(() -> step.findViewById(R.id.error_view).isShown() ? step : null);

        // the right code pays; the SMS step's screen ends, and the result page stays shown
        code.setText(sent);
        Touch.tap(step.findViewById(R.id.button));
        assertTrue(resultPageAfter(sms).isShown());
    }

    // at a phone's size: the CVV2 step holds the expiry date and CVV2 with their FAQ icons, and its confirm button
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void aCounterCreditCardPaymentAskingForItsCvv2IsPaidWithTheCardsOwnAndShowsItsResult() throws Exception {
        // a credit card, bound with its CVV2 (123) and expiry date (08/29)
        String processId = startProcess(ProcessInfo.BINDCARD);
        step(CheckBankCardNumModel.CheckBankCardNumCallback.class,
                cb -> new CheckBankCardNumModel(session).checkBankCardNum(processId, "4111111111111111", "", cb));
        step(BindCardCheckModel.CheckBankCardInfoCallback.class, cb -> new BindCardCheckModel(session)
                .checkBankCardInfo(processId, "Alice Lin", "110101199003071234", "IC", "123", "29", "08", PHONE, cb));
        assertEquals("onSuccess", step(BindCardModel.BindCardCallback.class,
                cb -> new BindCardModel(session).bindCardWithOptions(processId, server.smsTo(PHONE), false, cb))[0]);
        setPayPassword("135790");

        // the card's payment asks for its CVV2 and expiry date: a wrong CVV2 is refused, the result page telling so;
        // the order paid again with the card's own CVV2 is paid
        for (String cvv2 : new String[]{"321", "123"}) {
            Activity sheet = checkout("{\"orderId\":\"o-12\",\"title\":\"Lamp\",\"totalFee\":12000}").getActivity();
            typeThePayPassword(sheet);
            Activity check = opened(sheet);
            View step = await(() -> fragmentOf(check, com.norlatix.counter.ui.CounterCheckCvv2Fragment.class) == null ? null
                    : fragmentOf(check, com.norlatix.counter.ui.CounterCheckCvv2Fragment.class).getView());
            // each FAQ icon tells what its input takes, in a dialog whose one button (OK) closes it
            Touch.tap(step.findViewById(R.id.expired_faq));
            closeTheFaq(R.string.norlatix_faq_dialog_valid_title);
            Touch.tap(step.findViewById(R.id.cvv_faq));
            closeTheFaq(R.string.norlatix_faq_dialog_cvv2_title);
            Touch.tap(step.findViewById(R.id.expired_edit));
            ((EditText) step.findViewById(R.id.expired_edit)).setText("0829");
            Touch.tap(step.findViewById(R.id.cvv_edit));
            ((EditText) step.findViewById(R.id.cvv_edit)).setText(cvv2);
            Touch.tap(step.findViewById(R.id.button));

            // the step's screen ends, and the result page stays shown
            View shown = resultPageAfter(check);
            assertTrue(shown.isShown());
            String summary = ((TextView) shown.findViewById(R.id.status_summary)).getText().toString();
            assertTrue(summary, cvv2.equals("123") ? summary.equals(app.getString(R.string.norlatix_pay_result_success)) : summary.contains("does not match"));
        }
    }

    /** The FAQ dialog shown, with this title: no button but its OK shows, and OK closes it. */
    private void closeTheFaq(int title) {
        android.app.Dialog faq = ShadowDialog.getLatestDialog();
        assertTrue(shows(faq.getWindow().getDecorView(), app.getString(title)));
        assertFalse(faq.findViewById(R.id.button1).isShown());
        Touch.tap(faq.findViewById(R.id.button2));
        assertFalse(faq.isShowing());
    }

    /** The result page that a counter step's screen opens as it ends, built as the system starts it, still shown. */
    private View resultPageAfter(Activity step) throws Exception {
        await(() -> step.isFinishing() ? step : null);
        Intent result = shadowOf(step).getNextStartedActivity();
        assertEquals(com.norlatix.counter.ui.ResultFragment.class.getName(), result.getStringExtra("fragment"));
        Activity page = Robolectric.buildActivity(CommonActivity.class, result).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());
        return fragmentOf(page, com.norlatix.counter.ui.ResultFragment.class).getView();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        return find(view, text) != null;
    }

    /** The row of the list that shows text. */
    private static View row(View list, String text) {
        View view = find(list, text);
        while (view != null && view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The page that from started for its result, built as the system starts it. */
    @SuppressWarnings("unchecked")
    private Activity opened(Activity from) throws Exception {
        started = await(() -> shadowOf(from).peekNextStartedActivityForResult() == null ? null
                : shadowOf(from).peekNextStartedActivityForResult().intent);
        shadowOf(from).getNextStartedActivityForResult();
        return Robolectric.buildActivity((Class<Activity>) Class.forName(started.getComponent().getClassName()), started)
                .setup().get();
    }

    /** The page that an entry opens for its result. */
    private Activity entered(String id, Bundle args) throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(id, EntryManager.getInstance().enterEntry(id, caller, args, 3));
        return opened(caller);
    }

    private static <F extends Fragment> F fragmentOf(Activity host, Class<F> type) {
        for (Fragment fragment : ((FragmentActivity) host).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    @Test
    public void checkoutOffersTheBoundCardAndTheOrderIsInTheRecords() throws Exception {
        BankCard card = bindCard();
        CounterFragment pay = checkout("{\"orderId\":\"o-7\",\"title\":\"Coffee\",\"totalFee\":1200}");
        // the sheet's window is see-through: its step's words lie on an opaque background of the screen's own
        View back = pay.getView();
        while (back.getBackground() == null) back = (View) back.getParent();
        assertEquals(android.graphics.PixelFormat.OPAQUE, back.getBackground().getOpacity());
        assertTrue(server.getPaths().contains("api/v4/trade/create"));
        assertTrue(shows(pay.getView(), card.mBankName));

        Intent records = new Intent(app, CommonActivity.class).putExtra("fragment", TradeRecordListFragment.class.getName());
        CommonActivity screen = Robolectric.buildActivity(CommonActivity.class, records).setup().get();
        ListView list = screen.findViewById(com.norlatix.traderecord.R.id.list);
        TradeRecord record = (TradeRecord) await(() -> list.getAdapter().getCount() > 0 ? list.getAdapter().getItem(0) : null);
        assertEquals("Coffee", record.productName);
        assertEquals(1200, record.tradeAmount);
        assertEquals(TradeRecord.STATUS_PROCESSING, record.tradeStatus);
        // its time as the date pattern puts it
        View shown = list.getAdapter().getView(0, null, list);
        String time = ((TextView) shown.findViewById(R.id.record_time)).getText().toString();
        assertTrue(time, time.matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}"));
    }

    @Test
    public void checkoutsPayMethodListOffersTheBoundCardAndTakesItsChoice() throws Exception {
        BankCard card = bindCard();
        CounterFragment pay = checkout("{\"orderId\":\"o-8\",\"title\":\"Tea\",\"totalFee\":500}");
        com.xiaomi.jr.start.Touch.tap(pay.getView().findViewById(R.id.payType_click_area));
        PayTypeListFragment list = await(() -> fragmentOf(pay.getActivity(), PayTypeListFragment.class));

        View rows = list.getView().findViewById(R.id.pay_type_list);
        View bound = await(() -> row(rows, card.mBankName));
        // the card the counter pays with is the row marked as chosen
        assertTrue(bound.findViewById(R.id.radio).isSelected());
        assertMarkShows(bound.findViewById(R.id.radio));
        Touch.tap(bound);
        await(() -> fragmentOf(pay.getActivity(), PayTypeListFragment.class) == null ? pay : null);
        assertTrue(shows(pay.getView(), card.mBankName));
    }

    @Test
    public void chooseBankCardGivesBackTheCardPicked() throws Exception {
        BankCard card = bindCard();
        Bundle args = new Bundle();
        args.putString("processId", startProcess(ProcessInfo.RECHARGE));
        Activity page = entered("norlatix.chooseBankCard", args);
        Activity chooser = opened(page);
        View rows = chooser.findViewById(R.id.pay_type_list);
        await(() -> row(rows, card.mBankName)).performClick();
        await(() -> chooser.isFinishing() ? chooser : null);

        shadowOf(page).receiveResult(started, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertTrue(page.isFinishing());
        assertEquals(card.mBindId, ((BankCard) shadowOf(page).getResultIntent().getSerializableExtra("bankCard")).mBindId);
    }

    @Test
    public void partnerAutoPayOffersTheBoundCard() throws Exception {
        BankCard card = bindCard();
        Bundle args = new Bundle();
        args.putString("requestData", "{\"merchant\":\"m-1\"}");
        Activity page = entered("norlatix.partnerChooseBankCard", args);
        Activity chooser = opened(page);
        View rows = chooser.findViewById(R.id.pay_type_list);
        await(() -> row(rows, card.mBankName)).performClick();
        await(() -> chooser.isFinishing() ? chooser : null);

        // the card picked goes on to the identity check, then is submitted and handed back to the partner
        shadowOf(page).receiveResult(started, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        await(() -> page.isFinishing() ? page : null);
        assertTrue(server.getPaths().contains("api/user/identity/info"));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(shadowOf(page).getResultIntent().getStringExtra("responseData").contains(card.mBindId));
    }

    /** Signs name in, as the login page does; the server reads the new sign-in's key. */
    private void signIn(String name) throws Exception {
        XiaomiAccountManager.setup(app, false).addAccountEntered(name, "pass-token");
        server.setSecurity(AccountManager2.getInstance().refreshAccountHint(app, host, "test").security);
        session = SessionManager.getSession(app);
    }

    // at a phone's size: the amount page holds the traders, the arrival times and the amount
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void aNewPayeeFoundByPhoneOpensTheAmountPageWithBothTraders() throws Exception {
        signIn("bob");
        bindCard();
        signIn("alice");
        Activity recent = opened(entered("norlatix.transfer", new Bundle()));
        Touch.tap(recent.findViewById(R.id.transfer_to_new));
        await(() -> fragmentOf(recent, TransferUserVerifyFragment.class));
        // the contact button opens the phone's contacts to pick the payee from (she has let the app read them)
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        Touch.tap(recent.findViewById(R.id.transfer_contact));
        assertEquals(Intent.ACTION_PICK, shadowOf(recent).getNextStartedActivityForResult().intent.getAction());
        ((EditText) recent.findViewById(R.id.transfer_verify_input)).setText(PHONE);
        Touch.tap(recent.findViewById(R.id.button_verify));

        View amount = await(() -> fragmentOf(recent, TransferAmountFragment.class)).getView();
        assertTrue(server.getPaths().contains("api/v2/transfer/user/verify"));
        for (int side : new int[]{R.id.left_header, R.id.right_header}) {
            for (int text : new int[]{R.id.merchant_name, R.id.extra_info}) {
                TextView shown = amount.findViewById(side).findViewById(text);
                assertTrue(shown.getText().length() > 0 && shown.isShown() && shown.getWidth() > 0);
            }
        }
        // the arrival times show under the expand button; the one tapped is marked as chosen
        Touch.tap(amount.findViewById(R.id.expand_btn));
        ViewGroup times = amount.findViewById(R.id.table_layout);
        Touch.tap(times.getChildAt(1));
        for (int i = 0; i < times.getChildCount(); i++) {
            assertEquals(i == 1, times.getChildAt(i).findViewById(R.id.check_circle).isSelected());
        }
        assertMarkShows(times.getChildAt(1).findViewById(R.id.check_circle));
    }

    // the payee's number: a touch on its clear mark empties it; a touch that starts on the number and ends on the mark doesn't
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void thePayeeNumberIsClearedOnlyByATouchOnItsClearMark() throws Exception {
        signIn("alice");
        Activity recent = opened(entered("norlatix.transfer", new Bundle()));
        Touch.tap(recent.findViewById(R.id.transfer_to_new));
        await(() -> fragmentOf(recent, TransferUserVerifyFragment.class));
        EditText input = recent.findViewById(R.id.transfer_verify_input);
        input.setText(PHONE);
        int mark = input.getWidth() - input.getPaddingRight() - 1;
        slide(input, mark, mark);
        assertEquals("", input.getText().toString());
        input.setText(PHONE);
        slide(input, 1, mark);
        assertEquals(PHONE, input.getText().toString());
    }

    /** A finger put down on the view at x and lifted at toX, both halfway down it. */
    private static void slide(View view, int x, int toX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, view.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A row's choice mark is shown, with an image that tells its state. */
    private static void assertMarkShows(View mark) {
        assertTrue(mark.isShown() && mark.getWidth() > 0 && mark.getHeight() > 0
                && ((android.widget.ImageView) mark).getDrawable() != null);
    }

    // at a phone's size: the card list, and the check of a credit card, its CVV2 and expiry date among its inputs
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void findPasswordWithACardSetsTheNewPassword() throws Exception {
        // a credit card, bound with its CVV2 and expiry date (08/29)
        String card = "4111111111111111";
        String binding = startProcess(ProcessInfo.BINDCARD);
        step(CheckBankCardNumModel.CheckBankCardNumCallback.class,
                cb -> new CheckBankCardNumModel(session).checkBankCardNum(binding, card, "", cb));
        assertEquals("onSuccess", step(BindCardCheckModel.CheckBankCardInfoCallback.class, cb -> new BindCardCheckModel(session)
                .checkBankCardInfo(binding, "Alice Lin", "110101199003071234", "IC", "123", "29", "08", PHONE, cb))[0]);
        assertEquals("onSuccess", step(BindCardModel.BindCardCallback.class,
                cb -> new BindCardModel(session).bindCardWithOptions(binding, server.smsTo(PHONE), false, cb))[0]);
        String setting = startProcess(ProcessInfo.CHANGE_PAYPASS);
        step(SetPasswordModel.SetPasswordCallback.class, cb -> new SetPasswordModel(session).setPassword(setting, "135790", cb));
        Activity find = entered("norlatix.findPassword", new Bundle());
        Activity select = opened(find);
        ListView cards = select.findViewById(android.R.id.list);
        Touch.tap(await(() -> cards.getChildCount() > 0 ? cards.getChildAt(0) : null));

        // the card's check: its number, holder, ID, CVV2, expiry date and phone, then the new password twice
        View verify = await(() -> fragmentOf(select, VerifyBankCardInfoFragment.class) == null ? null
                : fragmentOf(select, VerifyBankCardInfoFragment.class).getView());
        // a wrong card number shows its error line, which says what to mend
        EditText number = verify.findViewById(R.id.card_num);
        TextView tip = verify.findViewById(R.id.bank_number_error_tip);
        assertFalse(tip.isShown());
        Touch.tap(number);
        number.setText("1234");
        Touch.tap(verify.findViewById(R.id.button));
        assertTrue(tip.isShown() && tip.getHeight() > 0);
        assertEquals(app.getString(R.string.norlatix_verify_card_num_error), tip.getText().toString());
        int[] inputs = {R.id.card_num, R.id.name, R.id.id_card, R.id.cvv2, R.id.valid_date, R.id.phone_num};
        String[] typed = {card, "Alice Lin", "110101199003071234", "123", "0829", PHONE};
        for (int i = 0; i < inputs.length; i++) {
            EditText input = verify.findViewById(inputs[i]);
            Touch.tap(input);
            input.setText(typed[i]);
        }
        Touch.tap(verify.findViewById(R.id.button));
        await(() -> select.isFinishing() ? select : null);
        shadowOf(find).receiveResult(started, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        Activity sheet = opened(find);
        type(sheet.findViewById(R.id.skv_pwd), "246810246810");
        await(() -> sheet.isFinishing() ? sheet : null);

        // the server takes the new password as the keypad sends it (hashed twice)
        String paying = startProcess(ProcessInfo.PAY);
        assertEquals("onSuccess", step(CheckPasswordModel.CheckPasswordCallback.class, cb -> new CheckPasswordModel(session)
                .checkPassword(paying, CryptoUtils.hash(CryptoUtils.hash("246810")), cb))[0]);
    }

    private static void type(SafeKeyboardView keys, String digits) {
        for (char digit : digits.toCharArray()) {
            Touch.tapKey(keys, String.valueOf(digit));
        }
    }

    @Test
    public void anInstalmentConfirmedOnItsPayTypesOpensTheCounterWithItsTerm() throws Exception {
        Intent order = new Intent(app, InstallmentEntryActivity.class)
                .putExtra("order", "{\"orderId\":\"o-9\",\"title\":\"Phone\",\"totalFee\":99900}");
        Activity page = opened(Robolectric.buildActivity(InstallmentEntryActivity.class, order).setup().get());
        InstallmentListFragment list = await(() -> fragmentOf(page, InstallmentListFragment.class));
        View rows = list.getView().findViewById(R.id.bank_list);
        View bind = await(() -> row(rows, "Add a credit card"));
        // the row tapped is the one marked as chosen
        Touch.tap(bind);
        assertTrue(bind.findViewById(R.id.radio).isSelected());
        assertMarkShows(bind.findViewById(R.id.radio));

        // confirmed, the choice goes to the server, then the counter opens to bind a card and pay in 3 terms
        list.getView().findViewById(R.id.button).performClick();
        Intent counter = await(() -> shadowOf(page).peekNextStartedActivityForResult() == null ? null
                : shadowOf(page).peekNextStartedActivityForResult().intent);
        assertTrue(server.getPaths().contains("api/credit/installment/upload"));
        Bundle args = counter.getBundleExtra("fragmentArguments");
        assertEquals(3, args.getInt("installmentTerm"));
        assertEquals("CREDITINSTALLMENTBIND", ((PayType) ((ArrayList<?>) args.getSerializable("payTypes")).get(0)).mPayType);
        assertFalse(page.isFinishing());

        // the title's right button opens the server's FAQ page; back closes the list
        shadowOf(page).getNextStartedActivityForResult();
        Touch.tap(list.getView().findViewById(R.id.right));
        assertTrue(shadowOf(page).getNextStartedActivity().getStringExtra("url").contains("help.example/?app=com.norlatix.wallet"));
        Touch.tap(list.getView().findViewById(R.id.back));
        assertTrue(page.isFinishing());
    }

    // at a phone's size: the confirm step holds the amount, the pay type and the password sheet
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void codePayWithAPasswordSendsTheSixDigitsTypedOnTheKeypadShown() throws Exception {
        TradeParams trade = new TradeParams();
        trade.mTradeId = "t-1";
        trade.mTradeAmount = 1250;
        trade.mValidateType = 1;
        trade.mSupportPayTypeList = new ArrayList<>();
        trade.mSupportPayTypeList.add(new com.norlatix.codepay.model.PayType());
        Bundle args = new Bundle();
        args.putSerializable("params", trade);
        args.putString("processId", startProcess(ProcessInfo.PAY));
        Activity confirm = entered("norlatix.codePay", args);
        shadowOf(Looper.getMainLooper()).idle();
        // no error before any input; the process's settings pick the wallet's own keypad, which is shown
        PasswordView password = confirm.findViewById(R.id.pv_input_pwd);
        assertTrue(password.isErrorHidden());
        SafeKeyboardView keys = confirm.findViewById(R.id.skv_pwd);
        assertEquals(View.VISIBLE, keys.getVisibility());
        type(keys, "135790");
        // the pay request goes out on the HTTP client's own thread, which may wait on the main one
        for (int i = 0; i < 400 && !server.getPaths().contains("api/codePay/code/doPay"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(server.getPaths().toString(), server.getPaths().contains("api/codePay/code/doPay"));
    }

    // the password sheet cut short over its keypad, then shown whole again: the keys take their full height back
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void theKeypadCutShortTakesItsFullHeightBackOnceItAllShows() throws Exception {
        TradeParams trade = new TradeParams();
        trade.mTradeId = "t-1";
        trade.mTradeAmount = 1250;
        trade.mValidateType = 1;
        trade.mSupportPayTypeList = new ArrayList<>();
        trade.mSupportPayTypeList.add(new com.norlatix.codepay.model.PayType());
        Bundle args = new Bundle();
        args.putSerializable("params", trade);
        args.putString("processId", startProcess(ProcessInfo.PAY));
        Activity confirm = entered("norlatix.codePay", args);
        shadowOf(Looper.getMainLooper()).idle();
        PasswordView password = confirm.findViewById(R.id.pv_input_pwd);
        SafeKeyboardView keys = confirm.findViewById(R.id.skv_pwd);
        int full = keys.getHeight();
        int height = password.getLayoutParams().height;

        password.getLayoutParams().height = height - password.findViewById(R.id.wrapper).getHeight() - full / 2;
        password.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        password.getLayoutParams().height = height;
        password.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(full, keys.getHeight());
        assertEquals(11, keys.getKeyIndexAt(keys.getWidth() - 1, full * 7 / 8));
    }

    @Test
    public void aCardTypedOnTheBindScreenIsBoundAfterItsDetailsAndTheSmsCode() throws Exception {
        Bundle args = new Bundle();
        args.putString("processId", startProcess(ProcessInfo.BINDCARD));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(EntryManager.getInstance().enterEntry("norlatix.bindCard", caller, args, 1));
        TranslucentActivity entry = Robolectric.buildActivity(TranslucentActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BindCardActivity screen = Robolectric.buildActivity(BindCardActivity.class,
                shadowOf(entry).getNextStartedActivityForResult().intent).setup().get();

        // the help link in the title bar opens a page of a host the web pages' list allows
        ViewGroup titleBar = screen.findViewById(com.norlatix.bindcard.R.id.title_bar_bind_card);
        Touch.tap(titleBar.getChildAt(titleBar.getChildCount() - 1));
        String help = shadowOf(screen).getNextStartedActivityForResult().intent.getStringExtra("url");
        assertTrue(help, help.contains("help.example") && WebManager.isAllowedUrl(help));

        ((NewInputNumberView) screen.findViewById(com.norlatix.bindcard.R.id.inv_bind_card)).setInputText(CARD);
        Touch.tap(screen.findViewById(com.norlatix.bindcard.R.id.rl_check_card_number_bind_card));
        Fragment info = await(() -> {
            for (Fragment step : screen.getSupportFragmentManager().getFragments()) {
                if (step instanceof BindCardCheckInfoFragment) {
                    return step;
                }
            }
            return null;
        });
        assertEquals("Bank 622202", ((CheckBankCardResult) info.getArguments().getSerializable("cardNumInfo")).mBankCard.mBankName);
        // the card check's "Loading" ends once the details cover its step: none is up over her inputs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("ProgressDialog"));

        // her details under the agreement (ticked as it starts); a new user sets her pay password first
        View details = info.getView();
        ((InputNumberView) details.findViewById(com.norlatix.bindcard.R.id.inv_name_check_info)).setInputText("Alice Lin");
        ((InputNumberView) details.findViewById(com.norlatix.bindcard.R.id.inv_id_check_info)).setInputText("110101199003071234");
        ((InputNumberView) details.findViewById(com.norlatix.bindcard.R.id.inv_phone_check_info)).setInputText(PHONE);
        Touch.tap(details.findViewById(com.norlatix.bindcard.R.id.tv_next_check_info));
        Activity sheet = opened(screen);
        type(sheet.findViewById(R.id.skv_pwd), "135790135790");
        await(() -> sheet.isFinishing() ? sheet : null);
        shadowOf(screen).receiveResult(started, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());

        // the server's notice, then the SMS code sent to her phone binds the card
        Touch.tap(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog().<View>findViewById(R.id.button2) : null));
        View sms = await(() -> fragmentOf(screen, CheckSmsFragment.class) == null ? null
                : fragmentOf(screen, CheckSmsFragment.class).getView());
        ViewGroup code = sms.findViewById(com.norlatix.bindcard.R.id.scet_check_sms);
        String sent = server.smsTo(PHONE);
        for (int i = 0; i < sent.length(); i++) {
            ((TextView) code.getChildAt(i)).setText(sent.substring(i, i + 1));
        }
        Touch.tap(sms.findViewById(com.norlatix.bindcard.R.id.tv_done_check_sms));
        await(() -> screen.isFinishing() ? screen : null);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Answer<PayTypeListTask> listed = new Answer<>(app);
        PlatformApiUtil.loadFastDebitList(startProcess(ProcessInfo.RECHARGE), ProcessInfo.RECHARGE, false, listed);
        assertEquals("3446", ((PayTypeListTask) await(listed.got::get)).mPayTypes.get(0).mBankCard.mCardTailNum);
    }

    // at a phone's size: the confirm step holds the amount, the pay type and the password sheet
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void aScannedPayCodeIsPaidByCardAfterTheSmsCodeAndShowsItsResult() throws Exception {
        bindCard();
        setPayPassword("135790");
        // a shop scans alice's pay code for more than the password-free limit; her code-pay page reads the trade and opens its confirm step
        server.codeScanned(AccountManager2.getUserId(), "281234567890123456", "Coffee", 25000);
        PaymentContext trade = ServiceCache.getInstance(PayApi.class)
                .queryPaymentContext("281234567890123456", "", null).execute().body();
        Bundle args = new Bundle();
        args.putSerializable("params", trade.mTradeParams);
        args.putString("processId", trade.mProcessId);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(EntryManager.getInstance().enterEntry("norlatix.codePay", caller, args, 4));
        CodePayActivity pay = Robolectric.buildActivity(CodePayActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        Fragment confirm = fragmentOf(pay, CodePayConfirmFragment.class);

        // she pays with her card (the default) and her pay password: the card's payment asks for the SMS code sent to its phone,
        // with no "Loading" left over it; back on the confirm step, she types it again and is asked again
        Fragment sms = null;
        for (int time = 0; time < 2; time++) {
            if (sms != null) {
                pay.onBackPressed();
                shadowOf(Looper.getMainLooper()).idle();
                assertFalse(confirm.isHidden());
                for (int digit = 0; digit < 6; digit++) {
                    Touch.tapKey(pay.findViewById(R.id.skv_pwd), app.getString(R.string.norlatix_safe_keyboard_delete_button_content_description));
                }
            }
            Fragment shown = sms;
            type(pay.findViewById(R.id.skv_pwd), "135790");
            sms = await(() -> {
                Fragment step = fragmentOf(pay, CodePayCheckSmsFragment.class);
                return step != shown && step != null && step.isAdded() ? step : null;
            });
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertNull(pay.getSupportFragmentManager().findFragmentByTag("ProgressDialog"));
        }
        ((TextView) sms.getView().findViewById(com.xiaomi.jr.R.id.sms_captcha)).setText(server.smsTo(PHONE));
        server.markPaid(trade.mProcessId);
        Touch.tap(sms.getView().findViewById(com.xiaomi.jr.R.id.confirm));
        String result = await(() -> {
            Intent next = shadowOf(pay).peekNextStartedActivity();
            return next == null ? null : next.getStringExtra("url");
        });
        assertTrue(result, result.contains("/loan/pay/result") && result.contains("TRADE_SUCCESS"));
        assertTrue(server.getPaths().contains("api/codePay/code/query/result"));
    }

    @Test
    public void aPasswordViewWithItsExtendLayoutSetShowsTheForgetPasswordLink() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        PasswordView password = new PasswordView(page);
        password.setExtendLayoutResource(R.layout.password_extend_view);
        password.setExtendText("Forget password?");
        assertEquals("Forget password?", ((TextView) password.findViewById(R.id.tv_extend_pwd)).getText().toString());
    }
}
