/*
 * Polls a trade's status with a GET to a query URL supplied in the bundle, and exposes that status
 * through QueryTradeResult. The URL is used as given rather than built from UCashierHost, and
 * parseResult reads only the tradeStatus field.
 */
package com.norlatix.ucashier.task;

import android.content.Context;

import com.norlatix.exception.PaymentException;
import com.norlatix.exception.RetryableException;
import com.norlatix.register.function.IConnection;
import com.norlatix.sdk.common.data.SortedParameter;
import com.norlatix.support.net.ConnectionFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryTradeTask extends ConnectionTask<Void, QueryTradeTask.QueryTradeResult> {

    private static final String STATUS_TRADE_SUCCESS = "TRADE_SUCCESS";
    private static final String STATUS_TRADE_CLOSED = "TRADE_CLOSED";
    private static final String STATUS_REPAY_TO_CONFIRM = "REPAY_TO_CONFIRM";
    private static final String STATUS_WAIT_PAY = "WAIT_PAY";

    private static final String KEY_TRADE_STATUS = "tradeStatus";

    public QueryTradeTask(Context context) {
        super(context, QueryTradeResult.class);
    }

    @Override
    protected IConnection buildConnection(SortedParameter bundle) {
        String url = bundle.getString("tradeQueryUrl");
        IConnection connection = ConnectionFactory.createConnection(context, url, false);
        // The value returned by method, with the request switched to GET, is what the task uses.
        return connection.method("GET");
    }

    @Override
    protected void parseResult(JSONObject data, QueryTradeResult result) throws PaymentException {
        // The base parsing runs on the same data before the status is read.
        super.parseResult(data, result);
        try {
            result.tradeStatus = data.getString(KEY_TRADE_STATUS);
        } catch (JSONException e) {
            throw new RetryableException(e);
        }
    }

    public static class QueryTradeResult extends ConnectionTask.TaskResult {
        private String tradeStatus;

        public boolean isTradeSuccess() {
            // Comparing from the constant's side keeps a null status from throwing; any status
            // other than TRADE_SUCCESS, null included, counts as not successful.
            return STATUS_TRADE_SUCCESS.equals(tradeStatus);
        }

        public String getTradeStatus() {
            return tradeStatus;
        }
    }

}
