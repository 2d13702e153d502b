/*
 * Fetches the activation phone number for a key from ActivateManager, blocking the calling thread
 * for at most 500 ms, and returns null when it cannot.
 */
package com.norlatix.account;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.norlatix.common.account.AccountProvider;
import com.xiaomi.accountsdk.activate.ActivateManager;

import java.util.concurrent.TimeUnit;

public class ActivateInfoProvider implements AccountProvider {
    private static final String LOG_TAG = "ActivateProviderImpl";
    private static final int TIMEOUT_MS = 500;

    @Override
    public String resolveString(Context context, int key) {
        String lineNumber = null;
        ActivateManager.ActivateManagerFuture<Bundle> activateManager = null;
        try {
            activateManager = ActivateManager.get(context).getActivateInfo(key);
            // getResult waits up to TIMEOUT_MS; a timeout or any other exception goes to the catch
            // below and leaves lineNumber null.
            Bundle bundle = activateManager.getResult(TIMEOUT_MS, TimeUnit.MILLISECONDS);
            lineNumber = bundle.getString("activate_phone");
        } catch (Exception e) {
            Log.d(LOG_TAG, "get line number failed", e);
        } finally {
            // Cancelling in finally runs after both success and failure, so a request still
            // pending after a timeout is abandoned.
            if (activateManager != null) {
                // try to return resources
                activateManager.cancel(true);
            }
        }
        return lineNumber;
    }
}
