package com.syvonix.lib.applet.display;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Runs a block with its context on the main thread: at once when already there, else posted.
 */
public final class UiThreadKt {
    private UiThreadKt() {
    }

    public static void runOnUiThread(final Context context, final Function1<? super Context, Unit> block) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block.invoke(context);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> block.invoke(context));
        }
    }
}
