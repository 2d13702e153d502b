package com.norlatix.cardlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlatix.bankcard.ui.BankCardListActivity;
import com.norlatix.bindcard.model2.BindCardCheckModel;
import com.norlatix.bindcard.model2.BindCardModel;
import com.norlatix.bindcard.model2.CheckBankCardNumModel;

import com.norlatix.cardlist.ui.CardDetailFragment;
import com.norlatix.cardlist.ui.CardListActivity;
import com.norlatix.common.account.AccountHolder;
import com.norlatix.common.data.Session;
import com.norlatix.common.data.SessionManager;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.entry.EntryProvider;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.core.internal.loader.BundleListLoader;
import com.norlatix.wallet.api.ProcessInfo;
import com.norlatix.wallet.service.PlatformApiUtil;
import com.xiaomi.jr.account.AccountManager2;
import com.xiaomi.jr.account.PassportAccounts;
import com.xiaomi.jr.scaffold.LinkableActivity;
import com.xiaomi.jr.scaffold.account.AccountProvider;
import com.xiaomi.passport.accountmanager.XiaomiAccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import paymentserver.PaymentServer;

/** The card lists (the wallet's card page) and a card's detail screen, through their entry ids. */
@RunWith(RobolectricTestRunner.class)
public class CardEntriesTest {
    private Activity host;
    private Intent started;

    @Before
    public void setUp() {
        // the cardlist bundle's entries, as the framework's background bundle loading registers them
        BundleListLoader.getInstance().load(new String[]{"com.norlatix.cardlist"});
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void enter(String entryId, Bundle args) {
        started = null;
        EntryManager.getInstance().getEntry(entryId).enterForResult(new EntryProvider.ResultLauncher() {
            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                started = intent;
            }

            @Override
            public Context getContext() {
                return host;
            }
        }, args, 1);
    }

