package com.norlatix.bindcard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** Bind card: the bank's answers (request 17, or its return screen) go out as bind-card results. */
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
            // Request 5 posts nothing; only request 17 yields a result.
            activity.doActivityResult(5, Activity.RESULT_OK, null);
            activity.doActivityResult(17, Activity.RESULT_OK, null);
        } finally {
            // Unregistered in finally, so a failed call cannot leave the listener receiving later
            // events.
            EventBusUtils.unregister(listener);
        }
        assertEquals(1, listener.results.size());
        assertEquals(Activity.RESULT_OK, listener.results.get(0).getResultCode());
        assertEquals(2, listener.results.get(0).getType());
    }

    @Test
    public void theBanksReturnScreenPostsASuccessfulBindAndCloses() {
        Listener listener = new Listener();
        EventBusUtils.register(listener);
        Activity screen;
        try {
            // The return screen posts during setup, so the listener must be registered before it
            // is built.
            screen = Robolectric.buildActivity(BindCardResultActivity.class,
                    new Intent().putExtra("bindId", "b-9")).setup().get();
        } finally {
            EventBusUtils.unregister(listener);
        }
        // The screen finishes itself as soon as it has posted.
        assertTrue(screen.isFinishing());
        BindCardResult result = listener.results.get(0);
        assertEquals(18, result.getRequestCode());
        assertEquals(BindCardResult.CODE_SUCCESS, result.getType());
        // The bind id from the launch intent is carried into the result's data.
        assertEquals("b-9", result.getData().getStringExtra("bindId"));
    }
}
