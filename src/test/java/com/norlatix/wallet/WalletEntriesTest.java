package com.norlatix.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norlatix.autopay.ui.PartnerAutoPayFragment;
import com.norlatix.codepay.model.PayType;
import com.norlatix.codepay.model.TradeParams;
import com.norlatix.codepay.ui.ChoosePayMethodFragment;
import com.norlatix.codepay.ui.CodePayActivity;
import com.norlatix.codepay.ui.CodePayConfirmFragment;
import com.norlatix.common.ui.pub.CommonPadActivity;
import com.norlatix.common.ui.pub.TranslucentStatusActivity;
import com.norlatix.transfer.ui.TransferRecentUserFragment;
import com.xiaomi.jr.feature.codepay.CodePay;
import com.xiaomi.jr.start.Touch;
import com.xiaomi.jr.web.WebManager;
import com.norlatix.common.account.AccountHolder;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.ui.pub.CommonActivity;
import com.norlatix.common.ui.pub.TranslucentActivity;
import com.norlatix.counter.model.Coupon;
import com.norlatix.counter.ui.CouponListFragment;
import com.norlatix.counter.ui.CounterWrapperFragment;
import com.norlatix.counter.ui.PayTypeListFragment;
import com.norlatix.password.ui.FindPasswordFragment;
import com.norlatix.wallet.ui.BottomSheetActivity;
import com.norlatix.wallet.ui.choosecard.ChooseBankCardFragment;
import com.norlatix.core.internal.ApplicationWrapper;
import com.norlatix.core.internal.Framework;
import com.norlatix.withdraw.ui.WithdrawAmountFragment;
import com.xiaomi.jr.account.AccountManagerApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import org.json.JSONObject;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

/**
 * The wallet's entries, each reached by its id: its own screens (home, card and password screens,
 * scanner, feedback, checkout) and the money entries (withdraw, recharge, transfer, partner
 * auto-pay, code pay).
 */
@RunWith(RobolectricTestRunner.class)
public class WalletEntriesTest {
    private Activity caller;

