package com.xiaomi.jr.app.creditauth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xiaomi.jr.personaldata.PersonalDataManager;
import com.xiaomi.jr.personaldata.provider.Provider;

import appserver.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The credit authorizations: the personal-data upload service that the app's start registers. */
@RunWith(RobolectricTestRunner.class)
public class CreditAuthRepositoryTest {

    @Test
    public void uploadOfAnAuthorizedTypeMovesItsProgressAndOtherTypesAreRefused() throws Exception {
        AppServer server = new AppServer();
        // The server's address reaches the provider through this property. It is set before the
        // provider is fetched and cleared in finally, so later tests never point at a stopped
        // server.
        System.setProperty("mifi.api.host", server.start());
        try {
            server.authorize(3);
            Provider provider = PersonalDataManager.getProvider();
            assertArrayEquals(new int[]{3}, provider.fetchPersonalData().authorizedTypes);
            assertEquals(0, provider.fetchUploadProgress(3));

            assertTrue(provider.uploadPersonalData(3, "{\"calls\":[]}", 42));
            assertEquals(42, provider.fetchUploadProgress(3));
            // Type 4 was never authorized, so its upload is refused.
            assertFalse(provider.uploadPersonalData(4, "{\"sms\":[]}", 7));
        } finally {
            System.clearProperty("mifi.api.host");
            server.stop();
        }
    }
}
