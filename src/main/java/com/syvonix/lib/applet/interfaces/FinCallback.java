package com.syvonix.lib.applet.interfaces;

/**
 * Result of an asynchronous engine task: one onSuccess or one onError, with onProgress between.
 */
public interface FinCallback<T> {

    void onSuccess(T result);

    void onError(int code, String error);

    /**
     * May come any number of times, always before the single final call.
     */
    void onProgress(int progress, String info);
}
