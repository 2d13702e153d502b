package com.syvonix.lib.applet.modules.callback;

import com.syvonix.lib.applet.interfaces.FinCallback;

/** A FinCallback whose steps do nothing unless overridden. */
public abstract class FinSimpleCallback<T> implements FinCallback<T> {

    /**
     * Subclasses override only the steps they need. Any step not overridden drops its value.
     */
    @Override
    public void onSuccess(T result) {
    }

    @Override
    public void onError(int code, String error) {
    }

    @Override
    public void onProgress(int progress, String info) {
    }
}
