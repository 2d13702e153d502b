package com.syvonix.lib.applet.display;

import android.content.Context;
import android.widget.Toast;

import h.c3.w.k0;

/**
 * Helpers that create and immediately show short toasts.
 */
public final class ToastUtils {

    @k.g.a.d_2
    public static final Toast toast(@k.g.a.d_2 Context context, int resId) {
        k0.f(context, "$this$toast");
        // Shown before returning; the returned toast lets callers cancel it.
        Toast makeText = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        makeText.show();
        k0.a(makeText, "Toast\n    .makeText(this…ly {\n        show()\n    }");
        return makeText;
    }

    @k.g.a.d_2
    public static final Toast toast(@k.g.a.d_2 Context context, @k.g.a.d_2 CharSequence message) {
        k0.f(context, "$this$toast");
        k0.f(message, "message");
        Toast makeText = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        makeText.show();
        k0.a(makeText, "Toast\n    .makeText(this…ly {\n        show()\n    }");
        return makeText;
    }
}
