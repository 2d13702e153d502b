package com.norlatix.hybrid.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.norlatix.wallet.UCashierProxyActivity;
import com.xiaomi.jr.hybrid.ActivityResultDispatcher;
import com.xiaomi.jr.hybrid.HybridContext;
import com.xiaomi.jr.hybrid.HybridResponse;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A payment page pays through the hybrid features the start registers: Counter.pay/getVersion and UCashier.pay. */
@RunWith(RobolectricTestRunner.class)
public class PayFeaturesTest {

    /** The page's fragment: like the app's web page, it hands activity results to the waiting callbacks. */
    public static class PageFragment extends Fragment {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            ActivityResultDispatcher.dispatch(requestCode, resultCode, data);
        }
    }

    /**
     * A blocking queue, because answers may arrive on other threads and nextAnswer waits for them
     * with a timeout.
     */
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    private FragmentActivity activity;
    private HybridContext page;

    @Before
    public void openPage() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PageFragment fragment = new PageFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "page").commitNow();
        // The fragment is passed so features can start screens for a result through it.
        page = new HybridContext(7, activity, fragment, null) {
            @Override
            public void callback(HybridResponse response, Object value) {
                answers.add(value + ":" + response);
            }
        };
    }

    private String nextAnswer() throws InterruptedException {
        // Waits at most 10 s. A null from the timeout fails the test.
        String answer = answers.poll(10, TimeUnit.SECONDS);
        assertNotNull(answer);
        return answer;
    }

    @Test
    public void counterPayOpensTheCounterWithTheOrderAndAnswersItsResult() throws Exception {
        // getVersion answers synchronously from invoke, with the version 2 as content.
        assertEquals(2, new JSONObject(page.getDispatcher().invoke("Counter", "getVersion", null, null)).getInt("content"));

        page.getDispatcher().invoke("Counter", "pay", "{\"tradeId\":\"t1\"}", "cb");
        // Counter.pay starts its screen later. Each round idles the main looper and looks again,
        // for up to 500 × 10 ms, about 5 s.
        ShadowActivity.IntentForResult started = null;
        for (int i = 0; i < 500 && started == null; i++) {
            Thread.sleep(10);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertEquals("com.xiaomi.action.NORLATIX_PAY_ORDER", started.intent.getAction());
        // The order string goes to the counter unchanged, as the "order" extra.
        assertEquals("{\"tradeId\":\"t1\"}", started.intent.getStringExtra("order"));

        // The result is dispatched by the request code the counter was started with. The test
        // passes only if a callback was waiting on it.
        assertTrue(ActivityResultDispatcher.dispatch(started.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("result", "paid")));
        String answer = nextAnswer();
        assertTrue(answer, answer.startsWith("cb:") && answer.contains("paid"));
    }

    @Test
    public void anEmptyOrderIsAnsweredWithoutOpeningAnything() throws Exception {
        // An empty order is refused before anything opens. Counter answers through the callback;
        // UCashier with no callback id returns the answer from invoke.
        page.getDispatcher().invoke("Counter", "pay", "", "cb");
        assertTrue(nextAnswer().contains("order is empty"));
        assertTrue(page.getDispatcher().invoke("UCashier", "pay", "", null).contains("order is empty"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void ucashierPayOpensTheCashierAndAnswersACancelWithCode100() throws Exception {
        page.getDispatcher().invoke("UCashier", "pay", "{\"orderId\":\"o-1\"}", "cb");
        // Unlike Counter.pay, the cashier is started at once, so no looper idling is needed.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UCashierProxyActivity.class.getName(), started.getComponent().getClassName());

        // A cancel with no data must still be answered, with code 100.
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        // Strips the callback id prefix so the rest parses as JSON.
        JSONObject answer = new JSONObject(nextAnswer().substring("cb:".length()));
        assertEquals(100, answer.getInt("code"));
    }
}
