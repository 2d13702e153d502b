/*
 * Logs each AutoQuerier listener callback under one tag, so a subclass overrides only the
 * callbacks it cares about.
 */
package com.norlatix.common.task;

import android.util.Log;

public abstract class DefaultAutoQuerier implements AutoQuerier.Listener {

    private static final String TAG = "DefaultAutoQuerier";

    @Override
    public void onProgress(long remaining) {
        Log.i(TAG, "onProgressUpdate");
    }

    @Override
    public void onComplete() {
        Log.i(TAG, "onComplete");
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart");
    }
}
