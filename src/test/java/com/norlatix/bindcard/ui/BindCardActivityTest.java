package com.norlatix.bindcard.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.norlatix.bindcard.result.BindCardResult;
import com.norlatix.common.account.AccountHolder;
import com.norlatix.common.eventbus.EventBusUtils;
import com.xiaomi.jr.account.AccountManagerApi;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Bind card: only the bank's answer to request 17 goes out as a bind-card result. */
@RunWith(RobolectricTestRunner.class)
public class BindCardActivityTest {
    public static class Listener {
        final List<BindCardResult> results = new ArrayList<>();

        @Subscribe
        public void onResult(BindCardResult result) {
            results.add(result);
        }
    }

    @Test
    public void bankResultIsPostedForRequest17Only() {
        // No one is signed in: the account system answers false or null.
        AccountHolder.setAccount((AccountManagerApi) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AccountManagerApi.class},
                (proxy, method, a) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null));
        BindCardActivity activity = Robolectric.buildActivity(BindCardActivity.class,
                new Intent()).setup().get();
        Listener listener = new Listener();
        EventBusUtils.register(listener);
        try {
            activity.doActivityResult(5, Activity.RESULT_OK, null);
            activity.doActivityResult(17, Activity.RESULT_OK, null);
        } finally {
            EventBusUtils.unregister(listener);
        }
        assertEquals(1, listener.results.size());
        assertEquals(Activity.RESULT_OK, listener.results.get(0).getResultCode());
        assertEquals(2, listener.results.get(0).getType());
    }
}
