package com.norlatix.wallet.extension.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.norlatix.core.internal.ApplicationWrapper;
import com.norlatix.core.internal.Framework;
import com.norlatix.fingerprint.common.FingerprintUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

/** The fingerprint pay provider is the class a module registered for entry.fingerprintPay, unless one is set. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintProvidersTest {

    @Test
    public void theRegisteredProviderServesUnlessOneIsSet() {
        Framework.init(new ApplicationWrapper(RuntimeEnvironment.getApplication()));
        assertEquals("com.norlatix.fingerprint.extension.FingerprintPayProvider",
                FingerprintProviders.getPayProvider().getClass().getName());

        IFingerprintPayProvider own = (IFingerprintPayProvider) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IFingerprintPayProvider.class},
                (proxy, method, args) -> null);
        FingerprintProviders.setPayProvider(own);
        try {
            assertSame(own, FingerprintProviders.getPayProvider());
        } finally {
            FingerprintProviders.setPayProvider(null);
        }
    }

    @Test
    public void fingerprintPayTurnedOnForAUserIsOn() {
        Framework.init(new ApplicationWrapper(RuntimeEnvironment.getApplication()));
        FingerprintUtils.setBindId(RuntimeEnvironment.getApplication(), "alice", "bind-1");

        FingerprintProviders.setEnabledFor(RuntimeEnvironment.getApplication(), "alice");

        assertTrue(FingerprintUtils.isPasswordlessPaymentEnabled(RuntimeEnvironment.getApplication(), "alice"));
        assertEquals("bind-1", FingerprintProviders.getFingerprintToken(RuntimeEnvironment.getApplication(), "alice"));
    }
}
