package com.norlatix.wallet.identity;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The identity check's parameters as the server sends them. */
@RunWith(RobolectricTestRunner.class)
public class IdentityVerifierTest {
    @Test
    public void theFeePartnerIdSentIsKept() throws Exception {
        JSONObject json = new JSONObject("{\"partnerId\":\"p-1\",\"feePartnerId\":\"fee-9\",\"logId\":\"l-1\","
                + "\"sign\":\"s\",\"timeStamp\":\"1700000000\"}");
        IdentityVerifier.IdentityParams params = IdentityVerifier.IdentityParams.fromJson(json);
        assertEquals("fee-9", params.feePartnerId);
        assertEquals("p-1", params.partnerId);
    }
}
