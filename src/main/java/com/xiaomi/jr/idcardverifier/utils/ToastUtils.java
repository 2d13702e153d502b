package com.xiaomi.jr.idcardverifier.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts of the ID-card verification.
 */
public class ToastUtils {
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * messageId is a string resource id, which the context resolves.
     */
    public static void showToast(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }
}