    @Test
    public void bothListEntriesOpenTheWalletCardPage() {
        for (String id : new String[]{"norlatix.cardList", "norlatix.bankCardList"}) {
            Bundle args = new Bundle();
            args.putString("processId", "p-1");
            enter(id, args);
            Intent page = shadowOf(host).getNextStartedActivity();
            assertEquals(LinkableActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(id.replace("norlatix.", "norlatix_web."), page.getStringExtra("id"));
            assertTrue(page.getStringExtra("url"), page.getStringExtra("url").contains("/home/card?processId=p-1"));
        }
    }

    /** Calls a model with a callback of this interface and waits for its answer. */
    private <T> void answered(Class<T> callback, Consumer<T> call) throws Exception {
        AtomicReference<String> name = new AtomicReference<>();
        call.accept(callback.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{callback},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() != Object.class) {
                        name.compareAndSet(null, method.getName());
                    }
                    return method.getName().equals("equals") ? proxy == args[0]
                            : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : null;
                })));
        until(() -> name.get() != null);
        assertTrue(name.get(), name.get().startsWith("onSuccess"));
    }

    private void until(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static View shown(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        return shown(view, text) != null;
    }

    /** A tap on the list's first card. */
    private static void tapFirstCard(RecyclerView recycler) {
        View card = recycler.getChildAt(0);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            recycler.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, card.getX() + 1, card.getY() + 1, 0));
        }
    }

    @Test
    public void detailShowsTheCardsServicesAndBacksOutWithoutOne() throws Exception {
        // alice is signed in and has bound a debit card (its number, her details, the SMS code)
        Application app = RuntimeEnvironment.getApplication();
        PaymentServer server = new PaymentServer();
        XiaomiAccountManager.setup(app, false).addAccountEntered("alice", "pass-token");
        PassportAccounts accounts = new PassportAccounts(app);
        AccountProvider.setAccount(accounts);
        AccountHolder.setAccount(accounts);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b")};
        String host = server.start();
        System.setProperty("norlatix.api.host", host);
        server.setSecurity(AccountManager2.getInstance().getAccountHint(app, host, "test").security);
        try {
            Session session = SessionManager.getSession(app);
            AtomicReference<String> process = new AtomicReference<>();
            PlatformApiUtil.startDefaultProcess(session, ProcessInfo.BINDCARD, "", new ApiCallback<ProcessInfo>(app) {
                @Override
                protected void handleSuccess(ProcessInfo info) {
                    process.set(info.mProcessId);
                }
            });
            until(() -> process.get() != null);
            answered(CheckBankCardNumModel.CheckBankCardNumCallback.class,
                    cb -> new CheckBankCardNumModel(session).checkBankCardNum(process.get(), "6222020200112233446", "", cb));
            answered(BindCardCheckModel.CheckBankCardInfoCallback.class, cb -> new BindCardCheckModel(session)
                    .checkBankCardInfo(process.get(), "Alice Lin", "110101199003071234", "IC", "", "", "", "13812345678", cb));
            answered(BindCardModel.BindCardCallback.class,
                    cb -> new BindCardModel(session).bindCardWithOptions(process.get(), server.smsTo("13812345678"), false, cb));

            // the card list names a card's fields: her debit card shows its bank's services, a credit card its group
            for (int cardType = 1; cardType <= 2; cardType++) {
                Bundle args = new Bundle();
                args.putString("bankName", cardType == 1 ? "Bank 622202" : "Bank 455555");
                args.putString("tailNo", cardType == 1 ? "3446" : "1234");
                args.putInt("cardType", cardType);
                args.putString("logoUrl", "");
                args.putInt("cardLevel", 1);
                for (String id : new String[]{"norlatix.cardDetail", "norlatix.bankCardDetail"}) {
                    enter(id, args);
                    assertEquals(CardDetailFragment.class.getName(), started.getStringExtra("fragment"));
                    Activity detail = Robolectric.buildActivity(CardListActivity.class, started).setup().get();
                    View list = detail.findViewById(android.R.id.list);
                    until(() -> shows(list, args.getString("bankName")));
                    assertTrue(shows(list, args.getString("bankName")));
                    assertEquals(cardType == 1, shows(list, "Recharge"));
                    assertEquals(detail.getString(R.string.norlatix_bank_cards_detail_title, detail.getString(cardType == 1
                            ? R.string.norlatix_bank_card_type_debit : R.string.norlatix_bank_card_type_credit)), detail.getTitle().toString());
                }
            }

            // the NFC card list (a TSM client of 18): a tap on her card opens it with her bank's services
            BundleListLoader.getInstance().load(new String[]{"com.norlatix.bankcard"});
            PackageInfo tsm = new PackageInfo();
            tsm.packageName = "com.miui.dalmedor";
            tsm.versionCode = 18;
            shadowOf(app.getPackageManager()).installPackage(tsm);
            enter("norlatix.nfcCardList", new Bundle());
            Activity cards = Robolectric.buildActivity(BankCardListActivity.class, started).setup().visible().get();
            RecyclerView recycler = cards.findViewById(R.id.recycler_bankcard);
            until(() -> recycler.getChildCount() > 0);
            tapFirstCard(recycler);
            View page = cards.getWindow().getDecorView();
            until(() -> shows(page, "Recharge"));
            assertTrue(shows(page, "Recharge"));
            // a tap on the open card closes it: the list is back in its place
            ViewGroup scene = cards.findViewById(R.id.scene_root);
            scene.getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(recycler, scene.getChildAt(0));
            // opened again, its More row opens the card's detail page with that card
            tapFirstCard(recycler);
            until(() -> shows(page, "More"));
            View more = shown(page, "More");
            while (!(more.getParent() instanceof ListView)) {
                more = (View) more.getParent();
            }
            ListView rows = (ListView) more.getParent();
            int at = rows.getPositionForView(more);
            rows.performItemClick(more, at, rows.getItemIdAtPosition(at));
            Activity detail = Robolectric.buildActivity(CardListActivity.class, shadowOf(cards).getNextStartedActivity()).setup().get();
            View card = detail.findViewById(android.R.id.list);
            until(() -> shows(card, "Bank 622202"));
            assertTrue(shows(card, "Bank 622202"));
            assertFalse(detail.isFinishing());
        } finally {
            XiaomiAccountManager.setup(app, false).removeXiaomiAccount(null, null);
            System.clearProperty("norlatix.api.host");
            server.stop();
        }

        enter("norlatix.cardDetail", new Bundle());
        Activity empty = Robolectric.buildActivity(CardListActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(empty.isFinishing());
    }
}
