package com.syvonix.lib.applet.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.syvonix.lib.applet.interfaces.FinCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FinAppClientTest {

    /** The licence service refuses every SDK key, so init fails and starts stay closed. */
    @Test
    public void initIsRefusedByTheLicenceCheck() {
        Application app = RuntimeEnvironment.getApplication();
        FinStoreConfig store = new FinStoreConfig("key", "secret", "http://127.0.0.1:1", "http://127.0.0.1:1",
                "/api/v1/mop/", "", "MD5", false);
        FinAppConfig config = new FinAppConfig.Builder().setFinStoreConfigs(Collections.singletonList(store)).build();
        // result[0] marks success and result[1] takes the error code; both stay null if no
        // callback runs.
        final Object[] result = {null, null};
        FinAppClient.INSTANCE.init(app, config, new FinCallback<Object>() {
            @Override
            public void onSuccess(Object r) {
                result[0] = "success";
            }

            @Override
            public void onError(int code, String error) {
                result[1] = code;
            }

            @Override
            public void onProgress(int progress, String info) {
            }
        });
        // Checked right after init, with no looper idled: the error was already delivered when
        // init returned.
        assertNull(result[0]);
        assertEquals(FinAppClient.ERROR_LICENSE_INVALID, result[1]);
        // After the refused init, the licence check stays closed.
        assertFalse(FinAppClient.INSTANCE.checkLicense());
    }
}
