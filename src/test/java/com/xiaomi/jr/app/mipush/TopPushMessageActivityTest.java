package com.xiaomi.jr.app.mipush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norlatix.push.PushEntryActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.jr.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Push: an online push message shows as a top banner that dismisses itself after its duration;
 * a banner started without a message closes at once.
 */
@RunWith(RobolectricTestRunner.class)
public class TopPushMessageActivityTest {

    /**
     * A null message leaves the extra out, which is the case where the banner must finish at once.
     */
    private static TopPushMessageActivity start(OnlinePushMessage message) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopPushMessageActivity.class);
        if (message != null) {
            intent.putExtra(BasePushMessageActivity.EXTRA_ONLINE_MESSAGE, message);
        }
        return Robolectric.buildActivity(TopPushMessageActivity.class, intent).setup().get();
    }

    @Test
    public void bannerShowsMessageAndDismissesAfterItsDuration() {
        OnlinePushMessage message = new Gson().fromJson(
                "{\"title\":\"Bill due\",\"subtitle\":\"Pay today\",\"duration\":3000,\"stat\":{\"id\":\"7\"}}",
                OnlinePushMessage.class);
        TopPushMessageActivity activity = start(message);

        assertEquals("Bill due", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("Pay today", ((TextView) activity.findViewById(R.id.subtitle)).getText().toString());
        assertFalse(activity.isFinishing());
        // Advancing exactly the message's duration of 3000 ms is enough for the banner to finish
        // itself.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerWithoutMessageCloses() {
        assertTrue(start(null).isFinishing());
    }

    /**
     * Delivers a push as the push SDK's broadcast to this package, with the given message type.
     * Returns the activity it started, or null if none.
     */
    private static Intent push(int type, String content) {
        Application app = RuntimeEnvironment.getApplication();
        MiPushMessage message = new MiPushMessage();
        message.setContent(content);
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("message", message).putExtra("message_type", type));
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pushedOnlineMessageShowsAsBannerOnlyToASignedInUser() {
        String content = "{\"type\":\"ol_top\",\"title\":\"Bill due\",\"duration\":3000}";
        // With no account on the device, the online message (type 1) starts nothing.
        assertNull(push(1, content));

        // Once an account of the app's type exists, the same push starts the banner with the
        // parsed message.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("alice", "com.xiaomi"));
        Intent banner = push(1, content);
        assertEquals(TopPushMessageActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals("Bill due", ((OnlinePushMessage) banner.getParcelableExtra(BasePushMessageActivity.EXTRA_ONLINE_MESSAGE)).title);
    }

    @Test
    public void clickedNotificationOpensItsPaymentEntry() {
        // Type 3 is a clicked notification. Its entry object is passed on as a JSON string.
        Intent entry = push(3, "{\"entry\":{\"id\":\"norlatix.counter\"}}");
        assertEquals(PushEntryActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals("{\"id\":\"norlatix.counter\"}", entry.getStringExtra("entry"));
    }
}
