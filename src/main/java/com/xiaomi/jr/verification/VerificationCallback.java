package com.xiaomi.jr.verification;

import android.content.Context;

/**
 * Hears the end of a verification: its result, or an error message (then result may be null).
 */
public interface VerificationCallback<T extends VerifyBaseModel> {
    /**
     * After a commit this runs on the main thread, with errorMsg null only when result is not
     * null.
     */
    void onResult(Context context, T result, String errorMsg);
}
