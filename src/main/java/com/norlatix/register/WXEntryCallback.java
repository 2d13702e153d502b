/*
 * Callback pair that receives an action code and extras for requests and responses.
 */
package com.norlatix.register;

import android.os.Bundle;

public interface WXEntryCallback {
    void onRequest(int action, Bundle extras);
    void onResponse(int action, Bundle extras);
}
