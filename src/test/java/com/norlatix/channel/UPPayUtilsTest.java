package com.norlatix.channel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** UnionPay NFC pay: which secure-element answers still open the pay page. */
@RunWith(RobolectricTestRunner.class)
public class UPPayUtilsTest {
    @Test
    public void onlyTheWalletSecureElementCounts() {
        // Only the wallet's secure element counts, and null inputs give false rather than an
        // error.
        assertTrue(UPPayUtils.available("Mi Pay", "25"));
        assertFalse(UPPayUtils.available("Other Pay", "25"));
        assertFalse(UPPayUtils.available(null, null));
    }

    @Test
    public void settingsErrorsAndNoCardAreTolerated() {
        // Two errors still allow the pay page: an NFC-closed description, or the no-card code.
        // Both apply only to the wallet's element.
        assertTrue(UPPayUtils.availableOnError("Mi Pay", "25", "99", UPPayUtils.ERROR_DESC_NFC_CLOSE));
        assertTrue(UPPayUtils.availableOnError("Mi Pay", "25", UPPayUtils.ERROR_CODE_NO_NORLATIX_CARD, "x"));
        // Any other code and description is a real failure.
        assertFalse(UPPayUtils.availableOnError("Mi Pay", "25", "99", "[ 999 ]"));
        assertFalse(UPPayUtils.availableOnError("Other", "25", "02", "x"));
    }
}
