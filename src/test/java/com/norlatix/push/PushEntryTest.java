package com.norlatix.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.Intent;

import com.norlatix.common.account.AccountHolder;
import com.norlatix.core.internal.ApplicationWrapper;
import com.norlatix.core.internal.Framework;
import com.xiaomi.jr.account.AccountManagerApi;
import com.xiaomi.jr.scaffold.cta.CtaPrefs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;

/** A push that carries an entry opens it through PushEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class PushEntryTest {
    private Application app;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        Framework.init(new ApplicationWrapper(app));
        // The user has accepted the privacy terms (the CTA dialog) before.
        CtaPrefs.markPassed(app);
        // A signed-in account: the push entry opens only for one.
        Account account = new Account("u1", "com.xiaomi");
        AccountHolder.setAccount((AccountManagerApi) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AccountManagerApi.class},
                (proxy, method, a) -> method.getReturnType() == Account.class ? account
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : null));
    }

    @Test
    public void anEntryPushOpensItsScreen() throws Exception {
        JSONObject entry = new JSONObject().put("id", "norlatix.counter").put("type", "local")
                .put("extra", new JSONObject().put("order", "{\"tradeId\":\"t1\"}"));
        MessageDispatcher.dispatch(app, new JSONObject().put("entry", entry).toString());

        Intent push = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(PushEntryActivity.class.getName(), push.getComponent().getClassName());

        PushEntryActivity activity = Robolectric.buildActivity(PushEntryActivity.class, push).setup().get();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.xiaomi.action.NORLATIX_PAY_ORDER", opened.intent.getAction());
        assertEquals("{\"tradeId\":\"t1\"}", opened.intent.getStringExtra("order"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWalletPushWithoutContentOpensTheWallet() throws Exception {
        MessageDispatcher.dispatch(app, "{\"type\":\"open\"}");
        assertEquals("com.xiaomi.action.VIEW_NORLATIX_WALLET", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void aPushWithoutAValidEntryOpensNothing() throws Exception {
        MessageDispatcher.dispatch(app, "{\"entry\":\"none\"}");
        MessageDispatcher.dispatch(app, "not json");
        assertNull(shadowOf(app).getNextStartedActivity());

        Intent push = new Intent(app, PushEntryActivity.class).putExtra("entry", "{\"id\":\"x\",\"type\":\"nope\"}");
        PushEntryActivity activity = Robolectric.buildActivity(PushEntryActivity.class, push).setup().get();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
