package com.syvonix.lib.applet.modules.common;

import static org.junit.Assert.assertFalse;

import com.syvonix.lib.applet.client.FinStoreConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenseConfigManagerTest {

    /** The API-URL check stays closed: the licence service covers no API server. */
    @Test
    public void apiUrlIsNotLicensed() {
        FinStoreConfig store = new FinStoreConfig("key", "secret", "https://api.example.test/", "https://api.example.test",
                "/api/v1/mop/", "", "MD5", false);
        // Before any config is loaded, the check is closed.
        LicenseConfigManager manager = new LicenseConfigManager(RuntimeEnvironment.getApplication(), store);
        assertFalse(manager.isApiUrlValid());
        // Loading the config does not open it either.
        manager.loadConfig();
        assertFalse(manager.isApiUrlValid());
    }
}
