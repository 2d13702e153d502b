/*
 * Base handler for every WalletException. It normalises the tip, then delegates to the subclass's
 * onServerError, whose boolean becomes the handle result. handle is final, so subclasses change
 * only what happens after the tip is formatted.
 */
package com.norlatix.wallet.error;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.norlatix.common.R;
import com.norlatix.common.error.ErrorCodeException;
import com.norlatix.common.error.ErrorManager;

public abstract class WalletErrorHandler implements ErrorManager.ExceptionHandler {
    private Context context;

    public WalletErrorHandler(Context context) {
        this.context = context;
    }

    @Override
    public Class<? extends Throwable> getExceptionClass() {
        return WalletException.class;
    }

    @Override
    public final boolean handle(Throwable throwable, Bundle data, ErrorManager errorManager) {
        // wrap tip
        ErrorCodeException cast = (ErrorCodeException) throwable;
        // The cast to ErrorCodeException holds because getExceptionClass restricts this handler to
        // WalletException, which extends it.
        int errorCode = cast.getErrorCode();
        String tip = cast.getErrorDesc();
        if (TextUtils.isEmpty(tip)) {
            tip = context.getString(R.string.norlatix_error_server);
        }
        // An empty tip is first replaced by the generic server-error string. For example, code
        // 3000003 with tip "Denied" becomes "3000003 : Denied".
        tip = errorCode + " : " + tip;

        return onServerError(errorCode, tip, cast.getErrorData());
    }

    public abstract boolean onServerError(int errCode, String tip, Object data);
}
