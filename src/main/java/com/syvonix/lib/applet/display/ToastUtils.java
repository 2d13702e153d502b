/*
 * Helpers that create a short Android Toast from a string resource id or from text, show it at
 * once, and return it.
 */
package com.syvonix.lib.applet.display;

import android.content.Context;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;

public final class ToastUtils {

    @org.jetbrains.annotations.NotNull
    public static final Toast toast(@org.jetbrains.annotations.NotNull Context context, int resId) {
        Intrinsics.checkParameterIsNotNull(context, "$this$toast");
        // show() runs before returning, so callers receive a toast already on screen and can keep
        // the reference to cancel it.
        Toast makeText = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        makeText.show();
        Intrinsics.checkExpressionValueIsNotNull(makeText, "Toast\n    .makeText(this…ly {\n        show()\n    }");
        return makeText;
    }

    @org.jetbrains.annotations.NotNull
    public static final Toast toast(@org.jetbrains.annotations.NotNull Context context, @org.jetbrains.annotations.NotNull CharSequence message) {
        Intrinsics.checkParameterIsNotNull(context, "$this$toast");
        Intrinsics.checkParameterIsNotNull(message, "message");
        Toast makeText = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        makeText.show();
        // This check only backs Kotlin's non-null return contract; makeText's result is returned
        // as is.
        Intrinsics.checkExpressionValueIsNotNull(makeText, "Toast\n    .makeText(this…ly {\n        show()\n    }");
        return makeText;
    }
}
