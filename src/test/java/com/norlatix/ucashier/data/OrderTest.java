package com.norlatix.ucashier.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The unified cashier's order as the trade-create reply gives it: its pay types, which one is
 * selected, and whether the order counts down.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    private static JSONObject payType(String payName, int checkStatus) throws JSONException {
        return new JSONObject().put("chargeType", 1).put("payType", 1).put("payName", payName)
                .put("payTitle", payName).put("payIconUrl", "").put("checkStatus", checkStatus);
    }

    private static JSONObject order(JSONArray payTypes) throws JSONException {
        return new JSONObject().put("tradeId", "t1").put("merchantName", "shop")
                .put("productName", "phone").put("totalFee", 1999).put("deviceId", "d1")
                .put("payTypes", payTypes);
    }

    @Test
    public void theWalletBecomesACardListAndTheFirstUsablePayTypeIsSelected() throws Exception {
        JSONObject wallet = payType("NORLATIX", 0).put("selectedPosition", 3)
                .put("cardList", new JSONArray());
        Order order = Order.fromJson(order(new JSONArray().put(wallet).put(payType("ALIPAY", 1))));

        assertEquals(2, order.getPayTypeCount());
        assertTrue(order.getPayTypes().get(0) instanceof CardListInfo);
        // only the first two wallet cards can be preselected, so position 3 falls back to 0
        assertEquals(0, ((CardListInfo) order.getPayTypes().get(0)).getDefaultIndex());
        assertEquals(1, order.getSelectedPosition());
        assertEquals(1999, order.getTotalFee());
    }

    @Test
    public void anOrderWithoutRemainingTimeHasNoCountdown() throws Exception {
        Order order = Order.fromJson(order(new JSONArray().put(payType("ALIPAY", 0))));

        assertEquals(Integer.MIN_VALUE, order.getRemainingTime());
        // no pay type is usable, so the first one is selected
        assertEquals(0, order.getSelectedPosition());
    }

    @Test(expected = JSONException.class)
    public void aPayTypeWithoutANameFailsTheOrder() throws Exception {
        JSONObject nameless = payType("ALIPAY", 1);
        nameless.remove("payName");
        Order.fromJson(order(new JSONArray().put(nameless)));
    }
}
