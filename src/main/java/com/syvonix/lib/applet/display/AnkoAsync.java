package com.syvonix.lib.applet.display;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Runs a block with the context on the main thread: at once when already there, else posted to
 * the main handler.
 */
public final class AnkoAsync {

    private AnkoAsync() {
    }

    public static void runOnUiThread(final Context context, final Function1<? super Context, Unit> block) {
        if (CommonUtils.isMainThread()) {
            block.invoke(context);
        } else {
            MainHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    block.invoke(context);
                }
            });
        }
    }
}
