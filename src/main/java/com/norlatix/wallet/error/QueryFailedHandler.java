/*
 * Handler for QueryFailedStatus that passes the status's level, its failure description and the
 * original throwable to onError. The return URL and solution entry are not forwarded, so a
 * callback that needs them must cast the throwable it receives. With no callback, handle returns
 * false.
 */
package com.norlatix.wallet.error;

import android.os.Bundle;

import com.norlatix.common.error.ErrorManager;

public class QueryFailedHandler implements ErrorManager.ExceptionHandler {
    private QueryFailedCallback callback;

    public QueryFailedHandler(QueryFailedCallback callback) {
        this.callback = callback;
    }

    @Override
    public Class<? extends Throwable> getExceptionClass() {
        return QueryFailedStatus.class;
    }

    @Override
    public boolean handle(Throwable throwable, Bundle data, ErrorManager errorManager) {
        if (callback != null) {
            QueryFailedStatus cast = (QueryFailedStatus) throwable;
            callback.onError(cast.getLevel(), cast.getQueryFailedDesc(), throwable);
            return true;
        }

        return false;
    }

    public interface QueryFailedCallback {
        void onError(int errorLevel, String desc, Throwable throwable);
    }
}
