/*
 * Turns Retrofit outcomes for NorlatixResponse bodies into one success path and one error path.
 * onFailure sorts transport failures, while onResponse and handleResult check the HTTP status and
 * the body error code. Every error ends in the three-argument handleError unless a subclass claims
 * a body error through the four-argument hook, and errors reported by the exception handler come
 * back into handleError too.
 */
package com.norlatix.common.http;

import android.content.Context;
import android.text.TextUtils;

import com.norlatix.common.R;
import com.norlatix.common.error.NetworkException;
import com.norlatix.common.error.NetworkUnavailableException;
import com.norlatix.common.error.PaymentException;
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.sdk.common.data.CommonConstants;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiCallback<T extends NorlatixResponse> implements Callback<T> {

    private static final String TAG = "Norlatix_http_callback";

    private Context mContext;

    private PaymentExceptionHandler mExceptionHandler;

    public ApiCallback(Context context) {
        // Only the application context is kept, never the Context passed in; it supplies the error
        // strings and the connectivity check.
        mContext = context.getApplicationContext();
        // The anonymous handler forwards whatever it reports through onError to this callback's
        // handleError, so subclasses see those errors like any other failure.
        mExceptionHandler = new PaymentExceptionHandler(mContext) {
            @Override
            protected void onError(int errCode, String errDesc, Throwable t) {
                ApiCallback.this.handleError(errCode, errDesc, t);
            }
        };
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        Throwable paymentException = null;

        // Checks run in order (the throwable, its direct cause, an IOException, then connectivity)
        // and the first match wins; a PaymentException wrapped deeper than one level is not
        // unwrapped.
        if (PaymentException.class.isAssignableFrom(t.getClass())) {
            paymentException = t;
        } else if (t.getCause() != null
                && PaymentException.class.isAssignableFrom(t.getCause().getClass())) {
            paymentException = t.getCause();
        } else if (IOException.class.isAssignableFrom(t.getClass())) {
            paymentException = new NetworkException(t);
        } else if (!AppUtils.isNetworkConnected(mContext)) {
            paymentException = new NetworkUnavailableException();
        }

        if (paymentException != null) {
            mExceptionHandler.handle(paymentException);
        } else {
            // Nothing matched, for example a runtime error while the device is online, so it is
            // reported directly as code 1 with the generic server message.
            String errDesc = mContext.getString(R.string.norlatix_error_server);
            handleError(1, errDesc, t);
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (!response.isSuccessful()) {
            WalletLogger.debug(TAG, "http response error: " + response.code());
            // An empty HTTP reason phrase becomes the generic server message, and the HTTP status,
            // such as 500, becomes the error code.
            String errDesc = getErrDesc(response.message());
            handleError(response.code(), errDesc, null);
        } else {
            handleResult(response.body());
        }
    }

    protected void handleError(int errCode, String errDesc, Throwable t) {
        WalletLogger.debug(TAG, "handle error, code: " + errCode + " message: " + errDesc, t);
    }

    protected boolean handleError(int errCode, String errDesc, Throwable t, T result) {
        return false;
    }

    protected void handleSuccess(T response) {
        WalletLogger.debug(TAG, "handle success");
    }

    public void handleResult(T response) {
        // A null body is reported as code 6 with the generic server message.
        if (response == null) {
            WalletLogger.debug(TAG, "result is null");
            String errDesc = mContext.getString(R.string.norlatix_error_server);
            handleError(6, errDesc, null);
            return;
        }

        int errCode = response.getErrorCode();
        if (errCode == CommonConstants.Mgc.SUCCESS) {
            handleSuccess(response);
        } else {
            // Example: a body with a non-success code goes first to the four-argument hook, and
            // only if that returns false does the three-argument handleError run; in both calls an
            // empty errDesc is replaced by the generic message.
            boolean handled = handleError(errCode, getErrDesc(response.getErrorDesc()), null, response);
            if (!handled) {
                handleError(errCode, getErrDesc(response.getErrorDesc()), null);
            }
        }
    }

    protected PaymentExceptionHandler getPaymentExceptionHandler() {
        return mExceptionHandler;
    }

    private String getErrDesc(String errDesc) {
        return TextUtils.isEmpty(errDesc) ? mContext.getString(R.string.norlatix_error_server) : errDesc;
    }
}
