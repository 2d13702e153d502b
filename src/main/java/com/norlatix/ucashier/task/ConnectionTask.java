package com.norlatix.ucashier.task;

import android.content.Context;

import com.norlatix.exception.PaymentException;
import com.norlatix.exception.RetryableException;
import com.norlatix.register.function.IConnection;
import com.norlatix.sdk.common.base.Task;
import com.norlatix.sdk.common.data.CommonConstants;
import com.norlatix.sdk.common.data.SortedParameter;
import com.norlatix.support.account.AccountToken;

import org.json.JSONObject;

/**
 * A cashier request run in the background: the subclass builds the connection, the reply's
 * "errcode" and "errDesc" land in the result as code and desc, and a reply with code 200 is
 * parsed by the subclass. A request that fails leaves its PaymentException in the result.
 */
public abstract class ConnectionTask<Progress, Result extends ConnectionTask.TaskResult>
        extends Task<Progress, Result> {

    public static class TaskResult {
        public int code = -1;
        public String desc = "";
        public PaymentException exception;
    }

    protected final Context context;
    private AccountToken account;

    public ConnectionTask(Context context, Class<Result> resultClass) {
        super(resultClass);
        // Only the application context is kept, so a task that outlives its page does not hold on
        // to the activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The account the request is made for; without one the request goes out as a guest.
     */
    public void setAccount(AccountToken account) {
        this.account = account;
    }

    protected AccountToken getAccount() {
        return account;
    }

    protected boolean isLoggedIn() {
        return account != null;
    }

    protected abstract IConnection buildConnection(SortedParameter params);

    /**
     * Does nothing by default; called only for a reply whose code is 200.
     */
    protected void parseResult(JSONObject data, Result result) throws PaymentException {
    }

    @Override
    protected void doInBackground(SortedParameter params, Result result) {
        try {
            JSONObject json = buildConnection(params).requestJSON();
            // A reply without errcode reads as -1, the same as the default, so it is never parsed.
            result.code = json.optInt(CommonConstants.KEY_ERR_CODE, -1);
            result.desc = json.optString(CommonConstants.KEY_ERR_DESC);
            // Other codes are not parsed; code and desc are all the caller gets.
            if (result.code == 200) {
                parseResult(json, result);
            }
        } catch (PaymentException e) {
            result.exception = e;
        } catch (RuntimeException e) {
            result.exception = new RetryableException(e);
        }
    }
}
