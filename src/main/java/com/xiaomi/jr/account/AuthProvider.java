/*
 * Asynchronous authorization hook: requestAuth reports through AuthCallback whether authorization
 * succeeded and which URL to refresh.
 */
package com.xiaomi.jr.account;

import android.content.Context;

public interface AuthProvider {
    void requestAuth(Context context, String url, AuthCallback callback);

    interface AuthCallback {
        void onAuthResult(boolean hasAuthed, String refreshUrl);
    }
}
