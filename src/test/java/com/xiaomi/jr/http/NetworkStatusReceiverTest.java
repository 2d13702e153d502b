package com.xiaomi.jr.http;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The manifest's network receiver hands a connectivity change to the registered listeners with
 * the current network.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkStatusReceiverTest {

    @Test
    @SuppressWarnings("deprecation")
    public void connectivityChangeReachesListenersWithCurrentNetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CountDownLatch called = new CountDownLatch(1);
        // A one-slot array lets the lambda hand back the info it was given.
        NetworkInfo[] seen = new NetworkInfo[1];
        NetworkStatusReceiver.NetworkChangeListener listener = (context, info) -> {
            seen[0] = info;
            called.countDown();
        };
        NetworkStatusReceiver.addListener(app, listener, false);

        // Addressed to the app's own package, so only its receivers get the broadcast.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app.getPackageName()));
        // Delivery runs on the main looper, so idling it calls the listener before the wait below.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(called.await(5, TimeUnit.SECONDS));
        assertTrue(seen[0] != null && seen[0].isConnected());
        // The listener list is reached through static calls, so without this the listener would
        // stay registered for later tests.
        NetworkStatusReceiver.removeListener(listener);
    }
}
