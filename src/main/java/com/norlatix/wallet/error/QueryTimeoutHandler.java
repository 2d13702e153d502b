/*
 * Handler for QueryTimeoutStatus that passes the level, the timeout reason and the status itself
 * to onError. Because QueryTimeoutStatus.getLevel always returns 2, onError always receives 2 as
 * errorLevel. The return URL and solution entry are reached only by casting the passed throwable.
 */
package com.norlatix.wallet.error;

import android.os.Bundle;

import com.norlatix.common.error.ErrorManager;

public class QueryTimeoutHandler implements ErrorManager.ExceptionHandler {
    private QueryTimeoutCallback callback;

    public QueryTimeoutHandler(QueryTimeoutCallback callback) {
        this.callback = callback;
    }

    @Override
    public Class<? extends Throwable> getExceptionClass() {
        return QueryTimeoutStatus.class;
    }

    @Override
    public boolean handle(Throwable throwable, Bundle data, ErrorManager errorManager) {
        if (callback != null) {
            QueryTimeoutStatus cast = (QueryTimeoutStatus) throwable;
            callback.onError(cast.getLevel(), cast.getTimeOutReason(), cast);
            return true;
        }

        return false;
    }

    public interface QueryTimeoutCallback {
        void onError(int errorLevel, String reason, Throwable throwable);
    }
}
