/*
 * Handler for TailNumException that reads the tail number and hands it to onTailNum. It returns
 * true when a callback is set and false otherwise. The cast is done only after the null-callback
 * check.
 */
package com.norlatix.wallet.error;

import android.os.Bundle;

import com.norlatix.common.error.ErrorManager;

public class TailNumHandler implements ErrorManager.ExceptionHandler {
    private TailNumCallback callback;

    public TailNumHandler(TailNumCallback callback) {
        this.callback = callback;
    }

    @Override
    public Class<? extends Throwable> getExceptionClass() {
        return TailNumException.class;
    }

    @Override
    public boolean handle(Throwable throwable, Bundle data, ErrorManager errorManager) {
        if (callback != null) {
            String tailNum = ((TailNumException) throwable).getTailNum();
            callback.onTailNum(tailNum);
            return true;
        } else {
            return false;
        }
    }

    public interface TailNumCallback {
        void onTailNum(String tailNum);
    }
}
