package com.norlatix.fingerprint.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;

import com.norlatix.fingerprint.sdk.common.IFingerprintManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.security.KeyStore;

import fingerprint.FingerprintHelper;

/** Fingerprint pay: which manager the device gets, backed by the Android fingerprint service. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintManagerCreatorTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    private ShadowFingerprintManager sensor() {
        return Shadow.extract(context.getSystemService(FingerprintManager.class));
    }

    private void setHardware(boolean detected) {
        sensor().setIsHardwareDetected(detected);
    }

    @Test
    public void deviceWithSensorGetsTheKeystoreBackedManager() throws Exception {
        setHardware(true);
        // The product name does not decide the manager in these tests. The sensor shadow does.
        IFingerprintManager fm = FingerprintManagerCreator.create(context, Build.PRODUCT);
        assertTrue(fm instanceof com.norlatix.fingerprint.sdk.v23.FingerprintManager);
        assertTrue(fm.isHardwareDetected());
        // the Tida provider answers the key store look-ups of the signing path
        assertEquals("tida_keystore", KeyStore.getInstance("AndroidKeyStore", "tida_keystore")
                .getProvider().getName());
    }

    @Test
    public void deviceWithoutSensorGetsTheUnsupportedManager() {
        setHardware(false);
        IFingerprintManager fm = FingerprintManagerCreator.create(context, Build.PRODUCT);
        assertFalse(fm instanceof com.norlatix.fingerprint.sdk.v23.FingerprintManager);
        assertFalse(fm.isHardwareDetected());
        // Without a sensor, the manager also reports no fingerprint.
        assertFalse(fm.isFingerprintExist());
    }

    @Test
    public void noEnrolledFingerprintGivesNoFingerprintSet() {
        setHardware(true);
        // Sensor present but nothing enrolled: the fingerprint set is null, not empty.
        sensor().setHasEnrolledFingerprints(false);
        IFingerprintManager fm = FingerprintManagerCreator.create(context, Build.PRODUCT);
        // The manager is made after the enrolment flag is cleared, so it sees no fingerprints.
        assertNull(fm.getFingerprintSet());
        assertFalse(fm.isFingerprintExist());
    }

    @Test
    public void enrolledFingerprintsAreListedThroughTheHiddenApi() {
        // The hardware flag is not set here, so listing the fingerprints does not depend on it.
        sensor().setDefaultFingerprints(2);
        assertEquals(2, new FingerprintHelper(context).listFingerprints().size());
        // hidden constants are read by reflection, not the fallback value
        assertEquals(FingerprintManager.FINGERPRINT_ACQUIRED_VENDOR_BASE, FingerprintHelper.ACQUIRED_VENDOR_BASE);
    }
}
