package com.xiaomi.passport.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.passport.accountmanager.XiaomiAccountManager;
import com.xiaomi.passport.ui.data.PhoneAccount;
import com.xiaomi.phonenum.data.AccountCertification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PhoneAccountLoginFragmentTest {

    /**
     * Runs queued main-looper tasks, then sleeps 20 ms so other threads can post results back, for
     * at most 100 rounds (about 2 s plus task time). It returns quietly on timeout, so the caller
     * must assert the condition itself.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void registeringTheDevicePhoneNumberLogsThatAccountIn() throws Exception {
        ActivityController<AccountLoginActivity> controller = Robolectric.buildActivity(AccountLoginActivity.class).setup();
        AccountLoginActivity activity = controller.get();

        ArrayList<PhoneAccount> accounts = new ArrayList<>();
        // The certification and the register info carry the same number, and the test expects that
        // number as the card title and as the logged-in account name.
        accounts.add(new PhoneAccount(new AccountCertification(0, "13800000000", "token", null),
                new PhoneAccount.RegisterUserInfo(0, null, null, null, null, "13800000000", "token")));
        Bundle args = new Bundle();
        args.putParcelableArrayList("phone_accounts", accounts);
        PhoneAccountLoginFragment fragment = new PhoneAccountLoginFragment();
        fragment.setArguments(args);
        // commitNow, not commit, so the fragment's view exists when getView is called on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.custom, fragment).commitNow();

        View root = fragment.getView();
        assertEquals(View.VISIBLE, root.findViewById(com.xiaomi.account.passportsdk.account_sso.R.id.single_phone_account).getVisibility());
        TextView title = root.findViewById(com.xiaomi.account.passportsdk.account_sso.R.id.card_title);
        assertEquals("13800000000", title.getText().toString());

        fragment.setUserAgreementState(true);
        root.findViewById(com.xiaomi.account.passportsdk.account_sso.R.id.login_or_register).performClick();
        idleUntil(activity::isFinishing);

        // Repeated because idleUntil does not fail when it runs out of rounds.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("13800000000", XiaomiAccountManager.get(activity).getXiaomiAccount().name);
    }
}
