/*
 * Background payment request. runTask checks connectivity, refreshes hosts and uploads the device
 * id, then sends the request built by the subclass and reads the JSON reply. The reply's errcode
 * and errDesc are copied into the PaymentResult, and the body goes to the error or success hook
 * according to the code. Any PaymentException raised along the way is stored on the result by
 * ResultTask.
 */
package com.norlatix.common.base;

import android.content.Context;
import android.util.Log;

import com.norlatix.common.data.BaseConfig;
import com.norlatix.common.data.DataRequest;
import com.norlatix.common.data.DeviceManager;
import com.norlatix.common.data.HostManager;
import com.norlatix.common.data.Params;
import com.norlatix.common.data.Session;
import com.norlatix.common.error.NetworkUnavailableException;
import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.error.TokenExpiredError;
import com.norlatix.common.util.AppUtils;
import com.norlatix.sdk.common.data.CommonConstants;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PaymentTask<Progress, TaskResult extends PaymentTask.PaymentResult>
        extends ResultTask<Progress, TaskResult> {
    private static final String TAG = "BasePaymentTask";

    public static class PaymentResult extends ResultTask.ResultHolder {
        public int mErrorCode;
        public String mErrorDesc;
    }

    protected Context context;
    protected Session session;

    public PaymentTask(Context context, Session session, Class<TaskResult> resultClass) {
        super(resultClass);

        this.context = context;
        this.session = session;
    }

    public PaymentTask(Context context, Session session, Class<TaskResult> resultClass, boolean parallel) {
        super(resultClass, parallel);

        this.context = context;
        this.session = session;
    }

    private void checkSession() throws PaymentException {
        // Runs on every execution, before the request is built.
        HostManager.refreshHosts();
        DeviceManager.uploadDeviceId(session);
    }

    protected void performRequest(Params params, TaskResult result) throws PaymentException {
        DataRequest request = buildRequest(params);
        JSONObject body = request.requestJSON();

        // The header hook runs before errcode is read, so it also sees replies whose code is
        // missing.
        onParseHeader(body, result);

        int code;
        try {
            // A reply without an integer errcode aborts as a ServerException instead of leaving a
            // default code.
            code = body.getInt("errcode");
        } catch (JSONException e) {
            throw new ServerException("error code not exists", e);
        }
        // optString yields an empty string when errDesc is absent, so mErrorDesc is not null after
        // this point.
        String desc = body.optString("errDesc");

        // Code and description are stored before the token-expiry check, so the result keeps the
        // code even when TokenExpiredError is thrown.
        result.mErrorCode = code;
        result.mErrorDesc = desc;

        if (code == CommonConstants.Mgc.USER_SERVICE_TOKEN_EXPIRED) {
            throw new TokenExpiredError();
        }

        if (code != CommonConstants.Mgc.SUCCESS) {
            if (BaseConfig.DEBUG) {
                Log.w(TAG, "result error : error code " + code);
                Log.w(TAG, "result error : error desc " + desc);
            }

            onErrorBody(body, result);
        } else {
            onSuccessBody(body, result);
        }
    }

    protected abstract DataRequest buildRequest(Params params) throws PaymentException;

    protected void onParseHeader(JSONObject jsonData, TaskResult result) throws PaymentException {

    }

    protected void onErrorBody(JSONObject jsonData, TaskResult result) throws PaymentException {

    }

    protected void onSuccessBody(JSONObject jsonData, TaskResult result)
            throws PaymentException {
    }

    @Override
    protected void runTask(Params params, TaskResult result) throws PaymentException {
        // Connectivity is checked first, so no host refresh or device upload is attempted while
        // offline.
        if (!AppUtils.isNetworkConnected(context)) {
            throw new NetworkUnavailableException(PaymentTask.class.getSimpleName());
        }
        checkSession();
        performRequest(params, result);
    }

    public Session getSession() {
        return session;
    }
}
