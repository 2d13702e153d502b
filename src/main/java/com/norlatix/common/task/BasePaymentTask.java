package com.norlatix.common.task;

import android.content.Context;
import android.util.Log;

import com.norlatix.common.data.ApiResult;
import com.norlatix.common.data.BaseConfig;
import com.norlatix.common.data.DataRequest;
import com.norlatix.common.data.DeviceManager;
import com.norlatix.common.data.HostManager;
import com.norlatix.common.data.Params;
import com.norlatix.common.data.RequestFactory;
import com.norlatix.common.data.Session;
import com.norlatix.common.error.NetworkException;
import com.norlatix.common.error.NoNetworkException;
import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.error.TokenExpiredError;
import com.norlatix.common.util.AppUtils;
import com.norlatix.sdk.common.data.CommonConstants;

import org.json.JSONObject;

/**
 * Task which can handle various error (mostly from server API)
 *
 * @param <R> result.
 */
public abstract class BasePaymentTask<R> extends Task<R> {
    private static final String TAG = "BasePaymentTask";

    private Context context;
    private Session session;
    private Params params;
    private boolean encrypted;
    private boolean offline;
    /**
     * NOTE: if this is not explicitly turn to <tt>true</tt> by overriding
     * methods, exception will be thrown.
     *
     * @see PaymentException
     */
    private boolean handled = false;

    public BasePaymentTask(Session session, Class<R> resultClass) {
        super(resultClass);
        // The session must be non-null; the context is taken from it once, at construction.
        this.context = session.getContext();
        this.session = session;
    }

    private void prepareSession() throws PaymentException {
        // Hosts are refreshed before the device id is uploaded, and both happen before the request
        // is built.
        HostManager.refreshHosts();
        DeviceManager.uploadDeviceId(session);
    }

    public BasePaymentTask addParam(String key, Object value) {
        getParams().put(key, value);
        return this;
    }

    protected void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    protected void markHandled() {
        handled = true;
    }

    public Context getContext() {
        return context;
    }

    public Params getParams() {
        // Parameters are created lazily, so addParam and addParams can be called in any order
        // before the task runs.
        if (params == null) {
            params = new Params();
        }
        return params;
    }

    public Session getSession() {
        return session;
    }

    public boolean isOffline() {
        return offline;
    }

    public BasePaymentTask addParams(Params params) {
        getParams().putAll(params);
        return this;
    }

    protected void processResult(R model) throws PaymentException {
        DataRequest request = getRequest();
        JSONObject responseJson = request.requestJSON();

        ApiResult error = ApiResult.parse(responseJson);
        // An expired session throws before success is checked, so handleFailure never sees it.
        if (error.isSessionExpired()) {
            throw new TokenExpiredError();
        }

        if (!error.isSuccess()) {
            if (BaseConfig.DEBUG) {
                Log.w(TAG, "result error:" + error.toString());
            }
            // The flag is reset before every failure, so a markHandled from an earlier run cannot
            // silence this error.
            handled = false;
            handleFailure(responseJson, error, model);
            if (!handled) {
                // The model is attached to the exception, so anything handleFailure wrote into it
                // travels with the error.
                throw new ServerException(error.errorCode, error.errorDesc, model);
            }
        } else {
            handleSuccess(responseJson, error, model);
        }
    }

    /**
     * Construct {@link DataRequest} with given params.
     *
     * @param params final parameters containing default & attached parameters.
     * @return an instance of {@link DataRequest} with given params.
     */
    protected abstract DataRequest buildRequest(Params params) throws PaymentException;

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    @Override
    protected void fill(R model) throws PaymentException {
        // The connectivity check applies only to online tasks; offline tasks skip both it and the
        // session preparation.
        if (!offline && !AppUtils.isNetworkConnected(context)) {
            throw new NoNetworkException(BasePaymentTask.class.getSimpleName());
        }

        if (offline) {
            processResult(model);
        } else {
            prepareSession();
            processResult(model);
        }
    }

    /**
     * Check if the given error code can be handled.
     *
     * @param responseJson full object containing all data responded.
     * @param errorCode error code
     * @param errorDesc server error description
     * @param model target model containing detail of result.
     * @throws PaymentException thrown when error couldn't be handled otherwise.
     */
    protected void checkErrorCode(
            JSONObject responseJson,
            int errorCode,
            String errorDesc,
            R model
    ) throws PaymentException {
        // This server code is reported as a network error rather than a server error.
        if (errorCode == CommonConstants.Mgc.USER_PROCESS_EXPIRED) {
            throw new NetworkException(errorCode, errorDesc);
        }
    }

    /**
     * Handle the error get from the server.
     *
     * @param responseJson full object containing all data responded.
     * @param error error info constructed from checkErrorCode parsed.
     * @param model target model class containing detail of result (may need to insert exception
     *              info).
     * @throws PaymentException will be thrown finally if not marked handled and returned.
     */
    protected void handleFailure(
            JSONObject responseJson,
            ApiResult error,
            R model
    ) throws PaymentException {
        // Overrides that call markHandled stop the ServerException; if checkErrorCode throws, its
        // exception is what the caller receives.
        checkErrorCode(responseJson, error.errorCode, error.errorDesc, model);
    }

    /**
     * Get a new {@link DataRequest} instance.
     */
    protected DataRequest getRequest() throws PaymentException {
        // Offline takes precedence over encrypted: an offline task is always decorated, never
        // wrapped.
        if (offline) {
            return RequestFactory.decorateWithSession(buildRequest(getParams()), getSession());
        }
        if (encrypted) {
            return RequestFactory.wrapWithSession(buildRequest(getParams()), getSession());
        }

        // With neither flag set, the request built by the subclass is sent as is.
        return buildRequest(getParams());
    }

    protected void handleSuccess(JSONObject response, ApiResult error, R model)
            throws PaymentException {
        onResponse(response, model);
    }

    /**
     * Populate given model with data from server.
     *
     * @param response outcome from server.
     * @param model destination to be filled.
     * @throws PaymentException if some required field is absent.
     */
    protected void onResponse(JSONObject response, R model) throws PaymentException {
        // Do anything what you want.
    }

}
