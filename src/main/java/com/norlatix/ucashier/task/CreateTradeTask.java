/*
 * Creates a trade on the cashier server from an order string and turns the reply into an Order.
 * buildConnection chooses a connection by login state and fills the request parameters from the
 * bundle. parseResult then reads the returned JSON into the CreateTradeResult that the base task
 * was given the class of.
 */
package com.norlatix.ucashier.task;

import android.content.Context;
import android.text.TextUtils;

import com.norlatix.exception.PaymentException;
import com.norlatix.exception.RetryableException;
import com.norlatix.register.function.IConnection;
import com.norlatix.sdk.common.data.SortedParameter;
import com.norlatix.sdk.common.utils.CommonLog;
import com.norlatix.support.net.ConnectionFactory;
import com.norlatix.ucashier.data.Order;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateTradeTask extends ConnectionTask<Void, CreateTradeTask.CreateTradeResult> {

    private static final String CREATE_PATH = "api/v5/trade/create";

    private static final String TAG = "CreateTradeTask";

    public CreateTradeTask(Context context) {
        super(context, CreateTradeResult.class);
    }

    @Override
    protected IConnection buildConnection(SortedParameter bundle) {
        String order = bundle.getString("order");
        String userId = bundle.getString("userId");
        String supportPayTypes = bundle.getString("supportPayTypes");

        IConnection connection;
        boolean hasLogin = isLoggedIn();
        CommonLog.d(TAG, "has login : " + hasLogin);
        // Logged-in users get a connection tied to their account; others get a plain connection to
        // the same path.
        if (hasLogin) {
            connection = ConnectionFactory.createAccountConnection(context,
                    UCashierHost.buildUrl(CREATE_PATH), getAccount());
        } else {
            connection = ConnectionFactory.createConnection(context, UCashierHost.buildUrl(CREATE_PATH),
                    true);
        }
        Map<String, Object> map = connection.getParamsMap();
        map.put("order", order);
        // userId is sent only when it is non-empty, while order and supportPayTypes are put even
        // if the bundle lacks them.
        if (!TextUtils.isEmpty(userId)) {
            map.put("userId", userId);
        }
        map.put("supportPayTypes", supportPayTypes);

        return connection;
    }

    @Override
    protected void parseResult(JSONObject data, CreateTradeResult result) throws PaymentException {
        try {
            result.tradeInfo = Order.fromJson(data);
        } catch (JSONException e) {
            throw new RetryableException(e);
        }
    }

    public static class CreateTradeResult extends ConnectionTask.TaskResult {
        public Order tradeInfo;
    }

}
