package com.norlatix.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.norlatix.common.account.AccountHolder;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.ui.pub.CommonActivity;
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

import java.lang.reflect.Proxy;

/** The wallet's money entries (withdraw, recharge, transfer, partner auto-pay, code pay), each reached by its id. */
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
}
