package com.norlatix.counter.data.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.norlatix.common.data.Params;
import com.norlatix.counter.model.PayType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The checkout's pay request: the card, the one credential given and the coupon go to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PayRequestBuilderTest {

    @Test
    public void aCardPaymentSendsItsBindIdPasswordAndCoupon() {
        Params params = new PayRequestBuilder()
                .setPayType(new PayType("bind-1"))
                .setPayPass("cipher")
                .setFingerPay("fp", "finger-1", "fp-bind")
                .toParams();

        assertEquals(PayType.TYPE_BANKCARD, params.getString("payType"));
        assertEquals("bind-1", params.getString("bindId"));
        assertEquals("cipher", params.getString("payPass"));
        // the password wins over the fingerprint, so only one credential is sent
        assertFalse(params.containsKey("fingerPayPass"));
        // Without setCouponId the coupon is sent as an empty string, not left out.
        assertEquals("", params.getString("couponId"));
    }

    @Test
    public void withoutAPasswordTheFingerprintIsSent() {
        Params params = new PayRequestBuilder()
                .setPayType(new PayType("bind-1"))
                .setFingerPay("fp", "finger-1", "fp-bind")
                .setCouponId("c9")
                .toParams();

        // With no password set, all three fingerprint values are sent together.
        assertEquals("fp", params.getString("fingerPayPass"));
        assertEquals("finger-1", params.getString("fingerId"));
        assertEquals("fp-bind", params.getString("fingerBindId"));
        assertEquals("c9", params.getString("couponId"));
    }

    @Test(expected = NullPointerException.class)
    public void aCardWithoutBindIdIsRefused() {
        PayType card = new PayType("bind-1");
        // toParams needs the card's bind id; a null one must fail with a NullPointerException
        // instead of building a request without it.
        card.mBankCard.mBindId = null;
        new PayRequestBuilder().setPayType(card).toParams();
    }
}
