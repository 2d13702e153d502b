/*
 * Plugs into the ErrorManager handler chain and turns a UnionPayException into a listener call
 * with its summary and link URL.
 */
package com.norlatix.bindcard.exception;

import android.os.Bundle;

import com.norlatix.common.error.ErrorManager;

public class UnionPayExceptionHandler implements ErrorManager.ExceptionHandler {

    private UnionPayListener listener;

    public UnionPayExceptionHandler(UnionPayListener listener) {
        this.listener = listener;
    }

    @Override
    public Class<? extends Throwable> getExceptionClass() {
        return UnionPayException.class;
    }

    @Override
    public boolean handle(Throwable t, Bundle args, ErrorManager chain) {
        // Returning false reports the throwable as not handled when no listener was supplied.
        if (listener == null) {
            return false;
        } else {
            // The cast assumes t matches getExceptionClass; a throwable of any other type would
            // throw ClassCastException here.
            UnionPayException e = (UnionPayException) t;
            String summary = e.getUnionPaySummary();
            String url = e.getUnionPayLinkUrl();
            listener.onUnionPayResult(summary, url);
            return true;
        }
    }

    public interface UnionPayListener {
        void onUnionPayResult(String summary, String url);
    }
}