    @Before
    public void startFramework() {
        Framework.init(new ApplicationWrapper(RuntimeEnvironment.getApplication()));
        AccountHolder.setAccount((AccountManagerApi) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AccountManagerApi.class},
                (proxy, method, a) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null));
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Intent enter(String id) {
        assertTrue(id, EntryManager.getInstance().enterEntry(id, caller, new Bundle(), 3));
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull(id, started);
        assertEquals(3, started.requestCode);
        return started.intent;
    }

    @Test
    public void eachIdOpensItsScreen() {
        assertEquals("com.norlatix.withdraw.ui.WithdrawAmountFragment",
                enter("norlatix.balanceWithdraw").getStringExtra("fragment"));
        assertEquals("com.norlatix.recharge.ui.RechargeAmountFragment",
                enter("norlatix.balanceRecharge").getStringExtra("fragment"));
        assertEquals("com.norlatix.transfer.ui.TransferEntryFragment",
                enter("norlatix.transfer").getStringExtra("fragment"));
        assertEquals("com.norlatix.autopay.ui.PartnerAutoPayFragment",
                enter("norlatix.partnerAutoPay").getStringExtra("fragment"));
        assertEquals("com.norlatix.codepay.ui.CodePayActivity",
                enter("norlatix.codePay").getComponent().getClassName());
        assertTrue(enter("norlatix.userBalance").getStringExtra("url").startsWith("https://m.wallet.example/home/balance"));
        // no fingerprint offered: the password screen authorises
        Intent authority = enter("norlatix.authority");
        assertEquals(BottomSheetActivity.class.getName(), authority.getComponent().getClassName());
        assertEquals("com.norlatix.password.ui.InputPasswordFragment", authority.getStringExtra("fragment"));
    }

    @Test
    public void theWalletsOwnIdsOpenTheirScreens() {
        Intent card = enter("norlatix.chooseBankCard");
        assertEquals(TranslucentActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(ChooseBankCardFragment.class.getName(), card.getStringExtra("fragment"));
        assertEquals(FindPasswordFragment.class.getName(), enter("norlatix.findPassword").getStringExtra("fragment"));

        Intent checkout = enter("norlatix.counterWraper");
        assertEquals(TranslucentActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals(CounterWrapperFragment.class.getName(), checkout.getStringExtra("fragment"));
        Intent payMethod = enter("norlatix.counterChoosePayMethod");
        assertEquals(BottomSheetActivity.class.getName(), payMethod.getComponent().getClassName());
        assertEquals(PayTypeListFragment.class.getName(), payMethod.getStringExtra("fragment"));

        Intent feedback = enter("norlatix.feedback");
        assertEquals("miui.intent.action.BUGREPORT", feedback.getAction());
        assertEquals(caller.getPackageName(), feedback.getStringExtra("packageName"));
        // no scanner on this device: the market page of the scanner app
        Intent barcode = enter("norlatix.barcode");
        assertEquals("market", barcode.getData().getScheme());
        assertEquals("com.xiaomi.scanner", barcode.getData().getQueryParameter("id"));
    }

    @Test
    public void theHomeEntryOpensTheWalletHomeAtTheMenuAskedForNotTheCallersUrl() {
        Bundle args = new Bundle();
        args.putString("norlatix_home_menu_id", "5");
        args.putString("url", "https://elsewhere.example/");
        assertTrue(EntryManager.getInstance().enterEntry("norlatix.home", caller, args, 3));

        Intent home = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertTrue(home.getStringExtra("url"), home.getStringExtra("url").startsWith("https://api.wallet.example/app/home?id=5"));
    }

    @Test
    public void theWithdrawScreenComesUpInItsHost() {
        Intent intent = enter("norlatix.balanceWithdraw");
        CommonActivity host = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();

        // the image loader may add its own headless fragment beside the step
        boolean shown = false;
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            shown |= fragment instanceof WithdrawAmountFragment;
        }
        assertTrue(shown);
    }

    private static boolean shows(androidx.fragment.app.FragmentActivity host, Class<?> step) {
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (step.isInstance(fragment)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void transferOpensTheRecentUsersList() {
        TranslucentActivity entry = Robolectric.buildActivity(TranslucentActivity.class, enter("norlatix.transfer")).setup().get();
        Intent recent = shadowOf(entry).getNextStartedActivity();
        assertEquals(CommonPadActivity.class.getName(), recent.getComponent().getClassName());

        CommonPadActivity host = Robolectric.buildActivity(CommonPadActivity.class, recent).setup().get();
        assertTrue(shows(host, TransferRecentUserFragment.class));
        assertNotNull(((ListView) host.findViewById(android.R.id.list)).getAdapter());
    }

    @Test
    public void partnerAutoPayShowsItsIntroductionWithATitleBar() {
        TranslucentStatusActivity host = Robolectric.buildActivity(TranslucentStatusActivity.class,
                enter("norlatix.partnerAutoPay")).setup().get();
        assertTrue(shows(host, PartnerAutoPayFragment.class));
        assertTrue(host.findViewById(com.xiaomi.jr.R.id.title_bar) instanceof braneto.view.TitleBar);
    }

    @Test
    public void codePayOpensItsConfirmStepWhichOffersThePayMethods() {
        // the code-pay page comes from the app's own host, which the web pages' list allows
        assertTrue(WebManager.isAllowedUrl(CodePay.CODEPAY_DEEPLINK));

        TradeParams trade = new TradeParams();
        trade.mTradeId = "t-1";
        trade.mTradeAmount = 1250;
        trade.mValidateType = 1;
        trade.mSupportPayTypeList = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            PayType type = new PayType();
            type.mPayTypeId = i;
            type.mSummary = "card " + i;
            trade.mSupportPayTypeList.add(type);
        }
        Bundle args = new Bundle();
        args.putSerializable("params", trade);
        args.putString("processId", "p-9");
        assertTrue(EntryManager.getInstance().enterEntry("norlatix.codePay", caller, args, 4));
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;

        CodePayActivity host = Robolectric.buildActivity(CodePayActivity.class, intent).setup().get();
        assertTrue(shows(host, CodePayConfirmFragment.class));
        Touch.tap(host.findViewById(com.xiaomi.jr.R.id.trade_method_row));
        assertTrue(shows(host, ChoosePayMethodFragment.class));
    }

    @Test
    public void theCheckoutsCouponListGivesBackTheCouponPicked() throws Exception {
        // the list the counter opens for an order's coupons (navigation 102)
        ArrayList<Coupon> coupons = new ArrayList<>();
        coupons.add(Coupon.createNoUseCoupon(caller));
        coupons.add(Coupon.parseFromJson(new JSONObject("{\"couponValue\":100,\"majorName\":\"1 off\","
                + "\"simpleName\":\"1\",\"validDate\":\"2027/01/31\",\"couponId\":\"c-1\"}")));
        Bundle args = new Bundle();
        args.putSerializable("couponList", coupons);
        Intent intent = new Intent(caller, BottomSheetActivity.class).putExtra("fragment", CouponListFragment.class.getName())
                .putExtra("fragmentArguments", args);
        BottomSheetActivity sheet = Robolectric.buildActivity(BottomSheetActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = sheet.findViewById(android.R.id.list);
        View row = list.getChildAt(1);
        assertEquals("1 off", ((TextView) row.findViewById(com.xiaomi.jr.R.id.title)).getText().toString());
        // no coupon in use is the row marked as chosen; the coupon tapped takes the mark
        View noUse = list.getChildAt(0).findViewById(com.xiaomi.jr.R.id.radio);
        View mark = row.findViewById(com.xiaomi.jr.R.id.radio);
        assertTrue(noUse.isSelected() && !mark.isSelected());
        Touch.tap(row);
        assertTrue(mark.isSelected() && !noUse.isSelected() && mark.isShown() && mark.getWidth() > 0
                && ((android.widget.ImageView) mark).getDrawable() != null);
        assertTrue(sheet.isFinishing());
        assertEquals("c-1", ((Coupon) shadowOf(sheet).getResultIntent().getSerializableExtra("couponType")).getCouponId());
    }
}
