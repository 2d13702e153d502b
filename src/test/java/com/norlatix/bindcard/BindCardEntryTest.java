package com.norlatix.bindcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.norlatix.bindcard.ui.BindCardActivity;
import com.norlatix.bindcard.ui.BindCardEntryFragment;
import com.norlatix.bindcard.ui.OneClickBindCardEntryFragment;
import com.norlatix.common.ui.pub.CommonActivity;
import com.norlatix.wallet.ui.bankcard.AddBankCardEntryFragment;
import com.norlatix.bindcard.ui.BindCardInputCardNumberFragment;
import com.norlatix.common.account.AccountHolder;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.entry.EntryProvider;
import com.norlatix.common.ui.pub.TranslucentActivity;
import com.norlatix.core.internal.ApplicationWrapper;
import com.norlatix.core.internal.Framework;
import com.norlatix.core.internal.loader.BundleListLoader;
import com.xiaomi.jr.account.AccountManagerApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

/** norlatix.bindCard: the entry screen hands its process on to the card-number step in BindCardActivity. */
@RunWith(RobolectricTestRunner.class)
public class BindCardEntryTest {
    /**
     * Last intent handed to the launcher; null until an entry starts something.
     */
    private Intent started;

    private final EntryProvider.ResultLauncher launcher = new EntryProvider.ResultLauncher() {
        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            started = intent;
        }

        @Override
        public Context getContext() {
            return RuntimeEnvironment.getApplication();
        }
    };

    @Before
    public void setUp() {
        AccountHolder.setAccount((AccountManagerApi) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AccountManagerApi.class},
                (proxy, method, a) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null));
        Framework.init(new ApplicationWrapper(RuntimeEnvironment.getApplication()));
        BundleListLoader.getInstance().load(new String[]{"com.norlatix.bindcard"});
    }

    /** Runs the entry's activity and returns the activity its first screen starts next. */
    private Intent enter(String entryId, Bundle args) {
        // Each entry here first starts TranslucentActivity; running the looper lets its fragment
        // start the next activity, which is null if none was started.
        EntryManager.getInstance().getEntry(entryId).enterForResult(launcher, args, 1);
        assertEquals(TranslucentActivity.class.getName(), started.getComponent().getClassName());
        TranslucentActivity activity = Robolectric.buildActivity(TranslucentActivity.class, started)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void bindCardWithAProcessGoesToCardNumberInput() {
        Bundle args = new Bundle();
        args.putString("processId", "p-1");
        Intent next = enter("norlatix.bindCard", args);
        // The entry screen is named by the "fragment" extra; processId reaches the next screen
        // inside "fragmentArguments".
        assertEquals(BindCardEntryFragment.class.getName(), started.getStringExtra("fragment"));
        assertEquals(BindCardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(BindCardInputCardNumberFragment.class.getName(), next.getStringExtra("fragment"));
        assertEquals("p-1", next.getBundleExtra("fragmentArguments").getString("processId"));

        BindCardActivity bind = Robolectric.buildActivity(BindCardActivity.class, next).setup().get();
        // The card-number fragment is shown only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = bind.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(shown instanceof BindCardInputCardNumberFragment);
    }

    @Test
    public void bindAllCardOpensTheAddCardScreen() {
        // This entry opens CommonActivity directly rather than TranslucentActivity.
        EntryManager.getInstance().getEntry("norlatix.bindAllCard").enterForResult(launcher, new Bundle(), 1);
        assertEquals(CommonActivity.class.getName(), started.getComponent().getClassName());
        CommonActivity add = Robolectric.buildActivity(CommonActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(add.getSupportFragmentManager().findFragmentById(android.R.id.content)
                instanceof AddBankCardEntryFragment);
    }

    @Test
    public void oneClickBindCardGoesOnToTheBindSteps() {
        Bundle args = new Bundle();
        args.putString("processId", "p-1");
        // entered as callers and links do, through the entry's availability
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(EntryManager.getInstance().enterEntry("norlatix.oneClickBindCard", caller, args, 1));
        // The entry is started through the caller's startActivityForResult, so the intent is read
        // from the caller's shadow, not the launcher.
        started = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(OneClickBindCardEntryFragment.class.getName(), started.getStringExtra("fragment"));
        TranslucentActivity activity = Robolectric.buildActivity(TranslucentActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The intent names OneClickBindCardEntryFragment, yet the screen shown is
        // BindCardEntryFragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content)
                instanceof BindCardEntryFragment);
    }

    @Test
    public void bindNfcCardAsksTheTsmClient() {
        Bundle args = new Bundle();
        args.putString("processId", "p-1");
        // The intent targets the TSM client with type=BANKCARD, although no client is installed
        // here.
        EntryManager.getInstance().getEntry("norlatix.bindNfcCard").enterForResult(launcher, args, 1);
        assertEquals("com.miui.dalmedor", started.getPackage());
        assertEquals("BANKCARD", started.getData().getQueryParameter("type"));
    }
}
