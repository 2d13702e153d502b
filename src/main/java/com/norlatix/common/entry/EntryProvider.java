package com.norlatix.common.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Internal interface.
 */
public interface EntryProvider {
    /**
     * Key under which a provider's result is stored.
     */
    String RESULT_KEY = "result";

    /**
     * Unique id for this provider.
     */
    String getId();

    /**
     * Enter the optional provider.
     *
     * @param resultLauncher launcher which can start the target.
     * @param args The arguments supplied when the entry was created.
     * @param requestCode Request code to start for result. To fulfill the optional requirement,
     *                    start for result.
     */
    void enterForResult(ResultLauncher resultLauncher, Bundle args, int requestCode);

    /**
     * Check if this provider could serve for given entry.
     */
    boolean available(Context context);

    /**
     * Wraps a context which can launch the target for result.
     */
    interface ResultLauncher {
        /**
         * The requestCode passed to enterForResult is expected to come back through this call.
         */
        void startActivityForResult(Intent intent, int requestCode);

        Context getContext();
    }
}
