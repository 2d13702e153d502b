/*
 * Asks the server to pay an existing trade with the chosen pay type, and returns what the client
 * needs to carry out the payment. buildConnection copies the bundle's trade, device, card, coupon
 * and installment choices into the request, leaving optional ones out when they are unset.
 * parseResult reads payName, payInfo and an optional query URL from the reply.
 */
package com.norlatix.ucashier.task;

import android.content.Context;
import android.text.TextUtils;

import com.norlatix.exception.PaymentException;
import com.norlatix.exception.RetryableException;
import com.norlatix.register.function.IConnection;
import com.norlatix.sdk.common.data.SortedParameter;
import com.norlatix.support.net.ConnectionFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayTradeTask extends ConnectionTask<Void, PayTradeTask.PayTradeResult> {

    private static final String PAY_PATH = "api/v5/trade/pay";

    public PayTradeTask(Context context) {
        super(context, PayTradeResult.class);
    }

    @Override
    protected IConnection buildConnection(SortedParameter bundle) {
        String tradeId = bundle.getString("tradeId");
        int payType = bundle.getInt("payType");
        String deviceId = bundle.getString("deviceId");
        String bindId = bundle.getString("bindId");
        String couponId = bundle.getString("couponId");
        int chargeType = bundle.getInt("chargeType");
        int alipayFqNum = bundle.getInt("alipayFqNum");
        int xiaomiFqNum = bundle.getInt("xiaomiFqNum");
        int creditCardFqNum = bundle.getInt("creditCardFqNum");
        String creditCardBank = bundle.getString("creditCardBank");

        IConnection connection = ConnectionFactory.createConnection(context, UCashierHost.buildUrl(PAY_PATH));
        Map<String, Object> map = connection.getParamsMap();
        map.put("chargeType", chargeType);
        // The Alipay protocol version is fixed here, not taken from the bundle.
        map.put("alipayVersion", "v2");
        map.put("tradeId", tradeId);
        map.put("payType", payType);
        map.put("deviceId", deviceId);
        map.put("bindId", bindId);

        // Installment counts go out only when positive, so a count of 0 sends no installment
        // field.
        if (alipayFqNum > 0) {
            map.put("alipayFqNum", alipayFqNum);
        }

        if (xiaomiFqNum > 0) {
            map.put("xiaomiFqNum", xiaomiFqNum);
        }

        if (!TextUtils.isEmpty(couponId)) {
            map.put("couponId", couponId);
        }

        // Card installments need both a count and a bank; for example, a count of 6 with an empty
        // bank sends neither field.
        if (creditCardFqNum > 0 && !TextUtils.isEmpty(creditCardBank)) {
            map.put("creditCardFqNum", creditCardFqNum);
            map.put("creditCardBank", creditCardBank);
        }
        return connection;
    }

    @Override
    protected void parseResult(JSONObject result, PayTradeResult taskResult)
            throws PaymentException {
        try {
            // payName and payInfo are required, so a reply without one raises RetryableException;
            // tradeQueryUrl uses optString and becomes an empty string when absent.
            taskResult.payName = result.getString("payName");
            taskResult.payInfo = result.getString("payInfo");
            taskResult.tradeQueryUrl = result.optString("tradeQueryUrl");
        } catch (JSONException e) {
            throw new RetryableException(e);
        }
    }

    public static class PayTradeResult extends ConnectionTask.TaskResult {
        public String payName;
        public String payInfo;
        public String tradeQueryUrl;
    }

}
