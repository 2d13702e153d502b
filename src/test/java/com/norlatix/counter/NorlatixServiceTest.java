package com.norlatix.counter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlatix.common.account.AccountHolder;
import com.norlatix.counter.ui.CounterEntryActivity;
import com.norlatix.counter.ui.CreateOrderFragment;
import com.norlatix.sdk.INorlatixResponse;
import com.norlatix.sdk.INorlatixService;
import com.norlatix.wallet.ui.BottomSheetActivity;
import com.xiaomi.jr.account.AccountManagerApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import org.robolectric.shadows.ShadowActivity;

/** Another app pays an order through the bound NorlatixService: it gets the counter's intent, and then the counter's result. */
@RunWith(RobolectricTestRunner.class)
public class NorlatixServiceTest {

    /** A signed-in user: paying needs one (the entry screens sign in first). */
    @Before
    public void signedIn() {
        Account account = new Account("u1", "com.xiaomi");
        // Every account method answers: methods returning Account get this one, boolean methods
        // false, and all others null, so the code under test must cope with null there.
        AccountHolder.setAccount((AccountManagerApi) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AccountManagerApi.class},
                (proxy, method, a) -> method.getReturnType() == Account.class ? account
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : null));
    }

    /** The other app's side of the call. */
    static class OtherApp extends INorlatixResponse.Stub {
        Bundle result;
        /**
         * Stays 0 until onError runs, so 0 means no error was reported.
         */
        int errorCode;

        @Override
        public void onResult(Bundle result) {
            this.result = result;
        }

        @Override
        public void onError(int errorCode, String errorMessage, Bundle result) {
            this.errorCode = errorCode;
        }
    }

    private static INorlatixService bind() {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), NorlatixService.class.getName());
        NorlatixService service = Robolectric.buildService(NorlatixService.class, intent).create().get();
        // asInterface on a binder from the same process returns the local stub, so pay runs on
        // this thread and the callbacks have run before pay returns.
        return INorlatixService.Stub.asInterface(service.onBind(intent));
    }

    @Test
    public void anOrderOfAnotherAppOpensTheCounterWhoseResultGoesBack() throws Exception {
        OtherApp otherApp = new OtherApp();
        Bundle extra = new Bundle();
        // skipSuccess must reach the counter's fragment arguments unchanged, inside the "extra"
        // bundle.
        extra.putBoolean("skipSuccess", true);
        bind().pay(otherApp, null, "{\"tradeId\":\"t1\"}", extra);

        // The service does not pay; it hands back the counter's intent under "intent", and the
        // caller starts it.
        Intent counter = otherApp.result.getParcelable("intent");
        assertEquals(CounterEntryActivity.class.getName(), counter.getComponent().getClassName());
        CounterEntryActivity entry = Robolectric.buildActivity(CounterEntryActivity.class, counter).setup().get();

        ShadowActivity.IntentForResult sheet = shadowOf(entry).getNextStartedActivityForResult();
        assertEquals(BottomSheetActivity.class.getName(), sheet.intent.getComponent().getClassName());
        assertEquals(CreateOrderFragment.class.getName(), sheet.intent.getStringExtra("fragment"));
        Bundle args = sheet.intent.getBundleExtra("fragmentArguments");
        assertEquals("{\"tradeId\":\"t1\"}", args.getString("order"));
        assertTrue(args.getBundle("extra").getBoolean("skipSuccess"));

        // RESULT_OK from the sheet must finish the entry and send the sheet's "result" to the same
        // callback that was given to pay.
        shadowOf(entry).receiveResult(sheet.intent, Activity.RESULT_OK, new Intent().putExtra("result", "done"));
        assertTrue(entry.isFinishing());
        assertEquals("done", otherApp.result.getString("result"));
    }

    @Test
    public void anEmptyOrderIsRefusedAndASecondCallWithinASecondIsTooFast() throws Exception {
        // Both calls go to one bound service, so the second falls inside the one-second window
        // opened by the first, even though the first was refused.
        INorlatixService service = bind();
        OtherApp first = new OtherApp();
        service.pay(first, null, "", null);
        // An empty order string is refused with code 7.
        assertEquals(7, first.errorCode);

        OtherApp second = new OtherApp();
        // A valid order, refused with code 3 only because it follows the previous call by less
        // than a second.
        service.pay(second, null, "{\"tradeId\":\"t1\"}", null);
        assertEquals(3, second.errorCode);
    }
}
